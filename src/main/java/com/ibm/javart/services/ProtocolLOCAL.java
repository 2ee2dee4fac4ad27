package com.ibm.javart.services;

import java.io.Serializable;

/**
 * The local protocol of an EGLBinding: the service runs in the same JVM. The name is the
 * protocol's name in the deployment descriptor, empty when it has none.
 */
public class ProtocolLOCAL implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String name;

	public ProtocolLOCAL(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
