package com.ibm.javart.resources;

import com.ibm.javart.JavartException;

/**
 * Thrown to end the run unit normally, as the EXIT RUNUNIT statement does.
 */
public class ExitRunUnit extends JavartException {

	private static final long serialVersionUID = 70L;

	public ExitRunUnit() {
		super("", "");
	}
}
