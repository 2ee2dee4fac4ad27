// Stand-in for com.ibm.ctg.client.JavaGateway of the IBM CICS Transaction Gateway client, which
// is not available here. It speaks to the stand-in gateway daemon
// com.ibm.javart.calls.standin.CicsGatewayListener over TCP: the URL is a host name, alone or
// after tcp://. An ssl:// URL (remote communication type 28) is refused on open, since the
// stand-in daemon has no SSL side.
package com.ibm.ctg.client;

import com.ibm.javart.calls.standin.CicsGatewayListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * A connection to a CICS Transaction Gateway that flows ECI requests, opened on construction.
 */
public class JavaGateway {

	/** How long a connect or a flow may wait, in milliseconds. */
	private static final int TIMEOUT = 30000;

	private final String url;
	private final int port;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public JavaGateway(String url, int port) throws IOException {
		this(url, port, null);
	}

	/** props may hold SslKeyRingClass and SslKeyRingPassword for an ssl:// URL. */
	public JavaGateway(String url, int port, Properties props) throws IOException {
		this.url = url;
		this.port = port;
		open();
	}

	public String getAddress() {
		return url;
	}

	public int getPort() {
		return port;
	}

	public boolean isOpen() throws IOException {
		return socket != null && !socket.isClosed();
	}

	public void open() throws IOException {
		if (isOpen()) {
			return;
		}
		String host = url == null ? "" : url.trim();
		if (host.toLowerCase().startsWith("ssl://")) {
			throw new IOException("SSL connections are not supported by this gateway: " + url);
		}
		if (host.toLowerCase().startsWith("tcp://")) {
			host = host.substring(6);
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		socket = s;
		in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	}

	public void close() throws IOException {
		if (socket != null) {
			Socket s = socket;
			socket = null;
			s.close();
		}
	}

	/**
	 * Sends the request and waits for the answer, which goes into the request: return code, abend
	 * code, LUW token, and the COMMAREA (in place) or the channel's containers.
	 */
	public void flow(ECIRequest request) throws IOException {
		if (!isOpen()) {
			throw new IOException("The gateway connection is not open");
		}
		Channel channel = request.getChannel();
		byte[] commarea = null;
		if (channel == null && request.Commarea != null) {
			commarea = new byte[Math.min(request.Commarea_Length, request.Commarea.length)];
			System.arraycopy(request.Commarea, 0, commarea, 0, commarea.length);
		}
		out.writeInt(request.Call_Type);
		CicsGatewayListener.writeString(out, request.Server);
		CicsGatewayListener.writeString(out, request.Userid);
		CicsGatewayListener.writeString(out, request.Password);
		CicsGatewayListener.writeString(out, request.Program);
		CicsGatewayListener.writeString(out, request.Transid);
		out.writeInt(request.Extend_Mode);
		out.writeInt(request.Luw_Token);
		CicsGatewayListener.writePayload(out, commarea, channel == null ? null : channel.getName(),
			channel == null ? null : channel.contents());
		out.flush();

		request.Cics_Rc = in.readInt();
		request.Abend_Code = CicsGatewayListener.readString(in);
		request.Luw_Token = in.readInt();
		CicsGatewayListener.Payload reply = CicsGatewayListener.readPayload(in);
		if (reply.commarea != null && request.Commarea != null) {
			System.arraycopy(reply.commarea, 0, request.Commarea, 0,
				Math.min(reply.commarea.length, request.Commarea.length));
		}
		if (reply.containers != null && channel != null) {
			channel.replaceContents(reply.containers);
		}
	}
}
