/*
 * Base for two-byte short values that fixes the type codes and the size, formats concatenation
 * through ConvertToString, and leaves holding the short to subclasses through getValue and
 * setValue.
 */
package com.ibm.javart;

import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class SmallintValue extends Value {
	
	private static final long serialVersionUID = 70L;
	
    //create
    public SmallintValue(String name, int nullStatus, String signature) {
        super(name, nullStatus, signature);
    }
    
    //information
    @Override
    public byte getEglType() {
        return 1;
    }
    @Override
    public int getValueType() {
        return 7;
    }
    
    @Override
    public String toConcatString(Program callingProgram) throws JavartException {
        return ConvertToString.run(callingProgram, this);
    }
    
    public abstract short getValue();
    
    public abstract void setValue(short value);
    
    //data
    @Override
    public int sizeInBytes() {
        // Fixed width that matches the single short a subclass such as SmallintItem writes with
        // storeShort.
        return 2;
    }
    
    //serialization
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The signature is not serialized: it is rebuilt from the restored item after the default
        // fields are read.
        in.defaultReadObject();
        //set signature
        signature = JavartUtil.signatureFromItem(this);
    }
}
