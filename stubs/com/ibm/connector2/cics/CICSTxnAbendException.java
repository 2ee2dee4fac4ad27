// Stand-in for com.ibm.connector2.cics.CICSTxnAbendException of the IBM CICS ECI resource
// adapter, which is not available here.
package com.ibm.connector2.cics;

import javax.resource.ResourceException;

/**
 * The abnormal end of the program that an interaction ran, with its abend code.
 */
public class CICSTxnAbendException extends ResourceException {

	private static final long serialVersionUID = 70L;

	private final String abendCode;

	public CICSTxnAbendException(String abendCode) {
		super("Transaction abend " + abendCode, abendCode);
		this.abendCode = abendCode;
	}

	public String getAbendCode() {
		return abendCode;
	}
}
