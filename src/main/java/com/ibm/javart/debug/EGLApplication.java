package com.ibm.javart.debug;

import javax.faces.application.Application;

/**
 * A debug Application that wraps the JSF implementation's own one: EGLApplicationFactory tests
 * for it so that it never wraps an application twice.
 */
public interface EGLApplication
{
	/**
	 * The application this one forwards to.
	 */
	Application getBackingApplication();
}
