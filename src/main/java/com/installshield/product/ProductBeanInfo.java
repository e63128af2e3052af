/*
 * Describes the JavaBeans properties of the product class for tools that edit it, so they can
 * group, label, hide or mark properties as expert. getPropertyDescriptors builds twenty-four
 * descriptors on its first call and caches them in pds for later calls. The target classes are
 * looked up by name only when first needed, through classForName, and kept in two static fields
 * shared by every instance. A failure to introspect any property ends the build with an Error.
 */
package com.installshield.product;

import java.beans.SimpleBeanInfo;

public class ProductBeanInfo extends SimpleBeanInfo {

	// loads a class by name, reporting a missing class as NoClassDefFoundError
	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		}
		catch(ClassNotFoundException cnfE) {
			throw new NoClassDefFoundError(cnfE.getMessage());
		}
	}

	/**
	 * Null until the first descriptor that needs it runs its conditional lookup; after that every
	 * descriptor reuses the cached class.
	 */
	static Class productClass;

	/**
	 * Resolved only for the locale descriptor, the one property described against this class
	 * instead of Product.
	 */
	static Class genericSoftwareObjectClass;
	
	/**
	 * Filled on the first call and returned as the same array afterwards, so every caller shares
	 * one set of descriptors.
	 */
	private java.beans.PropertyDescriptor[] pds = null;
	public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		if (pds == null) {
			try {
				// The length must equal the highest index used plus one, here 23 + 1; adding a
				// property means growing this and using the next slot.
				pds = new java.beans.PropertyDescriptor[24];

				// The two-argument constructor expects the class to have isPatch or getPatch plus
				// setPatch; if they are missing it throws IntrospectionException, handled at the
				// end.
				pds[0] = new java.beans.PropertyDescriptor(
					"patch", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[0].setExpert(true);

				pds[1] = new java.beans.PropertyDescriptor(
					"visible", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);

				pds[2] = new java.beans.PropertyDescriptor(
					"installPrecedence", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[2].setExpert(true);

				pds[3] = new java.beans.PropertyDescriptor(
					"uninstallPrecedence", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[3].setExpert(true);

				pds[4] = new java.beans.PropertyDescriptor(
					"onInstallingMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				// table.group is a named attribute left for the presenting tool to read; all six
				// event-method properties share the Events group.
				pds[4].setValue("table.group", "Events");

				pds[5] = new java.beans.PropertyDescriptor(
					"onInstalledMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[5].setValue("table.group", "Events");

				pds[6] = new java.beans.PropertyDescriptor(
					"onReplacingMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[6].setValue("table.group", "Events");

				pds[7] = new java.beans.PropertyDescriptor(
					"onReplacedMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[7].setValue("table.group", "Events");

				pds[8] = new java.beans.PropertyDescriptor(
					"onUninstallingMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[8].setValue("table.group", "Events");

				pds[9] = new java.beans.PropertyDescriptor(
					"onUninstalledMethod", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[9].setValue("table.group", "Events");

				// Here the accessors are looked up on GenericSoftwareObject, and the group puts
				// locale in its own Locale Properties section.
				pds[10] = new java.beans.PropertyDescriptor(
					"locale", 
					(genericSoftwareObjectClass != null ? genericSoftwareObjectClass : (genericSoftwareObjectClass = classForName("com.installshield.product.GenericSoftwareObject")))
				);
				pds[10].setValue("table.group", "Locale Properties");

				// The introspector uppercases only the first letter, so this name maps to
				// getMSIProductCodeOverride and setMSIProductCodeOverride; the display name shows
				// the property without the mSI prefix.
				pds[11] = new java.beans.PropertyDescriptor(
					"mSIProductCodeOverride", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[11].setExpert(true);
				pds[11].setDisplayName("Product Code Override");

				pds[12] = new java.beans.PropertyDescriptor(
					"mSIVersionOverride", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[12].setExpert(true);
				pds[12].setDisplayName("Version Override");

				pds[13] = new java.beans.PropertyDescriptor(
					"mSIUpgradeCode", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[13].setExpert(true);
				pds[13].setDisplayName("Upgrade Code");

				pds[14] = new java.beans.PropertyDescriptor(
					"mSIReadMe", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[14].setExpert(true);
				pds[14].setDisplayName("Read Me");

				pds[15] = new java.beans.PropertyDescriptor(
					"mSIInstallLocationOverride", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[15].setExpert(true);
				pds[15].setDisplayName("Install Location Override");

				pds[16] = new java.beans.PropertyDescriptor(
					"mSIInstallConditionSet", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[16].setExpert(true);
				pds[16].setDisplayName("Install Conditions");

				pds[17] = new java.beans.PropertyDescriptor(
					"onInstallingEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				// The six event-name properties are still described but marked hidden, so tools
				// normally leave them out of their views.
				pds[17].setHidden(true);

				pds[18] = new java.beans.PropertyDescriptor(
					"onInstalledEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[18].setHidden(true);

				pds[19] = new java.beans.PropertyDescriptor(
					"onReplacingEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[19].setHidden(true);

				pds[20] = new java.beans.PropertyDescriptor(
					"onReplacedEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[20].setHidden(true);

				pds[21] = new java.beans.PropertyDescriptor(
					"onUninstallingEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[21].setHidden(true);

				pds[22] = new java.beans.PropertyDescriptor(
					"onUninstalledEventName", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[22].setHidden(true);

				pds[23] = new java.beans.PropertyDescriptor(
					"logDestinationFolder", 
					(productClass != null ? productClass : (productClass = classForName("com.installshield.product.Product")))
				);
				pds[23].setExpert(true);
			}
			catch(java.beans.IntrospectionException e) {
				// Any bad descriptor lands here, and the Error carries no message or cause naming
				// which property failed.
				throw new Error();
			}
		}
		return pds;
	}
}
