/*
 * A byte-range view, startIndex..endIndex (1-based, inclusive), of another MbcharValue. Text is
 * encoded with the outer item's encoding, fitted to the range width, and copied into the outer
 * item's bytes.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

public class MbcharSubstringItem extends MbcharItem {
	private static final long serialVersionUID = 70L;
	protected MbcharValue item;
	protected int startIndex, endIndex;
	
    public MbcharSubstringItem(MbcharValue item, int startIndex, int endIndex) {
        super(item.name(),
        	-2,
        	(endIndex - startIndex) + 1,
        	true,
        	item.signature());
        this.item = item;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public void setValue(String value, Program runUnit) {
        // positions count bytes: the text is written as the item's bytes, cut or padded
        setValue(encode(value, item.getEncoding()), runUnit);
    }
    
    public void setValue(byte[] rawValue, Program runUnit) {
    	// Longer input is cut by truncate using the platform ASCII flag. Shorter input is padded
    	// with blanks, so width 5 and 2 bytes gives 2 bytes plus 3 blanks.
    	if (rawValue.length > length) {
			byte[] buf = new byte[length];
			truncate(rawValue, 0, buf, 0, Platform.IS_ASCII, runUnit);
			rawValue = buf;
		} else if (rawValue.length < length) {
			int remaining;
			byte[] buf = new byte[length];
			System.arraycopy(rawValue, 0, buf, 0, rawValue.length);
			remaining = length - rawValue.length;
			int begin = rawValue.length;
			byte[] multiblanks = Constants.HUNDRED_BLANK_BYTES;
			// pad with blanks, 100 bytes at a time
			while ( remaining > 100 ) {
				System.arraycopy(multiblanks, 0, buf, begin, 100);
				begin += 100;
				remaining -= 100;
			}
			System.arraycopy(multiblanks, 0, buf, begin, remaining);
			rawValue = buf;
		}
        byte[] itemValue = item.getValue();
        // Copies into the array from item.getValue(), then passes that array back through the
        // outer item's setValue.
        System.arraycopy(rawValue, 0, itemValue, startIndex - 1, rawValue.length);
        item.setValue(itemValue, runUnit);
        // The outer item's null status becomes 0 unless it is -2.
        if (item.getNullStatus() != -2)
        	item.setNullStatus(0);
    }

    public String getValueAsString() {
        return decode(getValue(), 0, length, item.getEncoding());
	}
    
    public byte[] getValue() {
		byte[] result = new byte[length];
		// Returns a new array holding only the range, so changing the result does not touch the
		// outer item.
		System.arraycopy(item.getValue(), startIndex - 1, result, 0, length);
		return result;
	}

}
