/*
 * Stands in for the installer engine's MSI builder. The MSI database belongs to Windows
 * Installer, so this records the rows that it is asked for: {"file", source, target folder,
 * overwrite, read-only} and {"directory", target folder}. Strings are resolved by the wizard
 * services; paths get backslashes and end with one, as MSI folder paths do.
 */
package standin;

import com.installshield.archive.MSIBuildEvent;
import com.installshield.archive.MSIBuildListener;
import com.installshield.boot.CoreFileUtils;
import com.installshield.product.MSIProductBuilderSupport;
import com.installshield.product.actions.Files;

import java.util.Vector;

public class LocalMSIBuilder implements MSIProductBuilderSupport {

	private LocalServices services;
	private Vector listeners = new Vector();
	private Vector rows = new Vector();

	public LocalMSIBuilder(LocalServices services) {
		this.services = services;
	}

	/**
	 * Adds the action's files, telling the listeners that the build started, that the database
	 * is written and that the build finished.
	 */
	public void build(Files action) {
		MSIBuildEvent event = new MSIBuildEvent(this);
		Vector told = (Vector)listeners.clone();
		for (int i = 0; i < told.size(); i++) {
			((MSIBuildListener)told.elementAt(i)).msiBuildStarted(event);
		}
		action.buildMSI(this);
		told = (Vector)listeners.clone();
		for (int i = 0; i < told.size(); i++) {
			((MSIBuildListener)told.elementAt(i)).msiWriteStarting(event);
		}
		for (int i = 0; i < told.size(); i++) {
			((MSIBuildListener)told.elementAt(i)).msiWriteFinished(event);
		}
		for (int i = 0; i < told.size(); i++) {
			((MSIBuildListener)told.elementAt(i)).msiBuildFinished(event);
		}
	}

	/**
	 * The rows recorded, each a String[].
	 */
	public Vector getRows() {
		return rows;
	}

	public void addMSIBuildListener(MSIBuildListener listener) {
		listeners.addElement(listener);
	}

	public void removeMSIBuildListener(MSIBuildListener listener) {
		listeners.removeElement(listener);
	}

	public boolean isBuildCanceled() {
		return false;
	}

	public String resolveMSIString(String s) {
		return services.resolveString(s);
	}

	public String formatMSIPath(String path) {
		String p = CoreFileUtils.normalizeFileName(path, '\\');
		return p.endsWith("\\") ? p : p + "\\";
	}

	public void createDirectory(String target) {
		rows.addElement(new String[] {"directory", target});
	}

	public void createFile(String source, String target, boolean overwrite, boolean readOnly, boolean hidden, boolean system) {
		rows.addElement(new String[] {"file", source, target, String.valueOf(overwrite), String.valueOf(readOnly)});
	}

	public void createFile(String source, boolean overwrite, boolean readOnly, boolean hidden, boolean system) {
		rows.addElement(new String[] {"file", source, null, String.valueOf(overwrite), String.valueOf(readOnly)});
	}

	public void logEvent(Object source, String type, Object message) {
		services.logEvent(source, type, message);
	}
}
