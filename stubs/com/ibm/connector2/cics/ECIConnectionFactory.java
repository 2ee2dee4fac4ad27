// Stand-in for com.ibm.connector2.cics.ECIConnectionFactory of the IBM CICS ECI resource adapter,
// which is not available here; an application server binds it in JNDI. Its connections run
// interactions (ECIInteraction) in the stand-in region com.ibm.javart.calls.standin.CicsRegion of
// this JVM. A connection's local transaction is a unit of work of that region. Bound in JNDI, it
// is kept as a Reference that its Maker turns back into a factory.
package com.ibm.connector2.cics;

import com.ibm.javart.calls.standin.CicsRegion;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResultSetInfo;

/**
 * Makes connections to the CICS region, with or without a user and password.
 */
public class ECIConnectionFactory implements ConnectionFactory {

	private static final long serialVersionUID = 70L;

	private Reference reference = new Reference(ECIConnectionFactory.class.getName(), Maker.class.getName(), null);

	public Connection getConnection() throws ResourceException {
		return new ECIConnection(null, null);
	}

	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		if (!(spec instanceof ECIConnectionSpec)) {
			throw new NotSupportedException("Not an ECIConnectionSpec: " + spec);
		}
		ECIConnectionSpec eci = (ECIConnectionSpec)spec;
		return new ECIConnection(eci.getUserName(), eci.getPassword());
	}

	public RecordFactory getRecordFactory() throws ResourceException {
		throw new NotSupportedException("Records are made by the application");
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("No metadata");
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}

	/** Makes the factory again from its JNDI reference, which a naming service binds. */
	public static class Maker implements ObjectFactory {
		public Object getObjectInstance(Object reference, Name name, Context context, Hashtable<?, ?> environment) {
			return new ECIConnectionFactory();
		}
	}

	/** A connection: its user, and the unit of work of its local transaction (0 when none). */
	public static class ECIConnection implements Connection {
		final String user;
		final String password;
		int unitOfWork;
		private boolean closed;

		ECIConnection(String user, String password) {
			this.user = user;
			this.password = password;
		}

		public Interaction createInteraction() throws ResourceException {
			checkOpen();
			return new ECIInteraction(this);
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			checkOpen();
			return new LocalTransaction() {
				public void begin() throws ResourceException {
					checkOpen();
					if (unitOfWork != 0) {
						throw new ResourceException("A local transaction is already active");
					}
					unitOfWork = CicsRegion.beginUnitOfWork();
				}

				public void commit() throws ResourceException {
					end();
				}

				public void rollback() throws ResourceException {
					end();
				}
			};
		}

		private void end() throws ResourceException {
			int token = unitOfWork;
			unitOfWork = 0;
			if (token == 0 || !CicsRegion.endUnitOfWork(token)) {
				throw new ResourceException("No active local transaction", "-8");
			}
		}

		public ConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("No metadata");
		}

		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("No result sets");
		}

		/** Closes the connection; an active local transaction is backed out. */
		public void close() throws ResourceException {
			if (unitOfWork != 0) {
				CicsRegion.endUnitOfWork(unitOfWork);
				unitOfWork = 0;
			}
			closed = true;
		}

		void checkOpen() throws ResourceException {
			if (closed) {
				throw new ResourceException("The connection is closed");
			}
		}
	}
}
