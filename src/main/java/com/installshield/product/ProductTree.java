/*
 * Run-time view of the product tree that gives, for one action, its install location and its
 * replace and remove option codes.
 */
package com.installshield.product;

/**
 * The tree of a product's components, as the installer holds it at run time.
 */
public interface ProductTree {

	public String getInstallLocation(ProductAction action);

	/**
	 * 1 always, 2 never, 3 only newer, 4 ask when the target is newer, 5 always ask.
	 */
	public int getReplaceOption(ProductAction action);

	/**
	 * 1 always, 2 never, 3 only unmodified, 4 ask when the target is modified, 5 always ask.
	 */
	public int getRemoveOption(ProductAction action);
}
