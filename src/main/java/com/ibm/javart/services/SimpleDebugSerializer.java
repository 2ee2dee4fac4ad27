package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.debug.IRuntimeContainerHelper;
import com.ibm.javart.debug.RuntimeContainer;
import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.util.JavartRecordHelper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.SimpleType;
import org.apache.axis.encoding.SimpleValueSerializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.MessageElement;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.xml.sax.Attributes;

/**
 * Serializes a Container as a simpleType: the other properties are written as
 * elements, followed by the value of the simple content field (by default "_value")
 * as the element text.
 */

public class SimpleDebugSerializer extends BeanSerializer implements SimpleValueSerializer{
	
	private static final long serialVersionUID = 70L;
	/**
	 * Target class that array values are converted to before their properties are read.
	 */
	Class fJavaType;
		
	public SimpleDebugSerializer(Class javaType, QName xmlType,
			TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDesc) {
		super(javaType,
		        xmlType, typeDesc, propertyDesc);   
	    fJavaType = javaType;
	}
	   
	   /**
	    * Serialize a simple value.
	    */
	    public void serialize(QName qName, Attributes attributes,
	    		Object value, SerializationContext context)
	        throws IOException
	    {
	    	Attributes attrs = getObjectAttributes(value, attributes, context);

		    // Simple serialization cases.  The element is writen as follows
		    // <elementName>simpleValue</elementName> 
	        // Unless this is an any element (like <xsd:any>)
	        boolean encoded = context.isEncoded();
	        // An unqualified element named "any" in literal mode stands for xsd:any. No wrapper
	        // element is written for it; only the content is.
	        boolean inXsdAny = !encoded && qName.getNamespaceURI().equals("") &&
	             qName.getLocalPart().equals("any");

	        if (!inXsdAny) {
	            context.startElement(qName, attrs);
	        }

			// Convert the array to a java array (if it is not already), so that 
		    // later on the class type can match the __param (which is always converted
		    // to a Java array)
		    if (value != null && value.getClass().isArray()) {
		    	Object val = JavaUtils.convert(value, fJavaType);
		    	if (val != null && fJavaType.isAssignableFrom(val.getClass()))
		    	{
		    		value = val;
		    	}
		    }
		    
		    try {

		    	String simpleTextFieldName = null;
		    	// Only a RuntimeContainer has a simple content field to leave out. Otherwise the
		    	// name stays null, equalsIgnoreCase(null) is false, and only "class" is skipped.
		    	if(value instanceof RuntimeContainer){
		    		simpleTextFieldName = getSimpleContentFieldName((RuntimeContainer)value);
		    	}

		        // serialize out properties
		    	for (int i = 0; i < propertyDescriptor.length; i++) {
		    		String name = propertyDescriptor[i].getName();

		    		// Always ignore the class field, and the simple content field
		    		if (!name.equals("class") && !name.equalsIgnoreCase(simpleTextFieldName)) {
		    			QName elemQName = null;
		    			QName elemType = null;
		    			Class cls = propertyDescriptor[i].getType();
		    			
		    			// By default, the element can not be omitted, nillable or an array (max=unbounded)
		    			boolean minOccursIs0   = false;
		    			// Nillability defaults from the property class. Element metadata below
		    			// overrides it.
		    			boolean nillable       = Types.isNullable(cls);
		    			boolean isUnbounded    = false;
		    			QName   itemQName      = null;
		    			
		    			// However, if an fieldDesc exists, then use info from that.
		    			// The fieldDesc provides better information.
		    			if (typeDesc != null) {
		    				FieldDesc field = typeDesc.getFieldByName(name);
		    				if (field != null) {
		    					// If metadata exists, then use metadata info
		    					if (field.isElement()) {
		    						// Since the fieldDesc is an element, this is OK.
		    						// The fieldDesc is more accurate at this point
		    						ElementDesc elem = (ElementDesc) field;
		    						// Encoded mode uses just the local name; literal mode keeps
		    						// the namespace-qualified name from the metadata.
		    						if (encoded) {
		    							elemQName = new QName(elem.getXmlName().getLocalPart());
		    						} else {
		    							elemQName = elem.getXmlName();
		    						}
		    						minOccursIs0        = elem.isMinOccursZero();
		    						nillable            = elem.isNillable();
		    						isUnbounded         = elem.isMaxOccursUnbounded();
		    						elemType            = elem.getXmlType();
		    						itemQName           = elem.getItemQName();
		    						// The item name is set on the context for the value serialized
		    						// next.
		    						context.setItemQName(itemQName);
		    					}
		    					else
		    						// If the property is not an element, then ignore it
		    						continue;
		    				}
		    			}

		    			// Element name is determined as follows:
		    			if (elemQName == null) {
		    				// Without metadata the element is named after the property. It takes
		    				// the parent's namespace in literal mode and no namespace when
		    				// encoded.
		    				elemQName = new QName(encoded ? "" : qName
		    						.getNamespaceURI(), name);
		    			}

		    			// Type is based on the established type or
		    			// if none, then use the property class
		    			if (elemType == null) {
		    				elemType = context.getQNameForClass(cls);
		    			}

		    			// Now serialize the values onto the output stream
		    			if (propertyDescriptor[i].isReadable()) {

		    				// If indexed or unbounded, loop through the property 
		    				// getting the indexed values
		    				// and serializing them as separate elements.
		    				// This bean property may not support indexed.  In
		    				// this case, we'll serialize the single value
		    				// assuming that the propertyDesc[i].getGetter()
		    				// is the array get method.

		    				if (itemQName == null && (propertyDescriptor[i].isIndexed() 
		    						|| isUnbounded)) {
		    					// Reads values by index until the getter throws; each value read
		    					// becomes its own element. Example: three items write three
		    					// elements, and reading index 3 throws and ends the loop.
		    					int index=0;

		    					// Read indexed values until the getter fails
		    					while (index >=0) {
		    						Object val = null;
		    						try{
		    							val = propertyDescriptor[i].get(value, index);
		    							index++;
		    						} catch (Exception e) {
		    							index = -1;
		    						}
		    						if (index >=0) {
		    							
		    							context.serialize(elemQName, null, val,
		    									elemType,
		    									propertyDescriptor[i].getType());
		    						}
		    					}
		    				} else {
		    					Object val = propertyDescriptor[i].get(value);
		    					if (val == null) {
		    						if (!nillable && !minOccursIs0) {
		    							if (Number.class.isAssignableFrom(cls)) {
		    								// A missing non-nillable number is serialized as zero
		    								try {
		    									// Needs a public String constructor, as
		    									// Integer(String). A class without one leaves val
		    									// null, and the IOException below is thrown.
		    									Constructor ctor = cls.getConstructor(SimpleDeserializer.STRING_CLASS);
		    									val = ctor.newInstance(new Object [] {"0"});
		    								} catch (Exception e) {
		    								}
		    							}
		    							if (val == null) {
		    								throw new IOException(Messages.getMessage(
		    										"nullNonNillableElement", name));
		    							}
		    						}
		    						// A null optional element is left out in literal mode. In
		    						// encoded mode it is still passed to serialize with a null
		    						// value.
		    						if (minOccursIs0 && !encoded) {
		    							continue;
		    						}
		    					}
		    					context.serialize(elemQName, null, val, elemType,
		    							cls);
		    				}
		    			}
		    		}
		    	}

		        // Elements held by the any-property are written after the named properties and
		        // before the text.
		        BeanPropertyDescriptor anyDesc =
		                     typeDesc == null ? null : typeDesc.getAnyDesc();
		        if (anyDesc != null) {
		            Object anyVal = anyDesc.get(value);
		            if (anyVal != null && anyVal instanceof MessageElement[]) {
		                MessageElement[] elements = (MessageElement[]) anyVal;
		                for (int i=0; i<elements.length; i++) {
		                   elements[i].output(context);
		                }
		            }
		        }
		    } catch (InvocationTargetException e) {
		        // Every failure is reported as IOException, the only checked exception serialize
		        // declares. Reflection errors carry the target exception's text.
		        Throwable cause = e.getTargetException();
		        throw new IOException(cause.toString());
		    } catch (Exception e) {
		        throw new IOException(e.toString());
		    }

		    // Get the simple value to be serialized
	        String text = null;
	        if (value != null) {
	            // The text is written after all child elements, so the element holds the children
	            // followed by the text. A null text writes nothing.
	            text = getValueAsString(value, context);
	        }

		    if (text != null) {
			    // write the simple value
		        context.writeSafeString(text);
		    }

		    if (!inXsdAny) {
		        context.endElement();
		    }

		}

    /**
     * Uses the same "_value" default as SimpleDebugDeserializer.makeValue.
     */
    private String getSimpleContentFieldName(RuntimeContainer rc) {
    	String simpleTextFieldName = null;

		JavartRecordHelper helper = rc.helper();			
		if(helper instanceof IRuntimeContainerHelper)
		{
			simpleTextFieldName = ((IRuntimeContainerHelper)helper).getSimpleContentFieldName();
		}
			
		if (simpleTextFieldName == null) {
			simpleTextFieldName = "_value";
		}
		return simpleTextFieldName;
	}

    /**
     * Get the String value for the _value field
     */
    public String getValueAsString(Object value, SerializationContext context) {

    	Object fieldVal = null;
    	// For a RuntimeContainer the text comes only from the simple content field. It is null
    	// when that field is absent, a failed conversion is thrown, and the branches below are not
    	// reached.
    	if(value instanceof RuntimeContainer)
    	{
    		RuntimeContainer rc = (RuntimeContainer)value;
    		String simpleTextFieldName = getSimpleContentFieldName(rc);
			fieldVal = rc.getForWebService(simpleTextFieldName);
			if(fieldVal != null){
				try{
					// Value fields use toConcatString; any other field object goes through
					// ConvertToString.
					if(fieldVal instanceof Value){
						return ((Value)fieldVal).toConcatString(rc.program());
					}
					else{
						return ConvertToString.run(rc.program(), fieldVal);
					}
				} catch (JavartException jex){
					throw new IllegalStateException(jex.getMessage(), jex);
				}
			}
			return null;
		}

    	
        // NaN and the infinities use the XML Schema spellings NaN, INF and -INF. Finite numbers
        // fall through to the code below.
        if ((value instanceof Float) || (value instanceof Double)) {
            double v = (value instanceof Float) ? ((Float) value).doubleValue()
                      : ((Double) value).doubleValue();
            if (Double.isNaN(v)) {
                return "NaN";
            }
            else if (v==Double.POSITIVE_INFINITY) {
                return "INF";
            }
            else if (v==Double.NEGATIVE_INFINITY) {
                return "-INF";
            }
        }

        else if (value instanceof QName) {
            return context.qName2String((QName) value);
        }

        // If there is a metadata getter for a value named "_value", then use
        // that value.  The metadata is used to construct this serializer so 
        // this code is similar to the methods used to create the serializer.
        if (propertyDescriptor != null && !(value instanceof SimpleType)) {
        	// Falls back to value.toString() when there is no _value getter or reading it throws.
        	BeanPropertyDescriptor _valueDesc =
        		BeanUtils.getSpecificPD(propertyDescriptor, "_value");
        	if (_valueDesc != null) {
        		try {
        			return _valueDesc.get(value).toString();
        		} catch (Exception e) {}
        	}

        }
        return value.toString();
    }
}
