package com.ibm.javart.calls;

import com.ibm.connector2.cics.ECIChannelRecord;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

import java.util.Set;

import javax.resource.ResourceException;

/**
 * Same container layout as CicsCallerChannelUtil, held in an ECIChannelRecord keyed by container
 * name.
 */
public class CicsJ2CCallerChannelUtil extends CicsCallerUtil
{
    private static final String HEADER_CONTAINER_NAME = "EGL-HEADER";
    private static final String PARM_CONTAINER_PREFIX = "EGL-PARM-";
    private static final String ERROR_CONTAINER_NAME = "EGL-ERROR";
    private static final String EGL_CHANNEL_NAME = "EZECHNL";

    /**
     * Dumps every container of the record, only when trace flag 16 is on.
     */
    protected static void traceChannelRecord(Program program,
    										 String transID,
    										 ECIChannelRecord record) {
        Trace trace = program._runUnit().getTrace();
        if (trace.traceIsOn(Trace.DATA))
        {
            trace.put(transID);
            trace.put("Channel " + record.getRecordName() );
            // keySet is untyped, hence the double cast. Every key is taken as a container name and
            // every value as a byte array.
            for ( String key : (Set<String>) (Set) record.keySet() ) {
            	trace.put( "Container " + key + ":");
            	byte [] value = (byte[]) record.get( key );
				trace.putBytes(value);
            }            	
        }
    }

    public CicsJ2CCallerChannelUtil()
    {
    }

    /**
     * Works like CicsCallerChannelUtil.outputParameters. The difference is that a missing
     * container is reported as EGL0150E, naming the container and the channel.
     */
    public static void outputParameters( Program program,
                                         String transID,
                                         ECIChannelRecord record,
                                         Object[] parms,
                                         byte[][] parmData,
                                         byte callType,
                                         CallOptions options ) throws JavartException
    {
        ByteStorage byteStorage;
        boolean receivePCB = false;

        // If received a channel with an error block, throw a JavartException
        checkErrorBlockChannel(program, transID, record, options);
        // Respect conversion table for bytes to parms Xlations
        ConversionAttributeSet cas = CallerUtil.getConversionAttrs(program, options
                .getConversionTable());
        int numParms = parmData.length;

        // Create a buffer for the PCB if needed
        ByteStorage headerPCB = new ByteStorage(0);
        byte[] containerContents = null;
        cas.apply(headerPCB);

        // For containers created by a z platform, there will be a PCB
        // there is no PCB used for this pgm from local memory, load results into
        // op list
        if (record.getRecordName().equalsIgnoreCase(EGL_CHANNEL_NAME))
        {
            receivePCB = true;
            // The message reads, for example: Expected container EGL-HEADER not found in returned
            // channel EZECHNL.
            if (!record.containsKey(HEADER_CONTAINER_NAME))
            {
                String msgArgs[] = new String[2];
                msgArgs[0] = transID;
                msgArgs[1] =
                    "Expected container " + HEADER_CONTAINER_NAME
                            + " not found in returned channel " + record.getRecordName();
                CallerUtil.callError(transID, "EGL0150E", msgArgs, program);
            }
            containerContents = (byte[]) record.get(HEADER_CONTAINER_NAME);

            cas.apply(new ByteStorage(containerContents));
            cas.apply(headerPCB);
            // Reads the header from its start. The next line skips 4 * 14 = 56 bytes, so each
            // loadInt in the loop yields one argument length.
            headerPCB.reset(containerContents);
            // skip over EO Vars in PCB for the get result call
            headerPCB.setPosition(4 * HEADER_INTS);
        }
        // now get success variables and program parms
        for (int i = 1; i <= numParms; ++i)
        {
            // Transform the parm data to a byte []

            if (!record.containsKey(PARM_CONTAINER_PREFIX + i))
            {
                String msgArgs[] = new String[2];
                msgArgs[0] = transID;
                msgArgs[1] =
                    "Expected container " + PARM_CONTAINER_PREFIX + i
                            + " not found in returned channel "
                            + record.getRecordName();
                CallerUtil.callError(transID, "EGL0150E", msgArgs, program);
            }
            containerContents = (byte[]) record
                    .get(PARM_CONTAINER_PREFIX + i);
            
            byteStorage = new ByteStorage(containerContents);

            if (receivePCB)
            {
                // One signed int per argument, used as its absolute value.
                int length = headerPCB.loadInt();
                if (length < 0)
                    length = length * -1;
                parmData[i - 1] = new byte[length];
                byteStorage.loadBytes(parmData[i - 1]);
            }
            else
            {
                // Without a header, each argument is read back with the length it was sent with.
                parmData[i - 1] = new byte[parmData[i - 1].length];
                byteStorage.loadBytes(parmData[i - 1]);
            }
        }

        // One empty buffer per argument, carrying the conversion attributes.
        ByteStorage[] retValues = new ByteStorage[parms.length];
        // Make sure we don't get IEEE floats from the comm layer
        cas.isIeeeFloat = false;
        for (int i = 0; i < parms.length; ++i)
        {
            byteStorage = new ByteStorage(0);
            cas.apply(byteStorage);
            retValues[i] = byteStorage;
        }

        // Convert the returned data to program parms
        ByteStorageUtil.bytesToArgsCso7(parmData, (JavartSerializable[]) parms, retValues, program, cas);
    }

    /**
     * Checks if the channel contains an error block and if so, processes it.
     * @param record the channel just returned from CICS with the results of
     * a call
     * @param transID the transaction that returned this record as a result
     * @param options the options selected for this CICS call
     * @throws JavartException
     */
    private static void checkErrorBlockChannel(Program program,
                                               String transID,
                                               ECIChannelRecord record,
                                               CallOptions options) throws JavartException
    {
        byte[] errorData = null;

        // Only the presence of the key is checked. Decoding is shared with CicsCallerChannelUtil,
        // so both call paths report the same EGL0080E message.
        if (!record.containsKey(ERROR_CONTAINER_NAME))
        {
            // No error block in the returned channel, so the call worked
            return;
        }

        errorData = (byte[]) record.get(ERROR_CONTAINER_NAME);

        CicsCallerChannelUtil.processErrorBlockChannel(errorData, program,
                                                       transID, options);
    }

    /**
     * Creates an ECI channel which wraps the parms being exchanged with the transaction
     * called.
     * @param program the calling program
     * @param transID the transaction id of the call target
     * @param parms the program arguments passed to the call
     * @param parmData the marshaled program arguments
     * @param options the options for this CICS call
     * @param cas the conversion attributes set for this platform
     * @return a channel wrapping the call arguments
     * @throws JavartException
     */
    public static ECIChannelRecord createChannel( Program program,
                                                  String transID,
                                                  JavartSerializable[] parms,
                                                  byte[][] parmData,
                                                  CallOptions options,
                                                  ConversionAttributeSet cas) throws JavartException
    {

        int numParms = parms.length;
        int numParmsData = 0;

        final boolean methodParms = (parms instanceof MethodParameter[] );

        ECIChannelRecord channel = null;

        boolean generatePCB = false;

        // A header is needed if any argument is a special type or, for method parameters, is
        // nullable.
        for (int i = 0; i < numParms; ++i)
        {
            if ( methodParms ) 
            {
                generatePCB |= ByteStorageUtil.isSpecialType(((MethodParameter) parms[i]).parameter()) ; 
                generatePCB |= ByteStorageUtil.isNullable( (MethodParameter)parms[i] );
            }
            else generatePCB |= ByteStorageUtil.isSpecialType(parms[i]);
            numParmsData += parmData[i].length;
        }

        // if no spec types or nullable, name the channel after the transaction
        String cicsTransID;
        // A channel with a header is named EZECHNL, which outputParameters uses to expect a header
        // back.
        if (generatePCB)
        {
            cicsTransID = EGL_CHANNEL_NAME;
        }
        else
        {
            cicsTransID = transID;
        }
        String cicsProgramID = transID;

        // Record creation and every put share one ResourceException handler.
        try
        {
            // create the top level channel
            channel = new ECIChannelRecord(cicsTransID);

            // if we're building an EGL (ez) transaction, we need to jam the header PCB
            // into the channel as the well as call parms
            if (generatePCB)
            {

                // Create a buffer to hold the PCB if needed
                ByteStorage headerPCB = new ByteStorage(0);
                cas.apply(headerPCB);
                buildHeader( program, transID, cicsProgramID, (short) 0, parmData, headerPCB, parms,
                             4, options );

                channel.put(HEADER_CONTAINER_NAME, headerPCB.getBytesCopy());

            }
            // no matter what, we need to create the channel with raw parm data
            for (int i = 1; i <= numParms; ++i)
            {
                // Argument i - 1 goes into EGL-PARM-i, matching the numbering read back in
                // outputParameters.
                channel.put(PARM_CONTAINER_PREFIX + i, parmData[i - 1]);
            }

        }
        catch (ResourceException e)
        {
            CallerUtil.callError(transID, e, program);
        }
        return channel;
    }
}
