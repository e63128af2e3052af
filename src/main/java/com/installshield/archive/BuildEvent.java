/*
 * Event for one build stage whose source is the ProductBuilderSupport; getSupport casts that
 * source back to its type.
 */
package com.installshield.archive;

import com.installshield.product.ProductBuilderSupport;

import java.util.EventObject;

public class BuildEvent extends EventObject {

	public BuildEvent(ProductBuilderSupport support) {
		super(support);
	}

	public ProductBuilderSupport getSupport() {
		return (ProductBuilderSupport)getSource();
	}
}
