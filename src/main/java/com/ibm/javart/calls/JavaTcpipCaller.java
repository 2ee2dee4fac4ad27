package com.ibm.javart.calls;

/**
 * Calls a Java program on another system over TCP/IP (remote communication type 19 for a Java
 * program), as TcpipCaller does, with the arguments in the runtime's own data format.
 */
public class JavaTcpipCaller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public JavaTcpipCaller()
	{
	}

	protected String protocol()
	{
		return "JAVATCPIP";
	}

	protected boolean javaFormat()
	{
		return true;
	}
}
