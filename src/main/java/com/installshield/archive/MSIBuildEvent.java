/*
 * Event for one MSI build stage whose source is the MSIProductBuilderSupport; getSupport casts
 * that source back to its type.
 */
package com.installshield.archive;

import com.installshield.product.MSIProductBuilderSupport;

import java.util.EventObject;

public class MSIBuildEvent extends EventObject {

	public MSIBuildEvent(MSIProductBuilderSupport support) {
		super(support);
	}

	public MSIProductBuilderSupport getSupport() {
		return (MSIProductBuilderSupport)getSource();
	}
}
