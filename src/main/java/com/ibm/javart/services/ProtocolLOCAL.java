package com.ibm.javart.services;

import java.io.Serializable;

/**
 * The local protocol of an EGLBinding: the service runs in the same JVM. The name (the
 * protocol's name in the deployment descriptor, empty when it has none) is not kept.
 */
public class ProtocolLOCAL implements Serializable {

	private static final long serialVersionUID = 70L;

	public ProtocolLOCAL(String name) {
	}
}
