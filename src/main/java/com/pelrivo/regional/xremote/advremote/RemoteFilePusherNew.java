/*
 * A polling thread that sends each entry of RemoteConsoleExecuter.fileOutTable to the remote
 * client named in it, with no chunk reassembly. A text notice goes first, then the entry's frame
 * object is passed to sendZipToSelectedClientFile, and the entry is removed from the table.
 * Entries with no client id are skipped and left in the table. The constructor starts the thread,
 * and when the table is empty the loop waits 5 ms between checks.
 */
package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteFilePusherNew  extends Thread{
		private static StringBuffer zippedFile = new StringBuffer();
		private static  byte[] completeFile= null;
		private int count = 0;
		private boolean fileSent = false;
		
		public RemoteFilePusherNew() {
			start();
		}
		
		public synchronized void run(){
			boolean isActive = true;
			byte[] zipfile = null;
			byte[] file = null;
			int msgID = -1;
			int fileSize = -1;
			while(isActive){
				if(RemoteConsoleExecuter.fileOutTable.size()>0){
					RemoteFileDataImpl fileData  = null;
					Enumeration msgIDs = RemoteConsoleExecuter.fileOutTable.keys();
					while(msgIDs.hasMoreElements()){
						int key = ((Integer)msgIDs.nextElement()).intValue();
						// The int key autoboxes to Integer, matching the keys being enumerated.
						fileData= (RemoteFileDataImpl)RemoteConsoleExecuter.fileOutTable.get(key);
						if(fileData!=null && fileData.getrClientId()!=null){
							sendToRemoteClient(fileData.getrClientId(),"<RFP>!--File Returned Successfully--! ");
							sendToRemoteClientFile(fileData.getrClientId(),fileData.getframe());
							// Removing the entry after both sends keeps it from being sent again
							// on the next pass.
							RemoteConsoleExecuter.fileOutTable.remove(new Integer(key));
							fileData = null;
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
		 * Unzips essambledFile into TESTout.txt in blocks of up to 1000 bytes, reopening the file
		 * for each entry, so only the last entry's data remains; errors are printed.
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
		 * Pauses the loop; an interruption is ignored.
		 */
		private void sleepThread(int iTime){
			try{
				Thread.sleep(iTime);
			}catch(Exception e){}         
	          
		}
		
		private void sendToRemoteClient(String rClientID,String msg){
			RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,msg);
		}
		
		/**
		 * The frame is taken as an Object and passed on unchanged.
		 */
		private void sendToRemoteClientFile(String rClientID,Object msg){
			RemoteConsoleListener.getSharedInstance().sendZipToSelectedClientFile(rClientID,msg);
		}
		
		private void sendToRemoteClient(String rClientID,byte[] zipFile){
			RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,zipFile);
		}
		
		private void sendToRemoteClient(String rClientID,String zipFile,boolean isZip){
			RemoteConsoleListener.getSharedInstance().sendZipToSelectedClient(rClientID,zipFile);
		}
		
}
