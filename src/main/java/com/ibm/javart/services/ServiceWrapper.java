/*
 * Handles the JAX-RPC servlet endpoint lifecycle for a service. init keeps the servlet endpoint
 * context and passes it to ServiceUtilities.storeContext. destroy calls removeContext, and
 * eze_endStatefulServiceSession invalidates the HTTP session held in that context. Subclasses
 * supply the program, and its run unit trace logs each step when call tracing is on. Every method
 * swallows all exceptions, so a failing _program() or trace call silently skips the rest of that
 * method, including storing or removing the context.
 */
package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ServiceUtilities;

import java.io.Serializable;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

public abstract class ServiceWrapper implements ServiceLifecycle, Serializable
{
	private static final long serialVersionUID = 75L;

	private ServletEndpointContext context;
    protected abstract ServiceReference _service() throws Exception;
    protected abstract Program _program() throws JavartException;
    
    public void destroy()
	{
    	try
    	{
	        Program program = _program();
	        Trace trace = program._runUnit().getTrace();

			if (trace.traceIsOn(Trace.CALLS))
			{
				String s = "   ServiceLifecycle destroy for session:"
						+(context == null || context.getHttpSession() == null ? null : context.getHttpSession().getId());
				trace.put(s);
			}

			ServiceUtilities.removeContext();
    	}
    	catch(Exception e){}
	}
    
    public void init(Object obj) throws ServiceException
	{
    	try
    	{
	        Program program = _program();
	    	Trace trace = program._runUnit().getTrace();
	
			if (trace.traceIsOn(Trace.CALLS))
			{
				trace.put("   ServiceLifecycle init.");
			}
	        
	        // Any other init argument leaves context unset, and eze_endStatefulServiceSession then
	        // does nothing.
	        if (obj instanceof ServletEndpointContext) 
	        {
	           this.context = (ServletEndpointContext) obj;
	           if (trace.traceIsOn(Trace.CALLS))
	           {
	        	   String s = "   store httpsession:"
	        			   +(context.getHttpSession() == null ? null : context.getHttpSession().getId());
	        	   trace.put(s);
	           }
	
	           ServiceUtilities.storeContext(context);
	        }
    	}
    	catch(Exception e){}
	}

    public void eze_endStatefulServiceSession()
	{
    	try
    	{
	        if (context != null)
	        {
	        	if (context.getHttpSession() != null)
	        	{
			        Program program = _program();
			    	Trace trace = program._runUnit().getTrace();
			
					if (trace.traceIsOn(Trace.CALLS))
					{
						String s = "   invalidating session:"+context.getHttpSession().getId();
						trace.put(s);
					}
		        	
			        context.getHttpSession().invalidate();
	        	}
	        }
    	}
    	catch(Exception e){}
	}
}
