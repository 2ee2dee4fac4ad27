package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TimeItem extends TimeValue {
	
	private static final long serialVersionUID = 70L;

	public TimeItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
        // Milliseconds are dropped, so 1234567 becomes 1234000.
        millis = (System.currentTimeMillis()/1000)*1000;
	}

	/**
	 * Provides custom serialization of this class.
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// millis is transient, so its value follows the default fields. When shadow holds raw
		// bytes, nothing extra is written, and readObject reads nothing extra either.
		long v = 0;
		try {
			v = getValue(Program._dummyProgram());
		} catch (JavartException e) {}
		out.defaultWriteObject();
		if (shadow == null) {
			out.writeLong(v);
		}
	}
	
	/**
	 * Provides custom deserialization of this class.
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		if (shadow == null) {
			setValue(in.readLong());
		}
	}

}
