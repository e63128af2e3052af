/*
 * Percent-encodes a path byte by byte over its UTF-8 form.
 */
package com.installshield.boot;

import java.io.UnsupportedEncodingException;

public class CoreURLUtils {

	/**
	 * Encodes a path for a URL: the UTF-8 bytes of every character but letters, digits, '/', ':',
	 * '-', '_', '.' and '~' become %XX. URLDecoder gives the path back.
	 */
	public static String encode(String path) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = path.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this branch is treated as one that cannot be
			// reached.
			throw new Error(e.toString());
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "/:-_.~".indexOf(b) >= 0) {
				sb.append((char)b);
			}
			else {
				// Each byte becomes two lowercase hex digits: a space (32) becomes %20, and é
				// (bytes 195, 169) becomes %c3%a9.
				sb.append('%').append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
			}
		}
		return sb.toString();
	}
}
