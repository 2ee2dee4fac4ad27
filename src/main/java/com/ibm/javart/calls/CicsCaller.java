package com.ibm.javart.calls;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.security.TeaEncrypter;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Executes ECI requests against a remote CICS system.
 */
abstract class CicsCaller implements Serializable 
{
	private static final long serialVersionUID = 70L;

	/**
	 * Neither field is assigned in this class; every error raised below is reported under them.
	 */
	protected String traceName;
	protected Program caller;

	/**
	 * Pairs an open gateway connection with the ECI request whose unit of work it carries, for one
	 * CICS system and transaction.
	 */
	protected class TransactionInfo 
	{
		protected JavaGateway eciConn;
		protected ECIRequest transaction;
		protected String systemName;
		protected String transactionID;

		TransactionInfo(JavaGateway ECIConn, ECIRequest localTransaction, String name, String tran) {
			eciConn = ECIConn;
			transaction = localTransaction;
			systemName = name;
			transactionID = tran;
		}
		
		// A String matches on the system name; a TransactionInfo matches on system name and transaction ID
		public boolean equals(Object obj) { 
			if (obj instanceof String) {
				String serverName = (String)obj;
				
				// The comparison ignores case, and systemName must not be null.
				return systemName.equalsIgnoreCase(serverName);
			}
			
			if (obj instanceof TransactionInfo) {
				TransactionInfo tInfo = (TransactionInfo)obj;
				return (systemName.equalsIgnoreCase(tInfo.systemName)
					   && transactionID.equalsIgnoreCase(tInfo.transactionID));
			}
			
			return false;
		}
	}

	protected static final String SSL_PROTOCOL_STRING = "ssl://";

	public CicsCaller() {
	}


	// Validates a call options
	protected static CallOptions validateCallOptions(Program caller, String traceName, CallOptions callOptions) throws JavartException
	{
		// A null or empty conversion table is replaced by the default. The passed options object
		// itself is changed and returned.
		if (callOptions.getConversionTable() == null || callOptions.getConversionTable().length() == 0)
			callOptions.setConversionTable(CallerUtil.defaultConversionTable());
		
		// Validate and convert remote CTG port
		try
		{
			// The port is parsed only to validate it, and the value is discarded. A null port also
			// ends in EGL0058E, because any exception is caught.
			Integer.valueOf(callOptions.getCtgPort().trim()).intValue();			
		}
		catch (Exception ex)
		{	
			 CallerUtil.callError(traceName, "EGL0058E", new Object[]{callOptions.getCtgPort()}, caller);
		}
		
		// Validate key store and key store password for remote communication type 28
		if (callOptions.getRemoteComType() == 28)
		{
			// Type 28 is the only type that takes key store settings here. Both must be non-blank,
			// so a password of "  " fails.
			String keyStore = callOptions.getCtgKeyStore();
			String keyStorePword = callOptions.getCtgKeyStorePassword();
			if (keyStore == null || keyStore.trim().length() == 0 ||
				keyStorePword == null || keyStorePword.trim().length() == 0)
				 CallerUtil.callError(traceName, "EGL0057E", null, caller);
		}
		return callOptions;
	}

	/**
	 * A CICS transaction is being flowed which does not explicitly issue UOW services. A unit Of work will automatically be built for it at the server.
	 */
	protected byte[] handleServerUOW(RunUnit runUnit, String transName, byte[] commarea, CallOptions callOptions) throws JavartException 
	{
		// Get a connection
		String keyStore = null;
		String keyStorePword = null;
		// Key store values are passed only for type 28, so other types get a plain connection.
		if(callOptions.getRemoteComType() == 28)
		{
			keyStore = callOptions.getCtgKeyStore();
			keyStorePword = callOptions.getCtgKeyStorePassword();
		}
		JavaGateway conn = getOpenConnection(callOptions.getCtgLocation(), callOptions.getCtgPort(), keyStore, keyStorePword);
		
		// Build the ECI request
		ECIRequest gatewayTran = getTransaction(transName, commarea, callOptions, null);
		try {
			Trace trace = caller._runUnit().getTrace();
			if (trace != null && trace.traceIsOn(Trace.CALLS))
			{
				// The password is never traced; only a fixed mask is written.
				StringBuilder traceText = new StringBuilder("    Server UnitOfWork(")
					.append(transName)
					.append(")")
					.append(JavartUtil.LINE_SEPARATOR)
					.append("        Remote User ID: ")
					.append(gatewayTran.Userid)
					.append(JavartUtil.LINE_SEPARATOR)
					.append("        Remote Password: ********");
				trace.put(traceText.toString());
			}
			// Execute the request
			callTransaction(runUnit, conn, gatewayTran);
		}
		catch (JavartException ex) {
			// Close errors are not reported on this path, so the original failure is the one that
			// propagates.
			closeConnection(conn, false);
			throw ex;
		}		
		closeConnection(conn, true);
		// Holds the commarea as returned by the server after the flow.
		return gatewayTran.Commarea;
	}

	// Gets a remote transaction
	protected ECIRequest getTransaction(String transName, byte[] commarea, CallOptions callOptions, TransactionInfo transInfo) throws JavartException
	{
		String serverName = callOptions.getLocation();
		String userID = CallerUtil.getRemoteUserId(callOptions.getUserId(),caller);
		String password = CallerUtil.getRemotePassword(callOptions.getPassword(),caller);
		String sysName = callOptions.getServerID();
		if(sysName==null)
			sysName = "";
		ECIRequest transaction;

		// With LUW control 1 each request stands alone: no connection is opened here and transInfo
		// is not touched.
		if (callOptions.getLuwControl() == 1)
		{
			// Non-extended request with a new logical unit of work
			transaction = new ECIRequest(12,
										 serverName,
										 userID,
										 password,
										 transName,
										 sysName,
										 commarea,
										 commarea.length,
										 0,
										 0);
			return transaction;
		}
		String ctgLocation = callOptions.getCtgLocation();
		String ctgPort = callOptions.getCtgPort().trim();
		String keyStore = null;
		String keyStorePword = null;
		if(callOptions.getRemoteComType() == 28)
		{
			keyStore = callOptions.getCtgKeyStore();
			keyStorePword = callOptions.getCtgKeyStorePassword();
		}

		// Get a connection
		transInfo.eciConn = getOpenConnection(ctgLocation, ctgPort, keyStore, keyStorePword);

		// Construct the extended ECI request object with a new logical unit of work
		transInfo.transaction = new ECIRequest(12,
												  serverName,
												  userID,
												  password,
												  transName,
												  sysName,
												  commarea,
												  commarea.length,
												  1,
												  0);
		return transInfo.transaction;
	}

	// Gets a remote extended mode transaction (extended mode means that the returned ECI request is for a continuing transaction)
	protected ECIRequest getTransactionExtended(String transName, byte[] commarea, CallOptions callOptions, TransactionInfo transInfo) throws JavartException
	{
		// transInfo.transaction must hold the prior request of this unit of work. Its LUW token is
		// carried into the new request, which then replaces it.
		String serverName = callOptions.getLocation();
		String userID = CallerUtil.getRemoteUserId(callOptions.getUserId(),caller);
		String password = CallerUtil.getRemotePassword(callOptions.getPassword(),caller);
		String sysName = callOptions.getServerID();
		if(sysName==null)
			sysName = "";

		// Construct the extended ECI request object, reusing the current LUW token
		transInfo.transaction = new ECIRequest(12,
												  serverName,
												  userID,
												  password,
												  transName,
												  sysName,
												  commarea,
												  commarea.length,
												  1,
												  transInfo.transaction.Luw_Token);
		return transInfo.transaction;
	}

	// Closes CICS connection
	public void closeConnection(JavaGateway conn, boolean shouldReport) throws JavartException {
		try {
			// A null connection is ignored.
			if (conn != null)
				conn.close();
		}
		catch (IOException e) {
			// Failures while closing are dropped unless shouldReport is set.
			if (shouldReport) {
				 Object[] msgInserts = new Object[] { conn.getAddress(), Integer.valueOf(conn.getPort()).toString(), e };
				 CallerUtil.callError(traceName, "EGL0060E", msgInserts, caller);
			}
		}
	}

	public JavaGateway getOpenConnection(String ctgLocation, String ctgPort) throws JavartException {
		return getOpenConnection(ctgLocation, ctgPort, null, null);
	}
	
	// Opens a connection to CICS
	public JavaGateway getOpenConnection(String ctgLocation, String ctgPort, String keyStore, String keyStorePword) throws JavartException 
	{
		int port = -1;
		JavaGateway conn = null;
		try {
			port = Integer.valueOf(ctgPort.trim()).intValue();

			if((keyStore != null && keyStore.trim().length() != 0) || (keyStorePword != null && keyStorePword.trim().length() != 0))
			{
				// Prepend ssl protocol if the url location does
				// not already specify the protocol
				if(!ctgLocation.toLowerCase().trim().startsWith(SSL_PROTOCOL_STRING))
					ctgLocation = SSL_PROTOCOL_STRING + ctgLocation;
					
				// Decrypt the preference value
				keyStorePword = CallerUtil.decrypt(keyStorePword);
				
				// Set the key ring location properties
				Properties props = new Properties();
				// The gateway receives the key store password after it has been decrypted.
				props.setProperty("SslKeyRingClass",keyStore);
				props.setProperty("SslKeyRingPassword",keyStorePword);
				
				conn = new JavaGateway(ctgLocation, port, props);
			}
			else
			{
				conn = new JavaGateway(ctgLocation, port);
			}

			// Opens only if the gateway is not already open.
			if (!conn.isOpen()){
				conn.open();
			}
		}
		catch (NumberFormatException nfe) {
			// A non-numeric port is reported as EGL0058E, and an I/O failure while opening as
			// EGL0059E.
			Object[] msgInserts = new Object[] {   ctgPort };
			CallerUtil.callError(traceName, "EGL0058E", msgInserts, caller);
		}
		catch (IOException e) {
			Object[] msgInserts = new Object[] { ctgLocation, ctgPort, e };
			CallerUtil.callError(traceName, "EGL0059E", msgInserts, caller);
		}
		return conn;
	}

	// Calls a CICS transaction
	protected void callTransaction(RunUnit runUnit, JavaGateway conn, ECIRequest eciRequest) throws JavartException 
	{
		// Starts at -1 so that at most two logon retries follow a -27. The first -27 makes it 0,
		// the second 1, and a third (2) falls through to checkReturnCode and EGL0066E. That allows
		// at most three flows.
		int retryCount = -1;
		//variables to manage optional logon callbacks 
		boolean authenticationRetry = false;//Retry logical flag
		boolean saveLogon = false;//flag to save logon of the current request
		
		//If we support logon processing, prepopulate the eciRequest with the saved userid and passwd
		if (runUnit.getLogonProvider() != null)
		{
			if (eciRequest.Program != null){
				// This request involves program execution and not just a SYNC POINT or ROLL BACK request.
				// If we have saved logon information, use it.
				String[] logon = runUnit.getLogonProvider().getSavedRemoteLogonInfo(caller, eciRequest.Server);				
				if (logon != null){
					eciRequest.Userid = logon[0];
					// A saved password goes through decrypt before it is placed in the request.
					eciRequest.Password = CallerUtil.decrypt(logon[1]);
				}
			}	
		}
		
		//now we can execute the flow, prompting and/or saving logons as we need to
		while (true) 
		{
			// If we are retrying the authentication, request the Logon information and set it in eciRequest object
			if (authenticationRetry && runUnit.getLogonProvider() != null)
			{				
				// Request a logon	
				String[] logon = runUnit.getLogonProvider().getRemoteLogon(caller, eciRequest.Server, eciRequest.Userid);
				// The prompt is given the current user ID. The reply holds the user ID, the
				// password and a save flag, all as text.
				eciRequest.Userid = logon[0];
				eciRequest.Password = CallerUtil.decrypt(logon[1]);
				saveLogon = Boolean.valueOf(logon[2]); //whether the logon should be saved
				authenticationRetry = false;
			}
			try 
			{				
				// Attempt to execute flow at server
				conn.flow(eciRequest);
			}
			catch (IOException e) {
				// Extend_Mode 2 is reported as a commit failure and 4 as a backout failure, as
				// checkReturnCode also does.
				if (eciRequest.Extend_Mode == 2) {
					// Commit
					 Object[] msgInserts = new Object[] { Integer.toString(eciRequest.Cics_Rc) };
					 CallerUtil.callError(traceName, "EGL0069E", msgInserts, caller);
				}
				else if (eciRequest.Extend_Mode == 4) {
					// Backout
					 Object[] msgInserts = new Object[] { Integer.toString(eciRequest.Cics_Rc) };
					 CallerUtil.callError(traceName, "EGL0070E", msgInserts, caller);
				}
				else {
					// Call transaction
					 Object[] msgInserts = new Object[] { eciRequest.Server, e.getMessage() };
					 CallerUtil.callError(traceName, "EGL0071E", msgInserts, caller);
				}
			}//catch

			// Check for resource security return code (-27) from server
			if (runUnit.getLogonProvider() != null && eciRequest.Cics_Rc == -27)
			{ 	
				//flag a retry
				authenticationRetry = true;
				// Without a logon provider, -27 goes straight to checkReturnCode.
				retryCount++;
				if (authenticationRetry && retryCount < 2)
					continue;
			}
			
			// Validate the call return code, raising an exception on error.
			checkReturnCode(eciRequest);

			//now, save the current successful logon
			if (eciRequest.Cics_Rc == 0 && saveLogon)
			{
				// Encrypt the password with TEA before saving it
				String currentPasswordEncrypted = new StringBuilder("crypto:")
					.append(new TeaEncrypter().encrypt(eciRequest.Password)).toString();
				// A logon is saved only if a prompt in this call supplied it with its save flag
				// set, and only after the flow returned rc 0. The password is stored as "crypto:"
				// followed by its TEA encryption.
				runUnit.getLogonProvider().saveRemoteLogon(caller, eciRequest.Server, eciRequest.Userid, currentPasswordEncrypted);
			}
			break;//success, we can get out now
		}//while
	}

	private void checkReturnCode(ECIRequest eciRequest) throws JavartException 
	{
		// Rc 0 is success; every other code is raised as an EGL error.
		if (eciRequest.Cics_Rc == 0)
			return;

		// Construct message inserts
		 Object[] msgInserts = new Object[] {   (eciRequest.Program != null ? eciRequest.Program 
			 	: 	(eciRequest.Extend_Mode == 2)   ? "[commit]" 
		 		:	(eciRequest.Extend_Mode == 4) ? "[rollback]" : ""),
		 	eciRequest.Server,
		 	eciRequest.Userid,
		 	Integer.toString(eciRequest.Cics_Rc),
			eciRequest.Abend_Code };

		// Check for specific errors based on return code
		switch (eciRequest.Cics_Rc)
		{
			// The inserts are, in order: the program (or a [commit]/[rollback] label, else empty),
			// server, user ID, rc and abend code.
			case -27: CallerUtil.callError(traceName, "EGL0066E", msgInserts, caller); break;
			case -3:  CallerUtil.callError(traceName, "EGL0061E", msgInserts, caller); break;
			case -4:  CallerUtil.callError(traceName, "EGL0062E", msgInserts, caller); break;
			case -6:  CallerUtil.callError(traceName, "EGL0063E", msgInserts, caller); break;
			// The abend code takes the user ID slot for this message.
			case -7:  msgInserts[2] = msgInserts[4];
					  CallerUtil.callError(traceName, "EGL0064E", msgInserts, caller); break;
			case -22: CallerUtil.callError(traceName, "EGL0065E", msgInserts, caller); break;
			case -28: CallerUtil.callError(traceName, "EGL0067E", msgInserts, caller); break;
			default:
			{
				// Commit and backout messages take the rc as their first insert, in place of the
				// program label.
				if (eciRequest.Extend_Mode == 2) {
					// Commit
					msgInserts[0] = msgInserts[3]; // extract rc
					 CallerUtil.callError(traceName, "EGL0069E", msgInserts, caller);
					break;
				}
				else if (eciRequest.Extend_Mode == 4) {
					// Backout
					msgInserts[0] = msgInserts[3]; // extract rc
					CallerUtil.callError(traceName, "EGL0070E", msgInserts, caller);
					break;
				}
				// Otherwise a default message applies
 				CallerUtil.callError(traceName, "EGL0068E", msgInserts, caller);
			}
		}
	}
}
