package com.ibm.javart.calls;

import com.ibm.cics.server.Channel;
import com.ibm.cics.server.ChannelErrorException;
import com.ibm.cics.server.CicsConditionException;
import com.ibm.cics.server.Container;
import com.ibm.cics.server.Task;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

/**
 * Passes arguments through a CICS channel. Each argument goes in a container EGL-PARM-1..n, plus
 * an EGL-HEADER container when special types are present. The callee may leave an EGL-ERROR
 * container.
 */
public class JCICSCallerChannelUtil extends CicsCallerUtil {

	private static final String HEADER_CONTAINER_NAME = "EGL-HEADER";
	private static final String PARM_CONTAINER_PREFIX = "EGL-PARM-";
	private static final String ERROR_CONTAINER_NAME = "EGL-ERROR";

	// The name of the CHANNEL that is hold the data for the call
	private static final String EGL_CHANNEL_NAME = "EZECHNL";

	 /**
	  * Get the arguments from the Channel Passed to the called EGL program.
	  */
	public static void outputParameters(
			Program program,
			String callerName,
			Channel channel,
			Object[] parameters,
			byte[][] parameterBytes,
			byte conversionTable,
			CallOptions callOptions) throws JavartException {

		// Look at the ErrorBlockChannel first and see if an error condition
		// occurred in the called program, indicated by contents in the
		// error container.
		checkErrorBlockChannel(program, callerName, channel, callOptions);

		ConversionAttributeSet conversionAttributes = CallerUtil.getConversionAttrs(program, callOptions.getConversionTable());
		Container target;

		int parmCount = parameterBytes.length;
		// This storage becomes the reader for the header's length table when a header exists.
		ByteStorage byteStorage = new ByteStorage(0);
		conversionAttributes.apply(byteStorage);

		// Get the bytes from the channel:
		byte[] outputBuffer = null;
		boolean hasHeader = false;

		// A header is expected only on the channel named EZECHNL, compared after trimming and
		// ignoring case. createChannel uses that name only when special types are present.
		if (channel.getName().trim().equalsIgnoreCase(EGL_CHANNEL_NAME)) {
			// Read the header, which holds the parameter lengths
			hasHeader = true;
			try {
				target = channel.getContainer(HEADER_CONTAINER_NAME);
				outputBuffer = target.get();
				// Containers are deleted once read, because getChannel reuses an existing channel
				// of the same name and must not find old data.
				channel.deleteContainer(HEADER_CONTAINER_NAME);
			} catch (CicsConditionException e) {
				String resp = ". RESP2=" + e.getRESP2();
				CallerUtil.callError(
					callerName,
					"EGL0150E",
					new String[] { callerName, e.getMessage() + resp },
					program);
			}
			conversionAttributes.apply(new ByteStorage(outputBuffer));
			conversionAttributes.apply(byteStorage);
			byteStorage.reset(outputBuffer);
			// The per-parameter lengths are read as ints from offset 56, one per parameter in
			// order.
			byteStorage.setPosition(4 * HEADER_INTS);
		}

		// Process Return Parameter Containers, from Containers that have names that goes like
		// EGL-PARM-1 through EGL-PARM-n
		for (int i = 1; i <= parmCount; i++) {
			try {
				// Container numbers are 1-based, so EGL-PARM-1 fills parameterBytes[0].
				target = channel.getContainer(PARM_CONTAINER_PREFIX + i);
				outputBuffer = target.get();
				channel.deleteContainer(PARM_CONTAINER_PREFIX + i);
			} catch (CicsConditionException e) {
				String resp = ". RESP2=" + e.getRESP2();
				CallerUtil.callError(
					callerName,
					"EGL0150E",
					new String[] { callerName, e.getMessage() + resp },
					program);
			}
			// Get the byteStorage from the channel.
			ByteStorage temp = new ByteStorage(outputBuffer);
			if (hasHeader) {
				int length = byteStorage.loadInt();
				// The header may hold a negative length; use its magnitude
				if (length < 0) {
					// Example: a header length of -12 reads 12 bytes.
					length = length * -1;
				}
				parameterBytes[i - 1] = new byte[length];
				temp.loadBytes(parameterBytes[i - 1]);

			}
			// Without a header the parameter lengths are unchanged
			else {
				// Each result keeps the length it had before the call, and only that many bytes
				// are taken from the container.
				parameterBytes[i - 1] =
					new byte[parameterBytes[i - 1].length];
				temp.loadBytes(parameterBytes[i - 1]);
			}

		}

		Trace trace = program._runUnit().getTrace();

		// Trace data after call.
		if (trace.traceIsOn(Trace.DATA)) {
			trace.put("Data after the call.");
			for (int i = 0; i < parameterBytes.length; i++) {
				trace.put("Argument Data");
				trace.putBytes(parameterBytes[i]);
			}
		}

		ByteStorage[] byteStorages = new ByteStorage[parameters.length];
		// IEEE float is turned off only for converting back into arguments. The storages prepared
		// above kept the original setting.
		conversionAttributes.isIeeeFloat = false;
		for (int i = 0; i < parameters.length; i++) {
			ByteStorage buffStore = new ByteStorage(0);
			conversionAttributes.apply(buffStore);
			byteStorages[i] = buffStore;
		}

		ByteStorageUtil.bytesToArgsCso7(parameterBytes, (JavartSerializable[]) parameters, byteStorages, program, conversionAttributes);

		return;
	}

    /**
     * Check whether the called program left an error container in the
     * channel. If it did, its contents are processed so that the error
     * is reported.
     */
	private static void checkErrorBlockChannel(Program program, String callerName, Channel channel, CallOptions callOptions) throws JavartException {

		Container target;

		// ************************************************
		// check to see if the error container exists, if
		// it does proceed if not ignore and return
		// ************************************************
		byte[] outputBuffer;
		try {
			target = channel.getContainer(ERROR_CONTAINER_NAME);
			// A missing container, whether null or a CICS condition, means the callee reported no
			// error.
			if (target == null) {
				return; // no error container
			}
			outputBuffer = target.get();
			// The container is deleted so that a later call on the same reused channel does not
			// report it again.
			target.delete();
		} catch (CicsConditionException e) {
			return;
		}

		CicsCallerChannelUtil.processErrorBlockChannel(outputBuffer, program, callerName, callOptions);

		return;
	}

	/**
	 * Create a new Channel that will be passed to the called EGL program.
	 */
	public static Channel createChannel(
			Program program,
			String callerName,
			JavartSerializable[] parameters,
			byte[][] parameterBytes,
			CallOptions callOptions,
			ConversionAttributeSet converter) throws JavartException, ChannelErrorException {

		int parmCount = parameters.length;
		boolean containsSpecialType = false;
		int parmLength = 0;
		Container target = null;

		// For MethodParameter arrays, the wrapped parameter is tested for special types and the
		// wrapper for nullability.
		boolean methodParms = parameters instanceof com.ibm.javart.calls.MethodParameter[]; // True when the parameters are method parameters

		// Determine if the calling program is calling a program with
		// special types like Strings or Nullables.
		for (int i = 0; i <parmCount; i++) {
			if (methodParms) {
				containsSpecialType |=
					ByteStorageUtil.isSpecialType(
						((MethodParameter) parameters[i]).parameter()) ||
					ByteStorageUtil.isNullable(((MethodParameter) parameters[i])
							);
			} else {
				// Regular Case
				containsSpecialType |=
					ByteStorageUtil.isSpecialType(parameters[i]);
			}

			parmLength += parameterBytes[i].length;
		}

		// Get the channel name that is to be used
		String channelName = "";
		String callName;
		Channel channel = null;

		// Special types go through the EGL channel, other calls use a channel named after the program
		if (containsSpecialType) {
			channelName = EGL_CHANNEL_NAME;
		} else {
			channelName = callerName;
		}

		callName = callerName;

		if (containsSpecialType) {

			// One extra container is reserved for the header.
			channel =
				getChannel(
					program,
					channelName,
					parmCount + 1,
					callerName);

			// Build the header buffer
			ByteStorage buffer = new ByteStorage(0);
			converter.apply(buffer);

			buildHeader(program, callName, callerName, (short) 0, parameterBytes, buffer, parameters, 4, callOptions);

			// Create a container to hold the header buffer
			try {
				target = channel.createContainer(HEADER_CONTAINER_NAME);
				// A copy of the header bytes is stored, not the storage's internal buffer.
				target.put(buffer.getBytesCopy());
			} catch (CicsConditionException e) {
				String resp = ". RESP2=" + e.getRESP2();
				CallerUtil.callError(
					callerName,
					"EGL0150E",
					new String[] { callerName, e.getMessage() + resp },
					program);
			}
		} else {
			channel =
				getChannel(
					program,
					channelName,
					parmCount,
					callerName);
		}

		// Add one container per argument
		for (int i = 1; i <= parmCount; i++) {
			try {
				target = channel.createContainer(PARM_CONTAINER_PREFIX+i);
				// Add argument to the Container
				target.put(parameterBytes[i - 1]);
			} catch (CicsConditionException e) {
				String resp = ". RESP2=" + e.getRESP2();

				CallerUtil.callError(
					callerName,
					"EGL0150E",
					new String[] { callerName, e.getMessage() + resp },
					program);
			}
		}

		return channel;
	}

	/**
	 * Return the channel with the given name from the current task,
	 * creating it if it does not exist yet.
	 * 
	 * @param program calling program
	 * @param channelName name of the channel
	 * @param parmCount number of containers passed when the channel is created
	 * @param callerName name used in error messages
	 * @return the channel
	 * @throws JavartException if the channel cannot be created
	 */
	private static Channel getChannel(
			Program program,
			String channelName,
			int parmCount,
			String callerName) throws JavartException{

		Task task = Task.getTask();
		// An existing channel with this name is reused as is. parmCount matters only when the
		// channel is created here.
		Channel channel = task.getChannel(channelName);

		try {
			if (channel == null) {
				channel = task.createChannel(channelName, parmCount);
			}
		} catch (ChannelErrorException e) {
			String resource = ". Channel Name " + channelName;
			String resp = ". RESP2=" + e.getRESP2();
			CallerUtil.callError(
				callerName,
				"EGL0150E",
				new String[] { callerName, e.getMessage() + resource + resp },
				program);
		}
		return channel;
	}
}
