// Stand-in for com.ibm.ctg.client.exceptions.ChannelException of the IBM CICS Transaction Gateway client,
// which is not available here.
package com.ibm.ctg.client.exceptions;

/**
 * A channel that cannot be made, such as one with an invalid name.
 */
public class ChannelException extends Exception {

	private static final long serialVersionUID = 70L;

	public ChannelException(String message) {
		super(message);
	}
}
