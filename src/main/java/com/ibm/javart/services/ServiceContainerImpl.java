/*
 * A Container that keeps the WSDL complex type and program it was built for, so that clone
 * rebuilds a fresh container from that type instead of copying fields. An overlay container starts
 * with an empty list of overlay contents and any other container starts with null; the setter can
 * replace the list either way.
 */
package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

import java.util.ArrayList;

public class ServiceContainerImpl extends Container implements ServiceContainer{
	
	private static final long serialVersionUID = 70L;
	private boolean isOverlayContainer;
	private EComplexType wsdlType;
	private Program program;
	protected ArrayList overlayContents;

	public ServiceContainerImpl(Program program, String containerInfo, Container baseContainer, boolean isOverlayContainer, EComplexType wsdlType) {
			
		super(containerInfo, baseContainer);
		this.isOverlayContainer = isOverlayContainer;
		this.wsdlType = wsdlType;
		this.program = program;
		// A non-overlay container returns null from getOverlayContents until setOverlayContents
		// stores a list.
		overlayContents = isOverlayContainer? new ArrayList() : null;
		
		
	}
	
	public boolean isOverlayContainer() {
		
		return this.isOverlayContainer;
	}
	
	public Object clone() throws CloneNotSupportedException {
		
		// Builds a new container from the WSDL type rather than copying fields. It is nillable
		// unless null status is -2. When the factory throws, CloneNotSupportedException carries
		// its error.
		try {
			return Wsdl2EglTypeFactory.getEglType(program, wsdlType, this.name(), 
					nullStatus() != -2, false);
		} catch (JavartException je) {
			// The exception's constructor takes only a message, so initCause keeps the
			// JavartException as the cause.
			throw (CloneNotSupportedException) new CloneNotSupportedException(je.getMessage()).initCause(je);
		}
	}
	
	public java.util.ArrayList getOverlayContents() {
			
		return this.overlayContents;
	}
	
	public void setOverlayContents(java.util.ArrayList overlayContents) {
			
		this.overlayContents = overlayContents;
	}
	

}
