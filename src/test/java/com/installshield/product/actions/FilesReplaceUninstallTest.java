/*
 * Installs Files actions built into one shared LocalArchive, then checks replace and uninstall.
 * replace installs a newer build over an older action and merges their uninstall lists. uninstall
 * removes what the list names, following the runtime's remove option, prompts through the Asking
 * services, and registry parent counts when logToVPD is set. Each case calls fresh first, and
 * delete events are gathered in deleted.
 */
package com.installshield.product.actions;

import static com.installshield.product.actions.FilesInstallTest.read;
import static com.installshield.product.actions.FilesInstallTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.product.Product;
import com.installshield.product.ProductException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.LocalArchive;
import standin.LocalRuntime;

public class FilesReplaceUninstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// whole seconds, well in the past
	private final long T = (System.currentTimeMillis() / 1000 - 1000) * 1000;
	private FilesInstallTest.Asking services;
	private LocalArchive archive;
	private LocalRuntime runtime;
	private File target;
	/**
	 * Every action's listener adds the string of each DELETE_FILE target here; fresh clears it.
	 */
	private List<String> deleted = new ArrayList<>();

	private void fresh() throws Exception {
		services = new FilesInstallTest.Asking();
		archive = new LocalArchive(tmp.newFolder(), services);
		services.setArchive(archive);
		target = new File(tmp.newFolder(), "target");
		runtime = new LocalRuntime(services, target.getPath());
		deleted.clear();
	}

	/** An action for the tree, built into the archive. */
	private Files built(String beanId, File src, boolean logToVPD) {
		Files files = action(beanId, logToVPD);
		SourceFile tree = new SourceFile(src.getPath());
		tree.setEntryType(2);
		tree.setIncludeSubdirs(true);
		files.addFile(tree);
		// All actions build into the one archive, so several bean ids coexist, each with its own
		// id/installed list.
		archive.build(files);
		return files;
	}

	/** An action as the uninstaller loads it: no files, listening for deletes. */
	private Files action(String beanId, boolean logToVPD) {
		Files files = new Files();
		files.setBeanId(beanId);
		files.setServices(services);
		files.setProductTree(runtime);
		files.setParentComponent(new Product());
		files.setLogToVPD(logToVPD);
		files.addProductActionListener(e -> {
			if (Files.DELETE_FILE.equals(e.getType())) {
				deleted.add(String.valueOf(e.getTarget()));
			}
		});
		return files;
	}

	private File tree(String... paths) throws Exception {
		File src = tmp.newFolder();
		for (String p : paths) {
			// Each file's content is its own path, and every file gets time T.
			write(src, p, p, T);
		}
		return src;
	}

	private String path(String relative) {
		return new File(target, relative).getAbsolutePath();
	}

	/** The uninstall list of the action: paths in order, and the time of each at the same index. */
	private List<String> list(Files files, List<Long> times) throws Exception {
		List<String> paths = new ArrayList<>();
		// The list is found by bean id, so a fresh action sharing an installed action's id reads
		// that action's list.
		Files.InstalledFiles list = files.new InstalledFiles(services.getResource(files.getBeanId() + "/installed"));
		for (Files.InstalledFile f = list.read(); f != null; f = list.read()) {
			paths.add(f.fileName);
			times.add(f.lastModified);
		}
		list.close();
		return paths;
	}

	@Test
	public void replaceInstallsTheNewBuildAndMergesTheUninstallLists() throws Exception {
		fresh();
		Files a = built("A", tree("a.txt", "sub/b.txt"), false);
		a.install(runtime);
		File src2 = tree("sub/b.txt");
		// src2 keeps sub/b.txt as it is, gives a.txt new content 10 s newer, and adds sub/c.txt,
		// so option 3 replaces a.txt.
		write(src2, "a.txt", "changed", T + 10000);
		write(src2, "sub/c.txt", "added", T);
		Files b = built("B", src2, false);
		runtime.setReplaceOption(3);
		b.replace(a, runtime);

		assertEquals("changed", read(target, "a.txt"));
		assertTrue(new File(target, "sub/c.txt").isFile());
		List<String> old = list(a, new ArrayList<Long>());
		List<Long> times = new ArrayList<>();
		List<String> merged = list(b, times);
		// The merged list holds each path once: the old entries in their old order, then the new
		// sub/c.txt; a.txt carries its new time and sub/b.txt its unchanged T.
		assertEquals(new HashSet<>(Arrays.asList(path(""), path("sub"), path("a.txt"), path("sub/b.txt"), path("sub/c.txt"))), new HashSet<>(merged));
		assertEquals("every path once", 5, merged.size());
		assertEquals("old order kept", old, merged.subList(0, old.size()));
		assertEquals("added path appended", path("sub/c.txt"), merged.get(4));
		assertEquals(T + 10000, (long)times.get(merged.indexOf(path("a.txt"))));
		assertEquals(T, (long)times.get(merged.indexOf(path("sub/b.txt"))));
	}

	@Test
	public void replaceOfAnActionWithNoUninstallListFailsWith601() throws Exception {
		fresh();
		Files b = built("B", tree("a.txt"), false);
		try {
			b.replace(action("never", false), runtime);
			throw new AssertionError("replaced without a list");
		}
		catch(ProductException e) {
			// 601 is raised when the replaced action's bean id has no stored uninstall list.
			assertEquals(601, e.getErrorCode());
		}
	}

	@Test
	public void uninstallRemovesWhatItCreatedButAModifiedFile() throws Exception {
		fresh();
		Files files = built("files", tree("a.txt", "sub/b.txt", "sub/deep/c.txt", "keep/k.txt"), false);
		files.install(runtime);
		// New content with a later time marks k.txt as modified, so remove option 3 keeps it and,
		// with it, the folder keep.
		File kept = write(target, "keep/k.txt", "mine", T + 5000);
		runtime.setRemoveOption(3);
		files.uninstall(runtime);

		assertTrue(kept.isFile());
		// The emptied folders sub and sub/deep are removed; keep and the target root stay and
		// remain among the runtime's installed directories.
		assertEquals(Arrays.asList("k.txt"), Arrays.asList(new File(target, "keep").list()));
		assertEquals(Arrays.asList("keep"), Arrays.asList(target.list()));
		assertEquals(new HashSet<>(Arrays.asList(path("a.txt"), path("sub/b.txt"), path("sub/deep/c.txt"))), new HashSet<>(deleted));
		assertEquals(3, deleted.size());
		assertEquals(new HashSet<>(Arrays.asList(path("keep"), path(""))), new HashSet<>(runtime.getInstalledDirectories()));
		// The action's own list, files/installed, is added to the runtime's exclusions.
		assertTrue(runtime.getExclusions().contains("files/installed"));
	}

	@Test
	public void removeOptionTwoKeepsEveryFile() throws Exception {
		fresh();
		built("files", tree("a.txt", "sub/b.txt"), false).install(runtime);
		runtime.setRemoveOption(2);
		// Option 2 keeps every file, fires no delete event and logs nothing; sub stays recorded as
		// installed.
		action("files", false).uninstall(runtime);
		assertTrue(new File(target, "a.txt").isFile());
		assertTrue(new File(target, "sub/b.txt").isFile());
		assertEquals(0, deleted.size());
		assertTrue(runtime.getInstalledDirectories().contains(path("sub")));
		assertTrue("nothing logged: " + services.getLog(), services.getLog().isEmpty());
	}

	@Test
	public void removeOptionsFourAndFiveAsk() throws Exception {
		// 4 asks only about the modified file; a plain "Yes" removes it
		fresh();
		built("files", tree("a.txt", "b.txt", "c.txt"), false).install(runtime);
		// b.txt gets new content with an older time and still counts as modified, so a newer date
		// is not the only sign of change.
		write(target, "b.txt", "mine", T - 5000);
		services.answer = 0;
		runtime.setRemoveOption(4);
		action("files", false).uninstall(runtime);
		assertEquals(1, services.asked);
		assertEquals(3, deleted.size());
		// All three files are deleted, and the emptied target folder goes too.
		assertFalse(target.exists());
		// 5 asks about unmodified files too; "No to All" is asked once and keeps them all
		fresh();
		built("files", tree("a.txt", "b.txt", "c.txt"), false).install(runtime);
		services.answer = 3;
		runtime.setRemoveOption(5);
		action("files", false).uninstall(runtime);
		assertEquals(1, services.asked);
		assertEquals(0, deleted.size());
		assertEquals(3, target.list().length);
	}

	@Test
	public void withLogToVPDAFileCountedUnderTwoComponentsIsKept() throws Exception {
		fresh();
		Files a = built("A", tree("shared.txt", "own.txt"), true);
		Files other = built("other", tree("shared.txt"), true);
		a.install(runtime);
		// other installs shared.txt over A's copy, so with logToVPD the registry counts two
		// components for it.
		other.install(runtime);
		runtime.setRemoveOption(1);
		action("A", true).uninstall(runtime);
		assertTrue(new File(target, "shared.txt").isFile());
		assertFalse(new File(target, "own.txt").exists());
		// Only own.txt is deleted; shared.txt stays because other still owns it.
		assertEquals(Arrays.asList(path("own.txt")), deleted);
	}
}
