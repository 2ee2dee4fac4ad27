// Stand-in for com.ibm.cics.server.AbendException of the IBM JCICS API, which is not available
// outside a CICS region.
package com.ibm.cics.server;

/**
 * The abnormal end of a linked program, with its abend code.
 */
public class AbendException extends RuntimeException {

	private static final long serialVersionUID = 70L;

	private final String abcode;

	public AbendException(String abcode) {
		super("Abend " + abcode);
		this.abcode = abcode;
	}

	public String getABCODE() {
		return abcode;
	}
}
