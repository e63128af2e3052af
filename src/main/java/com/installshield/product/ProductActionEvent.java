/*
 * Event whose source is the ProductAction that acted; it carries a type string and a target
 * object, which the getters return.
 */
package com.installshield.product;

import java.util.EventObject;

/**
 * Tells what a product action did to a target, e.g. "createFile" with the file created.
 */
public class ProductActionEvent extends EventObject {

	private String type;
	private Object target;

	public ProductActionEvent(ProductAction source, GenericSoftwareObject component, String type, Object target) {
		// A null action makes EventObject throw IllegalArgumentException.
		super(source);
		this.type = type;
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public Object getTarget() {
		return target;
	}
}
