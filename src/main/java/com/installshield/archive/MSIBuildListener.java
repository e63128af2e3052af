/*
 * Callbacks for MSIBuildEvent, one for each stage of the MSI build; listeners are added and
 * removed through MSIProductBuilderSupport.
 */
package com.installshield.archive;

import java.util.EventListener;

/**
 * Told of the stages of an MSI build.
 */
public interface MSIBuildListener extends EventListener {

	public void msiBuildStarted(MSIBuildEvent event);

	public void msiWriteStarting(MSIBuildEvent event);

	public void msiWriteFinished(MSIBuildEvent event);

	public void msiBuildFinished(MSIBuildEvent event);
}
