package com.ibm.javart.util;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.Value;
import com.ibm.javart.calls.ConversionAttributeSet;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.resources.Program;

/**
 * The arguments of a call to a CICS program in their host ("Cso7") form: each argument in a
 * buffer of its own with the call's conversion. The parameter of a service function that may be
 * null travels with its null indicator in front (the nullable form).
 */
public class ByteStorageUtil
{
	private ByteStorageUtil()
	{
	}

	/**
	 * Writes each argument to a new buffer with the conversion and puts the bytes written in out.
	 */
	public static void argsToBytesCso7( Program program, JavartSerializable[] args, ByteStorage[] buffers,
		ConversionAttributeSet cas, byte[][] out ) throws JavartException
	{
		for ( int i = 0; i < args.length; i++ )
		{
			buffers[i] = new ByteStorage( Math.max( args[i].sizeInBytes(), 64 ) );
			cas.apply( buffers[i] );
			if ( args[i] instanceof MethodParameter && isNullable( (MethodParameter)args[i] ) )
				args[i].storeInBufferNullable( buffers[i] );
			else
				args[i].storeInBuffer( buffers[i] );
			out[i] = buffers[i].getBytesCopy();
		}
	}

	/**
	 * Loads each argument from its bytes through its buffer, given the conversion; as many
	 * arguments as there are buffers.
	 */
	public static void bytesToArgsCso7( byte[][] in, JavartSerializable[] args, ByteStorage[] buffers,
		Program program, ConversionAttributeSet cas ) throws JavartException
	{
		for ( int i = 0; i < buffers.length; i++ )
		{
			cas.apply( buffers[i] );
			buffers[i].reset( in[i] );
			if ( args[i] instanceof MethodParameter && isNullable( (MethodParameter)args[i] ) )
				args[i].loadFromBufferNullable( buffers[i], program );
			else
				args[i].loadFromBuffer( buffers[i], program );
		}
	}

	/**
	 * Whether the argument (for a service parameter, its value) is of a special type: one whose
	 * byte length is not fixed, such as a STRING or a dynamic array. Such an argument needs the
	 * EGL-HEADER, which carries the lengths, and the catcher program at CICS.
	 */
	public static boolean isSpecialType( JavartSerializable arg )
	{
		if ( arg instanceof MethodParameter )
			arg = ( (MethodParameter)arg ).parameter();
		return arg != null && arg.isVariableDataLength();
	}

	/** Whether the service parameter's value is a nullable field. */
	public static boolean isNullable( MethodParameter parm )
	{
		return parm.parameter() instanceof Value && ( (Value)parm.parameter() ).getNullStatus() != -2;
	}
}
