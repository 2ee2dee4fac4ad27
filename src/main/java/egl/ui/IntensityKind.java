package egl.ui;

import com.ibm.javart.IntValue;

/**
 * The intensity of a text-form field. The values are the field's own intensity codes, so a
 * value set on a field reads back unchanged.
 */
public class IntensityKind {

	public static final IntValue normalIntensity = HighlightKind.kind("normalIntensity", 0);
	public static final IntValue bold = HighlightKind.kind("bold", 1);
	public static final IntValue dim = HighlightKind.kind("dim", 2);
	public static final IntValue invisible = HighlightKind.kind("invisible", 3);
}
