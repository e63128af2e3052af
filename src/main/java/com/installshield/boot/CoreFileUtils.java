/*
 * Static file helpers for separator normalization, temporary names and files, deletion and stream
 * copying. The only shared state is a counter that keeps temporary names unique.
 */
package com.installshield.boot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoreFileUtils {

	/**
	 * Read and incremented only inside the synchronized createTempFileName, so two calls in the
	 * same millisecond still get different names.
	 */
	private static int tempCount = 0;

	/**
	 * Gives the path the platform's separators.
	 */
	public static String normalizeFileName(String path) {
		return normalizeFileName(path, File.separatorChar);
	}

	/**
	 * Gives the path the separator: every '/' and '\' becomes it.
	 */
	public static String normalizeFileName(String path, char separator) {
		// With '/' as the separator, "a\b/c" becomes "a/b/c".
		return path.replace('/', separator).replace('\\', separator);
	}

	/**
	 * Adds the platform's separator unless the path already ends with '/' or '\'.
	 */
	public static String appendSeparator(String path) {
		if (path.endsWith("/") || path.endsWith("\\")) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * A file name, without a folder, that no other call in this process gives.
	 */
	public static synchronized String createTempFileName() {
		// The hex time plus the counter: at 255 ms with count 3, the name is ismpff_3.tmp.
		return "ismp" + Long.toHexString(System.currentTimeMillis()) + "_" + (tempCount++) + ".tmp";
	}

	/**
	 * Creates an empty file in the temporary folder; returns its path.
	 */
	public static String createTempFile() throws IOException {
		return File.createTempFile("ismp", ".tmp").getAbsolutePath();
	}

	public static void deleteTempFile(String path) {
		// The result of delete is ignored, so a missing or locked file is left in place without
		// any error.
		new File(path).delete();
	}

	/**
	 * Removes what is left of a temporary file whose content was moved away.
	 */
	public static void clearTempFile(String path) {
		deleteTempFile(path);
	}

	/**
	 * Copies the rest of the input to the output; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Writes only the n bytes read on each pass, because the last read usually fills just part
		// of the buffer.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
