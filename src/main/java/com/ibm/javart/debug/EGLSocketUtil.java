package com.ibm.javart.debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket helpers of the debugger's side of the runtime: the local host address and a connect
 * that gives up after a time-out.
 */
public class EGLSocketUtil {

	private EGLSocketUtil() {
	}

	/** The address of this machine that local server sockets listen on: the loopback address. */
	public static InetAddress getLocalHost() throws IOException {
		return InetAddress.getLoopbackAddress();
	}

	/**
	 * A socket connected to the port of the host, with TCP_NODELAY set so that each small event
	 * goes out at once. The connection must be made within timeout seconds (0 waits without
	 * limit), else a SocketTimeoutException is thrown.
	 */
	public static Socket connect(InetAddress host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
