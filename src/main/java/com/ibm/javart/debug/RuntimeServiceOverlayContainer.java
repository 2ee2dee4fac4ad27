package com.ibm.javart.debug;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.ServiceContainer;
import com.ibm.javart.services.Wsdl2EglTypeFactory;

/**
 * Service record container that reports itself as overlay-compatible. Its copies are rebuilt from
 * the WSDL type.
 */
public class RuntimeServiceOverlayContainer extends RuntimeOverlayContainer
		implements ServiceContainer {

	private static final long serialVersionUID = 70L;
	private final EComplexType wsdlType;

	/**
	 * Create the required service overlay container using the given container
	 * type information.
	 * 
	 * @param ezeProgram custom program object
	 * @param name the name of the container
	 * @param parent the parent container
	 * @param wsdlType the EGL WDSL object type info
	 */
	public RuntimeServiceOverlayContainer(Program ezeProgram, String name, Container parent, EComplexType wsdlType) {
		// No overlay bytes are reserved and no helper is set, so helper() returns null until one
		// is assigned.
		super(name, parent, 0, 0, 0, "", ezeProgram, null /*JavartRecordHelper*/);
		this.wsdlType = wsdlType;
		this.ezeProgram = ezeProgram;
	}

	/**
	 * Adds a field to the container. Fields that are Value objects are also
	 * added to the contents.
	 * 
	 * @param f the field to add
	 */	
	public void add(Storage f) {
		// super.add records the field in the public list and the map. Value fields are also
		// appended to contents.
		super.add(f);
		if (f instanceof Value) {
			contents.add(f);
		}
	}

	/**
	 * Indicates whether service record objects are compatible with overlays.
	 * 
	 * @return true always
	 */
	public boolean isOverlayContainer() {
		return true;
	}
	
	/**
	 * The copy is built by the factory from the stored WSDL type, not by copying fields. A
	 * JavartException gives null.
	 */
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
