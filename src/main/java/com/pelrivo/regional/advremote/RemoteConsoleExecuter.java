/*
 * Keeps the static state shared by the remote console code. addTomsgOutTable numbers an outgoing
 * message, stores it in msgOutTable and passes a copy to the frame processor. The file add methods
 * queue items in fileOutTable under a running counter, and pusher threads drain that table.
 * reasembleZip gathers text chunks into a buffer until a final chunk turns the buffer into
 * essambledFile.
 */
package com.pelrivo.regional.advremote;

import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class RemoteConsoleExecuter{

    /**
     * Receives the copy of every message sent through addTomsgOutTable.
     */
    private static RemoteConsoleFrameProcssor frameProceesor = new RemoteConsoleFrameProcssor();
    /**
     * Starts at 0 and goes up by one after each addTomsgOutTable call.
     */
    private static int               messageID       = 0;
    private static String message         = null;
    public static Hashtable msgOutTable   = new Hashtable();
    /**
     * Both file add methods share one counter, so their keys never collide; for example, calling
     * each once stores keys 0 and 1.
     */
    public static Hashtable fileOutTable   = new Hashtable();
    public static Hashtable fileInTable    = new Hashtable();
    public static byte[] essambledFile     = null;
    public static boolean isFileEssembled  = false;
    private static StringBuffer zipFileBuffer = new StringBuffer();
    private RemoteFileDataImpl fileData    = null;
	private static int recivedMsgs      = 0;
    
    /**
     * The stored message keeps its own fields, but the copy that is sent carries cmd as its
     * command and remoteLatter as its result. It sets depth and resultCode to -1 so getFrame
     * leaves them out. With messageID at 4, the message is stored under 4 and the next call uses
     * 5.
     */
    public static void addTomsgOutTable(PelrivoConsoleMessage message, int cmd)
    {
        message.rMsgID = messageID;
        msgOutTable.put(message.rMsgID,message);
        
        PelrivoConsoleMessage msg = new PelrivoConsoleMessage(message.path,cmd,message.remoteLatter,message.rMsgID,-1,-1,message.remoteCmd,message.ZipFile,message.remoteClientID);
        frameProceesor.sendToClient(msg);
        messageID++;
    }
    
    public static void addToFileOutTable(RemoteFileDataImpl fileData){
    	
    	fileOutTable.put(recivedMsgs, fileData);
    	recivedMsgs++;
    }
    
    
    public static void addToFileOutTableFrame(byte[] fileFrame){
    	
    	fileOutTable.put(recivedMsgs, fileFrame);
    	recivedMsgs++;
    }

    
    /**
     * Both counts come from ClientStore, not from RemoteClientStore.
     */
    public static String displayConnections() {
	    StringBuilder sBuff = new StringBuilder();
	    sBuff.append("\n\tNo of Users                   = ").append(ClientStore.getSharedInstance().size());
	    sBuff.append("\n\tNo of BackLog Connections     = ").append(ClientStore.getNoOfBackLogConnections());
	    return sBuff.toString();
	}

	public static  String getHelth() {
	    return null;
	}
	
	public static void setMessageID(int messageID) {

	}
	
	public static String getMessage() {
	        return RemoteConsoleExecuter.message;
	    }
	
	public static void setMessage(String message) {

	    }
	
	public static void clearEssembleFile(){
		essambledFile = null;
	}
	
	public static synchronized void reasembleZip(String zipFile) throws UnsupportedEncodingException{
		System.out.println("<RZip>zipFile.length() = " + zipFile.length());
		try{
			if (zipFile.startsWith("z")){
				String chunk = zipFile.substring(1).trim();
				chunk = chunk.replaceAll("VV","\n");
				chunk = chunk.replaceAll("RR","\u0019");
				System.out.println("<RZip- z>chunk.length() = " + chunk.length());
				zipFileBuffer.append(chunk);
				System.out.println("<RZip- z>zipFileBuffer = " + zipFileBuffer.length());
				
				chunk = null;
			}else if(zipFile.startsWith("Z")){
				String lastchunk = zipFile.substring(1).trim();
				lastchunk = lastchunk.replaceAll("VV","\n");
				lastchunk = lastchunk.replaceAll("RR","\u0019");
				System.out.println("<RZip-Z>lastchunk.length() = " + lastchunk.length());
				zipFileBuffer.append(lastchunk);
				System.out.println("<RZip-Z>zipFileBuffer.length() = " + zipFileBuffer.length());
				// Uses the platform default charset, then empties the buffer so the next file
				// starts fresh.
				essambledFile = zipFileBuffer.toString().getBytes();
				zipFileBuffer.setLength(0);
				System.out.println("essambledFile length = " +essambledFile.length);
				isFileEssembled = true;
				lastchunk = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the zip text starts with 'z' and returns the message unchanged otherwise.
	 */
	private PelrivoConsoleMessage essambleFile(PelrivoConsoleMessage message){
		
		StringBuffer zipFileBuffer    = new StringBuffer();
        
        if (message.ZipFile.startsWith("z")){
            return null;
        }
		
		return message;
	}
	
}
