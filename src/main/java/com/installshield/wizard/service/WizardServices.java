/*
 * Gives beans one entry point to named services, string resolution, user prompts, named values,
 * event logging and archive resources.
 */
package com.installshield.wizard.service;

import com.installshield.archive.index.ArchiveIndexAccessor;

import java.io.IOException;
import java.net.URL;

/**
 * The services that the installer hands to the beans it runs.
 */
public interface WizardServices {

	/**
	 * Services are looked up by name, such as "fileService" or "registryService", and the result
	 * must be cast to that service's interface.
	 */
	public Object getService(String name) throws ServiceException;

	/**
	 * Resolves the expressions in the string, such as $L(bundle, key).
	 */
	public String resolveString(String s);

	/**
	 * Asks the user to pick one of the choices; returns the one picked.
	 */
	public Object getUserInput(String caption, String message, Object[] choices, Object defaultValue) throws ServiceException;

	public Object getValue(String name);

	public void setValue(String name, Object value);

	public void logEvent(Object source, String type, Object message);

	public ArchiveIndexAccessor getArchiveIndexAccessor() throws ServiceException;

	public URL getIndexedResource(int index) throws ServiceException;

	public URL getExternalResource(int index) throws ServiceException;

	public URL getResource(String name) throws IOException;
}
