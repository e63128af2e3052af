/*
 * Lets code that may have no services object still resolve strings: when services exist, the
 * string goes to WizardServices.resolveString.
 */
package com.installshield.util;

import com.installshield.wizard.service.WizardServices;

public class StringResolverUtil {

	/**
	 * Resolves the expressions in the string through the services; with no services, the string
	 * is returned as it is.
	 */
	public static String resolveString(String s, String context, Object support, Object bean, WizardServices services) {
		if (services == null) {
			return s;
		}
		return services.resolveString(s);
	}
}
