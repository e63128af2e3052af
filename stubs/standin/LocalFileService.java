/*
 * Stands in for the installer engine's native file service, on java.nio: POSIX permissions,
 * owner and group, times, sizes, moves and deletes of local files. An operation that the file
 * system does not support fails with code 305, any other failure with code 2.
 */
package standin;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.HashSet;
import java.util.Set;

public class LocalFileService implements FileService {

	// PosixFilePermission's constants run from owner read (0400) down to others execute (0001).
	private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values();

	private static ServiceException failure(Exception e) {
		return new ServiceException(e instanceof UnsupportedOperationException ? 305 : 2);
	}

	private static PosixFileAttributes posix(String path) throws ServiceException {
		try {
			return Files.readAttributes(Paths.get(path), PosixFileAttributes.class);
		}
		catch(IOException | UnsupportedOperationException e) {
			throw failure(e);
		}
	}

	private static PosixFileAttributeView view(String path) throws ServiceException {
		PosixFileAttributeView view = Files.getFileAttributeView(Paths.get(path), PosixFileAttributeView.class);
		if (view == null) {
			throw new ServiceException(305);
		}
		return view;
	}

	public String getPlatformId() {
		return System.getProperty("os.name");
	}

	/**
	 * The mode bits, 4096 for a directory and 512 (read-only) when no write bit is set.
	 */
	public FileAttributes getFileAttributes(String path) throws ServiceException {
		PosixFileAttributes a = posix(path);
		int bits = 0;
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (a.permissions().contains(PERMISSIONS[i])) {
				bits |= 0400 >> i;
			}
		}
		if ((bits & 0222) == 0) {
			bits |= 512;
		}
		if (a.isDirectory()) {
			bits |= 4096;
		}
		FileAttributes attributes = new FileAttributes();
		attributes.setAttributes(bits);
		return attributes;
	}

	/**
	 * Sets the mode bits.
	 */
	public void setFileAttributes(String path, FileAttributes attributes) throws ServiceException {
		Set permissions = new HashSet();
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (attributes.getAttributeState(0400 >> i)) {
				permissions.add(PERMISSIONS[i]);
			}
		}
		try {
			view(path).setPermissions(permissions);
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public String getFileOwner(String path) throws ServiceException {
		return posix(path).owner().getName();
	}

	public void setFileOwner(String path, String owner) throws ServiceException {
		try {
			UserPrincipalLookupService lookup = Paths.get(path).getFileSystem().getUserPrincipalLookupService();
			view(path).setOwner(lookup.lookupPrincipalByName(owner));
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public String getFileOwnerGroup(String path) throws ServiceException {
		return posix(path).group().getName();
	}

	public void setFileOwnerGroup(String path, String group) throws ServiceException {
		try {
			UserPrincipalLookupService lookup = Paths.get(path).getFileSystem().getUserPrincipalLookupService();
			view(path).setGroup(lookup.lookupPrincipalByGroupName(group));
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public void setFileModified(String path, long time) throws ServiceException {
		try {
			Files.setLastModifiedTime(Paths.get(path), FileTime.fromMillis(time));
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public long getFileSize(String path) throws ServiceException {
		try {
			return Files.size(Paths.get(path));
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public void moveFile(String source, String target, boolean overwrite) throws ServiceException {
		try {
			if (overwrite) {
				Files.move(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
			}
			else {
				Files.move(Paths.get(source), Paths.get(target));
			}
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	public void deleteFile(String path) throws ServiceException {
		try {
			Files.delete(Paths.get(path));
		}
		catch(IOException e) {
			throw failure(e);
		}
	}

	/**
	 * 1 when the directory is not empty.
	 */
	public int deleteDirectory(String path) throws ServiceException {
		try {
			Files.delete(Paths.get(path));
			return 0;
		}
		catch(DirectoryNotEmptyException e) {
			return 1;
		}
		catch(IOException e) {
			throw failure(e);
		}
	}
}
