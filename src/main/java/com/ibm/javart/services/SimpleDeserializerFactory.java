/*
 * An Axis deserializer factory that, for each general-purpose request, chooses between the debug
 * container deserializer and the plain Axis SimpleDeserializer, based on javaType and the
 * container it was given. getSpecialized always returns null, so no type-specific deserializer is
 * offered.
 */
package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.debug.DebugContainer;
import com.ibm.javart.debug.RuntimeContainer;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * A factory to return a deserializer for primitive types of Container classes.
 */
public class SimpleDeserializerFactory extends org.apache.axis.encoding.ser.SimpleDeserializerFactory {
	private static final long serialVersionUID = 70L;
	TypeDesc typeDesc = null;
	EComplexType wsdlType;
	boolean isNillable = false;
	private Container container = null;
    
	public SimpleDeserializerFactory(Class javaType, QName xmlType,
			TypeDesc typeDesc, Container container, EComplexType wsdlType, boolean isNillable) {
		super(javaType, xmlType);
		this.typeDesc = typeDesc;
		this.container = container;
		this.wsdlType = wsdlType;
		this.isNillable = isNillable;
	}

	protected  org.apache.axis.encoding.Deserializer getGeneralPurpose(String mechanismType) {
		// A RuntimeContainer template is passed on, so the deserializer can first try a new
		// instance or a clone of it.
		if(DebugContainer.class.isAssignableFrom(javaType) && container instanceof RuntimeContainer){
			return new SimpleDebugDeserializer(javaType, xmlType, typeDesc, container, wsdlType, isNillable);
		}
		else if(DebugContainer.class.isAssignableFrom(javaType)){
			// Any other container, including null, is dropped, and the deserializer then builds
			// its value from the WSDL type.
			return new SimpleDebugDeserializer(javaType, xmlType, typeDesc, null, wsdlType, isNillable);
		}
		else
			return new SimpleDeserializer(javaType, xmlType, typeDesc);
	}

	protected  Deserializer getSpecialized(String mechanismType) {
		return null;
	}

}
