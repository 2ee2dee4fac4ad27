package com.ibm.javart.ui.gateway;

import com.ibm.javart.JavartException;
import com.ibm.javart.debug.EGLSourceNotFoundException;
import com.ibm.javart.uitrans.UIDebugUiDriver;
import com.ibm.javart.util.ServiceUtilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>CsoJavaDebugUI
 * 
 * Runs the requested UI program for debugging through a UIDebugUiDriver and
 * passes the UI data between the gateway request and the program.
 *
 */

public class CsoJavaDebugUI
{
    private static final long serialVersionUID = 70L;
    
    private static Hashtable lockTable = new Hashtable();
    
    public void callServer(ServerRequest request, UIGatewayServiceSessionData sessionData) throws Exception
    {
        boolean trace = sessionData.isTraceable();
        if(trace)
        {
            sessionData.trace("==> CsoJavaDebugUI in thread " + Thread.currentThread().getName());
        }

        String inputData = request.getUIData();

        UIDebugUiDriver.TransactionLock lock = null;

        if (request.isUITerminated())
        {
            // Create UIDebugDriver object
            UIDebugUiDriver uiDriver = new UIDebugUiDriver();
            lock = uiDriver.getLock();

            // Add to lockTable
            lockTable.put(request, lock);

            uiDriver.setSessionData(sessionData);

            String programName = request.getUIProgramName();
            if (trace)
                sessionData.trace("CsoJavaDebugUI: Inital invocation, name=" + programName + " id=" + request.getSessionId());

            try
            {
                // Start the transaction
                lock.startTransaction(programName);
            }
            catch (EGLSourceNotFoundException e)
            {
                // Cleanup and switch to Generated model
                lockTable.remove(request);
                throw e;
            }
            catch (JavartException e)
            {
                System.err.println("CsoJavaDebugUI: Error starting program. " + e);
                if(trace)
                    sessionData.trace("CsoJavaDebugUI: Error starting program. " + e);
                throw e;
            }
        }
        else
        {
            // Lookup existing lock for continued transaction
            lock = (UIDebugUiDriver.TransactionLock)lockTable.get(request);

            if(lock == null)
            {
                // Switch to Generated model
                if(trace)
                    sessionData.trace("CsoJavaDebugUI: switching to generated program");

                throw new EGLSourceNotFoundException();
            }

            if(trace)
                sessionData.trace("CsoJavaDebugUI: Not inital invocation, id=" + request.getSessionId());
            
            // update session data
            lock.getDriver().setSessionData(sessionData);
        }

        // Hand the request data to the program and wait until it hands control back
        synchronized (lock)
        {
            // Unlock the program
            lock.unlockProgram();

            if(trace)
                sessionData.trace("CsoJavaDebugUI: Passing data record from gateway -> program with data " + inputData);

            // Copy request data to transaction
            lock.setContext(ServiceUtilities.getContext());
            lock.getDriver().setUIProgramName(request.getUIProgramName());
            if (request.isUITerminated())
            {
                lock.getDriver().setUIInputData(request.getUIData());
                lock.getDriver().setStepIntoUIProgram(request.isStepInto());
            }
            else
            {
                lock.getDriver().setUIData(request.getUIData());
            }
            lock.getDriver().setUIDataEncoding(request.getUIDataEncoding());

            // Notify program to begin execution
            lock.notify();

            // Wait for program to block before returning data to client
            while (true)
            {
                // Program has blocked
                if (lock.isGatewayLocked())
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ignore)
                    {
                    }
                }
                // Client JNDI Lookup
                else if (lock.needJndiLookup())
                {
                    lock.jndiLookup();
                    lock.unlockProgram();
                    lock.notify();
                }
                // Data is available for the client
                else
                {
                    break;
                }
            }
        }

        // Copy transaction data back to request
        request.setUIProgramName(lock.getDriver().getUIProgramName());
        request.setUIData(lock.getDriver().getUIData());
        request.setStepInto(lock.getDriver().stepIntoUIProgram());
        boolean isTerminating = lock.getDriver().isUITerminated();
        request.setUITerminated(isTerminating);

        // Remove from the lockTable if this is the final callServer for the session
        if (isTerminating)
            lockTable.remove(request);

        Exception ex = lock.getDriver().getUIException();
        if(ex != null)
        {
            throw ex;
        }

        if ( trace )
            sessionData.trace("<== CsoJavaDebugUI");

    }
    // releases the lock in case the session times out
    public static void releaseLockTableMember(String sessionID)
    {
        ServerRequest key;
        Enumeration e = lockTable.keys();
        while(e.hasMoreElements())
        {
            key = (ServerRequest)e.nextElement();
            if(key.getEzeusr().equalsIgnoreCase(sessionID))
            {
                try
                {
                    UIDebugUiDriver.TransactionLock theLock = (UIDebugUiDriver.TransactionLock)lockTable.get(key); 
                    theLock.getDriver().notifyWaitingLockOnSessionTimeout();
                    lockTable.remove(key);
                    System.out.println(key.getEzeusr().toString() + " removed from lockTable, lockTable count = " + lockTable.size());
                }
                catch(Exception exception)
                {
                    System.out.println("Exception occured for: " + sessionID.toString());
                }
            }
        }

    }

}
