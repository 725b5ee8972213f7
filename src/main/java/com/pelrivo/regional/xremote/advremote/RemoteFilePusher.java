/*
 * Runs a polling thread, started by its own constructor, that drains
 * RemoteConsoleExecuter.fileOutTable and sends each file to the remote client named in its entry.
 * A single-chunk entry is sent at once and removed. For multi-chunk entries, the bodies are
 * gathered by part ID into RemoteConsoleExecuter.fileInTable until the count matches. The total
 * length is then checked against the declared size, and the parts are joined in part order and
 * sent. While the table is empty the thread sleeps 5 ms between checks, and the static fileData is
 * overwritten by each entry the loop reads.
 */
package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteFilePusher extends Thread {

    private static RemoteFileDataImpl fileData = null;

    private static StringBuffer zippedFile = new StringBuffer();

    private static byte[] completeFile = null;


    private int count = 0;

    private boolean fileSent = false;

    public RemoteFilePusher(){
        this.start();
    }
        
    /**
     * run is synchronized on this instance. isActive is never cleared, so the loop lasts as long
     * as the thread does.
     */
    @Override
    public synchronized void run(){
           boolean isActive = true;
           byte[] zipfile = null;
           byte[] file = null;
           int msgID = -1;
           int fileSize = -1;
             while(isActive){

                if (RemoteConsoleExecuter.fileOutTable.size() > 0) {

                    RemoteFileDataImpl msg = null;
                    // Hashtable key enumerations are not fail-fast, so removing entries inside
                    // this loop does not throw. A key removed after it was listed yields null from
                    // get, which the null check below skips.
                    Enumeration msgIDs = RemoteConsoleExecuter.fileOutTable.keys();
                    while (msgIDs.hasMoreElements()) {
                        int key = (Integer) msgIDs.nextElement();
                        System.out.println("key = "+key);
                        fileData = (RemoteFileDataImpl) RemoteConsoleExecuter.fileOutTable.get(key);

                        if (fileData != null) {
                            // Entries without a client ID are skipped but stay in the table, so
                            // they are seen again on every pass.
                            if (fileData.getrClientId() != null) {
                                if (fileData.getNoOfChunks() > 1) {

                                    /**
                                     * Add file parts into a file table.
                                     */
                                    try {

                                          if (RemoteConsoleExecuter.fileInTable.isEmpty()) {
                                              fileSent = false;
                                          }
                                          // Parts are keyed only by part ID, so a repeated part
                                          // overwrites the earlier body and does not raise the
                                          // count. Entries whose file is not yet complete stay in
                                          // fileOutTable, so each pass re-adds their parts this
                                          // way.
                                          RemoteConsoleExecuter.fileInTable.put(fileData.getPartId(), fileData.getBody());
                                          System.out.println("fileData.getNoOfChunks() +\" \" +fileInTable.size() = "+fileData.getNoOfChunks() +" "+ RemoteConsoleExecuter.fileInTable.size());
                                           // fileSent is cleared when the next file's first part
                                           // arrives in the emptied part table.
                                           if( RemoteConsoleExecuter.fileInTable.size()==fileData.getNoOfChunks() && !fileSent){

                                               Enumeration fileChunks = RemoteConsoleExecuter.fileInTable.keys();

                                                byte[] chunk = null;

                                                int start = 0;
                                                int end = 0;

                                               System.out.println("fileData.getSize() = "+fileData.getSize());

                                               // Example: parts of 400, 400 and 200 bytes with
                                               // getSize 1000 pass the check. With getSize 1200,
                                               // continue moves on to the next key and leaves the
                                               // parts and entries in place to be checked again on
                                               // a later pass.
                                               long totalLength = 0;
                                               while (fileChunks.hasMoreElements()) {
                                                   int part = (Integer) fileChunks.nextElement();
                                                   chunk = (byte[]) RemoteConsoleExecuter.fileInTable.get(part);
                                                   totalLength += chunk.length;
                                               }

                                               if (fileData.getSize() < 0 || totalLength != fileData.getSize()) {
                                                   System.out.println("Received chunk length " + totalLength + " does not match file size " + fileData.getSize());
                                                   continue;
                                               }

                                               // Parts are copied in ascending part ID order.
                                               fileChunks = Collections.enumeration(new TreeSet(RemoteConsoleExecuter.fileInTable.keySet()));
                                               // The buffer is sized from the declared size, which
                                               // the check above matched to the parts' total.
                                               completeFile = new byte[fileData.getSize()];

                                               while (fileChunks.hasMoreElements()) {
                                                   int part = (Integer) fileChunks.nextElement();
                                                  chunk = (byte[]) RemoteConsoleExecuter.fileInTable.get(part);
                                                    System.out.println("chunk.length = "+chunk.length);

                                                   System.out.println("chunk.length+\" \"+completeFile.length = "+chunk.length+" "+completeFile.length);

                                                   // Stops before a chunk that would run past the
                                                   // buffer's end, which would otherwise make arraycopy
                                                   // throw.
                                                   if (chunk.length > completeFile.length - end) {
                                                       break;
                                                   }

                                                   // start stays 0, so each chunk is copied whole, and
                                                   // end is the write offset. Example: chunks of 400,
                                                   // 400 and 200 bytes land at 0, 400 and 800, leaving
                                                   // end at 1000.
                                                   System.arraycopy(chunk,start,completeFile,end,chunk.length);

                                                   end += chunk.length;

                                               }

                                               if(completeFile.length==fileData.getSize()){

                                                   System.out.println("Multiple file...>"+ fileData.getBody().length);
                                                   System.out.println("fileData.getrClientId() = "+fileData.getrClientId()+" :"+fileData.getFileId());
                                                  // The status text goes out before the file bytes.
                                                  sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");
                                                  sendToRemoteClient(fileData.getrClientId(), completeFile);

                                                   // After sending, the completed key and this file's
                                                   // other entries leave fileOutTable, the parts are
                                                   // cleared and fileSent is set. The next part put
                                                   // into the emptied table clears fileSent again.
                                                   RemoteConsoleExecuter.fileOutTable.remove(key);
                                                   // Only this file's remaining entries are removed;
                                                   // other pending entries stay queued.
                                                   removeFileEntries(fileData);
                                                   RemoteConsoleExecuter.fileInTable.clear();
                                                   fileSent = true;
                                                   completeFile = null;
                                                   fileData  = null;
                                               }
                                                }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    System.out.println("Single file...>" + fileData.getBody().length );

                                    System.out.println("fileData.getrClientId() = "+fileData.getrClientId()+" :"+fileData.getFileId());

                                      sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");

                                    sendToRemoteClient(fileData.getrClientId(), fileData.getBody());

                                    RemoteConsoleExecuter.fileOutTable.remove(key);


                                    System.out.println("Remove Single file nw table size : "+RemoteConsoleExecuter.fileOutTable.size());


                                    fileData = null;
                                        // Leaves the key enumeration after a removal; the outer
                                        // loop then starts over with fresh keys.
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    sleepThread(5);
                }              
               
            }
    }

    private String reArrangeData(String zipFile){

        String temp = zipFile.replaceAll("$", "\n");


        return temp;
    }

     /**
      * Reads each entry of an in-memory zip and copies its bytes in 1000-byte blocks to the same
      * output file, so each entry replaces the one written before it. Errors are printed, not
      * thrown.
      */
     private void  writeZip(byte[] essambledFile) {
        try {

            // Open the ZIP stream
          BufferedOutputStream out = null;
          ZipInputStream in = new ZipInputStream(new BufferedInputStream( new ByteArrayInputStream(essambledFile)));

          // Extract each entry
          ZipEntry entry;
          while ((entry = in.getNextEntry()) != null) {

            // Open the output file
             byte[] data=new byte[1000];
            out = new BufferedOutputStream(new FileOutputStream("TESTout.txt"), 1000);
            int count;
            while ((count= in.read(data,0,1000)) != -1) {
              out.write(data, 0, count);
            }
            out.flush();
            out.close();
          }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Removes every fileOutTable value that is a RemoteFileDataImpl with the same file ID and
     * client ID as done. Values of other types, such as the byte arrays from
     * addToFileOutTableFrame, are skipped. IDs are compared through String.valueOf, so two null
     * IDs count as equal.
     */
    private void removeFileEntries(RemoteFileDataImpl done) {
        Enumeration ids = RemoteConsoleExecuter.fileOutTable.keys();
        while (ids.hasMoreElements()) {
            Object id = ids.nextElement();
            Object entry = RemoteConsoleExecuter.fileOutTable.get(id);
            if (entry instanceof RemoteFileDataImpl
                    && String.valueOf(((RemoteFileDataImpl) entry).getFileId()).equals(String.valueOf(done.getFileId()))
                    && String.valueOf(((RemoteFileDataImpl) entry).getrClientId()).equals(String.valueOf(done.getrClientId()))) {
                RemoteConsoleExecuter.fileOutTable.remove(id);
            }
        }
    }

    /**
     * Interruptions are swallowed, so an interrupt does not end the polling loop.
     */
    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception ex) {
        }
    }

    private void sendToRemoteClient(String rClientID,String msg){
        RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,msg);
    }

    private void sendToRemoteClient(String rClientID,byte[] zipFile){

        RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,zipFile);

    }

    /**
     * isZip only selects this overload; its value is not read.
     */
    private void sendToRemoteClient(String rClientID,String zipFile,boolean isZip){

        RemoteConsoleListener.getSharedInstance().sendZipToSelectedClient(rClientID,zipFile);

    }

    /**
     * Sets the shared static fileData, which run overwrites with each entry it reads.
     */
    public static void setFilefileData(RemoteFileDataImpl fileData) {
        RemoteFilePusher.fileData = fileData;
    }
   
}
