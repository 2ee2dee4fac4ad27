package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.util.ItemFactory;

import java.util.Locale;

/** 
 * The format for a DBCS EGL item.
 *
 */
public class EGLDbcsItemFormat extends EGLDataItemFormat {

    private static final long serialVersionUID = 70L;

    /**
     * Constructor.
     * 
     * @param item defaults will be inferred from this item.
     */
    public EGLDbcsItemFormat(Storage item) {
        super(item);
    }

    /**
     * Constructor.
     * 
     * @param item The Dbcs item.
     * @param locale The locale for which the Dbcs item needs to be formatted.
     */
    public EGLDbcsItemFormat(Storage item, Locale locale) {
        super(item, locale);
    }

    @Override
    public int getFormatType() {
        return 4;
    }
    
    /**
     * Valid values are compared as DBCHAR items of the item length, so matching follows DBCHAR
     * rules rather than plain strings.
     */
    @Override
    String performEdits(int ind) throws EGLInvalidInputException, JavartException {

        // First induce edits from super.
        String inputString = super.performEdits(ind);
        
        checkInputForValidValues(inputString, ItemFactory.createDbchar("value1", getLength(), true, false), 
                                                ItemFactory.createDbchar("value2", getLength(), true, false));
        
        return inputString;

    }

    // TODO: fix pattern for dbChar
   
}
