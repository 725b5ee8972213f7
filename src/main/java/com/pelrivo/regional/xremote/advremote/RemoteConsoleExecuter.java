/*
 * Static state and helpers for the remote console. Outgoing commands are numbered and stored in
 * msgOutTable before a copy goes out through a shared frame processor. Incoming file data is
 * queued in fileOutTable for RemoteFilePusher to drain. Text-encoded zip chunks are rebuilt into
 * essambledFile. All tables and counters are static, so every caller shares them.
 */
package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class RemoteConsoleExecuter {

    private static RemoteConsoleFrameProcssor frameProceesor = new RemoteConsoleFrameProcssor();



    /**
     * Next ID for addTomsgOutTable; it starts at 0 and grows by one per message.
     */
    private static int messageID = 0;
    private static String message = null;

    public static Hashtable msgOutTable = new Hashtable();
    public static Hashtable fileOutTable = new Hashtable();
    public static Hashtable fileInTable = new Hashtable();

    public static byte[] essambledFile = null;

    public static boolean isFileEssembled = false;

   private static StringBuffer zipFileBuffer = new StringBuffer();

    private RemoteFileDataImpl fileData = null;

    /**
     * One key counter shared by both fileOutTable add methods, so their entries get distinct keys.
     */
    private static int recivedMsgs = 0;

    /**
     * Tags the message with the next message ID, stores it and sends it to the client.
     *
     * @param message
     * @param cmd
     */
    public static void addTomsgOutTable(PelrivoConsoleMessage message,int cmd) {
        
        // The ID is set on the caller's message before it is stored, so a reply carrying the same
        // rMsgID can be looked up. messageID advances only after sending, so the next call gets a
        // fresh key.
        message.rMsgID = messageID;
        msgOutTable.put(message.rMsgID, message);

        // The copy carries remoteLatter as its result and -1 for depth and resultCode, so getFrame
        // leaves those two fields out.
        PelrivoConsoleMessage msg = new PelrivoConsoleMessage(message.path, cmd, message.remoteLatter,
                message.rMsgID,-1, -1, message.remoteCmd,message.ZipFile,message.remoteClientID);

        frameProceesor.sendToClient(msg);
        messageID++;

    }

    public static void addToFileOutTable(RemoteFileDataImpl fileData) {

        fileOutTable.put(recivedMsgs, fileData);

        recivedMsgs++;
        }

    public static void addToFileOutTableFrame(byte[] fileFrame) {

        fileOutTable.put(recivedMsgs,fileFrame);

        recivedMsgs++;
    }


    public static String displayConnections() {
        StringBuilder sBuff = new StringBuilder();
        sBuff.append("\n\tNo of Users                   = ").append(ClientStore.getSharedInstance().size());
        sBuff.append("\n\tNo of BackLog Connections     = ").append(ClientStore.getNoOfBackLogConnections());
        return sBuff.toString();
    }

    public static String getHelth() {
        return null;
    }

    public static void setMessageID(int messageID) {
    }

    public static String getMessage() {
        return message;
    }

    public static void setMessage(String message) {
    }

    public static void clearEssembleFile(){
        essambledFile = null;
    }

    /**
     * A leading "z" marks a chunk to buffer and "Z" the last chunk; any other start is ignored.
     * Each chunk is trimmed before VV becomes a newline and RR becomes the \031 separator, so
     * restored characters at a chunk's ends survive the trim. Example: "zabVVcd" appends "ab\ncd".
     * The final chunk turns the buffer into bytes in the platform charset, empties the buffer and
     * sets isFileEssembled.
     */
    public static synchronized void reasembleZip(String zipFile) throws UnsupportedEncodingException {
        System.out.println("<RZip>zipFile.length() = "+zipFile.length());
        try {

            // "z" marks an intermediate chunk, "Z" the last one
            if(zipFile.startsWith("z")){
                String chunk = zipFile.substring(1).trim();

                chunk =  chunk.replaceAll("VV","\n");
                chunk = chunk.replaceAll("RR", "\031");

                zipFileBuffer.append(chunk);
                chunk = null;
            }else if(zipFile.startsWith("Z")){

                String lastchunk = zipFile.substring(1).trim();

                lastchunk = lastchunk.replaceAll("VV", "\n");
                lastchunk = lastchunk.replaceAll("RR", "\031");

                zipFileBuffer.append(lastchunk);

                essambledFile = zipFileBuffer.toString().getBytes();
                zipFileBuffer.setLength(0);
                isFileEssembled = true;
                lastchunk = null;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an intermediate "z" chunk and the message otherwise.
     */
    private PelrivoConsoleMessage essambleFile(PelrivoConsoleMessage message){
        StringBuffer zipFile = new StringBuffer();

        if(message.ZipFile.startsWith("z")){
            return null;

        }else  {

              return message;
        }


    }

   
}
