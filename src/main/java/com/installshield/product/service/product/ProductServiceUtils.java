/*
 * Maps an object to its precedence for install or uninstall order by passing the order code to a
 * new Precedence on each call.
 */
package com.installshield.product.service.product;

/**
 * Helpers of the product service.
 */
public class ProductServiceUtils {

	public static final int INSTALL_ORDER = 0;

	public static final int UNINSTALL_ORDER = 1;

	/**
	 * The precedence of a Product, RequiredAssembly, RequiredAssemblySource or
	 * DynamicProductReference for the order; -1 for any other object or when none is found.
	 */
	public static int getPrecedence(Object obj, int order) {
		return new Precedence(order).getPrecedence(obj);
	}
}
