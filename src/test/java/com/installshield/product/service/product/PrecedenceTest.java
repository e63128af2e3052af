/*
 * Checks that ProductServiceUtils.getPrecedence reads an install and an uninstall precedence from
 * a Product's own settings, and from an "assembly.inf" entry in the zip archive behind a
 * DynamicProductReference, RequiredAssembly or RequiredAssemblySource. When no precedence can be
 * read, it gives -1 for both orders. Each case writes a small zip into a JUnit temporary folder
 * and asks for both orders through assertPrecedence. The second test also captures System.out and
 * sets the "is.debug" property, so it can check when a missing archive is reported.
 */
package com.installshield.product.service.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.product.DynamicProductReference;
import com.installshield.product.Product;
import com.installshield.product.RequiredAssembly;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrecedenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The zip is closed before its path is returned, so the archive is complete when it is read;
	 * the rule deletes the file after each test.
	 */
	private String archive(String entry, String content) throws IOException {
		File f = tmp.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry(entry));
		zip.write(content.getBytes("UTF-8"));
		zip.close();
		return f.getPath();
	}

	/**
	 * Both orders are asserted with different expected values, so a case that swaps install and
	 * uninstall fails.
	 */
	private static void assertPrecedence(int install, int uninstall, Object obj) {
		assertEquals(install, ProductServiceUtils.getPrecedence(obj, ProductServiceUtils.INSTALL_ORDER));
		assertEquals(uninstall, ProductServiceUtils.getPrecedence(obj, ProductServiceUtils.UNINSTALL_ORDER));
	}

	/**
	 * The uid and version are fixed because the debug message checked at the end expects "(uid-1;
	 * 2.0)".
	 */
	private static RequiredAssembly assembly(String archive) {
		RequiredAssembly ra = new RequiredAssembly();
		ra.setUID("uid-1");
		ra.setVersion("2.0");
		ra.setArchive(archive);
		return ra;
	}

	@Test
	public void productsAssembliesAndReferencesGiveTheirPrecedence() throws IOException {
		Product product = new Product();
		product.setInstallPrecedence(3);
		product.setUninstallPrecedence(4);
		assertPrecedence(3, 4, product);

		// One archive serves the reference, the assembly and the source wrapping an assembly, so
		// all three must read "assembly.inf" alike.
		String withInfo = archive("assembly.inf", "installPrecedence=5\nuninstallPrecedence=9\n");
		DynamicProductReference ref = new DynamicProductReference();
		ref.setInstaller(withInfo);
		assertPrecedence(5, 9, ref);
		assertPrecedence(5, 9, assembly(withInfo));
		assertPrecedence(5, 9, new RequiredAssemblySource(assembly(withInfo)));
	}

	@Test
	public void unreadableArchivesAndOtherObjectsGiveMinusOne() throws IOException {
		// This zip opens but has no "assembly.inf", so it gives -1, as null and a String do.
		String withoutInfo = archive("readme.txt", "no assembly info");
		assertPrecedence(-1, -1, assembly(withoutInfo));
		assertPrecedence(-1, -1, null);
		assertPrecedence(-1, -1, "a string");

		// The file is never created, so opening this archive fails.
		String missing = new File(tmp.getRoot(), "missing.zip").getPath();
		DynamicProductReference ref = new DynamicProductReference();
		ref.setInstaller(missing);
		// System.out is restored in finally, so a failed assertion cannot leave later tests
		// printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertPrecedence(-1, -1, assembly(missing));
			// Without "is.debug", the unreadable archive gives -1 and prints nothing.
			assertEquals("", printed.toString());
			System.setProperty("is.debug", "true");
			assertPrecedence(-1, -1, ref);
			assertPrecedence(-1, -1, assembly(missing));
		}
		finally {
			// The property is cleared so that debug output does not carry over to other tests.
			System.clearProperty("is.debug");
			System.setOut(out);
		}
		// One message must name the missing path and another the assembly's uid and version.
		assertTrue(printed.toString().contains("could not determine precedence for assembly (" + missing));
		assertTrue(printed.toString().contains("could not determine precedence for assembly (uid-1; 2.0)"));
	}
}
