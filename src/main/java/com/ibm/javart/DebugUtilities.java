package com.ibm.javart;

import com.ibm.javart.debug.EGLSocketUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Helpers of the runtime's side of the debugger: which server the runtime runs in under the
 * debugger, the sockets to the debug engine, and the trace of the bytes that the debug service
 * servlet reads and writes.
 * <p>
 * Settings (system properties): com.ibm.javart.debug.host and com.ibm.javart.debug.port name the
 * debug engine (host default localhost; port a number, or several separated by commas, one
 * socket each); com.ibm.javart.debug.trace=true traces the bytes on standard error;
 * com.ibm.javart.debug.oldResolution=true makes pages resolve record fields the old way.
 */
public class DebugUtilities {

	/** Seconds that a connection to the engine may take. */
	private static final int CONNECT_TIMEOUT = 10;

	private DebugUtilities() {
	}

	/** True in debug mode inside a WebSphere server (which sets was.install.root). */
	public static boolean isWASDebug() {
		return DebugSupport.DEBUG_MODE && System.getProperty("was.install.root") != null;
	}

	/** True in debug mode inside a Tomcat server (which sets catalina.base or catalina.home). */
	public static boolean isTomcatDebug() {
		return DebugSupport.DEBUG_MODE
			&& (System.getProperty("catalina.base") != null || System.getProperty("catalina.home") != null);
	}

	/**
	 * True when pages resolve record fields the old way: arrays of structured records as arrays of
	 * FixedArrayBean and value bindings by expression shape.
	 */
	public static boolean useOldResolution() {
		return Boolean.getBoolean("com.ibm.javart.debug.oldResolution");
	}

	/**
	 * New connections to the debug engine, one for each port of com.ibm.javart.debug.port, on
	 * com.ibm.javart.debug.host. Without a port setting, or when the engine does not answer, an
	 * IOException is thrown.
	 */
	public static Socket[] getSocketsToEngine() throws IOException {
		String ports = System.getProperty("com.ibm.javart.debug.port");
		if (ports == null || ports.trim().length() == 0) {
			throw new IOException("The port of the debug engine is not set (com.ibm.javart.debug.port).");
		}
		InetAddress host = InetAddress.getByName(System.getProperty("com.ibm.javart.debug.host", "localhost"));
		String[] list = ports.split(",");
		Socket[] sockets = new Socket[list.length];
		try {
			for (int i = 0; i < list.length; i++) {
				sockets[i] = EGLSocketUtil.connect(host, Integer.parseInt(list[i].trim()), CONNECT_TIMEOUT);
			}
		} catch (NumberFormatException e) {
			close(sockets);
			throw new IOException("The port of the debug engine is not a number: " + ports);
		} catch (IOException e) {
			close(sockets);
			throw e;
		}
		return sockets;
	}

	private static void close(Socket[] sockets) {
		for (Socket socket : sockets) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				// closing what was opened so far; the first failure is reported
			}
		}
	}

	/** Traces an int of the data (com.ibm.javart.debug.trace). */
	public static void traceBytes(int value) {
		if (isTraceOn()) {
			System.err.println("debug data: int " + value);
		}
	}

	/** Traces a byte of the data (com.ibm.javart.debug.trace). */
	public static void traceBytes(byte value) {
		if (isTraceOn()) {
			System.err.println("debug data: byte " + value);
		}
	}

	/** Traces bytes of the data in hexadecimal (com.ibm.javart.debug.trace). */
	public static void traceBytes(byte[] bytes) {
		if (isTraceOn()) {
			StringBuilder text = new StringBuilder("debug data: ").append(bytes.length).append(" bytes");
			for (int i = 0; i < bytes.length; i++) {
				text.append(i % 32 == 0 ? "\n  " : " ").append(Character.forDigit((bytes[i] >> 4) & 0xF, 16))
					.append(Character.forDigit(bytes[i] & 0xF, 16));
			}
			System.err.println(text);
		}
	}

	private static boolean isTraceOn() {
		return Boolean.getBoolean("com.ibm.javart.debug.trace");
	}
}
