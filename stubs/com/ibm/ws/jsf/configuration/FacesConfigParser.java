// Stand-in for WebSphere's JSF configuration parser (com.ibm.ws.jsf.configuration), which only a
// WebSphere server has: EGLApplicationFactory looks it up by name to tell the JSF of WebSphere
// 6.x/7 and asks it for the external context while JSF starts.
package com.ibm.ws.jsf.configuration;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * The external context of the JSF application that is being set up: the one of the current
 * faces context, or null when there is none.
 */
public class FacesConfigParser {

	public static ExternalContext getExternalContextDuringInitialize() {
		FacesContext context = FacesContext.getCurrentInstance();
		return context == null ? null : context.getExternalContext();
	}
}
