/*
 * Stand-in for the remote hosts of program calls that cannot be had here: the TCP/IP server of
 * another system (types 19 and 29), IMS (11, 12), IBM i (25, 30), an EJB container, the debugger
 * (747) and native programs (remote program type 1). It listens on the loopback address, reads
 * the request that calls.TcpipCaller sends (program name, data format flag, the arguments in
 * Invoker's framing), runs the program through Invoker#call in a run unit of its own and answers
 * with status 0 and the changed arguments, or with status 1, the message ID and the message of
 * the error. Started from Java (new TcpipListener(port)) or as a program:
 * java com.ibm.javart.calls.standin.TcpipListener [port], the port defaulting to the system
 * property vgj.remote.port.
 */
package com.ibm.javart.calls.standin;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.Invoker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A loopback listener that runs called programs through Invoker, one connection per call.
 */
public class TcpipListener extends LoopbackServer {

	/** Listens on the loopback address at the port; 0 takes any free port (see getPort). */
	public TcpipListener(int port) throws IOException {
		super(port, "TcpipListener");
		start();
	}

	@Override
	protected void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			String program = in.readUTF();
			boolean javaFormat = in.readBoolean();
			byte[][] args = new byte[Math.max(in.readInt(), 0)][];
			for (int i = 0; i < args.length; i++) {
				args[i] = new byte[in.readInt()];
				in.readFully(args[i]);
			}
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			try {
				byte[][] result = new Invoker().call(program, args, javaFormat);
				out.writeInt(0);
				out.writeInt(result.length);
				for (byte[] arg : result) {
					out.writeInt(arg.length);
					out.write(arg);
				}
			} catch (JavartException e) {
				out.writeInt(1);
				out.writeUTF(String.valueOf(e.getMessageID()));
				out.writeUTF(String.valueOf(e.getMessage()));
			} catch (Exception e) {
				out.writeInt(1);
				out.writeUTF("EGL0099E");
				out.writeUTF(String.valueOf(e));
			}
			out.flush();
		} catch (IOException e) {
			// The caller went away; it reports the broken call itself.
		}
	}

	/** Runs the listener until the process is ended. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("vgj.remote.port"));
		TcpipListener listener = new TcpipListener(port);
		System.err.println("TcpipListener on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ listener.getPort());
		Thread.currentThread().join();
	}
}
