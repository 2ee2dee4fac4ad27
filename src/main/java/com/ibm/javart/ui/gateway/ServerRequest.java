/*
 * Holds one gateway exchange with a UI program: the session and user ids, program name and alias,
 * UI data and its encoding, and the terminated and step-into flags. The UI runners read these
 * fields before running the program and write the program's reply back into them. Equality and
 * hash code depend only on the session id, so the request can act as a lock table key.
 */
package com.ibm.javart.ui.gateway;

import java.io.Serializable;

/**
 * Structure used to communicate with the UI program via CSO.
 *
 */
public class ServerRequest implements Serializable
{
	/**
     * @see java.io.Serializable
     */
	private static final long serialVersionUID = 70L;
    
    /**
     * Must not change while the request is a lock table key, because the hash code is derived from
     * it.
     */
    private String  sessionId = "";
    private String ezeusr = "";
    private String  uiProgramName = "";
    private String  uiProgramAlias = "";
    private String  uiData = "";
    private int     uiDataEncoding;
    /**
     * False by default, so a new request counts as continuing a session, not starting one.
     */
    private boolean uiTerminated;
    private boolean stepInto;
    
    public ServerRequest()
    {
    }
    
    public ServerRequest(String aSessionId)
    {
        sessionId = aSessionId;
    }

    public String getEzeusr()
    {
    	return ezeusr;
    }
    
    public String getSessionId()
    {
        return sessionId;
    }
    public void setEzeusr(String sessionID)
    {
    	ezeusr = sessionID;
    }
    public void setSessionId(String aSessionId)
    {
        sessionId = aSessionId;
    }

    public String getUIProgramName()
    {
        return uiProgramName;
    }

    public void setUIProgramName(String aUIProgramName)
    {
        uiProgramName = aUIProgramName;
    }

    public String getUIProgramAlias()
    {
        return uiProgramAlias;
    }
    
    public void setUIProgramAlias(String aUIProgramAlias)
    {
        uiProgramAlias = aUIProgramAlias;
    }

    public String getUIData()
    {
        return uiData;
    }

    public void setUIData(String aUIData)
    {
        uiData = aUIData;
    }

    public int getUIDataEncoding()
    {
        return uiDataEncoding;
    }

    public void setUIDataEncoding(int aUIDataEncoding)
    {
        uiDataEncoding = aUIDataEncoding;
    }

    public boolean isUITerminated()
    {
        return uiTerminated;
    }

    public void setUITerminated(boolean aUITerminated)
    {
        uiTerminated = aUITerminated;
    }
    
    public boolean isStepInto()
    {
        return stepInto;
    }
    
    public void setStepInto(boolean aStepInto)
    {
        stepInto = aStepInto;
    }

    // The lock tables find a session's program by its gateway ID, also from another object
    public boolean equals(Object other)
    {
        // A null or empty session id makes the request equal only to itself, so requests without
        // an id never share a program. For example, two requests both created with id "CU1ABC0"
        // are equal.
        return other == this || other instanceof ServerRequest && sessionId != null && sessionId.length() > 0
            && sessionId.equals(((ServerRequest)other).sessionId);
    }

    public int hashCode()
    {
        // Equal requests share a session id and therefore a hash code; a null id hashes to zero.
        return sessionId == null ? 0 : sessionId.hashCode();
    }
    
}
