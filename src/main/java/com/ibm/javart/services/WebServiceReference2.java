package com.ibm.javart.services;

import com.ibm.javart.JavartException;

/**
 * A web service proxy that also takes a response timeout for its calls.
 */
public interface WebServiceReference2 extends WebServiceReference {

	/** The response timeout of the next calls in milliseconds; -1 or 0 for none. */
	void setTimeout(int milliseconds) throws JavartException;
}
