/*
 * Bean of a UID, a version and an archive path. RequiredAssemblySource reads the AssemblyInf from
 * that path, so the path must name a readable zip, or the read throws IOException.
 */
package com.installshield.product;

/**
 * An assembly that a product requires, given by its UID and version and the path of its archive.
 */
public class RequiredAssembly {

	private String uid;
	private String version;
	private String archive;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}
}
