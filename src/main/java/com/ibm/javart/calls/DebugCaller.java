package com.ibm.javart.calls;

/**
 * Calls a program that runs in the debugger (remote communication type 747). The debugger is reached
 * as the TCP/IP caller reaches its host (see TcpipCaller): the location and server ID of the options,
 * else the vgj.remote.* properties.
 */
public class DebugCaller extends JavaTcpipCaller
{
	private static final long serialVersionUID = 70L;

	public DebugCaller()
	{
	}

	protected String protocol()
	{
		return "DEBUG";
	}
}
