/*
 * Decides, when the JSF runtime sets the application, whether to install an EGL wrapper around it
 * and which one. setApplication wraps only when DebugUtilities reports one of its two debug modes
 * and the application is not already an EGLApplication, and it always stores the result in the
 * backing factory. is61or70 probes once, by reflection, for a configuration-parser class and
 * EGLApplication61. It caches the outcome, the constructor and the static getter in static fields
 * shared by all instances.
 */
package com.ibm.javart.debug;

import com.ibm.javart.DebugUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.context.ExternalContext;

public class EGLApplicationFactory extends ApplicationFactory
{

	private final ApplicationFactory backingAppFactory;
	/**
	 * Null until is61or70 first runs; it is set to TRUE only after both classes, the constructor
	 * and the method have all been found.
	 */
	private static Boolean is61or70;
	private static Constructor constructorFor61;
	private static Method externalContextGetter;

	public EGLApplicationFactory()
	{
		backingAppFactory = null;
	}

	public EGLApplicationFactory(ApplicationFactory backingAppFactory)
	{
		super();
		this.backingAppFactory = backingAppFactory;
		// Routes the backing factory's current application through setApplication so that it is
		// wrapped at construction when a debug mode is active.
		setApplication(backingAppFactory.getApplication());
	}

	public Application getApplication()
	{
		return backingAppFactory.getApplication();
	}
	  
	 private static boolean is61or70()
	 {
		 if (is61or70 == null)
		 {
			 try
			 {
				Class configParser = Class.forName("com.ibm.ws.jsf.configuration.FacesConfigParser");
				Class applicationClass = Class.forName("com.ibm.javart.debug.EGLApplication61");
				constructorFor61 = applicationClass.getConstructor(new Class[]{Application.class});
				externalContextGetter = configParser.getDeclaredMethod("getExternalContextDuringInitialize", new Class[]{});
				is61or70 = Boolean.TRUE;
			 }
			 catch( Exception e )
			 {
				 // Any failed lookup, such as a missing class or method, makes the answer FALSE
				 // for the rest of the run; the probe is never retried.
				 is61or70 = Boolean.FALSE;
			 }
		 }
		 return is61or70.booleanValue();
	 }
	
	public void setApplication(Application application)
	{
		boolean isWASDebug = DebugUtilities.isWASDebug();
		
		if( ( isWASDebug || DebugUtilities.isTomcatDebug() ) && !( application instanceof EGLApplication ))
		{
			if (isWASDebug)
			{
				if (is61or70())
				{
					try
					{
						ExternalContext externalContext = null;
						if( externalContextGetter != null )
						{
							externalContext = (ExternalContext)externalContextGetter.invoke( null, new Object[]{} );
						}
						
						// When the getter returns an external context, the
						// "com.sun.faces.ApplicationAssociate" entry is removed from the
						// application map before wrapping in EGLApplication61; without a context,
						// EGLApplication70 is used instead.
						if (externalContext != null)
						{
							Map appMap = externalContext.getApplicationMap();
							appMap.remove( "com.sun.faces.ApplicationAssociate" );
							application = (Application)constructorFor61.newInstance(new Object[]{application});
						}
						else
							application = new EGLApplication70(application);
					}
					catch (Exception e)
					{
						// If the reflective call, the map access or the construction throws, the
						// trace is printed and the application is stored without a wrapper.
						e.printStackTrace();
					}
				}
				else
					application = new EGLApplication70(application);
			}
			else
			{
				// In the second debug mode, any of these three system properties set to exactly
				// "true" selects EGLApplication70; otherwise the older EGLApplicationImpl wrapper
				// is used.
				if ( ( "true".equals( System.getProperty( "tomcat60.egl.debug.mode" ))) ||
					 ( "true".equals( System.getProperty( "tomcat70.egl.debug.mode" ))) ||
					 ( "true".equals( System.getProperty( "tomcat80.egl.debug.mode" ))) )
				{
					application = new EGLApplication70(application);
				}
				else
					application = new EGLApplicationImpl(application);
			}
		}
		backingAppFactory.setApplication(application);
	}
}
