/*
 * Keeps attribute bits in one int that callers test and change by mask, copy with clone, and print
 * in octal.
 */
package com.installshield.util;

/**
 * The attributes of a file as a set of bits: the low nine are the Unix mode bits (0400 owner read
 * down to 0001 others execute), 512 is read-only and 4096 is a directory.
 */
public class FileAttributes implements Cloneable {

	private int attributes;

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	/**
	 * True when every bit of the mask is set.
	 */
	public boolean getAttributeState(int mask) {
		// A mask with several bits passes only when all are set: mask 0600 on 0644 gives true,
		// since 0644 & 0600 is 0600, but on 0444 false, since 0444 & 0600 is 0400.
		return (attributes & mask) == mask;
	}

	public void setAttributeState(int mask, boolean state) {
		if (state) {
			attributes |= mask;
		}
		else {
			attributes &= ~mask;
		}
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * The bits in octal, e.g. "644" for a file and "10755" for a directory.
	 */
	public String toString() {
		return Integer.toOctalString(attributes);
	}
}
