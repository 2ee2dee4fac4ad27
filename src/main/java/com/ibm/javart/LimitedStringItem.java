/*
 * A string item with a maximum length. setValue cuts longer values down to the limit, and
 * substringItem returns a view that writes back into this item.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.ObjectInputStream;

public class LimitedStringItem extends StringValue {
	private static final long serialVersionUID = 70L;
    // this is a generic non-fixed-length-specific string.
    // it can hold any string value (by truncating it)
    
    private int lengthLimit;
    protected String value;
    
    public LimitedStringItem(String name, int nullStatus, int lengthLimit, String signature) {
    	super(name, nullStatus, signature);
        this.lengthLimit = lengthLimit;
        // Starts as an empty string, not padded with blanks.
        this.value = "";
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Keeps the first lengthLimit characters: with a limit of 3, "abcdef" stores "abc". A null
     * value throws NullPointerException.
     */
    public void setValue(String value) {
        if (value.length() > lengthLimit)
            value = value.substring(0, lengthLimit);
        this.value = value;
    }
    
    public String toConcatString(Program runUnit) {
        return this.value;
    }
    
    public int getValueType() {
        return 22;
    }
    
    public int getLengthLimit() {
        return this.lengthLimit;
    }
    
    public StringValue substringItem(Program runUnit, int startIndex, int endIndex) throws JavartException {
        // Indices are checked against lengthLimit rather than against the length of the current
        // value.
        JavartUtil.checkSubstringIndices(runUnit, startIndex, endIndex, lengthLimit);
        return new LimitedStringSubstringItem(this, startIndex, endIndex);
    }
    
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();

		// recreate the signature variable
		signature = JavartUtil.signatureFromItem(this);
	}
}
