package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.util.ServiceUtilities;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Axis bean deserializer whose value is a Container built from the WSDL complex type. The value is
 * not made by instantiating the Java class.
 */
public class ServiceContainerDeserializer extends BeanDeserializer{
		
	private static final long serialVersionUID = 70L;
	EComplexType wsdlType;
	boolean isNillable = false;
    public ServiceContainerDeserializer(Class javaType, QName xmlType,
			TypeDesc typeDesc, Map propertyMap, EComplexType wsdlType, boolean isNillable) {
		super(javaType, xmlType, typeDesc, propertyMap);
		this.wsdlType = wsdlType;
		this.isNillable = isNillable;
		// The value is built here so the bean deserializer has an object before any element
		// arrives. A failure here is raised again when the first element starts.
		try {
			createValue();
		} catch (SAXException se) {}
	}
	
	public void onStartElement(String nameSpace, String localName, 
            String prefix, Attributes attributes,
            DeserializationContext context)
    throws SAXException {
	
		createValue();
		// A container still at null status -1 is set to 0 once its element starts. Any other
		// status is kept.
		if(((Container)value).nullStatus() == -1) {
			((Container)value).nullStatus(0);
		}
		super.onStartElement(nameSpace, localName, prefix, attributes, context);
		
	}
	
	public void startElement(String nameSpace, String localName, 
            String prefix, Attributes attributes,
            DeserializationContext context) throws SAXException {
		
		createValue();
		if(((Container)value).nullStatus() == -1) {
			((Container)value).nullStatus(0);
		}
		super.startElement(nameSpace, localName, prefix, attributes, context);
		
	}
		
	/**
	 * A new value is built only when there is none or it has no fields, so a container with fields
	 * is reused. If the factory throws, value stays as it was and the error is thrown as a
	 * SAXException.
	 */
	private void createValue() throws SAXException {
		
		if (value == null || ((Container)value).size()==0){
			try{
				value = Wsdl2EglTypeFactory.getEglType(ServiceUtilities.program("Container Deserializer"), 
						wsdlType, wsdlType.getName(), isNillable, false);
			} catch (JavartException je) {
				throw new SAXException(je);
			}

		 }
	}

}
