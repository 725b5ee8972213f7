/*
 * Holds one message string, flagged as updated from construction onward.
 */
package com.pelrivo.regional.netmon;

public class NetMonEntry {
    
    public String sMessage=null;
    public boolean isUpdated=false;
    
    public NetMonEntry(String message) {
        sMessage = message;
        isUpdated=true;
    }
    
}
