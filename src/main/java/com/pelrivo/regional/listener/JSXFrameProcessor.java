/*
 * Turns pipe-delimited feed frames that start with "JSX" into updates of the shared stock, index,
 * broker and market caches, and queues outgoing frames for them. processFrame splits off the
 * trailing checksum field and drops frames whose sequence number is not above the analyzer's last
 * one. It then builds the market and sub-market state if needed and dispatches on the record code
 * in field 4 to the process and update methods. Stocks are keyed as symbol`marketID, and a stock
 * first listed under its bare symbol is moved to that key when a market-specific record arrives.
 * Handlers push Market, Stock, Trade or Index frames onto the FromServer queue, and the trade and
 * stock-summary handlers also recompute market and sub-market totals.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Order;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State carried from one frame to the next (sequence numbers, market objects, cloned stocks) lives
 * in instance fields, while closeForUpdate is static and so is shared by every instance in the
 * JVM.
 */
public class JSXFrameProcessor extends Thread implements
		FeedAnalyzerInterface {

	private FeedAnalyzer feedAnalyzer;
	/**
	 * Set true by feed status 1 and false by feed status 3 in getMarketStatus; feed status 7 wipes
	 * all caches only while it is true.
	 */
	private static boolean closeForUpdate = true;

	/**
	 * Control byte values that calculateCheckSum keeps out of both checksum bytes.
	 */
	private byte DC1 = 17;
	private byte DC3 = 19;
	private byte CR = 13;
	private byte LF = 10;

	/**
	 * Feedback polynomial XORed into the shift register in calculateCheckSum whenever the top bit
	 * differs.
	 */
	private short POLY = 0x1021;

	/**
	 * Counts accepted trades and is stamped on each Trade as its sequence; the status-7 reset puts
	 * it back to 0.
	 */
	private int tradeSequenceNo;
	/**
	 * Feed trade number (field 9) of the last accepted trade; together with lastTradeTime it lets
	 * processTrades drop replayed trades.
	 */
	private int lastTradeSequenceNo;
	private String lastTradeTime;

	/**
	 * Built on the first accepted frame, set to null by the status-7 reset, and rebuilt on the
	 * next frame.
	 */
	Market market = null;
	/**
	 * Sub markets keyed by market ID, taken from field 8 of trade and order records or field 6 of
	 * stock summaries; created by addSubMarket.
	 */
	Map<String, Market> subMarkets = null;
	/**
	 * Keyed by bare symbol; holds the clone() of a stock taken when it first moved to a composite
	 * key, used as the starting object when the same symbol appears under another market ID.
	 */
	Map<String, Stock> multiSubMStocks = null;

	/**
	 * Map-symbols mode is switched on in the analyzer as soon as this processor is attached to it.
	 */
	public JSXFrameProcessor(FeedAnalyzer feedAnalyzer) {
		this.feedAnalyzer = feedAnalyzer;
		this.feedAnalyzer.setMapSymbols(true);
	}

	/**
	 * Parses one raw frame and applies it to the caches. Frames are dropped before dispatch if
	 * they lack the "JSX" prefix or repeat or precede the last sequence number. Every exception
	 * after the prefix check is caught and logged, so a malformed frame never propagates to the
	 * caller.
	 */
	public void processFrame(String sFrame) {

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
		Broker broker = null;

		// Anything before a frame header, such as comments or partial lines, is logged and skipped
		// without touching the sequence number.
		if (!sFrame.startsWith("JSX")) {
			System.out.println("Note : Not relevant information, " + sFrame);
			LogManager.addToServerLog("<JSXFrameProcessor>Note : Not relevant information, " + sFrame);
			return; // any thing before the header , comments, garbage
		}

		try {
			// The last '|' field is the checksum, so it is split off before splitting the rest;
			// e.g. "JSX|d|t|42|2|...|AB" gives checkSum "AB" and fields ending before it.
			int lastIndex = sFrame.lastIndexOf("|");
			checkSum = sFrame.substring(lastIndex + 1);
			sFrame = sFrame.substring(0, lastIndex);
			data = sFrame.split("[|]");

			// Field 4 holds the record code, field 2 the market time, field 3 the sequence number
			// and field 1 the date; a frame with fewer than five fields throws here and is logged
			// by the outer catch.
			sCommandCode = data[4].charAt(0);
			marketTime = data[2].trim();

			try {
				newSeqNo = SharedMethods.longValue(data[3]);
			} catch (Exception e) {
				// An unparsable sequence number becomes -1, which the check below rejects whenever
				// the stored number is -1 or higher.
				newSeqNo = -1;
			}

			// Only strictly increasing numbers pass: with stored 42, an incoming 42 is logged as a
			// retransmission and 40 as out of sequence, and both return without changes.
			if (feedAnalyzer.getSequenceNo() >= newSeqNo) {
				if (feedAnalyzer.getSequenceNo() == newSeqNo) {
					LogManager.addToServerLog("<JSXFrameProcessor> Note : Possible Retransmission, ignoring frame; seq = " + newSeqNo);
					System.out.println("<JSXFrameProcessor> Note : Possible Retransmission, ignoring frame; seq = " + newSeqNo);
				} else {
					LogManager.addToServerLog("<JSXFrameProcessor> Note : Frame Out of Sequence, received seq = "
							+ newSeqNo + ", last seq = "
							+ feedAnalyzer.getSequenceNo());
				}
				return;
			}
			// The number is stored before dispatch, so a frame that later throws still counts as
			// consumed and its retransmission will be ignored.
			feedAnalyzer.setSequenceNo(newSeqNo);

			// Initiating macket, sub markets to update data
			if (market == null) {
				market = new Market();
				market.init();
				market.exchange = feedAnalyzer.getExchange();
				market.exchangeCode = feedAnalyzer.getExchangeCode()+"";

				subMarkets = new HashMap<String, Market>();
				multiSubMStocks = new HashMap<String, Stock>();
			}
			market.marketTime = data[2].trim();

			// Codes '7' and '8' are accepted but have no handler, and 'A' is only logged; they
			// still resend the market frame and update the timer below.
			switch (sCommandCode) {
			case '0':
				processTradingStatus(data, market, marketTime, marketStatus);
				sendMarketUpdateData(market);
				break;

			case '1':
				// Field 6 picks the book side and mode: '0' and '2' are bids, '1' and '3' are
				// asks, and '2' and '3' go through the amend path that matches existing order
				// numbers instead of adding.
				char type = data[6].charAt(0);
				switch (type) {
				case '0':
					this.updateBidOrder(data, stock, symbol, false); // process bid orders
					break;

				case '1':
					this.updateOfferOrder(data, stock, symbol, false); // process ask orders
					break;

				case '2':
					this.updateBidOrder(data, stock, symbol, true); // process bid orders
					break;

				case '3':
					this.updateOfferOrder(data, stock, symbol, true); // process ask orders
					break;

				}
				break;

			case '2':
				// Trades and broker totals change only while the mapped market status is 2 and
				// field 6 starts with '0'; any other trade record is just logged.
				if (market.marketStatus == 2 && data[6].trim().charAt(0) == '0') {
					processTrades(data, trade, oldStock, symbol, newTradeSeqNo);
					processBrokerSummary(data, broker);
				} else {
					LogManager.addToServerLog(newSeqNo + " = Seq. no, <JSX> market.marketStatus = "
							+ market.marketStatus + ", Withdrawn trade (1) = " + data[6]);
				}
				break;

			case '3':
				processStockList(data, stock, symbol);
				break;

			case '4':
				processBrokerData(data, broker);
				break;

			case '5':
				processStockSummary(data, stock, symbol);
				break;

			case '6':
				processIndex(data, index);
				break;

			case '7':
				break;

			case '8':
				break;

			case '9':
				processAnnouncement(data, ann);
				break;

			case 'A':
				LogManager.addToServerLog("<JSXFrameProcessor> Coperate action record =" + sFrame);
				break;

			default:
				LogManager.addToServerLog("," + sCommandCode + ", Invalid Record Type... FRAME = " + sFrame);
			}

			// Runs for every dispatched code, so code '0' sends the market frame twice, once
			// inside its case and once here.
			sendMarketUpdateData(market);
			Timer.setTime(feedAnalyzer.getExchange(), marketTime);
		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}

		stock = null;
		trade = null;
		index = null;
		marketTime = null;
		sCommandCode = ' ';
		checkSum = null;
		data = null;
		ann = null;
	}

	/**
	 * The marketStatus parameter is only a local and is overwritten from field 5. Feed code 2
	 * returns early and leaves the status unchanged. Any non-negative code is mapped through
	 * getMarketStatus and copied to every sub market. When the result is 3, each stock whose key
	 * ends with that sub market's ID gets todaysClose set to its last trade price, e.g. "ABC`M1"
	 * for sub market "M1".
	 */
	private void processTradingStatus(String data[], Market market, String marketTime, int marketStatus) {
		try {
			marketStatus = SharedMethods.intValue(data[5]);
			if (marketStatus == 2) {
				LogManager.addToServerLog("<JSXFrameProcessor> Market Status Do not Changed : " + marketStatus
						+ " " + marketTime + ", current status = " + market.marketStatus);
				return;
			}
			if (marketStatus > -1) {
				// getMarketStatus may reset caches as a side effect (code 7), which happens before
				// the sub markets are walked.
				market.marketStatus = getMarketStatus(marketStatus);
				market.marketTime = marketTime;
				market.marketDate = data[1];
				Timer.setTime(feedAnalyzer.getExchange(), marketTime);
				
				// Mapped status 2 is not pushed to sub markets here; addSubMarket and
				// processTrades copy the parent status into them later.
				if(market.marketStatus!=2) {
					Iterator sm = subMarkets.keySet().iterator();
					while(sm.hasNext()){
						String key = sm.next().toString();
						Market subMarket = subMarkets.get(key);
						Logger.getLogger("test").log(Level.INFO, "Sub market {2} status {0} -> {1}", 
									new Object[] { subMarket.marketStatus, market.marketStatus, key });
						LogManager.addToServerLog("<JSXFrameProcessor> Sub market "+key+" status "+subMarket.marketStatus+" -> " + market.marketStatus);
						subMarket.marketStatus = market.marketStatus;
						if(subMarket.marketStatus == 3) {
							Iterator stocks = Listener.getStocksHash().keySet().iterator();
							while(stocks.hasNext()){
								String symbol=stocks.next().toString();
								if(symbol.endsWith(key)){
									Stock stock = (Stock) Listener.getStocksHash().get(symbol);
									stock.todaysClose = stock.tradePrice;
									if (stock.symbol != null){
										sendStockUpdateData(stock, (short) 3);
									}
								}
							}
						}
						sendMarketUpdateData(subMarket);
					}
				}
			} else {
				// A negative code only changes the value logged below; the market keeps its
				// previous status.
				marketStatus = 0;
			}
			
		} catch (Exception e) {
			Logger.getLogger("test").log(Level.WARNING, e.getMessage());
			LogManager.addToServerLog(e);
		}
		// Runs even after an exception was caught above, so every status record leaves a log line.
		LogManager.addToServerLog("<JSXFrameProcessor> Market Status : " + marketStatus + " " + marketTime);
	}

	/**
	 * Applies one trade record. The trade and oldStock parameters are reused as locals, so callers
	 * pass null. A Trade frame is sent in all cases; the stock frame and market summaries follow
	 * only when a stock object is found for the symbol.
	 */
	private void processTrades(String data[], Trade trade, Stock oldStock, String symbol, int newTradeSeqNo) {
		newTradeSeqNo = SharedMethods.getIntValue(data[9], 0);
		// A trade is dropped only when its feed number is not above the last one and its time
		// (field 5 read as an int) is later than the last accepted time; e.g. last number 100 at
		// 101500, incoming 99 at 101600 is dropped, 99 at 101400 is processed.
		if(newTradeSeqNo <= lastTradeSequenceNo && SharedMethods.getIntValue(data[5], 0) > SharedMethods.getIntValue(lastTradeTime, 0))
			return;
		
		lastTradeSequenceNo = newTradeSeqNo;
		tradeSequenceNo++;
		lastTradeTime = data[5];
		String symbolShort = data[7].trim();
		Market subMarket = null;
		
		String marketID = data[8].trim();
		// The backtick joins the symbol and market ID, e.g. "ABC" on market "M1" becomes "ABC`M1";
		// this same key format is parsed back in updateMarketSummaries.
		symbol = symbolShort+"`"+marketID;
		addSubMarket(subMarket, marketID, data);
		
		oldStock = (Stock) Listener.getStocksHash().get(symbol);
		
		// A stock still stored under its bare symbol is moved to the composite key, and a clone is
		// kept in multiSubMStocks for other market IDs. Unlike the order and summary handlers,
		// there is no fallback to an existing clone here, so oldStock can stay null.
		if(oldStock==null && Listener.getStocksHash().containsKey(symbolShort)){
			oldStock = (Stock) Listener.getStocksHash().remove(symbolShort);
			try {
				Stock clonedStock = (Stock) oldStock.clone();
				multiSubMStocks.put(symbolShort, clonedStock);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			oldStock.symbol=symbol;
			Listener.getStocksHash().put(symbol, oldStock);
			Logger.getLogger("test").log(Level.SEVERE, "Old stock is null for |{0}| update symbol = " + symbol, symbolShort);
			LogManager.addToServerLog("<JSXFrameProcessor> Old stock is null for "+symbol+ " update symbol for = "+symbolShort);
		}

		// Trade fields: 10 price, 11 quantity, 12 and 13 seller code and type, 14 and 15 buyer
		// code and type, 20 and 21 sell and buy order numbers, 5 trade time.
		trade = new Trade();
		trade.exchange = feedAnalyzer.getExchange();
		trade.exchangeCode = feedAnalyzer.getExchangeCode()+"";
		trade.symbol = symbol;
		trade.tradePrice = SharedMethods.getFloatValue(data[10], 0);
		trade.sequance = tradeSequenceNo;
		trade.tradeQuantity = SharedMethods.getIntValue(data[11], 0);
		trade.sellerCode = data[12].trim();
		trade.sellerType = data[13].trim();
		trade.buyerCode = data[14].trim();
		trade.buyerType = data[15].trim();

		trade.sellOrderNumber = data[20].trim();
		trade.buyOrderNumber = data[21].trim();

		trade.tradeTime = data[5];

		if (oldStock != null) {
			// Change is measured against previous close, and a zero close leaves both changes
			// untouched: close 10.0 and price 10.5 give netChange 0.5 and percentChange 5.0.
			if (oldStock.previousClosed != 0) {
				trade.netChange = trade.tradePrice - oldStock.previousClosed;
				trade.percentChange = (trade.netChange / oldStock.previousClosed) * 100;

				oldStock.netChange = trade.netChange;
				oldStock.percentChange = trade.percentChange;
			}
			oldStock.lastTradeQuantity = trade.tradeQuantity;
			oldStock.tradeDate = data[1];
			oldStock.tradeTime = data[5];
			oldStock.tradePrice = trade.tradePrice;

			// Fields 16 to 19 carry the best bid price and quantity and the best ask price and
			// quantity after the trade; a non-positive price leaves that side as it was, otherwise
			// book entries beyond it get removal orders.
			float bestBidPrice = SharedMethods.getFloatValue(data[16], 0);
			if (bestBidPrice > 0) {
				oldStock.bestBidPrice = bestBidPrice;
				oldStock.bestBidQuantity = SharedMethods.getIntValue(data[17], 0);

				removeObsoleteOrders('B', oldStock, oldStock.bids, bestBidPrice);
			}

			float bestAskPrice = SharedMethods.getFloatValue(data[18], 0);
			if (bestAskPrice > 0) {
				oldStock.bestAskPrice = bestAskPrice;
				oldStock.bestAskQuantity = SharedMethods
						.getIntValue(data[19], 0);

				removeObsoleteOrders('S', oldStock, oldStock.asks, bestAskPrice);
			}
		}

		if (trade != null) {
			market.marketTime = data[2];
			Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
			// This lookup finds an entry because addSubMarket ran for this marketID at the start
			// of the method.
			subMarket = subMarkets.get(marketID);
			subMarket.marketStatus = market.marketStatus;
			subMarket.marketTime = data[2];
			
			// The updated flag makes symbolsTraded count each stock once, no matter how many
			// trades it has.
			if (oldStock != null && !oldStock.updated) {
				oldStock.updated = true;
				market.symbolsTraded++;
				subMarket.symbolsTraded++;
			}
			
			sendTradeUpdateData(trade);
			// A null symbol suppresses the stock frame and the summary recalculation, but the
			// trade frame above has already been queued.
			if (oldStock != null && oldStock.symbol != null) {
				sendStockUpdateData(oldStock, (short) 3);
				updateMarketSummaries();
			}
		}
	}

	/**
	 * Applies a stock summary record. Fields used: 5 symbol, 6 market ID, 8 previous close, 9
	 * high, 10 low, 11 trade price, 13 volume, 14 turnover, 15 trade count, 17 shares available
	 * for FI, 18 open, and 19 to 22 best bid and ask. The stock and symbol parameters are reused
	 * as locals.
	 */
	private void processStockSummary(String data[], Stock stock, String symbol) {
		String symbolShort = data[5].trim();
				Market subMarket = null;
				String marketID = data[6].trim();
				symbol = symbolShort+"`"+marketID;
				addSubMarket(subMarket, marketID, data);
				// Lookup order: composite key first, then a stock under the bare symbol (moved to
				// the composite key and cloned), then a clone of the saved copy in
				// multiSubMStocks; if none match, the record is dropped below.
				if(Listener.getStocksHash().containsKey(symbol)){
					stock = (Stock) Listener.getStocksHash().get(symbol);
				}else{
					if(Listener.getStocksHash().containsKey(symbolShort)){
						stock = (Stock) Listener.getStocksHash().remove(symbolShort);
						try {
							Stock clonedStock = (Stock) stock.clone();
							multiSubMStocks.put(symbolShort, clonedStock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						stock.symbol = symbol;
						Listener.getStocksHash().put(symbol, stock);
						LogManager.addToServerLog("<JSXFrameProcessor> Update with market code = "+symbol);
					} else if(multiSubMStocks.containsKey(symbolShort)){
						Stock clonedStock = multiSubMStocks.get(symbolShort);
						try {
							stock = (Stock) clonedStock.clone();
							stock.symbol = symbol;
							Listener.getStocksHash().put(symbol, stock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						LogManager.addToServerLog("<JSXFrameProcessor> Multi Sub market stock = "+symbol);
					}
				}
		
		if (stock == null) {
			LogManager.addToServerLog("1 Stock Object is Null! " + symbol);
			return;
		}
		
		try {
			stock.tradePrice = SharedMethods.getFloatValue(data[11], 0);
			float openPrice = SharedMethods.getFloatValue(data[18], 0);
			// Open, high and low only overwrite the stored values when the feed sends a positive
			// price, so zero fields keep earlier values.
			if (openPrice > 0.0) {
				stock.todaysOpen = openPrice;
			}

			float highPrice = SharedMethods.getFloatValue(data[9], 0);
			if (highPrice > 0) {
				stock.high = highPrice;
			}

			float lowPrice = SharedMethods.getFloatValue(data[10], 0);
			if (lowPrice > 0) {
				stock.low = lowPrice;
			}

		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}

		try {
			stock.lastTradeQuantity = SharedMethods.getIntValue(data[13], 0);
			stock.volume = SharedMethods.getLongValue(data[13], 0);
			stock.turnover = SharedMethods.getDoubleValue(data[14], 0);
			stock.noOfTrades = SharedMethods.getIntValue(data[15], 0);

			// Averages come from the totals: turnover 5000, volume 1000 and 4 trades give
			// avgTradePrice 5.0 and avgTradeVolume 250. With volume above zero but no trades, the
			// long division throws ArithmeticException, which the catch below logs.
			if (stock.volume > 0) {
				stock.avgTradePrice = (float) (stock.turnover / stock.volume);
				stock.avgTradeVolume = (int) (stock.volume / stock.noOfTrades);
			}
		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}
		
		// Sub market status 3 copies the trade price into todaysClose; if the lookup finds no sub
		// market, the exception path sets todaysClose to -1.
		subMarket = subMarkets.get(marketID);
		try {
			if(subMarket.marketStatus==3)
				stock.todaysClose = stock.tradePrice;
		} catch(Exception e) {
			stock.todaysClose = -1;
		}

		try {
			stock.previousClosed = SharedMethods.getFloatValue(data[8], 0);
			// Trade date comes from the last-trade-dates cache keyed by the stock's current
			// symbol, not from this frame.
			stock.tradeDate = (String) Listener.getLastTradeDatesHash().get(
					stock.symbol);
			if (stock.previousClosed != 0) {
				stock.netChange = stock.tradePrice - stock.previousClosed;
				stock.percentChange = (stock.netChange / stock.previousClosed) * 100;
			}
			Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
			float bestBidPrice = SharedMethods.getFloatValue(data[19], 0);
			float bestOfferPrice = SharedMethods.getFloatValue(data[21], 0);

			if (bestBidPrice > 0) {
				stock.bestBidPrice = bestBidPrice;
				stock.bestBidQuantity = SharedMethods.getIntValue(data[20], 0);

				removeObsoleteOrders('B', stock, stock.bids, bestBidPrice);
			}

			if (bestOfferPrice > 0) {
				stock.bestAskPrice = bestOfferPrice;
				stock.bestAskQuantity = SharedMethods.getIntValue(data[22], 0);

				removeObsoleteOrders('S', stock, stock.asks, bestOfferPrice);
			}

			stock.availSharesForFI = SharedMethods.getIntValue(data[17], 0);
		} catch (Exception e) {
			LogManager.addToServerLog(e);
		}

		// These four checks keep each side consistent: a zero quantity clears the price and a zero
		// price clears the quantity, e.g. bid 12.5 with quantity 0 ends as 0 and 0.
		if (stock.bestBidQuantity == 0) {
			stock.bestBidPrice = 0;
		}

		if (stock.bestBidPrice == 0) {
			stock.bestBidQuantity = 0;
		}

		if (stock.bestAskQuantity == 0) {
			stock.bestAskPrice = 0;
		}

		if (stock.bestAskPrice == 0) {
			stock.bestAskQuantity = 0;
		}

		// With no trades, every trade-derived field is zeroed, so a stale trade price from an
		// earlier frame is not reported.
		if (stock.noOfTrades <= 0) {
			stock.noOfTrades = 0;
			stock.tradePrice = 0;
			stock.lastTradeQuantity = 0;

			stock.netChange = 0;
			stock.percentChange = 0;
		}

		if (stock.symbol != null) {
			sendStockUpdateData(stock, (short) 3);
		}
		updateMarketSummaries();
	}

	/**
	 * Only records whose field 7 starts with '0' are applied; others are logged with the frame
	 * rebuilt from the fields. New stocks are stored under the bare symbol from field 5 with zero
	 * counters and listed shares from field 12. The trade, order and summary handlers later move
	 * them to a composite key.
	 */
	private void processStockList(String data[], Stock stock, String symbol) {
		switch (data[7].charAt(0)) {
		case '0':
			symbol = data[5].trim();
			if (!Listener.getStocksHash().containsKey(symbol)) {
				stock = new Stock();
				stock.symbol = symbol;
				stock.exchange = feedAnalyzer.getExchange();
				stock.currency = feedAnalyzer.getsCurrency();

				// default start
				stock.lastTradeQuantity = 0;
				stock.volume = 0;
				stock.turnover = 0;
				stock.noOfTrades = 0;
				// default end

				stock.listedshares = SharedMethods.getLongValue(data[12], 0);
				Listener.getStocksHash().put(symbol, stock);
			} else {
				stock = (Stock) Listener.getStocksHash().get(symbol);
				stock.listedshares = SharedMethods.getLongValue(data[12], 0);
			}

			break;

		default:
			LogManager.addToServerLog(" Not a active stock... FRAME = "
					+ getStringFromArray(data));
		}
	}

	/**
	 * Updates or creates the index named in field 5 from the value in field 8 and always queues
	 * its frame. The previous close is taken from the previous-close cache, and net and percent
	 * change are computed only when that close is positive.
	 */
	private void processIndex(String data[], Index index) {
		String symbol = data[5].trim();
		if (Listener.getIndexesHash().containsKey(symbol)) {
			index = (Index) Listener.getIndexesHash().get(symbol);
			index.indexValue = SharedMethods.getFloatValue(data[8], 0);
			setIndexHighLow(index, index.indexValue);
			index.symbol = symbol;
			index.exchange = feedAnalyzer.getExchange();
			index.exchangeCode = feedAnalyzer.getExchangeCode()+"";
			index.indexTime = data[2];

			// For an existing index the previous close is fetched once; isUpdatedTemp stops later
			// frames from reloading it.
			if (!index.isUpdatedTemp) {
				if (Listener.getIndexePrevClsHash().containsKey(symbol)) {
					index.adjPrevClosed = (Float) Listener.getIndexePrevClsHash()
							.get(symbol);
					index.isUpdatedTemp = true;
				} else {
					LogManager
							.addToServerLog("<JSXFrameProcessor>  Symbol not found in prev. closed hash = "
									+ symbol);
				}
			}

			if (index.adjPrevClosed > 0) {
				index.netChange = index.indexValue - index.adjPrevClosed;
				index.pcntChange = (index.netChange / index.adjPrevClosed) * 100;
			} else {
				LogManager.addToServerLog("<JSXFrameProcessor>  index.adjPrevClosed = "
						+ index.adjPrevClosed);
			}
		} else {
			// A new index starts with open, high and low all equal to the first value, so
			// setIndexHighLow only widens them from there.
			index = new Index();
			index.indexValue = SharedMethods.getFloatValue(data[8], 0);
			index.indexOpen = SharedMethods.getFloatValue(data[8], 0);
			index.indexHigh = SharedMethods.getFloatValue(data[8], 0);
			index.indexLow = SharedMethods.getFloatValue(data[8], 0);
			index.symbol = symbol;
			index.exchange = feedAnalyzer.getExchange();
			index.exchangeCode = feedAnalyzer.getExchangeCode()+"";
			if (Listener.getIndexePrevClsHash().containsKey(symbol)) {
				index.adjPrevClosed = (Float) Listener.getIndexePrevClsHash()
						.get(symbol);
				if (index.adjPrevClosed > 0) {
					index.netChange = index.indexValue - index.adjPrevClosed;
					index.pcntChange = (index.netChange / index.adjPrevClosed) * 100;
					index.isUpdated = true;
				} else {
					LogManager
							.addToServerLog("<JSXFrameProcessor>  index.adjPrevClosed = "
									+ index.adjPrevClosed);
				}
			} else {
				LogManager
						.addToServerLog("<JSXFrameProcessor>  Symbol not found in prev. closed hash = "
								+ symbol);
			}
			index.indexTime = data[2];
			Listener.getIndexesHash().put(symbol, index);
		}
		sendIndexUpdateData(index);
	}

	/**
	 * Maps the feed status code to the internal values 1, 2 or 3, with 3 for any unknown code.
	 * Codes 1 and 3 also set closeForUpdate.
	 */
	public int getMarketStatus(int mktStatus) {
		switch (mktStatus) {
		case 1:
			closeForUpdate = true;
			return 3;
		case 2:
			return 3;
		case 3:
			closeForUpdate = false;
			return 2;
		case 4:
			return 1;
		case 5:
			return 2;
		case 6:
			return 3;
		case 7:
			// Code 7 while closeForUpdate is set clears the market objects, trade counters, queued
			// frames and the stock and index caches; processFrame rebuilds the market on the next
			// frame and stocks are rebuilt from later records.
			if (closeForUpdate) {
				market = null;
				subMarkets = null;
				multiSubMStocks = null;
				// resetting trade sequnce
				tradeSequenceNo = 0;
				lastTradeSequenceNo = 0;

				// clear the frame queue and the stock and index caches
				FromServer.getFrameQueue().clear();
				Listener.getIndexesHash().clear();
				Listener.getStocksHash().clear();
				LogManager
						.addToServerLog(" Clear the retreived frames up to now..... (due to static data update)\n stock and index caches were cleared..");
			}
			LogManager
					.addToServerLog("<JSXFrameProcessor> Trades" + tradeSequenceNo);
			return 3;
		case 8:
			return 1;
		case 9:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * Applies a bid record. Fields used: 7 symbol, 8 market ID, 10 price, 11 and 12 quantities, 14
	 * order number, 15 to 18 best bid and ask. With update false a new book entry is added, or a
	 * zero price clears the whole bid side. With update true the order number is matched against
	 * existing bids. Stock frames of types 3, 7 and 9 are then queued.
	 */
	public void updateBidOrder(String data[], Stock stock, String symbol, boolean update) {
		String symbolShort = data[7].trim();
				String marketID = data[8].trim();
				symbol = symbolShort+"`"+marketID;
				addSubMarket(null, marketID, data);
				if(Listener.getStocksHash().containsKey(symbol)){
					stock = (Stock) Listener.getStocksHash().get(symbol);
				}else{
					if(Listener.getStocksHash().containsKey(symbolShort)){
						stock = (Stock) Listener.getStocksHash().remove(symbolShort);
						try {
							Stock clonedStock = (Stock) stock.clone();
							multiSubMStocks.put(symbolShort, clonedStock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						stock.symbol = symbol;
						Listener.getStocksHash().put(symbol, stock);
						LogManager.addToServerLog("<JSXFrameProcessor> BidOrder Update with market code" + symbol);
					} else if(multiSubMStocks.containsKey(symbolShort)){
						Stock clonedStock = multiSubMStocks.get(symbolShort);
						try {
							stock = (Stock) clonedStock.clone();
							stock.symbol = symbol;
							Listener.getStocksHash().put(symbol, stock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						LogManager.addToServerLog("<JSXFrameProcessor> BidOrder Multi Sub market stock" + symbol);
					}
				}

		if (stock == null) {
			LogManager.addToServerLog("2 Stock Object is Null! " + symbol);
			return;
		}

		Order bidAOrder = new Order(stock.symbol);
		bidAOrder.orderNo = SharedMethods.getLongValue(data[14], 0);

		try {
			bidAOrder.orderPrice = SharedMethods.getFloatValue(data[10], 0);
		} catch (Exception e) {
			bidAOrder.orderPrice = 0;
		}
		try {
			// A new order's open quantity is field 11 minus field 12, e.g. 1000 and 300 give 700;
			// an amend carries field 12 as its quantity.
			if (!update) {
				bidAOrder.volumeTraded = SharedMethods.getIntValue(data[11], 0)
						- SharedMethods.getIntValue(data[12], 0);
			} else {
				bidAOrder.volumeTraded = SharedMethods.getIntValue(data[12], 0);
			}
		} catch (Exception e) {
			bidAOrder.volumeTraded = 0;
		}

		if (update) {
			processAmmendCancelOrders('B', stock, stock.bids, bidAOrder);
		} else {
			bidAOrder.orderType = 'B';
			bidAOrder.clientAction = 2;

			// A zero price clears both bid structures. A nonzero price with open quantity zero or
			// below adds nothing.
			if (bidAOrder.orderPrice == 0) {// clear
				stock.bids.clear();
				stock.pricebids.clear();
			} else if (bidAOrder.volumeTraded > 0) {// add
				stock.addOrder(bidAOrder);
				stock.lastBidPrice = bidAOrder.orderPrice;
				stock.lastBidQty = bidAOrder.volumeTraded;
			}
		}

		// Both sides' best prices are applied after the order, so entries beyond the new best bid
		// or ask get removal orders from removeObsoleteOrders.
		float bestBidPrice = SharedMethods.getFloatValue(data[15], 0);
		if (bestBidPrice > 0) {
			stock.bestBidPrice = bestBidPrice;
			stock.bestBidQuantity = SharedMethods.getIntValue(data[16], 0);

			removeObsoleteOrders('B', stock, stock.bids, bestBidPrice);
		}

		float bestAskPrice = SharedMethods.getFloatValue(data[17], 0);
		if (bestAskPrice > 0) {
			stock.bestAskPrice = bestAskPrice;
			stock.bestAskQuantity = SharedMethods.getIntValue(data[18], 0);

			removeObsoleteOrders('S', stock, stock.asks, bestAskPrice);
		}

		if (stock.symbol != null) {
			sendStockUpdateData(stock, (short) 3);
			sendStockUpdateData(stock, (short) 7);
			sendStockUpdateData(stock,
					(short) 9);
		}
		bidAOrder = null;

	}

	/**
	 * Ask-side twin of updateBidOrder with the same field layout: new orders are typed 'S', a zero
	 * price clears both ask structures, and amends are matched against stock.asks.
	 */
	private void updateOfferOrder(String data[], Stock stock, String symbol, boolean update) {
		String symbolShort = data[7].trim();
				String marketID = data[8].trim();
				symbol = symbolShort+"`"+marketID;
				addSubMarket(null, marketID, data);
				if(Listener.getStocksHash().containsKey(symbol)){
					stock = (Stock) Listener.getStocksHash().get(symbol);
				}else{
					if(Listener.getStocksHash().containsKey(symbolShort)){
						stock = (Stock) Listener.getStocksHash().remove(symbolShort);
						try {
							Stock clonedStock = (Stock) stock.clone();
							multiSubMStocks.put(symbolShort, clonedStock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						stock.symbol = symbol;
						Listener.getStocksHash().put(symbol, stock);
						LogManager.addToServerLog("<JSXFrameProcessor> OfferOrder Update with market code" + symbol);
					} else if(multiSubMStocks.containsKey(symbolShort)){
						Stock clonedStock = multiSubMStocks.get(symbolShort);
						try {
							stock = (Stock) clonedStock.clone();
							stock.symbol = symbol;
							Listener.getStocksHash().put(symbol, stock);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						LogManager.addToServerLog("<JSXFrameProcessor> OfferOrder Multi Sub market stock" + symbol);
					}
				}

		if (stock == null) {
			LogManager.addToServerLog("3 Stock Object is Null! " + symbol);
			return;
		}

		Order bidAOrder = new Order(stock.symbol);
		bidAOrder.orderNo = SharedMethods.getLongValue(data[14], 0);

		try {
			bidAOrder.orderPrice = SharedMethods.getFloatValue(data[10], 0);
		} catch (Exception e) {
			bidAOrder.orderPrice = 0;
		}
		try {
			if (!update) {
				bidAOrder.volumeTraded = SharedMethods.getIntValue(data[11], 0)
						- SharedMethods.getIntValue(data[12], 0);
			} else {
				bidAOrder.volumeTraded = SharedMethods.getIntValue(data[12], 0);
			}
		} catch (Exception e) {
			bidAOrder.volumeTraded = 0;
		}

		if (update) {
			processAmmendCancelOrders('S', stock, stock.asks, bidAOrder);
		} else {
			bidAOrder.orderType = 'S';
			bidAOrder.clientAction = 2;

			if (bidAOrder.orderPrice == 0) {
				stock.asks.clear();
				stock.priceasks.clear();
			} else if (bidAOrder.volumeTraded > 0) {
				stock.addOrder(bidAOrder);
				stock.lastAskPrice = bidAOrder.orderPrice;
				stock.lastAskQty = bidAOrder.volumeTraded;
			}
		}

		float bestBidPrice = SharedMethods.getFloatValue(data[15], 0);
		if (bestBidPrice > 0) {
			stock.bestBidPrice = bestBidPrice;
			stock.bestBidQuantity = SharedMethods.getIntValue(data[16], 0);

			removeObsoleteOrders('B', stock, stock.bids, bestBidPrice);
		}

		float bestAskPrice = SharedMethods.getFloatValue(data[17], 0);
		if (bestAskPrice > 0) {
			stock.bestAskPrice = bestAskPrice;
			stock.bestAskQuantity = SharedMethods.getIntValue(data[18], 0);

			removeObsoleteOrders('S', stock, stock.asks, bestAskPrice);
		}

		if (stock.symbol != null) {
			sendStockUpdateData(stock, (short) 3);
			sendStockUpdateData(stock, (short) 7);
			sendStockUpdateData(stock,
					(short) 9);
		}
		bidAOrder = null;
	}

	/**
	 * Walks the book from last to first and, for each entry priced beyond the best price, issues a
	 * removal order (clientAction 3) through stock.addOrder. For bids, best 10.0 with entries
	 * 10.2, 10.0 and 9.8 removes only 10.2; for asks, entries below the best ask are removed.
	 */
	private void removeObsoleteOrders(char type, Stock stock, List list, float priceUp) {
		BidAsk bidAsk = null;
		Order bidAOrder = null;

		boolean isObsolete = false;

		for (int i = list.size() - 1; i >= 0; i--) {
			bidAsk = (BidAsk) list.get(i);

			switch (type) {
			case 'B':
				if (bidAsk.price > priceUp)
					isObsolete = true;
				break;
			case 'S':
				if (bidAsk.price < priceUp)
					isObsolete = true;
				break;
			}

			if (isObsolete) {
				bidAOrder = new Order(stock.symbol);
				bidAOrder.orderNo = bidAsk.orderNo;
				bidAOrder.orderPrice = bidAsk.price;
				bidAOrder.volumeTraded = bidAsk.quantity;
				bidAOrder.clientAction = 3;
				bidAOrder.orderType = type;

				stock.addOrder(bidAOrder);

				// The flag is cleared after each removal so the next entry is judged on its own
				// price.
				isObsolete = false;
				bidAOrder = null;
			}

			bidAsk = null;
		}
	}

	/**
	 * Sends the order as an amend (clientAction 1) once for each book entry with the same order
	 * number; when none match, the amend is dropped silently.
	 */
	private void processAmmendCancelOrders(char type, Stock stock, List list, Order order) {
		BidAsk bidAsk = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			bidAsk = (BidAsk) list.get(i);

			if (bidAsk.orderNo == order.orderNo) {
				order.clientAction = 1;
				order.orderType = type;
				stock.addOrder(order);
			}
			bidAsk = null;
		}
	}

	/**
	 * Builds an announcement from fields 5 to 8 and queues its frame.
	 */
	private void processAnnouncement(String data[], Announcement ann) {
		ann = new Announcement(feedAnalyzer.getExchange());
		ann.announcementNo = SharedMethods.getIntValue(data[5], 0);
		// Time is the date field plus the first four characters of the trimmed time field; a
		// shorter time field throws and the frame is logged by processFrame's catch.
		ann.announcementTime = data[1] + data[2].trim().substring(0, 4);
		String sym = data[6].trim();
		// Keeps the text after the first underscore, or the whole string when there is none, since
		// indexOf gives -1 and the substring starts at 0; e.g. "X_ABC" becomes "ABC".
		ann.symbol = sym.substring(sym.indexOf('_') + 1);
		ann.headLine = data[7].trim();
		ann.language = Settings.LANG_1_ID;
		try {
			// "//" in the body becomes a newline, then the string's bytes in the platform default
			// charset are decoded as cp1256 before conversion by UnicodeToNative.
			ann.message = UnicodeToNative.getUnicodeString(
					new String(((String) data[8].replaceAll("//", "\n"))
							.getBytes(), "cp1256"));
		} catch (UnsupportedEncodingException e) {
			LogManager.addToServerLog(e);
			e.printStackTrace();
		}
		ann.refCode = "" + ann.announcementNo;
		if (ann != null && (ann.headLine != null || ann.url != null)) {
			String sData = ann.getFrame();
			if (sData != null) {
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
				sData = null;
			}
		}
	}

	/**
	 * Computes a bitwise CRC-16 over the characters of sBody with polynomial POLY, shifting each
	 * character into the top byte and processing eight bits per character. Any result byte equal
	 * to DC1, DC3, CR or LF is lowered by one; none of the lowered values is another of the four.
	 * The two bytes are returned swapped: accum 0x1234 returns 0x3412.
	 */
	public int calculateCheckSum(String sBody) {
		String buffer = "";
		int[] chk = new int[2];

		char[] chars = sBody.toCharArray();

		int accum = 0;
		int data = 0;

		for (int i = 0; i < sBody.length(); i++) {

			// Only the low 8 bits of each char matter after the shift, because the loop tests bit
			// 15 for eight steps and accum is masked to 16 bits.
			data = chars[i];
			data <<= 8;

			for (int j = 8; j > 0; j--) {
				if (((data ^ accum) & 0x8000) != 0) {
					accum = ((accum << 1) ^ POLY) & 0xFFFF;
					System.out.println(data + ", " + accum + "--if "
							+ ((data ^ accum) & 0x8000));
				} else {
					System.out.println(data + " else " + accum);
					accum = (accum << 1) & 0xFFFF;
				}
				data <<= 1;
			}
		}

		chk[0] = accum >> 8;

		if (chk[0] == DC1 || chk[0] == DC3 || chk[0] == CR || chk[0] == LF) {
			chk[0]--;
		}

		chk[1] = accum & 0xff;

		if (chk[1] == DC1 || chk[1] == DC3 || chk[1] == CR || chk[1] == LF) {
			chk[1]--;
		}

		accum = chk[1];
		accum = (accum << 8) + chk[0];
		return accum;
	}

	/**
	 * Raises the high or lowers the low for positive prices only. A low of -1 is replaced by the
	 * first positive price, e.g. -1 and 850 set the low to 850.
	 */
	private void setIndexHighLow(Index index, float price) {
		if (price > index.indexHigh && price > 0)
			index.indexHigh = price;

		if ((price < index.indexLow && price > 0) || (index.indexLow == -1 && price > 0))
			index.indexLow = price;
	}

	/**
	 * Joins fields with '|', e.g. {"a","b"} gives "a|b" and an empty array gives "".
	 */
	public String getStringFromArray(String[] data) {
		String res = "";
		for (int i = 0; i < data.length; i++) {
			res += (i == 0 ? data[i] : "|" + data[i]);
		}
		return res;
	}

	/**
	 * Each send method builds a frame for the satellite setting and queues it as a type-1
	 * ServerMessage; a null frame queues nothing. This one also ignores a null market.
	 */
	private void sendMarketUpdateData(Market market) {
		if (market != null) {
			String sData = market.getFrame(null, Settings.forSattelite);
			if (sData != null) {
				FromServer.getFrameQueue().add(
						new ServerMessage(
								1, sData));
				sData = null;
			}
		}
	}

	/**
	 * The caller must pass a non-null stock; the handlers check only that its symbol is set before
	 * calling.
	 */
	private void sendStockUpdateData(Stock stock, short type) {
		String sData = stock.getFrame(null, type, Settings.forSattelite,
				false);
		if (sData != null) {
			FromServer.getFrameQueue().add(
					new ServerMessage(1,
							sData));
			sData = null;
		}
	}

	/**
	 * Trade frames are built with frame type 10.
	 */
	private void sendTradeUpdateData(Trade trade) {
		String sData = trade.getFrame(10, null, Settings.forSattelite);
		if (sData != null) {
			FromServer.getFrameQueue().add(
					new ServerMessage(1,
							sData));
			sData = null;
		}
	}

	/**
	 * Index frames are built with frame type 4.
	 */
	private void sendIndexUpdateData(Index index) {
		String sData = index.getFrame(4, null, Settings.forSattelite, true);
		if(sData != null) {
			FromServer.getFrameQueue().add(new ServerMessage(1, sData));
			sData=null;
		}
	}
	
	/**
	 * Creates a sub market the first time a market ID is seen, copying the parent's status and the
	 * frame's time and date; known IDs are left untouched. The subMarket argument is only a local,
	 * so callers look the result up in subMarkets. Needs market and subMarkets to exist, which
	 * processFrame ensures before dispatch.
	 */
	public void addSubMarket(Market subMarket, String marketID, String[] data) {
		if(!subMarkets.containsKey(marketID)){
			subMarket = new Market();
			subMarket.init();
			subMarket.exchange = feedAnalyzer.getExchange();
			subMarket.exchangeCode = feedAnalyzer.getExchangeCode()+"";
			subMarket.marketStatus = market.marketStatus;
			subMarket.marketTime = data[2].trim();
			subMarket.marketDate = data[1].trim();
			subMarket.isSubMarket = true;
			subMarket.marketID = marketID;
			subMarkets.put(marketID, subMarket);
			Logger.getLogger("test").log(Level.INFO, "Sub Market added marketID = " + marketID+ ","+subMarket.marketStatus );
			LogManager.addToServerLog("<JFX FrameProcessor> 1 Sub Market added = " + marketID + ", status = " + subMarket.marketStatus);
		}
	}
	
	/**
	 * Runs one CRC shift step, then prints the same parsed double twice as is and once with
	 * grouping and two decimal places.
	 */
	public static void main(String[] args) {
		int accum=0;
		short POLY = 0x1021;
		accum = (accum << 1) ^ POLY;
		
		int data = 70;
		data <<= 8;
	
		DecimalFormat df = new DecimalFormat("###,##0.00");  
		String size = "123456789766.32";
		System.out.println("res1 = "+ (Double.parseDouble(size)));
		System.out.println("res2 = "+ (Double.parseDouble(size)));
		System.out.println("res3 = "+df.format(Double.parseDouble(size)));
	}

	/**
	 * Creates an instance with no feed analyzer attached.
	 */
	public JSXFrameProcessor() {
		
	}

	/**
	 * Recomputes market and sub-market totals by summing every cached stock whose key contains a
	 * backtick after position 0. Trade count, volume and turnover are summed, and stocks with
	 * trades are counted as up, down or unchanged by netChange sign. Frames are sent only when at
	 * least one such stock exists.
	 */
	private void updateMarketSummaries() {
		try{
			boolean marketUpdated = false;
			Stock stock  = null;
			Market subMarket = null;
			
			// The sums below are added with += onto whatever init() leaves in these fields; each
			// sub market also takes the parent's current time.
			market.init();
			Iterator<String> iter1 = subMarkets.keySet().iterator();
			while(iter1.hasNext()){
				String key = (String) iter1.next();
				subMarket = (Market)subMarkets.get(key);
				subMarket.marketTime = market.marketTime;
				subMarket.init();
			}
			
			Enumeration enumer = Listener.getStocksHash().keys();
			while(enumer.hasMoreElements()){
				String symbol=(String) enumer.nextElement().toString();
				stock = (Stock)Listener.getStocksHash().get(symbol);
				int pos = symbol.indexOf('`');
				// The text after the backtick selects the sub market, e.g. "ABC`M1" adds to "M1";
				// a key with no known sub market throws and the whole recalculation is logged by
				// the catch.
				if(pos>0) {
					subMarket = subMarkets.get(symbol.substring(pos+1));
					subMarket.noOfTrades += stock.noOfTrades; // add number of trades
					market.noOfTrades += stock.noOfTrades;
					subMarket.volume += stock.volume;
					market.volume += stock.volume; // add accumulated quantity of the trade
					subMarket.turnover += stock.turnover;
					market.turnover += stock.turnover;
					
					if(stock.noOfTrades>0) {
						if(stock.netChange > 0 ) {
							market.noOfUps++;
							subMarket.noOfUps++;
						}
						else if (stock.netChange < 0) {
							market.noOfDown++;
							subMarket.noOfDown++;
						}
						else {
							market.noOfNoChange++;
							subMarket.noOfNoChange++;
						}
					}
					marketUpdated = true;
				} else {
					if(stock.noOfTrades > 0 || stock.volume > 0 || stock.turnover > 0) {
						System.out.println(subMarkets.size() + " symbol = "+ symbol + " trdes = "+stock.noOfTrades + " volume = "+stock.volume+ " turnover = "+stock.turnover );
						LogManager.addToServerLog("<IJSXFrameProcessor >> symbol = "+ symbol + " trdes = "+stock.noOfTrades + " volume = "+stock.volume+ " turnover = "+stock.turnover );
					}
				}
			}
			
			// symbolsTraded is recomputed as ups plus downs plus unchanged, which replaces the
			// per-stock count kept by processTrades.
			if(marketUpdated) {
				market.symbolsTraded = market.noOfNoChange+market.noOfDown+market.noOfUps;
				sendMarketUpdateData(market);
				
				// Update sub markets.
				Iterator<String> iter = subMarkets.keySet().iterator();
				while(iter.hasNext()){
					String key = (String) iter.next();
					Market subMark = (Market)subMarkets.get(key);
					subMark.symbolsTraded = subMark.noOfNoChange+subMark.noOfDown+subMark.noOfUps;
					sendMarketUpdateData(subMark);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			LogManager.addToServerLog(e);
		}
	}

	/**
	 * Adds a broker only when its code from field 5 is not yet in the exchange's broker list and
	 * its status field 7 parses to 0; an unparsable status gives -1 and is skipped, and existing
	 * brokers are not changed.
	 */
	private void processBrokerData(String data[], Broker broker) {
		String code = data[5].trim();
		
		// to check if it has already created
		broker = (Broker) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getBrokerList()
										.get(code);
		if(broker == null){
			// new broker: only if the status is active
			if(SharedMethods.getIntValue(data[7], -1) == 0){
				broker = new Broker(code, feedAnalyzer.getExchange(), feedAnalyzer.getExchangeCode()+"");
				broker.name = data[6].trim();
				MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getBrokerList()
						.put(code, broker);
				LogManager.addToServerLog(broker.toString());
			}
		}
	}

	/**
	 * Adds one trade to the buyer's bought totals and the seller's sold totals, plus volume,
	 * turnover and frequency for both. Unknown codes are logged and skipped, and a code that is
	 * both buyer and seller is counted twice.
	 */
	private void processBrokerSummary(String data[], Broker broker) {
		String buyerCode = data[14].trim();
				String sellerCode = data[12].trim();
				Broker sellBroker = null;
				
				double price = SharedMethods.getDoubleValue(data[10], 0);
				long volume = SharedMethods.getLongValue(data[11], 0);
				
				broker = (Broker) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getBrokerList()
								.get(buyerCode);
				if(broker != null){
					broker.boughtVolume += volume;
					broker.volume += volume;
					// Value is price times volume, e.g. 2.5 and 400 add 1000 to the bought value
					// and to turnover.
					broker.boughtValue += (price * volume);
					broker.turnover += (price * volume);
					broker.frequency += 1;
				}else{
					System.out.println(" >> BuyerCode = "+ buyerCode+ " not in list");
					LogManager.addToServerLog("<IJSXFrameProcessor >> BuyerCode = "+ buyerCode+ " not in list");
				}
				
				// getting sellers details
				sellBroker = (Broker) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getBrokerList()
								.get(sellerCode);
				if(sellBroker != null){
					sellBroker.soldVolume += volume;
					sellBroker.volume += volume;
					sellBroker.soldValue += (price * volume);
					sellBroker.turnover += (price * volume);
					sellBroker.frequency += 1;
				}else{
					System.out.println(" >> SellerCode = "+ sellerCode+ " not in list");
					LogManager.addToServerLog("<IJSXFrameProcessor >> SellerCode = "+ sellerCode+ " not in list");
				}
	}

}
