/*
 * Parses a dotted version into numeric parts once, then compares them part by part, padding the
 * shorter version with zeros.
 */
package com.installshield.product;

import java.util.StringTokenizer;

/**
 * A dotted version such as "2.10.1", compared part by part as numbers. A missing part counts as
 * 0, and so does a part that does not start with a digit; "1.2" equals "1.2.0".
 */
public class SoftwareVersion {

	private long[] parts;

	public SoftwareVersion(String version) {
		// A null version becomes empty and gives zero parts, which compares equal to "0".
		StringTokenizer st = new StringTokenizer(version != null ? version.trim() : "", ".");
		parts = new long[st.countTokens()];
		for (int i = 0; i < parts.length; i++) {
			String part = st.nextToken().trim();
			int end = 0;
			while (end < part.length() && Character.isDigit(part.charAt(end))) {
				end++;
			}
			// Only the leading digits count: "10b" gives 10 and "rc1" gives 0; a digit run too
			// long for a long throws NumberFormatException.
			parts[i] = end > 0 ? Long.parseLong(part.substring(0, end)) : 0;
		}
	}

	/**
	 * Positive when this version is higher than the other, negative when lower, 0 when equal.
	 */
	public int compareTo(SoftwareVersion other) {
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			long a = i < parts.length ? parts[i] : 0;
			long b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a > b ? 1 : -1;
			}
		}
		return 0;
	}
}
