package com.ibm.javart;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

/**
 * A class loader that asks its parent first and then looks in places of its own (findClass and
 * findResource of a subclass). Resources of its own are also listed by getResources, after the
 * parent's.
 */
public class DelegatingClassLoader extends ClassLoader {

	public DelegatingClassLoader(ClassLoader parent) {
		super(parent);
	}

	/** The one resource of that name that findResource finds here, if any. */
	protected Enumeration<URL> findResources(String name) throws IOException {
		URL url = findResource(name);
		return url == null ? Collections.<URL>emptyEnumeration() : Collections.enumeration(Collections.singletonList(url));
	}
}
