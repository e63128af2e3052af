/*
 * Called once for each event by ProductAction.fireProductActionEvent on every listener that was
 * added.
 */
package com.installshield.product;

import java.util.EventListener;

public interface ProductActionListener extends EventListener {

	public void productActionPerformed(ProductActionEvent event);
}
