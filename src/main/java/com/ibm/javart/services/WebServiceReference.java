package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;

/**
 * A generated client proxy of a SOAP web service: its endpoint, the credentials of its calls and
 * the parameters of each function. WASWebProxy creates one by name and forwards to it.
 */
public interface WebServiceReference extends ServiceReference {

	String getEndpoint() throws JavartException;

	void setEndpoint(String endpoint) throws JavartException;

	void setUserID(String userID) throws JavartException;

	void setPassword(String password) throws JavartException;

	/** New parameters of the function, as its ezeInvoke takes them. */
	MethodParameter[] parameters(String functionName) throws JavartException;
}
