package com.ibm.javart.services;

import java.io.Serializable;
import java.util.HashMap;

/**
 * DefaultComponent is the default implementation for eglx components.
 * This class tracks the references as defined by the <i>refers to </i> clauses.
 */
@SuppressWarnings("unchecked")
public class DefaultComponent implements Serializable {

	private static final long serialVersionUID = 70L;
	
	/**
	 * Reference name to reference object map.
	 */
	protected HashMap references = new HashMap();

	/**
	 * Adds a reference to the given part.
	 * @param referenceName the resolution reference name
	 * @param referenceTarget the full qualified part name
	 */
	public void addReference(String referenceName, String referenceTarget) {
		// Keys are lowercased, so lookups ignore case and a name differing only in case replaces
		// the earlier target. A null name throws NullPointerException.
		references.put(referenceName.toLowerCase(), referenceTarget);
	}

	/**
	 * Returns the full qualified part name referenced by the given resolution name.
	 * @param referenceName the resolution reference name
	 * @return the full qualified part name
	 */
	public String getReferenceTarget(String referenceName) {
		// Lowercased to match the keys stored by addReference; yields null when no reference
		// exists under that name.
		return (String)references.get(referenceName.toLowerCase());
	}

}
