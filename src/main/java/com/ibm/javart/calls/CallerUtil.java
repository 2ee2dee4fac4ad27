package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.CharItem;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.Storage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.security.TeaEncrypter;
import com.ibm.javart.util.JavartUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the callers.
 */
public class CallerUtil {

	/** The conversion table of a call whose options name none: EBCDIC code page 037. */
	private static final String DEFAULT_CONVERSION_TABLE = "Cp037";

	/** The prefix of an encrypted password. */
	private static final String CRYPTO_PREFIX = "crypto:";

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

	/** The conversion table used when the linkage options name none. */
	public static String defaultConversionTable() {
		return DEFAULT_CONVERSION_TABLE;
	}

	/**
	 * The conversion attributes for a table. A table that Java knows as a charset is ASCII when it
	 * writes "A" as 0x41; a blank table is the runtime's own ASCII form; any other table names a
	 * host (EBCDIC) conversion. Host data uses host floats and the COBOL format.
	 */
	public static ConversionAttributeSet getConversionAttrs(Program program, String table) {
		ConversionAttributeSet cas = new ConversionAttributeSet();
		cas.isUnicode = true;
		if (table == null || table.trim().length() == 0) {
			cas.isAscii = true;
		} else {
			cas.conversionTable = table.trim();
			cas.isAscii = Charset.isSupported(cas.conversionTable)
				&& "A".getBytes(Charset.forName(cas.conversionTable))[0] == 0x41;
		}
		cas.isIeeeFloat = cas.isAscii;
		cas.eglJavaFormat = cas.isAscii;
		return cas;
	}

	/** A copy of the options, which the caller may change for this call only. */
	public static CallOptions finalizeOptions(CallOptions options, Program program) {
		return options.copy();
	}

	/** The user ID to send to a remote system: the one given, trimmed, or empty. */
	public static String getRemoteUserId(String userId, Program program) {
		return userId == null ? "" : userId.trim();
	}

	/** The password to send to a remote system: the one given, decrypted, or empty. */
	public static String getRemotePassword(String password, Program program) {
		return password == null ? "" : decrypt(password);
	}

	/**
	 * The plain text of a password: a "crypto:" value is decrypted, any other value is returned as
	 * it is, as is a "crypto:" value that cannot be decrypted.
	 */
	public static String decrypt(String password) {
		if (password == null || !password.startsWith(CRYPTO_PREFIX)) {
			return password;
		}
		try {
			return new TeaEncrypter().decrypt(password.substring(CRYPTO_PREFIX.length()).trim());
		} catch (IllegalArgumentException e) {
			return password;
		}
	}

	/**
	 * Reports a failed call: throws a JavartException with the message of the ID and inserts, and
	 * traces it when calls are traced. It never returns normally.
	 */
	public static void callError(String progName, String id, Object[] inserts, Program program)
			throws JavartException {
		String message = JavartUtil.errorMessage(program, id, inserts);
		trace(progName, message, program);
		throw new JavartException(id, message);
	}

	/**
	 * Reports a call that failed with an exception: a JavartException is thrown again as it is,
	 * any other exception as EGL0078E. It never returns normally.
	 */
	public static void callError(String progName, Exception e, Program program) throws JavartException {
		if (e instanceof JavartException) {
			trace(progName, e.getMessage(), program);
			throw (JavartException)e;
		}
		callError(progName, "EGL0078E", new Object[] { progName, String.valueOf(e) }, program);
	}

	/** Reports that the arguments could not be passed to or from the called program (EGL0077E). */
	public static void paramPassingError(String progName, JavartException e, Program program)
			throws JavartException {
		callError(progName, "EGL0077E", new Object[] { progName, e.getMessage() }, program);
	}

	private static void trace(String progName, String message, Program program) {
		if (program != null && program._runUnit() != null && program._runUnit().getTrace().traceIsOn(Trace.CALLS)) {
			program._runUnit().getTrace().put("    CALL(" + progName + ") failed: " + message);
		}
	}

	/**
	 * Copies one value to another by value: from is written to the scratch buffer, the bytes are
	 * traced when asked, and to is loaded from exactly those bytes.
	 */
	public static void passData(JavartSerializable from, JavartSerializable to, ByteStorage data, Program program,
			boolean traceData, Trace trace) throws JavartException {
		data.setPosition(0);
		from.storeInBuffer(data);
		if (traceData) {
			trace.put("Argument Data");
			trace.putBytes(data.getBytes(), data.getPosition());
		}
		data.reset(data.getBytesCopy());
		to.loadFromBuffer(data, program);
	}

	/**
	 * Hands a record passed by reference over to another program: each container in it that
	 * belongs to the previous program (or to none) is made to belong to the new one.
	 */
	public static void lcup(Program newOwner, JavartSerializable arg, Program previousOwner) {
		if (arg instanceof Container) {
			Container container = (Container)arg;
			if (container.ezeProgram == null || container.ezeProgram == previousOwner) {
				container.ezeProgram = newOwner;
			}
			for (Storage field : container.contents) {
				if (field instanceof Container) {
					lcup(newOwner, (Container)field, previousOwner);
				}
			}
		}
	}

	/** The parameters without the extra OUT ones, whose values the service keeps apart. */
	public static MethodParameter[] removeOutStorageParams(MethodParameter[] params) {
		List<MethodParameter> kept = new ArrayList<MethodParameter>();
		for (MethodParameter param : params) {
			if (param.parameterKind() != MethodParameter.EXTRA_OUT) {
				kept.add(param);
			}
		}
		return kept.toArray(new MethodParameter[kept.size()]);
	}

	/**
	 * The parameters with the operation name in front, as an IN parameter of type CHAR as long as
	 * the name, so that the service program knows which function to run.
	 */
	public static MethodParameter[] addOperationNameParameter(Program program, String operationName,
			MethodParameter[] params) {
		CharItem name = new CharItem("operationName", -2, operationName.length(), false,
			"C" + operationName.length() + ";");
		name.setValue(operationName);
		MethodParameter[] all = new MethodParameter[params.length + 1];
		all[0] = new MethodParameter(name, MethodParameter.IN);
		System.arraycopy(params, 0, all, 1, params.length);
		return all;
	}
}
