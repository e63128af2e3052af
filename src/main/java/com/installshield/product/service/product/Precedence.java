/*
 * Works out an install or an uninstall precedence number for several kinds of product object, the
 * direction being fixed by the type given at construction. getPrecedence(Object) checks the
 * runtime class and hands off to a private overload. Each overload reads the matching value from
 * the product itself or from its assembly info. If no overload applies, the info is null or
 * reading it fails, the result is DEFAULT_PRECEDENCE, -1.
 */
package com.installshield.product.service.product;

import com.installshield.boot.AssemblyInf;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.Product;
import com.installshield.product.RequiredAssembly;

import java.io.IOException;

class Precedence {

	public static final int DEFAULT_PRECEDENCE = -1;

	/**
	 * Each overload reads install precedence only for INSTALL_ORDER; any other value selects
	 * uninstall precedence.
	 */
	private int type = ProductServiceUtils.INSTALL_ORDER;

	public Precedence(int type) {
		this.type = type;
	}

	/**
	 * Determine the precedence to use for the <code>Reference</code> object.
	 */
	private int getPrecedence(DynamicProductReference ref, int _def) {
		int prec = _def;
		try {
			// Assembly info is built from the reference's installer; a null result keeps the
			// default, and read failures are caught below instead of propagated.
			AssemblyInf ai = AssemblyInf.createAssemblyInf(ref.getInstaller());
			if (ai != null) {
				if (type == ProductServiceUtils.INSTALL_ORDER) {
					prec = ai.getInstallPrecedence();
				}
				else {
					prec = ai.getUninstallPrecedence();
				}
			}
		}
		catch(IOException ioE) {
			// details are only printed in debug runs
			if (System.getProperty("is.debug") != null) {
				System.out.println("could not determine precedence for assembly (" + ref.getInstaller() + "; ");
				ioE.printStackTrace();
			}
		}
		return prec;
	}

	/**
	 * Determine the precedence to use for the <code>Product</code> object.
	 */
	private int getPrecedence(Product pr, int _def) {
		int prec = _def;
		if (type == ProductServiceUtils.INSTALL_ORDER) {
			// The default passed in is overwritten unconditionally, since a Product supplies both
			// precedence values directly.
			prec = pr.getInstallPrecedence();
		}
		else {
			prec = pr.getUninstallPrecedence();
		}
		return prec;
	}

	/**
	 * Determine the precedence to use for the <code>RequiredAssemblySource</code> 
	 * object.
	 */
	private int getPrecedence(RequiredAssemblySource src, int _def) {
		int prec = _def;

		try {
			// The source supplies the assembly info itself; an IOException from it falls through
			// to the default.
			AssemblyInf ai = src.getAssemblyInf();
			if (ai != null) {
				if (type == ProductServiceUtils.INSTALL_ORDER) {
					prec = ai.getInstallPrecedence();
				}
				else {
					prec = ai.getUninstallPrecedence();
				}
			}
		}
		catch(IOException ioE) {
			// details are only printed in debug runs
			if (System.getProperty("is.debug") != null) {
				RequiredAssembly ra = src.getRequiredAssembly();
				System.out.println("could not determine precedence for "
								   +"assembly ("+ra.getUID()+"; "
								   +ra.getVersion()+"): assuming \"-1\": "
								   +"see the following exception for details");
				ioE.printStackTrace();
			}
		}
		return prec;
	}

	public int getPrecedence(Object obj) {
		int _def = DEFAULT_PRECEDENCE;
		// Objects of none of these types, and null, which fails every instanceof, get -1. A bare
		// RequiredAssembly is wrapped in a RequiredAssemblySource so it shares that lookup.
		if (obj instanceof Product) {
			_def = getPrecedence((Product)obj, _def);
		}
		else if (obj instanceof RequiredAssemblySource) {
			_def = getPrecedence((RequiredAssemblySource)obj, _def);
		}
		else if (obj instanceof DynamicProductReference) {
			_def = getPrecedence((DynamicProductReference)obj, _def);
		}
		else if (obj instanceof RequiredAssembly) {
			_def = getPrecedence(new RequiredAssemblySource((RequiredAssembly)obj), 
								 _def);
		}
		return _def;
	}
}
