/*
 * Client side of a binary debug event protocol: each request writes an int event id and then its
 * payload, and reads the peer's reply from the paired input stream. Ints are big-endian and
 * strings use modified UTF-8, so the peer must read and write fields in exactly this order.
 * Replies carry no event id, so a request's reply must be read in full before the next request is
 * written.
 */
package com.ibm.javart.debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

public class BasicEventStream {
	
	/*
	 * Event ids of the debug event stream.
	 */
	public static final int INITIALIZED = 0;
	/**
	 * Ids sent as the first int of each request; the peer dispatches on this value.
	 */
	public static final int SUSPEND = 2;
	public static final int TERMINATED = 4;
	public static final int ERROR = 5;
	public static final int GET_BUILD_DESCRIPTOR = 6;
	public static final int GET_PART = 7;
	public static final int WARNING = 10;
	public static final int ADD_CHANGE_LISTENERS = 11;
	public static final int GET_J2EE_PART_INFO = 12;
	public static final int GET_CALLED_PROGRAM_PANEL = 13;
	public static final int GET_SERVICE_REFERENCE_PANEL = 14;
	public static final int SET_JAVA_EXIT_POINT = 15;
	public static final int JAVA_ENTRY_POINT = 16;
	public static final int DATABASE_LOGON_REQUEST = 17;
	public static final int GET_JAR_LOCATIONS = 18;
	public static final int GET_IMS_PSB_NAME = 19;
	public static final int GET_INTERFACE_MAPPING = 20;
	public static final int GET_WORKBENCH_OPTIONS = 21;
	public static final int CONVERSE_ENDED = 22;
	public static final int CREATE_CONTEXTUAL_IR = 23;
	public static final int CONDITIONAL_BREAKPOINT_ERROR = 24;
	public static final int SAVE_DATABASE_LOGON_REQUEST = 25;
	public static final int REMOTE_LOGON_REQUEST = 26;
	public static final int SAVE_REMOTE_LOGON_REQUEST = 27;
	public static final int GET_SAVED_DATABASE_LOGON_REQUEST = 28;
	public static final int GET_SAVED_REMOTE_LOGON_REQUEST = 29;
	public static final int GET_EGLDD_LOCATION = 30;
	public static final int IS_SOURCE_AVAILABLE = 31;
	public static final int DEBUG_SERVICE_SERVLET_ERROR = 32;

	/**
	 * Wrappers around the streams given to the constructor; all reads and writes go through them.
	 */
	protected DataInputStream in;
	protected DataOutputStream out;

	public BasicEventStream(OutputStream out, InputStream in) {
		this.in = new DataInputStream(in);
		this.out = new DataOutputStream(out);
	}

	public String[] sendGetJarLocations() throws IOException {
		out.writeInt(GET_JAR_LOCATIONS);
		out.flush();
		// The reply is an int count followed by that many UTF strings; a count of 0 gives an empty
		// array.
		int count = in.readInt();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = in.readUTF();
		}
		return result;
	}
	
	public void sendTerminated(byte[][] newParmData) throws IOException {
	    out.writeInt(TERMINATED);
	    // This represents the modified parameter list. When there is a parameter list, this
	    // section will send all of the values back otherwise, it will just send 0
	    int count = newParmData == null ? 0  : newParmData.length;
	    // Payload is a count, then each array as an int length and its bytes; null parameter data
	    // sends count 0.
	    out.writeInt(count);
	    for (int i = 0; i < count; i++) {
	    	out.writeInt(newParmData[i].length);
	        out.write(newParmData[i]);
	    }
	    // The flush sends the whole message before the call blocks on the peer's one-byte
	    // acknowledgement.
	    out.flush();
	    // Wait for the acknowledgement
	    in.readByte();
	}

	public CalledProgramPanel sendGetCalledProgramPanel() throws IOException, ClassNotFoundException {
		out.writeInt(GET_CALLED_PROGRAM_PANEL);
		// Building the ObjectInputStream blocks until the peer's serialization header arrives; the
		// single object read must be a CalledProgramPanel or the cast fails.
		ObjectInputStream objectInputStream = new ObjectInputStream(in);
		return (CalledProgramPanel)objectInputStream.readObject();
	}
}
