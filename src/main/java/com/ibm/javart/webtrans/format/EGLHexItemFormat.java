package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.util.ItemFactory;
import com.ibm.javart.util.JavartUtil;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Hex item's formatting methods.
 * 
 */
public class EGLHexItemFormat extends EGLDataItemFormat {

    private static final long serialVersionUID = 70L;

    /**
     * Constructor.
     * 
     * @param item The Hex item.
     */
    public EGLHexItemFormat(Storage item) {
        super(item);
    }

    /**
     * Constructor.
     * 
     * @param item The Hex item.
     * @param locale The locale for which the Hex item needs to be formatted.
     */
    public EGLHexItemFormat(Storage item, Locale locale) {
        super(item, locale);
    }

    /**
     * Return the data to display.
     */
    protected String formatData(int argIndex) throws JavartException {
        return _item.toString(argIndex).trim();
    }

    /**
     * Check the input Syntax.
     * 
     * @param ind index of the item
     * @return the edited input
     */
    String performEdits(int ind) throws EGLInvalidInputException, JavartException {

        String value = getInputString(ind).trim();

        // It should be in a hex format check for that; blank input is left to the checks below
        try {
            if (value.length() != 0)
                new BigInteger(value, 16);
        } catch (NumberFormatException e) {
            String messageKey = getDataTypeMessageKey();
            if (messageKey == null) {
                messageKey = "EGL0712E";
                String message = JavartUtil.errorMessage(getItem().getProgram(), messageKey, null);
                throw new EGLInvalidInputException(messageKey, message);
            }
            throw new EGLInvalidInputException(messageKey, getBean().getUserMessage(messageKey, null));
        }

        minInputCheck(ind);
        maxInputCheck(ind);

        String s = "";
        if (value != null && value.trim().length() != 0) {
            String inputFolded = foldInput(ind);
            modulusCheck(value, ind);
            s = justifyString(inputFolded.trim());

            // TODO: Trim '\u0000' of the fillCharacter
        }

        checkInputForValidValues(value, ItemFactory.createHex("value1", getLength(), false), ItemFactory
                .createHex("value2", getLength(), false));

        return s;
    }

    @Override
    char getDefaultFillCharacter() {
        return '0';
    }

    @Override
    public int getFormatType() {
        return 3;
    }
}
