/*
 * Registry record of one file: name, size, owner, group, permissions and digest, plus a growing
 * list of the components that own it.
 */
package com.installshield.product.service.registry;

import java.util.Vector;

/**
 * A file as the registry logs it, with the components that own it.
 */
public class LoggedFile {

	/**
	 * Parents are appended in order with no duplicate check; getParents returns this same Vector,
	 * so callers see and can change it.
	 */
	private Vector parents = new Vector();
	private String fileName;
	private long size;
	private String owner;
	private String group;
	private String permissions;
	private String digest;

	public void addParent(Object parent) {
		parents.addElement(parent);
	}

	public Vector getParents() {
		return parents;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	/**
	 * The MD5 digest of the content, in hex.
	 */
	public String getDigest() {
		// Null until setDigest is called; nothing in this class computes a digest.
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}
}
