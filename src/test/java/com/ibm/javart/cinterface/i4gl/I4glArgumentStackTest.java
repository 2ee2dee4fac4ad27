/*
 * Checks the argument stack that I4GL native calls share through NativeCallLib: the caller pushes
 * arguments, the function takes them from the bottom, and results pushed by the function are
 * popped from the top, so they come back in reverse order. Reading an empty stack from either end
 * throws EGL1830E with its full message.
 */
package com.ibm.javart.cinterface.i4gl;

import static org.junit.Assert.*;

import com.ibm.javart.JavartException;

import org.junit.Test;

public class I4glArgumentStackTest {

	/** Plays a C function add(a, b) returning a + b and "ok": it takes its arguments from the bottom. */
	static void nativeAdd() throws JavartException {
		I4glArgumentStack stack = NativeCallLib.getArgumentStack();
		// Taking from the bottom reads arguments in push order: a is 40 and b is 2.
		int a = (Integer)stack.getStackElement(true);
		int b = (Integer)stack.getStackElement(true);
		stack.push(a + b);
		stack.push("ok");
	}

	@Test
	public void argumentsInReturnsOut() throws Exception {
		I4glArgumentStack stack = NativeCallLib.getArgumentStack();
		stack.push(40);
		stack.push(2);
		nativeAdd();
		// Popping from the top gives the last push first, ok and then 42.
		assertEquals("ok", stack.getStackElement(false));
		assertEquals(42, stack.getStackElement(false));
		assertTrue(stack.empty());
	}

	@Test
	public void emptyStackRaisesEGL1830E() throws Exception {
		I4glArgumentStack stack = NativeCallLib.getArgumentStack();
		stack.push(1);
		// initialize empties the stack even after a push.
		stack.initialize();
		for (boolean fromBottom : new boolean[] { true, false }) {
			try {
				stack.getStackElement(fromBottom);
				fail();
			} catch (JavartException e) {
				assertEquals("EGL1830E", e.getMessageID());
				assertEquals("EGL1830E The argument stack of the native function call is empty.", e.getMessage());
			}
		}
	}
}
