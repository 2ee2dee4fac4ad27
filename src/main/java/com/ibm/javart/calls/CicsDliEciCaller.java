package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/**
 * Make calls to CICS servers through the ECI using the EZECPXY
 * application
 */
public class CicsDliEciCaller extends CicsEciCaller
{
	private static final long serialVersionUID = 70;

	/**
	 * Constructor for CicsDliEciCaller.
	 */
	public CicsDliEciCaller()
	{
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.calls.CicsEciCaller#getApplicationName(java.lang.String, java.lang.String, long)
	 */
	protected String getApplicationName( String programName, String alias, long parmForm )
	{
		// Every call targets EZECPXY, whatever the program name, alias or parm form.
		return "EZECPXY";
	}

	/*
	 * Perform the call starting a new client Unit of Work.
	 * @param callStringParms the serialization of the call parms
	 * @param options the EGL call options
	 * @param callingProgram the calling program
	 * @return the reply
	 * @throws JavartException
	 */
	public byte [] call( byte [] callStringParms, CallOptions options, Program callingProgram )
		throws JavartException
	{
		caller = callingProgram;

		// Options are finalized and validated before the transaction name is chosen.
		options = CallerUtil.finalizeOptions( options, callingProgram );
		validateCallOptions( callingProgram, traceName, options );

		String transactionID =
			getApplicationName( "", options.getAlias(), options.getParmForm() );

		// Always a client unit of work, whatever the LUW control option says.
		return handleClientUOW(
			callingProgram._runUnit(),
			transactionID,
			callStringParms,
			options );
	}

}
