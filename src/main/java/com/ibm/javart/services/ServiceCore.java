/*
 * A service reference that can also report a named method's parameters and invoke a method by name
 * over a connection key.
 */
package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;

public interface ServiceCore extends ServiceReference
{
	MethodParameter[] parameters(String methodName) throws JavartException;
	public Object ezeInvoke(String connectionKey, String methodName, Object inputParms[]) throws Exception;
}
