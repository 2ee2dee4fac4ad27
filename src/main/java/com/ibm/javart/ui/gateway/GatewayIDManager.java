package com.ibm.javart.ui.gateway;

import com.ibm.javart.JavartException;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Gateway ID Manager
 * 
 * Manages the creation of unique Session IDs.
 *
 */

public class GatewayIDManager implements Serializable
{
    private static final int MAXPREFIX  = 3;
    private static final int RADIX  = 36;
    private int increment           = 0;
    private String _prefix          = "CU";
    private int _xDigits;                       // number of digits in xnum
    private int _iDigits;                       // number of digits in inum
    private int maxXNum, maxINum;
    private UIGatewayService service;
    
    
    /**
     * IDs will be in the form:
     * <i>prefix</i><i>xnum</i><i>inum</i>
     * Where:
     * <ul>
     * <li>prefix   = custom string passed by the user, up to 3 characters max, defaults to "CU"<br>
     * <li>xnum     = 4-5 character base 36 number (characters 0-9 and A-Z), based on the
     *                  current time in seconds.
     * <li>inum     = 1-2 character base 36 number, counting the sessions created, wrapping to 0.<br>
     * </ul>
     * 
     * A 3 character prefix gives a 4 digit xnum and 1 digit inum, a 2 character prefix
     * a 4 digit xnum and 2 digit inum, a 1 character prefix a 5 digit xnum and 2 digit inum.
     *                 
     * @param service   The CSO gateway service. Used to trace IDs as they are created
     * @param prefix    The first 1,2 or 3 characters in the ID
     * @throws JavartException if the prefix is longer than 3 characters
     */
    public GatewayIDManager(UIGatewayService service, String prefix) throws JavartException
    {
        
        if(prefix != null && prefix.trim().length() > 0)
            _prefix = prefix.trim();  // Assign the prefix
        
        // Check the max prefix size
        if(_prefix.length() > MAXPREFIX)
        {
            String msg = JavartUtil.errorMessage(service,
                    "EGL2302E",
                    new String[]{Integer.toString(MAXPREFIX)}
                    );
            throw new JavartException("EGL2302E", msg);
        }
        
        this.service = service;
        
        // Determine the number of digits in each section of the ID
        switch(_prefix.length())
        {
            case 1:
                _xDigits = 5;
                _iDigits = 2;
                break;
            case 2:
                _xDigits = 4;
                _iDigits = 2;
                break;
            default:
                _xDigits = 4;
                _iDigits = 1;
        }
        
        // biggest decimal number for its base-36 digits count
        maxXNum = (int) Math.pow(RADIX, _xDigits);
        maxINum = (int) Math.pow(RADIX, _iDigits);
        
    }

 
    synchronized public String getSessionID()
    {
        // Get base 10 millis
        long now = System.currentTimeMillis();
        long xnum10 = now;
        
        // Use seconds, and mod (%) to make sure this is the right length
        xnum10 /= 1000;
        xnum10 = xnum10 % maxXNum;
        
        // Convert the base 10 long to base RADIX string (using digits 0-9, then letters A-Z)
        String xnumStr = Long.toString( xnum10, RADIX);
        
        // Add front zeros to equal _xDigits height.
        String xnum = "00000".substring(0, _xDigits - xnumStr.length()).concat(xnumStr.toUpperCase());
        
        // Create additional id characters
        String inumStr = Long.toString( increment++, RADIX);
        // Add front zeros to equal _iDigits height
        String inum  = "00000".substring(0, _iDigits  - inumStr.length()).concat(inumStr.toUpperCase());
        if(increment >= maxINum)
            increment = 0; // start over
        
        // Build all the pieces together
        String tuid = _prefix.concat(xnum).concat(inum);
        
        // Trace
        if ( service.isTraceOn() )
            service.trace( (new Date(now)).toString() + " - Session, " + tuid + ", created" );
        
        return tuid;

    }
}
