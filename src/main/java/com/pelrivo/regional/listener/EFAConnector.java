/*
 * Receives a feed of length-prefixed text records over TCP, either by connecting out to a
 * configured server or, in server mode, by listening on a port and accepting one peer per
 * connection cycle. The thread started in the constructor loops in run, calling connect whenever
 * isConnected is false, while readLine decodes a four-byte header, resynchronises after an
 * oversized one and returns the payload as a String. connect, readLine, checkTimer and close share
 * lLastUpdated, isConnected and the stream fields; silence or a failed connect ends in close,
 * which clears isConnected so run connects again. When feed logging is on, every byte consumed is
 * also copied to a timestamped file.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EFAConnector extends ServerConnector{
	/**
	 * All reads in readLine, readHeader and readBufBytes go through this stream, which connect
	 * rebuilds on each new socket.
	 */
	protected BufferedInputStream bufferedIn = null; 
	public int iReadCounter = 0;
	public int messageCount = 0;
	protected boolean bServerMode = false;
	/**
	 * Created on the first server-mode connect and kept across reconnects, so the port stays bound
	 * between peers.
	 */
	protected  ServerSocket serverSocket = null;
	/**
	 * Stays null unless feed logging is enabled and the log file opened.
	 */
	protected DataOutputStream g_oLogOut = null;
	protected boolean  g_bLogEnabled = false;
	
	public String sExchange = null;

	public EFAConnector() {
	}

	/**
	 * exchange must hold at least three entries; entry 0 becomes the server name, the global
	 * exchange and part of Key. The thread is started before the helper objects below are built,
	 * so run may already be calling connect while the constructor finishes.
	 */
	public EFAConnector(String[] IPs, int port, String[] exchange, int timeOut, boolean isServerMode) {
		this.bServerMode = isServerMode;
		serverSocket = null;
		
		this.serverIPs = IPs ;
		this.serverPort = port;
		this.serverName = exchange[0];
		this.iTimeOut = timeOut;
		isConnected = false;
		sExchange = exchange[0];
		Pelrivo.EXCHANGE = exchange[0];
		g_bLogEnabled = (Settings.LOG_FEED == 1) ? true : false;
		try {
			// A failure to open the log file is swallowed here, and later log writes also swallow
			// their errors, so logging never interrupts reading.
			if (g_bLogEnabled){
				g_oLogOut = new DataOutputStream(new FileOutputStream(getFileName()));
				System.out.println("Creating Feed Log");
			}
		} catch (Exception e) {
			
		}
		// For example, serverName "X" on port 9000 gives the key "X:9000:0".
		Key = serverName + ":" + serverPort + ":" + 0;
		this.setPriority(Thread.NORM_PRIORITY + 3);
		this.start();			
		
		FeedReader feedThread = new FeedReader(this, exchange[0]);
		FeedAnalyzer fA = new FeedAnalyzer(exchange[0], exchange[1], exchange[2]);
		Timer t = new Timer(exchange[0], exchange[1], this);	
		if(bServerMode){
			currentServer = 0;
		}
	}
		
	@Override
	public void connect() {
		if (!bServerMode){
			// Client mode: the target address comes from getServerIP.
			IP = getServerIP();
			
			try {
				System.out.println("Connecting to Socket : " + IP + " " + serverPort);
				cSocket = new Socket(IP, serverPort);
				in = cSocket.getInputStream();
				// The buffer holds 5,120,000 bytes.
				bufferedIn = new BufferedInputStream(in, 5120000);
				out = cSocket.getOutputStream();
				lLastUpdated = System.currentTimeMillis();
				sServerDescription = this.serverName + " @ " + IP + ":" + this.serverPort;
				iReadCounter = 0;
				messageCount = 0;
				LogManager.addToServerLog(sServerDescription + " Connected");
				if (Settings.netMonEnabled){
					// In the calls below, the third argument is 0 in client mode and 1 in server
					// mode; the fourth is 1 on success and 0 on failure.
					NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
					if (localComp != null)  localComp.setConnectionInfo(IP, serverPort, 0, 1,serverName);
				}
				iReceived = 0;
				isConnected = true;
				isAuthenticated = true;
				Pelrivo.getSharedInstance().getServerConnectorTable().put(IP+":"+serverPort, this);
				// These two flags alternate: connect flips them back only after close has flagged
				// a disconnect, and close does the reverse.
				if(!isConnectMsgSend && isDisConnectMsgSend){
					isConnectMsgSend = true;
					isDisConnectMsgSend = false;
				}
			}catch(Exception e){
				if (Settings.netMonEnabled){
					NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
					if (localComp != null) localComp.setConnectionInfo(IP, serverPort, 0, 0,serverName);
				}
				// close sleeps 5 seconds, so with the run loop an unreachable server is retried
				// about every 5 seconds.
				close("Error Connecting to Server " + serverName + " @ " + IP + ":" + serverPort + ". - " + e.toString());
			}
		} else {
			try {
				if ( serverSocket == null) {
					serverSocket = new ServerSocket(serverPort);
					System.out.println("Working in Server Mode, creating server socket at " + serverPort);
				}
				currentServer = 0;
				// Blocks this thread until a peer connects.
				cSocket = serverSocket.accept();
				in = cSocket.getInputStream();
				bufferedIn = new BufferedInputStream(in, 5120000);
				out = cSocket.getOutputStream();
				// For an unresolved address InetAddress.toString() yields "/a.b.c.d", so dropping
				// the first character leaves the peer's IP in slot 0.
				serverIPs[currentServer] = cSocket.getInetAddress().toString( ).substring( 1 );
				lLastUpdated = System.currentTimeMillis();
				sServerDescription = this.serverName + " @ " + serverIPs[currentServer] + ":" + this.serverPort;
				iReadCounter = 0;
				messageCount = 0;
				LogManager.addToServerLog(sServerDescription + " Connected");
				if (Settings.netMonEnabled){
					NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
					if (localComp != null)  localComp.setConnectionInfo(IP, serverPort,1, 1,serverName);
				}
				isConnected = true;
				isAuthenticated = true;
				Pelrivo.getSharedInstance().getServerConnectorTable().put(IP+":"+serverPort, this);
				if(!isConnectMsgSend && isDisConnectMsgSend){
					isConnectMsgSend = true;
					isDisConnectMsgSend = false;
				}
			}catch(Exception e){
				if (Settings.netMonEnabled){
					NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
					if (localComp != null)  localComp.setConnectionInfo(IP, serverPort,1, 0,serverName);
				}
				close("Error Connecting Client from ServerSocket : " + serverName + " @ " + serverPort + ". - " + e.toString() );				
			}
		}		
	}
	
	@Override
	public void run() {
		System.out.println("EFAConnector.run");
		ThreadCounter.count++;
		// Loops for the life of the process; once connected it only polls once per second, since
		// reading and timeouts happen through readLine and checkTimer.
		while (true) {       
			if (!isConnected) {
				connect();
			} else {
				sleepThread(1000);
			}
		}
	}	
	
	@Override
	public String readLine() throws Exception{
		
		int iHeader;
		byte[] abytMessage = null;
		int errorBytes = 0;

		iHeader = readHeader();		
		// In analyser mode the first header read marks the server ready; close clears the flag.
		if (Settings.analyser) Settings.isServerReady = true;
		// Any header of 65536 or more is treated as corruption rather than a length.
		if (iHeader >= 0x10000){
			LogManager.addToServerLog("Error: Record corrupted. Size: " + iHeader);
			errorBytes = 0;
			// Skip to the end of the current line and retry until a plausible header is read
			do
			{
				byte b = (byte)bufferedIn.read();
				writeToLog(b);
				if(b == -1)
					throw new IOException();
				iReadCounter ++;
				errorBytes ++;	
				// Consumes bytes up to and including a newline, so the next header is read from
				// just after a line end.
				while(b!='\n'){
					b = (byte)bufferedIn.read();
					writeToLog(b);
					if(b == -1)
						throw new IOException();
					iReadCounter ++;
				}
				lLastUpdated = System.currentTimeMillis();
				iHeader = readHeader();
				errorBytes += 4;
			}
			while(iHeader >= 0x10000);
			LogManager.addToServerLog("Error : Bytes Discarded = " + errorBytes);
		}
		// The header gives the exact payload length: a header of 0x0000012C reads 300 bytes.
		abytMessage = new byte[iHeader];
		readBufBytes(abytMessage);

		messageCount ++;
		// Every 100th message the thread sleeps 2 ms.
		if (messageCount % 100 == 0) sleepThread(2);
		iReceived ++;
		lLastUpdated = System.currentTimeMillis();

		return new String(abytMessage);
	}
	
	public int readHeader() throws Exception{		
		int iOut = 0;
		int bBytes = 4;
		byte abBytes[] = new byte[bBytes];
		readBufBytes(abBytes);
		
		// Each byte contributes its high then its low nibble, building a big-endian value: bytes
		// 00 00 01 2C give 0x12C, which is 300.
		for(int i=0;i<bBytes;i++){	  
			iOut <<= 4;
			iOut |= (int) (abBytes[i] >> 4) & 0xf;
			iOut <<= 4;
			iOut |= (int) (abBytes[i]) & 0xf;
		}
			abBytes = null;
		
		return iOut;
	}
  
	public void readBufBytes(byte[] b)throws Exception{

		int off = 0;
		int len= b.length;
		int count = 0;
		// A single read may return fewer bytes than asked, so the loop repeats until the array is
		// full; end of stream (-1) throws IOException, which the caller sees as a dropped feed.
		for(int n=0;n < len;){
			count = bufferedIn.read(b,off+n,len-n);
			if(count == -1){
				throw new IOException();
			}
			else{
				n +=count;
				iReadCounter += len;
			}
		}
		// The buffer is logged only once full, so header and payload bytes reach the log in the
		// order they were consumed.
		writeToLog(b);
	}
	
	public String getFileName(){
		// Names follow day-month-year-hour-minute-second, with hh giving a 12-hour clock, under
		// ./feedlog relative to the working directory.
		SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy-hh-mm-ss");
		return "./feedlog/" + serverName + "-" + formatter.format(new Date()) + ".txt";
	}
	
	public void writeToLog(int iHeader, String sData){
		if (g_bLogEnabled){
			try{
				// writeInt emits four big-endian bytes, and writeBytes keeps only the low byte of
				// each char.
				g_oLogOut.writeInt(iHeader);
				if (sData != null) g_oLogOut.writeBytes(sData);
			} catch (Exception e){
			}
		}
	}
	
	public void writeToLog(byte iHeader){
		if (g_bLogEnabled){
			try{
				g_oLogOut.writeByte(iHeader);
			} catch (Exception e){
			}
		}
	}

	public void writeToLog(byte[] bytes){
		if (g_bLogEnabled){
			try{
				g_oLogOut.write(bytes);	
			} catch (Exception e){
			}
		}
	}

	@Override
	public void checkTimer(){
	
		long now = System.currentTimeMillis();
		if (MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE)  == 2){
			// With OPEN_TIMEOUT of 30, for example, the feed is closed once 30,000 ms pass with no
			// data while the market status is 2.
			if (now - lLastUpdated >= Settings.OPEN_TIMEOUT * 1000) {
				close("Data not recieved for " + (int) (now - lLastUpdated) / 1000 + " Seconds during Market OPEN");
			}
		} else if ((MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE)  != 3) 
				&& (MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE) != -1)){
			if (now - lLastUpdated >= (Settings.EXCHANGE_TIMEOUT)  * 1000) {
				close("Data not recieved for " + (int) (now - lLastUpdated) / 1000 + " Seconds when MarketStatus = " + MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE));
			}
		} else {
			// Status 3 or unknown (-1): fixed 15 minute timeout
			if (now - lLastUpdated >= 900000L) {
				close("Data not recieved for " + (int) (now - lLastUpdated) / 1000 + " Seconds when MarketStatus = " + MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE));
			}
		}
	}

	@Override
	public void close(String reason) {
		if(isConnectMsgSend && !isDisConnectMsgSend){
			isConnectMsgSend = false;
			isDisConnectMsgSend = true;
		}
		if (Settings.netMonEnabled){
			NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
			if (localComp != null) localComp.setConnectionInfo(IP, serverPort, 0, 0,serverName);
		}
		// The teardown runs only while connected, so a repeated close only updates the monitor and
		// sleeps.
		if (isConnected){
			LogManager.addToServerLog(reason);
			if (Settings.analyser) {
				Settings.isServerReady = false; 
				ClientStore.getSharedInstance().killAllClients();
			}
			isConnected = false;
			isAuthenticated = false;
			// When iPath is 1, closing also resets the exchange status in MarketDataStore and
			// records the realtime path as not authenticated.
			if(iPath == 1){
				MarketDataStore.getSharedInstance().initExchangeStatus();
				Settings.isRealtimePathAuthenticated = isAuthenticated;
			}
			if(in != null){try{ in.close();}catch(Exception e){} }in = null;
			if(out != null){try{ out.close();}catch(Exception e){} }out = null;
			if(cSocket != null){try{ cSocket.close();}catch(Exception e){} }cSocket = null;
		}
		// Sleeps on every call, connected or not, which throttles reconnection attempts from run.
		sleepThread(5000);		
	}
}
