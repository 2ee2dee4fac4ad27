package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;

/**
 * A service whose functions are also reached by the operation name that a web service or REST
 * descriptor gives them.
 */
public interface ServiceCore2 extends ServiceCore {

	/** New parameters for the function of the operation, for a call through ezeInvokeByOperationName. */
	MethodParameter[] parametersByOperationName(String operationName) throws JavartException;

	Object ezeInvokeByOperationName(String operationName, String functionSignature, Object[] parms) throws Exception;
}
