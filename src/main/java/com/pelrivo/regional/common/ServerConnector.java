package com.pelrivo.regional.common;

import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.ZipTransferObject;
import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.PelrivoQueue;
import com.pelrivo.regional.utils.TypeConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import socks.CProxy;
import socks.SocksSocket;

public class ServerConnector extends Thread {

	// Config values
	protected String[] serverIPs = null;
	protected int serverPort = 0;
	protected String serverName = null;
	public String IP = null;
	public String configuredExcgList = null;
	protected int currentServer = -1;

	// Connection values
	protected Socket cSocket = null;
	protected InputStream in = null;
	protected OutputStream out = null;

	// Others
	protected int iPath = 0;
	protected int iTimeOut = 0;
	protected long lLastUpdated = 0L;
	protected long lLastPulseSentTime = 0L;
	protected boolean isConnected = false;
	public String sServerDescription = null;
	public boolean isAuthenticated = false;
	protected com.pelrivo.regional.system.StringBuilder buffer = null;
	protected PelrivoQueue outQueue = null;
	public int iReceived = 0;

	protected String Key = null;
	public String sAssignedExchange = null;
	
	protected boolean isConnectMsgSend = false;
	protected boolean isDisConnectMsgSend = true;
	
	protected boolean isSecConnection = false;

	protected int timesConnected = 0;
	protected int attemptsFailed = 0;
	
	private boolean exchangeRequestSent = false;

	private PrimaryConnectionMonitor primaryConnectionMonitor = null;

	protected Hashtable<String, String> preferenceQueue = null;

	public ServerConnector() {}

	public ServerConnector(String[] IPs, int port, String name, int timeOut,
			int path, PelrivoQueue oQueue){
		iPath = path;
		serverIPs = IPs;
		serverPort = port;
		serverName = name;
		iTimeOut = timeOut;
		outQueue = oQueue;
		isConnected = false;
		Key = serverName + ":" + serverPort + ":" + timesConnected;
		setPriority( Thread.NORM_PRIORITY + 3 );
		start();
		new Reader(this);
	}

	public ServerConnector(String[] IPs, int port, String name, int timeOut,
			int path, PelrivoQueue oQueue, boolean isSecConn){
		iPath = path;
		serverIPs = IPs;
		serverPort = port;
		serverName = name;
		iTimeOut = timeOut;
		outQueue = oQueue;
		isConnected = false;
		this.isSecConnection = isSecConn;
		Key = serverName + ":" + serverPort + ":" + timesConnected;
		setPriority( Thread.NORM_PRIORITY + 3 );
		start();
		new Reader(this);
	}

	public ServerConnector(String[] IPs, int port, String name, int timeOut,
			int path, PelrivoQueue oQueue, Hashtable<String, String> prefQueue){
		iPath = path;
		serverIPs = IPs;
		serverPort = port;
		serverName = name;
		iTimeOut = timeOut;
		outQueue = oQueue;
		preferenceQueue = prefQueue;
		isConnected = false;
		Key = serverName + ":" + serverPort + ":" + timesConnected;
		setPriority( Thread.NORM_PRIORITY + 3 );
		start();
		new Reader(this);
	}

	public ServerConnector(String[] IPs, int port, String name, int timeOut,
			int path, PelrivoQueue oQueue, Hashtable<String, String> prefQueue, boolean isSecConn){
		iPath = path;
		serverIPs = IPs;
		serverPort = port;
		serverName = name;
		iTimeOut = timeOut;
		outQueue = oQueue;
		preferenceQueue = prefQueue;
		isConnected = false;
		this.isSecConnection = isSecConn;
		Key = serverName + ":" + serverPort + ":" + timesConnected;
		setPriority( Thread.NORM_PRIORITY + 3 );
		start();
		new Reader(this);
	}

	public ServerConnector(String[] IPs, int port, String name, int timeOut,
			int path, PelrivoQueue oQueue, String assignedExchange){
		iPath = path;
		serverIPs = IPs;
		serverPort = port;
		serverName = name;
		iTimeOut = timeOut;
		outQueue = oQueue;
		sAssignedExchange = assignedExchange;
		isConnected = false;
		Key = serverName + ":" + serverPort + ":" + timesConnected;
		setPriority( Thread.NORM_PRIORITY + 3 );
		start();
		new Reader(this);
	}

	public String getDesc() {
		return serverName;
	}

	public String getConnectStatus() {
		if(this.isConnected) {
			if(currentServer >= 0) {
				return serverIPs[currentServer];
			} else {
				return "***.***.***.***";
			}
		} else {
			return "***.***.***.***";
		}
	}

	public void setServerIPs(String[] IPs) {
		serverIPs = IPs;
	}

	public void run() {
		ThreadCounter.count++;
		String data = null;
		boolean isActive = true;
		boolean isFirstTime = true;
		// Each pass has its own try, so a runtime fault in a connect or a send is logged and the loop goes on.
		while (isActive) {
			try {
				if (!isConnected) {
					if (Settings.netMonEnabled) {
						final NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
						if(localComp != null) localComp.setConnectionInfo(Settings.componentIP, serverPort, 0, 0, serverName);
					}

					if (!isFirstTime) sleepThread(5000);
					connect();
					isFirstTime = false;
				} else {
					switch (iPath) {
					case 1:
						sendRealtimeRequest();
						break;
					case 2:
						if (!Settings.isRealtimePathAuthenticated) {
							close("Since RealtTime path is closed");
							continue;
						}
						sendBacklogRequest();
						break;
					case 3:
						sendAlertRequest();
						break;
					case 4:
						sendAuthenticationRequest();
						break;
					case 5:
						sendUtilityRequest();
						break;
					case 6:
						this.sendSmartAlertRequest();
						break;
					}
					sendPulse();
					checkTimer();
					sleepThread(100);
				}
			} catch (Exception e) {
				LogManager.addToServerLog("<SC> Error in " + serverName + " - " + e.toString());
				close("Error in " + serverName + " - " + e.toString());
				isFirstTime = false;
			}
		}
		ThreadCounter.count--;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	public void sendPulse() {
		if (!isAuthenticated)
			return;
		final long now = System.currentTimeMillis();
		// send a heartbeat every 5 seconds, or immediately if the clock went backwards
		if (((now - lLastPulseSentTime) >= 5 * 1000)|| (now < lLastPulseSentTime)) {
			write("0\u0002" + System.currentTimeMillis());
			lLastPulseSentTime = System.currentTimeMillis();
		}
	}

	public void sendRealtimeRequest() {
		String sFrame = null;
		if(this.outQueue != null) {

			while (outQueue.size() > 0) {
				sFrame = (String) outQueue.pop();
				this.write(sFrame);
				LogManager.addToReqLog(""+(sServerDescription + " : " + sFrame));
				sFrame = null;
			}
		} else {
			if (Pelrivo.getSharedInstance().serverRConnector == this) {
				while (ToServer.getRealTimeRequestQueue().size() > 0) {
					sFrame = (String) ToServer.getRealTimeRequestQueue().pop();
					this.write(sFrame);
					LogManager.addToReqLog(""+(sServerDescription + " : " + sFrame));
					sFrame = null;
				}
			} else {
				while (ToServer.getSecRealTimeRequestQueue().size() > 0) {
					sFrame = (String) ToServer.getSecRealTimeRequestQueue().pop();
					this.write(sFrame);
					LogManager.addToReqLog(""+(sServerDescription + " : " + sFrame));
					sFrame = null;
				}
			}
		}
		sFrame = null;
	}

	public void sendAuthenticationRequest() {
		String sFrame = null;
		while (ToServer.getAuthRequestQueue().size() > 0) {
			sFrame = (String) ToServer.getAuthRequestQueue().pop();
			this.write(sFrame);
			sFrame = null;
		}
		sFrame = null;
	}

	public void sendAlertRequest() {
		String sFrame = null;
		while (ToServer.getAlertQueue().size() > 0) {
			sFrame = (String) ToServer.getAlertQueue().pop();
			this.write(sFrame);
			sFrame = null;
		}
		sFrame = null;
	}

	public void sendSmartAlertRequest() {
		String sFrame = null;
		while (ToServer.getSmartAlertQueue().size() > 0) {
			sFrame = (String) ToServer.getSmartAlertQueue().pop();
			this.write(sFrame);
			sFrame = null;
		}
		sFrame = null;
	}

	public void sendUtilityRequest() {
		String sFrame = null;
		while (ToServer.getUtilityQueue().size() > 0) {
			sFrame = (String) ToServer.getUtilityQueue().pop();
			this.write(sFrame);
			sFrame = null;
		}
		sFrame = null;
	}

	public void sendBacklogRequest() {
		String sFrame = null;
		if(Pelrivo.getSharedInstance().serverBConnector == this) { //this is Main BK Con
			while (ToServer.getBacklogRequestQueue().size() > 0) {
				Object data = ToServer.getBacklogRequestQueue().pop();
				if(data instanceof String){
					sFrame = (String) data;
					this.write(sFrame);
					LogManager.addToFileLog("<ServerConnector> Backlog Request "+sFrame);
					sFrame = null;
				} else if(data instanceof byte[]){
					this.write((byte[])data);
				} else{
					LogManager.addToServerLog("Type not identified in the backlog request queue");
				}
			}
		} else {
			 while (ToServer.getSecBacklogRequestQueue().size() > 0) {
				Object data = ToServer.getSecBacklogRequestQueue().pop();
				if(data instanceof String){
					sFrame = (String) data;
					this.write(sFrame);
					sFrame = null;
				} else if(data instanceof byte[]){
					this.write((byte[])data);
				} else{
					LogManager.addToServerLog("Type not identified in the backlog request queue");
				}

			}
		}

		sFrame = null;
	}

	private void write(byte[] data) {
		if(data == null){
			return;
		}
		if (isConnected) {
			try {
				out.write(data);
			} catch (Exception e) {
				close("Write byte Error - " + sServerDescription + " - " + e.toString());
			}
		}
	}

	public void write(String data) {
		if(data == null){
			return;
		}
		if (isConnected) {
			data = data + "\n";
			try {
				out.write(data.getBytes());
			} catch (Exception e) {
				close("Write Error - " + sServerDescription + " - " + e.toString());
			}
		}
	}

	public void flush() {
		try {
			out.flush();
		} catch (Exception e) {
			close("Flush Error - " + sServerDescription + " - " + e.toString());
		}
	}

	public String getServerIP() {
		currentServer++;
		try {
			if (currentServer == serverIPs.length)
				currentServer = 0;
			if ((iPath == 1)) {
				if(!isSecConnection){
					Settings.currentServerIP = serverIPs[currentServer];
				}else{
					Settings.currentSecServerIP = serverIPs[currentServer];
				}

			}
			return serverIPs[currentServer];
		} catch (Exception e) {
			return null;
		}
	}



	public void connect() {
		if ((iPath == 2) && !Settings.isRealtimePathAuthenticated) {
			sleepThread(100);
			return;
		}
		if(iPath == 2) { // Backlog Connection
			if(Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager) {

				(this).IP = Pelrivo.getSharedInstance().serverRConnector.IP;
			} else {
				if(!isSecConnection){
					(this).IP = Settings.currentServerIP;
				}else{
					(this).IP = Settings.currentSecServerIP;
				}

			}
		} else {
			(this).IP = getServerIP();
		}

		String data = null;
		try {
			cSocket = createSocket(IP, serverPort);
			in = cSocket.getInputStream();
			out = cSocket.getOutputStream();
			lLastUpdated = System.currentTimeMillis();
			isConnected = true;
			iReceived = 0;

			sServerDescription = serverName + " @ " + IP + ":" + serverPort;

			LogManager.addToServerLog(sServerDescription + " Connected");

			if (Settings.netMonEnabled) {
				final NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
				if(localComp != null) {
					if (Settings.isRemoteServer) {
						if (iPath == 1) {
							localComp.resetAll();
						}
					}
					localComp.setConnectionInfo(IP, serverPort, 0, 1, serverName);
				}
			}

			switch (iPath) {
			case 1:
				if (Settings.server == 3 && configuredExcgList != null) {
					write(Pelrivo.getSharedInstance().getServer().getAuthenticationString(configuredExcgList));
					LogManager.addToServerLog("***** <SC> DM Auth String sent to " + sServerDescription);
				} else {
					write(Pelrivo.getSharedInstance().getServer().getAuthenticationString());
				}
				isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
				LogManager.addToServerLog("<SC> Authenticated From " + sServerDescription + ", Path = " + iPath);

				if(Settings.netMonEnabled) {
					if (Settings.isRemoteServer) {
						NetMonConnectorNew.getInstance().setMetaToBeSent();
						ClientStore.getSharedInstance().requestNetMonData();
					}
				}
				if (isAuthenticated) {
					if (Settings.server == 8) {
						MarketDataStore.getSharedInstance().initLanguageProperties();
						MarketDataStore.getSharedInstance().sendFullSnapshot();
					}
				}
				break;
			case 2:
				write(Pelrivo.getSharedInstance().getServer().getBackLogAuthenticationString());
				isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
				break;
			case 3:
			case 6: // Remote Alerting and smart alerting server is not authenticating
				write(Pelrivo.getSharedInstance().getServer().getAuthenticationString());
				isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
				isAuthenticated = true;
				break;
			case 4:
				write(Pelrivo.getSharedInstance().getServer().getRemoteAuthenticationString());
				isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
				LogManager.addToClientLog("<SC> Authentication Server Connection Success "+isAuthenticated);
				break;
			case 5:
				write(Pelrivo.getSharedInstance().getServer().getUtilityAuthenticationString());
				isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
				break;
			}
			if (iPath == 1) {
				Settings.isRealtimePathAuthenticated = isAuthenticated;
				if (isAuthenticated) {

					if (currentServer != 0) {
						if (primaryConnectionMonitor == null) {
							if (!Settings.analyser) {
								primaryConnectionMonitor = new PrimaryConnectionMonitor(this, serverIPs[0], serverPort);
							}
						}
					}

					if ((sAssignedExchange != null) && (Settings.server == 8)) {
						if ((Pelrivo.getSharedInstance().serverRConnector != null)
								&& (Pelrivo.getSharedInstance().serverRConnector.isConnected)) {
							LogManager.addToServerLog("<SC> Sending Remove Excg Request to Main CM since Excg Conn Established " + sAssignedExchange);
							Pelrivo.getSharedInstance().serverRConnector.sendExchangeRequestsManually((short) 41, sAssignedExchange);
							exchangeRequestSent = false;
						}
						Settings.localAnalyzerConnected = true;
						Settings.localyConnectedExchange += ","+sAssignedExchange;
					}

					if ((Pelrivo.getSharedInstance().serverRConnector == this)&& (Settings.server == 8) && Settings.localAnalyzerConnected) {
						for (int i = 0; i < Pelrivo.getSharedInstance().serverConnectors.length; i++) {
							if(Pelrivo.getSharedInstance().serverConnectors[i].sAssignedExchange != null) {
								Pelrivo.getSharedInstance().serverRConnector.sendExchangeRequestsManually((short) 41,Pelrivo.getSharedInstance().serverConnectors[i].sAssignedExchange);
								LogManager.addToServerLog("<SC> Remove exchange request sent for "+Pelrivo.getSharedInstance().serverConnectors[i].sAssignedExchange + " since analyzer is localy connected");
							}
						}
					}

					if (preferenceQueue != null) {
						Enumeration<String> en = null;
						String sRequest = null;
						try {
							en = preferenceQueue.keys();
							while (en.hasMoreElements()) {
								sRequest = en.nextElement();
								this.write(sRequest);
								LogManager.addToReqLog("<SC> Sending Snapshot Request to : " + sServerDescription + " : "+sRequest);
							}
						} catch (Exception e) {
							LogManager.addToReqLog("<SC> Error in sending snapshot requests to server: " + sServerDescription + " - "+e);
						}
						en = null;
						sRequest = null;
					}

				}
			}
			if (isAuthenticated) {
				try {
					if(Pelrivo.getSharedInstance().getServerConnectorTable().containsValue(this)) {
						Enumeration keys = Pelrivo.getSharedInstance().getServerConnectorTable().keys();
						while(keys.hasMoreElements()) {
							String key = (String)keys.nextElement();
							if(Pelrivo.getSharedInstance().getServerConnectorTable().get(key).equals(this)) {
								Pelrivo.getSharedInstance().getServerConnectorTable().remove(key);
							}
						}
					}
					Pelrivo.getSharedInstance().getServerConnectorTable().put(IP+":"+serverPort,this);

				} catch(Exception e) { LogManager.addToServerLog("<SC> Error putting server connector to the hashtable"); }

				if (iPath == 2) {
					if (Settings.isRemoteServer) {
						if(Settings.server != 9)
						MarketDataStore.getSharedInstance().requestPropertyFiles();
					}
				}

				if (!isConnectMsgSend && isDisConnectMsgSend) {
					isConnectMsgSend = true;
					isDisConnectMsgSend = false;
				}
				timesConnected ++;
			} else {
				close("Authentication Failed.. " + Settings.authMessage);
			}

		} catch (Exception e) {
			attemptsFailed ++;
			if(Settings.netMonEnabled) {
				final NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
				if(localComp != null) {
					localComp.setConnectionInfo(IP, serverPort, 0, 0, serverName);
				}
			}
			close("Error Connecting to Server " + serverName + " @ " + IP + ":"
					+ serverPort + ". - " + e.toString());

		}
		data = null;
	}

	public void close(String reason) {

		if (isConnectMsgSend && !isDisConnectMsgSend) {
			isConnectMsgSend = false;
			isDisConnectMsgSend = true;
		}
			
		String data = null;
		if (Key != null && Settings.netMonEnabled) {
			final NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
			if(localComp != null) {
				localComp.setConnectionInfo(IP, serverPort, 0, 0, serverName);
			}
		}
		if (isConnected) {
			if (iPath == 1) {
				LogManager.addToServerLog(reason);
				// The realtime path is no longer authenticated once this connection closes.
				Settings.isRealtimePathAuthenticated = false;
				if ((sAssignedExchange != null) && (Settings.server == 8) && !exchangeRequestSent) {
					LogManager.addToServerLog("<SC> Sending Add Excg Request to Main CM since Excg Conn DOWN " + sAssignedExchange);
					Pelrivo.getSharedInstance().serverRConnector.sendExchangeRequestsManually((short) 40, sAssignedExchange);
					Settings.isRealtimePathAuthenticated = true;
					exchangeRequestSent = true;
					Settings.localAnalyzerConnected = false;
				}

				if ((Pelrivo.getSharedInstance().serverRConnector == this)&& Settings.server == 8) {
				
					FileRegistry.getInstance().clearRequests();
				
				}
				// a secondary connection going down keeps the realtime path marked as authenticated
				if ((Pelrivo.getSharedInstance().serverRConnector != this)&& Settings.server == 8) {
					Settings.isRealtimePathAuthenticated = true;
				}
			}
			isConnected = false;
			isAuthenticated = false;
			try {
				in.close();
			} catch (Exception e) {
			}
			in = null;
			try {
				out.close();
			} catch (Exception e) {
			}
			out = null;
			try {
				cSocket.close();
			} catch (Exception e) {
			}
			cSocket = null;
		}
		data = null;
	}

	public void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}

	public void readZip() throws Exception {
		ZipTransferObject zipData = null;
		byte[] data = new byte[4];
		byte[] tempData;
		for (int i = 0; i < data.length; i++) { // Trying to read 4 bytes size
			data[i] = (byte) in.read();
		}
		//read 4 bytes size
		int size = TypeConvert.byteArrayToInt(data, 0, 4);
		if (size == 0) {
			//Full data needs to be requested
			if (iPath == 1) {
				zipData = new ZipTransferObject();
				zipData.serverConn = this;
				zipData.zipData = new byte[1];
				FromServer.getRealTimeZipQueue().add(zipData);
				zipData = null;
			} else {
				FromServer.getBacklogZipQueue().add(new byte[1]);
			}
			return;
		}
		if (size < 0) {
			throw new IOException("Invalid ZIP size " + size);
		}
		ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(size, 1000));
		int readcount = 0;
		tempData = new byte[1000];

		int iValue = 0;
		int count = 0;
		LogManager.addToFileLog("<ServerConnector> ZIP Size : " + size + " bytes start download " + Settings.zipFileType + " " + Settings.zipFileExchange + " " + Settings.zipFile);
		while (true) {
			if ((size - readcount) >= 1000) {
				iValue = in.read(tempData);
				if (iValue == -1) {
					throw new Exception("IO Stream disconnected.");
				}
				received.write(tempData, 0, iValue);
				readcount += iValue;
				lLastUpdated = System.currentTimeMillis();
				if (readcount == size) {
					break;
				}
			} else {
				if (readcount != size) {
					tempData = new byte[(size - readcount)];
					iValue = in.read(tempData);
					if (iValue == -1) {
						throw new Exception("IO Stream disconnected.");
					}
					received.write(tempData, 0, iValue);
					readcount += iValue;
					lLastUpdated = System.currentTimeMillis();
					if (readcount == size) {
						break;
					}
				}
			}
			count++;
			if (count >= 10) {
				sleepThread(10);
				count = 0;
			}
		}
		data = received.toByteArray();
		if(iPath == 1){
			zipData = new ZipTransferObject();
			zipData.serverConn = this;
			zipData.zipData = data;
			FromServer.getRealTimeZipQueue().add(zipData);
		}else{
			FromServer.getBacklogZipQueue().add(data);
		}
		LogManager.addToFileLog("<ServerConnector> ZIP Size : " + size + " bytes end download " + Settings.zipFileType + " " + Settings.zipFileExchange + " " + Settings.zipFile);
		tempData = null;
		data = null;
	}

	public void readZipHeader() throws Exception {
		buffer = new com.pelrivo.regional.system.StringBuilder(64);
		if (in == null) {
			throw new IOException();
		}

		int i = in.read();
		if (i != -1) {
		} else {
			throw new IOException();
		}

		char ch = (char) i;
		while (ch != '\n') {
			// if no data, socket is disconnected
			buffer.append(ch);
			i = in.read();
			if (i != -1) {
				ch = (char) i;
			} else {
				throw new IOException();
			}
		}
		lLastUpdated = System.currentTimeMillis();
		FromServer.getBacklogZipQueue().add(buffer.toString());
		if(Settings.server == 3)
			LogManager.addToServerLog("ZIP Header "+buffer.toString());
		LogManager.addToFileLog("ZIP Header "+buffer.toString());
		buffer = null;
	}

	public String readLine() throws Exception {
		String sResult;
		int i = in.read();
		if (i != -1) {
		} else {
			throw new IOException();
		}
		char ch = (char) i;

		if (ch == 'Z') { //read zip
			readZip();
			return null;
		} else if (ch == 'z') { //read zip header
			readZipHeader();
			return null;
		}

		buffer = new com.pelrivo.regional.system.StringBuilder(64);
		while (ch != '\n') {
			// if no data, socket is disconnected
			buffer.append(ch);
			i = in.read();
			if (i != -1) {
				ch = (char) i;
			} else {
				throw new IOException();
			}
			if (in == null) {
				throw new IOException();
			}
		}
		sResult = buffer.toString();
		lLastUpdated = System.currentTimeMillis();
		iReceived++;
		return sResult;
	}

	public void checkTimer() {
		long now = System.currentTimeMillis();
		if ((now - lLastUpdated) >= iTimeOut) {
			close(sServerDescription
					+ " Read Time Out " + (now - lLastUpdated) + ", Now = " + now + ", getLastUpdated() = " + lLastUpdated);
		}
	}

	public Socket createSocket(String ip, int port) throws Exception {

		if (Settings.USE_PROXY == 1) {
			CProxy.setDefaultProxy(Settings.PROXY_IP, Settings.PROXY_SOCKS_PORT);
			Socket socket = new SocksSocket(ip, port);
			return socket;
		} else {
			Socket socket = new Socket(ip, port);
			return socket;
		}
	}

	public void sendSystemMsg(String sMessage) {
		if(Settings.isAlertingEnabled) {
			if (Settings.analyser) {

				Pusher.sendSystemMessage(new ClientMessage(1, null, null, sMessage, 0));
				LogManager.addToServerLog(sMessage);
			} else if (Settings.server == 3) {
				DataDisintegrator ds = new DataDisintegrator("\u0002");
				ds.setData(sMessage);
				FrameAnalyser.sendSMS(ds.getData());
				LogManager.addToServerLog(sMessage);
				ds = null;
			}
		}
	}

	public void resetCurrentServerIP() {
		currentServer = -1;
		primaryConnectionMonitor = null;
		
		if(Pelrivo.getSharedInstance().serverBConnector != null) {
			Pelrivo.getSharedInstance().serverBConnector.close("Switch to Primary IP");
		}
	}

	public void sendExchangeRequestsManually(short type) {
		String sRequest = null;
		if(Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager){
			int exchangeConnections = Settings.getInt("EXCHANGE_CONNECTIONS");
			for(int i=0; i<exchangeConnections; i++) {
				if (type == 40) {
					sRequest = "40\u000228\u0019" + Settings.getString("EXCHANGE_" + i);
					LogManager.addToClientLog("<SC> Sending Add Exchange Request for " + Settings.getString("EXCHANGE_" + i));
					this.write(sRequest);
				} else {
					sRequest = "41\u000228\u0019" + Settings.getString("EXCHANGE_" + i);
					LogManager.addToClientLog("<SC> Sending Remove Exchange Request for " + Settings.getString("EXCHANGE_" + i));
					this.write(sRequest);
					
					sRequest = "40\u000233\u0019" + Settings.getString("EXCHANGE_" + i); //add announcement request on remove
					LogManager.addToClientLog("<SC> Sending Add Exchange Announcement Request for " + Settings.getString("EXCHANGE_" + i));
					this.write(sRequest);				}
				sRequest = null;
			}
		}
	}

	public void sendExchangeRequestsManually(short type, String sExchange) {
		String sRequest = null;
		String[] sExchList = sExchange.split(",");
		if(Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager){
			for(int i=0; i<sExchList.length; i++) {
				if (type == 40) {
					sRequest = "40\u000228\u0019" + sExchList[i];
					LogManager.addToServerLog("<SC> Sending Add Exchange Request for " + sExchList[i]);
					this.write(sRequest);
				} else {
					sRequest = "41\u000228\u0019" + sExchList[i];
					LogManager.addToServerLog("<SC> Sending Remove Exchange Request for " + sExchList[i]);
					this.write(sRequest);

					sRequest = "40\u000233\u0019" + sExchList[i]; //add announcement request on remove
					LogManager.addToServerLog("<SC> Sending Add Exchange Announcement Request for " + sExchList[i]);
					this.write(sRequest);
				}
			}
			sRequest = null;
			sExchList = null;
		}
	}

}
