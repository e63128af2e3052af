/*
 * Declares the native file operations the installer needs beyond java.io: attribute bits, owner
 * and group, modification time, size, moving and deleting, each failing with ServiceException.
 */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

/**
 * The installer's service for native file operations, found as "fileService".
 */
public interface FileService {

	public String getPlatformId() throws ServiceException;

	/**
	 * Attributes travel as a whole FileAttributes, so changing one bit means get, change with
	 * setAttributeState, then set.
	 */
	public FileAttributes getFileAttributes(String path) throws ServiceException;

	public void setFileAttributes(String path, FileAttributes attributes) throws ServiceException;

	public String getFileOwner(String path) throws ServiceException;

	public void setFileOwner(String path, String owner) throws ServiceException;

	public String getFileOwnerGroup(String path) throws ServiceException;

	public void setFileOwnerGroup(String path, String group) throws ServiceException;

	public void setFileModified(String path, long time) throws ServiceException;

	public long getFileSize(String path) throws ServiceException;

	public void moveFile(String source, String target, boolean overwrite) throws ServiceException;

	public void deleteFile(String path) throws ServiceException;

	/**
	 * 0 when the directory was deleted.
	 */
	public int deleteDirectory(String path) throws ServiceException;
}
