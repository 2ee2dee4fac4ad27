// Stand-in for com.ibm.cics.server.Program of the IBM JCICS API, which is not available outside a
// CICS region. A LINK runs the program of the stand-in region
// (com.ibm.javart.calls.standin.CicsRegion) in the current task: a program that is not defined
// raises PGMIDERR, an abend becomes an AbendException, and a CICS return code that the program
// answers a condition with that RESP2.
package com.ibm.cics.server;

import com.ibm.javart.calls.standin.CicsRegion;

/**
 * A program to LINK to, with the options of the LINK.
 */
public class Program {

	private String name;
	private boolean syncOnReturn;
	private String transId;

	public void setName(String name) {
		this.name = name;
	}

	/** Whether the linked program runs in a unit of work of its own that ends on return (SYNCONRETURN). */
	public void setSyncOnReturn(boolean syncOnReturn) {
		this.syncOnReturn = syncOnReturn;
	}

	/** The system that runs the program: there is one region here, so any ID reaches it. */
	public void setSysId(String sysId) {
	}

	/** The transaction under which a remote program runs. */
	public void setTransId(String transId) {
		this.transId = transId;
	}

	/** Links to the program with the COMMAREA, which comes back changed in place. */
	public void link(byte[] commarea) throws CicsConditionException {
		CicsRegion.Link link = new CicsRegion.Link(name, transId, commarea);
		run(link);
	}

	/** Links to the program with the channel, which holds the program's containers afterwards. */
	public void link(Channel channel) throws CicsConditionException {
		CicsRegion.Link link = new CicsRegion.Link(name, transId, channel.getName(), channel.contents());
		run(link);
		channel.replaceContents(link.containers());
	}

	private void run(CicsRegion.Link link) throws CicsConditionException {
		if (Task.getTask() == null) {
			throw new CicsConditionException("INVREQ", 200);
		}
		CicsRegion.run(link, syncOnReturn);
		if (link.programNotDefined()) {
			throw new CicsConditionException("PGMIDERR", 3);
		}
		if (link.abendCode() != null) {
			throw new AbendException(link.abendCode());
		}
		if (link.returnCode() != 0) {
			throw new CicsConditionException("Program " + name + " answered", link.returnCode());
		}
	}
}
