/*
 * Runs a Files action for a folder tree through a LocalMSIBuilder and checks its table rows: one
 * file row per kept file, giving its target folder and its overwrite and read-only flags, and a
 * directory row only for an empty folder.
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.LocalMSIBuilder;
import standin.LocalServices;

public class FilesMSITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each file holds its own name and gets the given mode, which ro.txt's row shows deciding the
	 * read-only flag.
	 */
	private static void write(File f, String mode) throws IOException {
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), f.getName().getBytes());
		java.nio.file.Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(mode));
	}

	@Test
	public void buildMSIAddsAFileRowPerFileAndADirectoryRowPerEmptyFolder() throws IOException {
		File top = tmp.newFolder("top");
		write(new File(top, "x.txt"), "rw-r--r--");
		write(new File(top, "ro.txt"), "r--r--r--");
		write(new File(top, "skip.log"), "rw-r--r--");
		write(new File(top, "sub/y.txt"), "rw-rw-rw-");
		new File(top, "empty").mkdir();

		LocalServices services = new LocalServices();
		Files files = new Files();
		files.setBeanId("files");
		files.setServices(services);
		files.setInstallLocation("C:/Apps/Demo");
		SourceFile sf = new SourceFile(top.getPath());
		sf.setEntryType(2);
		sf.setIncludeSubdirs(true);
		sf.setExcludePattern("*.log");
		files.addFile(sf);
		LocalMSIBuilder builder = new LocalMSIBuilder(services);
		builder.build(files);

		List<String> rows = new ArrayList<String>();
		for (Object o : builder.getRows()) {
			String[] row = (String[])o;
			// Element 0 is the row kind; file rows then hold source path, target folder, overwrite
			// and read-only, and directory rows hold the folder.
			rows.add(row[0].equals("file")
				? new File(row[1]).getName() + " -> " + row[2] + " overwrite=" + row[3] + " readOnly=" + row[4]
				: "dir " + row[1]);
		}
		Collections.sort(rows);
		// skip.log is excluded, and sub gets no directory row since it holds a file; the
		// forward-slash location comes out with backslashes.
		assertEquals(List.of(
			"dir C:\\Apps\\Demo\\empty",
			"ro.txt -> C:\\Apps\\Demo\\ overwrite=true readOnly=true",
			"x.txt -> C:\\Apps\\Demo\\ overwrite=true readOnly=false",
			"y.txt -> C:\\Apps\\Demo\\sub overwrite=false readOnly=false"), rows);
		// Unlike build, the MSI path leaves the file list in place.
		assertNotNull(files.getFiles());
	}
}
