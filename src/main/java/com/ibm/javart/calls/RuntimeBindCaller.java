package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Transfer;

import java.util.HashMap;

/**
 * This class implements Caller through Runtime Binding. The Linkage Table to be used
 * is determined from the linkage options. Using either the linkage key or program name,
 *  a CallOptions is found from within the Linkage Table. Finally, the caller is
 * determined from the remote communications type, and the call is done.
 *
 */
public class RuntimeBindCaller implements Caller
{
	private static final long serialVersionUID = 70L;
	
	/** Map the name of the linkage option file to a linkage table */
	private HashMap linkageTables = new HashMap();
	
	/**
	 * Constructor for RuntimeBindCaller.
	 */
	public RuntimeBindCaller()
	{
	}
	
	/**
	 * Calls the specified program.
	 * @param progName the short name of the program being called
	 * @param args the arguments being passed from the caller
	 * @param callerOptions the CallOptions for this task
	 * @param caller the calling program
	 */
	public void call(String progName,
	                 JavartSerializable[] args,
	                 CallOptions callerOptions,
	                 Program caller)
	    throws JavartException, ExitRunUnit, Transfer
	{

		// Linkage tables are cached by table name in this instance, so each name is loaded only on
		// its first call.
		String tableName = callerOptions.getLinkageTable();

		LinkageTable lt = (LinkageTable) linkageTables.get(tableName);

		// The linkage optins for the forLink are not loaded. so, load them.
		if (lt == null)
		{
	      // find the name of the linkage properties table
			String propFileName =
				caller._runUnit().getProperties().get(
				 "cso.linkageOptions." + tableName);
			// The property "cso.linkageOptions.<table>" names the file; without it, table "LT1"
			// loads "LT1.properties".
			if (propFileName == null)	
					 propFileName = tableName + ".properties";
	   	
	   	// load the table
	   	lt = new LinkageTable(propFileName);			

			// determine if callerOptions of forLink is loaded.	If not,
			// print an error message, and end with an exception
			if (lt.hasLoadError())
			{
			 // A table that failed to load is reported with EGL0085E and the table name.
			 CallerUtil.callError(progName, "EGL0085E",
				                new Object[] {callerOptions.getLinkageTable()}, caller);
			}
			
			// save the linkagetable for subsequent calls
			linkageTables.put(tableName, lt);			
		}

		// get the call options from the linkage options
		// Use getCallOptions with linkage key and then program name.
		// 1) Try to get linkage options via the linkage key specified in the call options
		CallOptions options = null;
		// The linkage key is tried first, and only when it is not null; the program name is the
		// fallback.
		if ( callerOptions.getLinkageKey() != null )
			options = lt.getCallOptions(callerOptions.getLinkageKey());

		// 2) If step 1 doesn't associate a program using linkage key,
		// then try program name
		if (options == null)
		{
	      options = lt.getCallOptions(progName);
         // 3) If linkage options for forLink is loaded, but there is no
         //    program or linkage key in the linkage options, print an
         //    unknown program message, and end with an exception.
         if (options == null)
         {
	         // EGL0086E names both the program and the table when neither lookup finds an entry.
	         CallerUtil.callError(progName, "EGL0086E",
	                            new Object[] {progName, callerOptions.getLinkageTable()},
	                            caller);
         }
		}

		// use the package from the linkage table if it exists, otherwise
		// use the one from the call
		if (options.getPackageName() == null ||
		 options.getPackageName().trim().length() == 0)
			options.setPackage(callerOptions.getPackageName());

		// set Userid and Password from original if specified because they could not be set in the linkage file	
		options.setUserId(callerOptions.getUserId());
		// User ID and password always come from the caller's options and overwrite the table's
		// values, even when they are null.
		options.setPassword(callerOptions.getPassword());

		// Callers come from the caller's run unit, not from a shared instance.
		Callers callers =  caller._runUnit().getCallers();

		// get the right caller from the call options
		Caller protocolCaller = getCaller( callers, options, caller, progName);
		// The options resolved from the table, not callerOptions, go to the chosen caller.
		protocolCaller.call(progName, args, options, caller);
	}
	
	/**
	 * Finds the protocol of caller, based on the linkage options specified.
	 * @param callers The Callers object for getting the actual caller protocols
	 * @param options the CallOptions object with  the given linkage options.
	 * @param caller the calling program
	 * @param progname
	 * @return Caller the caller for the protocol.
	 */
	static Caller getCaller( Callers callers, CallOptions options, Program caller, String progname) throws JavartException {
		Caller c = null;
		
  	        // The remote com type selects the protocol. For types 8, 26, 28 and 32, parm form 4
  	        // selects the channel variant. For types 19, 23 and 27, remote program type 1 selects
  	        // another caller, and both 23 and 27 map that case to distinct. Any other type reports
  	        // EGL0084E.
  	        switch( options.getRemoteComType() ){
  	            case 8:
  	                if( options.getParmForm()==4 ){
  	                	c = callers.cicseciChannel(caller);
  	                }
  	                else {
 	                	c = callers.cicseci(caller);  	                	
  	                }		
  	                break;
  	            case 11:
  	            	c = callers.imstcp(caller);  	            	
  		            break;
  	            case 12:
  		            c = callers.imsj2c(caller);
  		            break;
  		        case 19:
  	        	    if( options.getRemotePgmType() == 1){
  	        	        c = callers.tcpip(caller);
  	                }
  	  	            else{
  	  	            	c = callers.javaTcpip(caller);
  	  	            }  	            	
  	        	    break;
  	            case 23:
  	        	    if( options.getRemotePgmType() == 1){
  	        	        c = callers.distinct(caller);
 	                }
  	  	            else{
  		                c = callers.direct(caller);
  		            }  	            	
  	        	    break;
  	            case 25:
  	                c = callers.java400(caller);
  	                break;
  	            case 26:
  	            	if( options.getParmForm()==4 ){
  	            		c = callers.cicsj2cChannel(caller);
  	            	}
  	            	else{
  	                	c= callers.cicsj2c(caller);  	            		
  	            	}
  	                break;
   	            case 27:
 	        	    if( options.getRemotePgmType() == 1){
 	        	    	c = callers.distinct(caller);
 	                }
  	  	            else{
  	  	            	c = callers.javaDistinct(caller);
  	  	            }  	            	  	        	    
 	        	    break;
  	            case 28:
  		            if( options.getParmForm()==4 ){
  		                c = callers.cicssslChannel(caller);
  	                }
  		            else {
  		    	        c = callers.cicsssl(caller);  		    	            
  		            }
  		            break;
  	            case 30:
  	            	c = callers.java400j2c(caller);
  		            break;
  	            case 31:
  	                c = callers.storedprocedure(caller);
  	                break;
 	        	case 32:
 	                if( options.getParmForm()==4 ){
 	                	c = callers.jcicsChannel(caller);
 	                }
 	                else{
	                	c = callers.jcics(caller);
	                }
	                break;
 	        	case 747:
 	        		c = callers.debug(caller);
 	        		break;
  	            default:
  					CallerUtil.callError(progname, "EGL0084E", null, caller);
  		            break;
  		}
  	   return c;
	}
}
