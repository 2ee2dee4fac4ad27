package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Calls a program on another system over TCP/IP (remote communication type 19 for a native
 * program). The host is the location of the linkage options and the port their server ID; when
 * they are blank, the run unit properties vgj.remote.host (default localhost) and
 * vgj.remote.port give them.
 * <p>
 * The request is the program's qualified name (DataOutputStream.writeUTF), a boolean that is
 * true for the runtime's own data format and false for the COBOL format, then the arguments as
 * Invoker frames them: an int count, then an int length and the bytes of each. The reply is an
 * int status: 0 is followed by the changed arguments in the same framing, any other status by
 * the message ID and message of the error (writeUTF each). The arguments travel in the
 * conversion that Invoker reads: ASCII characters, UTF-16 text, IEEE floats.
 * <p>
 * The callers of systems that cannot be reached otherwise (IMS, IBM i, EJB, the debugger, native
 * programs) extend this class and reach their host the same way.
 */
public class TcpipCaller implements Caller
{
	private static final long serialVersionUID = 70L;

	/** The run unit property with the host of a call whose options give none. */
	public static final String HOST_PROPERTY = "vgj.remote.host";
	/** The run unit property with the port of a call whose options give none. */
	public static final String PORT_PROPERTY = "vgj.remote.port";

	public TcpipCaller()
	{
	}

	/** The protocol name for the trace and the messages. */
	protected String protocol()
	{
		return "TCPIP";
	}

	/** True when the called program takes the runtime's own data format, false for COBOL. */
	protected boolean javaFormat()
	{
		return false;
	}

	public void call(String progName, JavartSerializable[] args, CallOptions options, Program caller)
		throws JavartException
	{
		CallOptions opts = CallerUtil.finalizeOptions(options, caller);
		String longName = progName;
		if (opts.getAlias() != null && opts.getAlias().length() > 0)
			longName = opts.getAlias();
		if (opts.getPackageName() != null && opts.getPackageName().length() > 0)
			longName = opts.getPackageName() + '.' + longName;
		String[] endpoint = endpoint(progName, opts, caller);

		Trace trace = caller._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS))
			trace.put("    CALL " + protocol() + '(' + progName + ':' + longName + " @" + endpoint[0] + ':'
				+ endpoint[1] + ')');
		if (trace.traceIsOn(Trace.OPTIONS))
			trace.put(opts);

		ConversionAttributeSet cas = new ConversionAttributeSet();
		cas.isAscii = true;
		cas.isUnicode = true;
		cas.eglJavaFormat = javaFormat();
		byte[][] data = new byte[args.length][];
		try
		{
			CallerUtil.argsToBytes(args, new ByteStorage[args.length], cas, data);
		}
		catch (JavartException e)
		{
			CallerUtil.paramPassingError(progName, e, caller);
		}
		if (trace.traceIsOn(Trace.DATA))
		{
			trace.put("Data before the call.");
			for (byte[] arg : data)
				trace.putBytes(arg);
		}

		byte[][] reply = exchange(progName, longName, data, endpoint, caller);

		ByteStorage[] buffers = new ByteStorage[reply.length];
		for (int i = 0; i < buffers.length; i++)
		{
			buffers[i] = new ByteStorage(0);
			cas.apply(buffers[i]);
		}
		try
		{
			CallerUtil.bytesToArgs(reply, args, buffers, caller);
		}
		catch (JavartException e)
		{
			CallerUtil.paramPassingError(progName, e, caller);
		}
		if (trace.traceIsOn(Trace.DATA))
		{
			trace.put("Data after the call.");
			for (byte[] arg : reply)
				trace.putBytes(arg);
		}

		caller.egl__core__SysVar.errorCode.setValue("00000000");
		if (trace.traceIsOn(Trace.CALLS))
			trace.put("    CALL(" + progName + ") returned OK");
	}

	/**
	 * The host and port to send the call to: the location and server ID of the options, else
	 * the run unit properties.
	 */
	protected String[] endpoint(String progName, CallOptions options, Program caller) throws JavartException
	{
		String host = options.getLocation().trim();
		String port = options.getServerID() == null ? "" : options.getServerID().trim();
		if (host.length() == 0)
			host = caller._runUnit().getProperties().get(HOST_PROPERTY, "localhost");
		if (port.length() == 0)
			port = caller._runUnit().getProperties().get(PORT_PROPERTY, "");
		return new String[] { host, port };
	}

	/** Sends the request and reads the reply: the changed arguments, at most as many as were sent. */
	private byte[][] exchange(String progName, String longName, byte[][] data, String[] endpoint,
		Program caller)
		throws JavartException
	{
		int port = -1;
		try
		{
			port = Integer.parseInt(endpoint[1]);
		}
		catch (NumberFormatException e)
		{
			// Reported below as a connection error.
		}
		if (port <= 0 || port > 65535)
			CallerUtil.callError(progName, "EGL0081E",
				new Object[] { progName, endpoint[0], endpoint[1], "no valid port" }, caller);

		String errorId;
		String errorText;
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(endpoint[0], port));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeUTF(longName);
			out.writeBoolean(javaFormat());
			out.writeInt(data.length);
			for (byte[] arg : data)
			{
				out.writeInt(arg.length);
				out.write(arg);
			}
			out.flush();

			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			if (in.readInt() == 0)
			{
				// Buffers beyond the arguments sent have nothing to go to and are read and dropped.
				int count = in.readInt();
				byte[][] reply = new byte[Math.min(Math.max(count, 0), data.length)][];
				for (int i = 0; i < count; i++)
				{
					byte[] arg = new byte[in.readInt()];
					in.readFully(arg);
					if (i < reply.length)
						reply[i] = arg;
				}
				return reply;
			}
			errorId = in.readUTF();
			errorText = in.readUTF();
		}
		catch (IOException e)
		{
			CallerUtil.callError(progName, "EGL0081E",
				new Object[] { progName, endpoint[0], endpoint[1], String.valueOf(e) }, caller);
			return null;
		}
		CallerUtil.callError(progName, "EGL0082E", new Object[] { progName, errorId, errorText }, caller);
		return null;
	}
}
