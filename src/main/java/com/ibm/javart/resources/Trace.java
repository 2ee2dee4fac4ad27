package com.ibm.javart.resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * The run unit's trace. Property vgj.trace.type is a mask of the kinds to trace (1 calls,
 * 16 data, 32 options); vgj.trace.device.spec names a file to append to, else the trace goes
 * to standard error.
 */
public class Trace implements Serializable {

	private static final long serialVersionUID = 70L;

	public static final int CALLS = 1;
	public static final int DATA = 16;
	public static final int OPTIONS = 32;

	private final int mask;
	private final String fileName;
	private transient PrintStream out;

	public Trace(JavartProperties properties) {
		int traceMask = 0;
		try {
			traceMask = Integer.parseInt(properties.get("vgj.trace.type", "0").trim());
		} catch (NumberFormatException e) {
			// An unreadable mask traces nothing.
		}
		mask = traceMask;
		fileName = properties.get("vgj.trace.device.spec");
	}

	public boolean traceIsOn(int kind) {
		return (mask & kind) != 0;
	}

	public void put(Object text) {
		out().println(String.valueOf(text));
		out().flush();
	}

	public void putBytes(byte[] bytes) {
		putBytes(bytes, bytes.length);
	}

	/** Writes the first length bytes in hexadecimal, 16 to a line. */
	public void putBytes(byte[] bytes, int length) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < length && i < bytes.length; i++) {
			line.append(String.format("%02X", bytes[i] & 0xFF));
			if (i % 16 == 15) {
				put(line);
				line.setLength(0);
			} else {
				line.append(' ');
			}
		}
		if (line.length() > 0) {
			put(line);
		}
	}

	private PrintStream out() {
		if (out == null) {
			out = System.err;
			if (fileName != null && fileName.length() > 0) {
				try {
					out = new PrintStream(new FileOutputStream(fileName, true), true);
				} catch (IOException e) {
					// The trace falls back to standard error.
				}
			}
		}
		return out;
	}
}
