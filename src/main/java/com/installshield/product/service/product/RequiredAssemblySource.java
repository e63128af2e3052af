/*
 * Wraps a RequiredAssembly and reads its AssemblyInf when asked.
 */
package com.installshield.product.service.product;

import com.installshield.boot.AssemblyInf;
import com.installshield.product.RequiredAssembly;

import java.io.IOException;

/**
 * Where a required assembly comes from: its archive.
 */
public class RequiredAssemblySource {

	private RequiredAssembly requiredAssembly;

	public RequiredAssemblySource(RequiredAssembly requiredAssembly) {
		this.requiredAssembly = requiredAssembly;
	}

	public RequiredAssembly getRequiredAssembly() {
		return requiredAssembly;
	}

	/**
	 * The assembly info of the assembly's archive; null when the archive holds none.
	 */
	public AssemblyInf getAssemblyInf() throws IOException {
		// Opens and reads the archive zip on every call with no caching; a null or missing archive
		// path fails with an exception from ZipFile.
		return AssemblyInf.createAssemblyInf(requiredAssembly.getArchive());
	}
}
