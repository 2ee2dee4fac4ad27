/*
 * A view of positions startIndex..endIndex (1-based, inclusive) of another LimitedStringItem.
 * Reads slice the outer item's current value, and writes splice into it, padding with blanks when
 * the outer value is shorter than the range.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

public class LimitedStringSubstringItem extends LimitedStringItem {
	private static final long serialVersionUID = 70L;
    protected LimitedStringItem item;
    protected int startIndex, endIndex;
    public LimitedStringSubstringItem(LimitedStringItem item, int startIndex, int endIndex)
    {
        // The view's own limit is the range width, so range 3..5 gives 3; its null status is -2.
        super(item.name(), -2, endIndex - startIndex + 1, item.signature());
        this.item = item;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
    
    public void setValue(String value)
    {
        String itemValue = item.getValue();
        int itemValueLength = itemValue.length();
        // truncate the value in case it's too long
        value = JavartUtil.checkSubstringValue(value, startIndex, endIndex, ' ');
        
        StringBuilder buf;
        // When the whole range lies inside the current value, the slice is replaced in place and
        // the length is unchanged.
        if (endIndex <= itemValueLength) 
        {
            // this is the non-adjusting case
            buf = new StringBuilder(itemValue.length());
            buf.append(itemValue);
            buf.replace(startIndex - 1, endIndex, value);
        }
        else
        {
            // pad the value first
            if (startIndex > itemValueLength) 
            {
                // pad somewhere in the middle
                buf = new StringBuilder(endIndex);
                buf.append(itemValue);
                
                // Fills the gap between the value's end and startIndex with blanks. For value "ab"
                // and range 5..6, this gives "ab" plus two blanks before the new text.
                for(int i = itemValueLength; i < startIndex - 1; i++)
                {
                    buf.append(' ');
                }
                buf.append(value);
            }
            else
            {
                // pad at the right edge
                buf = new StringBuilder(endIndex);
                buf.append(itemValue);
                // The range starts inside the value but runs past its end, so replacing the tail
                // extends the string.
                buf.replace(startIndex - 1, endIndex, value);
            }
        }
        
        // update our value as well as that of the outer item
        item.setValue(buf.toString());
        // The outer item's null status becomes 0 after a write unless it is -2.
        if (item.getNullStatus() != -2)
        	item.setNullStatus(0);
        // The local copy holds the fitted text, but getValue always reads through the outer item.
        this.value = value;
    }
    
    public String getValue()
    {
        String value = item.getValue();
        int valueLength = value.length();
        String val;
        
        // Reading past the end returns only the part that exists. For value "abcd", range 3..6
        // gives "cd" and range 5..6 gives an empty string.
        if (endIndex <= valueLength)
        {
            // this is the non-adjusting case
            val = value.substring(startIndex - 1, endIndex);
        }
        else
        {
            if (startIndex > valueLength)
            {
                val = "";
            }
            else
            {
                val = value.substring(startIndex - 1);
            }
        }
        return val;
    }    
    
    public String toConcatString(Program runUnit)
    {
        return getValue();
    }
}
