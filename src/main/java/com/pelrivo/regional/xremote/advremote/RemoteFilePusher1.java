/*
 * A polling thread that drains RemoteConsoleExecuter.fileOutTable and returns each file to the
 * remote client that asked for it. Messages with one chunk are sent at once. For messages with
 * several chunks, each body is stored in RemoteConsoleExecuter.fileInTable by part id. Once that
 * table holds as many parts as the message declares, the parts are copied in ascending part order
 * into one array and sent. Each delivery is preceded by a text notice, after which the entry is
 * removed from fileOutTable; when fileOutTable is empty the loop waits 5 ms before checking again.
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
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteFilePusher1 extends Thread{
	/**
	 * Multi-chunk messages seen in the current pass, keyed by message id; the same pass moves them
	 * all into essembledStroe.
	 */
	private Hashtable fileChunkStore = null;
	/**
	 * Keeps the first chunk message recorded for each message id; a later message with the same id
	 * is not stored over it.
	 */
	private Hashtable essembledStroe = null;
	private static StringBuffer zippedFile = new StringBuffer();
	private static  byte[] completeFile= null;
	private int count = 0;
	/**
	 * Static, so setFilefileData and the run loop share one value; run overwrites it for each key
	 * and sets it to null after a send.
	 */
	private static RemoteFileDataImpl fileData;
	private boolean fileSent = false;
	
	public RemoteFilePusher1(){
		fileChunkStore = new Hashtable();
		essembledStroe = new Hashtable();
		// The thread starts inside the constructor, so run is already polling when the caller gets
		// the object back.
		start();
	}
	
	public synchronized void run(){
		boolean isActive = true;
		byte[] zipfile = null;
		byte[] file = null;
		int msgID = -1;
		int fileSize = -1;
		Hashtable recivedFileList =null;
		
		while(isActive){
			recivedFileList=RemoteConsoleExecuter.fileOutTable;
			if(recivedFileList!=null && recivedFileList.size()>0){
				RemoteFileDataImpl msg  = null;
				Enumeration msgIDs = recivedFileList.keys();
				while(msgIDs.hasMoreElements()){
					msgID= ((Integer)msgIDs.nextElement()).intValue();
					msg= (RemoteFileDataImpl)recivedFileList.get(new Integer(msgID));
					if(msg.getNoOfChunks()>1){
						fileChunkStore.put(new Integer(msgID), msg);
					}
					
				}
				Enumeration chunkIDs = fileChunkStore.keys();
				int chunkID = -1;
				RemoteFileDataImpl fileChunk =null,tempfileChunk=null;
				int tempMsgID=-1;
				while(chunkIDs.hasMoreElements()){
					chunkID= ((Integer)chunkIDs.nextElement()).intValue();
					// Taking each entry out with remove before the put leaves fileChunkStore empty
					// for the next pass.
					fileChunk = (RemoteFileDataImpl)fileChunkStore.remove(new Integer(chunkID));
					tempfileChunk=(RemoteFileDataImpl)essembledStroe.get(new Integer(chunkID));
					if(tempfileChunk==null)
					essembledStroe.put(new Integer(chunkID),fileChunk);
				}
				msgIDs = recivedFileList.keys();
				while(msgIDs.hasMoreElements()){
					int key = ((Integer)msgIDs.nextElement()).intValue();
					System.out.println("key = " + key);
					// The int key autoboxes to Integer, matching the keys the table was enumerated
					// with.
					fileData= (RemoteFileDataImpl)RemoteConsoleExecuter.fileOutTable.get(key);
					if(fileData!=null && fileData.getrClientId()!=null){
					if(fileData.getNoOfChunks()>1){
						try{
							// Parts share one table keyed by part id, so a repeated part id
							// replaces the earlier body and does not raise the count checked
							// below.
							RemoteConsoleExecuter.fileInTable.put(fileData.getPartId(),fileData.getBody());
							System.out.println("fileData.getNoOfChunks() +\" \" +fileInTable.size() = " + fileData.getNoOfChunks() + " " +RemoteConsoleExecuter.fileInTable.size());
							// Reassembly starts once fileInTable holds as many parts as the
							// message declares. fileSent is reset once the parts are cleared,
							// so the next file can be assembled.
							if(RemoteConsoleExecuter.fileInTable.size()==fileData.getNoOfChunks() && !fileSent){
								// The TreeSet orders the part ids ascending before copying, so
								// parts stored as 3, 1, 2 are copied as 1, 2, 3.
								Enumeration fileChunks = Collections.enumeration(new TreeSet(RemoteConsoleExecuter.fileInTable.keySet()));
								int part = -1;
								byte[] chunk = null;
								int start = 0, end=0;
								System.out.println("fileData.getSize() = " + fileData.getSize());
								completeFile = new byte[fileData.getSize()];
								while(fileChunks.hasMoreElements()){
									part = ((Integer)fileChunks.nextElement()).intValue();
									chunk= (byte[])RemoteConsoleExecuter.fileInTable.get(part);
									System.out.println("chunk.length = " + chunk.length);
									System.out.println("chunk.length+\" \"+completeFile.length = " + chunk.length+" "+ completeFile.length);
									// Each chunk is copied whole, from its index 0, to offset end.
									// With chunks of 400, 400 and 200 bytes into a 1000-byte
									// array, the offsets are 0, 400 and 800. If the chunks total
									// more than getSize, arraycopy throws and the catch below
									// prints it.
									System.arraycopy(chunk,start,completeFile,end,chunk.length);
									end+= chunk.length;
									System.out.println("end = " + end);
								}
								if(completeFile.length==fileData.getSize()){
									System.out.println("Multiple file...>"+fileData.getBody().length);
									System.out.println("fileData.getrClientId() = " + fileData.getrClientId() + " :"+fileData.getFileId());
									sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");
									sendToRemoteClient(fileData.getrClientId(),completeFile);
									System.out.println("Finaly send completeFile.length <> data file length = "+completeFile.length +":"+fileData.getSize());
									fileSent = true;
									RemoteConsoleExecuter.fileOutTable.remove(new Integer(key));
									RemoteConsoleExecuter.fileInTable.clear();
									fileSent = false;
									completeFile=null;
									fileData = null;
									// Leaving the key loop after a send makes the outer loop
									// enumerate fileOutTable afresh on its next pass.
									break;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(fileData!=null){
						// A single-chunk message needs no reassembly, so its body is sent as it
						// is.
						System.out.println("Single file...>"+fileData.getBody().length);
						System.out.println("fileData.getrClientId() = " + fileData.getrClientId() + " :"+fileData.getFileId());
						sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");
						sendToRemoteClient(fileData.getrClientId(),fileData.getBody());
						RemoteConsoleExecuter.fileOutTable.remove(new Integer(key));
						fileData = null;
					}
					}
				}
			}
			else
				sleepThread(5);
		}
	}
	
	private String reArrangeData(String zipFile){
		String temp = zipFile.replaceAll("$","\n");
		return temp;
	}
	
	
	/**
	 * Unzips essambledFile and writes each entry's bytes to TESTout.txt in blocks of up to 1000
	 * bytes. The file is reopened for every entry, so only the last entry's data remains. Errors
	 * are printed, not thrown.
	 */
	private void writeZip(byte[] essambledFile){
		try{
	            ZipEntry entry;
	            BufferedOutputStream out=null;
	            ZipInputStream in =
	                        new ZipInputStream (
	                        new BufferedInputStream (new ByteArrayInputStream (essambledFile)));
	            while ((entry = in.getNextEntry()) != null) {
	            int count;
	            byte data[] = new byte[1000];
	            // Write the files to the disk
	            out = new BufferedOutputStream(new FileOutputStream ("TESTout.txt"), 1000);
	            while ((count = in.read(data, 0, 1000)) != -1) {
	               out.write(data, 0, count);
	            }
	            out.flush();
	            out.close();
	         }
	       }catch(Exception e){
	       	e.printStackTrace();
	       }	
       }
	
	
	/**
	 * Pauses the polling loop; an interruption ends the pause early and is ignored.
	 */
	private void sleepThread(int iTime){
		try{
			Thread.sleep(iTime);
		}catch(Exception e){}         
          
	}
	
	private void sendToRemoteClient(String rClientID,String msg){
		RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,msg);
	}
	
	private void sendToRemoteClient(String rClientID,byte[] zipFile){
		RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,zipFile);
	}
	
	private void sendToRemoteClient(String rClientID,String zipFile,boolean isZip){
		RemoteConsoleListener.getSharedInstance().sendZipToSelectedClient(rClientID,zipFile);
	}
	
	/**
	 * Sets the same static fileData that run overwrites on its next key.
	 */
	public static void setFilefileData(RemoteFileDataImpl fileData) {
		RemoteFilePusher1.fileData = fileData;
	}
}
