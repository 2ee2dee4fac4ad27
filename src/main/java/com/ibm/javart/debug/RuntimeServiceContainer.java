/*
 * Service record container created from a WSDL complex type; it always reports itself as not
 * overlay-compatible. clone does not copy fields. Instead it asks Wsdl2EglTypeFactory for a new
 * object, built from the stored type and name and a flag that is true when nullStatus is not -2.
 * If the factory throws JavartException, clone returns null instead of throwing.
 */
package com.ibm.javart.debug;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.ServiceContainer;
import com.ibm.javart.services.Wsdl2EglTypeFactory;

public class RuntimeServiceContainer extends RuntimeContainer implements
		ServiceContainer {

	
	private static final long serialVersionUID = 70L;
	private final EComplexType wsdlType;
	
	public RuntimeServiceContainer(Program ezeProgram, String name, Container parent, EComplexType wsdlType) {
		super(name, parent, 0, "", "", ezeProgram);
		this.wsdlType = wsdlType;
		this.ezeProgram = ezeProgram;
	}
	
	/**
	 * Indicates whether service record objects are compatible with overlays.
	 * 
	 * @return false always
	 */
	public boolean isOverlayContainer() {
		return false;
	}
	
	public Object clone() throws CloneNotSupportedException {
		try {
			return Wsdl2EglTypeFactory.getEglType(ezeProgram, 
				                                  wsdlType, 
				                                  name(),
				                                  nullStatus() != -2, 
				                                  true);
		} catch(JavartException ex) {
			return null;
		}
	}
}
