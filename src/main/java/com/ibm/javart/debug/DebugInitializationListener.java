package com.ibm.javart.debug;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.debug.resolution.InterpExpressionFactory;

import javax.servlet.ServletContextEvent;

import org.apache.myfaces.webapp.StartupListener;

/**
 * A startup listener to ensure that the debug versions of application instances
 * are available when they are needed.
 */
public class DebugInitializationListener implements StartupListener {
	public void postDestroy(ServletContextEvent arg0) {
	}

	public void postInit(ServletContextEvent arg0) {
	}

	public void preDestroy(ServletContextEvent arg0) {
	}

	public void preInit(ServletContextEvent arg0) {
		// Replace the default factory whenever debugging is enabled.
		if (DebugSupport.DEBUG_MODE) {
			System.setProperty("javax.el.ExpressionFactory", InterpExpressionFactory.class.getCanonicalName());
		}
	}
}
