package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs program calls and manages the callers and run units they use.
 *
 */
public class PowerServerImpl implements PowerServer
{
	private static final long serialVersionUID = 70L;
	
	/** Holder for system classes for call interface */
	private Callers callers = new Callers();
	
	/** The map that stores the associations between Callers and RunUnit's */
	private Map<Caller, RunUnit> callerMap = new HashMap<Caller, RunUnit>();
	
	/** A list of run units */
	protected List<RunUnit> runUnitList = new ArrayList<RunUnit>();
	
	/**
	 * Creates a PowerServer.
	 */
	public PowerServerImpl()
	{	
	}
	
	/**
	 * Makes a call via a CallOptions object
	 * @param progName
	 * @param args
	 * @param options
	 * @param caller the calling program
	 * @throws JavartException
	 * @throws ExitRunUnit
	 */
	public void call(String progName, JavartSerializable[] args, CallOptions options, Program caller) throws JavartException, ExitRunUnit
	{		
		// Each caller's run unit is recorded once, so that close, commit and rollBack reach it.
		if ( !runUnitList.contains(caller._runUnit()) ) 
			runUnitList.add(caller._runUnit());
		
		// With no options, the caller program itself is run wrapped, and data is exchanged only
		// through its input record.
		if( options == null ){
					
			Container inputRecord = null;
			
			// Make sure that there is an input record to pass to the program.
			boolean sendInputRecord = false;	
			// Data is exchanged only when there is at least one argument and the caller has an
			// input record; otherwise the program runs with no copy in or out.
			if (args != null && args.length > 0 && caller._inputRecord() != null) 
	            sendInputRecord = true;				
		
			// Copy the values of the first itme in the array onto the inputRecord
			if (sendInputRecord) {
	  	        inputRecord = caller._inputRecord();
				// Use the byte stream to copy the values of the inputRecord
				ByteStorage tempBuf = new ByteStorage(inputRecord.sizeInBytes());
				args[0].storeInBuffer(tempBuf);
				tempBuf.setPosition(0);
				inputRecord.loadFromBuffer(tempBuf,caller);
			}
			
			caller._runUnit().startWrapped(caller);
			
			// copy the resulting values of the record back onto the first item
			// in the array.
			if (sendInputRecord) {
				// The input record is fetched again after the run, and its final contents are
				// copied back into args[0].
				inputRecord = caller._inputRecord();
				ByteStorage tempBuf = new ByteStorage(inputRecord.sizeInBytes());
				inputRecord.storeInBuffer(tempBuf);
				tempBuf.setPosition(0);
				args[0].loadFromBuffer(tempBuf,caller);
		  	}		
		}
		else {
			try {
				Caller protocolCaller = getCaller(options, progName, caller);
				protocolCaller.call(progName, args, options, caller);
			}
			catch (Transfer e) {
			}
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.javart.calls.PowerServer#close()
	 */	
	public void close() throws JavartException
	{
		// Recoverable callers are exited before the run units are ended.
		for (Map.Entry<Caller, RunUnit> entry : callerMap.entrySet()) {
			if ( entry.getKey() instanceof RecoverableResource ) 
			    ((RecoverableResource)entry.getKey()).exit(entry.getValue());
		}
				
   	    for (RunUnit ru : runUnitList) {						
		    try {
		    	ru.endRunUnit(ru.activeProgram());
		    } catch (Exception e) {		  		 
		    	// If ending a run unit throws, it is ended again with that exception.
		    	ru.endRunUnit(ru.activeProgram(), e);	                     	  
		    }  		  
	    }
   	    
   	    // Cleared so that a later close does not end the same run units again.
   	    runUnitList.clear();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.javart.calls.PowerServer#commit()
	 */
	public void commit() throws JavartException
	{
		commit(true);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.javart.calls.PowerServer#commit(boolean)
	 */
	public void commit(boolean commitRunUnits) throws JavartException
	{
		// Callers are committed before run units; with commitRunUnits false, only the recoverable
		// callers are committed.
		for (Map.Entry<Caller, RunUnit> entry : callerMap.entrySet()) {
			if ( entry.getKey() instanceof RecoverableResource ) 
			    ((RecoverableResource)entry.getKey()).commit(entry.getValue());
		}
		
		if ( commitRunUnits ){
			for (RunUnit ru : runUnitList) {						
		    	ru.commit();				
		    }  		
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.javart.calls.PowerServer#rollBack()
	 */
	public void rollBack() throws JavartException
	{
		rollBack(true);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.javart.calls.PowerServer#rollBack(boolean)
	 */
	public void rollBack(boolean rollBackRunUnits) throws JavartException
	{
		// Same order as commit: recoverable callers first, then the run units if requested.
		for (Map.Entry<Caller, RunUnit> entry : callerMap.entrySet()) {
			if ( entry.getKey() instanceof RecoverableResource ) 
			    ((RecoverableResource)entry.getKey()).rollback(entry.getValue());
		}
		
		if ( rollBackRunUnits ){
			for (RunUnit ru : runUnitList) {						
		    	ru.rollback();				
		    }  		
		}
	}
	
	/**
	 * Finds the right caller protocol.
	 * @param options the CallOptions object with  the given linkage options.
	 * @param progname
	 * @param caller the calling program
	 * @return Caller the caller for the protocol.
	 */
	private Caller getCaller( CallOptions options, String progname, Program caller ) throws JavartException {
		Caller c = null;
		
		// A non-blank provider URL selects the EJB caller. Otherwise remote com type 0 uses
		// runtime binding, and any other value is resolved by the same switch that
		// RuntimeBindCaller uses.
		if( options.getProviderURL()!= null && options.getProviderURL().trim().length()>0 ){
			c = callers.ejb(caller);
		}
		else 
  	       if( options.getRemoteComType()==0 ) c = callers.runtimeBind(caller);
  	       else{
  		       c = RuntimeBindCaller.getCaller(callers, options, caller, progname);
  	       }
		
		// Remembers the run unit for each caller for commit, rollBack and close; a caller already
		// in the map is moved to the latest run unit.
		callerMap.put(c, caller._runUnit());
		return c;		
	}
}
