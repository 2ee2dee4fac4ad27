/*
 * Loads classes and resources for the debugger from locations supplied by a debug engine over a
 * socket. The first constructor call asks the engine for its locations and sorts them into opened
 * jar files and existing directories. A location that is neither falls back to its bin directory.
 * The result is stored in static fields that every later instance shares. findClass and
 * findResource both go through find, which searches all jars before all directories. With a null
 * class name find returns a URL; otherwise it defines the matching entry's bytes as a class in
 * this loader.
 */
package com.ibm.javart.debug;

import com.ibm.javart.DebugUtilities;
import com.ibm.javart.DelegatingClassLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class EGLDebuggerClassLoader extends DelegatingClassLoader
{
	/**
	 * Shared by every instance and filled only once, by the first constructor call; the array
	 * order is the order in which find searches.
	 */
	private static JarFile[] jarFiles;
	private static File[] dirs;
	private static int numJars;
	private static int numDirs;
	/**
	 * Set only after the static arrays and counts are filled, so later constructions skip
	 * contacting the engine.
	 */
	private static boolean initialized;
	
	
	public EGLDebuggerClassLoader(ClassLoader parent) throws IOException
	{
		super(parent);
		
		if (!initialized)
		{
			// Only the first socket returned by DebugUtilities is used for the request.
			Socket[] sockets = DebugUtilities.getSocketsToEngine();
			Socket engine = sockets[0];
			BasicEventStream event = new BasicEventStream(engine.getOutputStream(), engine.getInputStream());
			
			// Ask the engine for the location of the jars
			String[] jars = event.sendGetJarLocations();
			
			// Close the socket from the client
			event.sendTerminated(null);
	
			ArrayList jarList = new ArrayList();
			ArrayList dirList = new ArrayList();
	
			// A null reply is treated as an empty list, so nothing is registered and find returns
			// null for every lookup.
			int numJars = (jars == null) ? 0 : jars.length;
			
			for (int i = 0; i < numJars; i++)
			{
				boolean isJar = false;
				
				// A path ending in .jar must open as a JarFile; an IOException leaves isJar false,
				// so the location falls through to the bin-directory check below.
				if (jars[i].endsWith(".jar"))
				{
					try
					{
						JarFile jarFile = new JarFile(jars[i]);
						jarList.add(jarFile);
						isJar = true;
					}
					catch (IOException e)
					{
					}
				}
				else
				{
					File fileLocation = new File(jars[i]);
					if (fileLocation.exists() && fileLocation.isDirectory())
					{
						dirList.add(fileLocation);
						isJar = true;
					}
				}

				// For a location that is neither an opened jar nor an existing directory, the
				// suffix at the same index of jarDependencies is cut from its end before "/bin" is
				// appended; for example, a location ending in fda7.jar at index 8 loses those 8
				// characters, so "/bin" is added to the path that remains.
				if (!isJar)
				{
					int suffix = jarDependencies[i][1].length();
					if (suffix > 0)
					{
						jars[i] = jars[i].substring(0, jars[i].length() - suffix);
					}
					File dirLocation = new File(jars[i] + "/bin");

					// Fall back to the plugin's bin directory holding its classes.
					if (dirLocation.exists())
					{
						dirList.add(dirLocation);
					}
				}
				
			}
				
			jarFiles = (JarFile[])jarList.toArray(new JarFile[0]);
			dirs = (File[])dirList.toArray(new File[0]);
			
			// These assign the static counts; the local numJars above only counted the engine's
			// reply.
			EGLDebuggerClassLoader.numJars = (jarFiles == null) ? 0 : jarFiles.length;
			EGLDebuggerClassLoader.numDirs = (dirs == null) ? 0 : dirs.length;
			
			EGLDebuggerClassLoader.initialized = true;
		}
	}
	
	public URL findResource(String name)
	{
		return (URL)find(name, null);
	}
	
	/**
	 * Reads the whole stream into a byte array sized by available(), closes it and defines the
	 * class in this loader; an IOException is printed and gives null, so find moves on to the next
	 * location.
	 */
	private Class getClass(String className, DataInputStream is)
	{
		try
		{
			byte[] bytes = new byte[is.available()];
			is.readFully(bytes);
			is.close();
			return defineClass(className, bytes, 0, bytes.length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Turns a binary name into a resource path, so a.b.C becomes a/b/C.class, and throws
	 * ClassNotFoundException when no jar or directory yields the class.
	 */
	public Class findClass(String className) throws ClassNotFoundException 
	{
		String resource = className.replace('.', '/') + ".class";
		Class clazz = (Class)find(resource, className);
		
		if (clazz != null)
		{
			return clazz;
		}
		else
		{
			throw new ClassNotFoundException(className);
		}
	}

	/**
	 * Returns a URL when className is null, a Class otherwise, and null when nothing matches; jars
	 * are tried before directories, and the first hit wins.
	 */
	private Object find(String resource, String className)
	{
		URL url = null;
		JarEntry ent = null;
		for (int i = 0; i < numJars; i++)
		{
			ent = jarFiles[i].getJarEntry(resource);
			if (ent != null)
			{
				if (className == null)
				{
					try
					{
						// Builds a URL of the form jar:file:/<jar path>!/<entry>, first making
						// sure the entry part starts with a slash.
						if (!resource.startsWith("/")) resource = "/" + resource;
						String jarname = jarFiles[i].getName();
						if (jarname.startsWith("/")) jarname = "/" + jarname;
						url = new URL("jar:file:/" + jarname + "!" + resource);
						return url;
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
				}
				Class clazz = null;
				try
				{
					clazz = getClass(className, new DataInputStream(jarFiles[i].getInputStream(ent)));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (clazz != null)
				{
					return clazz;
				}
			}
		}

		for (int i = 0; i < numDirs; i++)
		{
			File toRead = new File(dirs[i].getAbsolutePath() + "/" + resource);
			
			if (toRead.exists())
			{
				if (className == null)
				{
					try
					{
						url = new URL("file:///" + toRead.getAbsolutePath());
						return url;
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
				}
				Class clazz = null;
				try
				{
					clazz = getClass(className, new DataInputStream(new FileInputStream(toRead)));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (clazz != null)
				{
					return clazz;
				}
			}		
		}
		return null;
	}
	
	// Indexed in step with the locations returned by the engine; the second
	// entry is the suffix stripped from a location before looking for its bin directory.
	public final static String[][] jarDependencies =
	{
		{"com.ibm.etools.egl.buildparts.model", "",},
		{"com.ibm.etools.edt.core", "",},
		{"com.ibm.etools.edt.core.ir", "",},
		{"com.ibm.etools.edt.common", "runtime/src.jar",},
		{"com.ibm.etools.edt.common", "dtd",},
		{"com.ibm.etools.edt.sdk", "",},
		{"com.ibm.etools.egl.debug.interpretive", "",},
		{"com.ibm.etools.egl.deployment", "",},
		{"com.ibm.etools.egl.java.runtime", "fda7.jar",},
		{"com.ibm.etools.egl.java.gen", "",},
		{"com.ibm.etools.egl.interpreter", "",},
		{"com.ibm.etools.egl", "",},
		{"com.ibm.etools.egl.core", "",},
		{"com.ibm.etools.egl.pgm", "",},
		{"com.ibm.etools.egl.model", "",},
		{"com.ibm.etools.egl.ui", "",},
		{"com.ibm.etools.egl.sql", "",},
		{"com.ibm.etools.egl.vsam", "EGLVsamCon.jar",},
		{"com.ibm.etools.egl.wsdl", "runtime/eglwsdl.jar",},
		{"org.eclipse.equinox.common", "",},
		{"org.eclipse.equinox.preferences", "",},
		{"org.eclipse.jdt.core", "",},
		{"org.eclipse.core.runtime", "runtime.jar",},
		{"org.eclipse.core.resources", "resources.jar",},
		{"org.eclipse.ui.workbench", "workbench.jar",},
		{"org.eclipse.text", "text.jar",},
		{"org.eclipse.osgi", "osgi.jar",},
		{"org.eclipse.jface", "jface.jar",},
		{"org.apache.axis", "lib/axis.jar",},
		{"org.apache.axis", "lib/axis-ant.jar",},
		{"org.apache.commons.discovery", "lib/commons-discovery-0.2.jar",},
		{"javax.xml.rpc", "lib/jaxrpc.jar",},
		{"javax.xml.soap", "lib/saaj.jar",},
		{"com.ibm.etools.egl.wsdl", "runtime/wsdl4j-1.6.2.jar",},
		{"org.apache.commons.logging", "",},
		{"org.eclipse.equinox.registry", "",},
		{"com.ibm.icu", "",},
	};
}
