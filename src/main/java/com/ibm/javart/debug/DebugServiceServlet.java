/*
 * Serves debug calls to services over HTTP: every method is routed to doHttp, which reads a binary
 * request, splits the qualified service name, and runs the function through
 * DebugSupport.debugService on a new worker thread. The request thread waits on a CountDownLatch
 * until the worker has stored its result arrays or a throwable. It then writes a status byte,
 * followed by length-prefixed parameter bytes or a serialized JavartException. Outside debug mode
 * no request is decoded; a message is logged and status 6000 is returned.
 */
package com.ibm.javart.debug;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.DebugUtilities;
import com.ibm.javart.JavartException;
import com.ibm.javart.services.RestServiceUtilities;
import com.ibm.javart.util.ServiceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebugServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 70L;
    /**
     * Non-standard HTTP status the client can test for when the server is not in debug mode.
     */
    public static final int RESPONSE_CODE_SERVER_NOT_DEBUG_MODE = 6000;

    // Set to true once the servlet is initialized in debug mode.
    private static volatile boolean usedDebugServiceServlet = false;
    
    /**
     * The flag is static and volatile, so any thread sees whether some instance was initialized
     * with DEBUG_MODE on; nothing resets it.
     */
    public static boolean isUsedDebugServiceServlet() {
    	return usedDebugServiceServlet;
    }

    public void init() {
    	if (DebugSupport.DEBUG_MODE) {
    		usedDebugServiceServlet = true;
    	}
    }
    
    /**
     * GET, POST, PUT and DELETE all share doHttp, so the HTTP verb has no effect on handling.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doHttp(request, response);

    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doHttp(request, response);

    }

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doHttp(request, response);

    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doHttp(request, response);

    }

    private void doHttp(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!DebugSupport.DEBUG_MODE) {
            ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.javart.messages.MessageBundle", Locale.getDefault());
            if (bundle != null) {
                String pattern = bundle.getString("EGL2007E");
                if (pattern != null) {
                    MessageFormat form = new MessageFormat(pattern, Locale.getDefault());
                    System.err.println(form.format(new Object[] { getClass().getSimpleName() }));
                }
            }

            response.setStatus(RESPONSE_CODE_SERVER_NOT_DEBUG_MODE);
            return;
        }
        // Creates a session if the request has none, before the worker thread stores the request
        // as its context.
        request.getSession();
        DataInputStream requestBytes = new DataInputStream(request.getInputStream());
        byte[][] newParmData = null;
        JavartException programctlex = null;
        // Declared outside the try so the JSON decision below still works after the call fails.
        boolean useJSONFormat = false;
		try {
        	
            // The entry protocol: service type, qualified service name,
            // function name, breakpoint control, SOAP call flag,
            // JSON format flag, parameter count and the parameters
            String serviceType = requestBytes.readUTF();
            String name = requestBytes.readUTF();
            String functionNm = requestBytes.readUTF();

            int breakpointControl = requestBytes.readInt();
           
            boolean isSOAPServiceCall = requestBytes.readBoolean();
            
            useJSONFormat = requestBytes.readBoolean();
            
            // Each parameter is an int length followed by that many bytes, read in full; for a
            // count of 2 with sizes 3 and 0, parmData holds one three-byte array and one empty
            // array. A short body ends in EOFException, which is rethrown as an IOException.
            int parmLength = requestBytes.readInt();
            DebugUtilities.traceBytes(parmLength);
            byte[][] parmData = new byte[parmLength][];
            for (int i = 0; i < parmLength; i++) {
                int size = requestBytes.readInt();
                DebugUtilities.traceBytes(size);
                parmData[i] = new byte[size];
                requestBytes.readFully(parmData[i]);
                DebugUtilities.traceBytes(parmData[i]);
            }

            String pkgNm = null;
            // Splits at the last dot: "a.b.Svc" gives package "a.b" and name "Svc"; a name with no
            // dot leaves the package null.
            int pos = name.lastIndexOf('.');
            if (pos != -1) {
                pkgNm = name.substring(0, pos);
                name = name.substring(pos + 1);
            }

            DebugService service = DebugSupport.createService(name, pkgNm, serviceType);
            // The worker counts this latch down after it finishes, so await returns only once the
            // result fields are set, and those writes are visible here afterwards.
            CountDownLatch latch = new CountDownLatch(1);
            DebugServiceServletThread thread = new DebugServiceServletThread(service, functionNm, breakpointControl, isSOAPServiceCall, useJSONFormat, parmData, latch, request);
            thread.start();
            latch.await();
    		// Rethrows the worker's throwable on this thread so the catch blocks below classify
    		// it.
    		if (thread.caughtEx != null) {
    			throw thread.caughtEx;
    		}
    		newParmData = thread.newParmData;
        } catch (JavartException ex) {
            programctlex = ex;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new ServletException(e);
        }
        // For JSON callers the error becomes a single UTF-8 JSON parameter and is sent as a normal
        // reply with status byte 0.
        if (useJSONFormat && programctlex != null) {
        	// Send back an error response
        	String error = RestServiceUtilities.createJsonJavartException(ServiceUtilities.program("DebugServiceServlet"), programctlex);
        	newParmData = new byte[][]{error.getBytes("UTF8")};
        	programctlex = null;
        }
        OutputStream out = response.getOutputStream();
        // Success reply: byte 0, an int count, then each array as an int length plus its bytes; a
        // null result is sent as count 0. Each traceBytes call mirrors the value written next.
        if (programctlex == null) {        
            DebugUtilities.traceBytes((byte)0);
            out.write(0);
            DataOutputStream dataOut = new DataOutputStream(out);
            if (newParmData == null) {
                newParmData = new byte[0][0];
            }
            DebugUtilities.traceBytes(newParmData.length);
            dataOut.writeInt(newParmData.length);
            for (int i = 0; i < newParmData.length; i++) {
                DebugUtilities.traceBytes(newParmData[i].length);
                dataOut.writeInt(newParmData[i].length);
                DebugUtilities.traceBytes(newParmData[i]);
                dataOut.write(newParmData[i]);
            }
        }
        else {
          // Failure reply: byte 1 followed by the exception in Java serialization form.
          DebugUtilities.traceBytes((byte)1);
          out.write(1);
          ObjectOutputStream objOut = new ObjectOutputStream(out);
          objOut.writeObject(programctlex);
        }
    }
    
    /**
     * A thread to call the debug service.
     */
    private class DebugServiceServletThread extends Thread {
    	private final DebugService service;
    	private final String functionName;
    	private final int breakpointControl;
    	private final boolean isSOAPServiceCall;
        private final boolean useJSONFormat;
    	private final byte[][] parameterData;
    	private final CountDownLatch latch;
    	private final HttpServletRequest request;
    	/**
    	 * Written only by the worker before latch.countDown(), and read by the request thread
    	 * after await.
    	 */
    	byte[][] newParmData;
    	Throwable caughtEx;
    	DebugServiceServletThread(
    			final DebugService service,
    			final String functionName,
    			final int breakpointControl,
    			final boolean isSOAPServiceCall,
    			final boolean useJSONFormat,
    			final byte[][] parameterData,
    			final CountDownLatch latch,
                final HttpServletRequest request) {
    		
    		this.service = service;
    		this.functionName = functionName;
    		this.breakpointControl = breakpointControl;
    		this.isSOAPServiceCall = isSOAPServiceCall;
    		this.useJSONFormat = useJSONFormat;
    		this.parameterData = parameterData;
    		this.latch = latch;
    		this.request = request;
    	}
    	public void run() {
    		// The context is set for the worker thread and removed in finally, so it does not
    		// outlive the call even when the service throws.
    		ServiceUtilities.storeContext(request);
    		try {
    			newParmData = DebugSupport.debugService(this.service, this.functionName, 
    					this.breakpointControl, this.isSOAPServiceCall, useJSONFormat, this.parameterData);
    		}
    		catch (Throwable e) {
    			// Catching every throwable lets the countdown below run on failure too, so the
    			// waiting request thread is released.
    			caughtEx = e;
    		}
    		finally {
    			ServiceUtilities.removeContext();
    		}
    		latch.countDown();
    	}
    }
}
