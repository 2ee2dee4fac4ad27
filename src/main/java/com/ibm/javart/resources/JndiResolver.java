package com.ibm.javart.resources;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Looks up JNDI names, such as a database manager's data sources, in the run unit's initial
 * context.
 */
public class JndiResolver {

	private final RunUnit runUnit;

	public JndiResolver(RunUnit runUnit) {
		this.runUnit = runUnit;
	}

	public Object jndiLookup(String name) throws NamingException {
		Context context = runUnit.getInitialContext();
		if (context == null) {
			throw new NamingException("No JNDI initial context is available to look up " + name);
		}
		return context.lookup(name);
	}
}
