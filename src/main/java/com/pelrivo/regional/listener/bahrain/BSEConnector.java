/*
 * Connector for one exchange feed: the constructor fills the inherited connection fields,
 * optionally opens a feed log, starts this thread, then creates the feed reader, analyzer and
 * Timer for the exchange.
 */
package com.pelrivo.regional.listener.bahrain;

import com.pelrivo.regional.listener.EFAConnector;
import com.pelrivo.regional.listener.FeedReader;
import com.pelrivo.regional.listener.Timer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class BSEConnector extends EFAConnector {

	/**
	 * The exchange array holds the name first and the exchange code second, so it needs at least
	 * two entries.
	 */
	public BSEConnector(String[] IPs, 
			int port, 
			String[] exchange, 
			int timeOut, 
			boolean serverMode){

		bServerMode				= serverMode;
		serverSocket 			= null;
		serverIPs 				= IPs;
		serverPort 				= port;
		serverName 				= exchange[0];
		iTimeOut 				= timeOut;
		isConnected 			= false;
		sExchange 				= exchange[0];
		
		Pelrivo.EXCHANGE = exchange[0];
		
		g_bLogEnabled = Settings.LOG_FEED == 1;
		try{
			// A log file failure is swallowed and the connector runs without a feed log.
			if (g_bLogEnabled) {
				g_oLogOut = new DataOutputStream(new FileOutputStream(getFileName()));
			}
			System.out.println("Creating Feed Log");
		}catch(Exception e){
		}

		Key = serverName + ":" + serverPort + ":" + 0;
		setPriority(Thread.MAX_PRIORITY-2);
		start();

		new FeedReader (this, exchange[0]);
		new BSEFeedAnalyzer();
		new Timer (exchange[0], exchange[1], this);
		if (bServerMode) {
			currentServer = 0;
		}
	}

}
