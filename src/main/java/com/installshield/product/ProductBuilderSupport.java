/*
 * Services that a build gives an action: build stage listeners, registration of the classes and
 * services the installer needs, cancellation, logging, and storing resources in the archive index
 * or outside it.
 */
package com.installshield.product;

import com.installshield.archive.BuildListener;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.FileAttributes;

import java.io.IOException;
import java.net.URL;

/**
 * What the builder hands to a product action while it builds the setup archive.
 */
public interface ProductBuilderSupport {

	public void addBuildListener(BuildListener listener);

	public void removeBuildListener(BuildListener listener);

	/**
	 * Registers a class that the installer needs at run time.
	 */
	public void putClass(String className) throws IOException;

	public void putRequiredService(String serviceName) throws IOException;

	/**
	 * The index that the next resource put into the archive gets.
	 */
	public int getCurrentArchiveIndexOffset();

	public boolean isBuildCanceled();

	public void logEvent(Object source, String type, Object message);

	/**
	 * Returns the ArchiveIndexEntry made for the resource; its index is the value that
	 * getCurrentArchiveIndexOffset gave just before the call.
	 */
	public ArchiveIndexEntry putIndexedResource(URL source, int type, String name, FileAttributes attributes, long lastModified, byte[] extra) throws IOException;

	/**
	 * Like putIndexedResource, but also takes a location and a media id for a resource kept
	 * outside the archive.
	 */
	public ArchiveIndexEntry putExternalResource(URL source, int type, String name, FileAttributes attributes, long lastModified, String location, byte[] extra, int mediaId) throws IOException;
}
