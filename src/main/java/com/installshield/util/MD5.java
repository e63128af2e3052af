package com.installshield.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the MD5 digest of a file by streaming it through MessageDigest in 8 KB blocks, and
 * turns digest bytes into hex text.
 */
public class MD5 {

	public static byte[] getHashForFile(String path) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e) {
			// Turns the checked exception into an Error, so callers only have to handle
			// IOException.
			throw new Error(e.toString());
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		}
		finally {
			in.close();
		}
		return md.digest();
	}

	/**
	 * Two lower-case hex digits a byte.
	 */
	public static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 15 after the shift undoes sign extension: byte 0xA5, which is -91,
			// gives 'a' from (-91 >> 4) & 15 = 10, then '5'.
			sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
		}
		return sb.toString();
	}
}
