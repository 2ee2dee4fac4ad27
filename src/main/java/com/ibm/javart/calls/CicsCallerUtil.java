package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

import java.io.UnsupportedEncodingException;

/**
 * The layouts of the data that the CICS callers exchange with a CICS program: the conversion,
 * the names, the COMMAREA and the EGL-HEADER of a channel.
 * <p>
 * The COMMAREA holds the arguments one after another, each in its host form (its bytes from
 * ByteStorageUtil.argsToBytesCso7), as a COBOL program declares them in its DFHCOMMAREA; it
 * comes back with the same length.
 * <p>
 * The EGL-HEADER holds 14 ints, then one int per argument, all in the byte order of the
 * conversion: the header format (4 for a channel), the call kind (0 for a call), the number of
 * arguments, their total byte length, the program name (8 characters in the host code page,
 * blank padded, as two ints), the transaction name (likewise) and six ints of 0; then each
 * argument's byte length, negative for an argument whose length may change (a special type).
 */
public class CicsCallerUtil
{
	/** The number of ints before the argument lengths in the EGL-HEADER. */
	static final int HEADER_INTS = 14;
	/** The length of a name in the EGL-HEADER. */
	private static final int NAME_LENGTH = 8;

	public CicsCallerUtil()
	{
	}

	/** The conversion of the arguments: that of the options' conversion table. */
	public static ConversionAttributeSet getConvAttrSet( Program program, CallOptions options )
	{
		return CallerUtil.getConversionAttrs( program, options.getConversionTable() );
	}

	/** Gives the buffer the conversion of the options' conversion table. */
	public static void setByteStorageConversion( Program program, ByteStorage buffer, CallOptions options )
	{
		getConvAttrSet( program, options ).apply( buffer );
	}

	/** The name of the program at CICS: the alias when there is one, else the called name. */
	public static String getProgramName( String program, String alias )
	{
		if ( alias != null && alias.trim().length() > 0 )
			return alias.trim();
		return program == null ? "" : program.trim();
	}

	/**
	 * The CICS program that the call links to: the program's name at CICS for every parameter
	 * form, since the form shows in the data (COMMAREA or channel), not in the name.
	 */
	public static String getApplicationName( String program, String alias, long parmForm )
	{
		return getProgramName( program, alias );
	}

	/** The COMMAREA of the arguments: their bytes one after another. */
	public static byte[] buildCommArea(
		Program program,
		String name,
		JavartSerializable[] parms,
		byte[][] parmData,
		CallOptions options,
		ConversionAttributeSet cas )
	{
		byte[] commArea = new byte[totalLength( parmData )];
		int offset = 0;
		for ( int i = 0; i < parmData.length; i++ )
		{
			System.arraycopy( parmData[i], 0, commArea, offset, parmData[i].length );
			offset += parmData[i].length;
		}
		return commArea;
	}

	/**
	 * Copies the COMMAREA that came back into the arguments: each argument takes as many bytes as
	 * it sent. A COMMAREA too short for them gives EGL0077E.
	 */
	public static void outputParameters(
		Program program,
		String name,
		byte[] commArea,
		JavartSerializable[] parms,
		byte[][] parmData,
		byte callType,
		CallOptions options )
		throws JavartException
	{
		int length = totalLength( parmData );
		if ( commArea == null || commArea.length < length )
		{
			CallerUtil.callError( name, "EGL0077E", new Object[] { name,
				"The COMMAREA that came back has " + ( commArea == null ? 0 : commArea.length )
				+ " bytes, " + length + " were sent" }, program );
		}

		int offset = 0;
		for ( int i = 0; i < parmData.length; i++ )
		{
			byte[] data = new byte[parmData[i].length];
			System.arraycopy( commArea, offset, data, 0, data.length );
			parmData[i] = data;
			offset += data.length;
		}

		traceData( program._runUnit().getTrace(), "Data after the call.", parmData );

		ConversionAttributeSet cas = getConvAttrSet( program, options );
		// Make sure we don't get IEEE floats from the comm layer
		cas.isIeeeFloat = false;
		ByteStorage[] buffers = new ByteStorage[parms.length];
		for ( int i = 0; i < parms.length; i++ )
		{
			buffers[i] = new ByteStorage( 0 );
			cas.apply( buffers[i] );
		}
		ByteStorageUtil.bytesToArgsCso7( parmData, parms, buffers, program, cas );
	}

	/** Traces the bytes of each argument under the heading when data is traced. */
	static void traceData( Trace trace, String heading, byte[][] parmData )
	{
		if ( trace.traceIsOn( Trace.DATA ) )
		{
			trace.put( heading );
			for ( int i = 0; i < parmData.length; i++ )
			{
				trace.put( "Argument Data" );
				trace.putBytes( parmData[i] );
			}
		}
	}

	/** The byte length of all the arguments together. */
	private static int totalLength( byte[][] parmData )
	{
		int length = 0;
		for ( int i = 0; i < parmData.length; i++ )
			length += parmData[i].length;
		return length;
	}

	/** Writes the EGL-HEADER of the arguments to the buffer, which has the call's conversion. */
	public static void buildHeader(
		Program program,
		String transaction,
		String programName,
		short callKind,
		byte[][] parmData,
		ByteStorage buffer,
		JavartSerializable[] parms,
		int format,
		CallOptions options )
	{
		buffer.storeInt( format );
		buffer.storeInt( callKind );
		buffer.storeInt( parmData.length );
		buffer.storeInt( totalLength( parmData ) );
		storeName( buffer, programName );
		storeName( buffer, transaction );
		// Four counts and two names of two ints each are written; the rest is 0.
		for ( int i = 8; i < HEADER_INTS; i++ )
			buffer.storeInt( 0 );
		for ( int i = 0; i < parmData.length; i++ )
			buffer.storeInt( ByteStorageUtil.isSpecialType( parms[i] ) ? -parmData[i].length : parmData[i].length );
	}

	/** Writes a name as 8 characters of the buffer's code page, cut or padded with blanks. */
	private static void storeName( ByteStorage buffer, String name )
	{
		byte[] bytes;
		try
		{
			bytes = ( name == null ? "" : name ).getBytes( buffer.getEncoding() );
		}
		catch ( UnsupportedEncodingException e )
		{
			bytes = ( name == null ? "" : name ).getBytes();
		}
		byte[] field = new byte[NAME_LENGTH];
		java.util.Arrays.fill( field, buffer.isAscii() ? (byte) 0x20 : (byte) 0x40 );
		System.arraycopy( bytes, 0, field, 0, Math.min( bytes.length, NAME_LENGTH ) );
		buffer.storeBytes( field );
	}
}
