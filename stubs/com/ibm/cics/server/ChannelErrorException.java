// Stand-in for com.ibm.cics.server.ChannelErrorException of the IBM JCICS API, which is not
// available outside a CICS region.
package com.ibm.cics.server;

/**
 * The CHANNELERR condition: a channel name that is not valid.
 */
public class ChannelErrorException extends CicsConditionException {

	private static final long serialVersionUID = 70L;

	public ChannelErrorException(int resp2) {
		super("CHANNELERR", resp2);
	}
}
