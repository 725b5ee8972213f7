/*
 * Turns each tag-value feed frame for one exchange into update frames for the market, a
 * sub-market, a stock, a trade, up to ten indices and an announcement, and queues them on the
 * shared server frame queue. processFrame(String) hands the raw text to the FeedAnalyzer with the
 * separator ";\n". The private processFrame then reads single tags back through the analyzer,
 * fills fresh Stock, Trade, Announcement and Index objects, and returns the frame's sequence
 * number, which the public method stores in the analyzer. The Market and the sub-market map are
 * created on the first frame and kept afterwards, so statuses, times and dates carry over from
 * frame to frame.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Callers drive this class only through processFrame(String). One instance keeps one Market and
 * its sub-markets for as long as it lives.
 */
public class BSEFrameProcessor extends Thread implements FeedAnalyzerInterface{

    /**
     * Holds the current frame's tag values, the last stored sequence number, the exchange identity
     * and symbol map, and the helpers that build depth levels and indices.
     */
    private FeedAnalyzer feedAnalyzer;

    /**
     * An int copied from Settings when the instance is created, so later changes to the setting do
     * not reach this processor. Every price-like tag is multiplied by it before it is stored. With
     * a factor of 100, a tag value of 12.5 becomes 1250.
     */
    private int decimalCorrFactor = Settings.decimalCorrFactor;

	/**
	 * Created lazily on the first frame and never replaced, so market-wide counters and status
	 * persist between frames.
	 */
	Market market = null;	
	/**
	 * Sub-markets keyed by the one-letter IDs that getSubMarket returns, filled only through
	 * addSubMarket.
	 */
	Map <String, Market> subMarkets = null;
	
	 /**
	  * Sub-market keys returned by getSubMarket for the numeric market IDs 510, 515, 516 and 512.
	  */
	 private static final String regular = "R";
	 private static final String ipo = "I";	
	 private static final String oddlot = "O";
	 private static final String wholeNone= "W";
	 private static final String marketSeperator = "`";
		    
    public BSEFrameProcessor(FeedAnalyzer feedAnalyzer){
        System.out.println("BSEFrameProcessor created");
        this.feedAnalyzer = feedAnalyzer; 
    }
    
    
    /**
     * Entry point for one raw frame. A null frame or one of a single character is ignored entirely
     * and leaves the stored sequence number untouched.
     */
    public void processFrame(String sFrame) {
        if ((sFrame != null) && (sFrame.length() > 1)) {
            int sequence=0;
            try {
                feedAnalyzer.disintegrateFrame(sFrame, ";\n");
                sequence = processFrame();
                // Logs a gap only when both the stored and the new number are positive and the new
                // one is not exactly one higher. For example, stored 41 and new 43 logs "41 < 43",
                // while stored 41 and new 42 logs nothing.
                if ((feedAnalyzer.getSequenceNo() != (sequence - 1)) && (feedAnalyzer.getSequenceNo() > 0) && (sequence > 0)) {
                    LogManager.addToServerLog("Frame out of sequence: " + feedAnalyzer.getSequenceNo() + " < " + sequence);
                }
                // The stored number is replaced by whatever the inner method returned, including
                // the value it returns from its early exit.
                feedAnalyzer.setSequenceNo(sequence);
            } catch (Exception e) {
                // Any exception from splitting or processing skips the sequence update and pauses
                // this thread for 100 ms before returning.
                sleepThread(100);
            }
            sFrame = null;
        }
    }		 
	
    /**
     * Reads the tags of the frame already given to the analyzer. It updates market and sub-market
     * status first, then, if the sequence is new, builds the stock, trade, index and announcement
     * objects and queues their frames in a fixed order. It returns the frame's sequence number
     * from tag 1, or 0 when that tag cannot be read.
     */
    private int processFrame() {
		Stock stock = null;
		Trade trade = null;
		Index[] indicies = new Index[10];
		Announcement ann = null;
		String sLine = null;
		String sData = null;
		
		boolean NetChangeUpdated  = false;
		boolean PctChangeUpdated  = false;
		
		String marketTime = null;
		String marketDate = null;
		float tradePrice = 0;
		int lastTradeQuantity = 0;
		
		
		// Both objects are created together, so a non-null market means subMarkets is non-null
		// too.
		if (market == null){
			market = new Market(decimalCorrFactor);
			subMarkets = new HashMap<String, Market>();
		}
		market.exchange = feedAnalyzer.getExchange();
		market.exchangeCode = "" + feedAnalyzer.getExchangeCode();
		
		// A new Announcement is made for every frame; it is published only if a URL or headline
		// was found.
		ann = new Announcement(feedAnalyzer.getExchange());
		ann.exchange = feedAnalyzer.getExchange();
		
		int sequence = 0;
		int marketStatus = 0;
		int tickerReason = 0;
		
		int marketId = 0;
		Market subMarket = null;
		String subMarketID = null;  	
		
		boolean subMarketUpdated = false;
		
		// Decode the market status.
		try{
			 // Tag 1002 carries a numeric market ID.
			 marketId = feedAnalyzer.getIntValue("1002");
		}catch (Exception e) {
			// -1 marks that tag 1002 could not be read. In that case only the whole-market status
			// branch runs below.
			marketId = -1;
		}
		 
		 // Three cases: no tag 1002 updates the main market, an ID of 510 or more updates a
		 // sub-market, and any other ID updates neither from tag 1003.
		 if (marketId == -1){
					try{
						marketStatus = feedAnalyzer.getIntValue("1003");
						if((marketStatus>=600)&&(marketStatus<=616)){
								market.marketStatus = feedAnalyzer.getMarketStatus(marketStatus);
								// Tag 1005 must hold at least 14 characters. The first eight
								// become the date and characters 8 to 13 the time; a shorter value
								// throws, and the catch leaves the rest of the block undone.
								marketTime = feedAnalyzer.getValue("1005").substring(8, 14);
								marketDate = feedAnalyzer.getValue("1005").substring(0,8);
								market.marketTime = marketTime;  
								Timer.setTime(feedAnalyzer.getExchange(), marketTime);
								market.marketDate = marketDate;
								} else
									marketStatus = 0;
					} catch (Exception e) {

					}						
		}else if (marketId >= 510){
				// addSubMarket creates the entry on first sight, so the lookup below finds it for
				// any ID that getSubMarket maps.
				subMarketID = getSubMarket(marketId);
				addSubMarket(subMarketID);
								
				 try{
				marketStatus = feedAnalyzer.getIntValue("1003");
				
					if((marketStatus>=600)&&(marketStatus<=616)){
							subMarket = subMarkets.get(subMarketID);
						
							subMarket.marketStatus = feedAnalyzer.getMarketStatus(marketStatus);
							marketTime = feedAnalyzer.getValue("1005").substring(8, 14);
							marketDate = feedAnalyzer.getValue("1005").substring(0,8);
							subMarket.marketTime = marketTime;      	
							Timer.setTime(feedAnalyzer.getExchange(), marketTime);
							subMarket.marketDate = marketDate;
						subMarketUpdated = true;
						
						// market takes status 2 if any sub-market has it, otherwise the status shared by all sub-markets
						if(subMarket.marketStatus == 2){
							market.marketStatus = subMarket.marketStatus;
						}else {
							int tempMarketStatus = -1;		
							Iterator it = subMarkets.keySet().iterator();
							for (; it.hasNext();) {
								String key = it.next().toString();								
								if(tempMarketStatus == -1){
									tempMarketStatus = subMarkets.get(key).marketStatus;
								}else {
									if(tempMarketStatus != subMarkets.get(key).marketStatus)
										tempMarketStatus = -2;
								}										
							}
							// Only a positive common status is copied, so mixed statuses (-2)
							// leave the market status as it was.
							if(tempMarketStatus > 0)
								market.marketStatus = tempMarketStatus;
						}											
						// The main market takes the sub-market's time and date whenever a
						// sub-market status in range arrives.
						market.marketTime =  marketTime;  
						Timer.setTime(feedAnalyzer.getExchange(), marketTime);
						market.marketDate = marketDate;
					}
				 } catch (Exception e) {
					 LogManager.addToServerLog(e);
				 }
		}
			
		try{
			tickerReason = feedAnalyzer.getIntValue("139");
		}catch (Exception e) {

		}
		
		try{
			// Tag 102 names the sub-market of the symbol in this frame. It overrides subMarketID,
			// and the sub-market is created if it is new.
			int marketID = feedAnalyzer.getIntValue("102");
			subMarketID = getSubMarket(marketID);
	    	addSubMarket(subMarketID);
		}catch (Exception e) {
		}
		
		// A sub-market already chosen from tag 1002 is kept even when tag 102 named a different
		// one.
		if(subMarketID != null && subMarket == null){
			subMarket = subMarkets.get(subMarketID); 
		}	
		
		// Applies only when the market status is still -1, the ticker reason is 371, and the
		// shared store reports status 3 or 4 for "BSE".
		if(market.marketStatus == -1 
				&& tickerReason == 371
				&&(MarketDataStore.getSharedInstance().getMarketStatus("BSE") == 3
						|| MarketDataStore.getSharedInstance().getMarketStatus("BSE") == 4)){
			// marketDate is read from tag 1005 above. Without it the status is left as it is.
			if (marketDate != null && !marketDate.equals(MarketDataStore.getSharedInstance().getMarketDate("BSE"))) {
				market.marketStatus = 2;
				
				if(subMarket != null){
					if(!subMarketUpdated)
						subMarket.marketStatus = 2;
				}
			}
		}

		try{
			// Tag 1 is the frame's sequence number. Without it the value stays 0.
			sequence =  feedAnalyzer.getIntValue("1");
		}catch (Exception e) {

		}
		
		// Frames that are not newer than the stored number stop here. Any market or sub-market
		// fields set above stay changed, but nothing is queued.
		if (sequence <= feedAnalyzer.getSequenceNo())
			return sequence;

		// A fresh Stock per frame, so fields without a tag keep whatever the Stock constructor
		// sets.
		stock = new Stock(decimalCorrFactor);
		
		stock.exchange = feedAnalyzer.getExchange();
		stock.exchangeCode = ""  + feedAnalyzer.getExchangeCode();
		stock.currency = feedAnalyzer.getsCurrency();
		try{
		    stock.symbol = feedAnalyzer.getValue("101");
		    // If the symbol map returns null, the symbol becomes null and no stock or depth frames
		    // are queued later.
		    if (feedAnalyzer.isMapSymbols())
		        stock.symbol = (String)feedAnalyzer.getSymbolMap().get(stock.symbol);
		}catch (Exception e) {
		}
		try{
		    // Each field below is read in its own try, so a tag that throws affects only its own
		    // field.
		    stock.turnover = feedAnalyzer.getDoubleValue("258") * decimalCorrFactor;
		}catch (Exception e) {
		}
		try{
		    stock.volume = feedAnalyzer.getLongValue("257");
		}catch (Exception e) {
		}

		try{
		    stock.tradeDate = feedAnalyzer.getValue("267").substring(0, 8);
		}catch (Exception e) {

		} 
		
 		  try{
 			  // Tag 117 is split like 1005: date from the first eight characters, time from
 			  // characters 8 to 13. It overwrites any time and date taken from tag 1005.
 			  marketTime = feedAnalyzer.getValue("117").substring(8, 14);
 				marketDate = feedAnalyzer.getValue("117").substring(0,8);
			  if(subMarket != null) {
				  subMarket.marketTime = marketTime;
			  }     	
				stock.tradeTime = marketTime;
		  }catch (Exception e) {

		  }
		  
		  try{
			  // Tag 409 is read twice. The stock keeps only a positive price, while the local
			  // tradePrice takes any value for the trade, which checks for a positive value later.
			  float floatValue = (float) feedAnalyzer.getDoubleValue("409");
		        if (floatValue > 0f)
		        	stock.tradePrice = floatValue * decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.symbolLastTradedPrice = (float)feedAnalyzer.getDoubleValue("281") * decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  tradePrice = (float)feedAnalyzer.getDoubleValue("409") * decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  // Tag 410 is handled the same way: the stock keeps only a positive quantity, and the
			  // local copy is used for the trade.
			  int lastQty	= (int) feedAnalyzer.getLongValue("410");
		        if (lastQty>0)
		        	stock.lastTradeQuantity = lastQty;
		    }catch (Exception e) {
		    }

		  try{
			  lastTradeQuantity	= (int) feedAnalyzer.getLongValue("410");
		    }catch (Exception e) {
		    }
		  
		  try{
			  int noOfTrades = feedAnalyzer.getIntValue("256");
		        if (noOfTrades>0)
		        	stock.noOfTrades =noOfTrades;
		    }catch (Exception e) {
		    }
		  
		  try{
			 stock.high = (float)feedAnalyzer.getDoubleValue("279")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.low = (float)feedAnalyzer.getDoubleValue("280")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  // processing ticker direction
		  String sChangeDir = null;
		  // A "-" in tag 129 negates both the net and percent change. Any other value, or a
		  // missing tag, leaves them positive.
		  int iChangeDir = 1;
		  try{
			  sChangeDir = feedAnalyzer.getValue("129");
		        if (sChangeDir.equals("-"))
		            iChangeDir = -1;
		    }catch (Exception e) {
		    }

		  sChangeDir = null;
		  try{
			  // Example with factor 1: tag 130 = 1.5 and tag 129 = "-" give a netChange of -1.5,
			  // and NetChangeUpdated records that the tag was present.
			  stock.netChange = (float)feedAnalyzer.getDoubleValue("130")* decimalCorrFactor;
			  stock.netChange = stock.netChange * iChangeDir;
			  NetChangeUpdated = true;
		    }catch (Exception e) {
		    }

		  try{
			  stock.percentChange = (float)feedAnalyzer.getDoubleValue("131")* decimalCorrFactor;
			  stock.percentChange = stock.percentChange * iChangeDir;
			  PctChangeUpdated = true;
		    }catch (Exception e) {
		    }
		  
		  // A zero net change forces the percent change to zero, whatever tag 131 held.
		  if (stock.netChange==0)
			  stock.percentChange = 0f;

		  try{
			  stock.previousClosed = (float)feedAnalyzer.getDoubleValue("261")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  float open = (float)feedAnalyzer.getDoubleValue("286")* decimalCorrFactor;
		        // A zero open price is ignored, so the Stock default stays.
		        if (open != 0)
		        	stock.todaysOpen = open;
		    }catch (Exception e) {
		    }

		  try{
			  stock.todaysClose = (float)feedAnalyzer.getDoubleValue("288")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.avgTradePrice = (float)feedAnalyzer.getDoubleValue("284")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.avgTradeVolume = (int)feedAnalyzer.getLongValue("283");
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.minPrice = (float)feedAnalyzer.getDoubleValue("437")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.maxPrice = (float)feedAnalyzer.getDoubleValue("438")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.highPriceOf52Weeks = (float)feedAnalyzer.getDoubleValue("277")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  
		  try{
			  stock.lowPriceOf52Weeks = (float)feedAnalyzer.getDoubleValue("278")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.PER = (float)feedAnalyzer.getDoubleValue("405")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.PBR = (float)feedAnalyzer.getDoubleValue("406")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.yield = (float)feedAnalyzer.getDoubleValue("407")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.bestAskPrice = (float)feedAnalyzer.getDoubleValue("110")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.bestAskQuantity = (int)feedAnalyzer.getLongValue("108");
		    }catch (Exception e) {
		    }


		  /**
		     * Market cap information is received at 408;
		     * the received value is divided by 1000 (rounded up to 2 decimals)
		     */
		  try{
			  // Example: tag 408 = 1234567 becomes 1234.567, which ROUND_UP (away from zero) turns
			  // into 1234.57, and that is then scaled. The value passes through float, so digits
			  // beyond float precision are lost.
			  stock.marketCap = (float)feedAnalyzer.getDoubleValue("408");
              stock.marketCap = (float) new BigDecimal(stock.marketCap).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_UP).doubleValue();
              stock.marketCap = (float)stock.marketCap * decimalCorrFactor;
		    }catch (Exception e) {
		    }


		  try{
			  stock.bestBidPrice = (float)feedAnalyzer.getDoubleValue("109")* decimalCorrFactor;
		    }catch (Exception e) {
		    }

		  try{
			  stock.bestBidQuantity = (int)feedAnalyzer.getLongValue("107");
		    }catch (Exception e) {
		    }

		  // The quantity is checked first, then the price. Ask quantity 0 with price 10 clears the
		  // price; price 0 with quantity 50 clears the quantity. Either way, both end at 0.
		  if (stock.bestAskQuantity==0)
			  stock.bestAskPrice = 0;
		  if (stock.bestAskPrice==0)
			  stock.bestAskQuantity = 0;

		  if (stock.bestBidQuantity==0)
			  stock.bestBidPrice = 0;
		  if (stock.bestBidPrice==0)
			  stock.bestBidQuantity = 0;

		  ////end of market data on symbol basis

		  ////market wide data
		  
		  try{
			  // Each pair reads the market tag first. If it throws, the sub-market tag in the same
			  // try is not read.
			  market.symbolsTraded = (int)feedAnalyzer.getIntValue("245");
			  if(subMarket != null)
				  subMarket.symbolsTraded = (int) feedAnalyzer.getIntValue("252");
		    }catch (Exception e) {
		    }
		  try{
			  market.noOfUps = (int)feedAnalyzer.getIntValue("413");
			  if(subMarket != null)
				  subMarket.noOfUps = feedAnalyzer.getIntValue("423");
		    }catch (Exception e) {
		    }
		  try{
			  market.noOfDown = (int)feedAnalyzer.getIntValue("416");
			  if(subMarket != null)
				  subMarket.noOfDown = feedAnalyzer.getIntValue("426");
		    }catch (Exception e) {
		    }
		  try{
			  market.noOfNoChange = (int)feedAnalyzer.getIntValue("419");
			  if(subMarket != null)
				  subMarket.noOfNoChange = (int)feedAnalyzer.getIntValue("429");
		    }catch (Exception e) {
		    }
		  try{
			  market.noOfTrades = feedAnalyzer.getIntValue("242");
			  if(subMarket != null)
				  subMarket.noOfTrades = feedAnalyzer.getIntValue("249");
		    }catch (Exception e) {
		    }
		  try{
			  market.volume = feedAnalyzer.getLongValue("243");
			  if(subMarket != null)
				  subMarket.volume = feedAnalyzer.getLongValue("250");
		    }catch (Exception e) {
		    }
		  try{
			  market.turnover = feedAnalyzer.getDoubleValue("244")* decimalCorrFactor;
			  if(subMarket != null)
				  subMarket.turnover = feedAnalyzer.getDoubleValue("251")* decimalCorrFactor;
		    }catch (Exception e) {
		    }
		  try{
		    	ann.symbol = feedAnalyzer.getValue("2000");
		    }catch (Exception e) {
		    }
		  try{
			  ann.announcementTime = feedAnalyzer.getValue("2001");
		    }catch (Exception e) {
		    }
		  try{
				ann.language = feedAnalyzer.getValue("2002");
		    }catch (Exception e) {
		    }
		  try{
			  ann.url = feedAnalyzer.getValue("2003");
		    }catch (Exception e) {
		    }
		  try{
			  // The value's bytes, in the platform default charset, are decoded as cp1256 and
			  // passed through UnicodeToNative. Any failure sets sLine to null, so the headline
			  // part is skipped.
			  sLine = new String(feedAnalyzer.getValue("2004").getBytes(), "cp1256"); 
		      sLine	= UnicodeToNative.getUnicodeString(sLine);
		    }catch (Exception e) {
		    	sLine = null;
		    }

		  if (sLine != null)
		        ann.headLine = sLine;

		  try{
			  sLine = new String(feedAnalyzer.getValue("2005").getBytes(), "cp1256"); 
			  sLine	= UnicodeToNative.getUnicodeString(sLine);
		    }catch (Exception e) {
		    	sLine = null;
		    }

		  // Tags 2005 and 2006 are appended to the headline in that order after 2004.
		  if (sLine != null)
		        ann.headLine += sLine;

		  try{
			  sLine = new String(feedAnalyzer.getValue("2006").getBytes(), "cp1256"); 
		      sLine	= UnicodeToNative.getUnicodeString(sLine);
		    }catch (Exception e) {
		    	sLine = null;
		    }

		  if (sLine != null)
		        ann.headLine += sLine;

		  // A trade is created only for these five ticker reasons. Other frames queue no trade
		  // frame.
		  if ((tickerReason == 371) ||
			  (tickerReason == 376) ||
				(tickerReason == 379) ||
			  (tickerReason == 372) ||
			  (tickerReason == 377)) {

		        trade = new Trade(decimalCorrFactor);
		        trade.exchange = feedAnalyzer.getExchange();
				trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();
				trade.symbol = stock.symbol;

			    if (marketTime != null)
			        trade.tradeTime = marketTime;
			    // Price and quantity are copied only when positive, so missing or zero tags leave
			    // the Trade defaults.
			    if (tradePrice>0) {
			        trade.tradePrice = tradePrice;
			    }
			    if (lastTradeQuantity > 0)
			        trade.tradeQuantity = lastTradeQuantity;

			    trade.sequance = sequence;
		        // The change is copied only if its tag was parsed; otherwise it is 0. The percent
		        // value is the one after the zero-net-change rule above.
		        if (NetChangeUpdated)
		        	trade.netChange = stock.netChange;
		        else
		        	trade.netChange = 0;

		        if (PctChangeUpdated )
		        	trade.percentChange = stock.percentChange;
		        else
		        	trade.percentChange = 0;
		        
		        // A trade also moves the market clock to the time from tag 117 or 1005, whichever
		        // was read last.
		        market.marketTime =  marketTime;  
		        Timer.setTime(feedAnalyzer.getExchange(), marketTime);
		        market.marketDate = marketDate;
		        if(subMarket != null) {
		        	subMarket.marketTime =  marketTime;
		        }
		  }
		  
		  boolean regularDepthUpdated = false;
		  boolean priceDepthUpdated = false;
		  boolean specialDepthUpdated = false;
		  
		  // Tag 1100 only needs to be present. Its value is not read.
		  if (feedAnalyzer.getTagValueStore().get("1100") != null){  // market depth data - symbol basis
				regularDepthUpdated = true;
		        stock.asks= new LinkedList<>();
		        //asks
		        stock.asks.add(feedAnalyzer.getBidAsk("1101", "1102", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1104", "1105", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1107", "1108", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1110", "1111", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1113", "1114", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1116", "1117", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1119", "1120", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1122", "1123", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1125", "1126", "###", decimalCorrFactor));
		        stock.asks.add(feedAnalyzer.getBidAsk("1128", "1129", "###", decimalCorrFactor));

		        stock.bids= new LinkedList<>();
		        //bids
		        stock.bids.add(feedAnalyzer.getBidAsk("1132", "1133", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1135", "1136", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1138", "1139", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1141", "1142", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1144", "1145", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1147", "1148", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1150", "1151", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1153", "1154", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1156", "1157", "###", decimalCorrFactor));
		        stock.bids.add(feedAnalyzer.getBidAsk("1159", "1160", "###", decimalCorrFactor));
		    }


		// For bids / ask variant
			if (feedAnalyzer.getTagValueStore().get("1250") != null){  // market depth data - symbol basis
				// Five bid and five ask levels, each from three tags passed in the order third,
				// first, second.
				priceDepthUpdated =true;
				stock.pricebids= new LinkedList<>();
				//pricebids
				stock.pricebids.add(feedAnalyzer.getBidAsk("1253", "1251", "1252", decimalCorrFactor));
				stock.pricebids.add(feedAnalyzer.getBidAsk("1256", "1254", "1255", decimalCorrFactor));
				stock.pricebids.add(feedAnalyzer.getBidAsk("1259", "1257", "1258", decimalCorrFactor));
				stock.pricebids.add(feedAnalyzer.getBidAsk("1262", "1260", "1261", decimalCorrFactor));
				stock.pricebids.add(feedAnalyzer.getBidAsk("1265", "1263", "1264", decimalCorrFactor));
				
				stock.priceasks= new LinkedList<>();
				//priceasks
				stock.priceasks.add(feedAnalyzer.getBidAsk("1269", "1267", "1268", decimalCorrFactor));
				stock.priceasks.add(feedAnalyzer.getBidAsk("1272", "1270", "1271", decimalCorrFactor));
				stock.priceasks.add(feedAnalyzer.getBidAsk("1275", "1273", "1274", decimalCorrFactor));
				stock.priceasks.add(feedAnalyzer.getBidAsk("1278", "1276", "1277", decimalCorrFactor));
				stock.priceasks.add(feedAnalyzer.getBidAsk("1281", "1279", "1280", decimalCorrFactor));
				
			}
			
			if (feedAnalyzer.getTagValueStore().get("1162") != null){  // market depth SP ask / bid data - symbol basis
				// The special book has ten ask and ten bid levels built like the regular book.
				specialDepthUpdated = true;
				
				stock.spasks= new LinkedList<>();
		        //special ask
		        stock.spasks.add(feedAnalyzer.getBidAsk("1163", "1164", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1166", "1167", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1169", "1170", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1172", "1173", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1175", "1176", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1178", "1179", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1181", "1182", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1184", "1185", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1187", "1188", "###", decimalCorrFactor));
		        stock.spasks.add(feedAnalyzer.getBidAsk("1190", "1191", "###", decimalCorrFactor));
		        
		        stock.spbids= new LinkedList<>();
		        //special bids
		        stock.spbids.add(feedAnalyzer.getBidAsk("1194", "1195", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1197", "1198", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1200", "1201", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1203", "1204", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1206", "1207", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1209", "1210", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1212", "1213", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1215", "1216", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1218", "1219", "###", decimalCorrFactor));
		        stock.spbids.add(feedAnalyzer.getBidAsk("1221", "1222", "###", decimalCorrFactor));
			}
			
		 // Each of the ten indices takes a fixed set of twelve tags and the frame's time. A null
		 // result is skipped when publishing.
		 indicies[0] = feedAnalyzer.getIndex("152", "153", "154", "160", "161", "162", "163", "164", "166", "167", "168", "169",marketTime, decimalCorrFactor);
	     indicies[1] = feedAnalyzer.getIndex("170", "171", "172", "178", "179", "180", "181", "182", "184", "185", "186", "187",marketTime, decimalCorrFactor);
	     indicies[2] = feedAnalyzer.getIndex("188", "189", "190", "196", "197", "198", "199", "200", "202", "203", "204", "205",marketTime, decimalCorrFactor);
	     indicies[3] = feedAnalyzer.getIndex("206", "207", "208", "214", "215", "216", "217", "218", "220", "221", "222", "223",marketTime, decimalCorrFactor);
	     indicies[4] = feedAnalyzer.getIndex("224", "225", "226", "232", "233", "234", "235", "236", "238", "239", "240", "241",marketTime, decimalCorrFactor);
	     
	     indicies[5] = feedAnalyzer.getIndex("500", "501", "502", "509", "510", "511", "512", "513", "515", "516", "517", "518",marketTime, decimalCorrFactor);
	     indicies[6] = feedAnalyzer.getIndex("600", "601", "602", "609", "610", "611", "612", "613", "615", "616", "617", "618",marketTime, decimalCorrFactor);
	     indicies[7] = feedAnalyzer.getIndex("700", "701", "702", "709", "710", "711", "712", "713", "715", "716", "717", "718",marketTime, decimalCorrFactor);
	     indicies[8] = feedAnalyzer.getIndex("800", "801", "802", "809", "810", "811", "812", "813", "815", "816", "817", "818",marketTime, decimalCorrFactor);
	     indicies[9] = feedAnalyzer.getIndex("900", "901", "902", "909", "910", "911", "912", "913", "915", "916", "917", "918",marketTime, decimalCorrFactor);
		 
		 //start breadcasting
		sData = null;
		// Frames are queued in this order: market, sub-market, stock quote, regular depth, price
		// depth, special depth, trade, indices, announcement. Each is wrapped as ServerMessage(1,
		// ...).
		sData = market.getFrame(null, Settings.forSattelite);
		if (sData != null){
			FromServer.getFrameQueue().add(new ServerMessage(1, sData));
		}
	  
		sData = null;
		
		if(subMarket != null){
			sData = subMarket.getFrame(null, Settings.forSattelite);
			if (sData != null){
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			}
			sData = null;
		}
		
		// The stock is always set by this point, so only a null symbol prevents the quote and
		// depth frames.
		if (stock != null){
			if (stock.symbol != null){
				// has to send stock update
				sData = stock.getFrame(null, 3, Settings.forSattelite, false);				
				if (sData != null){
					FromServer.getFrameQueue().add(new ServerMessage(1, sData));
				}
				sData = null;
								
				if(regularDepthUpdated){
					// Each depth book is sent only if its marker tag was present in this frame;
					// the getFrame argument differs per book: 7, 9 and 8.
					sData = stock.getFrame(null, 7, Settings.forSattelite, false);
					if (sData != null){
						FromServer.getFrameQueue().add(new ServerMessage(1, sData));
					}
					sData = null;
				}
				
				if(priceDepthUpdated){
					sData = stock.getFrame(null, 9, Settings.forSattelite, false);
					if (sData != null){
						FromServer.getFrameQueue().add(new ServerMessage(1, sData));
					}
					sData = null;
				}
				
				if(specialDepthUpdated){
					sData = stock.getFrame(null, 8, Settings.forSattelite, false);
					if (sData != null){
						FromServer.getFrameQueue().add(new ServerMessage(1, sData));
					}
					sData = null; 
				}
			}
		}
		
		if (trade != null) {
            // The trade exists only for the ticker reasons listed above.
            sData = trade.getFrame(10, null, Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }
		
		// Only the slots whose getIndex call returned an object produce a frame.
		for (int i = 0; i < indicies.length; i++) {
	        if (indicies[i] != null) {
	            sData = indicies[i].getFrame(4, null, Settings.forSattelite, true);
	            if (sData != null) {
	            	FromServer.getFrameQueue().add(new ServerMessage(1, sData));
	            }
	            sData = null;
	        }
	    }
		
		// An announcement with neither a URL nor a headline is dropped.
		if ((ann.url != null) || (ann.headLine != null)) {
			sData = ann.getFrame();
			if (sData != null){
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			}
			sData = null;
		}


		stock = null;
		trade = null;
		indicies = null;
		ann = null;
		sLine = null;
		sData = null;
		// The returned number is what the public processFrame stores as the last sequence.
		return sequence;
	}	

	/**
	 * Pauses the calling thread. An interrupt or any other exception ends the pause early without
	 * being reported.
	 */
	private void sleepThread(int iTime){
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Adds a sub-market once per ID. A null ID or an existing ID does nothing, so an existing
	 * entry keeps its state. subMarkets exists only after the first frame; a call before then ends
	 * in the outer catch.
	 */
	public void addSubMarket (String marketID){
		
		try {
		  	
		  	  	if ((marketID != null) && (!subMarkets.containsKey(marketID))){        	
		  	  	    Market subMarket = new Market(feedAnalyzer.getExchange(), "" + feedAnalyzer.getExchangeCode(), marketID,decimalCorrFactor); 
		  			subMarket.init();
		  			// New sub-markets start with status 3 until a status tag for them arrives.
		  			subMarket.marketStatus = 3;
		  			try {
						// Takes the time and date from tag 1005 when it can. Otherwise it copies
						// them from the main market and logs the exception.
						subMarket.marketTime = feedAnalyzer.getValue("1005").substring(8, 14);
						subMarket.marketDate = feedAnalyzer.getValue("1005").substring(0, 8);
					} catch (Exception e) {
						subMarket.marketTime = market.marketTime;
						subMarket.marketDate = market.marketDate;
						LogManager.addToServerLog(e);
					}
		  			subMarket.isSubMarket = true;
		  			subMarkets.put(marketID,subMarket);
		  	 	}
		  	
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	/**
	 * Maps the numeric IDs 510, 515, 516 and 512 to their one-letter keys. Any other ID gives
	 * null, which addSubMarket ignores.
	 */
	public String getSubMarket (int marketID){

		switch (marketID){
        case 510:        	
        	return regular;        	
        case 515:        	
        	return ipo;        	
        case 516:        	
        	return oddlot;        	
        case 512:        	
        	return wholeNone;        	
		}
		return null;
	}

	
}
