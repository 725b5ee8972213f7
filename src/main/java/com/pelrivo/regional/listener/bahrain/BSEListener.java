/*
 * Entry point of the listener process. init fixes the role flags, loads listener.ini, opens the
 * logs, copies config values and JVM system properties into Settings, and registers a shutdown
 * hook; createThreads then starts the exchange connector and the analysing, sending, pushing,
 * restart and client-connection workers, plus a GUI unless the LinuxServer property is set. init
 * must run first because the workers are built from the Settings it fills.
 */
package com.pelrivo.regional.listener.bahrain;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.ClientConnector;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.common.SnapshotSender;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.netmon.NetMonConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class BSEListener extends PelrivoServer {

	public BSEListener() {
		init();
		createThreads();
	}
	
	private void createThreads(){
		if (Settings.netMonEnabled) {
			NetMonConnector.getSharedInstance().init("ANALYSER_"+System.getProperty("Exchange"));
		}
		
		// Only one connector slot; MODE S builds it in server mode with a one-element array
		// holding null in place of exchange IPs, MODE C connects to the EXCHANGE_IP list, and any
		// other MODE leaves the slot null.
		int	exchangeConnections = 1;
		Pelrivo.getSharedInstance().serverConnectors = new ServerConnector[exchangeConnections];
		if(Settings.getString("MODE").trim().equalsIgnoreCase("S")){
			Pelrivo.getSharedInstance().serverConnectors[0] = new BSEConnector(new String[1], Settings.getInt("EXCHANGE_CONNECT_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true);  //Message Extractor from Feeds
		}
		
		if(Settings.getString("MODE").trim().equalsIgnoreCase("C")){
				Pelrivo.getSharedInstance().serverConnectors[0] = new BSEConnector(Settings.getString("EXCHANGE_IP").split(","), Settings.getInt("EXCHANGE_CONNECT_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false);  //Message Extractor from Feeds
		}

		new FrameAnalyser(); // Message Analyser
		new SnapshotSender(); // Analysed Msg Sender
		new Pusher(); // Streaming Data Extractor
		new RestartTimer();
		new ClientConnector(Settings.getString("PELRIVO_SERVER_IP").split(","), 
				Settings.getInt("PELRIVO_SERVER_PORT"), 
				"PELRIVO SERVER", 
				Settings.EXCHANGE_TIMEOUT);		
		
		// OS is set to 1 in init when the LinuxServer property is present, which suppresses the
		// GUI.
		if (Settings.OS == 0){
			new BSEGUIManager(1);
		}

	}

	private void init(){
		Pelrivo.EXCHANGE = "BSE";
		// These fixed role flags are assigned before the ini file is loaded.
		Settings.server 				= 2;
		Settings.isExchangeFeed 		= true;
		Settings.forSattelite		 	= true; 
		Settings.isBackOfficeServer 	= true;
		Settings.analyser 				= true;
		Settings.CLIENT_TIMEOUT 		= 60000;

		Settings.Load("./config/listener.ini");

		new LogManager(false);
		LogManager.createServerLogFile("LSTNR");
		LogManager.createClientLogFile("LSTNR");

		Settings.downhour 			= Settings.getInt("DOWN_HOUR");
		Settings.downminutes 		= Settings.getInt("DOWN_MINUTES");
		Settings.EXCHANGE_TIMEOUT	= Settings.getInt("EXCHANGE_TIMEOUT");
		Settings.OPEN_TIMEOUT		= Settings.getInt("OPEN_TIMEOUT");
		Settings.serverName 		= Settings.getString("SERVER_NAME");
		Settings.netMonEnabled		= Settings.getInt("NET_MON_ENABLED") == 1;

		if (Settings.netMonEnabled) {
			Settings.netMonIP = Settings.getString("NET_MON_IP");
			Settings.netMonPort	 = Settings.getInt("NET_MON_PORT");
		}

		// Presence alone matters for LogFeed, Alert and LinuxServer; ExInterval must be an integer
		// or parseInt throws out of the constructor.
		if(System.getProperty("LogFeed")!= null){
			Settings.LOG_FEED =1;
		}

		if(System.getProperty("ExInterval")!= null){
			Settings.dataExtractInterval = Integer.parseInt(System.getProperty("ExInterval"));
		}

		if(System.getProperty("Alert")!= null){
			Settings.isAlertingEnabled = true;
		}

		if(System.getProperty("LinuxServer")!= null){
			Settings.OS =1;
			// Sends both standard output and standard error to cm.out in the working directory.
			if(System.getProperty("RedirectOut")!= null){
				try{
					PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
					System.setOut(p);
					System.setErr(p);
					p = null;
				} catch (Exception e) {}
			}
		}

		Pelrivo.getSharedInstance().setServer(this);
		addExitThread();
	}

	public static void main(String[] args) {
		new BSEListener();
	}

	/**
	 * Only the message text goes to the client's outbox.
	 */
	public void addToClientOutBox(Client client, ClientMessage clientMessage) {
		client.addToOutBox(clientMessage.sMessage);
	}

	private static void addExitThread() {
		// The hook has an empty body, so shutdown performs nothing extra here.
		Thread t = new Thread() {
			public void run() {
			}
		};
		Runtime.getRuntime().addShutdownHook(t);
	}
	
}
