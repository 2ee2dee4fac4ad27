/*
 * Holds a run unit's string-library variables and its clip function. The fixed masks are built
 * when the object is created. The three default masks are filled in the constructor from the run
 * unit's properties, with a literal pattern as the fallback. Each mask, fixed or default, is a
 * string item named after its field, made by mask. clip uses none of this state.
 */
package egl.core;

import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.Serializable;

/**
 * The string library of a run unit: the date, time and timestamp masks, as Java date patterns,
 * and the string functions. The three default masks come from properties
 * vgj.default.dateFormat, vgj.default.timeFormat and vgj.default.timestampFormat.
 */
public class StrLib_Lib implements Serializable {

	private static final long serialVersionUID = 70L;

	public StringValue eurDateFormat = mask("eurDateFormat", "dd.MM.yyyy");
	public StringValue isoDateFormat = mask("isoDateFormat", "yyyy-MM-dd");
	public StringValue jisDateFormat = mask("jisDateFormat", "yyyy-MM-dd");
	public StringValue usaDateFormat = mask("usaDateFormat", "MM/dd/yyyy");
	public StringValue eurTimeFormat = mask("eurTimeFormat", "HH.mm.ss");
	public StringValue isoTimeFormat = mask("isoTimeFormat", "HH.mm.ss");
	public StringValue jisTimeFormat = mask("jisTimeFormat", "HH:mm:ss");
	/**
	 * Unlike the other time masks, this one is a 12-hour clock with an AM/PM marker and no
	 * seconds.
	 */
	public StringValue usaTimeFormat = mask("usaTimeFormat", "hh:mm a");
	public StringValue db2TimeStampFormat = mask("db2TimeStampFormat", "yyyy-MM-dd-HH.mm.ss.SSSSSS");
	public StringValue odbcTimeStampFormat = mask("odbcTimeStampFormat", "yyyy-MM-dd HH:mm:ss.SSSSSS");
	public StringValue defaultDateFormat;
	public StringValue defaultTimeFormat;
	public StringValue defaultTimeStampFormat;

	public StrLib_Lib(RunUnit ru) {
		JavartProperties properties = ru.getProperties();
		// The second argument to get is the pattern used when the property is absent, so an unset
		// vgj.default.dateFormat gives "MM/dd/yyyy".
		defaultDateFormat = mask("defaultDateFormat", properties.get("vgj.default.dateFormat", "MM/dd/yyyy"));
		defaultTimeFormat = mask("defaultTimeFormat", properties.get("vgj.default.timeFormat", "HH:mm:ss"));
		defaultTimeStampFormat = mask("defaultTimeStampFormat",
				properties.get("vgj.default.timestampFormat", "yyyy-MM-dd HH:mm:ss.SSSSSS"));
	}

	private static StringValue mask(String name, String pattern) {
		// Each mask is a fresh item, so changing one library's mask leaves other run units'
		// libraries untouched.
		StringItem item = new StringItem(name, -2, "S;");
		item.setValue(pattern);
		return item;
	}

	/** The text without its trailing blanks and nulls; null stays null. */
	public String clip(Program program, String text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		// Only trailing characters go, and blanks and NULs may mix: "ab \0 " steps end from 5 to 2
		// and gives "ab". Text of only blanks gives "", and leading blanks stay.
		while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\0')) {
			end--;
		}
		return text.substring(0, end);
	}
}
