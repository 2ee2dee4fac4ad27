package egl.ui.text;

import com.ibm.javart.CharValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.arrays.CharArray;
import com.ibm.javart.ref.CharArrayRef;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

/**
 * A variable field of a text or print form: its storage (a CHAR item, or a CHAR array with one
 * element for each occurrence), its length, its 1-based position in the form for each
 * occurrence, and for each occurrence its attributes and the state of the last converse.
 * Occurrence arguments here are 0-based indexes. An index out of range changes nothing and reads
 * as 0 or false; only getInputLength reports it (EGL0144E).
 */
public class TuiField implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String identifier;
	private final Storage storage;
	private final int length;
	private final int validationOrder;
	private final int[] rowCols;
	private final int[] color, protect, highlight, intensity, inputLength;
	private final boolean[] cursor, initialCursor, modified, setModified;

	/**
	 * rowCols holds the row and column of each occurrence, one pair after the other. The
	 * identifier is the declared name, or name$VariableFormField... for a variable field.
	 */
	public TuiField(String identifier, Storage storage, int length, int validationOrder, int... rowCols) {
		this.identifier = identifier;
		this.storage = storage;
		this.length = length;
		this.validationOrder = validationOrder;
		this.rowCols = rowCols;
		int n = rowCols.length / 2;
		color = new int[n];
		protect = new int[n];
		highlight = new int[n];
		intensity = new int[n];
		inputLength = new int[n];
		cursor = new boolean[n];
		initialCursor = new boolean[n];
		modified = new boolean[n];
		setModified = new boolean[n];
	}

	public Storage getStorage() {
		return storage;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getValidationOrder() {
		return validationOrder;
	}

	public int getLength() {
		return length;
	}

	public int getOccurrences() {
		return cursor.length;
	}

	public int getRow(int occ) {
		return rowCols[2 * occ];
	}

	public int getCol(int occ) {
		return rowCols[2 * occ + 1];
	}

	private boolean ok(int occ) {
		return occ >= 0 && occ < cursor.length;
	}

	/** The text of the occurrence's storage; "" when the storage is not CHAR. */
	public String getText(int occ) {
		Object item = element(occ);
		return item instanceof CharValue ? ((CharValue)item).getValueAsString() : "";
	}

	/** Stores text into the occurrence's CHAR storage. */
	public void setText(int occ, String text) {
		Object item = element(occ);
		if (item instanceof CharValue) {
			((CharValue)item).setValue(text);
		}
	}

	private Object element(int occ) {
		if (storage instanceof CharArrayRef) {
			CharArray array = ((CharArrayRef)storage).value();
			return array != null && occ >= 0 && occ < array.size() ? array.get(occ) : null;
		}
		return occ == 0 ? storage : null;
	}

	/** Puts the cursor on this occurrence at the next converse, or takes it off. */
	public void setInitialCursor(int occ, boolean on) {
		if (ok(occ)) {
			initialCursor[occ] = on;
		}
	}

	public boolean isInitialCursor(int occ) {
		return ok(occ) && initialCursor[occ];
	}

	/** True when the cursor was in the default occurrence when the last converse ended. */
	public boolean isCursor() {
		return isCursor(0);
	}

	public boolean isCursor(int occ) {
		return ok(occ) && cursor[occ];
	}

	/** Makes the occurrence count as modified at the next converse. */
	public void setIsSetmodified(int occ, boolean on) {
		if (ok(occ)) {
			setModified[occ] = on;
		}
	}

	/** True when the default occurrence was typed into, or set modified. */
	public boolean isModified() {
		return isModified(0);
	}

	public boolean isModified(int occ) {
		return ok(occ) && (modified[occ] || setModified[occ]);
	}

	/**
	 * Records the end of a converse for the occurrence: whether it was typed into, whether the
	 * cursor was in it and the length of its text. A set-modified flag counts as typed, once.
	 */
	public void converseEnded(int occ, boolean typed, boolean hasCursor, int textLength) {
		if (ok(occ)) {
			modified[occ] = typed || setModified[occ];
			setModified[occ] = false;
			cursor[occ] = hasCursor;
			initialCursor[occ] = false;
			inputLength[occ] = textLength;
		}
	}

	/** The program assigned the occurrence a value: the input of the last converse no longer holds. */
	public void useAssignedValue(int occ) {
		if (ok(occ)) {
			modified[occ] = false;
			inputLength[occ] = 0;
		}
	}

	/** The length of the occurrence's text without trailing blanks when the last converse ended. */
	public int getInputLength(int occ) throws JavartException {
		if (!ok(occ)) {
			JavartUtil.throwRuntimeException("EGL0144E", JavartUtil.errorMessage(null, "EGL0144E"), null);
		}
		return inputLength[occ];
	}

	public void setColor(int occ, IntValue value) {
		if (ok(occ)) {
			color[occ] = value.getValue();
		}
	}

	public int getColor(int occ) {
		return ok(occ) ? color[occ] : 0;
	}

	/** 0 input, 1 protected, 2 protected and skipped. */
	public void setProtect(int occ, IntValue value) {
		if (ok(occ)) {
			protect[occ] = value.getValue();
		}
	}

	public int getProtect(int occ) {
		return ok(occ) ? protect[occ] : 0;
	}

	/** A HighlightKind value, which is the highlight code. */
	public void setHighlight(int occ, IntValue value) {
		if (ok(occ)) {
			highlight[occ] = value.getValue();
		}
	}

	public int getHighlight(int occ) {
		return ok(occ) ? highlight[occ] : 0;
	}

	/** An IntensityKind value, which is the intensity code. */
	public void setIntensity(int occ, IntValue value) {
		if (ok(occ)) {
			intensity[occ] = value.getValue();
		}
	}

	public int getIntensity(int occ) {
		return ok(occ) ? intensity[occ] : 0;
	}
}
