/*
 * Declares the registry calls for installed files and folders: turning a path into its logged
 * form, counting the components that own a path, and logging whole batches keyed by path.
 */
package com.installshield.product.service.registry;

import com.installshield.wizard.service.ServiceException;

import java.util.Hashtable;

/**
 * The installer's registry of installed files and folders and the components that own them,
 * found as "registryService".
 */
public interface RegistryService {

	public String translatePathForLogging(String path) throws ServiceException;

	/**
	 * The number of components that the file is logged under.
	 */
	public int getFileParentCount(String path) throws ServiceException;

	/**
	 * Folder counterpart of getFileParentCount, counting the components a folder path is logged
	 * under.
	 */
	public int getFolderParentCount(String path) throws ServiceException;

	/**
	 * Logs LoggedFile values; the keys are their paths.
	 */
	public void logInstalledFiles(Hashtable files) throws ServiceException;

	/**
	 * Logs LoggedFolder values; the keys are their paths.
	 */
	public void logInstalledFolders(Hashtable folders) throws ServiceException;
}
