package com.ibm.javart.calls;

import com.ibm.javart.FatalException;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.resources.Transfer;
import com.ibm.javart.util.JavartUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls a program in the same JVM and run unit, as a call statement without linkage options
 * does. A call may name extra class path entries to load the program from; the class loaders
 * made for them are kept, so the programs loaded through them stay loaded until
 * unloadCachedPrograms.
 */
public class LocalCaller implements Caller
{
	private static final long serialVersionUID = 70L;

	/**
	 * Carries out the calls. LocalJavaCaller's call(String, JavartSerializable[], String, String,
	 * Program) takes an alias and a package, so this class delegates instead of extending it.
	 */
	private final DirectCaller direct = new DirectCaller()
	{
		private static final long serialVersionUID = 70L;

		protected String protocol()
		{
			return "LOCAL";
		}

		protected Program createProgram(Program caller, String shortName, String longName)
			throws JavartException
		{
			return createLocalProgram(caller, shortName, longName);
		}
	};

	/** The class loader of each extra load path, by path. */
	private transient Map<String, URLClassLoader> loaders;

	/** The extra load path of the call under way, or null. */
	private transient String extraLoadPath;

	public LocalCaller()
	{
	}

	public void call(String progName, JavartSerializable[] args, CallOptions options, Program caller)
		throws JavartException, ExitRunUnit, Transfer
	{
		direct.call(progName, args, options, caller);
	}

	/**
	 * Calls the program by its (qualified) name.
	 *
	 * @param name the program name
	 * @param args the arguments
	 * @param pgmLangcode the language of the program, for the trace
	 * @param extraLoadPath class path entries, separated by the path separator, to load the
	 *            program from, or null
	 * @param program the calling program
	 */
	public void call(String name, JavartSerializable[] args, String pgmLangcode, String extraLoadPath,
		Program program)
		throws JavartException, Transfer, ExitRunUnit
	{
		if (program._runUnit().getTrace().traceIsOn(Trace.CALLS))
			program._runUnit().getTrace().put("    Language: " + pgmLangcode + ", load path: " + extraLoadPath);
		String outerPath = this.extraLoadPath;
		this.extraLoadPath = extraLoadPath;
		try
		{
			direct.call(name, args, null, null, program);
		}
		finally
		{
			this.extraLoadPath = outerPath;
		}
	}

	private Program createLocalProgram(Program caller, String shortName, String longName)
		throws JavartException
	{
		String path = extraLoadPath;
		RunUnit ru = caller._runUnit();
		if (path == null || path.trim().length() == 0)
			return ru.loadProgram(longName);
		ClassLoader pathLoader;
		try
		{
			pathLoader = loader(path);
		}
		catch (MalformedURLException e)
		{
			throw new FatalException("EGL0010E", JavartUtil.errorMessage(ru, "EGL0010E",
				new Object[] { longName + ": " + e }));
		}
		return ru.loadProgram(longName, pathLoader);
	}

	private synchronized ClassLoader loader(String path) throws MalformedURLException
	{
		if (loaders == null)
			loaders = new HashMap<String, URLClassLoader>();
		URLClassLoader loader = loaders.get(path);
		if (loader == null)
		{
			String[] entries = path.split(File.pathSeparator);
			URL[] urls = new URL[entries.length];
			for (int i = 0; i < entries.length; i++)
				urls[i] = new File(entries[i].trim()).toURI().toURL();
			loader = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
			loaders.put(path, loader);
		}
		return loader;
	}

	/** Drops the class loaders of the extra load paths, so the next call loads the programs anew. */
	public synchronized void unloadCachedPrograms()
	{
		if (loaders == null)
			return;
		for (URLClassLoader loader : loaders.values())
		{
			try
			{
				loader.close();
			}
			catch (IOException e)
			{
				// A loader that cannot close is dropped all the same.
			}
		}
		loaders.clear();
	}
}
