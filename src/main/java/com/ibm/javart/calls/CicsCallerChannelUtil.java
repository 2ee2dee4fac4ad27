package com.ibm.javart.calls;

import com.ibm.ctg.client.Channel;
import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.ctg.client.exceptions.ContainerException;
import com.ibm.ctg.client.exceptions.ContainerNotFoundException;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.SmallNumericItem;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

/**
 * Channel-based marshalling for CICS ECI calls. Each argument travels in its own container, plus
 * an optional header container. Container names must match on both sides of the call.
 */
public class CicsCallerChannelUtil extends CicsCallerUtil
{
  private static final String HEADER_CONTAINER_NAME = "EGL-HEADER";
  private static final String PARM_CONTAINER_PREFIX = "EGL-PARM-";
  private static final String ERROR_CONTAINER_NAME = "EGL-ERROR";
  private static final String EGL_CHANNEL_NAME = "EZECHNL";

  public CicsCallerChannelUtil()
  {
  }

  /**
   * Copies the results from the returned channel back into the caller's arguments. The error
   * container is checked first, so a failed call is reported before any entry of parmData is
   * replaced. parmData holds one entry per argument, in the same order as parms.
   */
  public static void outputParameters(
      Program program,
      String transID,
      Channel channel,
      Object[] parms,
      byte[][] parmData,
      byte callType,
      CallOptions options)
      throws JavartException
  {
    ByteStorage byteStorage;
    boolean receivePCB = false;
    // If received a channel with an error block, throw a JavartException
    checkErrorBlockChannel(program, transID, channel, options);
    // Respect conversion table for bytes to parms Xlations
    ConversionAttributeSet cas =
        CallerUtil.getConversionAttrs(program, options.getConversionTable());
    int numParms = parmData.length;

    // Create a buffer for the PCB if needed
    ByteStorage headerPCB = new ByteStorage(0);
    byte[] containerContents = null;
    cas.apply(headerPCB);
    // For containers created by a z platform, there will be a PCB
    // there is no PCB used for this pgm from local memory, load results into
    // op list
    if (channel.getName().equalsIgnoreCase(EGL_CHANNEL_NAME))
    {
      // Only a channel named EZECHNL (any case) carries the header container. The header then
      // gives the length to read from each parm container.
      receivePCB = true;
      try
      {
        containerContents =
            channel.getContainer(HEADER_CONTAINER_NAME).getBITData();
      }
      catch (ContainerNotFoundException e)
      {
        CallerUtil.callError(transID, e, program);
      }
      catch (ContainerException e)
      {
        CallerUtil.callError(transID, e, program);
      }
      cas.apply(new ByteStorage(containerContents));
      cas.apply(headerPCB);
      // Reads the header from its start. The position set next skips 4 * 14 = 56 bytes, so each
      // loadInt in the loop yields one argument length, in container order.
      headerPCB.reset(containerContents);
      // skip over EO Vars in PCB for the get result call
      headerPCB.setPosition(4 * HEADER_INTS);
    }
    // now get success variables and program parms
    for (int i = 1; i <= numParms; ++i)
    {
      // Transform the parm data to a byte []
      try
      {
        // Containers are numbered from 1: argument 0 is read from EGL-PARM-1, and the last of n
        // arguments from EGL-PARM-n.
        containerContents =
            channel.getContainer(PARM_CONTAINER_PREFIX + i).getBITData();
      }
      catch (ContainerNotFoundException e)
      {
        CallerUtil.callError(transID, e, program);
      }
      catch (ContainerException e)
      {
        CallerUtil.callError(transID, e, program);
      }

      byteStorage = new ByteStorage(containerContents);

      if (receivePCB)
      {
        // One signed int per argument, used as its absolute value, so both -8 and 8 read 8 bytes.
        int length = headerPCB.loadInt();
        if (length < 0)
          length = length * -1;
        parmData[i - 1] = new byte[length];
        byteStorage.loadBytes(parmData[i - 1]);
      }
      else
      {
        // Without a header, each argument is read back with the same length it had when it was
        // sent.
        parmData[i - 1] = new byte[parmData[i - 1].length];
        byteStorage.loadBytes(parmData[i - 1]);
      }

    }

    Trace trace = program._runUnit().getTrace();
    if (trace.traceIsOn(Trace.DATA))
    {
      // Dump parmData after the call
      trace.put("Data after the call.");
      for (int i = 0; i < parmData.length; i++)
      {
        trace.put("Argument Data");
        trace.putBytes(parmData[i]);

      }
    }

    // One empty buffer per argument, each carrying the conversion attributes, for bytesToArgsCso7
    // to fill.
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
    ByteStorageUtil.bytesToArgsCso7(
        parmData,
        (JavartSerializable[]) parms,
        retValues,
        program,
        cas);
  }

  /**
   * Checks if the call return data contains an error block and throws a
   * Javart exception accordingly.
   * @param errorData the error data as a byte []
   * @param program the calling program
   * @param transID, the transaction id called
   * @param options the options selected for this CICS call
   * @throws JavartException
   */
  public static void processErrorBlockChannel(
      byte[] errorData,
      Program program,
      String transID,
      CallOptions options)
      throws JavartException
  {

    // This is a Channeled call with and error container
    ByteStorage bs = new ByteStorage(errorData);

    // The conversion attributes are set according to the call options
    setByteStorageConversion(program, bs, options);

    // Three numeric fields are read in sequence from the same buffer: code, then date, then time.
    SmallNumericItem code =
        new SmallNumericItem("code", -2, 5, (byte) 9, "p5;");
    SmallNumericItem date =
        new SmallNumericItem("date", -2, 7, (byte) 9, "p7;");
    SmallNumericItem time =
        new SmallNumericItem("time", -2, 7, (byte) 9, "p7;");

    StringBuilder codeStr = null, dateStr = null, timeStr = null;

    // Each field is decoded on its own. A failure yields placeholder text instead of stopping the
    // error report.
    try
    {
      code.loadFromBuffer(bs, program);
      codeStr = new StringBuilder(code.toConcatString(program));
    }
    catch (Exception e)
    {
      codeStr = new StringBuilder("Unknown error.");
    }

    try
    {
      date.loadFromBuffer(bs, program);
      dateStr = new StringBuilder(date.toConcatString(program));
      // Pad to six digits and format as xx/xx/xx
      while (dateStr.length() < 6)
      {
        dateStr.insert(0, '0');
      }
      // For example, 12345 is padded to 012345 and becomes 01/23/45. Longer values are not cut;
      // 1234567 becomes 12/34/567.
      dateStr.insert(2, '/');
      dateStr.insert(5, '/');

    }
    catch (Exception e)
    {
      dateStr = new StringBuilder("unknown date");
    }

    try
    {
      time.loadFromBuffer(bs, program);
      timeStr = new StringBuilder(time.toConcatString(program));
      while (timeStr.length() < 6)
      {
        timeStr.insert(0, '0');
      }
      // Same layout for the time: 93015 becomes 09:30:15.
      timeStr.insert(2, ':');
      timeStr.insert(5, ':');

    }
    catch (Exception e)
    {
      timeStr = new StringBuilder("unknown time");
    }

    Object msgArgs[] = new Object[6];
    msgArgs[0] = transID;
    msgArgs[1] = dateStr;
    msgArgs[2] = timeStr;
    msgArgs[3] = options.getLocation();
    msgArgs[4] = codeStr;
    msgArgs[5] = "";
    // Reports EGL0080E with the transaction, date, time, location and code as message arguments;
    // the last argument is empty.
    CallerUtil.callError(transID, "EGL0080E", msgArgs, program);

  }

  /**
   * Checks if the channel contains an error block and if so, processes it.
   * @param channel the channel just returned from CICS with the results of
   * a call
   * @param options the options selected for this CICS call
   * @throws JavartException
   */
  private static void checkErrorBlockChannel(
      Program program,
      String transID,
      Channel channel,
      CallOptions options)
      throws JavartException
  {
    byte[] errorData = null;
    try
    {
      errorData = channel.getContainer(ERROR_CONTAINER_NAME).getBITData();
    }
    catch (ContainerNotFoundException e)
    {
      // No error block in the returned channel, so the call worked
      return;
    }
    catch (ContainerException e)
    {
      // Any other container error on EGL-ERROR fails the call, as the parm containers do.
      CallerUtil.callError(transID, e, program);
    }

    processErrorBlockChannel(errorData, program, transID, options);

  }

  /**
   * Creates an ECI channel which wraps the parms being exchanged with the
   * transaction
   * called.
   * @param program the calling program
   * @param transID the transaction id of the call target
   * @param parms the program arguments passed to the call
   * @param parmData the marshaled program arguments
   * @param options the options for this CICS call
   * @param cas the conversion attributes set for this platform
   * @return a channel wrapping the call arguments
   * @throws JavartException
   * @throws ChannelException
   */
  public static Channel createChannel(
      Program program,
      String transID,
      JavartSerializable[] parms,
      byte[][] parmData,
      CallOptions options,
      ConversionAttributeSet cas)
      throws JavartException, ChannelException
  {

    int numParms = parms.length;
    int numParmsData = 0;

    final boolean methodParms = (parms instanceof MethodParameter[]);

    Channel channel = null;

    boolean generatePCB = false;

    // A header is needed if any argument is a special type or, for method parameters, is nullable.
    // For method parameters, the wrapped parameter is the one checked for a special type.
    for (int i = 0; i < numParms; ++i)
    {
      if (methodParms)
      {
        generatePCB |=
            ByteStorageUtil.isSpecialType(
                ((MethodParameter) parms[i]).parameter());
        generatePCB |= ByteStorageUtil.isNullable((MethodParameter) parms[i]);
      }
      else
      {
        generatePCB |= ByteStorageUtil.isSpecialType(parms[i]);
      }
      numParmsData += parmData[i].length;
    }

    // if no spec types or nullable, name the channel after the transaction
    String cicsTransID;
    // A channel with a header is named EZECHNL, which is how outputParameters knows to expect a
    // header back. Otherwise the channel takes the transaction name.
    if (generatePCB)
    {
      cicsTransID = EGL_CHANNEL_NAME;
    }
    else
    {
      cicsTransID = transID;
    }
    String cicsProgramID = transID;

    // create the top level channel
    channel = new Channel(cicsTransID);

    // if we're building an EGL (ez) transaction, we need to jam the header PCB
    // into the channel as the well as call parms
    if (generatePCB)
    {

      // Create a buffer to hold the PCB if needed
      ByteStorage headerPCB = new ByteStorage(0);
      cas.apply(headerPCB);
      // The header is built from parmData, so parmData must already hold the marshalled arguments.
      buildHeader(
          program,
          transID,
          cicsProgramID,
          (short) 0,
          parmData,
          headerPCB,
          parms,
          4,
          options);

      try
      {
        channel.createContainer(
            HEADER_CONTAINER_NAME,
            headerPCB.getBytesCopy());
      }
      catch (ContainerException e)
      {
        CallerUtil.callError(transID, e, program);
      }
    }
    // no matter what, we need to create the channel with raw parm data
    for (int i = 1; i <= numParms; ++i)
    {
      try
      {
        // Argument i - 1 goes into EGL-PARM-i, matching the numbering outputParameters reads back.
        channel.createContainer(PARM_CONTAINER_PREFIX + i, parmData[i - 1]);
      }
      catch (ContainerException e)
      {
        CallerUtil.callError(transID, e, program);
      }
    }

    return channel;
  }

}
