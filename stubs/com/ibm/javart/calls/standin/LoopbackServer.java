/*
 * Part of the stand-ins in stubs/: the loopback server that TcpipListener, CicsGatewayListener and
 * debug.standin.DebugEngine run on. It listens on the loopback address and serves each connection
 * in a daemon thread of its own.
 */
package com.ibm.javart.calls.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class LoopbackServer implements Closeable {

	private final ServerSocket server;
	private final Thread acceptor;

	/**
	 * Listens at the port, 0 taking any free port (see getPort). The subclass calls start() at the
	 * end of its constructor, when what serve() reads is set.
	 */
	protected LoopbackServer(int port, String name) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptConnections, name + "-" + getPort());
		acceptor.setDaemon(true);
	}

	protected void start() {
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening; a connection that comes in while it closes is dropped. */
	public void close() throws IOException {
		server.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void acceptConnections() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				if (server.isClosed()) {
					socket.close();
					break;
				}
				Thread connection = new Thread(() -> serve(socket), acceptor.getName() + "-" + socket.getPort());
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// The server was closed.
			}
		}
	}

	/** Serves one connection, in a thread of its own, and closes it. */
	protected abstract void serve(Socket socket);
}
