/*
 * Broadcasts an exchange's market time as a frame every ten seconds. Each instance registers
 * itself by exchange name and starts its own thread on construction. While the exchange store
 * reports status 1 the time is GMT; otherwise it is the local clock shifted by an offset that
 * setTime derives from a feed time.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class Timer extends Thread{

	/**
	 * Shared across instances and keyed by exchange name; a later Timer for the same exchange
	 * replaces the earlier entry.
	 */
	private static	Hashtable 		timerMap			= new Hashtable();

	private String					sExchange;
	private String					sExchangeCode;
	private SimpleDateFormat 		formatter 			= null;
	private DecimalFormat 			decimalformatter 	= null;
	private String 					sMarketTime 		= "000000";
	private int 					offSet 				= 0;
	private ServerConnector 		oParent 			= null;
	
	public Timer (String exchange, String exchangeCode, ServerConnector parent){
		oParent = parent;
		formatter = new SimpleDateFormat ("HHmmss");
		decimalformatter = new DecimalFormat ("000000");
		sExchange = exchange;
		sExchangeCode = exchangeCode;
		timerMap.put(exchange, this);
		setPriority(Thread.MAX_PRIORITY-2);
		start();
	}

	/**
	 * Any failure, including no Timer registered for the exchange or a non-numeric time, is
	 * swallowed, so the offset stays as it was.
	 */
	public static void setTime(String exchange, String sTime){
		try {
			((Timer) timerMap.get(exchange)).setTime(sTime);
		}catch(Exception ex){}
	}
	
	public void setTime(String sTime){
		int time = Integer.parseInt(sTime);
		int mcTime = Integer.parseInt(formatter.format(new Date()));
		// The offset is the gap between the two HHmmss values in seconds. For example,
		// 093000 against 092500 gives 300, so a local "092600" is sent as "093100".
		offSet = toSeconds(time) - toSeconds(mcTime);
		sMarketTime = sTime;
	}

	public void run(){
		Market market = null;
		String sData = null;
		ThreadCounter.count ++;

		while (true){

			try{
				// Built once and reused; if the exchange store is not ready yet the exception is
				// swallowed and creation is retried on the next ten-second pass.
				if (market == null){
					market = new Market(sExchange, sExchangeCode, MarketDataStore.getSharedInstance().getExchangeDataStore(sExchange).excgDecimalCorrFactor);
				}
				
				if (MarketDataStore.getSharedInstance().getExchangeDataStore(sExchange).market.marketStatus == 1){
					market.marketTime = Constants.getGMTHHmmss();
				}else{
					int secs = toSeconds(Integer.parseInt(formatter.format(new Date()))) + offSet ;
					// Wraps the result into 0..86399 seconds: for example -300 becomes 86100,
					// which the next step formats as 235500.
					secs = ((secs % 86400) + 86400) % 86400;
					int time = (secs / 3600) * 10000 + (secs / 60 % 60) * 100 + secs % 60;
					market.marketTime = decimalformatter.format(time);
				}

				sData = market.getFrame(null, Settings.forSattelite);

				if (sData != null){
					FromServer.getFrameQueue().add(new ServerMessage(1, sData));
				}
				sData = null;
				
				if (oParent != null){
					oParent.checkTimer();						
				}

			}catch (Exception e){}

			// Sleeps even after a failed pass, so an error never makes the loop spin.
			sleepThread(10000);
		}
	}

	private static int toSeconds(int hhmmss){
		return (hhmmss / 10000) * 3600 + (hhmmss / 100 % 100) * 60 + hhmmss % 100;
	}

	private void sleepThread(int iTime){
		try{
			Thread.sleep(iTime);
		}catch (Exception e){}
	}
}
