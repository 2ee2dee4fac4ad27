package com.ibm.javart.services;

import java.io.Serializable;

/**
 * A service as its callers see it: a proxy to a service elsewhere or a service implementation.
 * The meaning of the two names depends on the implementation (see each ezeInvoke).
 */
public interface ServiceReference extends Serializable {

	/** Invokes a function of the service with the arguments, MethodParameter objects. */
	Object ezeInvoke(String name, String signature, Object[] args) throws Exception;
}
