/*
 * Tells whether a zip file has no entries and treats any IOException on open as empty; the file is
 * closed after the entries are counted.
 */
package com.installshield.boot;

import java.io.IOException;
import java.util.zip.ZipFile;

public class CoreZipUtils {

	/**
	 * True when the file holds no zip entries, which is also so for a file that is not a zip
	 * archive or can't be read.
	 */
	public static boolean isZipEmpty(String path) {
		try {
			ZipFile zip = new ZipFile(path);
			try {
				return zip.size() == 0;
			}
			finally {
				zip.close();
			}
		}
		catch(IOException e) {
			return true;
		}
	}
}
