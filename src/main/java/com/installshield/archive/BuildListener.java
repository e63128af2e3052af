/*
 * Callbacks for BuildEvent, one for each stage of the archive build; listeners are added and
 * removed through ProductBuilderSupport.
 */
package com.installshield.archive;

import java.util.EventListener;

/**
 * Told of the stages of a setup archive build.
 */
public interface BuildListener extends EventListener {

	public void buildStarted(BuildEvent event);

	public void writeStarting(BuildEvent event);

	public void writeFinished(BuildEvent event);

	public void buildFinished(BuildEvent event);
}
