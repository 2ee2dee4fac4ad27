package com.ibm.javart.debug;

import com.ibm.javart.resources.Program;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies user IDs and passwords for database connections and remote calls on behalf of the
 * host application (a debugger, a rich client), so that they need not be kept in properties. A
 * host sets its provider on the run unit; the runtime first asks for a saved logon, prompts through
 * the host when it has none or a logon was refused, and saves the one a prompt marked to keep.
 * Saved logons are kept in memory for the provider's life, by data source or server.
 */
public abstract class LogonProvider {

	private final Map<String, String[]> databaseLogons = new HashMap<String, String[]>();
	private final Map<String, String[]> remoteLogons = new HashMap<String, String[]>();

	/**
	 * Asks the host for the logon of a data source: {id, password, "true"|"false"}, where "true"
	 * asks to save it once the connection is made. retry is true after the last one was refused.
	 */
	public abstract String[] getDatabaseLogon(Program program, String dataSource, String id, boolean retry);

	/**
	 * Asks the host for the logon of a remote server: {id, password, "true"|"false"}, as for a
	 * database.
	 */
	public abstract String[] getRemoteLogon(Program program, String server, String id);

	/** The saved {id, password} of the data source, or null. */
	public synchronized String[] getSavedDatabaseLogonInfo(Program program, String dataSource) {
		return databaseLogons.get(dataSource);
	}

	public synchronized void saveDatabaseLogon(Program program, String dataSource, String id, String password) {
		databaseLogons.put(dataSource, new String[] { id, password });
	}

	/** The saved {id, password} of the server, or null. */
	public synchronized String[] getSavedRemoteLogonInfo(Program program, String server) {
		return remoteLogons.get(server);
	}

	public synchronized void saveRemoteLogon(Program program, String server, String id, String password) {
		remoteLogons.put(server, new String[] { id, password });
	}
}
