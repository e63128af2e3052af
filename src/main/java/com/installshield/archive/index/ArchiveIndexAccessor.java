/*
 * Gives read access to an archive index by entry number. Each getter returns one field of the
 * entry at that number, and any of them can fail with IOException.
 */
package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

import java.io.IOException;

/**
 * Reads the entries of a setup archive's index.
 */
public interface ArchiveIndexAccessor {

	public String getFileName(int index) throws IOException;

	/**
	 * 0 text with LF ends, 2 binary; any other type is copied unchanged.
	 */
	public int getType(int index) throws IOException;

	public FileAttributes getAttributes(int index) throws IOException;

	public long getSize(int index) throws IOException;

	public long getLastModified(int index) throws IOException;

	public byte[] getExtra(int index) throws IOException;
}
