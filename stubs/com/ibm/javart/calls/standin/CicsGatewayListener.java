/*
 * Stand-in for the CICS Transaction Gateway daemon and the CICS servers behind it, which cannot
 * be had here. It listens on the loopback address for the stand-in com.ibm.ctg.client.JavaGateway
 * and runs each ECI request in the CicsRegion of this JVM: a request to a server it does not
 * serve gets -22 (unknown server), a user the region refuses -27 (security error), a program
 * that is not defined or ends abnormally -7 (transaction abend) with the abend code, an unknown
 * unit of work -8 (LUW token), an unknown extend mode -2; else the program's own answer (0
 * normally). Extend mode 1 runs the program in a unit of work that stays open (a new one for
 * token 0) until a request with extend mode 2 (commit) or 4 (backout) ends it; extend mode 0
 * ends it after the program. A failed program backs out its unit of work. Started from Java:
 * new CicsGatewayListener(port, serverName...), port 0 taking any free port; the first server
 * name also serves requests with an empty server name.
 */
package com.ibm.javart.calls.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loopback gateway: one thread per connection, requests on a connection one after another.
 * The framing of a request and of its reply, in DataOutputStream form: request = int call type,
 * five strings (server, user ID, password, program, transaction ID), int extend mode, int LUW
 * token, payload; reply = int return code, string abend code, int LUW token, payload. A string is
 * a boolean (present) and its UTF form; a payload is a byte kind (0 none, 1 COMMAREA: int length
 * and the bytes, 2 channel: its name, int count, then per container its name, int length and the
 * bytes).
 */
public class CicsGatewayListener extends LoopbackServer {

	/** Return codes of the gateway. */
	public static final int ECI_NO_ERROR = 0;
	public static final int ECI_ERR_INVALID_EXTEND_MODE = -2;
	public static final int ECI_ERR_TRANSACTION_ABEND = -7;
	public static final int ECI_ERR_LUW_TOKEN = -8;
	public static final int ECI_ERR_UNKNOWN_SERVER = -22;
	public static final int ECI_ERR_SECURITY_ERROR = -27;

	/** The abend code of a LINK to a program that is not defined. */
	public static final String PROGRAM_NOT_DEFINED = "AEI0";

	private final List<String> serverNames;
	private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();

	/** Listens on the loopback address at the port for requests to the named CICS servers. */
	public CicsGatewayListener(int port, String... serverNames) throws IOException {
		super(port, "CicsGatewayListener");
		this.serverNames = Arrays.asList(serverNames);
		start();
	}

	/** Stops listening and drops the open connections. */
	@Override
	public void close() throws IOException {
		super.close();
		for (Socket socket : connections) {
			socket.close();
		}
	}

	@Override
	protected void serve(Socket socket) {
		connections.add(socket);
		try (Socket s = socket;
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()))) {
			while (true) {
				int callType;
				try {
					callType = in.readInt();
				} catch (EOFException e) {
					return;
				}
				handle(callType, in, out);
				out.flush();
			}
		} catch (IOException e) {
			// The client went away or the listener closed.
		} finally {
			connections.remove(socket);
		}
	}

	private void handle(int callType, DataInputStream in, DataOutputStream out) throws IOException {
		String serverName = readString(in);
		String user = readString(in);
		String password = readString(in);
		String program = readString(in);
		String transId = readString(in);
		int extendMode = in.readInt();
		int token = in.readInt();
		Payload payload = readPayload(in);

		int rc = ECI_NO_ERROR;
		String abendCode = null;
		if (!serves(serverName)) {
			rc = ECI_ERR_UNKNOWN_SERVER;
		} else if (program != null && !CicsRegion.authorized(user, password)) {
			rc = ECI_ERR_SECURITY_ERROR;
		} else if (extendMode == 2 || extendMode == 4) {
			if (CicsRegion.endUnitOfWork(token)) {
				token = 0;
			} else {
				rc = ECI_ERR_LUW_TOKEN;
			}
		} else if (extendMode != 0 && extendMode != 1) {
			rc = ECI_ERR_INVALID_EXTEND_MODE;
		} else if (token != 0 && !CicsRegion.isOpen(token)) {
			rc = ECI_ERR_LUW_TOKEN;
		} else {
			if (extendMode == 1 && token == 0) {
				token = CicsRegion.beginUnitOfWork();
			}
			CicsRegion.Link link = payload.containers != null
				? new CicsRegion.Link(program, transId, payload.channelName, payload.containers)
				: new CicsRegion.Link(program, transId, payload.commarea == null ? new byte[0] : payload.commarea);
			CicsRegion.run(link);
			if (link.programNotDefined()) {
				rc = ECI_ERR_TRANSACTION_ABEND;
				abendCode = PROGRAM_NOT_DEFINED;
			} else if (link.abendCode() != null) {
				rc = ECI_ERR_TRANSACTION_ABEND;
				abendCode = link.abendCode();
			} else {
				rc = link.returnCode();
			}
			if (token != 0 && (rc != ECI_NO_ERROR || extendMode == 0)) {
				CicsRegion.endUnitOfWork(token);
				token = 0;
			}
		}
		out.writeInt(rc);
		writeString(out, abendCode);
		out.writeInt(token);
		writePayload(out, payload.commarea, payload.channelName, payload.containers);
	}

	private boolean serves(String name) {
		if (name == null || name.trim().isEmpty()) {
			return !serverNames.isEmpty();
		}
		for (String served : serverNames) {
			if (served.equalsIgnoreCase(name.trim())) {
				return true;
			}
		}
		return false;
	}

	/** A COMMAREA, or a channel's name and containers, or nothing. */
	public static final class Payload {
		public byte[] commarea;
		public String channelName;
		public Map<String, byte[]> containers;
	}

	public static void writeString(DataOutputStream out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	public static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/** Writes a COMMAREA when there is one, else the channel when there is one, else nothing. */
	public static void writePayload(DataOutputStream out, byte[] commarea, String channelName,
			Map<String, byte[]> containers) throws IOException {
		if (containers != null) {
			out.writeByte(2);
			out.writeUTF(channelName);
			out.writeInt(containers.size());
			for (Map.Entry<String, byte[]> container : containers.entrySet()) {
				out.writeUTF(container.getKey());
				out.writeInt(container.getValue().length);
				out.write(container.getValue());
			}
		} else if (commarea != null) {
			out.writeByte(1);
			out.writeInt(commarea.length);
			out.write(commarea);
		} else {
			out.writeByte(0);
		}
	}

	public static Payload readPayload(DataInputStream in) throws IOException {
		Payload payload = new Payload();
		byte kind = in.readByte();
		if (kind == 1) {
			payload.commarea = new byte[in.readInt()];
			in.readFully(payload.commarea);
		} else if (kind == 2) {
			payload.channelName = in.readUTF();
			payload.containers = new LinkedHashMap<String, byte[]>();
			for (int n = in.readInt(); n > 0; n--) {
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				payload.containers.put(name, data);
			}
		}
		return payload;
	}
}
