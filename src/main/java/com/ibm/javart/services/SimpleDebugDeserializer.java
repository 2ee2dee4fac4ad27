package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.debug.IRuntimeContainerHelper;
import com.ibm.javart.debug.RuntimeContainer;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.util.JavartRecordHelper;
import com.ibm.javart.util.ServiceUtilities;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * Returns an instance of a Container, populated with the value of a simpleType,
 * by assigning the String representation to the simple content field.
 * The Container is either a new instance or clone of the given Container,
 * or one built from the WSDL type.
 */

public class SimpleDebugDeserializer extends SimpleDeserializer {
	private static final long serialVersionUID = 70L;
	private EComplexType wsdlType;
	private boolean isNillable;
	private Container container;
	private Container value;

    public SimpleDebugDeserializer(Class javaType, QName xmlType,
			TypeDesc typeDesc, Container container, EComplexType wsdlType, boolean isNillable) {
		super(javaType, xmlType, typeDesc);
		this.wsdlType = wsdlType;
		this.isNillable = isNillable;
		this.container = container;
		// A failure here is raised again by makeValue.
		try {
			createValue();
		} catch (JavartException je) {}
	}
	
	/**
	 * Returns the same container on every call unless it has become empty. The text is assigned to
	 * its simple content field.
	 */
	public Object makeValue(String s) throws Exception
	{
		createValue();

		if(value instanceof RuntimeContainer){
			String simpleContentName = null;

			JavartRecordHelper helper = value.helper();			
			if(helper instanceof IRuntimeContainerHelper)
			{
				simpleContentName = ((IRuntimeContainerHelper)helper).getSimpleContentFieldName();
			}
				
			// Same "_value" default as SimpleDebugSerializer, so the text written there is read
			// back into the same field.
			if (simpleContentName == null) {
				simpleContentName = "_value";
			}
			
			Object userObj = ((RuntimeContainer)value).getForWebService(simpleContentName);
			// When the container has no such field, the text is dropped and the container is
			// returned unchanged.
			if(userObj != null){
				Assign.run(value.program(), userObj, s);
			}
		}
		
		return value;
	}
	
	/**
	 * Tries in order: a new instance from the runtime helper; a clone of the given container, with
	 * null status 0 if nillable, else -2; a container built from the WSDL type. Each step runs
	 * only while value is still null. A failure of the last step is thrown.
	 */
	private void createValue() throws JavartException {
		if (value == null || value.size()==0){
			try{
				if(container != null){
					JavartRecordHelper helper = container.helper();
					if (helper instanceof IRuntimeContainerHelper) {
						value = (Container)((IRuntimeContainerHelper)helper).getNewInstance(container);
					}
					if (value == null) {
						try {
							value = (Container) container.clone();
							value.nullStatus(isNillable? 0 : -2);
						} catch (CloneNotSupportedException cnse) {}
					}
				}
				if(value == null){
					value = (Container) Wsdl2EglTypeFactory.getEglType(ServiceUtilities.program("Container Deserializer"), 
							wsdlType, wsdlType.getName(), isNillable, true);
				}
			} catch (JavartException je) {
				throw je;
			}
		}
	}
	
}
