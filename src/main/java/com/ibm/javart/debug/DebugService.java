/*
 * Runs one named function on encoded parameter byte arrays and returns the resulting parameter
 * arrays.
 */
package com.ibm.javart.debug;

import com.ibm.javart.JavartException;

import java.io.IOException;

public interface DebugService {
    public byte[][] interpretFunction(String functionName, int breakpointControl, boolean isSOAPServiceCall, boolean useJSONFormat, byte[][] parmData) throws JavartException, IOException;
}
