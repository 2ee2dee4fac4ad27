package com.ibm.javart.services;

/**
 * A record built at run time from a WSDL type (Wsdl2EglTypeFactory).
 */
public interface ServiceContainer {

	/** Whether the record may be used where an overlay record is expected. */
	boolean isOverlayContainer();
}
