package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.util.ItemFactory;
import com.ibm.javart.util.JavartUtil;

import java.util.Locale;

/**
 * Format the item, for presentation to the UI, or for data edits relative to CHAR(n).
 */
public class EGLChaItemFormat extends EGLDataItemFormat {

    private static final long serialVersionUID = 70L;
    
    /**
     * Both edits stay off until their setter is called. While a flag is false, its edit returns
     * the input unchanged.
     */
    boolean _hexEdit;
    boolean _decimalEdit;

    public EGLChaItemFormat(Storage item) {
        super(item);
    }
    
    /**
     * Constructor.
     * 
     * @param locale The locale for which the item needs to be formatted.
     */
    public EGLChaItemFormat(Storage item, Locale locale) {
        super(item, locale);
    }
       
    public boolean getHexEdit() { return _hexEdit; }    
    
    public boolean getDecimalEdit() { return _decimalEdit; }     
    
    /**
     * Handle edits for the hex value. 0-9, a-f and A-F are permitted.
     */
    String hexEdits(String input, int ind) throws EGLInvalidInputException {
        if (!getHexEdit())
            return input;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The nested ranges are the character codes of 0-9, A-F and a-f. Any other character,
            // including a space, fails with EGL0712E.
            if (c[i] < 48 || c[i] > 57) {
                if (c[i] < 65 || c[i] > 70) {
                    if (c[i] < 97 || c[i] > 102) {// check for characters from a - f
                        String message = JavartUtil.errorMessage(getItem().getProgram(), "EGL0712E", null);
                        throw new EGLInvalidInputException("EGL0712E", message);
                    }
                }
            }
        }
        // now zero fill.
        if (getLength() > input.length()) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < getLength() - input.length(); i++) {
                buffer.append('0');
            }
            input = buffer.toString() + input;
        }
        return input;
    }    
    
   /**
    * Edits for numeric strings. digits 0-9 are allowed.
    * @param input Input from UI.
    */
   String decimalEdits(String input, int ind) throws EGLInvalidInputException
    {
        if (!getDecimalEdit())
            return input;

        char[] c = input.toCharArray();
        for (int i = 0 ; i < c.length;i++)
        {
            // Only the codes of 0-9 pass. A sign, a decimal point or a space fails with EGL0702E.
            if (c[i] < 48 || c[i] > 57) 
            {
                String message = JavartUtil.errorMessage(getItem().getProgram(), "EGL0702E", null);
                throw new EGLInvalidInputException("EGL0702E", message);
            }
        }

        return input;    
    }    

    /**
     * Check the input Syntax.
     * 
     * @param ind index of the item
     * @return the edited input
     */
    String performEdits(int ind) throws EGLInvalidInputException, JavartException {
        // Length checks run on the raw input before any date, time or pattern handling.
        minInputCheck(ind);
        maxInputCheck(ind);
        
        String inputString = getInputString(ind);
        // A date, time or pattern format returns early, skipping the boolean, hex, decimal and
        // modulus edits below.
        if (getDateFormat() != null || getTimeFormat() != null)
            return validateDateTime(ind, inputString);
        if (getPattern() != null) {
            return validatePattern(inputString);
        }
        
        // Blank input skips the edits and yields "", but valid values are still checked against
        // the original input.
        String s = "";
        if (inputString != null && inputString.trim().length() != 0)
        {
            booleanCheck(ind);            
            // The hex edit works on folded input, and the decimal edit then works on the hex
            // result.
            s = hexEdits(foldInput(ind), ind);
            s = decimalEdits(s, ind);
            modulusCheck(inputString, ind);
        }
        
       // do valid values last
    
        checkInputForValidValues(inputString, ItemFactory.createChar("value1", getLength(), true, false), ItemFactory
                .createChar("value2", getLength(), true, false));
        
        return s;
    }

    /**
     * Sets whether to edit the input characters as a hexadecimal value.
     * @param hex
     */
    public void setHexEdit(boolean hex)
    {
            _hexEdit = hex;
    }
    
    /**
     * Sets whether to edit input characters as a decimal value.
     * @param decimal
     */
    public void setDecimalEdit(boolean decimal)
    {
            _decimalEdit = decimal;
    }    
    
  
    @Override
    protected char getFillCharacter(int ind) throws JavartException {
        
        char fillChar = getFillCharacter();
        // The default fill becomes '*' only when isEmpty and isFull both hold for this element.
        if (fillChar == getDefaultFillCharacter() && isEmpty(ind) && isFull(ind)) {
            fillChar = '*';     
        }
        return fillChar;            
    }   
    
    /**
     * Passes the index through to formatDateTime. The non-date path ignores the index.
     */
    protected String formatData(int mode, int ind) throws JavartException {
        if (getDateFormat() != null || getTimeFormat() != null)
            return formatDateTime(getItem().toString(mode), ind); 
        else 
            return super.formatData(mode);
    }
    
    @Override 
    protected String formatData(int ind) throws JavartException {
        if (getDateFormat() != null || getTimeFormat() != null)
            return formatDateTime(getItem().toString(ind)); 
        else 
            return super.formatData(ind);
    }
 

    @Override
    public int getFormatType() {
        return 1;
    }

  
}
