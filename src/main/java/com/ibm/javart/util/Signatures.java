package com.ibm.javart.util;

import com.ibm.javart.BigNumericItem;
import com.ibm.javart.BigintItem;
import com.ibm.javart.BinDecItem;
import com.ibm.javart.BinDecValue;
import com.ibm.javart.BooleanItem;
import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.Container;
import com.ibm.javart.DateItem;
import com.ibm.javart.DbcharItem;
import com.ibm.javart.FixedBytesValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatItem;
import com.ibm.javart.HexItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.LimitedStringItem;
import com.ibm.javart.MbcharItem;
import com.ibm.javart.MonthIntervalItem;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.NumericDecItem;
import com.ibm.javart.NumericItem;
import com.ibm.javart.SecondIntervalItem;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.SmallNumericItem;
import com.ibm.javart.SmallfloatItem;
import com.ibm.javart.SmallintItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.TimeItem;
import com.ibm.javart.TimestampItem;
import com.ibm.javart.TimestampValue;
import com.ibm.javart.UnicodeItem;
import com.ibm.javart.UnicodeValue;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

/**
 * The type signatures of items, the strings that generated code passes to the item constructors
 * and that JavartUtil maps. A signature is an optional "?" for a nullable item, a type code, its
 * length or pattern, and ";":
 * <ul>
 * <li>S string, S10 string(10), I int, i smallint, B bigint, F float, f smallfloat, 0 boolean;</li>
 * <li>C10 char, M10 mbchar, D10 dbchar, U10 unicode, X10 hex;</li>
 * <li>N num, n numc, d decimal, p pacf, b bin, each with digits and, after ":", decimals (N7:2);</li>
 * <li>K date, L time, J'yyyyMMddHHmmss' timestamp, Q'yyyyMM' month interval, R'ddHHmmss' second
 * interval;</li>
 * <li>T and a class path for a record (Tegl/ui/jasper/ReportData), and in front of any of them the
 * number of dimensions of an array (1C10).</li>
 * </ul>
 */
public class Signatures {

	/** The signature of an item, rebuilt from its type. */
	public static String of(Value item) {
		String prefix = item.getNullStatus() == -2 ? "" : "?";
		switch (item.getValueType()) {
			case 7:
				return prefix + "i;";
			case 8:
				return prefix + "I;";
			case 9:
				return prefix + "B;";
			case 11:
				return prefix + "F;";
			case 12:
				return prefix + "f;";
			case 17:
				return prefix + "K;";
			case 18:
				return prefix + "L;";
			case 19:
				return prefix + "J'" + ((TimestampValue)item).getPattern() + "';";
			case 20:
				MonthIntervalValue months = (MonthIntervalValue)item;
				return prefix + "Q'" + repeat('y', months.getYearDigits()) + repeat('M', months.getMonthDigits()) + "';";
			case 21:
				return prefix + "S;";
			case 22:
				return prefix + "S" + ((LimitedStringItem)item).getLengthLimit() + ";";
			case 23:
				SecondIntervalValue seconds = (SecondIntervalValue)item;
				return prefix + "R'" + repeat('d', seconds.getDayDigits()) + repeat('H', seconds.getHourDigits())
						+ repeat('m', seconds.getMinuteDigits()) + repeat('s', seconds.getSecondDigits())
						+ repeat('f', seconds.getFractionDigits()) + "';";
			case 26:
				return prefix + "0;";
			default:
				if (item instanceof CharValue) {
					return prefix + "C" + ((CharValue)item).getLength() + ";";
				}
				if (item instanceof FixedBytesValue) {
					return prefix + "XMD".charAt(item.getValueType() == 6 ? 0 : item.getValueType() == 3 ? 1 : 2)
							+ ((FixedBytesValue)item).getLength() + ";";
				}
				if (item instanceof UnicodeValue) {
					return prefix + "U" + ((UnicodeValue)item).getLength() + ";";
				}
				if (item instanceof FixedPointValue) {
					FixedPointValue number = (FixedPointValue)item;
					char code = "bNndp".charAt(number.getEglType() - NumericUtil.BIN);
					return prefix + code + number.getLength() + (number.getDecimals() > 0 ? ":" + number.getDecimals() : "")
							+ ";";
				}
				return prefix + item.getClass().getSimpleName() + ";";
		}
	}

	private static String repeat(char c, int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A new item, record or one-dimensional array of the signature; a nullable item starts as null.
	 * An unknown code or an array of more dimensions gives null.
	 */
	public static Object createItem(String signature, Program program) throws JavartException {
		int dims = dimensionDigits(signature);
		if (dims > 0) {
			// arrays of arrays are not made here
			return Integer.parseInt(signature.substring(0, dims)) == 1
					? createArray(signature, signature.substring(dims), program) : null;
		}
		boolean nullable = signature.startsWith("?");
		String sig = nullable ? signature.substring(1) : signature;
		int status = nullable ? -1 : -2;
		char code = sig.charAt(0);
		String rest = sig.substring(1, sig.length() - 1);
		String pattern = rest.length() > 1 && rest.charAt(0) == '\'' ? rest.substring(1, rest.length() - 1) : rest;
		int length = 0;
		int decimals = 0;
		if (!rest.isEmpty() && Character.isDigit(rest.charAt(0))) {
			int colon = rest.indexOf(':');
			length = Integer.parseInt(colon < 0 ? rest : rest.substring(0, colon));
			decimals = colon < 0 ? 0 : Integer.parseInt(rest.substring(colon + 1));
		}
		switch (code) {
			case 'S':
				return length > 0 ? new LimitedStringItem("", status, length, signature) : new StringItem("", status, signature);
			case 'I':
				return new IntItem("", status, signature);
			case 'i':
				return new SmallintItem("", status, signature);
			case 'B':
				return new BigintItem("", status, signature);
			case 'F':
				return new FloatItem("", status, signature);
			case 'f':
				return new SmallfloatItem("", status, signature);
			case '0':
				return new BooleanItem("", status, signature);
			case 'C':
				return new CharItem("", status, length, false, signature);
			case 'M':
				return new MbcharItem("", status, length, false, signature);
			case 'D':
				return new DbcharItem("", status, length, false, signature);
			case 'U':
				return new UnicodeItem("", status, length, signature);
			case 'X':
				return new HexItem("", status, length, signature);
			case 'N':
			case 'n':
			case 'd':
			case 'p':
				byte type = (byte)(NumericUtil.NUM + "Nndp".indexOf(code));
				if (decimals > 0) {
					return new NumericDecItem("", status, length, decimals, type, signature);
				}
				return length <= 9 ? new SmallNumericItem("", status, length, type, signature)
						: length <= 18 ? new NumericItem("", status, length, type, signature)
						: new BigNumericItem("", status, length, type, signature);
			case 'b':
				return new BinDecItem("", status, length, decimals, signature);
			case 'K':
				return new DateItem("", status, signature);
			case 'L':
				return new TimeItem("", status, signature);
			case 'J':
				int fraction = count(pattern, 'f') + count(pattern, 'S');
				return new TimestampItem("", status, pattern.length() - fraction, fraction, 100000, pattern, signature);
			case 'Q':
				int years = count(pattern, 'y');
				int months = count(pattern, 'M');
				long max = years == 0 && months > 0 ? NumericUtil.tenToThe(months).longValue() - 1
						: NumericUtil.tenToThe(years).longValue() * 12 - 1;
				return new MonthIntervalItem("", status, years, months, max, signature);
			case 'R':
				return new SecondIntervalItem("", status, count(pattern, 'd'), count(pattern, 'H'), count(pattern, 'm'),
						count(pattern, 's'), count(pattern, 'f'), signature);
			case 'T':
				try {
					Class<?> record = Class.forName(rest.replace('/', '.'), true, Thread.currentThread().getContextClassLoader());
					return record.getConstructor(String.class, Container.class).newInstance("", null);
				} catch (Exception e) {
					JavartUtil.throwRuntimeException("EGL0010E", JavartUtil.errorMessage(program, "EGL0010E",
							new Object[] { rest + ": " + e }), program);
				}
				return null;
			default:
				return null;
		}
	}

	private static int count(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * An empty array of the element signature: the array class of the element's kind, made with
	 * its (name, program, size, initialMaxSize, maxSize, nullStatus or template, signature)
	 * constructor.
	 */
	private static Object createArray(String signature, String elementSignature, Program program) throws JavartException {
		Object element = createItem(elementSignature, program);
		if (element == null) {
			return null;
		}
		String kind = element instanceof Container ? "Container"
				: element instanceof StringItem || element instanceof LimitedStringItem ? "String"
				: element.getClass().getSimpleName().replace("Item", "");
		try {
			Class<?> arrayClass = Class.forName("com.ibm.javart.arrays." + kind + "Array");
			for (Constructor<?> constructor : arrayClass.getConstructors()) {
				Class<?>[] types = constructor.getParameterTypes();
				if (types.length == 7 && types[5] == int.class) {
					return constructor.newInstance("", program, 0, 10, Integer.MAX_VALUE,
							elementSignature.startsWith("?") ? -1 : -2, signature);
				}
				if (types.length == 7 && types[5].isInstance(element)) {
					return constructor.newInstance("", program, 0, 10, Integer.MAX_VALUE, element, signature);
				}
			}
		} catch (Exception e) {
			JavartUtil.throwRuntimeException("EGL0010E", JavartUtil.errorMessage(program, "EGL0010E",
					new Object[] { signature + ": " + e }), program);
		}
		return null;
	}

	/**
	 * How many leading digits of the signature count an array's dimensions. A run of digits that
	 * reaches the end ends in 0, the code of BOOLEAN: "0;" is a BOOLEAN, "10;" an array of them.
	 */
	private static int dimensionDigits(String sig) {
		int dims = 0;
		while (dims < sig.length() && Character.isDigit(sig.charAt(dims))) {
			dims++;
		}
		return dims > 0 && (dims == sig.length() || sig.charAt(dims) == ';') ? dims - 1 : dims;
	}

	/** The Java class that holds values of the signature's type, or null when there is none. */
	public static Class<?> javaType(String signature) {
		String sig = signature.startsWith("?") ? signature.substring(1) : signature;
		if (sig.isEmpty() || dimensionDigits(sig) > 0) {
			return null;
		}
		switch (sig.charAt(0)) {
			case 'S':
			case 'C':
			case 'M':
			case 'D':
			case 'U':
			case 'Q':
			case 'R':
				return String.class;
			case 'I':
				return Integer.class;
			case 'i':
				return Short.class;
			case 'B':
				return Long.class;
			case 'F':
				return Double.class;
			case 'f':
				return Float.class;
			case '0':
				return Boolean.class;
			case 'X':
				return byte[].class;
			case 'N':
			case 'n':
			case 'd':
			case 'p':
			case 'b':
				return BigDecimal.class;
			case 'K':
				return java.sql.Date.class;
			case 'L':
				return java.sql.Time.class;
			case 'J':
				return java.sql.Timestamp.class;
			case 'T':
				try {
					return Class.forName(sig.substring(1, sig.length() - 1).replace('/', '.'), false,
							Thread.currentThread().getContextClassLoader());
				} catch (ClassNotFoundException e) {
					return null;
				}
			default:
				return null;
		}
	}

	/** The EGL type of a signature as it is written in source, e.g. char(10), num(7,2), int[]. */
	public static String eglType(String signature) {
		String sig = signature.startsWith("?") ? signature.substring(1) : signature;
		int dims = dimensionDigits(sig);
		StringBuilder brackets = new StringBuilder();
		for (int i = 0, n = dims > 0 ? Integer.parseInt(sig.substring(0, dims)) : 0; i < n; i++) {
			brackets.append("[]");
		}
		sig = sig.substring(dims);
		if (sig.isEmpty()) {
			return signature;
		}
		String rest = sig.endsWith(";") ? sig.substring(1, sig.length() - 1) : sig.substring(1);
		String args = rest.isEmpty() ? "" : "(" + rest.replace(':', ',').replace('\'', '"') + ")";
		String name;
		switch (sig.charAt(0)) {
			case 'S': name = "string"; break;
			case 'I': name = "int"; break;
			case 'i': name = "smallint"; break;
			case 'B': name = "bigint"; break;
			case 'F': name = "float"; break;
			case 'f': name = "smallfloat"; break;
			case '0': name = "boolean"; break;
			case 'C': name = "char"; break;
			case 'M': name = "mbchar"; break;
			case 'D': name = "dbchar"; break;
			case 'U': name = "unicode"; break;
			case 'X': name = "hex"; break;
			case 'N': name = "num"; break;
			case 'n': name = "numc"; break;
			case 'd': name = "decimal"; break;
			case 'p': name = "pacf"; break;
			case 'b': name = "bin"; break;
			case 'K': name = "date"; break;
			case 'L': name = "time"; break;
			case 'J': name = "timestamp"; break;
			case 'Q':
			case 'R': name = "interval"; break;
			case 'T':
				name = rest.substring(rest.lastIndexOf('/') + 1);
				args = "";
				break;
			default:
				return signature;
		}
		return name + args + brackets;
	}
}
