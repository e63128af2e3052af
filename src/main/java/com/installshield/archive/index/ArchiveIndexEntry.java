package com.installshield.archive.index;

/**
 * An entry that a resource got in the archive's index.
 */
public class ArchiveIndexEntry {

	/**
	 * Bytes the resource takes.
	 */
	public long size;
}
