package com.ibm.javart.sql;

import com.ibm.javart.resources.JndiResolver;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;

import java.util.Properties;

/**
 * Database manager for EJBs: commit and rollback are not done by EGL,
 * they are only traced.
 *
 */
public class DatabaseManagerEJB extends DatabaseManagerJ2EE
{
    public DatabaseManagerEJB(Properties props, JndiResolver jndiResolver)
    {
        super(props, jndiResolver);
    }
    
    /**
     * For EJB, we do not allow commits done by EGL.  
     * @see com.ibm.javart.sql.DatabaseManager#commit(com.ibm.javart.resources.RunUnit)
     */
    @Override
    public void commit(RunUnit ru)
    {
        // Neither the connections nor the closed-connection list are touched, so closed
        // connections stay in the map until exit.
        Trace trace = ru.getTrace();
        boolean traceIsOn = trace.traceIsOn(128);

        if (traceIsOn)
        {
            trace.put(" >>> DatabaseManagerEJB.commit()");
            trace.put(" <-- DatabaseManagerEJB.commit()");
        }
    }

    /**
     * For EJB, we do not allow rollbacks done by EGL.  
     * @see com.ibm.javart.sql.DatabaseManager#rollback(com.ibm.javart.resources.RunUnit)
     */
    @Override
    public void rollback(RunUnit ru)
    {
        // Only traced, like commit; no connection is rolled back here.
        Trace trace = ru.getTrace();
        boolean traceIsOn = trace.traceIsOn(128);

        if (traceIsOn)
        {
            trace.put(" >>> DatabaseManagerEJB.rollback()");
            trace.put(" <-- DatabaseManagerEJB.rollback()");
        }
    }    
}
