/*
 * Stands in for the installer engine's setup archive builder. The content of each resource put
 * into it is read through its URL and stored in a folder of its own, one file an index entry
 * (an external resource in the subfolder that its location names); the index is kept in memory
 * and read back as the archive index of the install.
 */
package standin;

import com.installshield.archive.BuildEvent;
import com.installshield.archive.BuildListener;
import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.boot.CoreFileUtils;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.actions.Files;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class LocalArchive implements ProductBuilderSupport, ArchiveIndexAccessor {

	private static class Entry {
		String name;
		int type;
		FileAttributes attributes;
		long size;
		long lastModified;
		byte[] extra;
		File content;
	}

	private File folder;
	private LocalServices services;
	private Vector entries = new Vector();
	private Vector listeners = new Vector();
	private Vector classes = new Vector();
	private Vector requiredServices = new Vector();

	/**
	 * An empty archive kept in the folder; events are logged to the services.
	 */
	public LocalArchive(File folder, LocalServices services) {
		this.folder = folder;
		this.services = services;
		folder.mkdirs();
	}

	/**
	 * Builds the action into the archive, telling the listeners that the build started, that the
	 * archive is written and that the build finished.
	 */
	public void build(Files action) {
		BuildEvent event = new BuildEvent(this);
		Vector told = (Vector)listeners.clone();
		for (int i = 0; i < told.size(); i++) {
			((BuildListener)told.elementAt(i)).buildStarted(event);
		}
		action.build(this);
		told = (Vector)listeners.clone();
		for (int i = 0; i < told.size(); i++) {
			((BuildListener)told.elementAt(i)).writeStarting(event);
		}
		for (int i = 0; i < told.size(); i++) {
			((BuildListener)told.elementAt(i)).writeFinished(event);
		}
		for (int i = 0; i < told.size(); i++) {
			((BuildListener)told.elementAt(i)).buildFinished(event);
		}
	}

	public Vector getClasses() {
		return classes;
	}

	public Vector getRequiredServices() {
		return requiredServices;
	}

	public int size() {
		return entries.size();
	}

	/**
	 * The stored content of the entry.
	 */
	public URL getContent(int index) throws ServiceException {
		try {
			return entry(index).content.toURI().toURL();
		}
		catch(MalformedURLException e) {
			throw new ServiceException(2);
		}
	}

	public void addBuildListener(BuildListener listener) {
		listeners.addElement(listener);
	}

	public void removeBuildListener(BuildListener listener) {
		listeners.removeElement(listener);
	}

	public void putClass(String className) {
		classes.addElement(className);
	}

	public void putRequiredService(String serviceName) {
		requiredServices.addElement(serviceName);
	}

	public int getCurrentArchiveIndexOffset() {
		return entries.size();
	}

	public boolean isBuildCanceled() {
		return false;
	}

	public void logEvent(Object source, String type, Object message) {
		services.logEvent(source, type, message);
	}

	public ArchiveIndexEntry putIndexedResource(URL source, int type, String name, FileAttributes attributes, long lastModified, byte[] extra) throws IOException {
		return put(source, type, name, attributes, lastModified, extra, folder);
	}

	public ArchiveIndexEntry putExternalResource(URL source, int type, String name, FileAttributes attributes, long lastModified, String location, byte[] extra, int mediaId) throws IOException {
		return put(source, type, name, attributes, lastModified, extra, new File(folder, location));
	}

	/**
	 * A directory entry has no content.
	 */
	private ArchiveIndexEntry put(URL source, int type, String name, FileAttributes attributes, long lastModified, byte[] extra, File dir) throws IOException {
		Entry e = new Entry();
		e.name = name;
		e.type = type;
		e.attributes = attributes;
		e.lastModified = lastModified;
		e.extra = extra;
		dir.mkdirs();
		e.content = new File(dir, String.valueOf(entries.size()));
		OutputStream out = new FileOutputStream(e.content);
		try {
			if (attributes == null || !attributes.getAttributeState(4096)) {
				InputStream in = source.openStream();
				try {
					CoreFileUtils.copy(in, out);
				}
				finally {
					in.close();
				}
			}
		}
		finally {
			out.close();
		}
		e.size = e.content.length();
		entries.addElement(e);
		ArchiveIndexEntry result = new ArchiveIndexEntry();
		result.size = e.size;
		return result;
	}

	private Entry entry(int index) {
		return (Entry)entries.elementAt(index);
	}

	public String getFileName(int index) {
		return entry(index).name;
	}

	public int getType(int index) {
		return entry(index).type;
	}

	public FileAttributes getAttributes(int index) {
		return entry(index).attributes;
	}

	public long getSize(int index) {
		return entry(index).size;
	}

	public long getLastModified(int index) {
		return entry(index).lastModified;
	}

	public byte[] getExtra(int index) {
		return entry(index).extra;
	}
}
