/*
 * A fixed-length multibyte character item whose bytes start filled with blanks. It is serialized
 * as a string and re-encoded through setValue when read back.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MbcharItem extends MbcharValue {
	private static final long serialVersionUID = 70L;


    public MbcharItem(String name, int nullStatus, int length, boolean ignoreCase, String signature) {
        super(name, nullStatus, length, ignoreCase, signature);
        value = new byte[length];
        byte[] multiblanks = Constants.HUNDRED_BLANK_BYTES;
        int remaining = length;
        int insertionPoint = 0; 
        // fill the value with blanks, 100 bytes at a time
        while ( remaining >= 100 ) {
        	System.arraycopy(multiblanks, 0, value, insertionPoint, 100);
       		insertionPoint += 100;
       		remaining -= 100;
       	}
       	if (remaining > 0) {
       		System.arraycopy(multiblanks, 0, value, insertionPoint, remaining);    		
       	}
    }

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeObject(getValueAsString());
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		try {
			// Deserialization has no running program, so Program._dummyProgram() supplies one; any
			// JavartException becomes an IOException.
			setValue((String) s.readObject(), Program._dummyProgram());
		} catch (JavartException e) {
			throw new IOException(e.getMessage());
		}
	}

}
