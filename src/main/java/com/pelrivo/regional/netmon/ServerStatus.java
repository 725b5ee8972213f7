/*
 * Runs a background thread that wakes every 20 seconds and reports server health. Each cycle it
 * samples JVM heap figures, queue sizes, frame, client and thread counts, and the status and trade
 * count of every exchange. Each sample becomes a semicolon-separated record that is handed to the
 * shared NetMonConnector under a key made from the property code, or from the exchange and the
 * market-status code. The constructor starts the thread, so creating an instance begins reporting
 * at once.
 */
package com.pelrivo.regional.netmon;

import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.system.ThreadCounter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Class ServerStatus.
 */
public class ServerStatus extends Thread {

	
	/**
	 * Groups thousands and keeps two decimals, so 1536.5 prints as "1,536.50".
	 */
	private DecimalFormat heapFormat = new DecimalFormat("#,##0.00");
    
    /**
     * Filled by getExchanges on each cycle from the MarketDataStore.
     */
    private Hashtable exchangeDataStores;
    
	public ServerStatus() {
		// Priority 8 is above the default of 5, so the monitor still gets CPU time when the server
		// is busy.
		setPriority(8);
		start();
	}

	@Override
	public void run() {
		// The loop never sets isActive to false, so it ends only when an exception escapes from
		// setServerdata, setMarketStatusData or getExchanges. The counter is then lowered on the
		// way out.
		ThreadCounter.count++;
		boolean isActive = true;

		try {

			while (isActive) {
				setHeap();
				setServerdata();
				setMarketStatusData();
			
				// 20000 ms gives one full report about every 20 seconds, plus the time the
				// sampling itself takes.
				sleepThread(20000);
			}
		} catch (Exception e) {

		}
		ThreadCounter.count--;
	}

	/**
	 * An interrupt only cuts the sleep short, because the exception is swallowed and the caller's
	 * loop carries on.
	 */
	public void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}
	
	
	private void setHeap(){
		StringBuilder sBuilder = null;
		try{
		float total = Runtime.getRuntime().totalMemory();
        float free = Runtime.getRuntime().freeMemory();
        // Share of the allocated heap in use. For example, total 200 MB and free 50 MB gives (150
        // * 100) / 200 = 75.00.
        float utilizationPct = (total-free)*100f/(total);
        float Percentage = 0f;
        // heap messages are sent with record type 17
        sBuilder = new StringBuilder();
    	// Every heap and server record has the form "17;code;value;status".
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.MAX_HEAP_SIZE);
    	sBuilder.append(";");
    	// The long division drops the fraction before formatting, so 1023.9 MB reports as
    	// "1,023.00".
    	sBuilder.append(heapFormat.format(Runtime.getRuntime().maxMemory() / (1024L * 1024L)));
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.MAX_HEAP_SIZE),sBuilder.toString());
    	sBuilder = null;
    	Percentage = utilizationPct;
        sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.HEAP_SIZE);
    	sBuilder.append(";");
    	// Float division keeps the fraction of the currently allocated heap, in MB.
    	sBuilder.append(heapFormat.format(total / (1024f * 1024f)));
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.HEAP_SIZE),sBuilder.toString());
    	sBuilder = null;
    	// Compares used bytes with the maximum heap, not the allocated heap. For example, with a
    	// 1024 MB maximum and a threshold of 0.8, usage above 819.2 MB sends STATUS_WARNING with
    	// the same percentage.
    	if((total-free)> (Runtime.getRuntime().maxMemory()*Settings.heapThreshold)){
    		sBuilder = new StringBuilder();
        	sBuilder.append(17);
        	sBuilder.append(";");
        	sBuilder.append(NetMonMeta.HEAP_UTILIZATION);
        	sBuilder.append(";");
        	sBuilder.append(heapFormat.format(Percentage));
        	sBuilder.append(";");
        	sBuilder.append(NetMonMeta.STATUS_WARNING);
        	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.HEAP_UTILIZATION),sBuilder.toString());
        	sBuilder=null;
    	}else{
    		sBuilder = new StringBuilder();
        	sBuilder.append(17);
        	sBuilder.append(";");
        	sBuilder.append(NetMonMeta.HEAP_UTILIZATION);
        	sBuilder.append(";");
        	sBuilder.append(heapFormat.format(Percentage));
        	sBuilder.append(";");
        	sBuilder.append(NetMonMeta.STATUS_OK);
        	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.HEAP_UTILIZATION),sBuilder.toString());
        	sBuilder=null;
    	}

		}catch(Exception e){
			
		}
		
	}
	
	
	private void setServerdata(){
		StringBuilder sBuilder = null;
		
		// This method has no catch, so a failure here leaves run's loop and stops the thread.
		sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.IN_QUEUE_SIZE);
    	sBuilder.append(";");
    	// Reports the number of frames waiting in the incoming queue at the moment of sampling.
    	sBuilder.append(FromServer.getFrameQueue().size());
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.IN_QUEUE_SIZE),sBuilder.toString());
    	sBuilder = null;
    	
    	sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.OUT_QUEUE_SIZE);
    	sBuilder.append(";");
    	sBuilder.append(ToClients.getSharedInstance().size());
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.OUT_QUEUE_SIZE),sBuilder.toString());
    	sBuilder = null;
    	
    	sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.FRAMES_RECEIVED);
    	sBuilder.append(";");
    	sBuilder.append(PelrivoServer.FRAME_RECIEVED);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.FRAMES_RECEIVED),sBuilder.toString());
    	sBuilder = null;
    	
    	sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.NO_OF_CLIENTS);
    	sBuilder.append(";");
    	sBuilder.append(PelrivoServer.NO_OF_CLIENTS);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.NO_OF_CLIENTS),sBuilder.toString());
    	sBuilder = null;
    	
    	sBuilder = new StringBuilder();
    	sBuilder.append(17);
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.NO_OF_THREADS);
    	sBuilder.append(";");
    	// activeCount is the JVM's estimate of live threads in this thread's group.
    	sBuilder.append(Thread.activeCount());
    	sBuilder.append(";");
    	sBuilder.append(NetMonMeta.STATUS_OK);
    	NetMonConnector.getSharedInstance().setData(String.valueOf(NetMonMeta.NO_OF_THREADS),sBuilder.toString());
    	sBuilder = null;
	}
	
	
	
	private void setMarketStatusData(){
		StringBuilder sBuilder = null;
	    
	    // getExchanges builds a fresh list each cycle, so removing items from the front here
	    // affects no shared state.
	    ArrayList mktStatus = getExchanges();
	    
	    MktStatusObj mktStatusObj = null;
	    while(!mktStatus.isEmpty()){
	    	// remove(0) takes the exchanges in the order the Hashtable enumeration returned them.
	    	mktStatusObj = (MktStatusObj) mktStatus.remove(0);
	    	sBuilder = new StringBuilder();
	    	sBuilder.append(NetMonMeta.MKT_STATUS);
	    	sBuilder.append(";");
	    	sBuilder.append(NetMonMeta.NO_OF_THREADS);
	    	sBuilder.append(";");
	    	sBuilder.append(mktStatusObj.getExchange());
	    	sBuilder.append(";");
	    	sBuilder.append(NetMonMeta.COMP_IP);
	    	sBuilder.append(";");
	    	sBuilder.append(mktStatusObj.getMktStatus());
	    	sBuilder.append(";");
	    	sBuilder.append(NetMonMeta.XML);
	        sBuilder.append(";");
	        sBuilder.append(mktStatusObj.getNoOfTrades());
	        sBuilder.append(";");
	    	sBuilder.append(NetMonMeta.STATUS_OK);
	    	// The key adds ":25" after the exchange name, so each exchange gets its own entry.
	    	NetMonConnector.getSharedInstance().setData(mktStatusObj.getExchange()+":"+NetMonMeta.MKT_STATUS,sBuilder.toString());
	    	
	    	sBuilder = null;
	    	mktStatusObj = null;
	    }
	    mktStatus = null;
	}
	
	private ArrayList getExchanges(){
		String exchange;
	    ExchangeDataStore exDataStore;
	    int marketStatus = -1;
	    int noOfTrades = -1;
	    MktStatusObj mktStatusObj =  null;
	    ArrayList mktStatusVec =  new ArrayList();
	    // The map is kept in a field but is read again on every call.
	    exchangeDataStores = MarketDataStore.getSharedInstance().getExchangeDataStores();
	    Enumeration keys = exchangeDataStores.keys();
	    while (keys.hasMoreElements()){
	        exchange = (String) keys.nextElement();
	        exDataStore = (ExchangeDataStore) exchangeDataStores.get(exchange);
	        // -1 in marketStatus and noOfTrades is only the starting value; each exchange
	        // overwrites both before its record is built.
	        marketStatus = exDataStore.getMarket().marketStatus;
	        noOfTrades = exDataStore.getMarket().noOfTrades;
	        mktStatusObj = new MktStatusObj(exchange,marketStatus,noOfTrades);
	        mktStatusVec.add(mktStatusObj);
	        exDataStore = null;
	        exchange = null;
	        mktStatusObj = null;
	    }
	    return mktStatusVec;
	}
	}
