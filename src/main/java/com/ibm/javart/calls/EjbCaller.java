package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

import java.net.URI;

/**
 * Calls a Java program through an EJB session bean, selected by a provider URL in the linkage
 * options. The host and port of the URL (as in iiop://host:port) name the system that runs the
 * program, which is reached as the TCP/IP caller reaches its host (see TcpipCaller); a URL
 * without them leaves the location and server ID of the options, else the vgj.remote.*
 * properties.
 */
public class EjbCaller extends JavaTcpipCaller
{
	private static final long serialVersionUID = 70L;

	public EjbCaller()
	{
	}

	protected String protocol()
	{
		return "EJB";
	}

	protected String[] endpoint(String progName, CallOptions options, Program caller) throws JavartException
	{
		String[] endpoint = super.endpoint(progName, options, caller);
		try
		{
			URI uri = new URI(options.getProviderURL().trim());
			if (uri.getHost() != null)
				endpoint[0] = uri.getHost();
			if (uri.getPort() > 0)
				endpoint[1] = String.valueOf(uri.getPort());
		}
		catch (Exception e)
		{
			// A URL that does not parse names no host.
		}
		return endpoint;
	}
}
