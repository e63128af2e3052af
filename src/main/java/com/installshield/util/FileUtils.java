/*
 * Gives the last path element with either separator accepted; with neither present, i is -1 and
 * the whole string comes back.
 */
package com.installshield.util;

public class FileUtils {

	/**
	 * The last element of a path separated by '/' or '\'.
	 */
	public static String getName(String path) {
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}
}
