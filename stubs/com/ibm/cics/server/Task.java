// Stand-in for com.ibm.cics.server.Task of the IBM JCICS API, which is not available outside a
// CICS region. A task is bound to the thread that CICSExecutorService.runAsCICS started; it
// holds the channels that the task made, by name.
package com.ibm.cics.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The CICS task that the current thread runs.
 */
public class Task {

	private static final ThreadLocal<Task> CURRENT = new ThreadLocal<Task>();

	private final Map<String, Channel> channels = new HashMap<String, Channel>();

	private Task() {
	}

	/** The task of the current thread, or null outside a CICS task. */
	public static Task getTask() {
		return CURRENT.get();
	}

	/** Runs the work as a new task of the current thread. */
	static void runAsTask(Runnable work) {
		CURRENT.set(new Task());
		try {
			work.run();
		} finally {
			CURRENT.remove();
		}
	}

	/** The channel of this name that the task made, or null. */
	public Channel getChannel(String name) {
		return channels.get(name);
	}

	/**
	 * Makes a channel of the task; a name must have 1 to 16 characters. The expected number of
	 * containers sizes it.
	 */
	public Channel createChannel(String name, int containers) throws ChannelErrorException {
		if (name == null || name.isEmpty() || name.length() > 16) {
			throw new ChannelErrorException(1);
		}
		Channel channel = new Channel(name, containers);
		channels.put(name, channel);
		return channel;
	}
}
