// Stand-in for com.ibm.cics.server.Container of the IBM JCICS API, which is not available outside
// a CICS region.
package com.ibm.cics.server;

/**
 * A named block of bytes in a channel.
 */
public class Container {

	private final Channel channel;
	private final String name;
	byte[] data = new byte[0];

	Container(Channel channel, String name) {
		this.channel = channel;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** A copy of the container's bytes. */
	public byte[] get() throws CicsConditionException {
		return data.clone();
	}

	public void put(byte[] bytes) throws CicsConditionException {
		data = bytes == null ? new byte[0] : bytes.clone();
	}

	public void delete() throws CicsConditionException {
		channel.deleteContainer(name);
	}

	byte[] data() {
		return data;
	}
}
