/*
 * Stands in for the installer engine's registry of installed files and folders, in memory: for
 * each path logged, the distinct components that own it, and the last record logged.
 */
package standin;

import com.installshield.product.service.registry.LoggedFile;
import com.installshield.product.service.registry.LoggedFolder;
import com.installshield.product.service.registry.RegistryService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LocalRegistry implements RegistryService {

	private Hashtable fileParents = new Hashtable();
	private Hashtable folderParents = new Hashtable();
	private Hashtable files = new Hashtable();

	private static void addParents(Hashtable table, String path, Vector parents) {
		Vector known = (Vector)table.get(path);
		if (known == null) {
			known = new Vector();
			table.put(path, known);
		}
		for (int i = 0; i < parents.size(); i++) {
			if (!known.contains(parents.elementAt(i))) {
				known.addElement(parents.elementAt(i));
			}
		}
	}

	private static int count(Hashtable table, String path) {
		Vector known = (Vector)table.get(path);
		return known != null ? known.size() : 0;
	}

	/**
	 * The last record logged for the file; null when none was.
	 */
	public LoggedFile getLoggedFile(String path) {
		return (LoggedFile)files.get(path);
	}

	public String translatePathForLogging(String path) {
		return path;
	}

	public int getFileParentCount(String path) {
		return count(fileParents, path);
	}

	public int getFolderParentCount(String path) {
		return count(folderParents, path);
	}

	public void logInstalledFiles(Hashtable logged) {
		for (Enumeration e = logged.elements(); e.hasMoreElements();) {
			LoggedFile f = (LoggedFile)e.nextElement();
			addParents(fileParents, f.getFileName(), f.getParents());
			files.put(f.getFileName(), f);
		}
	}

	public void logInstalledFolders(Hashtable logged) {
		for (Enumeration e = logged.elements(); e.hasMoreElements();) {
			LoggedFolder f = (LoggedFolder)e.nextElement();
			addParents(folderParents, f.getFolder(), f.getParents());
		}
	}
}
