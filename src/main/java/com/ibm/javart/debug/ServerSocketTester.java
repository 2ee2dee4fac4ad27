package com.ibm.javart.debug;

import java.io.IOException;

/**
 * Makes a single test connection to the server socket on the local host and
 * closes it again.
 */
class ServerSocketTester extends Thread {
	private int port;

	ServerSocketTester(int port) {
		super("Server Socket Tester");
		this.port = port;
	}

	public void run() {
		try {
			// The socket is closed as soon as it connects, and nothing is sent.
			EGLSocketUtil.connect(EGLSocketUtil.getLocalHost(), port, 10).close();
		}
		catch (IOException ioe) {
			// Don't report any problem
		}
	}
}
