/*
 * Builds Files actions from source trees in temporary folders into a LocalArchive, installs them
 * into a target folder, and checks bytes, POSIX modes, times, registry records, the uninstall
 * list, replace rules, version checks and line-end conversion. Each case calls fresh first to make
 * new services, folders and a runtime, which action and buildAndInstall then use. The static
 * helpers write, read, jar, mode and chmod serve the other Files tests too.
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.product.Product;
import com.installshield.product.service.registry.LoggedFile;
import com.installshield.wizard.service.ServiceException;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.LocalArchive;
import standin.LocalFileService;
import standin.LocalRegistry;
import standin.LocalRuntime;
import standin.LocalServices;

public class FilesInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// whole seconds, well in the past
	private final long T = (System.currentTimeMillis() / 1000 - 1000) * 1000;
	private Asking services;
	private LocalRuntime runtime;
	private File src, target;

	/** Answers every question with choices[answer] and counts the questions. */
	static class Asking extends LocalServices {
		int answer, asked;

		public Object getUserInput(String caption, String message, Object[] choices, Object defaultValue) {
			asked++;
			// The meaning of answer comes from the order of choices, as the tests use it: when
			// replacing, 1 acts as Yes to All and 2 as No; when uninstalling, 0 acts as Yes and 3
			// as No to All.
			return choices[answer];
		}
	}

	private void fresh() throws Exception {
		services = new Asking();
		src = tmp.newFolder();
		// The target folder is not created here, so install must make it, and the first test then
		// expects it in the uninstall list.
		target = new File(tmp.newFolder(), "target");
		runtime = new LocalRuntime(services, target.getPath());
	}

	private Files action(int fileType) {
		Files files = new Files();
		files.setBeanId("files");
		files.setServices(services);
		files.setProductTree(runtime);
		files.setParentComponent(new Product());
		SourceFile tree = new SourceFile(src.getPath());
		tree.setEntryType(2);
		tree.setIncludeSubdirs(true);
		// These tests use file type 2 for plain copies and 1 where text line ends are converted.
		tree.setFileType(fileType);
		files.addFile(tree);
		return files;
	}

	private void buildAndInstall(Files files) throws Exception {
		LocalArchive archive = new LocalArchive(tmp.newFolder(), services);
		services.setArchive(archive);
		archive.build(files);
		files.install(runtime);
	}

	static File write(File root, String path, byte[] content, long time) throws Exception {
		File f = new File(root, path);
		// Parent folders are made first, so nested paths such as lib/deep/data.bin need only one
		// call.
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), content);
		// The time is set after writing, since the write itself would update it.
		f.setLastModified(time);
		return f;
	}

	static File write(File root, String path, String text, long time) throws Exception {
		return write(root, path, text.getBytes("UTF-8"), time);
	}

	static String read(File root, String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(root, path).toPath()), "UTF-8");
	}

	static String mode(File f) throws Exception {
		// Needs a POSIX file system; elsewhere getPosixFilePermissions throws
		// UnsupportedOperationException.
		return PosixFilePermissions.toString(java.nio.file.Files.getPosixFilePermissions(f.toPath()));
	}

	static void chmod(File f, String mode) throws Exception {
		java.nio.file.Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(mode));
	}

	@Test
	public void installWritesFilesModesAndTimesLogsThemAndListsThemForUninstall() throws Exception {
		fresh();
		String[] paths = { "readme.txt", "bin/tool.sh", "lib/deep/data.bin" };
		write(src, paths[0], "hello\n", T);
		chmod(write(src, paths[1], "#!/bin/sh\necho hi\n", T - 5000), "rwxr-x---");
		// Raw bytes with CR, LF and 0xFF check that a plain copy alters nothing; each file has its
		// own time.
		write(src, paths[2], new byte[] { 0, 10, 13, 10, (byte)255 }, T - 9000);
		// The folder bin gets a mode of its own, so folder modes are checked as well.
		chmod(new File(src, "bin"), "rwx--x---");
		Files files = action(2);
		files.setLogToVPD(true);
		List<Object> created = new ArrayList<>();
		// Exactly one CREATE_FILE event per file is expected, so folders raise none.
		files.addProductActionListener(e -> {
			if (Files.CREATE_FILE.equals(e.getType())) {
				created.add(e.getTarget());
			}
		});
		buildAndInstall(files);

		// With logToVPD on, each file is logged under its absolute target path with its size,
		// owner and an MD5 digest of 32 lower-case hex digits.
		LocalRegistry registry = (LocalRegistry)services.getService("registryService");
		Map<String, Long> expected = new HashMap<>();
		for (String p : paths) {
			File in = new File(src, p), out = new File(target, p);
			assertArrayEquals(p, java.nio.file.Files.readAllBytes(in.toPath()), java.nio.file.Files.readAllBytes(out.toPath()));
			assertEquals(p, mode(in), mode(out));
			assertEquals(p, in.lastModified(), out.lastModified());
			assertTrue(p, created.contains(out));
			LoggedFile logged = registry.getLoggedFile(out.getAbsolutePath());
			assertEquals(p, out.length(), logged.getSize());
			assertEquals(p, java.nio.file.Files.getOwner(out.toPath()).getName(), logged.getOwner());
			byte[] md5 = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(out.toPath()));
			// %032x keeps the leading zeros that BigInteger would drop.
			assertEquals(p, String.format("%032x", new BigInteger(1, md5)), logged.getDigest());
			expected.put(out.getAbsolutePath(), out.lastModified());
		}
		assertEquals(paths.length, created.size());
		assertEquals("rwxr-x---", mode(new File(target, paths[1])));
		assertEquals("rwx--x---", mode(new File(target, "bin")));
		for (String d : new String[] { "", "bin", "lib", "lib/deep" }) {
			assertTrue(d, new File(target, d).isDirectory());
			// Folders, the target root included, are listed with time -1, and files with their
			// installed time.
			expected.put(new File(target, d).getAbsolutePath(), -1L);
		}

		Map<String, Long> listed = new HashMap<>();
		// Reads the list stored under beanId/installed; read gives null after the last record.
		Files.InstalledFiles list = files.new InstalledFiles(services.getResource("files/installed"));
		for (Files.InstalledFile f = list.read(); f != null; f = list.read()) {
			listed.put(f.fileName, f.lastModified);
		}
		list.close();
		assertEquals(expected, listed);
	}

	/** Installs over three existing targets: older, within a second, newer than the source. */
	private void installOverExisting(int option) throws Exception {
		write(src, "older.txt", "new", T);
		write(src, "same.txt", "new", T);
		write(src, "newer.txt", "new", T);
		write(target, "older.txt", "old", T - 10000);
		// same.txt is only 500 ms older than its source, which option 3 below does not treat as
		// older.
		write(target, "same.txt", "old", T - 500);
		write(target, "newer.txt", "old", T + 10000);
		runtime.setReplaceOption(option);
		buildAndInstall(action(2));
	}

	@Test
	public void replaceByDateAlwaysNeverOrOnlyWhenTheSourceIsNewer() throws Exception {
		// Rows are options 1 to 3 and columns the older, same and newer targets: 1 replaces all, 2
		// none, 3 only the clearly older one.
		String[][] expected = { { "new", "new", "new" }, { "old", "old", "old" }, { "new", "old", "old" } };
		for (int option = 1; option <= 3; option++) {
			fresh();
			installOverExisting(option);
			String[] row = expected[option - 1];
			assertEquals("option " + option, row[0], read(target, "older.txt"));
			assertEquals("option " + option, row[1], read(target, "same.txt"));
			assertEquals("option " + option, row[2], read(target, "newer.txt"));
			assertEquals(0, services.asked);
		}
	}

	@Test
	public void replaceAsksWhenTheTargetIsNewerOrAlwaysAndReusesAnAnswerToAll() throws Exception {
		// option 4 asks only about the two newer targets: "Yes to All" once, then reused
		fresh();
		write(src, "newer2.txt", "new", T);
		write(target, "newer2.txt", "old", T + 20000);
		services.answer = 1;
		// newer.txt and newer2.txt are both newer than their sources, yet only one prompt happens,
		// because its Yes to All covers the second.
		installOverExisting(4);
		assertEquals(1, services.asked);
		for (String p : new String[] { "older.txt", "same.txt", "newer.txt", "newer2.txt" }) {
			assertEquals(p, "new", read(target, p));
		}
		// option 5 asks about every file; a plain "No" is asked again each time
		fresh();
		services.answer = 2;
		installOverExisting(5);
		assertEquals(3, services.asked);
		for (String p : new String[] { "older.txt", "same.txt", "newer.txt" }) {
			assertEquals(p, "old", read(target, p));
		}
	}

	@Test
	public void aFallbackMoveThatFailsIsLoggedAsAnInstallError() throws Exception {
		fresh();
		// moveFile always fails with 305, so the fallback after the failed direct write cannot
		// succeed.
		services = new Asking() {
			public Object getService(String name) throws ServiceException {
				return !"fileService".equals(name) ? super.getService(name) : new LocalFileService() {
					public void moveFile(String source, String target, boolean overwrite) throws ServiceException {
						throw new ServiceException(305);
					}
				};
			}
		};
		// Rebuilt because fresh made the runtime around the services that were just replaced.
		runtime = new LocalRuntime(services, target.getPath());
		runtime.setReplaceOption(1);
		write(src, "a.txt", "new", T);
		// a folder where the file goes: the direct write fails, so the file service's move is tried
		write(target, "a.txt/keep", "", T);
		buildAndInstall(action(2));
		// install does not throw; the failure becomes one error line that names the bean id.
		assertTrue(services.getLog().toString(), services.getLog().contains("err: Errors occurred while installing the files of files."));
	}

	static File jar(File root, String path, String version, long time) throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		// An empty JAR holding only a manifest, whose version is all that install can compare.
		new JarOutputStream(new FileOutputStream(f), m).close();
		f.setLastModified(time);
		return f;
	}

	static String version(File root, String path) throws Exception {
		try (JarFile j = new JarFile(new File(root, path))) {
			return j.getManifest().getMainAttributes().getValue("Implementation-Version");
		}
	}

	@Test
	public void replaceByVersionComparesJarVersionsOrAsksThePlatformCheckerNotDates() throws Exception {
		// Runs once with manifest versions through useJARVersion, and once with a FilesExtra that
		// enables version checking for the current platform id.
		for (boolean platformChecker : new boolean[] { false, true }) {
			fresh();
			jar(src, "up.jar", "2.0.10", T);
			jar(src, "down.jar", "1.9", T);
			write(src, "plain.txt", "new", T);
			// Dates point the other way here. up.jar's target is newer yet is replaced, since
			// 2.0.10 beats 2.0.9 by number though not as text. down.jar's older target is kept,
			// since 1.9 is below 2.0.
			jar(target, "up.jar", "2.0.9", T + 10000);
			jar(target, "down.jar", "2.0", T - 10000);
			write(target, "plain.txt", "old", T - 10000);
			Files files = action(2);
			files.setReplaceType(Files.REPLACE_BY_VERSION);
			if (platformChecker) {
				FilesExtra extra = new FilesExtra();
				extra.setVersionCheckingEnabled(true);
				extra.setPlatformId(new standin.LocalFileService().getPlatformId());
				files.getExtendedProperties().put("extra", extra);
			}
			else {
				files.setUseJARVersion(true);
			}
			buildAndInstall(files);
			String how = platformChecker ? "platform checker" : "JAR version";
			assertEquals(how, "2.0.10", version(target, "up.jar"));
			assertEquals(how, "2.0", version(target, "down.jar"));
			// plain.txt has no version, so replacing by version keeps its older target.
			assertEquals(how, "old", read(target, "plain.txt"));
		}
	}

	@Test
	public void textFilesGetThePlatformsLineEndsAndBinaryFilesStayAsTheyAre() throws Exception {
		fresh();
		write(src, "notes.txt", "one\ntwo\n", T);
		File bin = write(tmp.newFolder(), "raw.bin", "one\ntwo\n", T);
		Files files = action(1);
		// Added outside the tree with the default file type, it installs at the target root with
		// its bytes unchanged.
		files.addFile(new SourceFile(bin.getPath()));
		String separator = System.getProperty("line.separator");
		try {
			// Conversion follows line.separator, so it is set to CRLF for the run and restored
			// afterwards to leave other tests unaffected.
			System.setProperty("line.separator", "\r\n");
			buildAndInstall(files);
		}
		finally {
			System.setProperty("line.separator", separator);
		}
		assertEquals("one\r\ntwo\r\n", read(target, "notes.txt"));
		assertEquals("one\ntwo\n", read(target, "raw.bin"));
	}
}
