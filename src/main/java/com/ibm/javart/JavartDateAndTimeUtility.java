/*
 * Maps a mask name, compared without regard to case, to a date, time or timestamp mask string.
 * Most names read a field of the program's string library; the two system formats come from the
 * run unit's localized text instead.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * Resolves date and time mask names to their localized masks.
 */
public class JavartDateAndTimeUtility {

	
	/**
	 * Returns a localized date or time mask based on the mask name provided
	 * 
	 * @param patternName the name of the mask
	 * @param runUnit a reference to the currently running program
	 * @return the localized mask, or an empty string if the name is unknown
	 */
	public static String getPattern(String patternName, Program runUnit) {
		// Stays empty when no name matches, so an unknown name yields an empty string rather than
		// null.
		String pattern = "";
		// Any exception, including one from a null patternName or runUnit, is swallowed. The
		// assignment happens last in each branch, so a failure leaves the empty string.
		try {
	    	// Names match ignoring case, so ISODATEFORMAT selects the same field as isoDateFormat;
	    	// the first matching branch wins.
	    	if (patternName.equalsIgnoreCase("eurDateFormat")) {
	    		pattern = runUnit.egl__core__StrLib.eurDateFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("isoDateFormat")) {
	    		pattern = runUnit.egl__core__StrLib.isoDateFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("jisDateFormat")) {
	    		pattern = runUnit.egl__core__StrLib.jisDateFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("usaDateFormat")) {
	    		pattern = runUnit.egl__core__StrLib.usaDateFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("eurTimeFormat")) {
	    		pattern = runUnit.egl__core__StrLib.eurTimeFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("db2TimeStampFormat")) {
	    		pattern = runUnit.egl__core__StrLib.db2TimeStampFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("isoTimeFormat")) {
	    		pattern = runUnit.egl__core__StrLib.isoTimeFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("jisTimeFormat")) {
	    		pattern = runUnit.egl__core__StrLib.jisTimeFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("odbcTimeStampFormat")) {
	    		pattern = runUnit.egl__core__StrLib.odbcTimeStampFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("usaTimeFormat")) {
	    		pattern = runUnit.egl__core__StrLib.usaTimeFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("defaultDateFormat")) {
	    		pattern = runUnit.egl__core__StrLib.defaultDateFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("defaultTimeFormat")) {
	    		pattern = runUnit.egl__core__StrLib.defaultTimeFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("defaultTimeStampFormat")) {
	    		pattern = runUnit.egl__core__StrLib.defaultTimeStampFormat.toConcatString(runUnit);
	    	}
	    	else if (patternName.equalsIgnoreCase("systemGregorianDateFormat")) {
	    		// The system formats are long Gregorian and Julian masks taken from the run unit's
	    		// localized text, not from the library fields.
	    		pattern = runUnit._runUnit().getLocalizedText().getLongGregorianDateMask();
	    	}
	    	else if (patternName.equalsIgnoreCase("systemJulianDateFormat")) {
	    		pattern = runUnit._runUnit().getLocalizedText().getLongJulianDateMask();
	    	}
    	}
    	catch (Exception e) {}
		return pattern;
	}
}
