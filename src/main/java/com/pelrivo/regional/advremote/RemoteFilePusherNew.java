/*
 * A self-starting thread that polls RemoteConsoleExecuter.fileOutTable. For each entry that has a
 * client ID, it sends a notice line and then the entry's frame to that client, and removes the
 * entry. When the table is empty, it sleeps 5 ms before checking again.
 */
package com.pelrivo.regional.advremote;

import com.pelrivo.regional.remote.RemoteConsoleListener;
import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteFilePusherNew extends Thread {

	private static StringBuffer zippedFile = new StringBuffer();
	private static byte[] completeFile = null; 
	private int count    = 0;
	private boolean fileSent = false;  


	/**
	 * The thread runs as soon as the object is built, so no separate start call is needed.
	 */
	public RemoteFilePusherNew() {
		start();
	}



	/**
	 * Method run.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public synchronized void run() {  // Messages pushed to the Client
		// This flag is never cleared, so the loop lasts as long as the thread.
		boolean isActive        = true;  
		byte [] zipfile         = null;
		byte [] file            = null;
		int msgID               = -1;
		int fileSize            = -1;

		while (isActive) {  

			// The short sleep on an empty table keeps the poll from spinning.
			if (RemoteConsoleExecuter.fileOutTable.size() > 0) {
				RemoteFileDataImpl fileData = null;
				// An Enumeration from Hashtable.keys is not fail-fast, so removing entries during
				// the walk does not throw.
				Enumeration msgIDs = RemoteConsoleExecuter.fileOutTable.keys(); // getting the key

				while (msgIDs.hasMoreElements()) {
					int key = ((Integer) msgIDs.nextElement()).intValue();
					fileData = (RemoteFileDataImpl) RemoteConsoleExecuter.fileOutTable.get(key);
					// An entry with a null client ID stays in the table and is checked again on
					// each pass.
					if (fileData != null && fileData.getrClientId() != null) {  
							// The notice always goes out before the frame, so the client sees it
							// first.
							sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");  // send lett msg first
							sendToRemoteClientFile(fileData.getrClientId(),fileData.getframe());  // send new frame

							RemoteConsoleExecuter.fileOutTable.remove(key); 
							fileData = null;
					}
				}
			} else {
				sleepThread(5);
			}
		}
	}

	/**
	 * The pattern is the regex end anchor, so the input gets a trailing newline: "a$b" becomes
	 * "a$b\n".
	 */
	private String reArrangeData(String zipFile){
		String temp = zipFile.replaceAll("$", "\n");
		return temp;
	}

	/**
	 * Writes each zip entry to TESTout.txt in 1000-byte blocks, reopening the file each time, so
	 * only the last entry's bytes remain.
	 */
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

	/**
	 * Any interruption during the sleep is ignored.
	 */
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
	
	private void sendToRemoteClientFile(String rClientID,Object msg){
		RemoteConsoleListener.getSharedInstance().sendZipToSelectedClientFile(rClientID,msg);
	}

	private void sendToRemoteClient(String rClientID,byte[] zipFile){
		RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,zipFile);
	}

	/**
	 * The boolean only picks this overload; the string goes to sendZipToSelectedClient.
	 */
	private void sendToRemoteClient(String rClientID,String zipFile,boolean isZip){
		RemoteConsoleListener.getSharedInstance().sendZipToSelectedClient(rClientID,zipFile);
	}


}
