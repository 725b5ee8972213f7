/*
 * Polls two XML web services on a fixed interval and turns Muscat stock quotes, index values and a
 * market status record into frames for the outbound queue. The constructor starts the thread, and
 * run loops forever over extractStocks, extractIndicies and setMarket, then sleeps. Each extractor
 * streams its response with StAX, builds one Stock or Index per repeating record and queues a
 * ServerMessage for it. The marketStatus field is the only state shared between calls: setMarket
 * writes it and extractStocks reads it on the next pass.
 */
package com.pelrivo.regional.listener.muscat;

import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class MSMDataExtractor extends Thread{

	/**
	 * Both formats use the JVM default time zone and are only used by setMarket on this thread.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	/**
	 * Stays -1 until the first setMarket call, so the first extractStocks pass never zeroes any
	 * fields.
	 */
	int marketStatus = -1;
	
	public MSMDataExtractor(){		
		// Thread.MAX_PRIORITY is 10, so this runs at priority 8; the thread starts as soon as the
		// object is built.
		setPriority(Thread.MAX_PRIORITY - 2);
		start();
	}

	/** Main Extraction Process Loop */
	public void run() {
		ThreadCounter.count++;
		// Because stocks are read before setMarket runs, each stock pass uses the status computed
		// on the previous cycle.
		while (true) {
			extractStocks();
			extractIndicies();
			setMarket();
			// dataExtractInterval is in seconds; for example, 30 gives a 30000 ms pause between
			// cycles.
			sleepThread(Settings.dataExtractInterval * 1000);
		}
	}

	private void setMarket(){
		Market market = new Market("MSM", "M");
		market.marketDate = dateFormat.format(new Date());
		market.marketTime = timeFormat.format(new Date());
		// Shifts the local HHmmss time back four hours as a number, past midnight too. For example,
		// 134500 becomes 94500 and 013000 becomes 213000; the padding below turns 94500 into "094500".
		market.marketTime = "" + ((Integer.parseInt(market.marketTime) + 200000) % 240000);
		if (market.marketTime.length() <= 5) {
			market.marketTime = "0" + market.marketTime;
		}
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so 6 is Friday, which always gives status 3 whatever the
		// time.
		if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
			market.marketStatus = 3;
			marketStatus = 3;
		}else {
			// The shifted time is compared as an HHmmss number; for example, 060000 becomes 60000,
			// lies between 53000 and 90000 and gives status 2.
			int time = Integer.parseInt(market.marketTime);
			if (time > 50000 && time < 53000) {
				market.marketStatus = 1;
				marketStatus = 1;
			}else if (time > 53000 && time < 90000) {
				market.marketStatus = 2;
				marketStatus = 2;
			}else{
				market.marketStatus = 3;
				marketStatus = 3;
			}
		}
		MarketDataStore.getSharedInstance().setMarket("MSM", market);
		String sData = null;
		
		// The frame is queued only when getFrame returns a non-null string.
		sData = market.getFrame(null, Settings.forSattelite);
		
		if(sData != null)
			FromServer.getFrameQueue().add(new ServerMessage(1, sData));
		sData = null;
	}
	/** Sleep the current thread for time t*/
	private void sleepThread(long t) {
		try {
			Thread.sleep(t);
		} catch (Exception ex) {
			
		}
	}
	/** Extract Muscat Securities Market stocks */
	private void extractStocks(){
		XMLStreamReader parser = null;
		Stock stock = null;
		boolean END_DOCUMENT = false;
		String startElement = null;
		URL url = null;
		URLConnection urlConn = null;
		InputStream in = null;
		String sData = null;
		int count = 0;
		try {
			url = new URL("http://www.msm.gov.om/msmwebservices/marketwatch.asmx/GetAllCompanies?");
			urlConn = url.openConnection();
			// Reusing the poll interval as both timeouts keeps a stalled request from blocking the
			// loop much longer than one cycle.
			urlConn.setConnectTimeout(Settings.dataExtractInterval * 1000);
			urlConn.setReadTimeout(Settings.dataExtractInterval * 1000);
			in = urlConn.getInputStream();
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Turning off DTDs and external entities means the response is parsed only from its
			// own bytes.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			parser = factory.createXMLStreamReader(in);

			while (!END_DOCUMENT) {
				int eventType = parser.next();

				switch (eventType) {
					case XMLStreamConstants.START_ELEMENT:
						// Only the most recent element name is kept, so each text event is matched
						// to its enclosing tag.
						startElement = parser.getLocalName();
						break;
					case XMLStreamConstants.CHARACTERS:
						if (startElement == null) {
							break;
						}

						// A new SS_SYMBOL marks the start of the next company, so the finished
						// previous stock is flushed before a new one is built.
						if (startElement.equalsIgnoreCase("SS_SYMBOL")) {
							if (stock != null) {
								// A stock with no trades reports a trade price of 0 rather than
								// the closing price.
								if (stock.noOfTrades <= 0) {
									stock.tradePrice = 0.0f;
								}
								count++;
								stock.calculateChange();
								sData = stock.getFrame(null, 3,	Settings.forSattelite, false);
								
								if (sData != null)
									FromServer.getFrameQueue().add(
											new ServerMessage(1, sData));
								sData = null;
							}
							stock = new Stock("MSM", "M", 
									parser.getText(), MarketDataStore.getSharedInstance().getExchangeDataStore("MSM").excgDecimalCorrFactor);
						}else if (startElement.equalsIgnoreCase("EB_LAST_CLOSING")){
							stock.tradePrice = getFloat(parser.getText());
							// While marketStatus is 1, price, range, trade count, volume and
							// turnover are zeroed, but previous close, bid and offer are kept.
							if(marketStatus == 1){
								stock.tradePrice = 0;
							}
							stock.lastTradeQuantity = 0;
						}else if (startElement.equalsIgnoreCase("EB_CLOSE_PRICE")){
							stock.previousClosed = getFloat(parser.getText());
						}else if (startElement.equalsIgnoreCase("EB_HIGH_PRICE")){
							stock.high = getFloat(parser.getText());
							if(marketStatus == 1){
								stock.high = 0;
							}
						}else if (startElement.equalsIgnoreCase("EB_LOW_PRICE")){
							stock.low = getFloat(parser.getText());	
							if(marketStatus == 1){
								stock.low = 0;
							}
						}else if (startElement.equalsIgnoreCase("EB_EXECUTED")){
							stock.noOfTrades = getInt(parser.getText());
							if(marketStatus == 1){
								stock.noOfTrades = 0;
							}
						}else if (startElement.equalsIgnoreCase("EB_VOLUME")){
							stock.volume = getInt(parser.getText());
							if(marketStatus == 1){
								stock.volume = 0;
							}
						}else if (startElement.equalsIgnoreCase("EB_VOLUME_PRICE")){
							stock.turnover = getFloat(parser.getText());
							if(marketStatus == 1){
								stock.turnover = 0;
							}
						}else if (startElement.equalsIgnoreCase("EB_BID")){
							stock.bestBidPrice = getFloat(parser.getText());
						}else if (startElement.equalsIgnoreCase("EB_OFFER")){
							stock.bestAskPrice = getFloat(parser.getText());
						}
						break;

					case XMLStreamConstants.END_DOCUMENT:
						END_DOCUMENT = true;
						break;
					default:
						// Any other event, such as an end tag, clears the name so whitespace
						// between elements is not read as a field value.
						startElement = null;
						break;

				} // end switch statement

			}// end while loop
		} catch (Exception e) {
		}
		// If the connection failed, in is still null and the resulting exception is swallowed
		// here.
		try {
			in.close();
		} catch (Exception e) {
		}
		// The last record has no following SS_SYMBOL, so it is flushed here; this also runs after
		// a parse error, using whatever fields had been read.
		if (stock != null) {
			count++;
			if (stock.noOfTrades <= 0) {
				stock.tradePrice = 0.0f;
			}
			stock.calculateChange();
			sData = stock.getFrame(null, 3,	Settings.forSattelite, false);
			
			if (sData != null)
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
			sData = null;
		}
		parser = null;
		stock = null;
		startElement = null;
		url = null;
		urlConn = null;
		in = null;
		sData = null;
	}
	/** Extract Muscat Securities Indices */
	private void extractIndicies(){
		XMLStreamReader parser = null;
		boolean END_DOCUMENT = false;
		Index index = null;
		String startElement = null;
		int count = 0;
		URL url = null;
		URLConnection urlConn = null;
		InputStream in = null;
		String sData = null;		
		try {
			url = new URL("http://www.msm.gov.om/msmwebservices/marketwatch.asmx/GetCurrentIndecies?");
			urlConn = url.openConnection();
			urlConn.setConnectTimeout(Settings.dataExtractInterval * 1000);
			urlConn.setReadTimeout(Settings.dataExtractInterval * 1000);
			in = urlConn.getInputStream();
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			parser = factory.createXMLStreamReader(in);
			while (!END_DOCUMENT) {
				int eventType = parser.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					startElement = parser.getLocalName();					
					break;
				case XMLStreamConstants.CHARACTERS:
					if(startElement == null){
						break;
					}					
					// Same flush-on-next-record scheme as stocks: INDEXNAME closes the previous
					// index and starts a new one.
					if(startElement.equalsIgnoreCase("INDEXNAME")){
						if(index != null){
							count++;
							sData = index.getFrame(4, null, Settings.forSattelite, true);
							
							if(sData != null)
								FromServer.getFrameQueue().add(new ServerMessage(1, sData));
							sData = null;
						}
						index = new Index("MSM", "M", parser.getText(), 10, 0);
					}else if(startElement.equalsIgnoreCase("INDEX_VALUE")){
						index.indexValue = getFloat(parser.getText());						
					}
					break;
				case XMLStreamConstants.END_DOCUMENT:
					END_DOCUMENT = true;
					break;
				default:
					startElement = null;
					break;
				}
			}
		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		// Flushes the final index, which no later INDEXNAME would trigger.
		if(index != null){
			count++;
			sData = index.getFrame(4, null, Settings.forSattelite, true);
			
			if(sData != null)
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			sData = null;
		}
		parser = null;
		index = null;
		startElement = null;
		url = null;
		urlConn = null;
		in = null;
	}
	
	/**
	 * Returns 0 for null or unparsable text, so a bad field never ends the parse.
	 */
	private float getFloat (String s) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
		}
		
		return 0f;
	}
	
	/**
	 * Returns 0 for null, unparsable or out-of-range text.
	 */
	private int getInt (String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		
		return 0;
	}
	
}
