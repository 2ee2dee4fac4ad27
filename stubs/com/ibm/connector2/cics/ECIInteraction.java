// Stand-in for the interaction of the IBM CICS ECI resource adapter, which is not available
// here. execute hands the record to the program of the stand-in region
// (com.ibm.javart.calls.standin.CicsRegion): an ECIChannelRecord as the channel, a Streamable
// record as the COMMAREA. A program that is not defined or that ends abnormally raises
// CICSTxnAbendException; a user the region refuses, or a CICS return code that the program
// answers, a ResourceException with that return code as its error code.
package com.ibm.connector2.cics;

import com.ibm.javart.calls.standin.CicsRegion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.Streamable;

/**
 * Runs CICS programs on a connection.
 */
public class ECIInteraction implements Interaction {

	private final ECIConnectionFactory.ECIConnection connection;
	private boolean closed;

	ECIInteraction(ECIConnectionFactory.ECIConnection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void close() throws ResourceException {
		closed = true;
	}

	/**
	 * Runs the spec's program on the input record and puts the result in the output record. The
	 * program runs in the connection's local transaction, if one is active, else in a unit of
	 * work of its own.
	 */
	@SuppressWarnings("unchecked")
	public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
		if (closed) {
			throw new ResourceException("The interaction is closed");
		}
		connection.checkOpen();
		if (!(spec instanceof ECIInteractionSpec)) {
			throw new NotSupportedException("Not an ECIInteractionSpec: " + spec);
		}
		ECIInteractionSpec eci = (ECIInteractionSpec)spec;
		if (!CicsRegion.authorized(connection.user, connection.password)) {
			throw new ResourceException("Security error for user " + connection.user, "-27");
		}
		CicsRegion.Link link;
		if (input instanceof ECIChannelRecord) {
			Map<String, byte[]> containers = new LinkedHashMap<String, byte[]>();
			for (Object name : ((ECIChannelRecord)input).keySet()) {
				Object value = ((ECIChannelRecord)input).get(name);
				if (!(value instanceof byte[])) {
					throw new NotSupportedException("Container " + name + " does not hold bytes");
				}
				containers.put(String.valueOf(name), ((byte[])value).clone());
			}
			link = new CicsRegion.Link(eci.getFunctionName(), eci.getTPNName(), input.getRecordName(), containers);
		} else if (input instanceof Streamable) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				((Streamable)input).write(bytes);
			} catch (IOException e) {
				throw new ResourceException(e);
			}
			link = new CicsRegion.Link(eci.getFunctionName(), eci.getTPNName(), bytes.toByteArray());
		} else {
			throw new NotSupportedException("Unsupported record: " + input);
		}

		CicsRegion.run(link, connection.unitOfWork == 0);
		if (link.programNotDefined()) {
			throw new CICSTxnAbendException("AEI0");
		}
		if (link.abendCode() != null) {
			throw new CICSTxnAbendException(link.abendCode());
		}
		if (link.returnCode() != 0) {
			throw new ResourceException("Program " + link.program() + " answered " + link.returnCode(),
				String.valueOf(link.returnCode()));
		}

		if (output instanceof ECIChannelRecord && link.containers() != null) {
			ECIChannelRecord channel = (ECIChannelRecord)output;
			channel.clear();
			for (Map.Entry<String, byte[]> container : link.containers().entrySet()) {
				channel.put(container.getKey(), container.getValue());
			}
		} else if (output instanceof Streamable && link.commarea() != null) {
			try {
				((Streamable)output).read(new ByteArrayInputStream(link.commarea()));
			} catch (IOException e) {
				throw new ResourceException(e);
			}
		} else {
			throw new NotSupportedException("Unsupported output record: " + output);
		}
		return true;
	}

	public Record execute(InteractionSpec spec, Record input) throws ResourceException {
		throw new NotSupportedException("Give an output record");
	}

	public ResourceWarning getWarnings() throws ResourceException {
		return null;
	}

	public void clearWarnings() throws ResourceException {
	}
}
