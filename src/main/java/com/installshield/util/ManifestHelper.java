/*
 * Opens a JAR only long enough to read one main manifest attribute, and the finally block closes
 * it even when reading fails.
 */
package com.installshield.util;

import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestHelper {

	/**
	 * The Implementation-Version of the JAR manifest's main section; null when there is none.
	 */
	public static String getMainImplementationVersion(String jar) throws IOException {
		JarFile jarFile = new JarFile(jar);
		try {
			Manifest manifest = jarFile.getManifest();
			return manifest != null ? manifest.getMainAttributes().getValue("Implementation-Version") : null;
		}
		finally {
			jarFile.close();
		}
	}
}
