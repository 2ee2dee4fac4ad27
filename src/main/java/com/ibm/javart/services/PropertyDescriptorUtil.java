package com.ibm.javart.services;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Finds and caches the unique readable and writable indexed array property of a class.
 *
 */
public class PropertyDescriptorUtil {
	
	/**
	 * Keyed by the class exactly as passed in, which may be an array class. Only a unique match is
	 * stored, so classes with no match or several matches are introspected again on every call.
	 */
	private static Map derivationDescriptors = new Hashtable();
		
	private static boolean isValidDerivationPropety(PropertyDescriptor pd)
	{
		if ( pd.getReadMethod() == null || pd.getWriteMethod() == null ) {
			return false;
		}
		
		// Only indexed properties whose full type is an array qualify, for example Item[]
		// getItems() with setItems(Item[]) plus the indexed accessors.
		if (!(pd instanceof IndexedPropertyDescriptor) || !pd.getPropertyType().isArray() ) {
			return false;
		}

		return true;
	}
	
	/**
	 * @param pd the descriptor to use
	 * @param bean the object to query
	 * @return the value of the property
	 * @throws InvocationTargetException when underlying property method throws an exception
	 * @throws IllegalAccessException when method is not accessible
	 */
	static Object get(PropertyDescriptor pd, Object bean)
			throws InvocationTargetException, IllegalAccessException {
		
		return pd.getReadMethod().invoke( bean );
	}
	
	/**
	 * @param pd the descriptor to use
	 * @param bean the object to query
	 * @param value the value to set for the property.
	 * @throws InvocationTargetException when underlying property method throws an exception
	 * @throws IllegalAccessException when method is not accessible
	 */
	static void set(PropertyDescriptor pd, Object bean, Object value)
			throws InvocationTargetException, IllegalAccessException {
		
		pd.getWriteMethod().invoke( bean, new Object[] { value } );
	}
	
	/**
	 * caches the propery decriptor if one is found.
	 * @param enclosedByRecordClass the class to use for introspection
	 * @return the PropertyDescriptor determined to be valid or null if one can not be determined uniquely
	 * @throws IntrospectionException when an exception occurs while getting the bean info
	 */
	static PropertyDescriptor getDerivationDescriptor(Class enclosedByRecordClass) throws IntrospectionException
	{
		PropertyDescriptor result = (PropertyDescriptor)derivationDescriptors.get(enclosedByRecordClass);
		
		if (result != null) {
			return result;
		}
		
		// Introspection runs on the element class, so for Item[][] this is Item.
		Class classWithPSB = getRootComponentType(enclosedByRecordClass); 
		
		//get the property descriptors
		PropertyDescriptor[] pds = Introspector.getBeanInfo(classWithPSB).getPropertyDescriptors();
		
		//search for the derivation property descriptor
		PropertyDescriptor pd = null; // derivation descriptor
		
		for (int idx = 0; idx < pds.length; ++idx) {
			
			//skip if the property does not have read and write methods of the correct type
			if ( !isValidDerivationPropety(pds[idx]) ) {
				continue;
			}
			
			//more than one valid property: not unique
			if (pd != null) {
				// A second qualifying property makes the answer ambiguous, so null is returned and
				// nothing is cached.
				return null;
			}
			pd = pds[idx];
		}
		
		if (pd != null) {
			derivationDescriptors.put( enclosedByRecordClass, pd);
		}
		
			
		return pd;		
	}
		
	static Class getRootComponentType(Class componentType) {
		Class returnVal = componentType;
		// Strips every array level, so Item[][] becomes Item. A non-array class is returned
		// unchanged.
		while (returnVal.isArray()) {
			returnVal = returnVal.getComponentType();
		}
		return returnVal;
	}
	
}
