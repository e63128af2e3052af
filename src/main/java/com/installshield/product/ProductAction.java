/*
 * Abstract base of product actions. The installer sets the bean id, product tree, services and
 * parent component. The look-up methods then call the WizardServices directly, so they throw
 * NullPointerException if called before setServices. The class also keeps the extended properties
 * and a list of ProductActionListeners that fireProductActionEvent calls in order.
 */
package com.installshield.product;

import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An action of the product tree that the installer runs. The installer hands it its bean id,
 * product tree, services and parent component; service, string, log, resource and archive
 * look-ups are forwarded to the services.
 */
public abstract class ProductAction {

	private String beanId;
	private ProductTree productTree;
	private WizardServices services;
	private GenericSoftwareObject parentComponent;
	/**
	 * A mutable Hashtable that getExtendedProperties returns directly, so callers add and read
	 * entries such as FilesExtra in place.
	 */
	private Hashtable extendedProperties = new Hashtable();
	/**
	 * The Vector keeps listeners in the order they were added; a duplicate is kept and is called
	 * twice.
	 */
	private Vector listeners = new Vector();

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public ProductTree getProductTree() {
		return productTree;
	}

	public void setProductTree(ProductTree productTree) {
		this.productTree = productTree;
	}

	public WizardServices getServices() {
		return services;
	}

	public void setServices(WizardServices services) {
		this.services = services;
	}

	public GenericSoftwareObject getParentComponent() {
		return parentComponent;
	}

	public void setParentComponent(GenericSoftwareObject parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * Properties that extend the action, such as one FilesExtra per platform.
	 */
	public Dictionary getExtendedProperties() {
		return extendedProperties;
	}

	public Object getService(String name) throws ServiceException {
		return services.getService(name);
	}

	public String resolveString(String s) {
		return services.resolveString(s);
	}

	public void logEvent(Object source, String type, Object message) {
		services.logEvent(source, type, message);
	}

	public ArchiveIndexAccessor getArchiveIndexAccessor() throws ServiceException {
		return services.getArchiveIndexAccessor();
	}

	/**
	 * The content of the archived resource at the index.
	 */
	public URL getIndexedResource(int index) throws ServiceException {
		// Both resource look-ups take the archive index number that ArchiveIndexAccessor uses.
		return services.getIndexedResource(index);
	}

	/**
	 * The content of the resource at the index that is stored outside the archive.
	 */
	public URL getExternalResource(int index) throws ServiceException {
		return services.getExternalResource(index);
	}

	/**
	 * The uninstaller resource stored under the name.
	 */
	public URL getResource(String name) throws IOException {
		return services.getResource(name);
	}

	/**
	 * False once the operation is canceled, so that work in progress stops.
	 */
	protected boolean checkOperationState(MutableOperationState state) {
		// Inverts isCanceled, so a work loop can keep running while this returns true.
		return !state.isCanceled();
	}

	public void addProductActionListener(ProductActionListener listener) {
		listeners.addElement(listener);
	}

	public void fireProductActionEvent(ProductActionEvent event) {
		// The size is read again on each pass and each listener is fetched by index, so a listener
		// added during the loop is also called; an exception from a listener stops the rest.
		for (int i = 0; i < listeners.size(); i++) {
			((ProductActionListener)listeners.elementAt(i)).productActionPerformed(event);
		}
	}
}
