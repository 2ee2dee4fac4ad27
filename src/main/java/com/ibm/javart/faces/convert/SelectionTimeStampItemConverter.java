package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.TimeStampItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for selection timestamp items.
 */
public class SelectionTimeStampItemConverter extends EglFacesConverter {

	/**
	 * Twenty characters: eight for the date, six for the 24-hour time, then six f positions.
	 */
	public static final String SELECTION_TIMESTAMP_FORMAT = "yyyyMMddHHmmssffffff";

	private static final long serialVersionUID = 70L;

	public SelectionTimeStampItemConverter(Program program, TimeStampItemEdit edit) {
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
			TimeStampItemEdit edit = (TimeStampItemEdit) getEdit();
			// Saved so the shared edit can be given back its own timestamp format after the call.
			String originalFormat = edit.getTimeStampFormat();

			// Convert using the fixed selection format, then restore the edit's own format.
			edit.setTimeStampFormat(SELECTION_TIMESTAMP_FORMAT);
			str = FacesConverter.timeStampToString(value, edit);
			edit.setTimeStampFormat(originalFormat);
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		TimeStampItemEdit edit = (TimeStampItemEdit) getEdit();
		String originalFormat = edit.getTimeStampFormat();
		// Input uses the same fixed format as output, so a value written out as an option parses
		// back.
		edit.setTimeStampFormat(SELECTION_TIMESTAMP_FORMAT);
		try {
			return FacesConverter.stringToTimeStamp(value, edit);
		} finally {
			// Restored, also when the conversion throws, so later users of this edit see its own
			// format again.
			edit.setTimeStampFormat(originalFormat);
		}
	}

}
