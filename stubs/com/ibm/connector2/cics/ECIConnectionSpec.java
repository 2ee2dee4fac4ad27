// Stand-in for com.ibm.connector2.cics.ECIConnectionSpec of the IBM CICS ECI resource adapter,
// which is not available here.
package com.ibm.connector2.cics;

import javax.resource.cci.ConnectionSpec;

/**
 * The user and password under which a connection runs its interactions.
 */
public class ECIConnectionSpec implements ConnectionSpec {

	private final String userName;
	private final String password;

	public ECIConnectionSpec(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
