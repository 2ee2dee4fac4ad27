package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;

/**
 * Helpers of the callers.
 */
public class CallerUtil {

	/**
	 * Writes each argument to a buffer of its own, made with the conversion attributes, and puts
	 * the bytes written in out.
	 */
	public static void argsToBytes(JavartSerializable[] parms, ByteStorage[] buffers, ConversionAttributeSet cas,
			byte[][] out) throws JavartException {
		for (int i = 0; i < parms.length; i++) {
			buffers[i] = new ByteStorage(Math.max(parms[i].sizeInBytes(), 64));
			cas.apply(buffers[i]);
			parms[i].storeInBuffer(buffers[i]);
			out[i] = buffers[i].getBytesCopy();
		}
	}

	/**
	 * Loads each argument from its bytes, through the buffers that the caller made and set up.
	 * Only as many arguments as there are buffers are loaded.
	 */
	public static void bytesToArgs(byte[][] in, JavartSerializable[] parms, ByteStorage[] buffers, Program program)
			throws JavartException {
		for (int i = 0; i < buffers.length; i++) {
			buffers[i].reset(in[i]);
			parms[i].loadFromBuffer(buffers[i], program);
		}
	}
}
