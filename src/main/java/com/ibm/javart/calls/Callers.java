package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Transfer;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

/**
 * Runtime state class for calls.
 */
public class Callers implements Serializable {
	/**
	 * Holds one lazily created caller per call protocol. Fields marked static are shared by every
	 * Callers instance in the JVM and are not written when an instance is serialized. The other
	 * fields belong to this instance and are serialized with it.
	 */
	private static final long serialVersionUID = 70L;
	
	//Callers for CICS
	private JCICSCaller jCicsCaller;
	private JCICSChannelCaller jCicsChannelCaller;
	private CicsJ2cDelegate cicsJ2cCaller;
	private CicsJ2cDelegate cicsJ2cChannelCaller;

	private DebugCaller debugCaller;
	private HostSpCaller storedprocedure;
	
	/**
	 * Static: one instance serves all Callers objects and is never serialized with them. The same
	 * applies to the other static caller fields below.
	 */
	private static DirectCaller directCaller;
	private static DistinctCaller distinctCaller;
	private EjbCaller ejbCaller;
	private LocalCaller localCaller;
	
	private Java400Caller java400Caller;
	private Java400J2cCaller java400J2cCaller;
	private static JavaDistinctCaller javaDistinctCaller;
	private static JavaTcpipCaller javaTcpipCaller;
	
	//Callers for IMS
	private ImsJ2cCaller imsJ2cCaller;
	private static ImsTcpCaller imsTcpCaller;

	private RuntimeBindCaller runtimeBindCaller;
	private static TcpipCaller tcpipCaller;
	
	/**
	 * Gets a caller instance for the jCICSChannel protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller jcicsChannel(Program program) throws JavartException {
		// A missing client library shows up as NoClassDefFoundError at construction and is
		// reported as EGL0010E. If the handler returns normally, the field stays null and null is
		// returned. The next call then tries the construction again.
		try {
			if(jCicsChannelCaller == null) {
				jCicsChannelCaller = new JCICSChannelCaller();
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return jCicsChannelCaller;
	}

	/**
	 * Gets a caller instance for the jCICS protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller jcics(Program program) throws JavartException {
		try {
			if(jCicsCaller == null) {
				jCicsCaller = new JCICSCaller();
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return jCicsCaller;
	}

	/**
	 * Gets a caller instance for the eci protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicseci(Program program) throws JavartException {
		try {
			// Not cached: every call gets a fresh ECI caller.
			return new CicsEciCaller();
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
			return null;
		}
	}

	/**
	 * Gets a caller instance for the eciChannel protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicseciChannel(Program program) throws JavartException {
		try {
			return new CicsEciChannelCaller();
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
			return null;
		}
	}

	/**
	 * Gets a caller instance for the j2c protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicsj2c(Program program) throws JavartException {
		try {
			if(cicsJ2cCaller == null) {
				// Built with the run unit of the first program that asks for it. Later calls reuse
				// this delegate whatever program is passed. The false flag selects the non-channel
				// variant; the channel method below passes true.
				cicsJ2cCaller = new CicsJ2cDelegate(program._runUnit(), false);
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return cicsJ2cCaller;
	}

	/**
	 * Gets a caller instance for the j2cChannel protocol
	 * @return a caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicsj2cChannel(Program program) throws JavartException {
		try {
			if(cicsJ2cChannelCaller == null) {
				cicsJ2cChannelCaller = new CicsJ2cDelegate(program._runUnit(), true);
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return cicsJ2cChannelCaller;
	}

	/**
	 * Returns the cicsssl instance
	 * @return a cicseci caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicsssl(Program program) throws JavartException {
		// The SSL protocol uses the plain ECI caller, so each call still gets a new instance.
		return cicseci(program);
	}

	/**
	 * Returns the cicssslChannel instance
	 * @return a cicseciChannel caller instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller cicssslChannel(Program program) throws JavartException {
		// The SSL channel protocol uses the ECI channel caller, which is likewise not cached.
		return cicseciChannel(program);
	}
	
	/**
	 * Returns the debug instance
	 * @return debugCaller an instance
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller debug(Program program) throws JavartException {
		// Unlike the CICS, IMS and Java400 callers, this one has no NoClassDefFoundError handling,
		// so such an error propagates unchanged.
		if(debugCaller == null) {
			debugCaller = new DebugCaller();			
		}
		return debugCaller;
	}
		
	/**
	 * Returns the HostSpCaller instance
	 * @return HostSpCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller storedprocedure(Program program) throws JavartException
	{
		if(storedprocedure == null) 
			storedprocedure = new HostSpCaller();
		return storedprocedure;
	}
	/**
	 * Returns the DirectCaller instance
	 * @return DirectCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller direct(Program program) throws JavartException {
		if(directCaller == null) {
			directCaller = new DirectCaller();			
		}
		return directCaller;
	}
	
	/**
	 * Returns the DistinctCaller instance
	 * @return DistinctCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller distinct(Program program) throws JavartException {
		if(distinctCaller == null) {
			distinctCaller = new DistinctCaller();			
		}
		return distinctCaller;
	}
	
	/**
	 * Returns the EjbCaller instance
	 * @return EjbCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller ejb(Program program) throws JavartException {
		if(ejbCaller == null) {
			ejbCaller = new EjbCaller();
		}
		return ejbCaller;
	}
	
	/**
	 * Returns the LocalCaller instance
	 * @return LocalCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller local(Program program) throws JavartException {
		if(localCaller == null) {
			localCaller = new LocalCaller();
		}
		return localCaller;
	}
		
	/**
	 * Convenience for callers.local
	 * @param name program name
	 * @param arguments arguments
	 * @param pgmLangcode program language code
	 * @param extraLoadPath additional load path
	 * @param program the calling program
	 * @throws JavartException if an error is reported
	 * @throws Transfer if the called program transfers control
	 * @throws ExitRunUnit if the called program exits the run unit
	 */
	public void localCall(String name, JavartSerializable[] arguments, String pgmLangcode, String extraLoadPath, Program program) throws JavartException, Transfer, ExitRunUnit {
		// Creates the same cached instance that local() returns, so both paths share one
		// LocalCaller.
		if(localCaller == null) {
			localCaller = new LocalCaller();
		}
		localCaller.call(name, arguments, pgmLangcode, extraLoadPath, program);
	}
	
	/**
	 * Tell the local caller that it must unload all previously cached programs.
	 */
	public void unloadCachedPrograms() {
		// Nothing to unload if no LocalCaller has been created yet.
		if(localCaller != null) {
			localCaller.unloadCachedPrograms();
		}
	}
	
	/**
	 * Returns the IMS J2c caller instance
	 * @return ImsJ2cCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller imsj2c(Program program) throws JavartException
	{
		try {
		if(imsJ2cCaller == null) 
			imsJ2cCaller = new com.ibm.javart.calls.ImsJ2cCaller();
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return imsJ2cCaller;
	}
	
	/**
	 * Returns the IMS TCP caller instance
	 * @return ImsTcpCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller imstcp(Program program) throws JavartException
	{
		try {
			// imsTcpCaller is static, so the first successful construction serves every Callers
			// instance.
			if(imsTcpCaller == null) 
				imsTcpCaller = new com.ibm.javart.calls.ImsTcpCaller();
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return imsTcpCaller;
	}

	/**
	 * Returns the Java400 instance
	 * @return Java400Caller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller java400(Program program) throws JavartException {
		try {
			if(java400Caller == null) {
				java400Caller = new Java400Caller();
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return java400Caller;
	}

	/**
	 * Returns the java400j2c instance
	 * @return java400J2cCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller java400j2c(Program program) throws JavartException {
		try {
			if(java400J2cCaller == null) {
				java400J2cCaller = new Java400J2cCaller();
			}					
		}
		catch(NoClassDefFoundError e) {
			handleNoClassDefFoundError(e, program);
		}
		return java400J2cCaller;
	}

	/**
	 * Returns the JavaDistinctCaller instance
	 * @return javaDistinctCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller javaDistinct(Program program) throws JavartException {
		if(javaDistinctCaller == null) {
			javaDistinctCaller = new JavaDistinctCaller();			
		}

		return javaDistinctCaller;
	}
		
	/**
	 * Returns the JavaTcpipCaller instance
	 * @return javaTcpipCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller javaTcpip(Program program) throws JavartException {
		if(javaTcpipCaller == null) {
			javaTcpipCaller = new JavaTcpipCaller();			
		}
		return javaTcpipCaller;
	}
		
	/**
	 * Returns the RuntimeBindCaller instance
	 * @return RuntimeBindCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller runtimeBind(Program program) throws JavartException {
		if(runtimeBindCaller == null) {
			runtimeBindCaller = new RuntimeBindCaller();
		}
		return runtimeBindCaller;
	}

	/**
	 * Returns the tcpip instance
	 * @return tcpipCaller
	 * @throws JavartException if an error occurs reporting an exception
	 */
	public Caller tcpip(Program program) throws JavartException {
		if(tcpipCaller == null) {
			tcpipCaller = new TcpipCaller();			
		}
		return tcpipCaller;
	}

	/**
	 * Reports the missing class as EGL0010E, with the error as the message insert, attributed to
	 * pgm.
	 */
	public static void handleNoClassDefFoundError(NoClassDefFoundError e, Program pgm) throws JavartException {
		JavartUtil.throwRuntimeException("EGL0010E", JavartUtil.errorMessage(pgm, "EGL0010E", new Object[]{e}), pgm);		
	}
}
