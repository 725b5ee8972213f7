package com.pelrivo.regional.advremote;

import com.pelrivo.regional.remote.RemoteConsoleListener;
import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The thread starts itself from the constructor. It polls RemoteConsoleExecuter.fileOutTable and
 * pushes each file to the client named in its entry.
 */
public class RemoteFilePusher extends Thread {

	/**
	 * Static, so all instances share it, along with setFilefileData. The run loop overwrites it
	 * for every entry.
	 */
	private static RemoteFileDataImpl fileData = null;

	private static StringBuffer zippedFile = new StringBuffer();
	private static byte[] completeFile = null; 
	private int count    = 0;
	private boolean fileSent = false;  
	

	public RemoteFilePusher() {
		start();
	}
	
	

	/**
	 * Method run.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public synchronized void run() {  // Messages pushed to the Client
		boolean isActive        = true;  
		byte [] zipfile         = null;
		byte [] file            = null;
		int msgID               = -1;
		int fileSize            = -1;

		// isActive is never set to false, so the loop runs for the life of the thread.
		while (isActive) {  
			
			if (RemoteConsoleExecuter.fileOutTable.size() > 0) {
				RemoteFileDataImpl msg = null;
				Enumeration msgIDs = RemoteConsoleExecuter.fileOutTable.keys(); // getting the key

				while (msgIDs.hasMoreElements()) {
					// Keys are the Integer counters from RemoteConsoleExecuter. Every value is
					// cast to RemoteFileDataImpl.
					int key = ((Integer) msgIDs.nextElement()).intValue();
					fileData = (RemoteFileDataImpl) RemoteConsoleExecuter.fileOutTable.get(key);
					if (fileData != null && fileData.getrClientId() != null) {  
						// Each part is stored in fileInTable under its part ID. Assembly starts
						// once the stored part count equals getNoOfChunks. The part table is
						// cleared once a file has been sent.
						if(fileData.getNoOfChunks() > 1){  //File contains Chunks
							try{
								RemoteConsoleExecuter.fileInTable.put(fileData.getPartId(), fileData.getBody());
								RemoteConsoleExecuter.fileOutTable.remove(key);
								
								if(RemoteConsoleExecuter.fileInTable.size() == fileData.getNoOfChunks() && !fileSent){
									
									Enumeration fileChunks = Collections.enumeration(new TreeSet(RemoteConsoleExecuter.fileInTable.keySet()));
									int start = 0;
									int end   = 0;
									// The output buffer is sized from getSize, not from the sum of
									// the chunk lengths.
									completeFile = new byte[fileData.getSize()];  // creating File Location
									while (fileChunks.hasMoreElements()){
										
										int part = ((Integer)fileChunks.nextElement()).intValue();
										byte[] chunk = (byte[])(byte[])RemoteConsoleExecuter.fileInTable.get(part);
									    System.arraycopy( chunk, start , completeFile, end ,chunk.length );  // copy chunk content to completeFile
									    end += chunk.length;   // increment Position
									}
									if(completeFile.length == fileData.getSize()){
										// The text notice always goes before the file bytes, in
										// both branches.
										sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");  // send lett msg first
										sendToRemoteClient(fileData.getrClientId(),completeFile); // send complete file SetFrame
										RemoteConsoleExecuter.fileInTable.clear();
										fileSent   = false;
										completeFile = null;
										fileData    = null;
										break;
									}
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							//Send the Single File
							
							System.out.println("Single file...>"+fileData.getBody().length);
							System.out.println("fileData.getrClientId() = " + fileData.getrClientId()  +" :"+ fileData.getFileId());
							sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");  // send lett msg first
							sendToRemoteClient(fileData.getrClientId(),fileData.getBody()); // send complete file SetFrame
							
							// Single-chunk entries are removed once sent. The Enumeration from
							// Hashtable.keys is not fail-fast, so removing during the walk does
							// not throw.
							RemoteConsoleExecuter.fileOutTable.remove(key); 
							fileData = null;
						}
					}
				}
			} else {
				// The 5 ms pause happens only when the table is empty. While entries remain, the
				// loop runs without pausing.
				sleepThread(5);
			}
		}
	}
	
	private String reArrangeData(String zipFile){
		String temp = zipFile.replaceAll("$", "\n");
		return temp;
	}
	
	private void writeZip(byte[] essambledFile){
		try{
			  BufferedOutputStream out = null;
			  ZipInputStream in = new ZipInputStream
			    (new BufferedInputStream(new ByteArrayInputStream(essambledFile)));
			  	ZipEntry entry;
			  //Read, unzip and write file to disk:
			 while ((entry = in.getNextEntry()) != null)
			  {
			   		byte[] data = new byte[1000];
			        out = new BufferedOutputStream
			          (new FileOutputStream("TESTout.txt"), 1000);
			        int count;
			        while ((count = in.read(data, 0, 1000)) != -1)
			        {
			          out.write(data, 0, count);
			        }
			        out.flush();
			        out.close();
				}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
			;
		}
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
	
	public static void setFilefileData(RemoteFileDataImpl fData) {
		RemoteFilePusher.fileData = fData;
	}
}
