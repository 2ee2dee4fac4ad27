// Stand-in for com.ibm.cics.server.Channel of the IBM JCICS API, which is not available outside a
// CICS region.
package com.ibm.cics.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A channel of a task: named containers that a LINK passes to the program and gets back.
 */
public class Channel {

	private final String name;
	private final Map<String, Container> containers;

	Channel(String name, int expectedContainers) {
		this.name = name;
		this.containers = new LinkedHashMap<String, Container>(Math.max(expectedContainers, 1) * 2);
	}

	public String getName() {
		return name;
	}

	/** The container of this name; one that is not there raises CONTAINERERR. */
	public Container getContainer(String containerName) throws CicsConditionException {
		Container container = containers.get(containerName);
		if (container == null) {
			throw new CicsConditionException("CONTAINERERR", 10);
		}
		return container;
	}

	/** Makes an empty container; a name that is invalid or taken raises CONTAINERERR. */
	public Container createContainer(String containerName) throws CicsConditionException {
		if (containerName == null || containerName.isEmpty() || containerName.length() > 16) {
			throw new CicsConditionException("INVREQ", 4);
		}
		if (containers.containsKey(containerName)) {
			throw new CicsConditionException("CONTAINERERR", 2);
		}
		Container container = new Container(this, containerName);
		containers.put(containerName, container);
		return container;
	}

	/** Deletes the container; one that is not there raises CONTAINERERR. */
	public void deleteContainer(String containerName) throws CicsConditionException {
		if (containers.remove(containerName) == null) {
			throw new CicsConditionException("CONTAINERERR", 10);
		}
	}

	/** The containers' bytes by name, for a LINK. */
	Map<String, byte[]> contents() {
		Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
		for (Container container : containers.values()) {
			contents.put(container.getName(), container.data());
		}
		return contents;
	}

	/** Replaces the containers by those that the linked program left. */
	void replaceContents(Map<String, byte[]> contents) {
		containers.clear();
		for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
			Container container = new Container(this, entry.getKey());
			container.data = entry.getValue();
			containers.put(entry.getKey(), container);
		}
	}
}
