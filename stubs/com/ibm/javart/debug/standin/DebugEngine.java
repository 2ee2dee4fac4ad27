/*
 * Stand-in for the debug engine, the debugger inside the development workbench, which cannot be
 * had here. It listens on the loopback address and answers the events that the runtime sends
 * through debug.BasicEventStream: 18 (GET_JAR_LOCATIONS) with the locations it was given, where
 * the debugger's classes are; 4 (TERMINATED) by reading the parameters and answering one byte of
 * acknowledgement, after which it closes the connection; 13 (GET_CALLED_PROGRAM_PANEL) with a
 * serialized CalledProgramPanel of the panel text it was given. Any other event closes the
 * connection. Breakpoints are not part of it. Started from Java (new DebugEngine(port, panel,
 * locations)) or as a program: java com.ibm.javart.debug.standin.DebugEngine port panel
 * [location...]; the runtime finds it through system property com.ibm.javart.debug.port.
 */
package com.ibm.javart.debug.standin;

import com.ibm.javart.calls.standin.LoopbackServer;
import com.ibm.javart.debug.BasicEventStream;
import com.ibm.javart.debug.CalledProgramPanel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * A loopback debug engine that answers events 18, 4 and 13, each connection in a thread of its
 * own.
 */
public class DebugEngine extends LoopbackServer {
	private final String calledProgramPanel;
	private final String[] locations;

	/**
	 * Listens on the loopback address at the port (0 takes any free port, see getPort). The panel
	 * text is "flag,key,mapping|..."; the locations are jars and folders of classes.
	 */
	public DebugEngine(int port, String calledProgramPanel, String... locations) throws IOException {
		super(port, "DebugEngine");
		this.calledProgramPanel = calledProgramPanel;
		this.locations = locations.clone();
		start();
	}

	/** Serves the events of one connection; close() leaves the connections already open to their end. */
	@Override
	protected void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int event = in.readInt();
				if (event == BasicEventStream.GET_JAR_LOCATIONS) {
					out.writeInt(locations.length);
					for (String location : locations) {
						out.writeUTF(location);
					}
				} else if (event == BasicEventStream.TERMINATED) {
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						in.readFully(new byte[in.readInt()]);
					}
					out.write(0);
					out.flush();
					return;
				} else if (event == BasicEventStream.GET_CALLED_PROGRAM_PANEL) {
					ObjectOutputStream objects = new ObjectOutputStream(out);
					objects.writeObject(new CalledProgramPanel(calledProgramPanel));
					objects.flush();
				} else {
					return;
				}
				out.flush();
			}
		} catch (EOFException e) {
			// the runtime closed the connection
		} catch (IOException e) {
			System.err.println("DebugEngine: " + e);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 2) {
			System.err.println("usage: DebugEngine port panel [location...]");
			System.exit(2);
		}
		String[] locations = new String[args.length - 2];
		System.arraycopy(args, 2, locations, 0, locations.length);
		DebugEngine engine = new DebugEngine(Integer.parseInt(args[0]), args[1], locations);
		System.out.println("debug engine on port " + engine.getPort());
		Thread.currentThread().join();
	}
}
