/*
 * Services that an MSI build gives an action: stage listeners, a cancellation query, string and
 * path formatting, and directory and file creation, which can fail with MSIBuildException.
 */
package com.installshield.product;

import com.installshield.archive.MSIBuildListener;

/**
 * What the MSI builder hands to a product action while it builds an MSI database.
 */
public interface MSIProductBuilderSupport {

	public void addMSIBuildListener(MSIBuildListener listener);

	public void removeMSIBuildListener(MSIBuildListener listener);

	public boolean isBuildCanceled();

	public String resolveMSIString(String s);

	public String formatMSIPath(String path);

	public void createDirectory(String target) throws MSIBuildException;

	public void createFile(String source, String target, boolean overwrite, boolean readOnly, boolean hidden, boolean system) throws MSIBuildException;

	/**
	 * Adds a file to the install location itself.
	 */
	public void createFile(String source, boolean overwrite, boolean readOnly, boolean hidden, boolean system) throws MSIBuildException;

	/**
	 * Same logging signature as ProductBuilderSupport and ProductActionSupport, so an action logs
	 * the same way in every phase.
	 */
	public void logEvent(Object source, String type, Object message);
}
