/*
 * Resolves string keys against an overlay container. A key has the form "i,j|NAME": the optional
 * indexes before "|" select nested DynamicArray elements in order. The name, upper-cased, is
 * looked up in the given map. getForJSF returns StructuredItemBean or FixedArrayBean objects for
 * non-leaf records, depending on DebugUtilities.useOldResolution, and converted leaf values
 * otherwise. putForJSF converts and stores a value through the same key path. getForWebService
 * instead scans public fields by alias.
 */
package com.ibm.javart.debug;

import com.ibm.javart.DebugUtilities;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayValue;
import com.ibm.javart.Storage;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.Aliaser;

import java.util.Map;

public abstract class RuntimeOverlayContainerUtil {

	public static Object getForWebService(
			IRuntimeOverlayContainer overlayContainer, String field) {
		Storage fieldStorage;
		String aliasedField = Aliaser.getAlias(field);

		int len = overlayContainer.publicFieldSize();

		for (int i = 0; i < len; ++i) {
			fieldStorage = overlayContainer.publicField(i);

			String fieldStorageName = Aliaser.getAlias(fieldStorage.name());
			// The comparison ignores case on both aliased names, and the first match in
			// public-field order wins.
			if (fieldStorageName.equalsIgnoreCase(aliasedField)) {
				return fieldStorage;
			}
		}

		// Having no match is reported on standard error, and null is returned rather than an
		// exception thrown.
		System.err.println("Couldn't get field named " + field);

		return null;
	}

	public static void putForJSF(String key, Object value,
			IRuntimeOverlayContainer overlayContainer, Map map) {

		Object target;
		String[] nested = null;

		// A bar at position 0 does not count as an index prefix. For "1,2|REC.X", nested is
		// ["1","2"] and target becomes map("REC.X").get(1).get(2). Text after a second bar is
		// dropped.
		if (key.indexOf('|') > 0) {
			String[] keyTokens = key.split("\\|");
			nested = keyTokens[0].split("\\,");
			key = keyTokens[1];
		}

		String upperKey = key.toUpperCase();
		target = map.get(upperKey);

		if (null != nested) {
			for (int i = 0; i < nested.length; ++i) {
				// A non-numeric index throws NumberFormatException. A target that is not a
				// DynamicArray at this depth causes a ClassCastException.
				int index = Integer.parseInt(nested[i]);
				target = ((DynamicArray) target).get(index);
			}
		}

		Program javartProgram = ((OverlayContainer) overlayContainer)
				.program();
		InterpJSFHandlerUtility.doSet(target, value, InterpJSFHandlerUtility
				.getFormatName(javartProgram, (OverlayContainer) overlayContainer,
						(Storage) target), javartProgram, overlayContainer
				.isVisualBidi(target));
	}

	private static FixedArrayBean[] oldFixedArrayBeans(
			IRuntimeOverlayContainer overlayContainer, DynamicArray target) {
		FixedArrayBean[] result;
		int len = target.size();
		result = new FixedArrayBean[len];
		// Each bean refers to the array by its field name and element position, not by the key
		// used to reach it.
		for (int i = 0; i < len; ++i) {
			result[i] = new FixedArrayBean(
					(OverlayContainer) overlayContainer, target.name(), i);
		}
		return result;
	}

	public static Object getForJSF(String $key,
			IRuntimeOverlayContainer overlayContainer, Map map) {
		String[] nested = null;

		// parser-generated filler keys all resolve to the "*" field
		if (!DebugUtilities.useOldResolution() && $key.startsWith("ezeFiller")) {
			$key = "*";
		}

		// The unsplit $key, with its index prefix, is kept for the beans, which rebuild qualified
		// keys from it.
		String key = $key;

		if (key.indexOf('|') > 0) {
			String[] keyTokens = key.split("\\|");
			nested = keyTokens[0].split("\\,");
			key = keyTokens[1];
		}

		String upperKey = key.toUpperCase();
		Object target = map.get(upperKey);

		if (null != nested) {
			for (int i = 0; i < nested.length; ++i) {
				int index = Integer.parseInt(nested[i]);
				target = ((DynamicArray) target).get(index);
			}
		}

		if (target instanceof DynamicArray) {
			// Only create structured record page list for
			// arrays of structured nested records and
			// for nested structured records
			Object kid = target;
			while (kid instanceof DynamicArray) {
				// Descends through element 0 at each level to find what the array finally holds.
				kid = ((DynamicArray) kid).get(0);
			}
			if (kid instanceof OverlayValue) {
				// Childless redefinitions are treated like leaves and fall through to doGet below.
				if (!((OverlayValue) kid).isLeaf()
						&& !overlayContainer.isChildlessRedefine(target)) {
					DynamicArray recordArray = (DynamicArray) target;
					if (DebugUtilities.useOldResolution()) {
						return oldFixedArrayBeans(overlayContainer, recordArray);
					}

					// new resolution returns a structured item bean
					int len = recordArray.size();
					// One bean per element, each with the original key and its element index i.
					StructuredItemBean[] result = new StructuredItemBean[len];
					for (int i = 0; i < len; ++i) {
						result[i] = new StructuredItemBean(overlayContainer,
								$key, i);
					}
					return result;
				}
			} // end kid instanceof OverlayValue
		} else if (target instanceof OverlayValue) {
			if (!((OverlayValue) target).isLeaf()
					&& !overlayContainer.isChildlessRedefine(target)) {
				if (DebugUtilities.useOldResolution()) {
					return target;
				}

				// new resolution returns a structured item bean
				return new StructuredItemBean(overlayContainer, $key);
			}
		} // end isLeaf

		Program javartProgram = ((OverlayContainer) overlayContainer)
				.program();
		// Leaves and childless redefinitions come back as values converted with this target's
		// Boolean and visual-bidi flags.
		return InterpJSFHandlerUtility.doGet(target, javartProgram,
				overlayContainer.isForBoolean(target), false, overlayContainer
						.isVisualBidi(target));
	}

}
