/*
 * Checks through java.beans introspection that Product exposes 24 properties with the expected
 * expert, hidden, group and display-name settings, and that each setter and getter round-trip a
 * value.
 */
package com.installshield.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ProductBeanInfoTest {

	@Test
	public void introspectionGivesTheDescribedPropertiesOfProduct() throws Exception {
		PropertyDescriptor[] pds = Introspector.getBeanInfo(Product.class).getPropertyDescriptors();
		assertEquals(24, pds.length);
		Map<String, PropertyDescriptor> byName = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor pd : pds) {
			byName.put(pd.getName(), pd);
		}
		assertTrue(byName.get("patch").isExpert());
		assertFalse(byName.get("visible").isExpert());
		assertTrue(byName.get("uninstallPrecedence").isExpert());
		// table.group is a named attribute stored on the descriptor rather than a standard flag,
		// so it is read with getValue.
		assertEquals("Events", byName.get("onReplacedMethod").getValue("table.group"));
		assertEquals("Locale Properties", byName.get("locale").getValue("table.group"));
		// The locale accessor is inherited, so its read method is declared by
		// GenericSoftwareObject, not by Product.
		assertEquals(GenericSoftwareObject.class, byName.get("locale").getReadMethod().getDeclaringClass());
		assertEquals("Product Code Override", byName.get("mSIProductCodeOverride").getDisplayName());
		assertEquals("Install Conditions", byName.get("mSIInstallConditionSet").getDisplayName());
		assertTrue(byName.get("onUninstalledEventName").isHidden());
		assertTrue(byName.get("logDestinationFolder").isExpert());

		Product product = new Product();
		for (PropertyDescriptor pd : pds) {
			Class type = pd.getPropertyType();
			// Every property is assumed to be boolean, int or String: it gets true, 7, or a string
			// built from its name, so each string property gets a distinct value.
			Object value = type == boolean.class ? Boolean.TRUE : type == int.class ? (Object)Integer.valueOf(7) : "v-" + pd.getName();
			pd.getWriteMethod().invoke(product, value);
			assertEquals(pd.getName(), value, pd.getReadMethod().invoke(product));
		}
	}
}
