package com.ibm.javart.arrays;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

import java.lang.reflect.Array;

/**
 * An array of records. A new element is a clone of the template record that generated code gives
 * (generated records clone their fields), so it starts with the record's initial values.
 */
public class ContainerArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public ContainerArray(String name, Program program, int size, int initialMaxSize, int maxSize, Container template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template.nullStatus(), template, signature);
	}

	@Override
	public Container getElement(Program program, int index) throws JavartException {
		return (Container)super.getElement(program, index);
	}

	/** The records in a Java array of the given array class, such as Container[].class. */
	public Object toObjectArray(Class<?> arrayClass) throws JavartException {
		return elements.toArray((Object[])Array.newInstance(arrayClass.getComponentType(), elements.size()));
	}
}
