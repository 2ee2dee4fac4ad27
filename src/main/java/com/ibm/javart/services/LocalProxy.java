package com.ibm.javart.services;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.ServiceUtilities;

import egl.core.ServiceLib_Lib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Service reference that instantiates the service implementation in the current JVM
 * on first use and forwards invocations to it.
 */

public class LocalProxy implements ServiceReference {

	private static final long serialVersionUID = 70L;
	    
	Program program;
	
	EGLBinding binding;
	
	// the service instance, created on first use
	ServiceReference reference = null;	
		
	/**
	 * Initialize data fields.
	 */
	public LocalProxy( Program program, EGLBinding binding ) {
		this.program = program;
		this.binding = binding;
	}
		
	/**
	 * A service reference is instantiated for the current binding if necessary, and then the 
	 * method is forwarded.
	 * 
	 * @param methodName specifies the method
	 * @param methodSignature signature string
	 * @param arguments the arguments of the invocation
	 * @return the return value of the invoked method
	 * @exception  Exception invocation exception, if applicable
	 */
	@Override
	public Object ezeInvoke( String methodName, String methodSignature, Object[] arguments )
		throws Exception {
		
		// initialize a service reference if necessary
		if ( reference == null ) {
			// The instance is created once and then reused for every later call.
			instantiateLocalService();
		}
		
		// forward the invocation request
		return reference.ezeInvoke( methodName, methodSignature, arguments );
	}

	/**
	 * @return reference to service
	 * @throws JavartException
	 */
	public ServiceReference getServiceReference() throws JavartException {
		// initialize a service reference if necessary
		if ( reference == null ) {
			instantiateLocalService();
		}
		// Returns the underlying service instance, so callers can invoke it without this
		// forwarding layer.
		return reference;
	}
	
	/**
	 * Instantiate a service object that runs in the current JVM.
	 */
	private void instantiateLocalService() throws JavartException {
		
		// get the name of the service class
		String serviceClassName = ServiceUtilities.getClassName( binding ) + "_Impl";
		try {			
			// get the service class, falling back to the debug class loader
			Class clazz;
			try {
				// The implementation class is the binding's class name plus "_Impl", so a.b.Orders
				// gives a.b.Orders_Impl. The debug class loader is tried only after the default
				// lookup fails. A second miss goes to the ClassNotFoundException handler below.
				clazz = Class.forName( serviceClassName );
			} catch( ClassNotFoundException cnfx ) {
				clazz = Class.forName(serviceClassName, true, DebugSupport.classLoader);
			}
			// get the constructor taking a RunUnit
			Class[] parmTypes = { RunUnit.class };
			Object[] parmValues = { program._runUnit() };	
			// The implementation needs a public constructor taking exactly one RunUnit. It gets
			// the run unit of the owning program.
			Constructor constr = clazz.getConstructor( parmTypes );
			if ( constr != null ) {
				// The cast needs the _Impl class to implement ServiceReference. A
				// ClassCastException is not among the caught exceptions and propagates as it is.
				reference = (ServiceReference) constr.newInstance( parmValues );
			}
		} catch ( IllegalAccessException iax ) {
			// Every reflective failure reports EGL1603E with the class name and the cause's
			// message.
			ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[] { serviceClassName, ServiceLib_Lib.getMessage(iax) });
			 
		} catch ( InvocationTargetException itx ) {
			ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[] { serviceClassName, ServiceLib_Lib.getMessage(itx) });
		} catch ( ClassNotFoundException cnfx ) {
			ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[] { serviceClassName, ServiceLib_Lib.getMessage(cnfx)});
		} catch ( NoSuchMethodException nsmx ) {
			ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[] { serviceClassName, ServiceLib_Lib.getMessage(nsmx)});
		} catch ( InstantiationException ix ) {
			ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[] { serviceClassName, ServiceLib_Lib.getMessage(ix)});
		}

	}
	
}
