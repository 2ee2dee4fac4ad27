package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for selection time items.
 */
public class SelectionTimeItemConverter extends EglFacesConverter {

	/**
	 * Six digits: two each for the hour, minute and second on a 24-hour clock.
	 */
	public static final String SELECTION_TIME_FORMAT = "HHmmss";

	private static final long serialVersionUID = 70L;

	public SelectionTimeItemConverter(Program program, TimeItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		String str;
		
		if (value instanceof String) {
			str = (String) value;
		}
		else {
			TimeItemEdit edit = (TimeItemEdit) getEdit();
			// Saved so the shared edit can be given back its own time format after the call.
			String originalFormat = edit.getTimeFormat();
			
			// Convert using the fixed selection format, then restore the edit's own format.
			edit.setTimeFormat(SELECTION_TIME_FORMAT);
			str = FacesConverter.timeToString(value, edit);
			edit.setTimeFormat(originalFormat);
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		TimeItemEdit edit = (TimeItemEdit) getEdit();
		String originalFormat = edit.getTimeFormat();
		// Input uses the same fixed format as output, so a value written out as an option parses
		// back.
		edit.setTimeFormat(SELECTION_TIME_FORMAT);
		try {
			return FacesConverter.stringToTime(value, edit);
		} finally {
			// Restored, also when the conversion throws, so later users of this edit see its own
			// format again.
			edit.setTimeFormat(originalFormat);
		}
	}

}
