/*
 * Listens on a TCP port and hands each accepted connection to a new CMHealthMonClient, which
 * echoes data back. The constructor binds the socket before starting the thread, and a bind
 * failure at that point exits the JVM. run then blocks in accept while ready. When accept fails,
 * closeSocket clears the ready flag, and the next pass rebinds, retrying every 5 seconds without
 * exiting.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.utils.LogManager;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * <p>Title: CMHealthMonitor</p>
 * <p>Description: CMHealthMonitor Server that is use to listen and response to server
 * health monitor</p>
 * 
 */

public class CMHealthMonitor extends Thread {
	private String sPath = null;
	
	protected int iPort = -1;
	protected boolean isServerReady = false;
	protected ServerSocket serverSocket = null;

	/**
	 * Class constructor method with Params
	 * @param port - int
	 */
	public CMHealthMonitor (int port, String path) {
		this.iPort = port;
		this.sPath = path;

		//initialize the server socket
		initializeServerSocket(true);
		
		LogManager.addToServerLog("<CMHM> " + sPath + " CM Health Monitor - Started on port : " + iPort);

		//starting thread
		setPriority(Thread.NORM_PRIORITY + 3);
		start();            
	}

	/**
	 * Initialize the server socket
	 */
	private void initializeServerSocket(boolean status) {
		// Loops until a bind succeeds. With status true (the constructor's call), a failure exits
		// with status 0; from run it retries instead. The 5-second pause also runs after a
		// successful bind.
		while (serverSocket == null) {
			try {
				serverSocket = new ServerSocket(iPort);		
				isServerReady = true;
			} catch (Exception e) {
                e.printStackTrace();
				LogManager.addToServerLog("Error in Initializing  " + sPath + " CM Health Monitor : port " + iPort + " : " + e.getMessage());
				
				if (status)
					System.exit(0);
			}

			sleepThread(5000);			
		}
	}

	/**
	 * Handle thread functions
	 */
	@Override
	public void run() {
		boolean isActive = true;
		int counter = 0;
		while (isActive) {
			if (isServerReady)
				acceptClient();
			else {
				closeSocket();
				initializeServerSocket(false);
			}

			// Adds a 10 ms pause about once every hundred passes, which only matters when passes
			// return quickly, such as repeated accept failures.
			if (counter > 100) {
				counter = 0;
				sleepThread(10);
			}

			counter++;
		}
	}

	/**
	 * Listening to the server socket and accepting clients when requested
	 */
	private void acceptClient() {                                                                                  
		Socket socket = null;

		try {
			// Blocks until a peer connects. A failure closes the listening socket, so run rebinds
			// on its next pass.
			socket = serverSocket.accept();                                                                        //accepting client
		} catch (Exception e) {
			closeSocket();
		}

		//creating client object for the accepted client socket
		if (socket != null) 
			new CMHealthMonClient(socket, sPath);
	}

	/**
	 * Close the Socket
	 */
	private void closeSocket() {
		if (serverSocket != null)  {
			try {
				serverSocket.close();                                                                          //closing socket
			} catch (Exception ex) {	}
		}

		isServerReady = false;
		// Nulling the reference makes initializeServerSocket's loop condition true again, so the
		// rebind actually runs.
		serverSocket = null;
	}

	/**
	 * To sleep the thread
	 * @param millis
	 */
	private void sleepThread(long millis) {
		try { Thread.sleep(millis); } catch (InterruptedException ex) { }
	}
}
