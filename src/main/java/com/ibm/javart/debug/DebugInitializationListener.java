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
	public void postDestroy(ServletContextEvent event) {
	}

	public void postInit(ServletContextEvent event) {
	}

	public void preDestroy(ServletContextEvent event) {
	}

	public void preInit(ServletContextEvent event) {
		// Replace the default factory whenever debugging is enabled.
		if (DebugSupport.DEBUG_MODE) {
			System.setProperty("javax.el.ExpressionFactory", InterpExpressionFactory.class.getCanonicalName());
		}
	}
}
