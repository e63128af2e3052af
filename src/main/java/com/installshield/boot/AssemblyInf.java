/*
 * Loads the assembly.inf properties entry from a zip archive once, then parses either precedence
 * from the loaded properties on each call.
 */
package com.installshield.boot;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The assembly info that an assembly archive holds: the properties entry "assembly.inf" with
 * installPrecedence and uninstallPrecedence. A precedence it does not give is -1.
 */
public class AssemblyInf {

	public static final String ENTRY_NAME = "assembly.inf";

	private Properties properties;

	private AssemblyInf(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads the assembly info of the archive; null when the archive holds none.
	 */
	public static AssemblyInf createAssemblyInf(String archive) throws IOException {
		// The zip and the entry stream are both closed in finally blocks, so they close even when
		// the entry is missing or load throws.
		ZipFile zip = new ZipFile(archive);
		try {
			ZipEntry entry = zip.getEntry(ENTRY_NAME);
			if (entry == null) {
				return null;
			}
			Properties p = new Properties();
			InputStream in = zip.getInputStream(entry);
			try {
				p.load(in);
			}
			finally {
				in.close();
			}
			return new AssemblyInf(p);
		}
		finally {
			zip.close();
		}
	}

	public int getInstallPrecedence() {
		// The value is trimmed before parsing, so " 5 " gives 5; a value that is not numeric
		// throws NumberFormatException.
		return Integer.parseInt(properties.getProperty("installPrecedence", "-1").trim());
	}

	public int getUninstallPrecedence() {
		return Integer.parseInt(properties.getProperty("uninstallPrecedence", "-1").trim());
	}
}
