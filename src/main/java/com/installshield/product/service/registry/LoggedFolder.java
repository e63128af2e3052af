/*
 * Collects one folder's record for the registry: its path, permissions, owner and group, plus each
 * component it is logged under.
 */
package com.installshield.product.service.registry;

import java.util.Vector;

/**
 * A folder as the registry logs it, with the components that own it.
 */
public class LoggedFolder {

	/**
	 * Returned as is by getParents, so callers see and may change this very list; duplicates are
	 * kept.
	 */
	private Vector parents = new Vector();
	private String folder;
	private String permissions;
	private String owner;
	private String group;

	public void addParent(Object parent) {
		parents.addElement(parent);
	}

	public Vector getParents() {
		return parents;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
