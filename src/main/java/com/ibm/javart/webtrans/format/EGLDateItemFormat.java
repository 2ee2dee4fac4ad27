package com.ibm.javart.webtrans.format;

import com.ibm.javart.DateItem;
import com.ibm.javart.DateValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.operations.Compare;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.ItemFactory;
import com.ibm.javart.util.JavartDateFormat;
import com.ibm.javart.util.JavartUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/** 
 * Base class for all Date items.
 *
 */
public class EGLDateItemFormat extends EGLDataItemFormat {
    
    private static final long serialVersionUID = 70L;

    /**
     * Constructor.
     * 
     * @param item defaults will be infered from this item.
     */
    public EGLDateItemFormat(Storage item) {
        super(item);
    }

    /**
     * Constructor.
     * 
     * @param item The date item.
     * @param locale The locale for which the date item needs to be formatted.
     */
    public EGLDateItemFormat(Storage item, Locale locale) {
        super(item, locale);        
    }

    /**
     * Return the data to display formatted according to the date format.
     */
    protected String formatData(int ind) throws JavartException {
        // A null status of -1 displays as an empty string.
        DateValue value = (DateValue) getItem().elementAt(ind);
        if (value.getNullStatus() == -1) {
            return "";
        }
        // the shared date format is guarded by a lock
        synchronized (DateTimeUtil.LOCK) {
            String pattern = getDateFormat();
            Calendar cal = value.getValue(getItem().getProgram());
            JavartDateFormat df = DateTimeUtil.getDateFormat(pattern);
            df.applyPattern(pattern);
            // For a year of 1999, 1999 / 100 gives 19, so setCentury receives 20.
            int century = cal.get(Calendar.YEAR) / 100;
            df.setCentury(century + 1);
            df.setMicrosecond(0);
            return df.format(cal.getTime());
        }
    }

    @Override 
    public String getDateFormat() {
        // A null or empty format falls back to the program's StrLib defaultDateFormat.
        String format = super.getDateFormat();
        if (format == null || format.length() == 0) {
            format = getItem().getProgram().egl__core__StrLib.defaultDateFormat.getValue();
        }
        return format;
    }

    /**
     * Parses date/time in string format and tries to return it back in date
     * item.
     * 
     * @param itemValue The date in string
     * @param defaultFormat whether to fall back to a plain assignment instead of
     *        trying the alternative date patterns
     * @return The tempDateItem.
     * @throws EGLInvalidInputException The input specified does not match
     *         format.
     */
    DateValue dateValue(String itemValue, boolean defaultFormat) throws EGLInvalidInputException {
        
        // Parsing goes into a temporary item, so the real item is left unchanged when the input
        // fails.
        DateItem tempDateItem = ItemFactory.createDate("value", false);
                
        try {
            // acquiring a lock to the shared JavartDateFormat
            synchronized (DateTimeUtil.LOCK) {
                
                JavartDateFormat javartDateFormat = DateTimeUtil.getDateFormat(getDateFormat());
                javartDateFormat.applyPattern(getDateFormat());
                Assign.run(getItem().getProgram(), tempDateItem, javartDateFormat.parse(itemValue));
            }
        } catch (IllegalArgumentException ex) {
            String[] patern = { getDateFormat() };
            String message = JavartUtil.errorMessage(getItem().getProgram(), "EGL0717E", patern);
            throw new EGLInvalidInputException("EGL0717E", message);
            
        } catch (ParseException ex) { 
            // With defaultFormat, the text is assigned as is instead of trying alternative
            // patterns. Valid-value bounds are parsed this way.
            if (defaultFormat) {
                try {
                    Assign.run(getItem().getProgram(), tempDateItem, itemValue);
                } catch (JavartException e) {
                    throw new EGLInvalidInputException(e.getMessageID(), e.getMessage());
                }
            } else {
                // try the patterns derived from the date format
                String[] dateFormats = DateTimeUtil.makeDatePatterns(getDateFormat());
                // Derived patterns are tried in order and the first one that parses wins. Every
                // failure is swallowed, and a null list goes straight to EGL0708E.
                for (int format = 0; (dateFormats != null) && (format < dateFormats.length); format++) {
                    try {
                        // acquiring a lock to the shared JavartDateFormat
                        synchronized (DateTimeUtil.LOCK) {                            
                            JavartDateFormat javartDateFormat = DateTimeUtil.getDateFormat(dateFormats[format]);
                            javartDateFormat.applyPattern(dateFormats[format]);
                            Assign.run(getItem().getProgram(), tempDateItem, javartDateFormat.parse(itemValue));
                        }
                        return tempDateItem;
                    } catch (Exception e1) {}
                }
                Object[] patern = { getDateFormat() };
                String message = JavartUtil.errorMessage(getItem().getProgram(), "EGL0708E", patern);
                throw new EGLInvalidInputException("EGL0708E", message);
            }
        } catch (JavartException e2){
        	throw new EGLInvalidInputException(e2.getMessageID(),e2.getMessage());
        }
        return tempDateItem;
    }

    /**
     * Parse the input string from the UI into a date item and assign it into
     * the item if conversions and edits succeed.
     * @return True if the input was assigned.
     * @throws EGLInvalidInputException, JavartException if the input fails some
     * aspect of editing.
     */
    boolean parseInput(int ind) throws EGLInvalidInputException, JavartException {
        // First validate the input characters.
        String input = performEdits(ind);

        // performEdits already parsed the input once. The value assigned here comes from a second
        // parse of the same text.
        tableEdits(input, ind);

        // Convert the string to a date using the format in use.
        Assign.run(getItem().getProgram(), getItem().elementAt(ind), dateValue(input, false));

        return true;
    }

    @Override 
    String performEdits(int ind) throws EGLInvalidInputException, JavartException {
     // First induce edits from super.
        String inputString = super.performEdits(ind);
        // User input may match alternative patterns, while valid-value entries use a plain
        // assignment.
        DateValue tempDateItem = dateValue(inputString, false);
        
        if (getValidValues() != null && getValidValues().length != 0) {

            boolean include = false;
            Object[][] eglvalids = getValidValues();
            // A one-element entry needs an exact match; a two-element entry is an inclusive
            // min..max range. The loop stops at the first hit.
            for (int valid = 0; !include && valid < eglvalids.length; valid++) {
                if (eglvalids[valid].length == 1) {
                    if ((Compare.run(getItem().getProgram(), tempDateItem,dateValue((String) (eglvalids[valid][0]), true), 0) == 0)) {
                        include = true;
                    }
                } else {
                    boolean aboveMin = (Compare.run(getItem().getProgram(), tempDateItem, dateValue((String) (eglvalids[valid][0]), true), 0) >= 0);
                    boolean belowMax = (Compare.run(getItem().getProgram(), tempDateItem, dateValue((String) (eglvalids[valid][1]), true),0) <= 0);
                    if (aboveMin && belowMax) {
                        include = true;
                    }
                }
            }
            if (!include) {
                String messageKey = getValidValuesMessageKey();
                // Without a custom key, the runtime message EGL0716E is used; otherwise the text
                // comes from the bean's user messages.
                if (messageKey == null) {
                    messageKey = "EGL0716E";
                    String message = JavartUtil.errorMessage(getItem().getProgram(), messageKey, null);
                    throw new EGLInvalidInputException(messageKey, message);
                } else {
                    throw new EGLInvalidInputException(messageKey, getBean().getUserMessage(messageKey, null));
                }
            }
        }
        
        return inputString;
       
    }
}
