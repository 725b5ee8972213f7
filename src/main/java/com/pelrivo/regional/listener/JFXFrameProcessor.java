/*
 * Turns pipe-delimited JFX feed frames into market, trade, stock, order-depth, index and
 * announcement updates, and puts each encoded result on the shared FromServer queue. processFrame
 * checks the prefix and cuts off everything after the last '|'. It reads the record type from
 * field 4 and drops stale or repeated frames by the sequence number in field 3, which FeedAnalyzer
 * holds. It then creates the Market once and hands the split fields to one helper per record type.
 * Stocks and indexes live in Listener's shared hashes, so summaries and trades change those shared
 * objects in place before sending them.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Order;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class JFXFrameProcessor implements FeedAnalyzerInterface {

	/**
	 * Holds the frame sequence number, exchange, exchange code and currency that are read on every
	 * frame.
	 */
	private FeedAnalyzer feedAnalyzer;

	/**
	 * Created on the first in-sequence frame and reused afterwards, so market volume, turnover and
	 * trade count keep adding up across trades.
	 */
	Market market = null;

	/**
	 * Counts accepted trades and is written into each Trade's sequence field, separate from the
	 * feed's own trade numbering.
	 */
	private int tradeSequenceNo;
	/**
	 * Highest feed trade number accepted so far; it starts at 0, so a trade numbered 0 or below is
	 * dropped.
	 */
	private int lastTradeSequenceNo;

	/**
	 * CTOR
	 */
	public JFXFrameProcessor(FeedAnalyzer feedAnalyzer) {

		this.feedAnalyzer = feedAnalyzer;
		feedAnalyzer.setMapSymbols(true);

		try {
			// Removing the existing handlers first means a second processor replaces the log file
			// handler instead of adding another one.
			Handler ha[] = Logger.getLogger("test").getHandlers();
			for (int i = 0; i < ha.length; i++) {
				Handler handler = ha[i];
				Logger.getLogger("test").removeHandler(handler);
			}

			// Rotates across up to 10 files of 1 MB each; if the file cannot be opened, the
			// IOException is only printed and the logger keeps no handlers.
			FileHandler fh = new FileHandler("mylogs/jfxlistener.log", 1024 * 1024, 10);
			fh.setFormatter(new SimpleFormatter());
			Logger.getLogger("test").addHandler(fh);

			Logger.getLogger("test").setLevel(Level.ALL);

			Logger.getLogger("test").log(Level.INFO, "logging started......");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a JFX feed frame and dispatches it by record type.
	 * 
	 * @param sFrame
	 */
	public void processFrame(String sFrame) {

		// These locals are passed by value into the helpers, so anything a helper assigns to them
		// is not seen here.
		long newSeqNo = 0;
		int newTradeSeqNo = 0;
		char sCommandCode = ' ';
		String checkSum = null;
		String data[] = null;
		String marketTime = null;
		String symbol = null;
		int marketStatus = 0;

		Stock stock = null;
		Trade trade = null;
		Stock oldStock = null;
		Index index = null;
		Announcement ann = null;

		/**
		 * check is it relevant stream and ignore otherwise
		 */
		if (!sFrame.startsWith("JFX")) {
			System.out.println("Note : Not relevant information, " + sFrame);
			return;
		}

		try {
			/**
			 * Last position of DATA part
			 */
			int lastIndex = sFrame.lastIndexOf("|");
			// Example: "JFX|D|T|5|X0|1|C" becomes "JFX|D|T|5|X0|1", which gives command '0' and
			// sequence 5; a frame with no '|' throws here and is logged by the outer catch.
			sFrame = sFrame.substring(0, lastIndex);
			/**
			 * Split Data part into fields
			 */
			data = sFrame.split("[|]");

			/**
			 * RECORD TYPE
			 */
			sCommandCode = data[4].charAt(1);

			try {
				// An unparsable sequence becomes -1 and is then treated as out of sequence.
				newSeqNo = SharedMethods.longValue(data[3]);
			} catch (Exception e) {
				newSeqNo = -1;
			}

			// With last sequence 5: 4 is dropped as out of sequence, 5 is dropped as a
			// retransmission, and 7 is accepted even though 6 was never seen.
			if (newSeqNo == -1 || feedAnalyzer.getSequenceNo() > newSeqNo) {
				System.out.println("Note : Frame Out of Sequence, received seq = " + newSeqNo + ", last seq = "
						+ feedAnalyzer.getSequenceNo());
				LogManager.addToServerLog("<JFXFrameProcessor> Note : Frame Out of Sequence, received seq = "
						+ newSeqNo + ", last seq = " + feedAnalyzer.getSequenceNo());
				return;
			} else if (feedAnalyzer.getSequenceNo() == newSeqNo) {
				LogManager.addToServerLog("Note : Possible Retransmission, ignoring frame; seq = " + newSeqNo);
				System.out
						.println("<JFXFrameProcessor> Note : Possible Retransmission, ignoring frame; seq = " + newSeqNo);
				return;
			} else {
				// The sequence is stored before the record is parsed, so a frame that fails later
				// counts as a repeat if it is sent again.
				feedAnalyzer.setSequenceNo(newSeqNo);
			}

			/**
			 * init market
			 */
			if (market == null) {
				market = new Market();
				market.init();
				market.exchange = feedAnalyzer.getExchange();
				market.exchangeCode = "" + feedAnalyzer.getExchangeCode();
			}
			/**
			 * Market Time
			 */
			market.marketTime = data[2].trim();

			switch (sCommandCode) {
			case '0':
				/**
				 * Trading Status
				 */
				processTradingStatus(data, market, marketTime, marketStatus);
				sendMarketUpdateData();
				break;
			case '1':
				/**
				 * Trades
				 */
				if (market.marketStatus == 2) {
					/**
					 * Trade Status
					 */
					char tradeStatus = data[5].charAt(0);
					// Only trade status '0' is applied; other statuses are ignored.
					switch (tradeStatus) {
					case '0':
						/**
						 * Trade Add
						 */
						processTrades(data, trade, oldStock, symbol, newTradeSeqNo);
						break;
					default:
						break;
					}
				}
				break;
			case '2':
				/**
				 * Stock Summary
				 */
				processStockSummary(data, stock, symbol);
				break;

			case '3':
				/**
				 * Announcement
				 */
				processAnnouncement(data, ann);
				break;
			case '4':
				/**
				 * Not handled
				 */
				break;
			case '5':
				/**
				 * Index
				 */
				processIndex(data, index);
				break;
			default:
				LogManager.addToServerLog("," + sCommandCode + ", Invalid Record Type... FRAME = " + sFrame);
				break;
			}
		} catch (Exception e) {
			Logger.getLogger("test").log(Level.WARNING, e.getMessage());
		}

		stock = null;
		trade = null;
		index = null;
		marketTime = null;
		sCommandCode = ' ';
		data = null;
		ann = null;
	}

	/**
	 * Trading Status
	 * 
	 * @param data
	 * @param market
	 * @param marketTime
	 * @param marketStatus
	 */
	private void processTradingStatus(String[] data, Market market, String marketTime, int marketStatus) {
		/**
		 * Trading Status
		 */
		try {
			// A negative status changes nothing on the market and is logged as 0.
			marketStatus = SharedMethods.intValue(data[5]);
			marketTime = data[2];

			if (marketStatus > -1) {
				market.marketStatus = getMarketStatus(marketStatus);
				market.marketTime = marketTime;
				market.marketDate = data[1];
				Timer.setTime(feedAnalyzer.getExchange(), marketTime);
			} else {
				marketStatus = 0;
			}
		} catch (Exception e) {
			Logger.getLogger("test").log(Level.WARNING, e.getMessage());
		}
		// This sits outside the try, so the status line is logged even when parsing fails.
		LogManager.addToServerLog("<JFXFrameProcessor> Market Status : " + marketStatus + " " + marketTime);
	}

	/**
	 * Maps the feed's trading status code to the internal market status.
	 */
	public int getMarketStatus(int mktStatus) {
		int marketStatus;
		// Mapping: feed 2 gives 2, feed 4 gives 1, and feed 1, 3 or any other code gives 3.
		switch (mktStatus) {
		case 1:
			marketStatus = 3;
			break;
		case 2:
			marketStatus = 2;
			break;
		case 3:
			marketStatus = 3;
			break;
		case 4:
			marketStatus = 1;
			break;
		default:
			marketStatus = 3;
		}
		return marketStatus;
	}

	/**
	 * Trades
	 * 
	 * @param data
	 * @param trade
	 * @param oldStock
	 * @param symbol
	 * @param newTradeSeqNo
	 */
	private void processTrades(String[] data, Trade trade, Stock oldStock, String symbol, int newTradeSeqNo) {

		// Field 10 is the feed trade number, parsed with 0 as the default; only a number strictly
		// greater than the last accepted one goes through, e.g. after 40, 41 is kept and 40 is
		// dropped.
		newTradeSeqNo = SharedMethods.getIntValue(data[10], 0);

		/**
		 * Validate Sequence in trade, if sequence is not greater than last sequence
		 * ignore trade
		 */

		if (newTradeSeqNo <= lastTradeSequenceNo)
			return;

		lastTradeSequenceNo = newTradeSeqNo;
		tradeSequenceNo++;

		/**
		 * SYMBOL
		 */
		symbol = data[6].trim();

		/**
		 * PRE TRADE STOCK
		 */
		oldStock = (Stock) Listener.getStocksHash().get(symbol);

		trade = new Trade();

		trade.exchange = feedAnalyzer.getExchange();
		trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		trade.symbol = symbol;
		// The price is parsed twice: as a double for turnover and as a float for the stored price.
		double tradeP = SharedMethods.getDoubleValue(data[11], 0.0);
		trade.tradePrice = SharedMethods.getFloatValue(data[11], 0f);
		trade.sequance = tradeSequenceNo;
		trade.tradeQuantity = SharedMethods.getIntValue(data[12], 0);
		trade.tradeTime = data[2];

		/**
		 * Updating the stock with the trade
		 */
		if (oldStock != null) {
			oldStock.lastTradeQuantity = trade.tradeQuantity;
			oldStock.tradeDate = data[1];
			oldStock.tradeTime = data[2];
			oldStock.tradePrice = trade.tradePrice;
			oldStock.noOfTrades++;
			oldStock.volume += SharedMethods.getLongValue(data[12], 0);
			// lastTradeQuantity was set to this trade's quantity just above, so turnover grows by
			// price times this trade's quantity.
			oldStock.turnover += tradeP * oldStock.lastTradeQuantity;

			/**
			 * Average Calculation
			 */
			if (oldStock.volume > 0 && oldStock.noOfTrades > 0) {
				// Example: volume 300, turnover 3000 and 2 trades give avgTradePrice 10.0 and
				// avgTradeVolume 150; the int cast applies to volume before the division.
				oldStock.avgTradePrice = (float) (oldStock.turnover / oldStock.volume);
				oldStock.avgTradeVolume = (int) oldStock.volume / oldStock.noOfTrades;
			}

		}
		// trade was just created, so this block runs for every accepted trade.
		if (trade != null) {
			market.volume += SharedMethods.getLongValue(data[12], 0);
			market.turnover += (tradeP * (double) trade.tradeQuantity);
			market.noOfTrades++;
			market.marketTime = data[2];

			Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
			sendTradeUpdateData(trade);
			sendMarketUpdateData();

			if (oldStock != null && oldStock.symbol != null)
				sendStockUpdateData(oldStock, (short) 3);
		}
	}

	/**
	 * Stock Summary
	 * 
	 * @param data
	 * @param stock
	 * @param symbol
	 */
	private void processStockSummary(String[] data, Stock stock, String symbol) {

		// In summaries the symbol is field 5, not field 6 as in trades.
		symbol = data[5].trim();

		/**
		 * IF NEW STOCK
		 */
		if (!Listener.getStocksHash().containsKey(symbol)) {
			/**
			 * NEW STOCK
			 */
			stock = new Stock();

			/**
			 * Setting symbol
			 */
			stock.symbol = symbol;
			stock.exchange = feedAnalyzer.getExchange();
			stock.currency = feedAnalyzer.getsCurrency();
			stock.lastTradeQuantity = 0;

			stock.volume = 0;
			stock.turnover = 0;
			stock.noOfTrades = 0;

			stock.tradeDate = data[1];
			Listener.getStocksHash().put(symbol, stock);
		}
		/**
		 * IF OLD STOCK
		 */
		else {
			stock = (Stock) Listener.getStocksHash().get(symbol);
			stock.tradeDate = data[1];
		}

		stock.tradeTime = data[2];

		try {
			// Fields: 12 last price, 16 open, 10 high, 11 low; a zero or negative open, high or
			// low keeps the earlier value.
			stock.tradePrice = SharedMethods.getFloatValue(data[12], 0);
			float openPrice = SharedMethods.getFloatValue(data[16], 0);

			if (openPrice > 0)
				stock.todaysOpen = openPrice;
			float highPrice = SharedMethods.getFloatValue(data[10], 0);

			if (highPrice > 0)
				stock.high = highPrice;
			float lowPrice = SharedMethods.getFloatValue(data[11], 0);

			if (lowPrice > 0)
				stock.low = lowPrice;
		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}
		try {
			stock.lastTradeQuantity = SharedMethods.getIntValue(data[14], 0);
		} catch (Exception e) {
		}

		try {
			// Fields: 9 previous close, 17 and 20 best bid price and quantity, 23 and 26 best ask
			// price and quantity.
			stock.previousClosed = SharedMethods.getFloatValue(data[9], 0);
			stock.bestBidPrice = SharedMethods.getFloatValue(data[17], 0f);
			stock.bestBidQuantity = SharedMethods.getIntValue(data[20], 0);
			stock.bestAskPrice = SharedMethods.getFloatValue(data[23], 0f);
			stock.bestAskQuantity = SharedMethods.getIntValue(data[26], 0);
		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}

		/**
		 * Change and % change will only sent if valid previous close price
		 */
		if (stock.previousClosed != 0) {

			stock.netChange = SharedMethods.getFloatValue(data[13], 0f);

			// Example: previous close 50 and net change 2 give 4.0 percent.
			stock.percentChange = (stock.netChange / stock.previousClosed) * 100f;

		}

		/**
		 * To check bestbid quantity or price is equal to zero or not
		 */
		if (stock.bestBidQuantity == 0)
			stock.bestBidPrice = 0;
		if (stock.bestBidPrice == 0)
			stock.bestBidQuantity = 0;
		if (stock.bestAskQuantity == 0)
			stock.bestAskPrice = 0;
		if (stock.bestAskPrice == 0)
			stock.bestAskQuantity = 0;

		/**
		 * To check no of trades greater than zero or not
		 */
		if (stock.noOfTrades <= 0) {
			stock.noOfTrades = 0;
			stock.tradePrice = 0;
			stock.lastTradeQuantity = 0;
			stock.netChange = 0;

			stock.percentChange = 0;
		}

		if (stock.symbol != null) {
			// The summary is sent as type 3, and updateOrders then sends the depth.
			sendStockUpdateData(stock, (short) 3);
			updateOrders(data, stock);
		}
	}

	/**
	 * Will make the Orders from Stock Summary Frames
	 * 
	 * @param data
	 * @param stock
	 */
	public void updateOrders(String[] data, Stock stock) {
		// Traced: bids take prices from 17, 18 and 19 with volumes from 20, 21 and 22; on the
		// fourth order i jumps from 20 to 23, so asks take prices from 23, 24 and 25 with volumes
		// from 26, 27 and 28.
		int i = 17;
		int orderNo = 0;
		int counter = 0;
		int noofZeros = 0;
		stock.bids.clear();
		stock.pricebids.clear();
		stock.asks.clear();
		stock.priceasks.clear();

		// The loop ends after six orders, or sooner on a short frame; an index beyond the end is
		// caught and gives 0.
		while (((i + 3 < data.length) && (orderNo < 3 * 2))) {
			counter++;
			Order bidAOrder = new Order(stock.symbol);

			orderNo++;
			bidAOrder.orderNo = orderNo;

			// The first three orders get type 66, matching the bid fields; the last three get 83.
			if (orderNo < 3 + 1)
				bidAOrder.orderType = 66;
			else {
				bidAOrder.orderType = 83;
				if (orderNo == 3 + 1)
					i += 3;
			}
			try {
				bidAOrder.orderPrice = SharedMethods.getFloatValue(data[i++], 0);
			} catch (Exception e) {
				bidAOrder.orderPrice = 0;
			}
			try {
				bidAOrder.volumeTraded = SharedMethods.getIntValue(data[i + 2], 0);
			} catch (Exception e) {
				bidAOrder.volumeTraded = 0;
			}
			bidAOrder.clientAction = 2;

			// A zero-price level is counted but not added to the book.
			if (bidAOrder.orderPrice == 0) {
				noofZeros++;
			} else {
				stock.addOrder(bidAOrder);
			}
			bidAOrder = null;
		}

		if (counter == noofZeros && counter != 0) {
			stock.bids.clear();
			stock.pricebids.clear();
			stock.asks.clear();
			stock.priceasks.clear();
		}

		// Types 7 and 9 are sent even when no level was added.
		sendStockUpdateData(stock, (short) 7);
		sendStockUpdateData(stock, (short) 9);
	}

	/**
	 * Index
	 * 
	 * @param data
	 * @param index
	 */
	private void processIndex(String[] data, Index index) {

		// In index frames field 5 is the symbol and field 6 is the value.
		String symbol = data[5].trim();

		/**
		 * Old Index
		 */
		if (Listener.getIndexesHash().containsKey(symbol)) {
			index = (Index) Listener.getIndexesHash().get(symbol);
			index.indexValue = SharedMethods.getFloatValue(data[6], 0f);
			setIndexHighLow(index, index.indexValue);
			index.symbol = symbol;
			index.exchange = feedAnalyzer.getExchange();
			index.exchangeCode = "" + feedAnalyzer.getExchangeCode();

			index.indexTime = data[2];

		}
		/**
		 * New Index
		 */
		else {
			index = new Index();
			index.indexValue = SharedMethods.getFloatValue(data[6], 0f);

			// A new index uses its first value as open, high and low, so later frames widen the
			// range from there.
			index.indexOpen = SharedMethods.getFloatValue(data[6], 0f);
			index.indexHigh = SharedMethods.getFloatValue(data[6], 0f);
			index.indexLow = SharedMethods.getFloatValue(data[6], 0f);

			index.symbol = symbol;
			index.exchange = feedAnalyzer.getExchange();
			index.exchangeCode = "" + feedAnalyzer.getExchangeCode();

			index.indexTime = data[2];

			Listener.getIndexesHash().put(symbol, index);

		}
		sendIndexUpdateData(index);

	}

	/**
	 * Set Index High Low
	 * 
	 * @param index
	 * @param price
	 */
	private void setIndexHighLow(Index index, float price) {
		/**
		 * To check old Index value is less than the new index value or not
		 */
		if (price > index.indexHigh && price > 0)
			index.indexHigh = price;

		/**
		 * TO check old Index value is greater than the new index value or not.
		 */

		if ((price < index.indexLow && price > 0) || (index.indexLow == -1 && price > 0)) {
			index.indexLow = price;
		}
	}

	/**
	 * Announcement
	 * 
	 * @param data
	 * @param ann
	 */
	private void processAnnouncement(String[] data, Announcement ann) {

		// Field 6 is the headline and field 7 the body, where every whitespace character becomes a
		// newline, e.g. "A B" becomes "A\nB".
		ann = new Announcement(feedAnalyzer.getExchange());
		ann.announcementNo = SharedMethods.getIntValue(data[5], 0);
		ann.announcementTime = data[2];
		ann.headLine = data[6];
		ann.language = Settings.LANG_1_ID;
		ann.message = data[7].replaceAll("\\s", "\n");

		// ann was just created, so whether it is sent depends only on having a headline or URL.
		if (ann != null && (ann.headLine != null || ann.url != null)) {
			String sData = ann.getFrame();

			if (sData != null) {
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
				sData = null;
			}
		}
	}

	/**
	 * send Market Update Data
	 */
	private void sendMarketUpdateData() {

		if (market != null) {
			// A null frame means nothing is queued for this update.
			String sData = market.getFrame(null, Settings.forSattelite);
			if (sData != null) {
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
				sData = null;
			}
		}
	}

	private void sendStockUpdateData(Stock stock, short type) {

		// Trades and summaries use type 3; updateOrders uses 7 and 9.
		String sData = stock.getFrame(null, type, Settings.forSattelite, false);

		if (sData != null) {

			FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			sData = null;
		}
	}

	/**
	 * Send Trade Update Data
	 * 
	 * @param trade
	 */
	private void sendTradeUpdateData(Trade trade) {

		String sData = trade.getFrame(10, null, Settings.forSattelite);

		if (sData != null) {
			FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			sData = null;
		}
	}

	/**
	 * Send Index Update Data
	 * 
	 * @param index
	 */
	private void sendIndexUpdateData(Index index) {
		String sData;

		if (index != null) {
			// Index frames are built with type 4 and logged before being queued.
			sData = index.getFrame(4, null, Settings.forSattelite, true);

			if (sData != null) {
				LogManager.addToServerLog(
						"Index time = " + index.indexTime + " ,Index value = " + index.indexValue + "\nIndex Data" + sData);
				FromServer.getFrameQueue().add(new ServerMessage(1, sData));
				sData = null;
			}
		}

	}

	/**
	 * This Method is used to convert an array of string into a '|' seperated string
	 * 
	 * @param data
	 * @return
	 */
	public String getStringFromArray(String[] data) {
		// Example: ["a","b","c"] gives "a|b|c"; an empty array gives "".
		String res = "";
		for (int i = 0; i < data.length; i++) {
			res += i == 0 ? data[i] : "|" + data[i];
		}
		return res;
	}

}
