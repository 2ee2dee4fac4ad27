// Stand-in for com.ibm.ctg.client.Container of the IBM CICS Transaction Gateway client, which is
// not available here. Only BIT containers (bytes) are made.
package com.ibm.ctg.client;

import com.ibm.ctg.client.exceptions.ContainerException;

import java.io.Serializable;

/**
 * A named block of bytes in a channel.
 */
public class Container implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String name;
	private final byte[] data;

	Container(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	/** A copy of the container's bytes. */
	public byte[] getBITData() throws ContainerException {
		return data.clone();
	}

	byte[] data() {
		return data;
	}
}
