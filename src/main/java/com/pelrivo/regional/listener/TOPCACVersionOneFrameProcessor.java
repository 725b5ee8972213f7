package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.BidAskOrder;
import com.pelrivo.regional.data.CashInOut;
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

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public abstract class TOPCACVersionOneFrameProcessor extends Thread implements
		FeedAnalyzerInterface {

	private FeedAnalyzer feedAnalyzer;
	private int stxPosition = 0;
	private Market market = null;
	private Hashtable<String, Stock> stockHash = null;
	private Hashtable<String, Index> indexHash = null;
	private String[] discardedSymbolslist;
	private int decCorrFactor = 1;

	protected TOPCACVersionOneFrameProcessor(final FeedAnalyzer feedAnalyzer) {
		this.feedAnalyzer = feedAnalyzer;

		stockHash = new Hashtable<String, Stock>();
		indexHash = new Hashtable<String, Index>();
		decCorrFactor = Settings.decimalCorrFactor;		
		if(Settings.isSymbolsDiscarded){
			discardedSymbolslist = Settings.symbolsToBeDiscarded.split(",");
		}
	}

	public void processFrame(final String sFrame) {
		String sData = null;
		String strMessageType = null;
		boolean priceDepthUpdated = false;
		boolean regularDepthUpdated = true;
		Trade trade = null;
		Stock stock = null;
		Index index = null;

		stxPosition = sFrame.lastIndexOf("\u0002");

		try {
			strMessageType = sFrame.substring(stxPosition + 27, stxPosition
					+ 29);
		} catch (final Exception e) {			
			return;
		}

		if (market == null) {
			market = new Market(decCorrFactor);
		}

		try {
			market.marketTime = getMktTime(sFrame);
		} catch (final Exception ex) {
		}

		Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);

		if (strMessageType.equals("02")) {
			// order execution; this indicates a trade
			trade = new Trade(decCorrFactor);
			stock = getStock(sFrame);
			if (stock == null) {
				return;
			}

			if (sFrame.substring(stxPosition + 102, stxPosition + 104)
					.equalsIgnoreCase("00")) {
				return; // discared if no trade
			}

			setTradeDetails(trade, stock, sFrame);
		} else if (strMessageType.equals("9A")) {
			// Opening Trade Upadates
			trade = new Trade(decCorrFactor);
			stock = getStock(sFrame);
			if (stock == null) {
				return;
			}
			setOpeningTradeDetails(trade, stock, sFrame);
		} else if (strMessageType.equals("I0")) {
			// I0 order update
			trade = new Trade(decCorrFactor);
			stock = getStock(sFrame);
			if (stock == null) {
				return;
			}
			setIOTradeDetails(trade, stock, sFrame);
			
		} else if (strMessageType.equals("03")) {
			// order update

		} else if (strMessageType.equals("04")) {
			// best limit update
			stock = getStock(sFrame);
			if (stock == null)
				return;

			if (!stock.isBidAskArrayInitialized) {
				stock.initBidAskArray();
				stock.isBidAskArrayInitialized = true;
			}

			setBestLimitUpdates(stock, sFrame);
			priceDepthUpdated = true;
			setBestBidAskInfo(stock);
			
		} else if (strMessageType.equals("16")) {
			// Trading session status
			changeMarketStatus(sFrame);
		} else if (strMessageType.equals("18")) {
			// Index
			index = getIndex(sFrame);
			if (index == null) {
				return;
			}

			setIndexUpdates(index, sFrame);
		} else if (strMessageType.equals("30")) {
			// opening price

		} else if (strMessageType.equals("37")) {
			// Min ,Max price broadcast
			stock = getStock(sFrame);
			if (stock == null)
				return;

			setMinMaxPrices(stock, sFrame);
			
		} else if (strMessageType.equals("40")) {
			return;

		} else if (strMessageType.equals("D3")) {
			// end of day statistics frame
			return;

		} else if (strMessageType.equals("D4")) {
			// yearly statistics frame
			return;

		} else if (strMessageType.equals("90")) {
			// market share info
			setMarketShareInfo(sFrame);

		}

		if (stock != null) {
			sData = stock.getFrame(null, 3,
					Settings.forSattelite, false);
			if (sData != null)
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
			sData = null;

			if (regularDepthUpdated) {
				sData = stock.getFrame(null, 7,
						Settings.forSattelite, false);
				if (sData != null)
					FromServer.getFrameQueue().add(
							new ServerMessage(1, sData));
				sData = null;
			}
			
			if (priceDepthUpdated) {
				sData = stock.getFrame(null, 9,
						Settings.forSattelite, false);
				if (sData != null)
					FromServer.getFrameQueue().add(
							new ServerMessage(1, sData));
				sData = null;
			}
			
		}

		if (index != null) {
			sData = index.getFrame(3, null,
					Settings.forSattelite, false);

			if (sData != null) {
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
			}
			sData = null;
		}

		if (trade != null) {
			sData = trade.getFrame(10, null,
					Settings.forSattelite);
			if (sData != null)
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
			sData = null;

		}

		if (market != null) {
			if (market.exchange == null) {
				market.exchange = feedAnalyzer.getExchange();
			}

			sData = market.getFrame(null, Settings.forSattelite);
			if (sData != null)
				FromServer.getFrameQueue().add(
						new ServerMessage(1, sData));
			sData = null;
		}

		trade = null;
		stock = null;
		index = null;
	}

	private void setMarketShareInfo(final String sFrame) {
		String category = null;
		String shares = null;
		String volume = null;
		String value = null;

		try {
			category = sFrame.substring(stxPosition + 41, stxPosition + 44);
			shares = sFrame.substring(stxPosition + 44, stxPosition + 47);
			volume = sFrame.substring(stxPosition + 47, stxPosition + 56);
			value = sFrame.substring(stxPosition + 56, stxPosition + 64);
		} catch (final Exception e) {
			LogManager.addToServerLog(e);
		}

		category = null;
		shares = null;
		volume = null;
		value = null;
	}

	private void setBestBidAskInfo(final Stock stock) {
		if (stock.pricebids.size() > 0) {
			final BidAsk bid = (BidAsk) stock.pricebids.get(0);
			stock.bestBidPrice = bid.price;
			stock.bestBidQuantity = bid.quantity;
		} else {
			stock.bestBidPrice = 0;
			stock.bestBidQuantity = 0;
		}

		if (stock.priceasks.size() > 0) {
			final BidAsk ask = (BidAsk) stock.priceasks.get(0);
			stock.bestAskPrice = ask.price;
			stock.bestAskQuantity = ask.quantity;
		} else {
			stock.bestAskPrice = 0;
			stock.bestAskQuantity = 0;
		}

		stock.totalBidQty = 0;
		for (int i = 0; i < stock.pricebids.size(); i++) {
			try {
				final BidAsk bid = (BidAsk) stock.pricebids.get(i);
				stock.totalBidQty += bid.quantity;
			} catch (final Exception ex) {
			}
		}

		stock.totalAskQty = 0;
		for (int i = 0; i < stock.priceasks.size(); i++) {
			try {
				final BidAsk bid = (BidAsk) stock.priceasks.get(i);
				stock.totalAskQty += bid.quantity;
			} catch (final Exception ex) {
			}
		}

	}

	private void setBestLimitUpdates(final Stock stock, final String sFrame) {
		String startDataFrameChar = null;

		int priceFormat = 0;
		String price = null;
		String decimal = null;
		int numUpdates = 0;
		startDataFrameChar = sFrame
				.substring(stxPosition + 41, stxPosition + 42);

		if (!startDataFrameChar.equalsIgnoreCase("B")) {
			// not the start of a data frame
			return; 
		}

		final String[] positionsUpdated = new String[5]; // Max five updates in one frame
		numUpdates = calculateNoOfUpdates(sFrame.substring(stxPosition + 48,
				stxPosition + 54), positionsUpdated);

		for (int j = 0; j < numUpdates; j++) {
			int positionOfUpdate = -1;

			BidAsk bid = new BidAsk();

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 48
					* j + 67, stxPosition + 48 * j + 68));
			price = sFrame.substring(
					stxPosition + 48 * j + 68,
					stxPosition + 48 * j + 77 - priceFormat);
			decimal = sFrame.substring(
					stxPosition + 48 * j + 77 - priceFormat, stxPosition + 48
							* j + 77);

			try {
				if (!price.equalsIgnoreCase("OUV")) {
					bid.price = Float.parseFloat(price + "." + decimal)
							* decCorrFactor;
					bid.splits = Integer.parseInt(sFrame.substring(stxPosition
							+ 48 * j + 63, stxPosition + 48 * j + 67));
					bid.quantity = Integer.parseInt(sFrame.substring(
							stxPosition + 48 * j + 54, stxPosition + 48 * j
									+ 63));
				} else {
					bid.price = 0;
					bid.quantity = 0;
					bid.splits = 0;
				}
			} catch (final Exception ex) {
				bid.price = 0;
				bid.quantity = 0;
				bid.splits = 0;
			}

			positionOfUpdate = getPositionOfUpdate(positionsUpdated);
			try {
				stock.pricebids.set(positionOfUpdate, bid);

			} catch (final Exception ex) {
			}

			BidAsk ask = new BidAsk();

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 48
					* j + 77, stxPosition + 48 * j + 78));
			price = sFrame.substring(
					stxPosition + 48 * j + 78,
					stxPosition + 48 * j + 87 - priceFormat);
			decimal = sFrame.substring(
					stxPosition + 48 * j + 87 - priceFormat, stxPosition + 48
							* j + 87);

			try {
				if (!price.equalsIgnoreCase("OUV")) {
					ask.price = Float.parseFloat(price + "." + decimal)
							* decCorrFactor;
					ask.splits = Integer.parseInt(sFrame.substring(stxPosition
							+ 48 * j + 87, stxPosition + 48 * j + 91));
					ask.quantity = Integer.parseInt(sFrame.substring(
							stxPosition + 48 * j + 91, stxPosition + 48 * j
									+ 100));
				} else {
					ask.price = 0;
					ask.quantity = 0;
					ask.splits = 0;
				}
			} catch (final Exception ex) {
				ask.price = 0;
			}

			try {
				stock.priceasks.set(positionOfUpdate, ask);

			} catch (final Exception ex) {
			}

		}

		startDataFrameChar = null;
		price = null;
		decimal = null;

	}

	/*
	 * finds the position of the first update and replaces the updated position
	 * with zero so that if there are two updates on the same side we will be
	 * able to process the next update
	 */
	private int getPositionOfUpdate(final String[] positions) {
		for (int i = 0; i < positions.length; i++) {
			if (positions[i].equalsIgnoreCase("1")) {
				positions[i] = "0";
				return i;
			}
		}
		return -1;
	}

	private int calculateNoOfUpdates(final String change,
			final String[] positions) {
		int count = 0;
		char[] charArray = null;
		charArray = change.toCharArray();

		for (int i = 0; i < charArray.length - 1; i++) {
			if (charArray[i] == '1') {
				count++;
				positions[i] = "1";
			} else {
				positions[i] = "0";
			}
		}
		return count;
	}

	/*
	 * Update the price levels based on the type of price
	 */
	private void setPriceUpdates(final Stock stock, final String sFrame) {
		int typeOfPrice = 0;

		switch (typeOfPrice) {
		case 4:
			// opening price
			stock.todaysOpen = Float
					.parseFloat(sFrame.substring(stxPosition + 42, stxPosition
							+ 51));

			break;
		case 2:
			// best ask price
			stock.bestAskPrice = Float.parseFloat(sFrame.substring(stxPosition
					+ 1, stxPosition + 1));
			break;
		case 3:
			// best bid price
			stock.bestBidPrice = Float.parseFloat(sFrame.substring(stxPosition
					+ 1, stxPosition + 1));
			break;
		case 31:
			// day high
			stock.high = Float.parseFloat(sFrame.substring(stxPosition + 1,
					stxPosition + 1));
			break;
		case 32:
			stock.low = Float.parseFloat(sFrame.substring(stxPosition + 1,
					stxPosition + 1));
		}
	}

	/*
	 * Method to set index values: value, symbol, pcntChange
	 */
	private void setIndexUpdates(final Index index, final String sFrame) {
		String sign = "+";
		String symbolCode;
		String strIndexLevel = sFrame.substring(stxPosition + 41,
				stxPosition + 42);
		char indexLevel = strIndexLevel.toCharArray()[0];

		index.exchange = feedAnalyzer.getExchange();
		index.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		symbolCode = sFrame.substring(stxPosition + 35, stxPosition + 40);
		index.symbol = getIndexSymbol(symbolCode.trim()).toUpperCase();
		
		if (discardedSymbolslist != null) {
			if (isInvalidSymbol(index.symbol.trim())) {
				 LogManager.addToServerLog("Index Discarded:"+index.symbol);
				return; // invalid symbol
				
			}
		}

		try {
			index.indexTime = getMktTime(sFrame);

		} catch (final Exception ex) {
		}

		market.exchange = feedAnalyzer.getExchange();
		market.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		calculateMarketSummary(market);

		float value;
		try {
			value = getIndexValue(stxPosition, sFrame);
			index.indexValue = (float) value / 100 * decCorrFactor;

		} catch (final Exception e) {
			index.indexValue = -1;
		}

		if (!index.isOpenValueSet && index.indexValue != -1) {
			index.indexOpen = index.indexValue;
			index.isOpenValueSet = true;
		}

		setIndexHighLow(index, index.indexValue);

		value = 0;
		try {
			// index pcnt change
			value = Float.parseFloat(sFrame.substring(stxPosition + 87,
					stxPosition + 92));
			index.pcntChange = (float) value / 100;

		} catch (final Exception e) {
		}

		sign = sFrame.substring(stxPosition + 86, stxPosition + 87);
		if (sign.equals("-")) {
			index.pcntChange *= -1;
		}

		index.adjPrevClosed = calculatePrevCloseGivenPercentChange(
				index.pcntChange, index.indexValue);

		index.netChange = (float) (index.pcntChange * index.adjPrevClosed) / 100;

		index.pcntChange = index.pcntChange * decCorrFactor;

		symbolCode = null;
		strIndexLevel = null;
	}

	protected abstract float getIndexValue(int stxPos, String frame);

	private void setIOTradeDetails(final Trade trade, Stock stock,
			final String sFrame) {
		String sign = "+";
		String symbol = null;
		int priceFormat = 0;

		trade.exchange = feedAnalyzer.getExchange();
		trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		try {
			symbol = sFrame.substring(stxPosition + 35, stxPosition + 39);
		} catch (final Exception e) {
			return; // discared no symbol info
		}

		trade.symbol = symbol;

		try {

			// trade time
			trade.tradeTime = getMktTime(sFrame);

		} catch (final Exception ex) {
		}

		stock.tradeTime = trade.tradeTime;

		if (stock.noOfTrades == -1)
			stock.noOfTrades = 0;
		stock.noOfTrades++;

		String price;
		String decimal;
		try {

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 67,
					stxPosition + 68));
			price = sFrame.substring(stxPosition + 68, stxPosition + 77
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 77 - priceFormat,
					stxPosition + 77);
			trade.tradePrice = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
			stock.tradePrice = trade.tradePrice;

		} catch (final Exception ex) {
			trade.tradePrice = -1;
			stock.tradePrice = -1;
		}

		if (!stock.isOpenPriceSet) {
			stock.todaysOpen = stock.tradePrice;
			stock.isOpenPriceSet = true;
		}

		setHighLowPrices(stock, stock.tradePrice);

		try {
			// quantity
			trade.tradeQuantity = Integer.parseInt(sFrame.substring(
					stxPosition + 58, stxPosition + 67));
			stock.lastTradeQuantity = trade.tradeQuantity;
		} catch (final NumberFormatException ex) {
			trade.tradeQuantity = -1;
			stock.lastTradeQuantity = -1;
		}

		if (stock.turnover == -1)
			stock.turnover = 0;
		stock.turnover += stock.tradePrice * trade.tradeQuantity;

		if (stock.volume == -1)
			stock.volume = 0;
		stock.volume += trade.tradeQuantity;

		if (stock.noOfTrades > 0) {
			stock.avgTradeVolume = (int) (stock.volume / stock.noOfTrades);
		} else {
			stock.avgTradeVolume = -1;
		}

		if (stock.volume > 0) {
			stock.avgTradePrice = (float) (stock.turnover / stock.volume);
		} else {
			stock.avgTradePrice = -1;
		}

		sign = null;
		symbol = null;
		price = null;
		decimal = null;
		sign = null;

		stock = null;
	}

	private void setOpeningTradeDetails(final Trade trade, Stock stock,
			final String sFrame) {
		String sign = "+";
		String symbol = null;
		int priceFormat = 0;

		trade.exchange = feedAnalyzer.getExchange();
		trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		try {
			symbol = sFrame.substring(stxPosition + 35, stxPosition + 39);
		} catch (final Exception e) {
			return; // discared no symbol info
		}

		trade.symbol = symbol;

		try {
			// trade time
			trade.tradeTime = getMktTime(sFrame);

		} catch (final Exception ex) {
		}

		stock.tradeTime = trade.tradeTime;

		if (stock.noOfTrades == -1)
			stock.noOfTrades = 0;
		stock.noOfTrades++;

		String price;
		String decimal;
		try {

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 41,
					stxPosition + 42));
			price = sFrame.substring(stxPosition + 42, stxPosition + 51
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 51 - priceFormat,
					stxPosition + 51);
			trade.tradePrice = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
			stock.prevTradePrice = stock.tradePrice;
			stock.tradePrice = trade.tradePrice;

		} catch (final Exception ex) {
			trade.tradePrice = -1;
			stock.tradePrice = -1;
		}

		if (!stock.isOpenPriceSet) {
			stock.todaysOpen = stock.tradePrice;
			stock.isOpenPriceSet = true;
		}

		setHighLowPrices(stock, stock.tradePrice);

		int numDigits = 0;
		try {

			numDigits = Integer.parseInt(sFrame.substring(stxPosition + 57,
					stxPosition + 58));

		} catch (final Exception ex) {
		}

		try {
			// quantity
			trade.tradeQuantity = Integer.parseInt(sFrame.substring(
					stxPosition + 58, stxPosition + 58 + numDigits));
			stock.lastTradeQuantity = trade.tradeQuantity;
		} catch (final NumberFormatException ex) {
			trade.tradeQuantity = -1;
			stock.lastTradeQuantity = -1;
		}

		if (stock.turnover == -1)
			stock.turnover = 0;
		stock.turnover += stock.tradePrice * trade.tradeQuantity;

		if (stock.volume == -1)
			stock.volume = 0;
		stock.volume += trade.tradeQuantity;

		if (stock.noOfTrades > 0) {
			stock.avgTradeVolume = (int) (stock.volume / stock.noOfTrades);
		} else {
			stock.avgTradeVolume = -1;
		}

		if (stock.volume > 0) {
			stock.avgTradePrice = (float) (stock.turnover / stock.volume);
		} else {
			stock.avgTradePrice = -1;
		}

		// change
		sign = sFrame.substring(stxPosition + 51, stxPosition + 52);

		stock.percentChange = Float.parseFloat(sFrame.substring(stxPosition
				+ 52, stxPosition + 57));
		stock.percentChange = (float) stock.percentChange / 100;
		if (sign.equals("-")) {
			stock.percentChange *= -1;
		}

		stock.previousClosed = calculatePrevClose(stock.percentChange,
				stock.tradePrice);
		stock.netChange = (float) (stock.percentChange * stock.previousClosed) / 100;
		trade.netChange = stock.netChange;
		stock.percentChange = stock.percentChange * decCorrFactor;
		trade.percentChange = stock.percentChange;

		setCashflowDetails(trade, stock);

		sign = null;
		symbol = null;
		price = null;
		decimal = null;
		sign = null;

		stock = null;
	}

	/*
	 * Sets the trade details; the turnover is accumulated from the trades
	 * coming into the system while the volume is taken from the cumulative
	 * quantity in the feed
	 */
	private void setTradeDetails(final Trade trade, Stock stock,
			final String sFrame) {
		String sign = "+";
		String symbol = null;
		int cumQty = 0;
		int priceFormat = 0;

		trade.exchange = feedAnalyzer.getExchange();
		trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		try {
			symbol = sFrame.substring(stxPosition + 35, stxPosition + 39);
		} catch (final Exception e) {
			return; // discared no symbol info
		}

		trade.symbol = symbol;

		try {
			// trade time
			trade.tradeTime = getMktTime(sFrame);
			stock.tradeTime = trade.tradeTime;

		} catch (final Exception ex) {
		}

		if (stock.noOfTrades == -1)
			stock.noOfTrades = 0;

		try {
			// quantity (current trade quantity)
			trade.tradeQuantity = Integer.parseInt(sFrame.substring(
					stxPosition + 41, stxPosition + 49));
			stock.lastTradeQuantity = trade.tradeQuantity;
		} catch (final NumberFormatException ex) {
			trade.tradeQuantity = -1;
			stock.lastTradeQuantity = -1;
		}

		String price;
		String decimal;
		try {

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 49,
					stxPosition + 50));
			price = sFrame.substring(stxPosition + 50, stxPosition + 59
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 59 - priceFormat,
					stxPosition + 59);
			trade.tradePrice = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
			stock.prevTradePrice = stock.tradePrice; // set the previous trade
														// price
			stock.tradePrice = trade.tradePrice;

			if (!stock.isOpenPriceSet) {
				stock.todaysOpen = stock.tradePrice;
				stock.isOpenPriceSet = true;
			}

		} catch (final Exception ex) {
			trade.tradePrice = -1;
			stock.tradePrice = -1;
		}

		// change
		sign = sFrame.substring(stxPosition + 74, stxPosition + 75);

		stock.percentChange = Float.parseFloat(sFrame.substring(
				stxPosition + 75, stxPosition + 80));
		stock.percentChange = (float) stock.percentChange / 100;
		if (sign.equals("-")) {
			stock.percentChange *= -1;
		}

		stock.previousClosed = calculatePrevClose(stock.percentChange,
				stock.tradePrice);
		stock.netChange = (float) (stock.percentChange * stock.previousClosed) / 100;
		trade.netChange = stock.netChange;
		stock.percentChange = stock.percentChange * decCorrFactor;
		trade.percentChange = stock.percentChange;

		cumQty = Integer.parseInt(sFrame.substring(stxPosition + 65,
				stxPosition + 74));
		if (stock.turnover == -1)
			stock.turnover = 0;
		if (stock.volume == -1)
			stock.volume = 0;

		if (stock.noOfTrades == 0) {
			// this is the first trade
			stock.volume = cumQty; // cumulative quantity from the feed
			stock.turnover = stock.volume * stock.tradePrice;
		} else {
			stock.volume = cumQty; // cumulative quantity from the feed
			stock.turnover += stock.tradePrice * trade.tradeQuantity;
		}
		stock.noOfTrades++;

		try {
			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 82,
					stxPosition + 83));
			price = sFrame.substring(stxPosition + 83, stxPosition + 92
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 92 - priceFormat,
					stxPosition + 92);
			stock.high = (Float.parseFloat(price + "." + decimal) * decCorrFactor);

		} catch (final Exception ex) {
			setHighLowPrices(stock, stock.tradePrice);
		}

		try {
			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 92,
					stxPosition + 93));
			price = sFrame.substring(stxPosition + 93, stxPosition + 102
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 102 - priceFormat,
					stxPosition + 102);
			stock.low = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
		} catch (final Exception ex) {
			setHighLowPrices(stock, stock.tradePrice);
		}

		if (stock.noOfTrades > 0) {
			stock.avgTradeVolume = (int) (stock.volume / stock.noOfTrades);
		} else {
			stock.avgTradeVolume = -1;
		}

		if (stock.volume > 0) {
			stock.avgTradePrice = (float) (stock.turnover / stock.volume);
		} else {
			stock.avgTradePrice = -1;
		}

		setCashflowDetails(trade, stock);

		sign = null;
		symbol = null;
		price = null;
		decimal = null;
		sign = null;

		stock = null;
	}

	private void setCashflowDetails(final Trade trade, final Stock stock) {
		try {
			Stock mainStock = null;
			CashInOut cashInOut = null;
			String symbol = trade.symbol;
			double tradePrice = trade.tradePrice;
			float oldTradePrice = -1;

			oldTradePrice = stock.prevTradePrice;
			if (oldTradePrice <= 0) { // previous trade price is not init

				oldTradePrice = stock.previousClosed;
				if (trade.tradePrice >= oldTradePrice) {
					trade.transactionType = 'B';
				} else {
					trade.transactionType = 'S';
				}
			} else {

				if ((stock.bestAskPrice == 0) && (stock.bestBidPrice == 0)) {
					if (trade.tradePrice >= oldTradePrice) {
						trade.transactionType = 'B';
					} else {
						trade.transactionType = 'S';
					}
				} else {

					tradePrice = trade.tradePrice;
					if (stock.bestBidPrice == 0) { // no bid price
						if (tradePrice == stock.bestAskPrice) {
							trade.transactionType = 'B';
						}
					} else {
						if (tradePrice <= stock.bestBidPrice) {
							trade.transactionType = 'S';
						}
					}

					if (stock.bestAskPrice == 0) { // no ask price
						if (tradePrice == stock.bestBidPrice) {
							trade.transactionType = 'S';
						}
					} else {
						if (tradePrice >= stock.bestAskPrice) {
							trade.transactionType = 'B';
						}
					}

					if ((tradePrice > stock.bestBidPrice)
							&& (tradePrice < stock.bestAskPrice)) {
						// this is when the trade falls in between the bid and
						// ask
						if (tradePrice >= oldTradePrice) {
							trade.transactionType = 'B';
						} else {
							trade.transactionType = 'S';
						}
					}
				}
			}

			try {
				CashInOut cashInOutTot = null;

				switch (trade.transactionType) {

				case 'B':

					mainStock = (Stock) MarketDataStore
							.getSharedInstance()
							.getExchangeDataStore(feedAnalyzer.getExchange())
							.getStockList().get(symbol);
					if (mainStock != null) {
						cashInOut = mainStock.cashFlowMap.get(new Double(tradePrice));
						if (cashInOut == null) {
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							mainStock.cashFlowMap.put(new Double(tradePrice), cashInOut);
						}

						cashInOut.cashInNoOfOrders++;
						cashInOut.cashInVolume += trade.tradeQuantity;
						cashInOut.cashInTurnover += (tradePrice * trade.tradeQuantity);

						mainStock = null;
						cashInOut = null;
					}

					// individual stock cashflow map entry with key 0
					cashInOutTot = (CashInOut) stock.cashFlowMap.get(new Double(
							0d));
					if (cashInOutTot == null) {
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(new Double(0.0d), cashInOutTot);
					}

					cashInOutTot.cashInNoOfOrders++;
					cashInOutTot.cashInVolume += trade.tradeQuantity;
					cashInOutTot.cashInTurnover += (tradePrice * trade.tradeQuantity);

					cashInOutTot = null;

					break;
				case 'S':

					mainStock = (Stock) MarketDataStore
							.getSharedInstance()
							.getExchangeDataStore(feedAnalyzer.getExchange())
							.getStockList().get(symbol);
					if (mainStock != null) {
						cashInOut = mainStock.cashFlowMap.get(new Double(tradePrice));
						if (cashInOut == null) {
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							mainStock.cashFlowMap.put(new Double(tradePrice), cashInOut);
						}

						cashInOut.cashOutNoOfOrders++;
						cashInOut.cashOutVolume += trade.tradeQuantity;
						cashInOut.cashOutTurnover += (tradePrice * trade.tradeQuantity);

						mainStock = null;
						cashInOut = null;
					}

					// individual stock cashflow map entry with key 0
					cashInOutTot = (CashInOut) stock.cashFlowMap.get(new Double(
							0d));
					if (cashInOutTot == null) {
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(new Double(0.0d), cashInOutTot);
					}

					cashInOutTot.cashOutNoOfOrders++;
					cashInOutTot.cashOutVolume += trade.tradeQuantity;
					cashInOutTot.cashOutTurnover += (tradePrice * trade.tradeQuantity);

					cashInOutTot = null;

					break;
				default:
					LogManager
							.addToServerLog("Transaction Type not available ["
									+ symbol + "] trade price : " + tradePrice
									+ " oldTradePrice : " + oldTradePrice
									+ " bestAskPrice : " + stock.bestAskPrice
									+ " bestBidPrice : " + stock.bestBidPrice);

				}

				mainStock = null;
				cashInOut = null;
				cashInOutTot = null;

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void changeMarketStatus(final String sFrame) {
		char mktStatus = 0;

		if (market == null) {
			market = new Market(decCorrFactor);
		}

		market.exchange = feedAnalyzer.getExchange();
		market.exchangeCode = "" + feedAnalyzer.getExchangeCode();

		if (!isEquityInformation(sFrame)) {
			return; // not equity related
		}

		mktStatus = getMktStatus(sFrame);

		if (mktStatus == 'C') {
			return;
		}

		try {
			market.marketStatus = convertMktStatus(market, mktStatus);

			try {
				market.marketTime = getMktTime(sFrame); // time
			} catch (final Exception ex) {
			}

			market.marketDate = getCurrentDate();

			Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);

			LogManager
					.addToServerLog("<TOPCACVersionOneFrameProcessor> Market Status changed to: "
							+ market.marketStatus + " " + market.marketTime);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isEquityInformation(final String sFrame) {
		final String symbolGroup = sFrame.substring(stxPosition + 41,
				stxPosition + 43);
		return isSymbolGroup(symbolGroup);
	}

	protected abstract boolean isSymbolGroup(String sym);

	protected abstract int convertMktStatus(Market market, char mktStatus);

	private String getMktTime(final String frame) throws Exception {
		String timeString = null;
		timeString = frame.substring(stxPosition + 29, stxPosition + 35);
		return getAdjustedMktTime(timeString);
	}

	private char getMktStatus(final String frame) {
		char status = 0;
		final char[] charArray = frame.substring(stxPosition + 43,
				stxPosition + 44).toCharArray();

		status = charArray[0];

		return status;
	}

	private String getCurrentDate() {
		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		final int yyyy = c.get(Calendar.YEAR);
		final int mm = c.get(Calendar.MONTH) + 1;
		final int dd = c.get(Calendar.DATE);

		String sMM;
		String sDD;
		if (mm < 10) {
			sMM = "0" + mm;
		} else {
			sMM = "" + mm;
		}

		if (dd < 10) {
			sDD = "0" + dd;
		} else {
			sDD = "" + dd;
		}

		final String dateStr = yyyy + sMM + sDD;

		return dateStr;
	}

	private float calculatePrevClose(final float percentChange,
			final float tradePrice) {
		float prevClose = -1;
		try {
			prevClose = (100 * tradePrice) / (100 + (percentChange));
		} catch (final Exception e) {
			e.printStackTrace();
			prevClose = -1;
		}
		return prevClose;
	}

	private float calculatePrevCloseGivenPercentChange(
			final float percentChange, final float value) {
		float prevClose = -1;
		prevClose = (100 * value) / (100 + (percentChange));
		return prevClose;
	}

	private void setOpenPrice(final Stock stock, final String sFrame) {
		String price = null;
		String decimal = null;
		try {
			int priceFormat = 0;

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 41,
					stxPosition + 42));
			price = sFrame.substring(stxPosition + 42, stxPosition + 51
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 51 - priceFormat,
					stxPosition + 51);
			stock.todaysOpen = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
			stock.isOpenPriceSet = true;
		} catch (final Exception e) {
			stock.todaysOpen = -1;
		}
		price = null;
		decimal = null;
	}

	private void setMinMaxPrices(final Stock stock, final String sFrame) {
		String price = null;
		String decimal = null;
		int priceFormat;
		try {

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 41,
					stxPosition + 42));
			price = sFrame.substring(stxPosition + 42, stxPosition + 51
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 51 - priceFormat,
					stxPosition + 51);
			stock.maxPrice = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
		} catch (final Exception e) {
			stock.maxPrice = -1;
		}
		price = null;
		decimal = null;
		try {

			priceFormat = Integer.parseInt(sFrame.substring(stxPosition + 51,
					stxPosition + 52));
			price = sFrame.substring(stxPosition + 52, stxPosition + 61
					- priceFormat);
			decimal = sFrame.substring(stxPosition + 61 - priceFormat,
					stxPosition + 61);
			stock.minPrice = (Float.parseFloat(price + "." + decimal) * decCorrFactor);
		} catch (final NumberFormatException e) {
			stock.minPrice = -1;
		}

		price = null;
		decimal = null;
	}

	private void updateOverridingOrders(final Stock stock,
			final String sFrame, final String sideOfUpdate) {
		char orderType = 0;
		if (sideOfUpdate == null) {
			return;
		}

		orderType = sideOfUpdate.toCharArray()[0];

		switch (orderType) {
		case 'A':
			addOverrideOrdersToOrderBook(stock, sFrame, 'B');
			break;
		case 'V':
			addOverrideOrdersToOrderBook(stock, sFrame, 'S');
			break;
		}

	}

	private void addOverrideOrdersToOrderBook(final Stock stock,
			final String sFrame, final char type) {
		String subscriberID = null;
		String orderDate = null;
		String orderNo = null;
		String compStrId = null;
		int format = 3;
		String price = null;
		String decimal = null;

		final Order bidAOrder = new Order(stock.symbol);
		try {
			// order no
			subscriberID = sFrame.substring(stxPosition + 51, stxPosition + 54);
			orderDate = sFrame.substring(stxPosition + 54, stxPosition + 62);
			orderNo = sFrame.substring(stxPosition + 62, stxPosition + 68);

			compStrId = subscriberID + orderDate + orderNo;
			bidAOrder.orderNo = SharedMethods.getLongValue(compStrId, 0);
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// price
			format = Integer.parseInt(sFrame.substring(stxPosition + 41,
					stxPosition + 42));
			price = sFrame.substring(stxPosition + 42, stxPosition + 51
					- format);
			decimal = sFrame.substring(stxPosition + 51 - format,
					stxPosition + 51);

			bidAOrder.orderPrice = Float.parseFloat(price + "." + decimal)
					* decCorrFactor;
		} catch (final Exception e) {
			bidAOrder.orderPrice = 0;
		}

		bidAOrder.volumeTraded = Integer.parseInt(sFrame.substring(
				stxPosition + 1, stxPosition + 1));

		bidAOrder.orderType = type;

		stock.addOrder(bidAOrder);

	}

	private void addToOrderBook(final Stock stock, final String sFrame,
			final char type) {
		String subscriberID = null;
		String orderDate = null;
		String orderNo = null;
		String compStrId = null;
		int format = 3;
		String price = null;
		String decimal = null;

		final Order bidAOrder = new Order(stock.symbol);
		try {
			// order no
			subscriberID = sFrame.substring(stxPosition + 84, stxPosition + 87);
			orderDate = sFrame.substring(stxPosition + 87, stxPosition + 95);
			orderNo = sFrame.substring(stxPosition + 95, stxPosition + 101);

			compStrId = subscriberID + orderDate + orderNo;
			bidAOrder.orderNo = SharedMethods.getLongValue(compStrId, 0);
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// price
			format = Integer.parseInt(sFrame.substring(stxPosition + 71,
					stxPosition + 72));
			price = sFrame.substring(stxPosition + 72, stxPosition + 81
					- format);
			decimal = sFrame.substring(
					stxPosition + 81 - format, stxPosition + 81);

			bidAOrder.orderPrice = Float.parseFloat(price + "." + decimal)
					* decCorrFactor;
		} catch (final Exception e) {
			bidAOrder.orderPrice = 0;
		}

		bidAOrder.volumeTraded = Integer.parseInt(sFrame.substring(
				stxPosition + 53, stxPosition + 62));

		bidAOrder.orderType = type;
		bidAOrder.clientAction = 2;

		try {
			// trade time
			bidAOrder.regTime = SharedMethods.getLongValue(getMktTime(sFrame),
					0);
		} catch (final Exception ex) {
			ex.printStackTrace();
			bidAOrder.regTime = 0;
		}

		stock.addOrder(bidAOrder);
	}

	private void updateOrderBook(final Stock stock, final String sFrame,
			final String sideOfUpdate) {
		char orderType = 0;
		if (sideOfUpdate == null) {
			return;
		}

		orderType = sideOfUpdate.toCharArray()[0];

		switch (orderType) {
		case 'A':
			addToOrderBook(stock, sFrame, 'B');
			break;
		case 'V':
			addToOrderBook(stock, sFrame, 'S');
			break;
		}

	}

	private void deleteOrderBookEntries(final Stock stock,
			final String sFrame, final String sideOfUpdate, final int typeOfDelete) {
		char orderType = 0;
		if (sideOfUpdate == null) {
			return;
		}

		orderType = sideOfUpdate.toCharArray()[0];

		switch (orderType) {
		case 'A':
			deleteFromOrderBook(stock, sFrame, 'B', typeOfDelete);
			break;
		case 'V':
			deleteFromOrderBook(stock, sFrame, 'S', typeOfDelete);
			break;
		default:
			deleteFromOrderBook(stock, sFrame, 'T', typeOfDelete);
		}
	}

	private void deleteFromOrderBook(final Stock stock, final String sFrame,
			final char orderType, final int typeOfDelete) {
		long orderId = 0;
		long time = 0;
		long sequence = 0;
		int subsId = 0;
		int date = 0;

		String subscriberID = null;
		String orderDate = null;
		String orderNo = null;

		// order no
		subscriberID = sFrame.substring(stxPosition + 42, stxPosition + 45);
		orderDate = sFrame.substring(stxPosition + 45, stxPosition + 53);
		orderNo = sFrame.substring(stxPosition + 53, stxPosition + 59);
		orderId = SharedMethods.getLongValue(subscriberID + orderDate
				+ orderNo, 0);
		sequence = SharedMethods.getLongValue(orderNo, 0);
		subsId = SharedMethods.getIntValue(subscriberID, 0);
		date = SharedMethods.getIntValue(orderDate, 0);

		try {
			time = SharedMethods.getLongValue(getMktTime(sFrame), 0);
		} catch (final Exception ex) {
			ex.printStackTrace();
			time = 0;
		}

		switch (typeOfDelete) {
		case 1:
			deleteSpecificOrder(stock, orderId, orderType);
			break;
		case 2:
			if (orderType == 'B') {
				deletePrevOrders(stock, orderId, subsId, date, sequence, time,
						orderType, stock.bids);
				deletePrevOrders(stock, orderId, subsId, date, sequence, time,
						orderType, stock.pricebids);
			} else {
				deletePrevOrders(stock, orderId, subsId, date, sequence, time,
						orderType, stock.asks);
				deletePrevOrders(stock, orderId, subsId, date, sequence, time,
						orderType, stock.priceasks);
			}
			break;
		case 3:
			if (orderType == 'T') {
				deleteOrdersOfSymbol(stock, orderType, stock.bids);
				deleteOrdersOfSymbol(stock, orderType, stock.pricebids);
				deleteOrdersOfSymbol(stock, orderType, stock.asks);
				deleteOrdersOfSymbol(stock, orderType, stock.priceasks);
			}
			break;
		}

	}

	private void deleteSpecificOrder(final Stock stock, final long orderId,
			final char orderType) {
		Order bidAOrder = null;
		bidAOrder = new Order(stock.symbol);
		bidAOrder.orderNo = orderId;
		bidAOrder.clientAction = 3;
		bidAOrder.orderType = orderType;
		stock.addOrder(bidAOrder);
	}

	private void deletePrevOrders(final Stock stock, final long orderId,
			final int subsId, final int date, final long sequence,
			final long time, final char orderType, final List<BidAsk> list) {
		BidAskOrder bidAsk = null;
		Order bidAOrder = null;

		for (int i = list.size() - 1; i >= 0; i--) {
			bidAsk = (BidAskOrder) list.get(i);
			bidAOrder = new Order(stock.symbol);
			bidAOrder.orderNo = bidAsk.orderNo;
			bidAOrder.clientAction = 4;
			bidAOrder.orderType = orderType;
			bidAOrder.regTime = time;

			stock.addOrder(bidAOrder);

			bidAOrder = null;
			bidAsk = null;
		}
	}

	private void deleteOrdersOfSymbol(final Stock stock, final char orderType,
			final List<BidAsk> list) {
		BidAskOrder bidAsk = null;
		Order bidAOrder = null;
		String symbol = stock.symbol;

		for (int i = list.size() - 1; i >= 0; i--) {
			bidAsk = (BidAskOrder) list.get(i);
			if (bidAsk.symbol.equalsIgnoreCase(symbol)) {
				bidAOrder = new Order(symbol);
				bidAOrder.clientAction = 3;
				bidAOrder.orderType = orderType;
				stock.addOrder(bidAOrder);

				bidAOrder = null;
				bidAsk = null;
			}
		}
		symbol = null;
	}

	private String getOrderBookSideOfUpdate(final String sFrame, final int type) {
		String sideOfUpdate = null;
		try {
			switch (type)
			{
			case 1:
				sideOfUpdate = sFrame
						.substring(stxPosition + 42, stxPosition + 43);
				break;
			case 2:
				sideOfUpdate = sFrame
						.substring(stxPosition + 59, stxPosition + 60);
				break;
			case 3:
				sideOfUpdate = sFrame
						.substring(stxPosition + 68, stxPosition + 69);
				break;
			}
		} catch (final Exception e) {
			sideOfUpdate = null;
		}
		return sideOfUpdate;
	}

	private int getOrderBookTypeOfDelete(final String sFrame) {
		int typeOfDelete;
		try {
			typeOfDelete = Integer.parseInt(sFrame.substring(stxPosition + 41,
					stxPosition + 42));
		} catch (final NumberFormatException e) {
			typeOfDelete = 1;
		}
		return typeOfDelete;
	}

	protected abstract String getIndexSymbol(String symb);

	private Stock getStock(final String sFrame) {
		Stock stock = null;
		String symbol = null;
		try {
			symbol = sFrame.substring(stxPosition + 35, stxPosition + 39);
		} catch (final Exception e) {
			symbol = null;
		}

		if (symbol == null)
			return null;

		stock = stockHash.get(symbol);
		if (stock == null) {
			stock = new Stock(decCorrFactor);
			stock.symbol = symbol;
			stock.exchange = feedAnalyzer.getExchange();
			stock.exchangeCode = "" + feedAnalyzer.getExchangeCode();
			stockHash.put(symbol, stock);
		}
		return stock;
	}

	private Index getIndex(final String sFrame) {
		Index index = null;
		String symbol = null;
		try {
			symbol = sFrame.substring(stxPosition + 35, stxPosition + 40);
		} catch (final Exception e) {
			symbol = null;
		}
		if (symbol == null)
			return null;
		index = indexHash.get(symbol);
		if (index == null) {
			index = new Index(decCorrFactor);
			index.symbol = symbol;
			index.exchange = feedAnalyzer.getExchange();
			index.exchangeCode = "" + feedAnalyzer.getExchangeCode();
			indexHash.put(symbol, index);
		}

		return index;
	}

	private void calculateMarketSummary(final Market mkt) {
		mkt.noOfTrades = 0;
		mkt.symbolsTraded = 0;
		mkt.turnover = 0;
		mkt.volume = 0;
		mkt.noOfNoChange = 0;
		mkt.noOfUps = 0;
		mkt.noOfDown = 0;

		Stock stock;
		for (final Enumeration en = stockHash.elements(); en.hasMoreElements();) {
			stock = (Stock) en.nextElement();
			if (stock.noOfTrades > 0) {
				mkt.noOfTrades += stock.noOfTrades;
				mkt.symbolsTraded++;
			}

			if (stock.turnover > 0) {
				mkt.turnover += stock.turnover;
			}

			if (stock.volume > 0) {
				mkt.volume += stock.volume;
			}

			if ((stock.noOfTrades > 0) && (stock.netChange == 0)) {
				mkt.noOfNoChange++;
			}

			if ((stock.noOfTrades > 0) && (stock.netChange < 0)) {
				mkt.noOfDown++;
			}

			mkt.noOfUps = mkt.symbolsTraded - (mkt.noOfNoChange + mkt.noOfDown);
		}

	}

	private void setHighLowPrices(final Stock stock, final float price) {
		if ((price > stock.high) && (price > 0)) {
			stock.high = price;
		}

		if (((price < stock.low) && (price > 0)) || ((stock.low == -1) && (price > 0))) {
			stock.low = price;
		}
	}

	private void setIndexHighLow(final Index index, final float price) {
		if ((price > index.indexHigh) && (price > 0)) {
			index.indexHigh = price;
		}

		if (((price < index.indexLow) && (price > 0)) || ((index.indexLow == -1) && (price > 0))) {
			index.indexLow = price;
		}
	}

	/*
	 * Converts the time read from the feed into the market time of the exchange
	 */
	protected abstract String getAdjustedMktTime(String timeString);

	private boolean isInvalidSymbol(String sym) {
		boolean retVal = false;
		for(int i=0; i<discardedSymbolslist.length; i++){
			if(discardedSymbolslist[i].trim().equalsIgnoreCase(sym.trim())){
				retVal = true;
			}
		}
		return retVal;
	}


}
