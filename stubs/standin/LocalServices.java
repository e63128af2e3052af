/*
 * Stands in for the installer engine: the wizard services that it hands to product actions.
 * Holds the file service and the registry, the wizard values, the setup archive being installed
 * and the uninstaller resources; resolves $L(bundle, key); asks the user on the console.
 */
package standin;

import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class LocalServices implements WizardServices {

	private Hashtable services = new Hashtable();
	private Hashtable values = new Hashtable();
	private Hashtable resources = new Hashtable();
	private LocalArchive archive;
	private Vector log = new Vector();

	public LocalServices() {
		services.put("fileService", new LocalFileService());
		services.put("registryService", new LocalRegistry());
	}

	/**
	 * The archive whose entries are installed.
	 */
	public void setArchive(LocalArchive archive) {
		this.archive = archive;
	}

	/**
	 * Each event logged, as "type: message".
	 */
	public Vector getLog() {
		return log;
	}

	/**
	 * Keeps the local file as the uninstaller resource of the name.
	 */
	public void putResource(String name, String file) {
		resources.put(name, file);
	}

	public Object getService(String name) throws ServiceException {
		Object service = services.get(name);
		if (service == null) {
			throw new ServiceException(2);
		}
		return service;
	}

	public String resolveString(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = s.indexOf("$L(", from)) >= 0) {
			int end = s.indexOf(')', start);
			int comma = s.indexOf(',', start);
			if (end < 0 || comma < 0 || comma > end) {
				break;
			}
			sb.append(s.substring(from, start));
			sb.append(LocalizedStringResolver.resolve(s.substring(start + 3, comma).trim(), s.substring(comma + 1, end).trim()));
			from = end + 1;
		}
		return sb.append(s.substring(from)).toString();
	}

	/**
	 * Prints the question and the numbered choices, and reads the number of one from the console;
	 * an empty line, the end of input or anything else gives the default.
	 */
	public Object getUserInput(String caption, String message, Object[] choices, Object defaultValue) throws ServiceException {
		System.out.println(caption);
		System.out.println(message);
		for (int i = 0; i < choices.length; i++) {
			System.out.println((i + 1) + ") " + choices[i]);
		}
		System.out.print("[" + defaultValue + "] ");
		System.out.flush();
		StringBuffer line = new StringBuffer();
		try {
			int c;
			while ((c = System.in.read()) != -1 && c != '\n') {
				line.append((char)c);
			}
		}
		catch(IOException e) {
			throw new ServiceException(2);
		}
		try {
			int n = Integer.parseInt(line.toString().trim());
			if (n >= 1 && n <= choices.length) {
				return choices[n - 1];
			}
		}
		catch(NumberFormatException e) {
		}
		return defaultValue;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		if (value == null) {
			values.remove(name);
		}
		else {
			values.put(name, value);
		}
	}

	public void logEvent(Object source, String type, Object message) {
		log.addElement(type + ": " + message);
		System.err.println(type + ": " + message);
	}

	public ArchiveIndexAccessor getArchiveIndexAccessor() {
		return archive;
	}

	public URL getIndexedResource(int index) throws ServiceException {
		return archive.getContent(index);
	}

	public URL getExternalResource(int index) throws ServiceException {
		return archive.getContent(index);
	}

	public URL getResource(String name) throws IOException {
		String file = (String)resources.get(name);
		if (file == null) {
			throw new FileNotFoundException("no uninstaller resource " + name);
		}
		return new File(file).toURI().toURL();
	}
}
