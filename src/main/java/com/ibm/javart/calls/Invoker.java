package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Launcher program for external calls and, if needed, transaction Invoker
 */
public class Invoker implements Serializable {
	private static final long	serialVersionUID	= 70L;

	/**
	 * Call the specified EGL program and return the updated argument. This
	 * routine runs in its own RunUnit.
	 * @param qualifiedName EGL package and part name of the program to call.
	 * @param parmBuffers the arguments bytes.
	 * @param javaFormFormat True for EGL format, false for COBOL format
	 * @return arguments bytes, updated.
	 */
	public byte[][] call(String qualifiedName,
	                     byte[][] parmBuffers,
	                     boolean javaFormFormat)
	throws Exception {

		Program program;

		// The program gets its own RunUnit, and it is kept in the ru field so that getRunUnit and
		// start can read its return code after the call.
		program = RunUnit.loadProgramByNameInNewRU(qualifiedName);
		ru = program._runUnit();

		// Arguments are loaded before the RunUnit starts, because the program reads them only once
		// it runs.
		setBytesOfParameters(program, parmBuffers, javaFormFormat);

		ru.start(program);

		// A fatal error is rethrown instead of returning buffers, so the caller never gets partial
		// results.
		if (ru.getFatalError() == null) {
			return getBytesFromParameters(program._parameters(), javaFormFormat);
		} else {
			throw ru.getFatalError();
		}
	}

	/**
	 * Call the specified EGL program in a new process and read back the
	 * updated arguments from its standard output.
	 * @param javaCommand Java command used to start the new process, such as
	 * "/opt/Java/jre/bin/java".
	 * @param qualifiedName Package and part name of the program to call.
	 * @param parmBuffers the arguments buffers.
	 * @param javaFormFormat True for EGL format, false for COBOL format
	 * @return arguments bytes, or null if the process returned more buffers
	 * than were sent.
	 * @throws IOException if an I/O error occurs
	 * @throws SecurityException if SecurityManager doesn't allow the process to
	 * be created.
	 * @throws JavartException if there is a problem with the array sent to the
	 * second program or the array received from the second program.
	 */
	public static byte[][] call(String javaCommand,
	                            String qualifiedName,
	                            byte[][] parmBuffers,
	                            boolean javaFormFormat)
	throws IOException, SecurityException, JavartException {

		String command;
		Process process;

		// Runtime.exec(String) splits this command on whitespace, so a javaCommand or
		// qualifiedName that holds a space is passed as more than one argument.
		command = javaCommand
		        + " com.ibm.javart.calls.Invoker "
		        + qualifiedName;
		if (!javaFormFormat) {
			// The child honours this flag only when it is the first argument after the program
			// name.
			command += " -cobolFormFormat";
		}
		process = Runtime.getRuntime().exec(command);

		try {
			// The wire format is an int count, then an int length and the bytes for each buffer. The
			// child reads all of it from standard input before running the program.
			sendData(process.getOutputStream(), parmBuffers);

			// This blocks until the child writes. The child writes only when the program's return
			// code is 0; otherwise the stream ends and readInt throws EOFException.
			return readDataAfterCall(process.getInputStream(), parmBuffers.length);
		} finally {
			// The child's pipes are released; it ends on its own.
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		}
	}

	/**
	 * Start an EGL program as a transaction in a new process, without waiting
	 * for it.
	 *
	 * @param javaCommand Java command used to start the new process; the token
	 * _classpath_ is replaced by the class path.
	 *
	 * @param qualifiedName
	 * EGL package and part name of the program to call.
	 * @param firstBuffer
	 * first-record input buffer, or null if none
	 * @param loader
	 * classloader for use when substituting _classpath_ in javaCommand.
	 *
	 * @throws IOException if an I/O error occurs.
	 * @throws SecurityException if SecurityManager doesn't allow the process to
	 * be created.
	 */
	public static void startTransaction(String javaCommand,
	                                    String qualifiedName,
	                                    byte[] firstBuffer,
	                                    ClassLoader loader)
	throws IOException, SecurityException {

		Process process;
		String[] commandTokens;
		int i;
		int index;
		byte[][] parmBuffers;

		StringTokenizer eachToken = new StringTokenizer(javaCommand);
		// Three extra slots hold the class name, the program name and the -startTransaction flag.
		commandTokens = new String[eachToken.countTokens() + 3];

		i = 0;
		while (eachToken.hasMoreTokens()) {

			String token = eachToken.nextToken();
			index = token.indexOf("_classpath_");
			if (index != -1) {
				String prefix = token.substring(0, index);
				// 11 is the length of "_classpath_". Only the first occurrence in each token is
				// replaced.
				String suffix = token.substring(index + 11);
				token = prefix + classpath(loader) + suffix;
			}
			commandTokens[i++] = token;
		}

		commandTokens[i++] = "com.ibm.javart.calls.Invoker";
		commandTokens[i++] = qualifiedName;
		commandTokens[i++] = "-startTransaction";

		process = Runtime.getRuntime().exec(commandTokens);
		// A null buffer sends a count of 0. The child then sees one empty buffer and loads no
		// input record.
		if (firstBuffer != null) {
			parmBuffers = new byte[1][];
			parmBuffers[0] = firstBuffer;
		} else {
			parmBuffers = new byte[0][];
		}
		// The process is neither waited for nor read from, so its pipes are released once the
		// buffer is sent.
		sendData(process.getOutputStream(), parmBuffers);
		process.getOutputStream().close();
		process.getInputStream().close();
		process.getErrorStream().close();
	}

	/**
	 * Builds a list separated by the platform's path separator, starting with java.class.path, then
	 * adds each loader's entries, walking up the parent chain. Duplicates are kept.
	 */
	private static String classpath(ClassLoader loader) {
		URL[] urls;
		String path;

		// The property is split on ';' only, so a ':'-separated value stays a single entry, which is
		// still valid where ':' is the platform's separator.
		path = addPaths("", System.getProperty("java.class.path"));
		while (loader != null) {
			if (loader instanceof URLClassLoader) {
				urls = ((URLClassLoader) loader).getURLs();
				for (int i = 0; urls != null && i < urls.length; i++) {
					String eachClassPathEntry = urls[i].toString();
					// Only file: URLs contribute; jar:, http: and other schemes are skipped.
					if (eachClassPathEntry.startsWith("file:")) {
						String javaClassPathEntry = eachClassPathEntry.substring(5);
						// Drop the slash in front of a drive letter, as in "/C:/..."
						if (javaClassPathEntry.length() >= 3
							&& javaClassPathEntry.charAt(0) == '/'
							&& javaClassPathEntry.charAt(2) == ':') {
							javaClassPathEntry = javaClassPathEntry.substring(1);
						}
						try {
							// URLDecoder turns "%20" and '+' into spaces, so
							// "file:/C:/my%20lib/a.jar" becomes "C:/my lib/a.jar".
							path = addPath(path, URLDecoder.decode(javaClassPathEntry, "UTF-8"));
						} catch (UnsupportedEncodingException ignore) {
						}
					}
				}
			} else {
				try {
					// Loaders that are not URLClassLoaders contribute only through a public
					// getClassPath method returning a String. Any failure skips that loader.
					Object result = loader.getClass().getMethod("getClassPath").invoke(loader);
					if (result instanceof String) {
						path = addPaths(path, (String) result);
					}
				} catch (Exception ignore) {
				}
			}
			loader = loader.getParent();
		}
		return path;
	}

	/**
	 * Append to the first path the contents of the second, handling different path
	 * separator characters appropriately.
	 *
	 * @param path pre-existing path or the empty string
	 * @param paths next series of entries to add to the path -- assumes these are
	 * separated only by ';', not the platform's separator character
	 * @return the path with the suffix added
	 */
	private static String addPaths(String path, String paths) {
		StringTokenizer tokenizer = new StringTokenizer(paths, ";");
		while (tokenizer.hasMoreTokens()) {
			path = addPath(path, tokenizer.nextToken());
		}
		return path;
	}

	/**
	 * Append to the first path the contents of the second, handling different path
	 * separator characters appropriately.
	 *
	 * @param path pre-existing path or the empty string
	 * @param suffix next entry to add to the path -- assumes this has been
	 * extracted from a list separated only by ';', not the platform's separator
	 * character
	 * @return the path with the suffix added
	 */
	private static String addPath(String path, String suffix) {
		// On platforms whose separator is '\\', forward slashes become backslashes, so
		// "C:/lib/a.jar" becomes "C:\\lib\\a.jar".
		if (File.separatorChar == '\\') {
			suffix = suffix.replace('/', '\\');
		}

		// No separator is added when the path is empty or either side already has one at the join.
		// So ("", "b") gives "b" and ("a", "b") gives "a;b" on Windows, "a:b" elsewhere.
		if (path.length() == 0 || path.endsWith(File.pathSeparator) || suffix.startsWith(File.pathSeparator)) {
			return path + suffix;
		} else {
			return path + File.pathSeparatorChar + suffix;
		}
	}

	/**
	 * Returns the bytes of the parameters.
	 * @param parms arguments
	 * @param javaFormFormat True for EGL format, false for COBOL format
	 * @return arguments bytes.
	 */
	private static byte[][] getBytesFromParameters(JavartSerializable[] parms,
	                                               boolean javaFormFormat)
	throws Exception {

		int parmCount = parms.length;
		byte[][] parmBuffers = new byte[parmCount][];

		// With zero parameters an empty array is returned and nothing is converted.
		if (parmCount > 0) {
			ByteStorage[] byteStorages = new ByteStorage[parmCount];
			ConversionAttributeSet converter = new ConversionAttributeSet();
			converter.isAscii = true;
			converter.isUnicode = true;
			converter.eglJavaFormat = javaFormFormat;

			CallerUtil.argsToBytes(parms, byteStorages, converter, parmBuffers);
		}

		return parmBuffers;
	}

	/**
	 * Retrieve the RunUnit associated with the Invoker.
	 * @return RunUnit.
	 */
	public RunUnit getRunUnit() {
		return ru;
	}

	/**
	 * Main program.
	 * @param args command line arguments: the qualified program name, optionally
	 * followed by -startTransaction or -cobolFormFormat
	 */
	public static void main(String[] args) {

		Invoker instance;

		try {
			// A failed child writes no output, so the parent sees end of stream; the error goes to
			// standard error and the exit status is 1.
			instance = new Invoker();
			instance.start(args);
		} catch (Exception exception) {
			exception.printStackTrace();
			System.exit(1);
		}
	}

	private void processArgs(String[] args)
	throws IOException, JavartException {
		// distinguish the transaction model:
		if (args.length > 1 && args[1].equals("-startTransaction")) {
			this.call = false;
		} else {
			this.call = true;
		}
		// read the data array ( length, msg length and msg ) from Standard Input
		this.input = readDataBeforeCall(System.in);
		this.qualifiedName = args[0];
		// distinguish the program parms format ( java or Cobol )
		if (this.call && args.length > 1 && args[1].equals("-cobolFormFormat")) {
			this.javaFormFormat = false;
		} else {
			this.javaFormFormat = true;
		}
	}

	private static byte[][] readDataAfterCall(InputStream dataIn, int parmCount)
	throws IOException {

		DataInputStream in;
		int size;
		byte bytes[][];

		in = new DataInputStream(new BufferedInputStream(dataIn));

		size = in.readInt();
		// A reply with more buffers than were sent is rejected with null, and the rest of the
		// stream is left unread. Fewer buffers are accepted.
		if (size > parmCount || parmCount < 0) {
			bytes = null; // Got an error
		} else {
			bytes = new byte[size][];
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					bytes[i] = new byte[in.readInt()];
					in.readFully(bytes[i]);
				}
			}
		}
		return bytes;
	}

	private static byte[][] readDataBeforeCall(InputStream dataIn)
		throws IOException {

		DataInputStream in;
		int size;
		byte bytes[][];

		in = new DataInputStream(new BufferedInputStream(dataIn));

		size = in.readInt();
		// A count of zero or less still yields one empty buffer, because start reads input[0] in
		// transaction mode.
		if (size > 0) {
			bytes = new byte[size][];
			for (int i = 0; i < size; ++i) {
				bytes[i] = new byte[in.readInt()];
				in.readFully(bytes[i]);
			}
		} else {
			// Always return at least 1 buffer
			bytes = new byte[1][0];
		} 
		return bytes;
	}

	private static void sendData(OutputStream dataOut, byte[][] bytes)
	throws IOException {

		DataOutputStream out;
		int size;

		out = new DataOutputStream(new BufferedOutputStream(dataOut));
		size = bytes.length;
		out.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				out.writeInt(bytes[i].length);
				out.write(bytes[i]);
			}
		}
		// The flush is required, since the buffered stream would otherwise hold the data. The
		// stream is not closed, and the reader relies only on the count and length prefixes.
		out.flush();
	}

	private static void setBytesOfParameters(Program program,
	                                         byte[][] parmBuffers,
	                                         boolean javaFormFormat) throws Exception {

		JavartSerializable[] parms;
		int argCount;
		ByteStorage[] byteStorage;

		parms = program._parameters();
		// Only min(parameters, buffers) are loaded. Extra buffers are ignored, and unmatched
		// parameters keep their current values.
		argCount = Math.min(parms.length, parmBuffers.length);

		if (argCount > 0) {
			byteStorage = new ByteStorage[argCount];
			for (int i = 0; i < byteStorage.length; i++) {
				byteStorage[i] = new ByteStorage(0);
				byteStorage[i].setConversion((byte) 1, null, true, false, true, true);
				byteStorage[i].setEglJavaFormat(javaFormFormat);
			}
			CallerUtil.bytesToArgs(parmBuffers, parms, byteStorage, program);
		}
	}

	private void start(String[] args)
	throws Exception, IOException, JavartException {

		byte[][] parmBuffers;
		Program program;

		processArgs(args);
		// Call the program
		if (call) {
			parmBuffers = call(qualifiedName, input, javaFormFormat);
			// Results go to standard output only on return code 0. Any other code leaves the
			// output empty.
			if (ru.getReturnCode() == 0) {
				sendData(System.out, parmBuffers);
			}
		// load the program, convert the data and start the RU
		} else {
			program = RunUnit.loadProgramByNameInNewRU(qualifiedName);
			ru = program._runUnit();
			// The first buffer is loaded only when it is non-empty and the program declares an
			// input record.
			if (input[0].length > 0 && program._inputRecord() != null) {
				program._inputRecord().loadFromBuffer(new ByteStorage(input[0]), program);
			}
			ru.start(program);
			if (ru.getFatalError() != null) {
				throw ru.getFatalError();
			}
		}
	}

	private boolean  call;
	private byte[][] input;
	private String   qualifiedName;
	private RunUnit  ru;
	private boolean  javaFormFormat;
}
