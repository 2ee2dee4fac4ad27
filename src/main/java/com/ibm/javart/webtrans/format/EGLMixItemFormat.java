package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.util.ItemFactory;
import com.ibm.javart.util.JavartUtil;

import java.util.Locale;

/**
 * The format for a mixed (MBCHAR) EGL item.
 * 
 */
public class EGLMixItemFormat extends EGLDataItemFormat {

    private static final long serialVersionUID = 70L;
    
    /** 
     * Switch to enable/disable Shift Out Shift In(SOSI) editing. 
     * True: To enable enables SO-SI editing on input;
     * false: does nothing 
     */
    boolean _doSOSIEdits;

    /**
     * Constructor.
     * 
     * @param item defaults will be infered from this item.
     */
    public EGLMixItemFormat(Storage item) {
        super(item);
    }
    
    public EGLMixItemFormat(Storage item, Locale locale) {
           super(item, locale);
    }


    public boolean getSOSIEditing() { return _doSOSIEdits; }
    
    /*
     * Checks that the input still fits the item length once an SO/SI pair is
     * added for each SBCS/DBCS transition.
     */
    boolean mixEdits(String s, int ind) throws EGLInvalidInputException {
        if (!getSOSIEditing())
            return true;

        int length = getLength();
        int inputLength = s.length();

        // When the character count equals the byte count in the platform default charset, the
        // input is all single-byte and has no transitions.
        if (inputLength == s.getBytes().length)
            return true;

        // Each SBCS/DBCS transition adds a 2-byte shift pair. Six characters with two transitions
        // need a length of at least 10, or EGL0721E is thrown.
        if (length < inputLength + 2 * JavartUtil.getNumOfSbcsAndDbcsTransitions(s)) {
            String message = JavartUtil.errorMessage(getItem().getProgram(), "EGL0721E", null);
            throw new EGLInvalidInputException("EGL0721E", message);
        }

        return true;
    }

    
    /**
     * Check the input Syntax.
     * 
     * @param ind index of the item
     * @return the edited input
     */
    String performEdits(int ind) throws EGLInvalidInputException, JavartException {

        String input = getInputString(ind);
        
        
        minInputCheck(ind);

        String s = "";
        if (input != null && input.trim().length() != 0) {
            s = foldInput(ind);
            // The return value is ignored, because failure is signalled only by the exception.
            mixEdits(s, ind);
        }

        checkInputForValidValues(input, ItemFactory.createMbchar("value", getLength(), true, false), ItemFactory
                .createMbchar("value2", getLength(), true, false));

        return s;
    }

    /**
     * Sets whether to edit shift out shift in.
     * @param SOSIEdit
     */
    public void setSOSIEditing(boolean SOSIEdit) {
        _doSOSIEdits = SOSIEdit;
    }


    @Override
    public int getFormatType() {
        return 5;
    }

}
