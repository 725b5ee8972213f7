/*
 * A polling thread that returns console replies to remote clients. Another thread hands in the
 * current reply through setMessage. The run loop scans the ids in
 * RemoteConsoleExecuter.msgOutTable; when one matches the reply's rMsgID, it removes that entry
 * and sends the client either a notice and the result (resultCode 0) or an unavailability notice.
 * The reply is then cleared so the next one can be set.
 */
package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemotePusher extends Thread{
	
	/**
	 * Volatile, so a value stored by setMessage on another thread is seen by the loop. The loop
	 * reads it once per key into current, so the checks and the send use the same reply.
	 */
	private static volatile PelrivoConsoleMessage message;
	private static StringBuffer zippedFile = new StringBuffer();
	
	public RemotePusher(){
		start();
	}
	
	public synchronized void run(){
		boolean isActive = true;
		byte[] zipfile = null;
		
		while(isActive){
			if(RemoteConsoleExecuter.msgOutTable.size()>0){
				PelrivoConsoleMessage msg  = null;
				Enumeration msgIDs = RemoteConsoleExecuter.msgOutTable.keys();
				while(msgIDs.hasMoreElements()){
					int key = ((Integer)msgIDs.nextElement()).intValue();
					PelrivoConsoleMessage current = RemotePusher.message;
					// A resultCode of 0 is the success case: the client gets the notice followed
					// by result; any other code takes the branch below.
					if(current!=null && current.rMsgID==key && current.resultCode==0){
						msg= (PelrivoConsoleMessage)RemoteConsoleExecuter.msgOutTable.remove(new Integer(key));
						sendToRemoteClient(msg.remoteClientID,"<RP>!--Reply Returned Successfully--! ");
						sendToRemoteClient(msg.remoteClientID,current.result);
						clearMessage(current);
					}else if(current!=null && current.rMsgID==key){
						msg= (PelrivoConsoleMessage)RemoteConsoleExecuter.msgOutTable.remove(new Integer(key));
						sendToRemoteClient(msg.remoteClientID,"<RP>The Client is not availble at the time try again later");
						clearMessage(current);
					}
					else
					sleepThread(5);
				}
			}
			else
				sleepThread(5);
		}
	}
	
	
	
	/**
	 * Unzips essambledFile into TESTout.txt in blocks of up to 1000 bytes, reopening the file for
	 * each entry; errors are printed.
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
	
	private void sendToRemoteClient(String rClientID,byte[] zipFile){
		RemoteConsoleListener.getSharedInstance().sendToSelectedClient(rClientID,zipFile);
	}
	
	private void sendToRemoteClient(String rClientID,String zipFile,boolean isZip){
		RemoteConsoleListener.getSharedInstance().sendZipToSelectedClient(rClientID,zipFile);
	}

	public static synchronized void setMessage(PelrivoConsoleMessage message) {
		RemotePusher.message = message;
	}

	/**
	 * Compares by reference, so if setMessage stored a newer reply while this one was being sent,
	 * the newer one is kept.
	 */
	private static synchronized void clearMessage(PelrivoConsoleMessage sent) {
		if(RemotePusher.message == sent)
			RemotePusher.message = null;
	}
}
