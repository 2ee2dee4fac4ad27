/*
 * Stand-in for a CICS region, which cannot be had here. The stand-in gateway
 * (CicsGatewayListener behind com.ibm.ctg.client.JavaGateway), the stand-in JCICS
 * (com.ibm.cics.server.Program.link) and the stand-in J2C resource adapter
 * (com.ibm.connector2.cics.ECIInteraction) all link to the programs of this one region in the
 * JVM. A region program is a Java class with a public no-argument constructor that implements
 * CicsRegion.RegionProgram; system property cics.region.program.NAME names the class of the
 * program NAME. Each LINK runs a new instance on the COMMAREA bytes, changed in place, or on the
 * containers of the channel. System property cics.region.users (user:password pairs separated by
 * commas) turns on the security check of the gateway and J2C requests; unset, anyone may run
 * programs. The region also keeps the open units of work of extended requests by token.
 */
package com.ibm.javart.calls.standin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The region: its programs, its users and its units of work.
 */
public final class CicsRegion {

	/** The prefix of the system property that names the class of a region program. */
	public static final String PROGRAM_PROPERTY = "cics.region.program.";
	/** The system property that lists the users of the region as user:password pairs. */
	public static final String USERS_PROPERTY = "cics.region.users";

	/** The abend code of a program that ended with an exception other than an abend. */
	public static final String PROGRAM_CHECK = "ASRA";

	private static final Set<Integer> openUnits = new HashSet<Integer>();
	private static int lastToken;

	private CicsRegion() {
	}

	/** A program of the region. */
	public interface RegionProgram {
		/**
		 * Runs on the LINK's COMMAREA or channel. It may answer with a CICS return code
		 * (Link.answer) or end abnormally (Link.abend); any other exception is a program check.
		 */
		void run(Link link) throws Exception;
	}

	/** An abnormal end of a region program, with its four-character abend code. */
	public static final class Abend extends RuntimeException {
		private static final long serialVersionUID = 70L;

		private final String code;

		public Abend(String code) {
			super("abend " + code);
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * One LINK: what the program gets (name, COMMAREA or channel's containers) and its answer
	 * (return code, abend code, or that the program is not defined in the region).
	 */
	public static final class Link {
		private final String program;
		private final byte[] commarea;
		private final Map<String, byte[]> containers;
		private int returnCode;
		private String abendCode;
		private boolean notDefined;

		/** A LINK with a COMMAREA, which the program changes in place. */
		public Link(String program, String transId, byte[] commarea) {
			this(program, commarea, null);
		}

		/** A LINK with a channel: its containers by name, which the program reads and changes. */
		public Link(String program, String transId, String channelName, Map<String, byte[]> containers) {
			this(program, null, containers);
		}

		private Link(String program, byte[] commarea, Map<String, byte[]> containers) {
			this.program = program == null ? "" : program.trim();
			this.commarea = commarea;
			this.containers = containers;
		}

		public String program() {
			return program;
		}

		/** The COMMAREA, or null for a LINK with a channel. */
		public byte[] commarea() {
			return commarea;
		}

		/** The channel's containers by name, or null for a LINK with a COMMAREA. */
		public Map<String, byte[]> containers() {
			return containers;
		}

		/** Ends the LINK with a CICS return code instead of 0. */
		public void answer(int code) {
			returnCode = code;
		}

		/** Ends the program abnormally with the abend code. */
		public void abend(String code) {
			throw new Abend(code);
		}

		public int returnCode() {
			return returnCode;
		}

		/** The abend code, or null when the program ended normally. */
		public String abendCode() {
			return abendCode;
		}

		/** Whether no program of that name is defined in the region. */
		public boolean programNotDefined() {
			return notDefined;
		}
	}

	/**
	 * Runs the LINK's program: a new instance of the class that its property names. A program
	 * without a class that can be made is not defined; an abend or another exception ends it
	 * abnormally.
	 */
	public static void run(Link link) {
		RegionProgram program;
		try {
			String className = System.getProperty(PROGRAM_PROPERTY + link.program);
			if (className == null) {
				link.notDefined = true;
				return;
			}
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			program = (RegionProgram)Class.forName(className, true,
				loader != null ? loader : CicsRegion.class.getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			link.notDefined = true;
			return;
		}
		try {
			program.run(link);
		} catch (Abend e) {
			link.abendCode = e.getCode();
		} catch (Exception e) {
			link.abendCode = PROGRAM_CHECK;
		}
	}

	/**
	 * Runs the LINK's program as run(Link) does; with ownUnitOfWork, in a unit of work of its own
	 * that ends when the program does.
	 */
	public static void run(Link link, boolean ownUnitOfWork) {
		int unitOfWork = ownUnitOfWork ? beginUnitOfWork() : 0;
		try {
			run(link);
		} finally {
			if (unitOfWork != 0) {
				endUnitOfWork(unitOfWork);
			}
		}
	}

	/** Whether the user may run programs: always when no users are set, else by password. */
	public static boolean authorized(String user, String password) {
		String users = System.getProperty(USERS_PROPERTY);
		if (users == null) {
			return true;
		}
		for (String entry : users.split(",")) {
			int colon = entry.indexOf(':');
			if (colon > 0 && entry.substring(0, colon).trim().equals(user == null ? "" : user.trim())
					&& entry.substring(colon + 1).equals(password == null ? "" : password)) {
				return true;
			}
		}
		return false;
	}

	/** Begins a unit of work and gives its token. */
	public static synchronized int beginUnitOfWork() {
		lastToken++;
		openUnits.add(lastToken);
		return lastToken;
	}

	/** Whether the unit of work of the token is open. */
	public static synchronized boolean isOpen(int token) {
		return openUnits.contains(token);
	}

	/** Ends (commits or backs out) the unit of work; false when it is not open. */
	public static synchronized boolean endUnitOfWork(int token) {
		return openUnits.remove(token);
	}

	/** The number of units of work that are open. */
	public static synchronized int openUnitsOfWork() {
		return openUnits.size();
	}
}
