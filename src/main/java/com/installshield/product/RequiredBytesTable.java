/*
 * Sums byte counts for each location string in a Hashtable.
 */
package com.installshield.product;

import java.util.Hashtable;

/**
 * The bytes required at each install location.
 */
public class RequiredBytesTable {

	private Hashtable bytes = new Hashtable();

	/**
	 * Adds to the bytes already required at the location.
	 */
	public void addBytes(String location, long count) {
		// Reads, then puts: adding 100 and then 50 to one location leaves 150; a null location
		// throws from the Hashtable.
		bytes.put(location, new Long(getBytes(location) + count));
	}

	/**
	 * 0 for a location that nothing was added to.
	 */
	public long getBytes(String location) {
		Long b = (Long)bytes.get(location);
		return b != null ? b.longValue() : 0L;
	}
}
