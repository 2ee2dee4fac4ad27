package com.ibm.javart.calls;

import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

/**
 * The linkage options of a call: how the called program is reached (the remote communication
 * type and program type), where (location, server ID, provider URL, CICS Transaction Gateway),
 * under which name (alias, package), with which data conversion and as which user. Generated
 * code builds one per call statement; a linkage table builds one per entry.
 */
public class CallOptions implements Serializable, Cloneable {

	private static final long serialVersionUID = 70L;

	private String alias;
	private int linkType;
	private int parmForm;
	private String packageName;
	private String conversionTable;
	private String ctgKeyStore;
	private String ctgKeyStorePassword;
	private String ctgLocation;
	private String ctgPort;
	private String library;
	private String location;
	private int luwControl;
	private int remotePgmType;
	private String serverID;
	private String providerURL;
	private String linkageTable;
	private String linkageKey;
	private int remoteComType;
	private String userId;
	private String password;

	/**
	 * @param alias the name of the program at the target, or empty for the called name
	 * @param linkType the kind of call statement
	 * @param parmForm how the arguments are passed (4 for a CICS channel)
	 * @param packageName the package of a called Java program
	 * @param conversionTable the data conversion for the target system
	 * @param ctgKeyStore the key store for an SSL connection to the CICS Transaction Gateway
	 * @param ctgKeyStorePassword its password
	 * @param ctgLocation the host of the CICS Transaction Gateway
	 * @param ctgPort its port
	 * @param library the library of the program on IBM i
	 * @param location the system or host that runs the program
	 * @param luwControl 1 when the server ends the unit of work, else the client
	 * @param remotePgmType 1 for a native (non-Java) program
	 * @param serverID the server on the location; for TCP/IP, the port
	 * @param providerURL the URL of an EJB naming provider, or empty
	 * @param linkageTable the linkage table that a runtime-bound call looks the program up in
	 * @param linkageKey the entry of the linkage table, or empty for the program name
	 * @param remoteComType the remote communication type (0 for runtime binding)
	 */
	public CallOptions(String alias, int linkType, int parmForm, String packageName, String conversionTable,
			String ctgKeyStore, String ctgKeyStorePassword, String ctgLocation, String ctgPort, String library,
			String location, int luwControl, int remotePgmType, String serverID, String providerURL,
			String linkageTable, String linkageKey, int remoteComType) {
		this.alias = alias;
		this.linkType = linkType;
		this.parmForm = parmForm;
		this.packageName = packageName;
		this.conversionTable = conversionTable;
		this.ctgKeyStore = ctgKeyStore;
		this.ctgKeyStorePassword = ctgKeyStorePassword;
		this.ctgLocation = ctgLocation;
		this.ctgPort = ctgPort;
		this.library = library;
		this.location = location;
		this.luwControl = luwControl;
		this.remotePgmType = remotePgmType;
		this.serverID = serverID;
		this.providerURL = providerURL;
		this.linkageTable = linkageTable;
		this.linkageKey = linkageKey;
		this.remoteComType = remoteComType;
	}

	/** A copy that can be changed without changing this one. */
	public CallOptions copy() {
		try {
			return (CallOptions)clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getAlias() {
		return alias;
	}

	public int getParmForm() {
		return parmForm;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	public String getConversionTable() {
		return conversionTable;
	}

	public void setConversionTable(String conversionTable) {
		this.conversionTable = conversionTable;
	}

	public String getCtgKeyStore() {
		return ctgKeyStore;
	}

	public String getCtgKeyStorePassword() {
		return ctgKeyStorePassword;
	}

	public String getCtgLocation() {
		return ctgLocation;
	}

	public String getCtgPort() {
		return ctgPort;
	}

	/** The location, never null. */
	public String getLocation() {
		return location == null ? "" : location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getLuwControl() {
		return luwControl;
	}

	public void setLuwControl(int luwControl) {
		this.luwControl = luwControl;
	}

	public int getRemotePgmType() {
		return remotePgmType;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public String getLinkageTable() {
		return linkageTable;
	}

	public String getLinkageKey() {
		return linkageKey;
	}

	public int getRemoteComType() {
		return remoteComType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The options one to a line, for the trace; the password is masked. */
	public String toString() {
		String nl = JavartUtil.LINE_SEPARATOR;
		return "Call Options" + nl
			+ "   Alias: " + alias + nl
			+ "   PackageName: " + packageName + nl
			+ "   RemoteComType: " + remoteComType + nl
			+ "   RemotePgmType: " + remotePgmType + nl
			+ "   Location: " + location + nl
			+ "   ServerID: " + serverID + nl
			+ "   ParmForm: " + parmForm + nl
			+ "   LuwControl: " + luwControl + nl
			+ "   ConversionTable: " + conversionTable + nl
			+ "   CtgLocation: " + ctgLocation + nl
			+ "   CtgPort: " + ctgPort + nl
			+ "   Library: " + library + nl
			+ "   ProviderURL: " + providerURL + nl
			+ "   LinkageTable: " + linkageTable + nl
			+ "   LinkageKey: " + linkageKey + nl
			+ "   UserID: " + userId + nl
			+ "   Password: ********";
	}
}
