// Stand-in for com.ibm.connector2.cics.ECIInteractionSpec of the IBM CICS ECI resource adapter,
// which is not available here. Only the members that the runtime uses.
package com.ibm.connector2.cics;

import javax.resource.cci.InteractionSpec;

/**
 * What an interaction runs: the CICS program (function name) and the transaction under which
 * the mirror runs it (TPN name).
 */
public class ECIInteractionSpec implements InteractionSpec {

	private static final long serialVersionUID = 70L;

	private String functionName;
	private String tpnName;

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getTPNName() {
		return tpnName;
	}

	public void setTPNName(String tpnName) {
		this.tpnName = tpnName;
	}
}
