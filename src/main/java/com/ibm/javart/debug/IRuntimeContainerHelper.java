package com.ibm.javart.debug;

import com.ibm.javart.Container;

/**
 * The record helper of a record built by the debugger's interpreter, as the web-service
 * (de)serializers use it.
 */
public interface IRuntimeContainerHelper {

	/** The name of the field that holds the simple content of an XML element, or null. */
	String getSimpleContentFieldName();

	/** A new, empty record of the same type as the given one. */
	Object getNewInstance(Container container);
}
