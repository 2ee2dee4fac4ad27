package com.ibm.javart.services;

import java.io.Serializable;

/**
 * How a service reference reaches its service: the kind of binding and the interface it serves.
 */
public abstract class Binding implements Serializable {

	private static final long serialVersionUID = 70L;

	/** A service that runs in the runtime (EGLBinding). */
	public static final int EGLBINDING = 1;
	/** A SOAP web service. */
	public static final int WEBBINDING = 2;
	/** A REST service (RestBinding). */
	public static final int RESTBINDING = 3;

	private final String interfaceName;

	public Binding(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public abstract int getBindingType();
}
