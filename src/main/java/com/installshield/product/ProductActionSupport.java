/*
 * Services that the installer gives an action at run time: an operation state to poll for
 * cancellation, records of uninstaller resources, exclusions and kept directories, and logging.
 */
package com.installshield.product;

import com.installshield.wizard.service.MutableOperationState;

import java.io.IOException;

/**
 * What the installer hands to a product action while it installs, replaces or uninstalls.
 */
public interface ProductActionSupport {

	/**
	 * Pass this to ProductAction.checkOperationState to find out whether the work should go on.
	 */
	public MutableOperationState getOperationState();

	/**
	 * Keeps the local file as the uninstaller resource of the given name.
	 */
	public void putUninstallerResource(String file, String name) throws IOException;

	public void removeUninstallerResourceExclusion(String name) throws IOException;

	public void putUninstallerResourceExclusion(String name) throws IOException;

	/**
	 * Records a directory that stays installed after the uninstall.
	 */
	public void putInstalledDirectory(String dir) throws IOException;

	public void logEvent(Object source, String type, Object message);
}
