/*
 * Pairs a raw frame string with an int type code; REAL_TIME_FRAME and BACKLOG_FRAME are the type
 * codes declared here.
 */
package com.pelrivo.regional.data;

public class ServerMessage 
{
    public static final short REAL_TIME_FRAME=1;
    public static final short BACKLOG_FRAME=2;
    public int iFrameType=0;
    public String sFrame=null;
    
    public ServerMessage(int frameType,String frame)
    {
        iFrameType=frameType;
        sFrame=frame;
    }
}
