/*
 * A plain holder for one message bound for a remote client: its client id, message type, text,
 * sequence number and block size. The four-argument constructor leaves blockSize at -1.
 */
package com.pelrivo.regional.xremote.advremote;

public class RemoteMessage {
	
	public String rClientID = null;
	public int iMsgType = 0;
	public String sMessage = null;
	public int iSequence = 0;
	public long blockSize = -1;
	
	public RemoteMessage(String clientID, int msgType, String message,int sequence, long blockSize){
		this(clientID, msgType, message,sequence);
		this.blockSize = blockSize;
	}
	
	public RemoteMessage(String clientID, int msgType, String message,int sequence){
		rClientID  = clientID;
		iMsgType = msgType;
		sMessage = message;
		iSequence = sequence;
	}

}
