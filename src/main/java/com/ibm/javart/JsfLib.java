/*
 * Bridges runtime values and JSF components. Pairs of is/from/to helpers test, unbox and box Java
 * wrapper types. setStyle calls findComponentInRoot, which runs a depth-first search from the
 * FacesContext view root through findChildComponent. It then reads the component's style by
 * reflection, merges in the new property with replaceStyle and writes the result back.
 */
package com.ibm.javart;

import java.lang.reflect.Method;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class JsfLib {
	public static boolean isInteger(Object arg) {
		return arg instanceof Integer;
	}

	/**
	 * Casts without checking, so a non-Integer argument throws ClassCastException and null throws
	 * NullPointerException; isInteger is the matching test.
	 */
	public static int fromJavaInteger(Object arg) {
		return ((Integer)arg).intValue();
	}

	/**
	 * Autoboxing produces the wrapper object; most of the other to* methods box the same way.
	 */
	public static Object toJavaInteger(int arg) {
		return arg;
	}

	public static boolean isBoolean(Object arg) {
		return arg instanceof Boolean;
	}

	public static boolean fromJavaBoolean(Object arg) {
		return ((Boolean)arg).booleanValue();
	}

	public static Object toJavaBoolean(boolean arg) {
		return arg;
	}
	
	public static boolean isShort(Object arg) {
		return arg instanceof Short;
	}

	public static short fromJavaShort(Object arg) {
		return ((Short)arg).shortValue();
	}

	public static Object toJavaShort(short arg) {
		return arg;
	}

	public static boolean isLong(Object arg) {
		return arg instanceof Long;
	}	

	public static long fromJavaLong(Object arg) {
		return ((Long)arg).longValue();
	}

	public static Object toJavaLong(long arg) {
		return arg;
	}
	
	public static boolean isString(Object arg) {
		return arg instanceof String;
	}

	public static String fromJavaString(Object arg) {
		return ((String)arg);
	}

	public static Object toJavaString(String arg) {
		return arg;
	}
	
	public static boolean isFloat(Object arg) {
		return arg instanceof Float;
	}

	public static float fromJavaFloat(Object arg) {
		return ((Float)arg).floatValue();
	}

	public static Object toJavaFloat(float arg) {
		return Float.valueOf(arg);
	}
	
	public static boolean isDouble(Object arg) {
		return arg instanceof Double;
	}

	public static double fromJavaDouble(Object arg) {
		return ((Double)arg).doubleValue();
	}

	public static Object toJavaDouble(double arg) {
		return Double.valueOf(arg);
	}
	
	public static boolean isByte(Object arg) {
		return arg instanceof Byte;
	}

	public static byte fromJavaByte(Object arg) {
		return ((Byte)arg).byteValue();
	}

	public static Object toJavaByte(byte arg) {
		return arg;
	}
	
	public static boolean isCharacter(Object arg) {
		return arg instanceof Character;
	}

	public static char fromJavaCharacter(Object arg) {
		return ((Character)arg);
	}

	public static Object toJavaCharacter(char arg) {
		return arg;
	}
	
	/**
	 * Returns true only when the component is found and both reflective calls succeed. Property
	 * and value are trimmed first, and that trim throws on null.
	 */
	public static boolean setStyle(String id, String property, String value) {
		property = property.trim();
		value = value.trim();
		boolean result = false;
		UIComponent uie = findComponentInRoot(id);
		if(uie != null) {
			try {
				// getStyle and setStyle are looked up reflectively, so any component class
				// exposing those methods works without a compile-time type.
				Class cls = uie.getClass();
				String styleInitial = (String)cls.getMethod("getStyle").invoke(uie);
				String styleNew =  replaceStyle(styleInitial,property, value);
				Class parameters[] = new Class[1];
				// The setter is looked up with a String parameter, taken from the class of the new
				// style.
				parameters[0] = styleNew.getClass();
				Method method = cls.getMethod("setStyle", parameters);
				Object [] args = new Object[1];
				args[0] = styleNew; 
				method.invoke(uie, args);
				result = true;
			} catch(Exception e) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds a semicolon-separated "name: value" style string. A property whose name matches
	 * ignoring case gets the new value; otherwise the pair is appended.
	 */
	public static String replaceStyle(String styleInitial, String property, String value) {
		String result = "";
		if (styleInitial != null && styleInitial.trim().length() != 0) {
			String [] items = styleInitial.split(";");
			boolean propertyFound = false;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < items.length;i++) {
				// Only entries that split into exactly two parts on ':' are copied into the
				// rebuilt string.
				String [] item = items[i].trim().split(":");
				if(item.length == 2) {
					String key = item[0].trim();
					if( key.equalsIgnoreCase(property) ) {
						propertyFound = true;
						if(sb.length() != 0) {
							sb.append("; ");
						}
						// The caller's spelling of the property replaces the existing key's
						// spelling.
						sb.append(property);
						sb.append(": ");
						sb.append(value);
					}
					else {
						if(sb.length() != 0) {
							sb.append("; ");
						}
						sb.append(item[0]);
						sb.append(": ");
						sb.append(item[1]);
					}
				}
			}
			// When the property was absent, the original string is kept verbatim and the pair
			// appended: "color: red" with width=5px gives "color: red; width: 5px".
			if (propertyFound == false) {
				StringBuilder sbb = new StringBuilder();
				sbb.append(styleInitial);
				sbb.append("; ");
				sbb.append(property);
				sbb.append(": ");
				sbb.append(value);
				result = sbb.toString();
			}
			else {
				result = sb.toString();
			}
		}
		else {
			// A null or blank initial style yields just "property: value".
			StringBuilder sb = new StringBuilder();
			sb.append(property);
			sb.append(": ");
			sb.append(value);
			result = sb.toString();
		}
		return result;
	}

	public static UIComponent findComponentInRoot(String id) {
		UIComponent found = null;
		FacesContext facesContext = FacesContext.getCurrentInstance();
		// Without a current FacesContext the search is skipped and null is returned.
		if (facesContext != null) {
			UIComponent root = facesContext.getViewRoot();
			found = findChildComponent(root, id);
		}
		return(found);
	}

	/**
	 * Searches depth first over facets and children. The loop stops at the first match, so the
	 * first component in traversal order wins.
	 */
	public static UIComponent findChildComponent(UIComponent base, String id) {
		if (id.equals(base.getId()))
			return(base);
		UIComponent descendant = null;
		UIComponent kid = null;
		UIComponent found = null;
		for (Iterator kids = base.getFacetsAndChildren();
				(kids.hasNext() && (found == null)); ) {
			kid = (UIComponent)kids.next();
			if (id.equals(kid.getId()))
				found = kid;
			else {
				descendant = findChildComponent(kid, id);
				if (descendant != null)
					found = descendant;
			}
		}
		return(found);
	}
}
