/*
 * Holds a short in a private field and moves it to and from a ByteStorage as two bytes, turning a
 * null status of -1 into 0 once a value is loaded.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

public class SmallintItem extends SmallintValue {

	private static final long serialVersionUID = 70L;
	
	private short value;
	
	public SmallintItem(String name, int nullStatus, String signature) {
	    super(name, nullStatus, signature);
	}

	@Override
	public short getValue() {
		return value;
	}

	@Override
	public void setValue(short value) {
		this.value = value;
	}
	
	@Override
	public void storeInBuffer(ByteStorage buffer) {
	    buffer.storeShort(value);
	}
	
	@Override
	public void loadFromBuffer(ByteStorage buffer, Program callingProgram) {
	    // Two bytes must remain before the short is read.
	    buffer.ensureAvailable(2);
	    value = buffer.loadShort();
	    if( getNullStatus() == -1 ) {
	        setNullStatus(0);
	    }
	}
}
