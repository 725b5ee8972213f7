/*
 * Echoes back whatever text it reads from one accepted socket, on its own thread per connection.
 * The constructor takes both socket streams and starts the thread only if it gets them. run then
 * repeats read, write back and a 2 ms pause until a read or write failure calls close, which
 * clears isConnected and ends the loop.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>Title: CMHealthMonClient</p>
 * <p>Description: Client socket for Connection Manager Health Monitor</p>
 * 
 */

public class CMHealthMonClient extends Thread {
	private String sPath = null;
	
	protected Socket cSocket = null;
	protected InputStream in = null;
	protected OutputStream out = null;
	protected boolean isConnected = false;

	public CMHealthMonClient(Socket socket, String path) {

		try {
			cSocket = socket;
			in = cSocket.getInputStream();
			out = cSocket.getOutputStream();

			isConnected = true;
			sPath = path;
			
			start();		
		} catch (Exception e) {
			isConnected = false;	
			LogManager.addToClientLog("<CMHMClient> Client Error : " + sPath + " " + e.getMessage());
		}    
	}

	/**
	 * Handle thread functions
	 */
	@Override
	public void run() {
		// One buffer is reused for every read; readline decodes only the bytes filled this time,
		// so leftovers from a longer earlier message are not echoed.
		byte[] sBytes = new byte[1024];
		String sMessage = null;
		
		while (isConnected) {
			try {
				//read data
				sMessage = readline(sBytes);
			} catch (Exception e) {
				close(e.getMessage());
			}
			
			if (sMessage != null) {
				// After a failed read, sMessage still holds the previous message, but write checks
				// isConnected, so it is not sent again.
				write(sMessage);
			}
	
			sleepThread(2);				
		}
	}

	/**
	 * Read methods for reading socket inputstream and converting to a String frame
	 * @return String
	 * @throws Exception
	 */
	private String readline(byte[] bArray) throws Exception{

		int len = 0;
		try{
			if (in == null) throw new IOException();

			// Blocks for the first byte, then adds whatever a single further read returns. If
			// "PING" is already buffered, n is 3 and len is 4; at end of stream n is -1 and max
			// keeps len at 1.
			int i = in.read();
			if (i == -1) throw new IOException();

			bArray[0] = (byte) i;
			int n = in.read(bArray, 1, bArray.length - 1);
			len = 1 + Math.max(n, 0);
		}catch(Exception ex){
			throw ex;
		}
		return new String(bArray, 0, len);
	}

	/**
	 * To close the socket
	 * @param reason
	 */
	private void close(String reason) {
		// Cleared first so run's loop and any later write stop even if closing the streams fails.
		isConnected = false;
		try {
			in.close();
		} catch (Exception e) {
		}
		try {
			out.close();
		} catch (Exception e) {
		}
		if (cSocket != null) {
			try {
				cSocket.close();
			} catch (Exception e) {
			}
		}
		in = null;
		out = null;
		cSocket = null;
	}

	/**
	 * To write to the socket outpu stream
	 * @param sData
	 */
	private void write(String sData) {
		if (isConnected) {
			try {
				out.write(sData.getBytes());
				out.flush();
			} catch (Exception e) {
				close(e.getMessage());
			}
		}
	}

	/**
	 * Thread sleeper
	 * @param millis
	 */
	private void sleepThread(long millis) {
		try { 
			Thread.sleep(millis); 
		} catch (InterruptedException ex) { }
	}
}
