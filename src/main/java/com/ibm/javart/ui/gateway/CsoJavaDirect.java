/*
 * Runs a UI program for one gateway session on its own thread and trades UI data with it, one
 * request at a time. The first call for a session builds a UIDirectUiDriver, stores its
 * TransactionLock in a static table keyed by the request, and starts the program. Each call sets
 * the request's data on the driver, wakes the program and waits on the same lock until the program
 * blocks again. While waiting, it runs any JNDI lookups the program asks for. It then copies the
 * program's reply back into the request. A session-timeout hook can wake and drop a waiting lock
 * by user id.
 */
package com.ibm.javart.ui.gateway;

import com.ibm.javart.JavartException;
import com.ibm.javart.uitrans.UIDirectUiDriver;
import com.ibm.javart.util.ServiceUtilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs the requested UI program through a UIDirectUiDriver and passes the
 * UI data between the gateway request and the program.
 *
 */

public class CsoJavaDirect
{
	private static final long serialVersionUID = 70L;

	/**
	 * Shared by all instances and threads. ServerRequest compares by session id, so a later
	 * request object for the same session finds the same lock. An entry lives until the program
	 * reports termination or the session times out.
	 */
	private static Hashtable lockTable = new Hashtable();
    
    public void callServer(ServerRequest request, UIGatewayServiceSessionData sessionData) throws Exception
    {
        boolean trace = sessionData.isTraceable();
        if(trace)
        {
            sessionData.trace("==> CsoJavaDirect in thread " + Thread.currentThread().getName());
        }

        String inputData = request.getUIData();
        
        UIDirectUiDriver.TransactionLock lock = null;
        
        // The alias is only used to start the transaction; the program name is copied separately
        // inside the synchronized block.
        String programName = request.getUIProgramAlias();
        // A request marked terminated has no running program, so this call starts a new one;
        // otherwise the program from an earlier call is resumed.
        if(request.isUITerminated())
        {
        	// Create UIDirectDriver object
            UIDirectUiDriver uiDriver = new UIDirectUiDriver();
            lock = uiDriver.getLock();
            
            // Add to lockTable
            lockTable.put(request, lock);
            
            uiDriver.setSessionData(sessionData);
           

            if(trace)
               sessionData.trace("CsoJavaDirect: Inital invocation, name=" + programName + " id=" + request.getSessionId());

            try
            {
            	// Start the transaction
            	lock.startTransaction(programName);
            }
            catch (JavartException e)
            {
            	// The error is printed, traced and rethrown to the caller.
            	System.err.println("CsoJavaDirect: Error starting program. " + e);
            	if (trace)
            		sessionData.trace("CsoJavaDirect: Error starting program. " + e);
            	throw e;
            }
        }
        else
        {
        	// A continuing call depends on an earlier call having stored this session's lock under
        	// the same session id.
        	if(trace)
                sessionData.trace("CsoJavaDirect: Not inital invocation, id=" + request.getSessionId());
        	// Lookup existing lock for continued transaction
            lock = (UIDirectUiDriver.TransactionLock)lockTable.get(request);

            // update session data
            lock.getDriver().setSessionData(sessionData);
        }
        if(trace)
            sessionData.trace("CsoJavaDirect is waiting for the lock");
        
       
        // Hand the request data to the program and wait until it hands control back
        synchronized(lock)
        {
        	// Unlock the program
            lock.unlockProgram();

            if(trace)
            	sessionData.trace("CsoJavaDirect: Passing data record from gateway -> program with data " + inputData);

            // Copy request data to transaction
            lock.setContext(ServiceUtilities.getContext());
            lock.getDriver().setUIProgramName(request.getUIProgramName());
            // The first call delivers the program's initial input data; later calls deliver the
            // client's UI data reply.
            if (request.isUITerminated())
            	lock.getDriver().setUIInputData(request.getUIData());
            else
            	lock.getDriver().setUIData(request.getUIData());
            lock.getDriver().setUIDataEncoding(request.getUIDataEncoding());    
            
            // Notify program to begin execution
            lock.notify();
            // All fields are set before notify while this thread holds the monitor, so the program
            // sees them once it takes the lock back.
            if (trace)
            	sessionData.trace("CsoJavaDirect has the lock and called notify");
            // Wait for program to block before returning data to client
            while(true)
            {
                // Program has blocked
                if(lock.isGatewayLocked())
                {
                	// After every wake-up or interrupt the loop checks the flags again, so an
                	// early return from wait just leads to another wait.
                	if (trace)
                		sessionData.trace("CsoJavaDirect sees that the gateway is locked, will wait");
                    try
                    {
                    	lock.wait();
                    	if (trace)
                    		sessionData.trace("CsoJavaDirect is done waiting in thread " + Thread.currentThread().getName());
                    }
                    catch (InterruptedException e)
                    {
                    	if (trace)
                    		sessionData.trace("CsoJavaDirect wait was interrupted " + e);
                    }
                }
                // Client JNDI Lookup
                else if(lock.needJndiLookup())
                {
                	// The lookup runs on this gateway thread with the context set above; the
                	// program is then unlocked and woken, and the loop waits for its next block.
                	if (trace)
                		sessionData.trace("CsoJavaDirect is doing a JNDI lookup");
                    lock.jndiLookup();
                    lock.unlockProgram();
                    lock.notify();
                    if (trace)
                    	sessionData.trace("CsoJavaDirect did JNDI lookup, unlocked program, called notify");
                }
                // Data is available for the client
                else
                {
                	// Neither flag is set, so the program has stopped at a point where its output
                	// can go back to the client.
                	if (trace)
                		sessionData.trace("CsoJavaDirect: the data is ready");
                    break;
                }
            }
        }
        
        // Copy transaction data back to request
        request.setUIProgramName(lock.getDriver().getUIProgramName());
        request.setUIData(lock.getDriver().getUIData());
        // The terminated flag goes back to the client; a later call that still carries it starts a
        // new program.
        boolean isTerminating = lock.getDriver().isUITerminated();
        request.setUITerminated(isTerminating);
        
        // Remove from the lockTable if this is the final callServer for the session
        if (isTerminating)
        {
        	if (trace)
        		sessionData.trace("CsoJavaDirect is removing from the lockTable, the program is terminating");
        	lockTable.remove(request);
        }
        else
        {
        	if (trace)
        		sessionData.trace("CsoJavaDirect is not removing from the lockTable, the program is not terminating");
        }
        	

        // The program's exception is thrown only after its data and terminated state are copied to
        // the request.
        Exception ex = lock.getDriver().getUIException();
        if(ex != null)
        {
        	if (trace)
        		sessionData.trace("CsoJavaDirect is throwing an exception from the UIProgram");
            throw ex;
        }

        if ( trace )
            sessionData.trace("<== CsoJavaDirect");

    }
    // releases the lock in case the session times out
    public static void releaseLockTableMember(String sessionID)
    {
    	ServerRequest key;
    	// Entries are matched by user id without regard to case, not by session id, so every entry
    	// for that user is woken and removed.
    	Enumeration e = lockTable.keys();
    	while(e.hasMoreElements())
    	{
    		key = (ServerRequest)e.nextElement();
    		if(key.getEzeusr().equalsIgnoreCase(sessionID))
    		{
    			// A failure on one entry is printed and the loop continues with the remaining
    			// keys.
    			try
    			{
    				UIDirectUiDriver.TransactionLock theLock = (UIDirectUiDriver.TransactionLock)lockTable.get(key); 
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
