/*
 * Implements text-form library operations for a running program: screen clearing, page ejects,
 * cursor position, per-field attributes such as color, protect, highlight and intensity, modified
 * flags, and field values. Most methods find a field by walking form.getFields() in order and
 * comparing each field's storage name with the given name, acting on the first match only. When
 * nothing matches, setters do nothing and getters return a default (0, false or ""). Occurrence
 * arguments arrive 1-based and are turned into 0-based indexes by subtracting 1 before TuiField is
 * called. Several methods write to the calling program's SysVar.errorCode and
 * ConverseVar.validationMsgNum, which is the state they share with that program.
 */
package egl.ui.text;

import com.ibm.javart.BooleanItem;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.forms.tui.Tui3270PrintJob;
import com.ibm.javart.forms.tui.Tui3270Screen;
import com.ibm.javart.ref.CharArrayRef;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import egl.ui.HighlightKind;
import egl.ui.IntensityKind;

import java.util.Iterator;

public class ConverseLib_Lib extends Program {
	private static final long serialVersionUID = 70L;

	public ConverseLib_Lib(RunUnit rununit_V) throws JavartException {
		super("ConverseLib", "ConverseLib", rununit_V, false, true);
	}

	/**
	 * Has no body, so this library builds no system variables of its own.
	 */
	protected void _constructSystemVariables(int eglRuntimeVersion_I) {

	}

	protected void _initUnsavedFields() throws Exception {
	}

	/**
	 * Clears the shared display, then writes the eight-zero string into the caller's errorCode, so
	 * that field reflects this call rather than an earlier one.
	 */
	public void clearScreen(Program program_P) {
		Tui3270Screen.getDisplay().clearScreen();
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	/**
	 * Unwraps the IntValue and stores the number in the caller's validationMsgNum; the int
	 * overload below does the same without unwrapping.
	 */
	public void displayMsgNum(Program program_P, IntValue msgNum)
	throws JavartException {
		program_P.egl__ui__text__ConverseVar.validationMsgNum
		.setValue(msgNum.getValue());
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	public void displayMsgNum(Program program_P, int msgNum)
	throws JavartException {
		program_P.egl__ui__text__ConverseVar.validationMsgNum.setValue(msgNum);
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	/**
	 * Returns a new IntItem on each call, so callers never share the holder. The occurrence is
	 * passed to getInputLength unchanged, without the minus-one conversion the other methods
	 * apply.
	 */
	public static IntValue fieldInputLength(Program program_P, TuiField field,
			int occurrence) throws JavartException {
		IntValue length = new IntItem(
				"fieldInputLength()", -2, "I;");
		length.setValue(field.getInputLength(occurrence));
		return length;
	}

	/**
	 * Static because it uses only the print job and the caller's errorCode; the eject happens
	 * before errorCode is reset.
	 */
	public static void pageEject(Program program_P) throws JavartException {
		Tui3270PrintJob.ejectPage();
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	/**
	 * With no message number given, 9999 is stored in validationMsgNum; the overloads below store
	 * the caller's number instead.
	 */
	public static void validationFailed(Program program_P)
	throws JavartException {
		program_P.egl__ui__text__ConverseVar.validationMsgNum.setValue(9999);
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	public static void validationFailed(Program program_P, IntValue intValue)
	throws JavartException {
		program_P.egl__ui__text__ConverseVar.validationMsgNum
		.setValue(intValue.getValue());
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	public static void validationFailed(Program program_P, int intValue)
	throws JavartException {
		program_P.egl__ui__text__ConverseVar.validationMsgNum.setValue(intValue);
		program_P.egl__core__SysVar.errorCode.setValue("00000000");
	}

	/**
	 * Passes line and column straight to the shared display; no range check is made here.
	 */
	public void setCursorPosition(Program program_P, int line, int column) {
		Tui3270Screen.getDisplay().setCursorPosition(line, column);
	}

	public int getCursorLine(Program program_P) {
		return Tui3270Screen.getDisplay().getCursorLine();
	}

	public int getCursorColumn(Program program_P) {
		return Tui3270Screen.getDisplay().getCursorColumn();
	}

	/**
	 * Matches the untrimmed storage name exactly, unlike the attribute setters further down, which
	 * trim it. Only the first occurrence (index 0) gets the initial cursor.
	 */
	public void setCursor(Program program_P, TextForm form, String fieldName) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				if (formField instanceof TuiField) {
					formField.setInitialCursor(0, true);
				}
				break;
			}
		}
	}

	/**
	 * The 1-based occurrence becomes a 0-based index, so occurrence 3 sets index 2 and occurrence
	 * 0 passes -1 on to the field.
	 */
	public void setCursor(Program program_P, TextForm form, String fieldName,
			int occurance) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				if (formField instanceof TuiField) {
					formField.setInitialCursor(occurance - 1, true);
				}
				break;
			}
		}
	}

	/**
	 * Returns false when no field has this name, which cannot be told apart from a field that
	 * exists but does not hold the cursor.
	 */
	public BooleanValue isCursor(Program program_P, TextForm form,
			String fieldName) {
		boolean isCursor = false;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				isCursor = formField.isCursor();
				break;
			}
		}

		BooleanItem returnValue = new BooleanItem(
				"isCursor", -2, "0;");
		returnValue.setValue(isCursor);
		return returnValue;
	}

	/**
	 * Same as above, but asks about one occurrence; for example, occurrence 2 checks index 1.
	 */
	public BooleanValue isCursor(Program program_P, TextForm form,
			String fieldName, int occurance) {
		boolean isCrsr = false;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				isCrsr = formField.isCursor(occurance - 1);
				break;
			}
		}

		BooleanItem returnValue = new BooleanItem(
				"isCursor", -2, "0;");
		returnValue.setValue(isCrsr);
		return returnValue;
	}

	/**
	 * Flags the first occurrence of the first field with an exactly matching name as modified; no
	 * match leaves every field untouched.
	 */
	public void setModified(Program program_P, TextForm form, String fieldName) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				formField.setIsSetmodified(0, true);
				break;
			}
		}
	}

	public void setModified(Program program_P, TextForm form, String fieldName,
			int occurance) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				formField.setIsSetmodified(occurance - 1, true);
				break;
			}
		}
	}

	/**
	 * Yields false both for an unmodified field and for a name that is not found.
	 */
	public BooleanValue isModified(Program program_P, TextForm form,
			String fieldName) {
		boolean isModified = false;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				isModified = formField.isModified();
				break;
			}
		}

		BooleanItem returnValue = new BooleanItem(
				"isModified", -2, "0;");
		returnValue.setValue(isModified);
		return returnValue;
	}

	public BooleanValue isModified(Program program_P, TextForm form,
			String fieldName, int occurance) {
		boolean isModified = false;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().equals(fieldName)) {
				isModified = formField.isModified(occurance - 1);
				break;
			}
		}

		BooleanItem returnValue = new BooleanItem(
				"isModified", -2, "0;");
		returnValue.setValue(isModified);
		return returnValue;
	}

	/**
	 * The storage name is trimmed but fieldName is not, so a stored name of "NAME  " matches
	 * "NAME", while an argument of "NAME " matches nothing. The color is wrapped in a new IntItem
	 * named after the field before it reaches the field.
	 */
	public void setColor(Program program_P, TextForm form, String fieldName,
			int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue color = new IntItem(
						fieldName, -2, "I;");
				color.setValue(value);
				formField.setColor(0, color);
				break;
			}
		}
	}

	/**
	 * Same as above, but applies to the given 1-based occurrence; for example, occurrence 4 writes
	 * index 3.
	 */
	public void setColor(Program program_P, TextForm form, String fieldName,
			int occurance, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue color = new IntItem(
						fieldName, -2, "I;");
				color.setValue(value);
				formField.setColor(occurance - 1, color);
				break;
			}
		}
	}

	/**
	 * Follows the same lookup and wrapping as setColor, passing the value to setProtect for the
	 * first occurrence.
	 */
	public void setProtect(Program program_P, TextForm form, String fieldName,
			int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue pro = new IntItem(
						fieldName, -2, "I;");
				pro.setValue(value);
				formField.setProtect(0, pro);
				break;
			}
		}
	}

	public void setProtect(Program program_P, TextForm form, String fieldName,
			int occurance, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue pro = new IntItem(
						fieldName, -2, "I;");
				pro.setValue(value);
				formField.setProtect(occurance - 1, pro);
				break;
			}
		}
	}

	/**
	 * Follows the same lookup and wrapping as setColor; the int is passed on as is, with no
	 * mapping from HighlightKind.
	 */
	public void setHighlight(Program program_P, TextForm form,
			String fieldName, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue high = new IntItem(
						fieldName, -2, "I;");
				high.setValue(value);
				formField.setHighlight(0, high);
				break;
			}
		}
	}

	public void setHighlight(Program program_P, TextForm form,
			String fieldName, int occurance, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue high = new IntItem(
						fieldName, -2, "I;");
				high.setValue(value);
				formField.setHighlight(occurance - 1, high);
				break;
			}
		}
	}

	/**
	 * Follows the same lookup and wrapping as setColor; the int is passed on unmapped, unlike
	 * getIntensity, which maps the code it reads back.
	 */
	public void setIntensity(Program program_P, TextForm form,
			String fieldName, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue inten = new IntItem(
						fieldName, -2, "I;");
				inten.setValue(value);
				formField.setIntensity(0, inten);
				break;
			}
		}
	}

	public void setIntensity(Program program_P, TextForm form,
			String fieldName, int occurance, int value) {
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				IntValue inten = new IntItem(
						fieldName, -2, "I;");
				inten.setValue(value);
				formField.setIntensity(occurance - 1, inten);
				break;
			}
		}
	}

	/**
	 * Returns the field's raw color code; a missing name gives 0, the same as a stored code of 0.
	 */
	public int getColor(Program program_P, TextForm form, String fieldName) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getColor(0);
				break;
			}
		}

		return value;
	}

	public int getColor(Program program_P, TextForm form, String fieldName,
			int occurance) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getColor(occurance - 1);
				break;
			}
		}

		return value;
	}

	/**
	 * Returns the raw protect code of the first occurrence, or 0 when the name is not found.
	 */
	public int getProtect(Program program_P, TextForm form, String fieldName) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getProtect(0);
				break;
			}
		}

		return value;
	}

	public int getProtect(Program program_P, TextForm form, String fieldName,
			int occurance) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getProtect(occurance - 1);
				break;
			}
		}

		return value;
	}

	// Maps the field's internal highlight code to the HighlightKind value.
	public int getHighlightKind(int value) {
		// Codes outside 0 to 3 fall through to a plain 0; for example, 5 returns 0 rather than any
		// HighlightKind value.
		if (value == 1) {
			return HighlightKind.blink.getValue();
		} else if (value == 0) {
			return HighlightKind.noHighlight.getValue();
		} else if (value == 2) {
			return HighlightKind.reverse.getValue();
		} else if (value == 3) {
			return HighlightKind.underline.getValue();
		}
		return 0;
	}

	/**
	 * A missing field leaves value at 0, which is still mapped, so the result is noHighlight's
	 * value rather than a raw 0.
	 */
	public int getHighlight(Program program_P, TextForm form, String fieldName) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getHighlight(0);
				break;
			}
		}
		return getHighlightKind(value);
	}

	public int getHighlight(Program program_P, TextForm form, String fieldName,
			int occurance) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getHighlight(occurance - 1);
				break;
			}
		}
		return getHighlightKind(value);
	}

	// Maps the field's internal intensity code to the IntensityKind value.
	public int getIntensity(int value) {
		// Codes outside 0 to 3 fall through to a plain 0; for example, 7 returns 0.
		if (value == 1) {
			return IntensityKind.bold.getValue();
		} else if (value == 2) {
			return IntensityKind.dim.getValue();
		} else if (value == 3) {
			return IntensityKind.invisible.getValue();
		} else if (value == 0) {
			return IntensityKind.normalIntensity.getValue();
		}
		return 0;
	}

	/**
	 * As with getHighlight, a missing field is mapped as code 0 and yields normalIntensity's
	 * value.
	 */
	public int getIntensity(Program program_P, TextForm form, String fieldName) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getIntensity(0);
				break;
			}
		}
		return getIntensity(value);
	}

	public int getIntensity(Program program_P, TextForm form, String fieldName,
			int occurance) {
		int value = 0;
		for (Iterator i = form.getFields().iterator(); i.hasNext();) {
			TuiField formField = (TuiField) i.next();
			if (formField.getStorage().name().trim().equals(fieldName)) {
				value = formField.getIntensity(occurance - 1);
				break;
			}
		}
		return getIntensity(value);
	}

	/**
	 * Returns the untrimmed storage name of the first field whose isCursor() is true, or "" when
	 * no field has the cursor. Fields after the match are not visited.
	 */
	public String getCursorField(Program program_P, TextForm form) {
		String fieldName = "";
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (formField.isCursor()) {
				found = true;
				fieldName = storage.name();
			}
		}
		return fieldName;
	}

	/**
	 * Checks array-backed fields one occurrence at a time and single CharItem fields as a whole;
	 * fields with any other storage type are skipped. On a hit, index receives the 1-based
	 * position, and it is left unchanged when no field holds the cursor.
	 */
	public String getCursorField(Program program_P, TextForm form, IntValue index) {
		String fieldName = "";
		boolean found = false;
		Storage storage = null;
		int cursorPos  = -1;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			storage = formField.getStorage();
			if (storage instanceof CharArrayRef) {
				CharArrayRef storageArray = (CharArrayRef) storage;
				int numOccurs = storageArray.value().size();
				// The loop runs from 0 to the array's size; for example, the cursor in the third
				// occurrence gives j = 2, so index is set to 3. The inner break leaves this loop,
				// and found being true then ends the outer while.
				for (int j = 0; j < numOccurs; j++) {
					found = formField.isCursor(j);
					if (found) {
						fieldName = storageArray.name(); 
						// occurrences are reported 1-based
						cursorPos = j + 1;
						index.setValue(cursorPos);
						break;
					}	
				}
			} else if (storage instanceof CharItem) {
				// A non-array field has only one occurrence, so a hit always reports position 1.
				found = formField.isCursor();
				if (found) {
					fieldName = storage.name(); 
					cursorPos = 1;
					index.setValue(cursorPos);
				}
			}
		}
		return fieldName;
	}

	public int getCursorFieldOccurrence(Program program_P, TextForm form) {
		System.out.println("getCursorFieldOccurrence");
		return 0;
	}

	public static String getFormFieldName(Program program_P, TuiField field, int occurrence) {
		String fieldName = field.getIdentifier();
		// strip the generated suffix to get the declared field name
		if (fieldName.indexOf("$VariableFormField") > -1) {
			// For example, an identifier of "amount$VariableFormField1" becomes "amount"; an
			// identifier without the marker is returned as it is.
			fieldName = fieldName.substring(0, fieldName.indexOf("$VariableFormField"));
		}
		return fieldName;
	}
	
	/**
	 * Returns 1 for a CharItem field, the array size for a CharArrayRef field, and 0 when the name
	 * is not found. A matching name backed by any other storage type does not stop the search.
	 */
	public int getFormFieldOccurrence(Program program_P, TextForm form,
			String fieldName) {
		int occurances = 0;
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (storage.name().equals(fieldName)) {
				if (storage instanceof CharItem) {
					found = true;
					occurances = 1;
				} else if (storage instanceof CharArrayRef) {
					found = true;
					CharArrayRef charArray = (CharArrayRef) storage;
					occurances = charArray.value().size();
				}
			}
		}
		return occurances;
	}

	/**
	 * Returns the storage name of the first field whose validation order equals fieldId, or ""
	 * when none does.
	 */
	public String getFormFieldNameUsingValidationOrder(Program program_P,
			TextForm form, int fieldId) {
		String fieldName = "";
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (formField.getValidationOrder() == fieldId) {
				found = true;
				fieldName = storage.name();
			}
		}
		return fieldName;
	}

	/**
	 * Expects the named field to be backed by a single CharItem; other storage fails the cast with
	 * a ClassCastException. The value is written into storage first, and only then is the field
	 * told to use the assigned value for occurrence 0.
	 */
	public void setFormFieldValue(Program program_P, TextForm form,
			String fieldName, String value) {
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (storage.name().equals(fieldName)) {
				found = true;
				((CharItem) storage).setValue(value);
				formField.useAssignedValue(0);
			}
		}
	}

	/**
	 * Expects array storage. The 1-based occurrence indexes the element list; for example,
	 * occurrence 2 sets element 1 and calls useAssignedValue(1). When the array's value list is
	 * null, nothing is written and no error is raised.
	 */
	public void setFormFieldValue(Program program_P, TextForm form,
			String fieldName, int occurance, String value) {
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();

				Storage storage = formField.getStorage();
				if (storage.name().equals(fieldName)) {
					found = true;
					CharArrayRef charArray = (CharArrayRef) storage;
					if (charArray.value() != null) {
						((CharItem) charArray.value().get(occurance - 1))
						.setValue(value);
						formField.useAssignedValue(occurance - 1);
					}
				}

		}
	}

	/**
	 * The stored text is trimmed before it is returned, so trailing padding is dropped; a missing
	 * name returns "".
	 */
	public String getFormFieldValue(Program program_P, TextForm form,
			String fieldName) {
		String value = "";
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (storage.name().equals(fieldName)) {
				found = true;
				value = ((CharItem) storage).getValueAsString();
			}
		}

		return value.trim();
	}

	/**
	 * Reads element occurance - 1 of the array storage and trims it, so occurrence 1 reads element
	 * 0; a missing name returns "".
	 */
	public String getFormFieldValue(Program program_P, TextForm form,
			String fieldName, int occurance) {
		String value = "";
		boolean found = false;

		Iterator i = form.getFields().iterator();
		while (i.hasNext() && !found) {
			TuiField formField = (TuiField) i.next();
			Storage storage = formField.getStorage();
			if (storage.name().equals(fieldName)) {
				found = true;
				CharArrayRef charArray = (CharArrayRef) storage;
				value = ((CharItem) charArray.value().get(occurance - 1))
				.getValueAsString();
			}
		}
		return value.trim();
	}
}
