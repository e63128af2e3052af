/*
 * Drives the build side of the Files action against a LocalArchive: a filtered source tree becomes
 * archive entries, byte totals and a required-service list, or listing records from buildList with
 * nothing written. setUp makes a.txt, b.log, lib/c.txt and lib/app.jar with version 1.2.3, and
 * binds a fresh Files to the target location "target".
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.archive.BuildEvent;
import com.installshield.archive.index.ResourceIndexRange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.LocalArchive;
import standin.LocalRuntime;
import standin.LocalServices;

public class FilesBuildTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File top;
	private File jar;
	private LocalServices services;
	private Files files;

	@Before
	public void setUp() throws Exception {
		// Fixed contents let sizes be asserted: a.txt is six bytes, alpha and a newline.
		top = tmp.newFolder("top");
		long now = System.currentTimeMillis();
		FilesInstallTest.write(top, "a.txt", "alpha\n", now);
		FilesInstallTest.write(top, "b.log", "log\n", now);
		FilesInstallTest.write(top, "lib/c.txt", "excluded\n", now);
		jar = FilesInstallTest.jar(top, "lib/app.jar", "1.2.3", now);
		services = new LocalServices();
		files = new Files();
		files.setBeanId("files");
		files.setServices(services);
		files.setProductTree(new LocalRuntime(services, "target"));
	}

	/**
	 * The folder source every test starts from, with subfolders walked.
	 */
	private SourceFile tree(File dir) {
		SourceFile sf = new SourceFile(dir.getPath());
		sf.setEntryType(2);
		sf.setIncludeSubdirs(true);
		return sf;
	}

	/** Perl5 pattern keeps .txt and .jar, glob exclude drops c.txt; text type and JAR versions. */
	private SourceFile filteredTree() {
		SourceFile sf = tree(top);
		sf.setFileType(1);
		// Folders are not filtered by the pattern: lib is still listed though it matches neither
		// extension.
		sf.setPattern(".*\\.(txt|jar)");
		sf.setUsingGNUPattern(true);
		sf.setExcludePattern("c.*");
		files.setUseJARVersion(true);
		files.setReplaceType(Files.REPLACE_BY_VERSION);
		return sf;
	}

	private List<String> listed() {
		List<String> names = new ArrayList<String>();
		// Only targetName is kept, the path under the source folder with '/' separators; sorting
		// removes any dependence on walk order.
		for (Enumeration e = files.buildList(services); e.hasMoreElements();) {
			names.add(((Properties)e.nextElement()).getProperty("targetName"));
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void buildPutsTheMatchingFilesIntoTheArchive() throws Exception {
		files.addFile(filteredTree());
		// A source that does not exist adds nothing and is reported in the log, as the later
		// checks show.
		files.addFile(new SourceFile(new File(tmp.getRoot(), "missing").getPath()));
		LocalArchive archive = new LocalArchive(tmp.newFolder("archive"), services);
		files.build(archive);
		// The file list is cleared during build and comes back only through buildFinished, which
		// also resets the byte total to -1.
		assertNull(files.getFiles());

		assertEquals(3, archive.size());
		// Matches the resource range asserted below: offset 0, length 3.
		assertEquals("0/3", files.getArchiveIndexEntry());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < archive.size(); i++) {
			String name = archive.getFileName(i);
			names.add(name);
			assertEquals(0, archive.getType(i));
			if (name.equals("lib")) {
				// Folders go in with attribute bit 4096 and size 0; only the JAR carries extra
				// bytes, its manifest version.
				assertTrue(archive.getAttributes(i).getAttributeState(4096));
				assertEquals(0, archive.getSize(i));
			}
			else if (name.equals("a.txt")) {
				assertEquals(6, archive.getSize(i));
				assertEquals(0, archive.getExtra(i).length);
			}
			else {
				assertEquals("lib/app.jar", name);
				assertEquals(jar.length(), archive.getSize(i));
				assertArrayEquals("1.2.3".getBytes(StandardCharsets.UTF_8), archive.getExtra(i));
			}
		}
		Collections.sort(names);
		assertEquals(List.of("a.txt", "lib", "lib/app.jar"), names);

		// Only file bytes count: 6 for a.txt plus the JAR's length, and nothing for lib.
		long total = 6 + jar.length();
		assertEquals(total, files.getTotalBytes());
		assertEquals(total, files.getRequiredBytes().getBytes("target"));
		ResourceIndexRange[] ranges = files.getResourceIndicesForInstall();
		assertEquals(0, ranges[0].getOffset());
		assertEquals(3, ranges[0].getLength());
		assertEquals(1, files.getEstimatedTimeToInstall());
		// The archive also receives the bean info and the InstalledFiles inner class, and
		// fileService is the only required service.
		assertTrue(archive.getClasses().contains("com.installshield.product.actions.FilesBeanInfo"));
		assertTrue(archive.getClasses().contains("com.installshield.product.actions.Files$InstalledFiles"));
		assertEquals(List.of("fileService"), archive.getRequiredServices());
		assertTrue(services.getLog().contains("err: File does not exist: " + new File(tmp.getRoot(), "missing")));

		files.buildFinished(new BuildEvent(archive));
		assertNotNull(files.getFiles());
		assertEquals(-1L, files.getTotalBytes());
	}

	@Test
	public void buildListGivesARecordPerFileAndWritesNothing() {
		files.addFile(filteredTree());
		List<Properties> records = new ArrayList<Properties>();
		for (Enumeration e = files.buildList(services); e.hasMoreElements();) {
			records.add((Properties)e.nextElement());
		}
		assertEquals(3, records.size());
		for (Properties p : records) {
			if (p.get("targetName").equals("lib/app.jar")) {
				// Records carry the absolute source path, the size as a Long and the manifest
				// version.
				assertEquals(jar.getAbsolutePath(), p.get("sourceName"));
				assertEquals(jar.length(), p.get("size"));
				assertEquals("1.2.3", p.get("jarVersion"));
			}
		}
		assertEquals(List.of("a.txt", "lib", "lib/app.jar"), listed());
		// No index entry is set, so buildList leaves the build state alone.
		assertNull(files.getArchiveIndexEntry());
	}

	@Test
	public void patternListsAndPathFilteringPickTheFiles() throws IOException {
		SourceFile sf = tree(top);
		// Glob elements are split on ';' and the blank one matches nothing, so a.txt and lib/c.txt
		// drop out while the folder lib still passes.
		sf.setPattern("*.log; ;*.jar");
		files.addFile(sf);
		assertEquals(List.of("b.log", "lib", "lib/app.jar"), listed());

		// a malformed Perl5 element is skipped, the next one still matches
		sf.setPattern("(;.*\\.log");
		sf.setUsingGNUPattern(true);
		// '(' is a malformed expression and is skipped; .*\.log keeps b.log, and app.jar no longer
		// matches, so lib is listed alone.
		assertEquals(List.of("b.log", "lib"), listed());

		// matched against the absolute path, an excluded folder is neither added nor entered
		sf.setPattern("");
		sf.setUsingGNUPattern(false);
		sf.setExcludePattern("*/lib");
		// Path filtering 1 tests the absolute path and 0 the bare name; the empty pattern lets
		// every file through.
		sf.setPathForFiltering(1);
		assertEquals(List.of("a.txt", "b.log"), listed());
		// matched against the name only, the same pattern excludes nothing
		sf.setPathForFiltering(0);
		assertEquals(List.of("a.txt", "b.log", "lib", "lib/app.jar", "lib/c.txt"), listed());

		// a folder that is not a tree gives its own files only
		sf.setIncludeSubdirs(false);
		assertEquals(List.of("a.txt", "b.log"), listed());
	}
}
