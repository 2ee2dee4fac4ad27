package com.ibm.javart.services;

import com.ibm.javart.debug.RuntimeContainer;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * A factory to return a serializer for primitive types of Container classes.
 */
public class SimpleSerializerFactory extends org.apache.axis.encoding.ser.SimpleSerializerFactory {
	private static final long serialVersionUID = 70L;
	TypeDesc typeDesc = null;
	BeanPropertyDescriptor[] properties = null;

	  /**
	   * Constructor
	   */
	  public SimpleSerializerFactory(Class javaType,
	          QName xmlType,
			  TypeDesc typeDesc,
			  BeanPropertyDescriptor[] propertyDesc) {
		super(javaType, xmlType);
		this.typeDesc = typeDesc;
		// Kept for SimpleDebugSerializer, which writes every property except the simple content
		// field as an element.
		this.properties = propertyDesc;
		
	}

	  /**
	   * General purpose getGeneralPurpose returns a simple serializer
	   * which handles java primitive types, etc.
	   */
	  protected  Serializer getGeneralPurpose(String mechanismType) {
		  // Only RuntimeContainer types get SimpleDebugSerializer, which also writes the
		  // properties. Other types use the plain Axis SimpleSerializer, which writes only the
		  // text value.
		  if(RuntimeContainer.class.isAssignableFrom(javaType)){
			  return new SimpleDebugSerializer(javaType, xmlType, typeDesc, properties);			  
		  }
		  else
			  return new SimpleSerializer(javaType, xmlType, typeDesc);
	  }


	/**
	 * No type specific serializer is provided.
	 */
	protected  Serializer getSpecialized(String mechanismType) 
	{
		return null;
	}
}
