package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.Queue;
import com.pelrivo.regional.utils.TypeConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RemoteClient extends Thread 
{
	protected Socket cSocket	= null;
	protected InputStream in = null;
	protected OutputStream out = null;

	protected int     iTimeOut  = 0;
	protected boolean isConnected = false;
	public String    sIP       = null;
	public StringBuilder  readBuffer          = null;
	public long lLastUpdated = 0;
    protected Object writeSync = new Object();

    private long clientID = 0;
	protected Queue outQue = null;
	protected Queue inQueue = null;	
	protected boolean isAuthenticated = false;
	
	public String sSessionID = null;
	public int iClientType = 0; 
	public String name = null;
	protected long lLastPulseSentTime = 0;	 
	protected long loginTime = 0;	
	public boolean isSafeMode = false;
	public int requestedCMD = 0;
	
	/**
	 * A client with no socket, which collects what a command replies (a multi-hop job run here).
	 */
	protected RemoteClient() {
	}

	public RemoteClient(Socket socket,String name, int timeOut)
	{
		try {
			cSocket    = socket;			
			iTimeOut   = timeOut;
			in         = cSocket.getInputStream();
			out        = cSocket.getOutputStream();						
			sIP = cSocket.getInetAddress().toString();
			isConnected = true;
			inQueue  = new Queue();
			outQue = new Queue();
			setClientID();
			loginTime = System.currentTimeMillis();
			new RemoteSender(this);
			addToQ(ConsoleExecutor.getServerName());
			setPriority(Thread.MAX_PRIORITY - 1);
			setName("<Authentication RemoteClient> RemoteClient");
			start();
			
		} catch (Exception e) {
			LogManager.addToClientLog("<ERROR><RemoteClient><constructor()> " + e.toString());
			isConnected = false;
			LogManager.addToClientLog("<DEBUG> RemoteClient Removed");
		}
	}
	
	public String readLineOld() throws Exception{		
	   int count   = 0;
	   	 
		try {			
			if (in == null){
				throw new IOException();
			}
			
			int i = in.read();
			
			if (i == -1){
				throw new IOException();
			}
			
			char ch	= (char)i;
			while (ch != '\n'){
				count++;
				readBuffer.append(ch);
				i = in.read();
				
				if (i == -1){
					throw new IOException();
				}						
				ch = (char)i;
				
				if (in == null){
					throw new IOException();
				}	
				
				if (count > 700){
					throw new IOException("Invalid Frame Exception");				
				}	
			}
			
		} catch(Exception e) {
			closeSocket();			
			throw e;
		}
		lLastUpdated = System.currentTimeMillis();

		return readBuffer.toString();
	}
	
	public synchronized String readLine() throws Exception{		
	   int count   = 0;	   	 
		try {			
			if (in == null){
				throw new IOException();
			}
			
			int i = in.read();  
			
			if (i == -1){
				throw new IOException();
			}
			
			char ch	= (char)i;
			
			while (ch != '\n'){
				count++;
				readBuffer.append(ch);
				i = in.read();			
				if (i == -1){
					throw new IOException();
				}	
				ch = (char)i;
				
				if (in == null){
					throw new IOException();
				}					
				if (count > 1000){
					LogManager.addToServerLog("Invalid Frame Recieved "+ readBuffer.toString());
					throw new IOException("Invalid Frame Exception");				
				}
			}
		} catch(Exception e) {
			throw e;			
		}		
		lLastUpdated = System.currentTimeMillis();
		return (readBuffer.toString());
	}
	
	/**
	 * To get the file from Remote
	 * @throws IOException 
	 */
	private void readRemoteFile() throws IOException{
		
		byte[] length = new byte[4];
		
		for (int i =0;i < length.length;i++){
			length[i] = (byte)in.read();
		}
		
		int headerLength = TypeConvert.byteArrayToInt(length, 0, 4);	
		lLastUpdated = System.currentTimeMillis();		
				
		length = new byte[4];
		
		for (int i =0;i < length.length;i++){
			length[i] = (byte)in.read();
		}
		
		int bodyLength = TypeConvert.byteArrayToInt(length, 0, 4);		
		lLastUpdated = System.currentTimeMillis();		
		  
		byte[] readData = new byte[headerLength + bodyLength];		
		
		in.read(readData);			
		lLastUpdated = System.currentTimeMillis();
		System.out.println("Remote File Data ["+headerLength+"] ["+bodyLength+"]");
		
		RemoteFileDataImpl rfd = new RemoteFileDataImpl(headerLength,bodyLength,readData);
		rfd.decreaseDepth();		
		if(rfd.getDepth()>0){
			ToServer.getBacklogRequestQueue().add(rfd.getframe());
		}
	}
	
	public void write(String data){
	    
		if (data == null){
			return;
		}
		
		if(!isConnected){
			return;
		}
	    
        data = data + "\n";
		
        synchronized (writeSync){ 
        	try {
            	out.write(data.getBytes());
            	out.flush();
			}catch(Exception e){				
				closeSocket();
			}
		}
	}
	
	public void writeBytes(byte[] data){
		
		if (data == null){
			return;
		}
		
		if(!isConnected){
			return;
		}
		
        synchronized (writeSync){ 
        	try {
            	out.write(data);
            	out.flush();
			}catch(Exception e){				
				closeSocket();
			}
		}
	}
	
	
	@Override
	public void run(){		
		String sFrame = null;
		CommandInterpreter cmdInterpreter = new CommandInterpreter(this);
		while ((isConnected) && (cSocket != null)) {

			try {
				
				 readBuffer = new StringBuilder(64);
				sFrame =readLine();
				if (sFrame != null && sFrame.trim().length() > 0 && (!sFrame.equalsIgnoreCase("null")) && sFrame != null && !sFrame.equals((short)0)) { // ignore empty frames
					sFrame= sFrame.toUpperCase();
					cmdInterpreter.interpreteCommands(sFrame);
				}
			}catch (Exception e) { 
				closeSocket();
				LogManager.addToClientLog("<ERROR><AuthClient><RemoteClient> " + "- run()2> " + e.toString());
			}

		}
		System.out.println("end");
	}
	
	public void sendPulse(){
		long now = System.currentTimeMillis();
		  if ((now - lLastPulseSentTime >= 1000) || (now < lLastPulseSentTime)) {			  
			  write("0" + "\u0002" + System.currentTimeMillis());
			  lLastPulseSentTime = System.currentTimeMillis();
		  }
	}
	
	public void setClientType(int type){
		iClientType = type;
	}
	private synchronized void setAuthenticated(){
		isAuthenticated = true;
	}
	
	public synchronized boolean isAuthenticated(){
		return isAuthenticated;
	}
	
	private void sleepThread(int iTime){
		try {
			Thread.sleep(iTime);
		}catch(Exception e){}
	}
	
	/**
	 *  close the socket connection
	 */
	public void closeSocket(){
		
		isConnected = false;
		
		try{
			in.close();
		}catch (Exception e){}
		
		try{
			out.close();
		}catch (Exception e){}
				
		if (cSocket != null){
			try
			{
			  cSocket.close();
			}catch (Exception e){}
		}
		
		RemoteConsoleListener.getSharedInstance().removeClient(this);
		
		in = null;
		out = null;
		cSocket = null;
		
		clientID = 0;
	}
	
	
	/**
	 *  return no. of messages waiting in the outgoing queue
	 */
	public int getOutBoxSize(){
		
		try {
			if (outQue == null) return -1;
			return outQue.size();
		}catch (Exception e){
			return -1;
		}
	}
	
	
	/**
	 *  return incoming queue
	 **/
	public Queue getClientInQueue(){
		return inQueue;
	}
	
	public Queue getClientOutQueue(){
		return outQue;
	}
	
	private void setClientID(){
		clientID = System.currentTimeMillis();
	}
	
	public String getClientID(){
		String sResult = null;
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(clientID);
		
		sResult = stringBuilder.toString();
		stringBuilder = null;
		
		return sResult;
	}
	
	public void addToQ(Object msg){
		outQue.add(msg);
	}
	
	
	public void writeZip(int length, byte[] data, String from, int type, String sExchange) {
		System.out.println("-----------inside writeZip-------------------");
		if(!isConnected){
			return;
		}
		
		synchronized (writeSync) {
			try {
				this.iClientType=1;
				out.write("Z".getBytes());
				out.write(TypeConvert.asByteArray(length));//write the length				
				if (length > 0) 
				{
					
					System.out.println("**********************");
					if(this.iClientType==1){
						System.out.println("<RemoteClient> Write Zip File : type = "
								+ type + " from = " + from + " length = " + length);
						writeFileToClient(data);
					}else{
						out.write(data);
					}				
				}
				out.flush();				
			}
			catch (Exception e) {
				LogManager.addToClientLog("Write Zip Error - " + from + " : "
						+ e.toString());
				closeSocket();
			}
		}
	}
	
	public void writeFileToClient(byte[] bArray) throws Exception {
		if(!isConnected){
			return;
		}
		
		try {
			int chunkSize = 1024;
			int offset=0;
			if(bArray.length<chunkSize){
				out.write(bArray);
				out.flush();
			}else{
				while ((bArray.length - offset) > chunkSize) {
					
					out.write(bArray, offset, chunkSize);
					out.flush();
					offset += chunkSize;
				}
				
				chunkSize = bArray.length - offset;
				out.write(bArray, offset, chunkSize);
				out.flush();
			}
		} catch (Exception e) {
			isConnected = false;
			throw new Exception("writeFileToClient : " + e.toString());
		}
	}
	
}
