// Stand-in for the IBM Lightweight Infrastructure (LWI) database configuration interface, which
// is not available here. Only the members the runtime calls.
package com.ibm.lwi.database.datasources.proxy;

/**
 * The configuration of one database of the LWI proxy data source; the user and password set here
 * are used by the next connection to it.
 */
public interface IDatabaseConfig {

	void setUser(String user);

	void setPassword(String password);
}
