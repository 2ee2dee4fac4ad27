// Stand-in for com.ibm.ctg.client.exceptions.ContainerException of the IBM CICS Transaction Gateway client,
// which is not available here.
package com.ibm.ctg.client.exceptions;

/**
 * A container that cannot be made or read, such as one with an invalid or a taken name.
 */
public class ContainerException extends Exception {

	private static final long serialVersionUID = 70L;

	public ContainerException(String message) {
		super(message);
	}
}
