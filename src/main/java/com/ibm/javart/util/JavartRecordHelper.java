package com.ibm.javart.util;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.json.ValueNode;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serialization helpers for JSON and XML records.
 */
public abstract class JavartRecordHelper implements Serializable
{
	private static final long serialVersionUID = 70L;
	
	/**
	 * The map between java field names and the JSON property names.
	 */
	protected Map<String, String> jsonNames = null;
	
	/**
	 * The map between field names and the form data property names.
	 */
	protected Map<String, String> formDataNames = null;
	
	/**
	 * The map between java field names and the XML names.
	 */
	protected Map<String, String> xmlFields = null;
		
	/**
	 * Lookup the JSON property name for a java field name.
	 */
	public String getJsonFieldName( String javaFieldName ){
		// jsonNames starts null, so a subclass must fill it before this is called; an unmapped
		// name gives null.
		return jsonNames.get(javaFieldName);
	}

	/**
	 * Lookup the form data property name for a field name.
	 */
	public String getFormDataFieldName( String fieldName ){		
		// formDataNames starts null, so a subclass must fill it first; an unmapped name gives
		// null.
		return formDataNames.get(fieldName);
	}

	/**
	 * Serialize the eglData to JSON.
	 */
	public abstract ValueNode toJSON( Container eglData ) throws JavartException;
	
	/**
	 * Serialize the eglData to JSON; by default the same as toJSON.
	 * 
	 */
	public ValueNode toRUIJSON( Container eglData ) throws JavartException{
		// Subclasses can override this to give RUI clients a different JSON form; without an
		// override, both forms match.
		return toJSON( eglData );
	}
	
	/**
	 * Deserialize the JSON into the eglData container.
	 * 
	 */
	public abstract void fromJSON( ValueNode jsonData, Container eglData ) throws JavartException;
	
	/**
	 * Deserialize the JSON into the eglData container; by default the same as fromJSON.
	 * 
	 */
	public void fromRUIJSON( ValueNode jsonData, Container eglData ) throws JavartException{
		fromJSON( jsonData, eglData );
	}
	
	
	/**
	 * Serialize the eglData to XML (an unsupported operation)
	 */
	public Element toXML( Node doc, Container eglData, String rootElementName ) throws JavartException {
		// Subclasses that support XML override this and fromXML; this base version always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * Restore the container from an XML Node (an unsupported operation)
	 */
	public void fromXML( Node docRoot, Container eglData ) throws JavartException {
		throw new UnsupportedOperationException();
	}

	/**
	 * XML properties to apply to the document
	 */
	public Properties XMLProperties(){
		// The base version returns an empty set; subclasses override it to supply document
		// properties.
		return new Properties();
	}

	/**
	 * Map EGL field names to XML names
	 */
	public String getFieldName( String javaFieldName ){
		XMLProperties();

		String field = null;
		
		// Gives null, not an exception, when no XML map is set or the name is null.
		if (xmlFields!=null && javaFieldName!=null){
			field =  xmlFields.get(javaFieldName);
		}
		
		return field;
	}
}
