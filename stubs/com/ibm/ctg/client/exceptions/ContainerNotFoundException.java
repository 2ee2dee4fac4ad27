// Stand-in for com.ibm.ctg.client.exceptions.ContainerNotFoundException of the IBM CICS
// Transaction Gateway client, which is not available here.
package com.ibm.ctg.client.exceptions;

/**
 * A container that the channel does not hold.
 */
public class ContainerNotFoundException extends ContainerException {

	private static final long serialVersionUID = 70L;

	public ContainerNotFoundException(String message) {
		super(message);
	}
}
