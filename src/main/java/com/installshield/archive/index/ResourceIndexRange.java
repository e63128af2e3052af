/*
 * Holds an offset and a length, set once by the constructor and never changed, that name a run of
 * archive index entries.
 */
package com.installshield.archive.index;

/**
 * A run of archive index entries: offset up to offset + length - 1.
 */
public class ResourceIndexRange {

	private int offset;
	private int length;

	public ResourceIndexRange(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
