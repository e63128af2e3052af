/*
 * Gives a URL handler only for the ismpfile protocol and returns null for any other, so the JDK
 * looks elsewhere; each connection reads the named local file.
 */
package com.installshield.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * The "ismpfile" URL protocol: the URL's path, encoded by CoreURLUtils.encode, names a local file
 * that the URL opens. Listed in META-INF/services, so the JDK finds it with no start-up step.
 */
public class IsmpFileURLStreamHandlerProvider extends URLStreamHandlerProvider {

	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"ismpfile".equals(protocol)) {
			return null;
		}
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL url) throws IOException {
				// Decoding undoes CoreURLUtils.encode, turning %20 back into a space; it runs on
				// each open, not when the URL is created.
				final File file = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
				return new URLConnection(url) {
					// Nothing needs to be set up here; the file is opened only in getInputStream,
					// and each call opens a new stream.
					public void connect() {
					}

					public InputStream getInputStream() throws IOException {
						return new FileInputStream(file);
					}
				};
			}
		};
	}
}
