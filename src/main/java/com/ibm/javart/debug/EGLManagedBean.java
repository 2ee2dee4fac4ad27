/*
 * Holds two strings that are set and read through paired _eze accessors, with no checks or other
 * behavior.
 */
package com.ibm.javart.debug;

public class EGLManagedBean
{
	private String eglFile;
	private String className;
	
	public void set_ezeEglFile( String i_eglFile )
	{
		eglFile = i_eglFile;
	}
	
	public String get_ezeEglFile()
	{
		return eglFile;
	}
	
	public void set_ezeClassName( String i_className )
	{
		className = i_className;
	}
	
	public String get_ezeClassName()
	{
		return className;
	}
}
