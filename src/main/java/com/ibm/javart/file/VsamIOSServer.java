package com.ibm.javart.file;

/**
 * Drives VSAM I/O locally on IBM i.
 *
 */
public class VsamIOSServer extends VsamZOSServer {
	
	/**
	 * Creates the server, loading the IBM i message support.
	 */
	protected VsamIOSServer(VsamIODriver iodriver, boolean traceReply) {
		vsamIODriver = iodriver;
    	    // initialize runs only after eglMsg has been created by reflection. An exception from
    	    // either step is recorded in loadErrorMsg and not thrown.
    	    try {eglMsg = (IEGLMsg) Class.forName("com.ibm.etools.egl.conmsg.EGLMsgLocal400").newInstance();
    	    initialize(traceReply);
    		} catch (Exception e) {
    		    // toolbox is not installed 
    		    loadErrorMsg = "IBM Toolbox for Java not found:"+e.toString();
    	    }
	}

}
