// Stand-in for com.ibm.ctg.client.Channel of the IBM CICS Transaction Gateway client, which is
// not available here. A channel and container name has 1 to 16 characters.
package com.ibm.ctg.client;

import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.ctg.client.exceptions.ContainerException;
import com.ibm.ctg.client.exceptions.ContainerNotFoundException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named containers that an ECI request sends to a program instead of a COMMAREA; after the
 * flow it holds the containers that the program left.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String name;
	private final Map<String, Container> containers = new LinkedHashMap<String, Container>();

	public Channel(String name) throws ChannelException {
		if (!validName(name)) {
			throw new ChannelException("Invalid channel name: " + name);
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Adds a BIT container; a name that is invalid or taken is refused. */
	public Container createContainer(String containerName, byte[] data) throws ContainerException {
		if (!validName(containerName) || containers.containsKey(containerName)) {
			throw new ContainerException("Cannot create container " + containerName + " in channel " + name);
		}
		Container container = new Container(containerName, data == null ? new byte[0] : data.clone());
		containers.put(containerName, container);
		return container;
	}

	public Container getContainer(String containerName) throws ContainerNotFoundException, ContainerException {
		Container container = containers.get(containerName);
		if (container == null) {
			throw new ContainerNotFoundException("Container " + containerName + " not found in channel " + name);
		}
		return container;
	}

	/** The containers' bytes by name, for the flow. */
	Map<String, byte[]> contents() {
		Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
		for (Container container : containers.values()) {
			contents.put(container.getName(), container.data());
		}
		return contents;
	}

	/** Replaces the containers by those of the reply. */
	void replaceContents(Map<String, byte[]> contents) {
		containers.clear();
		for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
			containers.put(entry.getKey(), new Container(entry.getKey(), entry.getValue()));
		}
	}

	private static boolean validName(String name) {
		return name != null && name.length() > 0 && name.length() <= 16;
	}
}
