/*
 * Root bean of the product that adds a patch flag and a visible flag, precedences for install and
 * uninstall, method and event names for each install stage, MSI overrides and a log folder to the
 * inherited locale. Every field is a plain property read and written by its own getter and setter,
 * with no checks and no side effects.
 */
package com.installshield.product;

/**
 * The product: the root of the product tree. ProductBeanInfo describes its properties.
 */
public class Product extends GenericSoftwareObject {

	/**
	 * False by default and, like visible, stored with no side effects.
	 */
	private boolean patch;
	/**
	 * Also false by default, so a new Product reports isVisible false until setVisible(true) is
	 * called.
	 */
	private boolean visible;
	/**
	 * Starts at 0, not the -1 that AssemblyInf reports for a missing precedence, so an unset
	 * Product precedence compares as 0.
	 */
	private int installPrecedence;
	/**
	 * Kept apart from installPrecedence, so one product can sort differently for install and for
	 * uninstall.
	 */
	private int uninstallPrecedence;
	/**
	 * The six method-name fields that follow are null until set and hold only names; this class
	 * never looks them up or calls them.
	 */
	private String onInstallingMethod;
	private String onInstalledMethod;
	private String onReplacingMethod;
	private String onReplacedMethod;
	private String onUninstallingMethod;
	private String onUninstalledMethod;
	/**
	 * Null until set, like every MSI field; no format is checked when the value is stored.
	 */
	private String mSIProductCodeOverride;
	private String mSIVersionOverride;
	private String mSIUpgradeCode;
	private String mSIReadMe;
	private String mSIInstallLocationOverride;
	private String mSIInstallConditionSet;
	/**
	 * The six event-name fields match the method-name fields stage by stage and are likewise null
	 * until set.
	 */
	private String onInstallingEventName;
	private String onInstalledEventName;
	private String onReplacingEventName;
	private String onReplacedEventName;
	private String onUninstallingEventName;
	private String onUninstalledEventName;
	/**
	 * A plain string: no separator normalization or existence check is done here, unlike paths
	 * passed through CoreFileUtils.
	 */
	private String logDestinationFolder;

	public boolean isPatch() {
		return patch;
	}

	public void setPatch(boolean patch) {
		this.patch = patch;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getInstallPrecedence() {
		return installPrecedence;
	}

	/**
	 * Any int is kept, negatives such as -1 included.
	 */
	public void setInstallPrecedence(int installPrecedence) {
		this.installPrecedence = installPrecedence;
	}

	public int getUninstallPrecedence() {
		return uninstallPrecedence;
	}

	/**
	 * Same rule as setInstallPrecedence: any int is stored as given.
	 */
	public void setUninstallPrecedence(int uninstallPrecedence) {
		this.uninstallPrecedence = uninstallPrecedence;
	}

	public String getOnInstallingMethod() {
		return onInstallingMethod;
	}

	public void setOnInstallingMethod(String onInstallingMethod) {
		this.onInstallingMethod = onInstallingMethod;
	}

	public String getOnInstalledMethod() {
		return onInstalledMethod;
	}

	public void setOnInstalledMethod(String onInstalledMethod) {
		this.onInstalledMethod = onInstalledMethod;
	}

	public String getOnReplacingMethod() {
		return onReplacingMethod;
	}

	public void setOnReplacingMethod(String onReplacingMethod) {
		this.onReplacingMethod = onReplacingMethod;
	}

	public String getOnReplacedMethod() {
		return onReplacedMethod;
	}

	public void setOnReplacedMethod(String onReplacedMethod) {
		this.onReplacedMethod = onReplacedMethod;
	}

	public String getOnUninstallingMethod() {
		return onUninstallingMethod;
	}

	public void setOnUninstallingMethod(String onUninstallingMethod) {
		this.onUninstallingMethod = onUninstallingMethod;
	}

	public String getOnUninstalledMethod() {
		return onUninstalledMethod;
	}

	public void setOnUninstalledMethod(String onUninstalledMethod) {
		this.onUninstalledMethod = onUninstalledMethod;
	}

	public String getMSIProductCodeOverride() {
		return mSIProductCodeOverride;
	}

	/**
	 * Stored as given; the string is not checked to be a valid code.
	 */
	public void setMSIProductCodeOverride(String mSIProductCodeOverride) {
		this.mSIProductCodeOverride = mSIProductCodeOverride;
	}

	public String getMSIVersionOverride() {
		return mSIVersionOverride;
	}

	public void setMSIVersionOverride(String mSIVersionOverride) {
		this.mSIVersionOverride = mSIVersionOverride;
	}

	public String getMSIUpgradeCode() {
		return mSIUpgradeCode;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public void setMSIUpgradeCode(String mSIUpgradeCode) {
		this.mSIUpgradeCode = mSIUpgradeCode;
	}

	public String getMSIReadMe() {
		return mSIReadMe;
	}

	public void setMSIReadMe(String mSIReadMe) {
		this.mSIReadMe = mSIReadMe;
	}

	public String getMSIInstallLocationOverride() {
		return mSIInstallLocationOverride;
	}

	/**
	 * Stored as given; no path normalization is applied.
	 */
	public void setMSIInstallLocationOverride(String mSIInstallLocationOverride) {
		this.mSIInstallLocationOverride = mSIInstallLocationOverride;
	}

	public String getMSIInstallConditionSet() {
		return mSIInstallConditionSet;
	}

	public void setMSIInstallConditionSet(String mSIInstallConditionSet) {
		this.mSIInstallConditionSet = mSIInstallConditionSet;
	}

	public String getOnInstallingEventName() {
		return onInstallingEventName;
	}

	public void setOnInstallingEventName(String onInstallingEventName) {
		this.onInstallingEventName = onInstallingEventName;
	}

	public String getOnInstalledEventName() {
		return onInstalledEventName;
	}

	public void setOnInstalledEventName(String onInstalledEventName) {
		this.onInstalledEventName = onInstalledEventName;
	}

	public String getOnReplacingEventName() {
		return onReplacingEventName;
	}

	public void setOnReplacingEventName(String onReplacingEventName) {
		this.onReplacingEventName = onReplacingEventName;
	}

	public String getOnReplacedEventName() {
		return onReplacedEventName;
	}

	public void setOnReplacedEventName(String onReplacedEventName) {
		this.onReplacedEventName = onReplacedEventName;
	}

	public String getOnUninstallingEventName() {
		return onUninstallingEventName;
	}

	public void setOnUninstallingEventName(String onUninstallingEventName) {
		this.onUninstallingEventName = onUninstallingEventName;
	}

	public String getOnUninstalledEventName() {
		return onUninstalledEventName;
	}

	public void setOnUninstalledEventName(String onUninstalledEventName) {
		this.onUninstalledEventName = onUninstalledEventName;
	}

	public String getLogDestinationFolder() {
		return logDestinationFolder;
	}

	/**
	 * Stored as given; passing null clears the folder.
	 */
	public void setLogDestinationFolder(String logDestinationFolder) {
		this.logDestinationFolder = logDestinationFolder;
	}
}
