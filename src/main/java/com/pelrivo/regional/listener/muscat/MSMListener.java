/*
 * Starts the Muscat listener process, with main as the entry point. The constructor first runs
 * init, which fixes exchange flags, loads ./config/listener.ini, opens the logs and applies JVM
 * system properties, and then runs createThreads, which builds the socket server, the MSM
 * extractor and the shared analysis, snapshot, push and restart workers. Settings must be complete
 * before createThreads, because the extractor reads the interval as soon as it starts.
 */
package com.pelrivo.regional.listener.muscat;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.common.SnapshotSender;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.listener.GUIManager;
import com.pelrivo.regional.netmon.NetMonConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class MSMListener extends PelrivoServer {
	/**
	 * Set from LISTENER_PORT in init and passed to the Server in createThreads.
	 */
	private int iListenerPort = 0;

	public MSMListener() {		
		init();
		createThreads();
	}

	private void createThreads() {
		if(Settings.netMonEnabled){
			// The NetMon identity is "ANALYSER_" plus the Exchange system property, for example
			// ANALYSER_MSM when that property is MSM.
			NetMonConnector.getSharedInstance().init("ANALYSER_"+System.getProperty("Exchange"));
		}
		new Server(iListenerPort, "Listner.ServerSocket", 1);// Sockets creation
		new MSMDataExtractor();
		new FrameAnalyser();
		new SnapshotSender();//snapshot
		new Pusher();
		new RestartTimer();
		if (Settings.OS == 0) {
			// The GUI is created only when OS is still 0, meaning the LinuxServer property was not
			// given.
			new GUIManager(0);
		}
	}

	private void init() {
		Pelrivo.EXCHANGE = "MSM";
		// These flags are set in code before the config file is loaded.
		Settings.server = 2;
		Settings.isExchangeFeed = true;
		Settings.forSattelite = true;
		Settings.isBackOfficeServer = true;
		Settings.analyser = true;
		Settings.CLIENT_TIMEOUT = 30000;
		Settings.Load("./config/listener.ini");
		new LogManager(false);
		LogManager.createServerLogFile("LSTNR");
		LogManager.createClientLogFile("LSTNR");
		
		iListenerPort = Settings.getInt("LISTENER_PORT");
		
		Settings.downhour = Settings.getInt("DOWN_HOUR");
		Settings.downminutes = Settings.getInt("DOWN_MINUTES");
		
		Settings.EXCHANGE_TIMEOUT = Settings.getInt("EXCHANGE_TIMEOUT");
		Settings.OPEN_TIMEOUT = Settings.getInt("OPEN_TIMEOUT");
		Settings.serverName = Settings.getString("SERVER_NAME");		
		// Any value other than 1 in the config leaves monitoring off, and then the NetMon IP and
		// port are not read.
		Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1?true:false;
		if(Settings.netMonEnabled){
			Settings.netMonIP = Settings.getString("NET_MON_IP");
			Settings.netMonPort = Settings.getInt("NET_MON_PORT");
		}
		
		if(System.getProperty("LogFeed") != null)
			Settings.LOG_FEED = 1;//Feed by the application is to be logged
		if(System.getProperty("ExInterval") != null)
			Settings.dataExtractInterval = Integer.parseInt(System.getProperty("ExInterval"));
		
		if(System.getProperty("Alert") != null)
			Settings.isAlertingEnabled = true;

		if(System.getProperty("LinuxServer")!= null){
			Settings.OS = 1;
			// Output is redirected only on Linux servers; both streams go to cm.out in the working
			// directory, and a failure to open it leaves the console streams in place.
			if(System.getProperty("RedirectOut")!= null){
				try{			
					PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
					System.setOut(p);
					System.setErr(p);
					p = null;
				}catch(Exception ex){
				}
			}
		}
		Pelrivo.getSharedInstance().setServer(this); //Register this instance as the server.
		addExitThread();
	}

	public static void main(String[] args) {
		new MSMListener();
	}

	public void addToClientOutBox(Client client, ClientMessage clientMessage){
		// Only the message's sMessage string is queued for the client.
		client.addToOutBox(clientMessage.sMessage);
	}	
	private static void addExitThread() {
		Thread t = new Thread() {
			public void run() {
				
			}
		};
		Runtime.getRuntime().addShutdownHook(t);
	}
}
