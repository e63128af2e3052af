/*
 * Stands in for the installer engine's install runtime: the product tree that gives an action
 * its install location and replace and remove options, and the support and operation state
 * handed to install, replace and uninstall. Uninstaller resources go to the wizard services;
 * the exclusions and the directories left installed are kept. It shows no progress and is
 * never canceled.
 */
package standin;

import com.installshield.product.Locatable;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductTree;
import com.installshield.wizard.service.MutableOperationState;

import java.util.Vector;

public class LocalRuntime implements ProductTree, ProductActionSupport, MutableOperationState {

	private LocalServices services;
	private String installLocation;
	private int replaceOption = 3;
	private int removeOption = 3;
	private Vector exclusions = new Vector();
	private Vector installedDirectories = new Vector();

	/**
	 * Installs into the location unless an action names its own; replaces only newer files and
	 * removes only unmodified ones until told otherwise.
	 */
	public LocalRuntime(LocalServices services, String installLocation) {
		this.services = services;
		this.installLocation = installLocation;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public void setRemoveOption(int removeOption) {
		this.removeOption = removeOption;
	}

	public Vector getExclusions() {
		return exclusions;
	}

	public Vector getInstalledDirectories() {
		return installedDirectories;
	}

	public String getInstallLocation(ProductAction action) {
		if (action instanceof Locatable && ((Locatable)action).getInstallLocation() != null) {
			return services.resolveString(((Locatable)action).getInstallLocation());
		}
		return installLocation;
	}

	public int getReplaceOption(ProductAction action) {
		return replaceOption;
	}

	public int getRemoveOption(ProductAction action) {
		return removeOption;
	}

	public MutableOperationState getOperationState() {
		return this;
	}

	public void putUninstallerResource(String file, String name) {
		services.putResource(name, file);
	}

	public void removeUninstallerResourceExclusion(String name) {
		exclusions.removeElement(name);
	}

	public void putUninstallerResourceExclusion(String name) {
		exclusions.addElement(name);
	}

	public void putInstalledDirectory(String dir) {
		installedDirectories.addElement(dir);
	}

	public void logEvent(Object source, String type, Object message) {
		services.logEvent(source, type, message);
	}

	public boolean isCanceled() {
		return false;
	}

	public void updatePercentComplete(int share, long done, long total) {
	}

	public void setStatusDetail(String detail) {
	}
}
