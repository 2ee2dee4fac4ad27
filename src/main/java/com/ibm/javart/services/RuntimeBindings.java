package com.ibm.javart.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bindings that the runtime keeps across requests: the WSDL documents that a SOAP forwarder
 * has read, by location, until they are purged.
 */
public class RuntimeBindings {

	/** The WSDL documents read so far, by location. */
	static final Map<String, Object> wsdlCache = new ConcurrentHashMap<String, Object>();

	private RuntimeBindings() {
	}

	/** Forgets the WSDL documents, so that the next SOAP call reads them again. */
	public static void purgeWsdlCache() {
		wsdlCache.clear();
	}
}
