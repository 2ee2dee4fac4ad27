// Stand-in for the JNDI provider of the IBM Lightweight Infrastructure (LWI / Expeditor) runtime,
// which is not available here. Its context holds one name, jdbc/ProxyDS, bound to a proxy data
// source that connects through the JDBC DriverManager: the database "" (the default) to the URL
// in system property lwi.database.url, a database NAME to the URL in lwi.database.NAME.url, each
// with an optional .user and .password beside it.
package com.ibm.pvc.jndi.provider.java;

import com.ibm.lwi.database.datasources.proxy.IDatabaseConfig;
import com.ibm.lwi.database.datasources.proxy.IProxyDataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;

/**
 * Makes the LWI runtime's initial context: a read-only context in which jdbc/ProxyDS names the
 * proxy data source.
 */
public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

	/** The name the proxy data source is bound to. */
	public static final String PROXY_DS = "jdbc/ProxyDS";

	private static final ProxyDataSource DATA_SOURCE = new ProxyDataSource();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
				case "lookup":
					if (PROXY_DS.equals(String.valueOf(args[0]))) {
						return DATA_SOURCE;
					}
					throw new NameNotFoundException(String.valueOf(args[0]));
				case "getEnvironment":
					return new Hashtable<Object, Object>(environment);
				case "close":
					return null;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "LWI initial context";
				default:
					throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}

	/** The proxy data source: one configuration per database name, kept for the JVM's life. */
	static class ProxyDataSource implements IProxyDataSource {

		private final Map<String, DatabaseConfig> configs = new HashMap<String, DatabaseConfig>();

		@Override
		public synchronized IDatabaseConfig getDatabaseConfig(String name) {
			DatabaseConfig config = configs.get(name);
			if (config == null) {
				String prefix = name.length() == 0 ? "lwi.database." : "lwi.database." + name + ".";
				config = new DatabaseConfig(System.getProperty(prefix + "url"));
				config.setUser(System.getProperty(prefix + "user"));
				config.setPassword(System.getProperty(prefix + "password"));
				configs.put(name, config);
			}
			return config;
		}

		@Override
		public Connection getConnection(String name) throws SQLException {
			DatabaseConfig config = (DatabaseConfig)getDatabaseConfig(name);
			if (config.url == null) {
				throw new SQLException("No database named \"" + name + "\" is configured", "08001");
			}
			if (config.user == null) {
				return DriverManager.getConnection(config.url);
			}
			return DriverManager.getConnection(config.url, config.user, config.password);
		}
	}

	/** The URL, user and password of one database. */
	static class DatabaseConfig implements IDatabaseConfig {

		final String url;
		String user;
		String password;

		DatabaseConfig(String url) {
			this.url = url;
		}

		@Override
		public void setUser(String user) {
			this.user = user;
		}

		@Override
		public void setPassword(String password) {
			this.password = password;
		}
	}
}
