// Stand-in for com.ibm.cics.server.CicsConditionException of the IBM JCICS API, which is not
// available outside a CICS region.
package com.ibm.cics.server;

/**
 * A CICS condition raised by a JCICS command, with its RESP2 value.
 */
public class CicsConditionException extends Exception {

	private static final long serialVersionUID = 70L;

	private final int resp2;

	public CicsConditionException(String condition, int resp2) {
		super(condition);
		this.resp2 = resp2;
	}

	public int getRESP2() {
		return resp2;
	}
}
