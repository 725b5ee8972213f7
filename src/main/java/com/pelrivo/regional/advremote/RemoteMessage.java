/*
 * A plain holder for a client ID, message type, text, sequence number and block size.
 */
package com.pelrivo.regional.advremote;

public class RemoteMessage {

    public String rClientID = null;
    public int    iMsgType  = 0;
    public String sMessage  = null;
    public int    iSequence = 0;
    /**
     * Stays -1 unless the five-argument constructor is used.
     */
    public long   blockSize = -1;

    public RemoteMessage(String clientID, int msgType, String message, int sequence,long blockSize) {
        // Sets the four shared fields first, then blockSize.
        this(clientID, msgType, message, sequence);
        this.blockSize = blockSize;
    }
    
    public RemoteMessage(String clientID, int msgType, String message, int sequence) {
        super();
        this.rClientID  = clientID;
        this.iMsgType   = msgType;
        this.sMessage   = message;
        this.iSequence  = sequence;
    }
    

}
