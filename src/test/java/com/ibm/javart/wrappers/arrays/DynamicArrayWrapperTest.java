/*
 * Checks the Java-side dynamic array wrappers in three ways. Every element type is written to a
 * byte buffer and read back unchanged into a new wrapper. Breaking a size or type rule raises a
 * specific message ID. The wrapper's bytes match the layout that a program's StringArray reads and
 * writes. roundTrip and assertError are the shared helpers, and each element wrapper comes from a
 * supplier so that every load goes into a fresh instance.
 */
package com.ibm.javart.wrappers.arrays;

import static org.junit.Assert.*;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.StringArray;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;
import com.ibm.javart.util.NumericUtil;
import com.ibm.javart.wrappers.ContainerWrapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Test;

public class DynamicArrayWrapperTest {

	/** A record bean of one CHAR(10) field, as generated record beans are. */
	public static class Person extends ContainerWrapper {
		private static final long serialVersionUID = 70L;
		String name;

		Person(String name) {
			this.name = name;
		}

		public void storeInBuffer(ByteStorage buffer) {
			// Stores the name as a fixed 10-character field, so the test names are padded to 10
			// characters to compare equal after loading.
			JavaWrapperUtil.storeCharInBuffer(_program(), buffer, name, 10);
		}

		public void loadFromBuffer(ByteStorage buffer, Program program) {
			name = JavaWrapperUtil.loadCharFromBuffer(program, buffer, 10);
		}

		public boolean equals(Object other) {
			// Compares by name only, which the Arrays.deepEquals check in roundTrip relies on.
			return other instanceof Person && ((Person)other).name.equals(name);
		}
	}

	/** Stores the elements, loads them into a new wrapper from the factory, and compares. */
	private static void roundTrip(Supplier<DynamicArrayWrapper> factory, Object... elements) throws Exception {
		DynamicArrayWrapper array = factory.get();
		for (Object element : elements) {
			array.add(element);
		}
		ByteStorage buffer = new ByteStorage(0);
		array.storeInBuffer(buffer);
		// Points the buffer back at the start of its own stored bytes so they can be read.
		buffer.reset(buffer.getBytesCopy());
		DynamicArrayWrapper loaded = factory.get();
		loaded.loadFromBuffer(buffer, null);
		// No bytes remaining shows that the load consumed exactly what the store wrote.
		assertEquals(0, buffer.getNumBytesRemaining());
		// deepEquals compares nested arrays such as byte[] elements by content; the message names
		// the wrapper class that failed.
		assertTrue(array.getClass().getSimpleName(), Arrays.deepEquals(elements, loaded.get().toArray()));
	}

	@Test
	public void eachElementTypeRoundTripsThroughBytes() throws Exception {
		roundTrip(() -> new IntArrayWrapper(10, 2), 1, -2, Integer.MAX_VALUE);
		roundTrip(() -> new BigintArrayWrapper(10, 2), Long.MIN_VALUE, 7L);
		roundTrip(() -> new SmallintArrayWrapper(10, 2), (short)-3, (short)4);
		roundTrip(() -> new BooleanArrayWrapper(10, 2), true, false);
		roundTrip(() -> new FloatArrayWrapper(10, 2), 1.5, -2.25);
		roundTrip(() -> new SmallfloatArrayWrapper(10, 2), 1.5f, -0.75f);
		// Each fixed-length string is exactly as long as the wrapper's third argument.
		roundTrip(() -> new CharArrayWrapper(10, 2, 5), "ABCDE", "12345");
		roundTrip(() -> new MbcharArrayWrapper(10, 2, 4), "abcd");
		roundTrip(() -> new DbcharArrayWrapper(10, 2, 3), "\u65e5\u672c\u8a9e");
		roundTrip(() -> new UnicodeArrayWrapper(10, 2, 3), "\u00e9t\u00e9");
		roundTrip(() -> new HexArrayWrapper(10, 2, 4), new byte[] { 1, -2 });
		roundTrip(() -> new StringArrayWrapper(10, 2), "", "variable length", "x");
		roundTrip(() -> new DateArrayWrapper(10, 2), Date.valueOf("2024-02-29"));
		roundTrip(() -> new TimeArrayWrapper(10, 2), Time.valueOf("13:45:07"));
		roundTrip(() -> new TimestampArrayWrapper(10, 2, "yyyyMMddHHmmssffffff"),
			Timestamp.valueOf("2024-02-29 13:45:07.123456"), null);
		roundTrip(() -> new MonthIntervalArrayWrapper(10, 2, "yyyyMM"), "000102", "-001203");
		roundTrip(() -> new SecondIntervalArrayWrapper(10, 2, "ddHHmmss"), "01020304");
		// These subclasses choose the Java class the loaded numbers come back as, so the loaded
		// values can equal the BigDecimal, BigInteger, Long and Double inputs.
		roundTrip(() -> new NumericArrayWrapper(10, 2, 7, 2, NumericUtil.NUM) {
			public Class getElementClass() {
				return BigDecimal.class;
			}
		}, new BigDecimal("-12345.67"), new BigDecimal("0.05"));
		roundTrip(() -> new NumericArrayWrapper(10, 2, 20, 0, NumericUtil.PACF) {
			public Class getElementClass() {
				return BigInteger.class;
			}
		}, new BigInteger("-12345678901234567890"));
		roundTrip(() -> new NumericArrayWrapper(10, 2, 9, 0, (byte)8) {
			public Class getElementClass() {
				return Long.class;
			}
		}, 123456789L, -1L);
		roundTrip(() -> new BinDecArrayWrapper(10, 2, 9, 2) {
			public Class getElementClass() {
				return Double.class;
			}
		}, -1234.56, 0.01);
		roundTrip(() -> new ContainerArrayWrapper(10, 2) {
			public Class getElementClass() {
				return Person.class;
			}

			// Loading needs a blank element to fill from the bytes.
			public Object makeNewElement() {
				return new Person("");
			}
		}, new Person("Ann       "), new Person("Bob Smith "));
		// Elements may themselves be arrays, including a null one and an empty one.
		roundTrip(() -> new ArrayArrayWrapper(10, 2) {
			public Object makeNewElement() {
				return new IntArrayWrapper(5, 1);
			}
		}, intArray(1, 2), null, intArray());
	}

	private static IntArrayWrapper intArray(int... values) throws JavartException {
		IntArrayWrapper array = new IntArrayWrapper(5, 1);
		for (int value : values) {
			array.add(value);
		}
		return array;
	}

	@Test
	public void dynamicArrayRules() throws Exception {
		IntArrayWrapper array = intArray(1, 2);
		// A cap of 3 lets one more element in, after which add(4) breaks the cap.
		array.setMaxSize(3);
		array.add(3);
		assertError("EGL2202E", () -> array.add(4));
		// With three elements stored, index 3 is past the end.
		assertError("EGL2203E", () -> array.get(3));
		// A string is not accepted as an element of an int array.
		assertError("EGL2205E", () -> array.set(0, "one"));
		assertError("EGL2204E", () -> array.setMaxSize(-1));

		IntArrayWrapper fixed = new IntArrayWrapper(3, 3);
		fixed.add(9);
		fixed.fixSize();
		// fixSize pads the array with zeros up to three elements.
		assertEquals(Arrays.asList(9, 0, 0), fixed.get());
		assertError("EGL2206E", () -> fixed.remove(0));
		ByteStorage buffer = new ByteStorage(0);
		fixed.storeInBuffer(buffer);
		// 12 bytes matches three 4-byte ints, with nothing else stored for the fixed array.
		assertEquals(12, buffer.getPosition());
	}

	@Test
	public void wrapperBytesLoadIntoTheProgramsArray() throws Exception {
		StringArrayWrapper wrapper = new StringArrayWrapper(10, 2);
		wrapper.add("ab");
		wrapper.add("cde");
		ByteStorage buffer = new ByteStorage(0);
		wrapper.storeInBuffer(buffer);
		byte[] bytes = buffer.getBytesCopy();
		StringArray array = new StringArray("a", Program._dummyProgram(), 0, 10, 10, -2, "1S;");
		// The program's own string array reads the wrapper's bytes.
		array.loadFromBuffer(new ByteStorage(bytes), Program._dummyProgram());
		assertEquals(2, array.size());
		assertEquals("cde", ((com.ibm.javart.StringValue)array.get(1)).getValue());
		ByteStorage back = new ByteStorage(0);
		array.storeInBuffer(back);
		// Storing the program's array again gives identical bytes, so the two layouts agree in
		// both directions.
		assertArrayEquals(bytes, back.getBytesCopy());
	}

	/** An empty array stored as null carries one default element, which the load passes over. */
	@Test
	public void emptyArrayStoredAsNullLoadsBackBeforeTheNextValue() throws Exception {
		ByteStorage buffer = new ByteStorage(0);
		new IntArrayWrapper(10, 2).storeInBuffer(buffer, true);
		// A trailing value marks where the array's bytes end.
		buffer.storeInt(42);
		buffer.reset(buffer.getBytesCopy());
		// Starts with one element so the test can show that the load empties the array.
		IntArrayWrapper loaded = intArray(7);
		loaded.loadFromBuffer(buffer, null, true);
		assertEquals(0, loaded.size());
		// Reading 42 next shows the load passed over the stored default element and stopped at the
		// end of the array.
		assertEquals(42, buffer.loadInt());
	}

	interface Action {
		void run() throws Exception;
	}

	private static void assertError(String id, Action action) throws Exception {
		try {
			action.run();
			// fail throws an AssertionError, which the catch below does not take, so an action
			// that raises no error fails the test.
			fail(id);
		} catch (JavartException e) {
			assertEquals(id, e.getMessageID());
		}
	}
}
