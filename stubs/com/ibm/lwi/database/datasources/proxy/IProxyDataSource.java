// Stand-in for the IBM Lightweight Infrastructure (LWI) proxy data source interface, which is
// not available here. Only the members the runtime calls.
package com.ibm.lwi.database.datasources.proxy;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The data source that the LWI runtime binds as jdbc/ProxyDS: it hands out connections to the
 * databases configured in the platform, by name.
 */
public interface IProxyDataSource {

	/** The configuration of the named database; "" names the default database. */
	IDatabaseConfig getDatabaseConfig(String name);

	/** A new connection to the named database, with the user and password of its configuration. */
	Connection getConnection(String name) throws SQLException;
}
