package com.pelrivo.regional.data;

import com.pelrivo.intl.common.Transaction;
import com.pelrivo.regional.listener.sne.SNEDepthAnalyzer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.LogManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Stock implements Serializable, Cloneable {
	private int ASCENDING = 1;
	private int DESCENDING = -1;
	private boolean PRICE_AND_QUANTITY = false;
	private static final long serialVersionUID = 751362480007L;
	public String symbol = null;
	public String symbolCode = null;
	public String exchange = null;
	public String exchangeCode = null;
	public String mktCenter = null;
	public byte instrumentType = 0;
	public int decimalCorrFactor = 1;
	public String currency = null;
	public double turnover = -1;
	public long volume = -1;
	public String tradeTime = null;
	public float tradePrice = -1;
	public int lastTradeQuantity = -1;
	public char tradeTick = 'N';
	public int noOfTrades = -1;
	public float prevTradePrice = -1;
	public float symbolLastTradedPrice = -1;
	public String tradeDate = null;
	public float high = -1;
	public float low = -1;
	public float netChange = Float.POSITIVE_INFINITY;
	public float percentChange = Float.POSITIVE_INFINITY;
	public float previousClosed = -1;
	public float todaysOpen = -1;
	public float todaysClose = -1;
	public float avgTradePrice = -1;
	public int avgTradeVolume = -1;
	public float minPrice = -1;
	public float maxPrice = -1;
	public float referenceValue = -1;
	public float highPriceOf52Weeks = -1;
	public float lowPriceOf52Weeks = -1;
	public float PER = -1;
	public float PBR = -1;
	public float marketCap = -1;
	public float yield = -1;
	public long listedshares = -1;
	public int availSharesForFI = -1;
	public int paidshares = -1;
	public float faceValue = -1;
	public float couponValue = -1;
	public String couponDate = null;
	public float netprofit = -1;
	public String netprofitDate = null;
	public float EPS = -1;
	public String prvCloseDate = null;
	public float bestAskPrice = -1;
	public int bestAskQuantity = -1;
	public float bestBidPrice = -1;
	public int bestBidQuantity = -1;
	public String isinCode = null;

	public int symbolState = -1;
	public byte spotState = 0;
	public int vasEventId = -1;
	public String newsIndicatorSources = null;
	public String obsoleteNewsIndicatorSources = null;
	public int insiderTradeId = -1;
	public int researchMaterialId = -1;

	/***********************************************************/
	/** Additional data fields ****/
	public float vwapNetChange = Float.POSITIVE_INFINITY;
	public float vwapPercentChange = Float.POSITIVE_INFINITY;

	public List<BidAsk> bids = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> asks = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> spbids = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> spasks = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> pricebids = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> priceasks = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> pricebidsoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());
	public List<BidAsk> priceasksoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());

	public Map<Double, CashInOut> cashFlowMap = Collections.synchronizedMap(new HashMap<Double, CashInOut>());

	public char buyOrSell = 'N';
	public int noOfBids = -1;
	public int noOfAsks = -1;
	public int totalBidQty = -1;
	public int totalAskQty = -1;
	public float bidAskRatio = -1;
	public float highAsk = -1;
	public float lowBid = -1;
	public float lastAskPrice = -1;
	public float lastBidPrice = -1;
	public int lastAskQty = -1;
	public int lastBidQty = -1;
	public float simpleAverageAsk = -1;
	public float weightedAverageAsk = -1;
	public float simpleAverageBid = -1;
	public float weightedAverageBid = -1;
	public int lastUpdate;
	public int sequenceNo;

	public boolean updated = false;
	public boolean dataUpdated = false;
	public int currDepthlength = 0;
	public int prvDepthlength = 0;
	public byte bidAskType = 0;

	public String equitySymbol = null;
	public String expiryDate = null;
	public float strikePrice = -1;
	public int optionType = -1;
	public float openInterest = -1;


	/***
	 * Mutual fund field header starts here **
	 */
	public String benchmark = null;
	public float performanceYTD = -1;
	public float performance12M = -1;
	public float performance3Y = -1;
	public float performance5Y = -1;
	public float managementFee = -1;
	public String dealingDeadline = null;
	public String fundName = null;
	public String amc = null;
	public String country = null;
	public float risk1Y = -1;
	public float minInitPurchase = -1;
	public float fEndLoad = -1;
	public float bEndLoad = -1;
	public long fundsize = -1;
	
	public float subsPurchase = -1;
	public float totAsset = -1;
	public long totAssetDate = -1;
	public double benchmarkIndVal = -1;

	public double avgVolume7Days = 0;
	public double avgVolume30Days = 0;
	public double avgVolume90Days = 0;

	/* Object content Names */
	public static final char BATE_CURRENCY = 'B';
	public static final char BATE_TURNOVER = 'C';
	public static final char BATE_VOLUME = 'D';
	public static final char BATE_TRADE_TIME = 'E';
	public static final char BATE_TRADE_PRICE = 'F';
	public static final char BATE_TRADE_QTY = 'G';
	public static final char BATE_TRADE_TICK = 'H';
	public static final char BATE_NO_OF_TRADES = 'I';
	public static final char BATE_LAST_TRADED_DATE = 'J';
	public static final char BATE_LAST_TRADED_PRICE = 'K';
	public static final char BATE_HIGH = 'L';
	public static final char BATE_LOW = 'M';
	public static final char BATE_CHANGE = 'N';
	public static final char BATE_PCT_CHANGE = 'O';
	public static final char BATE_PREV_CLOSED = 'P';
	public static final char BATE_CLOSE = 'Q';
	public static final char BATE_OPEN = 'R';
	public static final char BATE_AVG_PRICE = 'S';
	public static final char BATE_AVG_VOLUME = 'T';
	public static final char BATE_MAX_PRICE = 'U';
	public static final char BATE_MIN_PRICE = 'V';
	public static final char BATE_52WK_HIGH = 'W';
	public static final char BATE_52WK_HIGH_DATE = 'X';
	public static final char BATE_52WK_LOW = 'Y';
	public static final char BATE_52WK_LOW_DATE = 'Z';
	public static final char BATE_PER = 'a';
	public static final char BATE_MARKETCAP = 'b';
	public static final char BATE_YEILD = 'c';
	public static final char BATE_FACE_VALUE = 'd';
	public static final char BATE_LISTED_SHARES = 'e';
	public static final char BATE_PAID_SHARES = 'f';
	public static final char BATE_COUPON_VALUE = 'g';
	public static final char BATE_COUPON_DATE = 'h';
	public static final char BATE_NET_PROFIT = 'i';
	public static final char BATE_NET_PROFIT_DATE = 'j';
	public static final char BATE_SYMBOL_EPS = 'k';
	public static final char BATE_PRV_CLOSE_DATE = 'l';
	public static final char BATE_BEST_ASK = 'm';
	public static final char BATE_BEST_ASK_QTY = 'n';
	public static final char BATE_BEST_BID = 'o';
	public static final char BATE_BEST_BID_QTY = 'p';
	public static final char BATE_NO_OF_ASKS = 'q';
	public static final char BATE_NO_OF_BIDS = 'r';
	public static final char BATE_TOTAL_BID_QTY = 's';
	public static final char BATE_TOTAL_ASK_QTY = 't';
	public static final char BATE_HIGH_ASK = 'u';
	public static final char BATE_LOW_BID = 'v';
	public static final char BATE_LAST_ASK = 'w';
	public static final char BATE_LAST_BID = 'x';
	public static final char BATE_LAST_ASK_QTY = 'y';
	public static final char BATE_LAST_BID_QTY = 'z';

	public static final char BATE_SIMPLE_AVG_ASK = '0';
	public static final char BATE_WEIGHTED_AVG_ASK = '1';
	public static final char BATE_SIMPLE_AVG_BID = '2';
	public static final char BATE_WEIGHTED_AVG_BID = '3';
	public static final char BATE_DEPTH = '4';
	public static final char BATE_DEPTH_ASK = '5';
	public static final char BATE_DEPTH_BID = '6';
	public static final char BATE_DEPTH_BIDASK = '7';
	public static final char BATE_DEPTH_ASK_QTY = '8';
	public static final char BATE_DEPTH_BID_QTY = '9';
	public static final char BATE_DEPTH_BIDASK_QTY = ':';
	public static final char BATE_DEPTH_ASK_BROKER = ';';
	public static final char BATE_DEPTH_BID_BROKER = '<';
	public static final char BATE_DEPTH_BIDASK_BROKER = '=';
	public static final char BATE_DEPTH_COUNT = '>';

	public static final char BATE_ISIN_CODE = '#';
	public static final char BATE_REFERENCE_VALUE = '~';
	public static final char BATE_OPEN_INTEREST = '$';
	public static final char BATE_EXPIRATION_DATE = '%';
	public static final char BATE_STRIKE_PRICE = '&';
	public static final char BATE_EQUITY_SYMBOL = '*';
	public static final char BATE_OPTION_TYPE = '?';

	public static final char BATE_DEPTH_ASK_ORDER_NO = '(';
	public static final char BATE_DEPTH_BID_ORDER_NO = '.';
	public static final char BATE_DEPTH_BIDASK_ORDER_NO = '{';
	public static final char BATE_DEPTH_ASK_FILL_FLAG = ')';
	public static final char BATE_DEPTH_ASK_TIFF_FLAG = '^';

	public static final char BATE_DEPTH_ASK_REG_TIME = '!';
	public static final char BATE_DEPTH_BID_FILL_FLAG = ',';
	public static final char BATE_DEPTH_BID_TIFF_FLAG = '\'';
	public static final char BATE_DEPTH_BID_REG_TIME = '/';
	public static final char BATE_DEPTH_ASK_MKT_CODE = '@';
	public static final char BATE_DEPTH_BID_MKT_CODE = '\\';
	public static final char BATE_DEPTH_BIDASK_FILL_FLAG = '}';
	public static final char BATE_DEPTH_BIDASK_TIFF_FLAG = '[';
	public static final char BATE_DEPTH_BIDASK_REG_TIME = ']';
	public static final char BATE_DEPTH_BIDASK_MKT_CODE = '?';
	public static final char BATE_AVAIL_SHARES_FOR_FI = '`';
	public static final char BATE_PBR = '@';
	
	/*** Mutual Fund specific ***/
	public static final char BATE_MF_ISIN_CODE = '#';
	public static final char BATE_MF_CURRENCY = 'B';
	public static final char BATE_MF_NAV = 'F';
	public static final char BATE_MF_SIZE = 'b';
	public static final char BATE_MF_BENCHMARK = 'a';
	public static final char BATE_MF_PERFORMACE_YTD = 'c';
	public static final char BATE_MF_PERFORMACE_12M = 'd';
	public static final char BATE_MF_PERFORMACE_3Y = 'e';
	public static final char BATE_MF_PERFORMACE_5Y = 'f';
	public static final char BATE_MF_MANAGEMENT_FEE = 'g';
	public static final char BATE_MF_DEALING_DEADLINE = 'h';

	public static final char BATE_CASH_FLOW_DATA = '[';
	public static final char BATE_EVENT_TYPES = ']';

	// News indicator frame tags
	public static final char BATE_NEWS_INDICATORS = 'A';
	public static final char BATE_OBSOLETE_NEWS_INDICATORS = 'B';

	public boolean isUpdated = false;
	public boolean isDepthUpdated = false;
	public boolean isPriceDepthUpdated = false;
	public boolean isSpecialDepthUpdated = false;

	public boolean isOpenPriceSet = false;
	public boolean isBidAskArrayInitialized = false;
	public boolean isPriceDepthOddLotUpdated = false;
	public boolean isCacheInUpdated = false;
	public boolean isCacheOutUpdated = false;

	private static final String EVENT_TYPE_SEPERATOR = ",";
	private static final String EVENT_FIELD_SEPERATOR = "|";

	public static final char BATE_DATA_EXTENDED_SUB_FRAME_1 = '}';
	public static final char BATE_7DAY_AVG_VOLUME = 'a';
	public static final char BATE_30DAY_AVG_VOLUME = 'b';
	public static final char BATE_90DAY_AVG_VOLUME = 'c';
	public static final char BATE_VWAP_CHANGE = 'p';
	public static final char BATE_VWAP_PCT_CHANGE = 'q';

	public Stock() {
	}

	public Stock(int decCorrFactor) {
		decimalCorrFactor = decCorrFactor;
	}

	public Stock(String sExchange, String sExchangeCode, String sSymbol, int decCorrFactor) {
		exchange = sExchange;
		exchangeCode = sExchangeCode;
		symbol = sSymbol;
		decimalCorrFactor = decCorrFactor;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Applies a frame to this stock. Message type 3 carries stock data; 7 is depth by order,
	 * 8 special order depth, 9 depth by price and 21 odd lot depth.
	 */
	public void processFrame(int iMsgType, String[] data) throws Exception {
		if (data == null)
			return;

		BidAsk bid = null, ask = null;
		List<BidAsk> bidArray = null, askArray = null;
		int iDepth = 0;
		CashInOut cashInOut = null;
		double key = 0;

		try { // malformed fields make the parsing calls throw
			if (iMsgType == 3) {
				for (int i = 0; i < data.length; i++) {
					if (data[i] != null && data[i].length() > 1) {
						char tag = data[i].charAt(0);
						switch (tag) {
							case BATE_EQUITY_SYMBOL:
								equitySymbol = data[i].substring(1);
								break;
							case BATE_OPEN_INTEREST:
								openInterest = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_ISIN_CODE:
								isinCode = data[i].substring(1);
								break;
							case BATE_EXPIRATION_DATE:
								expiryDate = data[i].substring(1);
								break;
							case BATE_STRIKE_PRICE:
								strikePrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_SIMPLE_AVG_BID:
								simpleAverageBid = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_WEIGHTED_AVG_BID:
								weightedAverageBid = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_SIMPLE_AVG_ASK:
								simpleAverageAsk = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_WEIGHTED_AVG_ASK:
								weightedAverageAsk = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_OPTION_TYPE:
								optionType = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_PBR:
								PBR = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_CURRENCY:
								currency = data[i].substring(1);
								break;
							case BATE_TURNOVER:
								turnover = Constants.getDouble(data[i].substring(1));
								break;
							case BATE_VOLUME:
								volume = Constants.getLong(data[i].substring(1));
								break;
							case BATE_TRADE_TIME:
								tradeTime = data[i].substring(1);
								break;
							case BATE_TRADE_PRICE:
								tradePrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_TRADE_QTY:
								lastTradeQuantity = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_TRADE_TICK:
								tradeTick = data[i].charAt(1);
								break;
							case BATE_NO_OF_TRADES:
								noOfTrades = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_LAST_TRADED_DATE:
								tradeDate = data[i].substring(1);
								break;
							case BATE_LAST_TRADED_PRICE:
								symbolLastTradedPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_HIGH:
								high = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LOW:
								low = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_CHANGE:
								netChange = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_PCT_CHANGE:
								percentChange = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_PREV_CLOSED:
								previousClosed = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_CLOSE:
								todaysClose = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_OPEN:
								todaysOpen = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_AVG_PRICE:
								avgTradePrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_AVG_VOLUME:
								avgTradeVolume = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_MAX_PRICE:
								maxPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_MIN_PRICE:
								minPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_52WK_HIGH:
								highPriceOf52Weeks = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_52WK_LOW:
								lowPriceOf52Weeks = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_PER:
								// instrument type 2 is a mutual fund
								if (instrumentType == 2) {
									benchmark = data[i].substring(1);
								} else
									PER = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_MARKETCAP:
								marketCap = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_YEILD:
								if (instrumentType == 2) {
									performanceYTD = (float) Constants.getDouble(data[i].substring(1));
								} else
									yield = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_FACE_VALUE:
								faceValue = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_REFERENCE_VALUE:
								referenceValue = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LISTED_SHARES:
								if (instrumentType == 2) {
									performance3Y = (float) Constants.getDouble(data[i].substring(1));
								} else
									listedshares = Constants.getLong(data[i].substring(1));
								break;
							case BATE_PAID_SHARES:
								if (instrumentType == 2) {
									performance5Y = (float) Constants.getDouble(data[i].substring(1));
								} else
									paidshares = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_COUPON_VALUE:
								if (instrumentType == 2) {
									managementFee = (float) Constants.getDouble(data[i].substring(1));
								} else
									couponValue = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_COUPON_DATE:
								if (instrumentType == 2) {
									dealingDeadline = data[i].substring(1);
								} else
									couponDate = data[i].substring(1);
								break;
							case BATE_NET_PROFIT:
								netprofit = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_NET_PROFIT_DATE:
								netprofitDate = data[i].substring(1);
								break;
							case BATE_SYMBOL_EPS:
								EPS = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_PRV_CLOSE_DATE:
								prvCloseDate = data[i].substring(1);
								break;
							case BATE_BEST_ASK:
								if (instrumentType == 2) {
									performance12M = (float) Constants.getDouble(data[i].substring(1));
								} else
									bestAskPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_BEST_ASK_QTY:
								if (instrumentType == 2) {
									fundName = data[i].substring(1);
								} else
									bestAskQuantity = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_BEST_BID:
								if (instrumentType == 2) {
									amc = data[i].substring(1);
								} else
									bestBidPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_BEST_BID_QTY:
								if (instrumentType == 2) {
									country = data[i].substring(1);
								} else
									bestBidQuantity = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_NO_OF_ASKS:
								if (instrumentType == 2) {
									risk1Y = (float) Constants.getDouble(data[i].substring(1));
								} else
									noOfAsks = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_NO_OF_BIDS:
								if (instrumentType == 2) {
									minInitPurchase = (float) Constants.getDouble(data[i].substring(1));
								} else
									noOfBids = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_TOTAL_BID_QTY:
								if (instrumentType == 2) {
									fEndLoad = (float) Constants.getDouble(data[i].substring(1));
								} else
									totalBidQty = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_TOTAL_ASK_QTY:
								if (instrumentType == 2) {
									bEndLoad = (float) Constants.getDouble(data[i].substring(1));
								} else
									totalAskQty = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_HIGH_ASK:
								if (instrumentType == 2) {
									fundsize = Constants.getLong(data[i].substring(1));
								} else
									highAsk = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LOW_BID:
								if (instrumentType == 2) {
									subsPurchase = (float) Constants.getDouble(data[i].substring(1));
								} else
									lowBid = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LAST_ASK:
								if (instrumentType == 2) {
									totAsset = (float) Constants.getDouble(data[i].substring(1));
								} else
									lastAskPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LAST_BID:
								if (instrumentType == 2) {
									totAssetDate = Constants.getLong(data[i].substring(1));
								} else
									lastBidPrice = (float) Constants.getDouble(data[i].substring(1));
								break;
							case BATE_LAST_ASK_QTY:
								if (instrumentType == 2) {
									benchmarkIndVal = Constants.getDouble(data[i].substring(1));
								} else
									lastAskQty = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_LAST_BID_QTY:
								lastBidQty = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_AVAIL_SHARES_FOR_FI:
								availSharesForFI = (int) Constants.getLong(data[i].substring(1));
								break;
							case BATE_CASH_FLOW_DATA:
								String[] values = data[i].substring(1).split("[,]");
								cashInOut = (CashInOut) cashFlowMap.get(key);
								for (int j = 0; j < values.length; j++) {
									try {
										String value = values[j];
										switch (j) {
											case 0:
												int noofOrders = -1;
												try {
													noofOrders = (int) Constants.getLong(value);
												} catch (Exception e) {
												}
												if (noofOrders != -1) {
													if (cashInOut == null) {
														cashInOut = new CashInOut();
														cashInOut.init();
													}
													cashInOut.cashInNoOfOrders = noofOrders;
													break;
												}
												// no cash in data, skip to the cash out fields
												j += 2;
												break;

											case 1:
												cashInOut.cashInVolume = Constants.getLong(value);
												break;
											case 2:
												cashInOut.cashInTurnover = Constants.getDouble(value);
												break;
											case 3:
												int noofOrdersO = -1;
												try {
													noofOrdersO = (int) Constants.getLong(value);
												} catch (Exception e) {
												}
												if (noofOrdersO != -1) {
													if (cashInOut == null) {
														cashInOut = new CashInOut();
														cashInOut.init();
													}
													cashInOut.cashOutNoOfOrders = noofOrdersO;
													break;
												}
												j += 2;
												break;

											case 4:
												cashInOut.cashOutVolume = Constants.getLong(value);
												break;
											case 5:
												cashInOut.cashOutTurnover = Constants.getDouble(value);
												break;
											default:
												break;
										}
									} catch (Exception e) {
									}
								}
								if (cashInOut != null) {
									cashInOut.price = key;
									cashFlowMap.put(key, cashInOut);
								}
								break;
							case BATE_EVENT_TYPES:
								StringTokenizer events = new StringTokenizer(data[i].substring(1), EVENT_TYPE_SEPERATOR);
								try {
									while (events.hasMoreTokens()) {
										String event = events.nextToken();
										if (event != null && event.indexOf(EVENT_FIELD_SEPERATOR) != -1) {
											String[] eventValues = event.split("[" + EVENT_FIELD_SEPERATOR + "]");
											int eventId = Integer.parseInt(eventValues[0]);
											String value = eventValues[1];
											switch (eventId) {

												case 1: // symbol state
													try {
														symbolState = Integer.parseInt(value);
													} catch (Exception ex) {
													}
													break;
												case 2: // VAS event
													try {
														vasEventId = Integer.parseInt(value);
													} catch (Exception ex) {
													}
													break;
												case 3: // news indicators
													try {
														newsIndicatorSources = value;
													} catch (Exception ex) {
													}
													try {
														obsoleteNewsIndicatorSources = eventValues[2];
													} catch (Exception ex) {
													}
													break;
												case 4: // insider trades
													try {
														insiderTradeId = Integer.parseInt(value);
													} catch (Exception ex) {
													}
													break;
												case 5: // research material
													try {
														researchMaterialId = Integer.parseInt(value);
													} catch (Exception ex) {
													}
													break;
												case 6: // spot state
													try {
														spotState = Byte.parseByte(value);
													} catch (Exception ex) {
													}
													break;
												default:
													break;
											}
										}
									}
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								}
								break;
							case BATE_DATA_EXTENDED_SUB_FRAME_1:
								String[] dataValues = data[i].substring(1).split("\u0018");
								try {
									for (int j = 0; j < dataValues.length; j++) {
										if (dataValues[j] != null && dataValues[j].length() > 1) {
											char dataTag = dataValues[j].charAt(0);
											switch (dataTag) {
												case BATE_7DAY_AVG_VOLUME:
													avgVolume7Days = Constants.getDouble(dataValues[j].substring(1));
													break;
												case BATE_30DAY_AVG_VOLUME:
													avgVolume30Days = Constants.getDouble(dataValues[j].substring(1));
													break;
												case BATE_90DAY_AVG_VOLUME:
													avgVolume90Days = Constants.getDouble(dataValues[j].substring(1));
													break;
												case BATE_VWAP_CHANGE:
													vwapNetChange = (float) Constants.getDouble(dataValues[j].substring(1));
													break;
												case BATE_VWAP_PCT_CHANGE:
													vwapPercentChange = (float) Constants.getDouble(dataValues[j].substring(1));
													break;
												default:
													break;
											}
										}
									}
								} catch (Exception e) {
								}
								dataValues = null;
								break;
							default:
								break;
						}
					}
				}
			} else {
				for (int i = 0; i < data.length; i++) {
					if (data[i] != null && data[i].length() > 1) {
						char tag = data[i].charAt(0);
						switch (tag) {
							case BATE_DEPTH:
								iDepth = Constants.toInt(data[i].substring(1));
								if (iDepth < 0 || iDepth >= getDepthLimit(iMsgType)) {
									bid = null;
									ask = null;
									break;
								}

								if (iMsgType == 9)
									bidArray = pricebids;
								else if (iMsgType == 21)
									bidArray = pricebidsoddlot;
								else if (iMsgType == 8)
									bidArray = spbids;
								else if (iMsgType == 7)
									bidArray = bids;

								if (bidArray != null) {
									if (bidArray.size() < iDepth + 1) {
										for (int a = iDepth; a < iDepth + 1; a++)
											bidArray.add(new BidAsk());
									}
									while (true) {
										try {
											bid = bidArray.get(iDepth);
											break;
										} catch (Exception e) {
											if (bidArray.size() < iDepth + 1) {
												for (int a = iDepth; a < iDepth + 1; a++)
													bidArray.add(new BidAsk());
											}
										}
									}
								} else
									bid = null;

								if (iMsgType == 9)
									askArray = priceasks;
								else if (iMsgType == 21)
									askArray = priceasksoddlot;
								else if (iMsgType == 8)
									askArray = spasks;
								else if (iMsgType == 7)
									askArray = asks;

								if (askArray != null) {
									if (askArray.size() < iDepth + 1) {
										for (int a = iDepth; a < iDepth + 1; a++)
											askArray.add(new BidAsk());
									}

									while (true) {
										try {
											ask = askArray.get(iDepth);
											break;
										} catch (Exception e) {
											if (askArray.size() < iDepth + 1) {
												for (int a = iDepth; a < iDepth + 1; a++)
													askArray.add(new BidAsk());
											}
										}
									}
								} else
									ask = null;
								break;

							case BATE_DEPTH_BIDASK:
								if (ask != null) {
									ask.price = (float) Constants.getDouble(data[i].substring(1));
								}
								if (bid != null) {
									bid.price = (float) Constants.getDouble(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK:
								if (ask != null) {
									ask.price = (float) Constants.getDouble(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID:
								if (bid != null) {
									bid.price = (float) Constants.getDouble(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_QTY:
								if (ask != null) {
									ask.quantity = (int) Constants.getLong(data[i].substring(1));
								}
								if (bid != null) {
									bid.quantity = (int) Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_QTY:
								if (ask != null) {
									ask.quantity = (int) Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_QTY:
								if (bid != null) {
									bid.quantity = (int) Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_BROKER:
								if (ask != null) {
									ask.splits = Constants.toInt(data[i].substring(1));
								}
								if (bid != null) {
									bid.splits = Constants.toInt(data[i].substring(1));
								}
								break;

							case BATE_DEPTH_ASK_BROKER:
								if (ask != null) {
									ask.splits = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_BROKER:
								if (bid != null) {
									bid.splits = Constants.toInt(data[i].substring(1));
								}
								break;

							case BATE_DEPTH_BIDASK_ORDER_NO:
								if (ask != null) {
									ask.orderNo = Constants.toLong(data[i].substring(1));
								}
								if (bid != null) {
									bid.orderNo = Constants.toLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_ORDER_NO:
								if (ask != null) {
									ask.orderNo = Constants.toLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_ORDER_NO:
								if (bid != null) {
									bid.orderNo = Constants.toLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_MKT_CODE:
								if (ask != null) {
									ask.marketCode = Constants.toInt(data[i].substring(1));
								}
								if (bid != null) {
									bid.marketCode = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_MKT_CODE:
								if (ask != null) {
									ask.marketCode = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_MKT_CODE:
								if (bid != null) {
									bid.marketCode = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_REG_TIME:
								if (ask != null) {
									ask.reg_time = Constants.getLong(data[i].substring(1));
								}
								if (bid != null) {
									bid.reg_time = Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_REG_TIME:
								if (ask != null) {
									ask.reg_time = Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_REG_TIME:
								if (bid != null) {
									bid.reg_time = Constants.getLong(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_TIFF_FLAG:
								if (ask != null) {
									ask.TIF_flags = Constants.toInt(data[i].substring(1));
								}
								if (bid != null) {
									bid.TIF_flags = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_TIFF_FLAG:
								if (ask != null) {
									ask.TIF_flags = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_TIFF_FLAG:
								if (bid != null) {
									bid.TIF_flags = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BIDASK_FILL_FLAG:
								if (ask != null) {
									ask.FILL_flags = Constants.toInt(data[i].substring(1));
								}
								if (bid != null) {
									bid.FILL_flags = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_ASK_FILL_FLAG:
								if (ask != null) {
									ask.FILL_flags = Constants.toInt(data[i].substring(1));
								}
								break;
							case BATE_DEPTH_BID_FILL_FLAG:
								if (bid != null) {
									bid.FILL_flags = Constants.toInt(data[i].substring(1));
								}
								break;

							default:
								break;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (netChange == 0) {
			percentChange = 0;
		}
		
		if (vwapNetChange == 0) {
			vwapPercentChange = 0;
		}

		// reset objects
		bid = null;
		ask = null;
		bidArray = null;
		askArray = null;
		cashInOut = null;

		compressBidAskLists(iMsgType);

		switch (iMsgType) {
			case 3:
				set52weeksHighLow();
				isUpdated = true;
				break;
			case 7:
				isDepthUpdated = true;
				break;
			case 9:
				isPriceDepthUpdated = true;
				break;
			case 21:
				isPriceDepthOddLotUpdated = true;
				break;
			case 8:
				isSpecialDepthUpdated = true;
				break;
		}
	}

	/**
	 * Builds the frame holding the fields that differ from oldStock, or null when nothing changed.
	 * Type 3 is stock data, 217 trade delta, 111 delta snapshot, anything else market depth.
	 */
	public String getFrame(Stock oldStock, int type, boolean forSatellite, boolean forZip) {
		boolean isSnapShot = false;
		if (oldStock == null) {
			isSnapShot = true;
		}
		boolean isUpdated = false;

		StringBuilder rec = new StringBuilder();

		// message type
		rec.append(Short.valueOf((short) 2));
		rec.append("\u0002");
		rec.append(Integer.valueOf(type));
		rec.append("\u001c");

		if (forSatellite) {
			// exchange
			rec.append(Short.valueOf((short) 5));
			rec.append("\u0002");
			rec.append(exchange);
			rec.append("\u001c");
			// symbol
			rec.append(Short.valueOf((short) 1));
			rec.append("\u0002");
			rec.append(symbol);
			rec.append("\u001c");
		} else if (isSnapShot) {
			if (exchangeCode != null) {
				// exchange code
				rec.append(Short.valueOf((short) 6));
				rec.append("\u0002");
				rec.append(exchangeCode);
				rec.append("\u001c");
			}
			rec.append(Short.valueOf((short) 5));
			rec.append("\u0002");
			rec.append(exchange);
			rec.append("\u001c");
			rec.append(Short.valueOf((short) 1));
			rec.append("\u0002");
			rec.append(symbol);
			rec.append("\u001c");
			// record count
			rec.append(Short.valueOf((short) 8));
			rec.append("\u0002");
			rec.append("1");
			rec.append("\u001c");
		} else {
			if (exchangeCode != null) {
				rec.append(Short.valueOf((short) 6));
				rec.append("\u0002");
				rec.append(exchangeCode);
				rec.append("\u001c");
			} else {
				rec.append(Short.valueOf((short) 5));
				rec.append("\u0002");
				rec.append(exchange);
				rec.append("\u001c");
			}
			rec.append(Short.valueOf((short) 1));
			rec.append("\u0002");
			rec.append(symbol);
			rec.append("\u001c");
		}
		
		// instrument type
		rec.append(Short.valueOf((short) 10));
		rec.append("\u0002");
		rec.append(Byte.valueOf(instrumentType));
		rec.append("\u001c");
		
		if (decimalCorrFactor != 1) {
			// decimal correction factor
			rec.append(Short.valueOf((short) 11));
			rec.append("\u0002");
			rec.append(Integer.valueOf(decimalCorrFactor));
			rec.append("\u001c");
		}

		if (mktCenter != null) {
			// market center
			rec.append(Short.valueOf((short) 12));
			rec.append("\u0002");
			rec.append(mktCenter);
			rec.append("\u001c");
		}
		// data sub frame
		rec.append(Short.valueOf((short) 3));
		rec.append("\u0002");

		if (oldStock == null) {
			oldStock = new Stock();
		}
		if (type == 3) {
			if (currency != null && !currency.equals(oldStock.currency)) {
				rec.append("\u0019");
				rec.append(BATE_CURRENCY);
				rec.append(currency);
				isUpdated = true;
			}

			if (turnover != oldStock.turnover) {
				rec.append("\u0019");
				rec.append(BATE_TURNOVER);
				rec.append(Constants.get128String(turnover));
				isUpdated = true;
			}

			if (volume != oldStock.volume) {
				rec.append("\u0019");
				rec.append(BATE_VOLUME);
				rec.append(Constants.get128String(volume));
				isUpdated = true;
			}

			if (tradeTime != null && !tradeTime.equals(oldStock.tradeTime)) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_TIME);
				rec.append(tradeTime);
				isUpdated = true;
			}

			if (tradePrice != oldStock.tradePrice) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_PRICE);
				rec.append(Constants.get128String(tradePrice));
				isUpdated = true;
			} else if (forZip) {
				if (tradePrice == -1) {
					rec.append("\u0019");
					rec.append(BATE_TRADE_PRICE);
					rec.append(Constants.get128String(0.0));
				} else {
					rec.append("\u0019");
					rec.append(BATE_TRADE_PRICE);
					rec.append(Constants.get128String(tradePrice));
				}
				isUpdated = true;
			}

			if (lastTradeQuantity != oldStock.lastTradeQuantity) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_QTY);
				rec.append(Constants.get128String(lastTradeQuantity));
				isUpdated = true;
			}

			if (tradeTick != oldStock.tradeTick) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_TICK);
				rec.append(tradeTick);
				isUpdated = true;
			}

			if (noOfTrades != oldStock.noOfTrades) {
				rec.append("\u0019");
				rec.append(BATE_NO_OF_TRADES);
				rec.append(Constants.get128String(noOfTrades));
				isUpdated = true;
			}

			if (tradeDate != null && !tradeDate.equals(oldStock.tradeDate)) {
				rec.append("\u0019");
				rec.append(BATE_LAST_TRADED_DATE);
				rec.append(tradeDate);
				isUpdated = true;
			}

			if (symbolLastTradedPrice != oldStock.symbolLastTradedPrice) {
				rec.append("\u0019");
				rec.append(BATE_LAST_TRADED_PRICE);
				rec.append(Constants.get128String(symbolLastTradedPrice));
				isUpdated = true;
			}

			if (high >= 0 && high != oldStock.high) {
				rec.append("\u0019");
				rec.append(BATE_HIGH);
				rec.append(Constants.get128String(high));
				isUpdated = true;
			}

			if (low >= 0 && low != oldStock.low) {
				rec.append("\u0019");
				rec.append(BATE_LOW);
				rec.append(Constants.get128String(low));
				isUpdated = true;
			}

			if (netChange != oldStock.netChange) {
				rec.append("\u0019");
				rec.append(BATE_CHANGE);
				rec.append(Constants.get128String(netChange));
				isUpdated = true;
			}

			if (percentChange != oldStock.percentChange) {
				rec.append("\u0019");
				rec.append(BATE_PCT_CHANGE);
				rec.append(Constants.get128String(percentChange));
				isUpdated = true;
			}

			if (previousClosed != oldStock.previousClosed) {
				rec.append("\u0019");
				rec.append(BATE_PREV_CLOSED);
				rec.append(Constants.get128String(previousClosed));
				isUpdated = true;
			}

			if (todaysClose != oldStock.todaysClose) {
				rec.append("\u0019");
				rec.append(BATE_CLOSE);
				rec.append(Constants.get128String(todaysClose));
				isUpdated = true;
			}

			if (todaysOpen >= 0 & todaysOpen != oldStock.todaysOpen) {
				rec.append("\u0019");
				rec.append(BATE_OPEN);
				rec.append(Constants.get128String(todaysOpen));
				isUpdated = true;
			}

			if (avgTradePrice != oldStock.avgTradePrice) {
				rec.append("\u0019");
				rec.append(BATE_AVG_PRICE);
				rec.append(Constants.get128String(avgTradePrice));
				isUpdated = true;
			}

			if (avgTradeVolume != oldStock.avgTradeVolume) {
				rec.append("\u0019");
				rec.append(BATE_AVG_VOLUME);
				rec.append(Constants.get128String(avgTradeVolume));
				isUpdated = true;
			}

			if (maxPrice != oldStock.maxPrice) {
				rec.append("\u0019");
				rec.append(BATE_MAX_PRICE);
				rec.append(Constants.get128String(maxPrice));
				isUpdated = true;
			}
			
			if (referenceValue != oldStock.referenceValue) {
				rec.append("\u0019");
				rec.append(BATE_REFERENCE_VALUE);
				rec.append(Constants.get128String(referenceValue));
				isUpdated = true;
			}

			if (minPrice != oldStock.minPrice) {
				rec.append("\u0019");
				rec.append(BATE_MIN_PRICE);
				rec.append(Constants.get128String(minPrice));
				isUpdated = true;
			}

			if (highPriceOf52Weeks != oldStock.highPriceOf52Weeks) {
				rec.append("\u0019");
				rec.append(BATE_52WK_HIGH);
				rec.append(Constants.get128String(highPriceOf52Weeks));
				isUpdated = true;
			}

			if (lowPriceOf52Weeks != oldStock.lowPriceOf52Weeks) {
				rec.append("\u0019");
				rec.append(BATE_52WK_LOW);
				rec.append(Constants.get128String(lowPriceOf52Weeks));
				isUpdated = true;
			}

			// instrument type 2 is a mutual fund
			if (instrumentType == 2) {
				if (benchmark != null && !benchmark.equalsIgnoreCase(oldStock.benchmark)) {
					rec.append("\u0019");
					rec.append(BATE_PER);
					rec.append(benchmark);
				}
			} else if (PER != oldStock.PER) {
				rec.append("\u0019");
				rec.append(BATE_PER);
				rec.append(Constants.get128String(PER));
				isUpdated = true;
			}

			if (marketCap != oldStock.marketCap) {
				rec.append("\u0019");
				rec.append(BATE_MARKETCAP);
				rec.append(Constants.get128String(marketCap));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (performanceYTD != oldStock.performanceYTD) {
					rec.append("\u0019");
					rec.append(BATE_YEILD);
					rec.append(Constants.get128String(performanceYTD));
				}
			} else if (yield != oldStock.yield) {
				rec.append("\u0019");
				rec.append(BATE_YEILD);
				rec.append(Constants.get128String(yield));
				isUpdated = true;
			}

			if (faceValue != oldStock.faceValue) {
				rec.append("\u0019");
				rec.append(BATE_FACE_VALUE);
				rec.append(Constants.get128String(faceValue));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (performance3Y != oldStock.performance3Y) {
					rec.append("\u0019");
					rec.append(BATE_LISTED_SHARES);
					rec.append(Constants.get128String(performance3Y));
				}
			} else if (listedshares != oldStock.listedshares) {
				rec.append("\u0019");
				rec.append(BATE_LISTED_SHARES);
				rec.append(Constants.get128String(listedshares));
				isUpdated = true;
			}
			
			if(availSharesForFI != oldStock.availSharesForFI){
				rec.append("\u0019");
				rec.append(BATE_AVAIL_SHARES_FOR_FI);
				rec.append(Constants.get128String(availSharesForFI));
				isUpdated = true;
			}
			
			if (instrumentType == 2) {
				if (performance5Y != oldStock.performance5Y) {
					rec.append("\u0019");
					rec.append(BATE_PAID_SHARES);
					rec.append(Constants.get128String(performance5Y));
				}
			} else if (paidshares != oldStock.paidshares) {
				rec.append("\u0019");
				rec.append(BATE_PAID_SHARES);
				rec.append(Constants.get128String(paidshares));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (managementFee != oldStock.managementFee) {
					rec.append("\u0019");
					rec.append(BATE_COUPON_VALUE);
					rec.append(Constants.get128String(managementFee));
				}
			} else if (couponValue != oldStock.couponValue) {
				rec.append("\u0019");
				rec.append(BATE_COUPON_VALUE);
				rec.append(Constants.get128String(couponValue));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (dealingDeadline != null && !dealingDeadline.equalsIgnoreCase(oldStock.dealingDeadline)) {
					rec.append("\u0019");
					rec.append(BATE_COUPON_DATE);
					rec.append(dealingDeadline);
				}
			} else if (couponDate != null && !couponDate.equals(oldStock.couponDate)) {
				rec.append("\u0019");
				rec.append(BATE_COUPON_DATE);
				rec.append(couponDate);
				isUpdated = true;
			}

			if (netprofit != oldStock.netprofit) {
				rec.append("\u0019");
				rec.append(BATE_NET_PROFIT);
				rec.append(Constants.get128String(netprofit));
				isUpdated = true;
			}

			if (netprofitDate != null && !netprofitDate.equals(oldStock.netprofitDate)) {
				rec.append("\u0019");
				rec.append(BATE_NET_PROFIT_DATE);
				rec.append(netprofitDate);
				isUpdated = true;
			}

			if (EPS != oldStock.EPS) {
				rec.append("\u0019");
				rec.append(BATE_SYMBOL_EPS);
				rec.append(Constants.get128String(EPS));
				isUpdated = true;
			}

			if (prvCloseDate != null && !prvCloseDate.equals(oldStock.prvCloseDate)) {
				rec.append("\u0019");
				rec.append(BATE_PRV_CLOSE_DATE);
				rec.append(prvCloseDate);
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (performance12M != oldStock.performance12M) {
					rec.append("\u0019");
					rec.append(BATE_BEST_ASK);
					rec.append(Constants.get128String(performance12M));
				}
			} else if (bestAskPrice != oldStock.bestAskPrice) {
				rec.append("\u0019");
				rec.append(BATE_BEST_ASK);
				rec.append(Constants.get128String(bestAskPrice));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (fundName != null && !fundName.equals(oldStock.fundName)) {
					rec.append("\u0019");
					rec.append(BATE_BEST_ASK_QTY);
					rec.append(fundName);
				}
			} else if (bestAskQuantity != oldStock.bestAskQuantity) {
				rec.append("\u0019");
				rec.append(BATE_BEST_ASK_QTY);
				rec.append(Constants.get128String(bestAskQuantity));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (amc != null && !amc.equals(oldStock.amc)) {
					rec.append("\u0019");
					rec.append(BATE_BEST_BID);
					rec.append(amc);
				}
			} else if (bestBidPrice != oldStock.bestBidPrice) {
				rec.append("\u0019");
				rec.append(BATE_BEST_BID);
				rec.append(Constants.get128String(bestBidPrice));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (country != null && !country.equals(oldStock.country)) {
					rec.append("\u0019");
					rec.append(BATE_BEST_BID_QTY);
					rec.append(country);
				}
			} else if (bestBidQuantity != oldStock.bestBidQuantity) {
				rec.append("\u0019");
				rec.append(BATE_BEST_BID_QTY);
				rec.append(Constants.get128String(bestBidQuantity));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (risk1Y != oldStock.risk1Y) {
					rec.append("\u0019");
					rec.append(BATE_NO_OF_ASKS);
					rec.append(Constants.get128String(risk1Y));
				}
			} else if (noOfAsks != oldStock.noOfAsks) {
				rec.append("\u0019");
				rec.append(BATE_NO_OF_ASKS);
				rec.append(Constants.get128String(noOfAsks));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (minInitPurchase != oldStock.minInitPurchase) {
					rec.append("\u0019");
					rec.append(BATE_NO_OF_BIDS);
					rec.append(Constants.get128String(minInitPurchase));
				}
			} else if (noOfBids != oldStock.noOfBids) {
				rec.append("\u0019");
				rec.append(BATE_NO_OF_BIDS);
				rec.append(Constants.get128String(noOfBids));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (fEndLoad != oldStock.fEndLoad) {
					rec.append("\u0019");
					rec.append(BATE_TOTAL_BID_QTY);
					rec.append(Constants.get128String(fEndLoad));
				}
			} else if (totalBidQty != oldStock.totalBidQty) {
				rec.append("\u0019");
				rec.append(BATE_TOTAL_BID_QTY);
				rec.append(Constants.get128String(totalBidQty));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (bEndLoad != oldStock.bEndLoad) {
					rec.append("\u0019");
					rec.append(BATE_TOTAL_ASK_QTY);
					rec.append(Constants.get128String(bEndLoad));
				}
			} else if (totalAskQty != oldStock.totalAskQty) {
				rec.append("\u0019");
				rec.append(BATE_TOTAL_ASK_QTY);
				rec.append(Constants.get128String(totalAskQty));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (fundsize != oldStock.fundsize) {
					rec.append("\u0019");
					rec.append(BATE_HIGH_ASK);
					rec.append(Constants.get128String(fundsize));
				}
			} else if (highAsk != oldStock.highAsk) {
				rec.append("\u0019");
				rec.append(BATE_HIGH_ASK);
				rec.append(Constants.get128String(highAsk));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (subsPurchase != oldStock.subsPurchase) {
					rec.append("\u0019");
					rec.append(BATE_LOW_BID);
					rec.append(Constants.get128String(subsPurchase));
				}
			} else if (lowBid != oldStock.lowBid) {
				rec.append("\u0019");
				rec.append(BATE_LOW_BID);
				rec.append(Constants.get128String(lowBid));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (totAsset != oldStock.totAsset) {
					rec.append("\u0019");
					rec.append(BATE_LAST_ASK);
					rec.append(Constants.get128String(totAsset));
				}
			} else if (lastAskPrice != oldStock.lastAskPrice) {
				rec.append("\u0019");
				rec.append(BATE_LAST_ASK);
				rec.append(Constants.get128String(lastAskPrice));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (totAssetDate != oldStock.totAssetDate) {
					rec.append("\u0019");
					rec.append(BATE_LAST_BID);
					rec.append(Constants.get128String(totAssetDate));
				}
			} else if (lastBidPrice != oldStock.lastBidPrice) {
				rec.append("\u0019");
				rec.append(BATE_LAST_BID);
				rec.append(Constants.get128String(lastBidPrice));
				isUpdated = true;
			}

			if (instrumentType == 2) {
				if (benchmarkIndVal != oldStock.benchmarkIndVal) {
					rec.append("\u0019");
					rec.append(BATE_LAST_ASK_QTY);
					rec.append(Constants.get128String(benchmarkIndVal));
				}
			} else if (lastAskQty != oldStock.lastAskQty) {
				rec.append("\u0019");
				rec.append(BATE_LAST_ASK_QTY);
				rec.append(Constants.get128String(lastAskQty));
				isUpdated = true;
			}

			if (lastBidQty != oldStock.lastBidQty) {
				rec.append("\u0019");
				rec.append(BATE_LAST_BID_QTY);
				rec.append(Constants.get128String(lastBidQty));
				isUpdated = true;
			}

			if (simpleAverageAsk != oldStock.simpleAverageAsk) {
				rec.append("\u0019");
				rec.append(BATE_SIMPLE_AVG_ASK);
				rec.append(Constants.get128String(simpleAverageAsk));
				isUpdated = true;
			}

			if (weightedAverageAsk != oldStock.weightedAverageAsk) {
				rec.append("\u0019");
				rec.append(BATE_WEIGHTED_AVG_ASK);
				rec.append(Constants.get128String(weightedAverageAsk));
				isUpdated = true;
			}

			if (simpleAverageBid != oldStock.simpleAverageBid) {
				rec.append("\u0019");
				rec.append(BATE_SIMPLE_AVG_BID);
				rec.append(Constants.get128String(simpleAverageBid));
				isUpdated = true;
			}

			if (weightedAverageBid != oldStock.weightedAverageBid) {
				rec.append("\u0019");
				rec.append(BATE_WEIGHTED_AVG_BID);
				rec.append(Constants.get128String(weightedAverageBid));
				isUpdated = true;
			}

			if (isinCode != null && !isinCode.equals(oldStock.isinCode)) {
				rec.append("\u0019");
				rec.append(BATE_ISIN_CODE);
				rec.append(isinCode);
				isUpdated = true;
			}

			if (expiryDate != null && !expiryDate.equals(oldStock.expiryDate)) {
				rec.append("\u0019");
				rec.append(BATE_EXPIRATION_DATE);
				rec.append(expiryDate);
				isUpdated = true;
			}

			if (strikePrice != oldStock.strikePrice) {
				rec.append("\u0019");
				rec.append(BATE_STRIKE_PRICE);
				rec.append(Constants.get128String(strikePrice));
				isUpdated = true;
			}

			if (openInterest != oldStock.openInterest) {
				rec.append("\u0019");
				rec.append(BATE_OPEN_INTEREST);
				rec.append(Constants.get128String(openInterest));
				isUpdated = true;
			}

			if (equitySymbol != null && !equitySymbol.equals(oldStock.equitySymbol)) {
				rec.append("\u0019");
				rec.append(BATE_EQUITY_SYMBOL);
				rec.append(equitySymbol);
				isUpdated = true;
			}

			if (optionType != oldStock.optionType) {
				rec.append("\u0019");
				rec.append(BATE_OPTION_TYPE);
				rec.append(Constants.get128String(optionType));
				isUpdated = true;
			}
			
			if (PBR != oldStock.PBR) {
				rec.append("\u0019");
				rec.append(BATE_PBR);
				rec.append(Constants.get128String(PBR));
				isUpdated = true;
			}

			/* Additional event fields */
			String eventdata = getEventData(oldStock);
			if (eventdata != null && eventdata.length() > 0) {
				rec.append("\u0019");
				rec.append(BATE_EVENT_TYPES);
				rec.append(eventdata);
				isUpdated = true;
			}

			StringBuilder temp = null;
			boolean cashUpdated = false;
			CashInOut newInOut = null, oldInOut = null;
			if (cashFlowMap.containsKey(0.0)) {
				temp = new StringBuilder();
				temp.append("\u0019");
				temp.append(BATE_CASH_FLOW_DATA);

				newInOut = (CashInOut) cashFlowMap.get(0.0);
				oldInOut = (CashInOut) oldStock.cashFlowMap.get(0.0);

				if (newInOut != null) {

					if (oldInOut == null || newInOut.cashInNoOfOrders != oldInOut.cashInNoOfOrders || isCacheInUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashInNoOfOrders));
					}
					temp.append(",");
					if (oldInOut == null || newInOut.cashInVolume != oldInOut.cashInVolume || isCacheInUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashInVolume));
					}

					temp.append(",");
					if (oldInOut == null || newInOut.cashInTurnover != oldInOut.cashInTurnover || isCacheInUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashInTurnover));
					}

					temp.append(",");
					if (oldInOut == null || newInOut.cashOutNoOfOrders != oldInOut.cashOutNoOfOrders || isCacheOutUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashOutNoOfOrders));
					}

					temp.append(",");
					if (oldInOut == null || newInOut.cashOutVolume != oldInOut.cashOutVolume || isCacheOutUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashOutVolume));
					}

					temp.append(",");
					if (oldInOut == null || newInOut.cashOutTurnover != oldInOut.cashOutTurnover || isCacheOutUpdated) {
						cashUpdated = true;
						temp.append(Constants.get128String(newInOut.cashOutTurnover));
					}
					isCacheInUpdated = false;
					isCacheOutUpdated = false;
				}
				else {
					temp.append(",");
					temp.append(",");
					temp.append(",");
					temp.append(",");
					temp.append(",");
				}
			}
			newInOut = null;
			oldInOut = null;

			if (cashUpdated) {
				rec.append(temp);
			}

			String extendedFrame = getExtendedFrame(oldStock);
			if (extendedFrame != null && extendedFrame.length() > 0) {
				rec.append("\u0019");
				rec.append(BATE_DATA_EXTENDED_SUB_FRAME_1);
				rec.append(extendedFrame);
				isUpdated = true;
			}

			if (isUpdated) {
				return rec.toString();
			}

		} else if (type == 217) {
			if (tradePrice != oldStock.tradePrice) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_PRICE);
				rec.append(Constants.get128String(tradePrice));
				isUpdated = true;
			}

			if (netChange != oldStock.netChange) {
				rec.append("\u0019");
				rec.append(BATE_CHANGE);
				rec.append(Constants.get128String(netChange));
				isUpdated = true;
			}

			if (percentChange != oldStock.percentChange) {
				rec.append("\u0019");
				rec.append(BATE_PCT_CHANGE);
				rec.append(Constants.get128String(percentChange));
				isUpdated = true;
			}

			if (isUpdated) {
				return rec.toString();
			}

		} else if (type == 111) {
			if (turnover != oldStock.turnover) {
				rec.append("\u0019");
				rec.append(BATE_TURNOVER);
				rec.append(Constants.get128String(turnover));
				isUpdated = true;
			}

			if (volume != oldStock.volume) {
				rec.append("\u0019");
				rec.append(BATE_VOLUME);
				rec.append(Constants.get128String(volume));
				isUpdated = true;
			}

			if (tradeTime != null && !tradeTime.equals(oldStock.tradeTime)) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_TIME);
				rec.append(tradeTime);
				isUpdated = true;
			}

			if (tradePrice != oldStock.tradePrice) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_PRICE);
				rec.append(Constants.get128String(tradePrice));
				isUpdated = true;
			}

			if (lastTradeQuantity != oldStock.lastTradeQuantity) {
				rec.append("\u0019");
				rec.append(BATE_TRADE_QTY);
				rec.append(Constants.get128String(lastTradeQuantity));
				isUpdated = true;
			}

			if (netChange != oldStock.netChange) {
				rec.append("\u0019");
				rec.append(BATE_CHANGE);
				rec.append(Constants.get128String(netChange));
				isUpdated = true;
			}

			if (todaysClose != oldStock.todaysClose) {
				rec.append("\u0019");
				rec.append(BATE_CLOSE);
				rec.append(Constants.get128String(todaysClose));
				isUpdated = true;
			}

			if (bestAskPrice != oldStock.bestAskPrice) {
				rec.append("\u0019");
				rec.append(BATE_BEST_ASK);
				rec.append(Constants.get128String(bestAskPrice));
				isUpdated = true;
			}

			if (bestAskQuantity != oldStock.bestAskQuantity) {
				rec.append("\u0019");
				rec.append(BATE_BEST_ASK_QTY);
				rec.append(Constants.get128String(bestAskQuantity));
				isUpdated = true;
			}

			if (bestBidPrice != oldStock.bestBidPrice) {
				rec.append("\u0019");
				rec.append(BATE_BEST_BID);
				rec.append(Constants.get128String(bestBidPrice));
				isUpdated = true;
			}

			if (bestBidQuantity != oldStock.bestBidQuantity) {
				rec.append("\u0019");
				rec.append(BATE_BEST_BID_QTY);
				rec.append(Constants.get128String(bestBidQuantity));
				isUpdated = true;
			}

			if (high >= 0 && high != oldStock.high) {
				rec.append("\u0019");
				rec.append(BATE_HIGH);
				rec.append(Constants.get128String(high));
				isUpdated = true;
			}

			if (low >= 0 && low != oldStock.low) {
				rec.append("\u0019");
				rec.append(BATE_LOW);
				rec.append(Constants.get128String(low));
				isUpdated = true;
			}

			if (todaysOpen >= 0 && todaysOpen != oldStock.todaysOpen) {
				rec.append("\u0019");
				rec.append(BATE_OPEN);
				rec.append(Constants.get128String(todaysOpen));
				isUpdated = true;
			}

			if (openInterest >= 0 && openInterest != oldStock.openInterest) {
				rec.append("\u0019");
				rec.append(BATE_OPEN_INTEREST);
				rec.append(Constants.get128String(openInterest));
				isUpdated = true;
			}

			if (previousClosed >= 0 && previousClosed != oldStock.previousClosed) {
				rec.append("\u0019");
				rec.append(BATE_PREV_CLOSED);
				rec.append(Constants.get128String(previousClosed));
				isUpdated = true;
			}

			if (isUpdated) {
				return rec.toString();
			}

		} else {

			// depth items lists
			List<BidAsk> askArrayOld = null;
			List<BidAsk> askArrayNew = null;
			List<BidAsk> bidArrayOld = null;
			List<BidAsk> bidArrayNew = null;

			BidAsk newAskObject = null;
			BidAsk oldAskObject = null;
			BidAsk newBidObject = null;
			BidAsk oldBidObject = null;
			StringBuilder sBody = new StringBuilder("");

			int newArraySize = 0;
			int oldArraySize = 0;
			int limit = 0;
			int threshold = 0;

			// 9: by price, 21: odd lot, 8: special order, otherwise by order
			if (type == 9) {
				askArrayNew = priceasks;
				bidArrayNew = pricebids;
				threshold = Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT * 2;
			} else if (type == 21) {
				askArrayNew = priceasksoddlot;
				bidArrayNew = pricebidsoddlot;
				threshold = Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT * 2;
			} else if (type == 8) {
				askArrayNew = spasks;
				bidArrayNew = spbids;
				threshold = Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT * 2;
			} else {
				askArrayNew = asks;
				bidArrayNew = bids;
				threshold = Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT * 2;
			}

			if (oldStock != null) {
				if (type == 9) {
					askArrayOld = oldStock.priceasks;
					bidArrayOld = oldStock.pricebids;
				} else if (type == 21) {
					askArrayOld = oldStock.priceasksoddlot;
					bidArrayOld = oldStock.pricebidsoddlot;
				} else if (type == 8) {
					askArrayOld = oldStock.spasks;
					bidArrayOld = oldStock.spbids;
				} else {
					askArrayOld = oldStock.asks;
					bidArrayOld = oldStock.bids;
				}
			}

			sBody = new StringBuilder("");

			newArraySize = Math.max(askArrayNew.size(), bidArrayNew.size()) + 1;
			oldArraySize = Math.max(askArrayOld.size(), bidArrayOld.size());
			limit = Math.max(newArraySize, oldArraySize);
			limit = Math.min(limit, threshold);

			boolean isDepthNull = false;
							
			for (int i = 0; i < limit; i++) {
				try {
					newAskObject = askArrayNew.get(i);
				} catch (Exception e) {
					newAskObject = null;
				}
				try {
					newBidObject = bidArrayNew.get(i);
				} catch (Exception e) {
					newBidObject = null;
				}
						
				if (oldStock != null) {
					try {
						oldAskObject = askArrayOld.get(i);
					} catch (Exception e) {
						oldAskObject = null;
					}
					try {
						oldBidObject = bidArrayOld.get(i);
					} catch (Exception e) {
						oldBidObject = null;
					}
				}
						
				if (oldAskObject == null) {
					oldAskObject = new BidAsk(-1);
				}
				if (oldBidObject == null) {
					oldBidObject = new BidAsk(-1);
				}
				if (newAskObject == null && newBidObject == null) {
					isDepthNull = true;
				}
				if (newAskObject == null) {
					newAskObject = new BidAsk();
				}
				if (newBidObject == null) {
					newBidObject = new BidAsk();
				}
				/* Bid Ask pair */
				if (newAskObject.price == newBidObject.price) {
					if (oldAskObject.price == oldBidObject.price) {
						if (newAskObject.price != oldAskObject.price) {
							sBody.append("\u0019");
							sBody.append(BATE_DEPTH_BIDASK);
							sBody.append(Constants.get128String(newAskObject.price));
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BIDASK);
						sBody.append(Constants.get128String(newAskObject.price));
						isUpdated = true;
					}
				} else {
					if (newAskObject.price != oldAskObject.price) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_ASK);
						sBody.append(Constants.get128String(newAskObject.price));
						isUpdated = true;
					}
					if (newBidObject.price != oldBidObject.price) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BID);
						sBody.append(Constants.get128String(newBidObject.price));
						isUpdated = true;
					}
				}

				if (newAskObject.quantity == newBidObject.quantity) {
					if (oldAskObject.quantity == oldBidObject.quantity) {
						if (newAskObject.quantity != oldAskObject.quantity) {
							sBody.append("\u0019");
							sBody.append(BATE_DEPTH_BIDASK_QTY);
							sBody.append(Constants.get128String(newAskObject.quantity));
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BIDASK_QTY);
						sBody.append(Constants.get128String(newAskObject.quantity));
						isUpdated = true;
					}
				} else {
					if (newAskObject.quantity != oldAskObject.quantity) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_ASK_QTY);
						sBody.append(Constants.get128String(newAskObject.quantity));
						isUpdated = true;
					}
					if (newBidObject.quantity != oldBidObject.quantity) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BID_QTY);
						sBody.append(Constants.get128String(newBidObject.quantity));
						isUpdated = true;
					}
				}

				if (newAskObject.splits == newBidObject.splits) {
					if (oldAskObject.splits == oldBidObject.splits) {
						if (newAskObject.splits != oldAskObject.splits) {
							sBody.append("\u0019");
							sBody.append(BATE_DEPTH_BIDASK_BROKER);
							sBody.append(Integer.valueOf(newAskObject.splits));
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BIDASK_BROKER);
						sBody.append(Integer.valueOf(newAskObject.splits));
						isUpdated = true;
					}
				} else {
					if (newAskObject.splits != oldAskObject.splits) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_ASK_BROKER);
						sBody.append(Integer.valueOf(newAskObject.splits));
						isUpdated = true;
					}
					if (newBidObject.splits != oldBidObject.splits) {
						sBody.append("\u0019");
						sBody.append(BATE_DEPTH_BID_BROKER);
						sBody.append(Integer.valueOf(newBidObject.splits));
						isUpdated = true;
					}
				}
						
				if (newAskObject.reg_time == newBidObject.reg_time) {
					if (oldAskObject.reg_time == oldBidObject.reg_time) {
						if (newAskObject.reg_time != oldAskObject.reg_time) {
							sBody.append("\u0019" + BATE_DEPTH_BIDASK_REG_TIME +
									Constants.get128String(newAskObject.reg_time));
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019" + BATE_DEPTH_BIDASK_REG_TIME +
								Constants.get128String(newAskObject.reg_time));
						isUpdated = true;
					}
				} else {
					if (newAskObject.reg_time != oldAskObject.reg_time) {
						sBody.append("\u0019" + BATE_DEPTH_ASK_REG_TIME +
								Constants.get128String(newAskObject.reg_time));
						isUpdated = true;
					}
					if (newBidObject.reg_time != oldBidObject.reg_time) {
						sBody.append("\u0019" + BATE_DEPTH_BID_REG_TIME +
								Constants.get128String(newBidObject.reg_time));
						isUpdated = true;
					}
				}
						
				if (newAskObject.FILL_flags == newBidObject.FILL_flags) {
					if (oldAskObject.FILL_flags == oldBidObject.FILL_flags) {
						if (newAskObject.FILL_flags != oldAskObject.FILL_flags) {
							sBody.append("\u0019" + BATE_DEPTH_BIDASK_FILL_FLAG +
									newAskObject.FILL_flags);
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019" + BATE_DEPTH_BIDASK_FILL_FLAG +
								newAskObject.FILL_flags);
						isUpdated = true;
					}
				} else {
					if (newAskObject.FILL_flags != oldAskObject.FILL_flags) {
						sBody.append("\u0019" + BATE_DEPTH_ASK_FILL_FLAG +
								newAskObject.FILL_flags);
						isUpdated = true;
					}
					if (newBidObject.FILL_flags != oldBidObject.FILL_flags) {
						sBody.append("\u0019" + BATE_DEPTH_BID_FILL_FLAG +
								newBidObject.FILL_flags);
						isUpdated = true;
					}
				}
						
				if (newAskObject.TIF_flags == newBidObject.TIF_flags) {
					if (oldAskObject.TIF_flags == oldBidObject.TIF_flags) {
						if (newAskObject.TIF_flags != oldAskObject.TIF_flags) {
							sBody.append("\u0019" + BATE_DEPTH_BIDASK_TIFF_FLAG +
									newAskObject.TIF_flags);
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019" + BATE_DEPTH_BIDASK_TIFF_FLAG +
								newAskObject.TIF_flags);
						isUpdated = true;
					}
				} else {
					if (newAskObject.TIF_flags != oldAskObject.TIF_flags) {
						sBody.append("\u0019" + BATE_DEPTH_ASK_TIFF_FLAG +
								newAskObject.TIF_flags);
						isUpdated = true;
					}
					if (newBidObject.TIF_flags != oldBidObject.TIF_flags) {
						sBody.append("\u0019" + BATE_DEPTH_BID_TIFF_FLAG +
								newBidObject.TIF_flags);
						isUpdated = true;
					}
				}
						
				if (newAskObject.orderNo == newBidObject.orderNo) {
					if (oldAskObject.orderNo == oldBidObject.orderNo) {
						if (newAskObject.orderNo != oldAskObject.orderNo) {
							sBody.append("\u0019" + BATE_DEPTH_BIDASK_ORDER_NO +
									newAskObject.orderNo);
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019" + BATE_DEPTH_BIDASK_ORDER_NO +
								newAskObject.orderNo);
						isUpdated = true;
					}
				} else {
					if (newAskObject.orderNo != oldAskObject.orderNo) {
						sBody.append("\u0019" + BATE_DEPTH_ASK_ORDER_NO +
								newAskObject.orderNo);
						isUpdated = true;
					}
					if (newBidObject.orderNo != oldBidObject.orderNo) {
						sBody.append("\u0019" + BATE_DEPTH_BID_ORDER_NO +
								newBidObject.orderNo);
						isUpdated = true;
					}
				}
						
				if (newAskObject.marketCode == newBidObject.marketCode) {
					if (oldAskObject.marketCode == oldBidObject.marketCode) {
						if (newAskObject.marketCode != oldAskObject.marketCode) {
							sBody.append("\u0019" + BATE_DEPTH_BIDASK_MKT_CODE +
									newAskObject.marketCode);
							isUpdated = true;
						}
					} else {
						sBody.append("\u0019" + BATE_DEPTH_BIDASK_MKT_CODE +
								newAskObject.marketCode);
						isUpdated = true;
					}
				} else {
					if (newAskObject.marketCode != oldAskObject.marketCode) {
						sBody.append("\u0019" + BATE_DEPTH_ASK_MKT_CODE +
								newAskObject.marketCode);
						isUpdated = true;
					}
					if (newBidObject.marketCode != oldBidObject.marketCode) {
						sBody.append("\u0019" + BATE_DEPTH_BID_MKT_CODE +
								newBidObject.marketCode);
						isUpdated = true;
					}
				}
						
				if (sBody.length() > 1) { // check whether data update
					rec.append(BATE_DEPTH);
							
					// add index
					rec.append(i + "");
							
					rec.append(sBody.toString());
					rec.append("\u0019");
							
					sBody = new StringBuilder();
				}
						
				if (isDepthNull)
					break;
			}
			
			// reset values
			askArrayOld = null;
			askArrayNew = null;
			bidArrayOld = null;
			bidArrayNew = null;
	
			newAskObject = null;
			oldAskObject = null;
			newBidObject = null;
			oldBidObject = null;
			sBody = null;
	
			if (isUpdated || forZip) {
				return rec.toString();
			}
			
		}

		return null;

	}

	private int getDepthLimit(int iMsgType) {
		if (iMsgType == 9)
			return Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT * 2;
		else if (iMsgType == 21)
			return Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT * 2;
		else if (iMsgType == 8)
			return Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT * 2;
		return Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT * 2;
	}

	private String getExtendedFrame(Stock oldStock) {
		StringBuilder rec = new StringBuilder();
		boolean updated = false;
		
		if(avgVolume7Days != 0 && avgVolume7Days != oldStock.avgVolume7Days){
			rec.append("\u0018");
			rec.append(BATE_7DAY_AVG_VOLUME);
			rec.append(Constants.get128String(avgVolume7Days));
			updated = true;
		}
		if(avgVolume30Days != 0 && avgVolume30Days != oldStock.avgVolume30Days){
			rec.append("\u0018");
			rec.append(BATE_30DAY_AVG_VOLUME);
			rec.append(Constants.get128String(avgVolume30Days));
			updated = true;
		}
		if(avgVolume90Days != 0 && avgVolume90Days != oldStock.avgVolume90Days){
			rec.append("\u0018");
			rec.append(BATE_90DAY_AVG_VOLUME);
			rec.append(Constants.get128String(avgVolume90Days));
			updated = true;
		}
		
		if(vwapNetChange != oldStock.vwapNetChange){
			rec.append("\u0018");
			rec.append(BATE_VWAP_CHANGE);
			rec.append(Constants.get128String(vwapNetChange));
			updated = true;
		}
		if(vwapPercentChange != oldStock.vwapPercentChange){
			rec.append("\u0018");
			rec.append(BATE_VWAP_PCT_CHANGE);
			rec.append(Constants.get128String(vwapPercentChange));
			updated = true;
		}
		
		if(updated){
			return rec.toString();
		}
		return null;
	}

	private String getEventData(Stock oldStock) {
		StringBuffer rec = new StringBuffer();
		boolean isUpdated = false;
		/*
		 * Check for Symbol state change
		 */

		if (symbolState != oldStock.symbolState) {
			rec.append(1);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(symbolState);
			isUpdated = true;
		}

		/*
		 * Check for VAS activity update
		 */

		if (vasEventId != oldStock.vasEventId) {
			if (isUpdated) {
				rec.append(EVENT_TYPE_SEPERATOR);
			}
			rec.append(2);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(vasEventId);
			isUpdated = true;
		}

		/*
		 * Check for News indicator sources change
		 */

		if (newsIndicatorSources != null && !newsIndicatorSources.equals(oldStock.newsIndicatorSources)) {
			if (isUpdated) {
				rec.append(EVENT_TYPE_SEPERATOR);
			}
			rec.append(3);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(newsIndicatorSources);
			rec.append(EVENT_FIELD_SEPERATOR);
			if (obsoleteNewsIndicatorSources != null &&
					!obsoleteNewsIndicatorSources.equals(oldStock.obsoleteNewsIndicatorSources)) {
				rec.append(obsoleteNewsIndicatorSources);
			}

			isUpdated = true;
		}

		/*
		 * Check for Insider trades update
		 */
		if (insiderTradeId != oldStock.insiderTradeId) {
			if (isUpdated) {
				rec.append(EVENT_TYPE_SEPERATOR);
			}
			rec.append(4);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(insiderTradeId);
			isUpdated = true;
		}

		/*
		 * Check for Research material update
		 */
		if (researchMaterialId != oldStock.researchMaterialId) {
			if (isUpdated) {
				rec.append(EVENT_TYPE_SEPERATOR);
			}
			rec.append(5);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(researchMaterialId);
			isUpdated = true;
		}
		
		/*
		 * Check for Spot state change 
		 */
		if (spotState != oldStock.spotState) {
			if (isUpdated) {
				rec.append(EVENT_TYPE_SEPERATOR);
			}
			rec.append(6);
			rec.append(EVENT_FIELD_SEPERATOR);
			rec.append(spotState);
			isUpdated = true;
		}
		

		return rec.toString();

	}

	public void cloneBidAsks(Stock stock) {
		stock.bids = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.asks = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.spbids = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.spasks = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.pricebids = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.priceasks = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.pricebidsoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());
		stock.priceasksoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());

		stock.cashFlowMap = Collections.synchronizedMap(new HashMap<Double, CashInOut>());

		int i = 0;

		for (i = 0; i < bids.size(); i++) {
			stock.bids.add(cloneBidAsk(bids.get(i)));
		}

		for (i = 0; i < asks.size(); i++) {
			stock.asks.add(cloneBidAsk(asks.get(i)));
		}

		for (i = 0; i < spbids.size(); i++) {
			stock.spbids.add(cloneBidAsk(spbids.get(i)));
		}

		for (i = 0; i < spasks.size(); i++) {
			stock.spasks.add(cloneBidAsk(spasks.get(i)));
		}

		for (i = 0; i < pricebids.size(); i++) {
			stock.pricebids.add(cloneBidAsk(pricebids.get(i)));
		}

		for (i = 0; i < priceasks.size(); i++) {
			stock.priceasks.add(cloneBidAsk(priceasks.get(i)));
		}

		for (i = 0; i < pricebidsoddlot.size(); i++) {
			stock.pricebidsoddlot.add(cloneBidAsk(pricebidsoddlot.get(i)));
		}

		for (i = 0; i < priceasksoddlot.size(); i++) {
			stock.priceasksoddlot.add(cloneBidAsk(priceasksoddlot.get(i)));
		}

		double key = -1;
		Iterator iter = cashFlowMap.keySet().iterator();
		while (iter.hasNext()) {
			key = Double.parseDouble(iter.next().toString());
			try {
				stock.cashFlowMap.put(key, (CashInOut) ((CashInOut) cashFlowMap.get(key)).clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		// reset object
		key = -1;
		iter = null;
	}

	private BidAsk cloneBidAsk(BidAsk bidask) {
		try {
			return (BidAsk) bidask.clone();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Clears the first empty level of the depth lists for the given message type
	 * and drops every level after it.
	 */
	@SuppressWarnings({"UnusedVariable", "UnusedAssignment"})
	private void compressBidAskLists(int iType) {

		List<BidAsk> askArray, bidArray;

		switch (iType) {
			case 3:
				return;
			case 8:
				askArray = spasks;
				bidArray = spbids;
				break;
			case 9:
				askArray = priceasks;
				bidArray = pricebids;
				break;
			case 21:
				askArray = priceasksoddlot;
				bidArray = pricebidsoddlot;
				break;
			case 7:
				askArray = asks;
				bidArray = bids;
				break;
			default:
				return;
		}

		for (int i = 0; i < askArray.size(); i++) {
			try {
				BidAsk bidAsk = (BidAsk) askArray.get(i);
				if (bidAsk.quantity == 0) {
					bidAsk.price = 0;
					bidAsk.splits = 0;
					// removes until the list runs out and the exception ends the scan
					while (true) {
						askArray.remove(i + 1);
					}
				}
				if ((iType == 9 || iType == 21) && bidAsk.splits == 0) {
					bidAsk.price = 0;
					bidAsk.quantity = 0;
					while (true) {
						askArray.remove(i + 1);
					}
				}
			} catch (Exception e) {
				break;
			}
		}

		for (int i = 0; i < bidArray.size(); i++) {
			try {
				BidAsk bidAsk = (BidAsk) bidArray.get(i);
				if (bidAsk.quantity == 0) {
					bidAsk.price = 0;
					bidAsk.splits = 0;
					while (true) {
						bidArray.remove(i + 1);
					}
				}
				if ((iType == 9 || iType == 21) && bidAsk.splits == 0) {
					bidAsk.price = 0;
					bidAsk.quantity = 0;
					while (true) {
						bidArray.remove(i + 1);
					}
				}
			} catch (Exception e) {
				break;
			}
		}

		// reset refs
		askArray = null;
		bidArray = null;
		@SuppressWarnings({"UnusedVariable", "UnusedAssignment"}) BidAsk bidAsk = null;
	}

	public void initDepth() {
		bids = Collections.synchronizedList(new LinkedList<BidAsk>());
		asks = Collections.synchronizedList(new LinkedList<BidAsk>());

		spbids = Collections.synchronizedList(new LinkedList<BidAsk>());
		spasks = Collections.synchronizedList(new LinkedList<BidAsk>());

		pricebids = Collections.synchronizedList(new LinkedList<BidAsk>());
		priceasks = Collections.synchronizedList(new LinkedList<BidAsk>());

		pricebidsoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());
		priceasksoddlot = Collections.synchronizedList(new LinkedList<BidAsk>());

		cashFlowMap = Collections.synchronizedMap(new HashMap<Double, CashInOut>());
	}

	/**
	 * Initialize the values.
	 */
	public void init() {

		try {
			turnover = 0;
			volume = 0;
			tradeTime = null;
			tradePrice = 0;
			lastTradeQuantity = 0;
			tradeTick = 'N';
			noOfTrades = 0;
			prevTradePrice = 0;
			symbolLastTradedPrice = 0;
			high = 0;
			low = 0;
			netChange = 0;
			percentChange = 0;
			todaysOpen = 0;
			todaysClose = 0;
			avgTradePrice = 0;
			avgTradeVolume = 0;
			bestAskPrice = 0;
			bestAskQuantity = 0;
			bestBidPrice = 0;
			bestBidQuantity = 0;
			noOfBids = 0;
			noOfAsks = 0;
			totalBidQty = 0;
			totalAskQty = 0;
			bidAskRatio = 0;
			highAsk = 0;
			lowBid = 0;
			lastAskPrice = 0;
			lastBidPrice = 0;
			lastAskQty = 0;
			lastBidQty = 0;
			simpleAverageAsk = 0;
			weightedAverageAsk = 0;
			simpleAverageBid = 0;
			weightedAverageBid = 0;
			isUpdated = true;
			isDepthUpdated = true;
			isPriceDepthUpdated = true;
			isPriceDepthOddLotUpdated = false;
			isSpecialDepthUpdated = false;
			strikePrice = 0;
			openInterest = 0;
			vwapNetChange = 0;
			vwapPercentChange = 0;
			
		} catch (Exception e) {
			LogManager.addToServerLog("Error at Stock Initialize : " + exchange + " " + symbol + " " + e.getMessage());
		}
	}

	public void intlInit() {
		turnover = 0;
		volume = 0;
		tradeTime = null;
		tradePrice = 0;
		lastTradeQuantity = 0;
		tradeTick = 'N';
		noOfTrades = 0;
		prevTradePrice = 0;
		symbolLastTradedPrice = 0;
		high = 0;
		low = 0;
		netChange = 0;
		percentChange = 0;
		todaysOpen = 0;
		todaysClose = 0;
		avgTradePrice = 0;
		avgTradeVolume = 0;
		noOfBids = 0;
		noOfAsks = 0;
		totalBidQty = 0;
		totalAskQty = 0;
		bidAskRatio = 0;
		highAsk = 0;
		lowBid = 0;
		lastAskPrice = 0;
		lastBidPrice = 0;
		lastAskQty = 0;

		lastBidQty = 0;
		simpleAverageAsk = 0;
		weightedAverageAsk = 0;
		simpleAverageBid = 0;
		weightedAverageBid = 0;
		vwapNetChange = 0;
		vwapPercentChange = 0;

		isUpdated = true;
		isDepthUpdated = true;
		isPriceDepthUpdated = true;

		isPriceDepthOddLotUpdated = true;
		isSpecialDepthUpdated = true;

	}

	public void setBidAskData(boolean isFullOrderBookBasedExchange) {
		if (isFullOrderBookBasedExchange) {
			return;
		}
		totalBidQty = 0;
		totalAskQty = 0;
		noOfBids = 0;
		noOfAsks = 0;
		BidAsk bidask;

		try {
			for (int i = 0; i < pricebids.size(); i++) {
				bidask = (BidAsk) pricebids.get(i);
				if (bidask != null) {
					if (bidask.price > 0) {
						totalBidQty += bidask.quantity;
						try {
							noOfBids += bidask.splits;
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			for (int i = 0; i < priceasks.size(); i++) {
				bidask = (BidAsk) priceasks.get(i);
				if (bidask != null) {
					if (bidask.price > 0) {
						totalAskQty += bidask.quantity;
						try {
							noOfAsks += bidask.splits;
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			if (totalBidQty == 0 && totalAskQty == 0) {
				bidAskRatio = -1;
			} else if (totalBidQty == 0) {
				bidAskRatio = 0;
			} else if (totalAskQty == 0) {
				bidAskRatio = Float.POSITIVE_INFINITY;
			} else {
				bidAskRatio = totalBidQty * 1000 / totalAskQty;
				bidAskRatio /= 1000;
			}
		} catch (Exception e) {
		}

		// reset object
		bidask = null;
	}

	@SuppressWarnings({"UnusedAssignment", "UnusedVariable", "UnusedLabel"})
	public void setStockData(String[] data, String currency) throws Exception {
		if (data == null)
			return;
		this.currency = currency;

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null && data[i].length() > 1) {
				char tag = data[i].charAt(0);
				switch (tag) {
					case BATE_ISIN_CODE:
						isinCode = data[i].substring(1);
						break;
					case BATE_SIMPLE_AVG_BID:
						simpleAverageBid = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_WEIGHTED_AVG_BID:
						weightedAverageBid = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_SIMPLE_AVG_ASK:
						simpleAverageAsk = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_WEIGHTED_AVG_ASK:
						weightedAverageAsk = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_PBR:
						PBR = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_TURNOVER:
						turnover = Constants.getDouble(data[i].substring(1));
						break;
					case BATE_VOLUME:
						volume = Constants.getLong(data[i].substring(1));
						break;
					case BATE_TRADE_TIME:
						tradeTime = data[i].substring(1);
						break;
					case BATE_TRADE_PRICE:
						tradePrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_TRADE_QTY:
						lastTradeQuantity = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_TRADE_TICK:
						tradeTick = data[i].charAt(1);
						break;
					case BATE_NO_OF_TRADES:
						noOfTrades = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_LAST_TRADED_DATE:
						tradeDate = data[i].substring(1);
						break;
					case BATE_LAST_TRADED_PRICE:
						symbolLastTradedPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_HIGH:
						high = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LOW:
						low = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_CHANGE:
						netChange = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_PCT_CHANGE:
						percentChange = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_PREV_CLOSED:
						previousClosed = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_CLOSE:
						todaysClose = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_OPEN:
						todaysOpen = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_AVG_PRICE:
						avgTradePrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_AVG_VOLUME:
						avgTradeVolume = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_MAX_PRICE:
						maxPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_MIN_PRICE:
						minPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_52WK_HIGH:
						highPriceOf52Weeks = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_52WK_LOW:
						lowPriceOf52Weeks = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_PER:
						PER = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_MARKETCAP:
						marketCap = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_YEILD:
						yield = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_REFERENCE_VALUE:
						referenceValue = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_FACE_VALUE:
						faceValue = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LISTED_SHARES:
						listedshares = Constants.getLong(data[i].substring(1));
						break;
					case BATE_AVAIL_SHARES_FOR_FI:
						availSharesForFI = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_PAID_SHARES:
						paidshares = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_COUPON_VALUE:
						couponValue = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_COUPON_DATE:
						couponDate = data[i].substring(1);
						break;
					case BATE_NET_PROFIT:
						netprofit = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_NET_PROFIT_DATE:
						netprofitDate = data[i].substring(1);
						break;
					case BATE_SYMBOL_EPS:
						EPS = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_PRV_CLOSE_DATE:
						prvCloseDate = data[i].substring(1);
						break;
					case BATE_BEST_ASK:
						bestAskPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_BEST_ASK_QTY:
						bestAskQuantity = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_BEST_BID:
						bestBidPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_BEST_BID_QTY:
						bestBidQuantity = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_NO_OF_ASKS:
						noOfAsks = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_NO_OF_BIDS:
						noOfBids = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_TOTAL_BID_QTY:
						totalBidQty = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_TOTAL_ASK_QTY:
						totalAskQty = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_HIGH_ASK:
						highAsk = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LOW_BID:
						lowBid = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LAST_ASK:
						lastAskPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LAST_BID:
						lastBidPrice = (float) Constants.getDouble(data[i].substring(1));
						break;
					case BATE_LAST_ASK_QTY:
						lastAskQty = (int) Constants.getLong(data[i].substring(1));
						break;
					case BATE_LAST_BID_QTY:
						lastBidQty = (int) Constants.getLong(data[i].substring(1));
						break;
					default:
						break;
				}

			}
		}

		isUpdated = true;

		if (netChange == 0) {
			percentChange = 0;
		}

	}

	public String getTopStockFrame() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(symbol);
		sBuilder.append("\u0018");
		sBuilder.append(Constants.get128String(tradePrice));
		sBuilder.append("\u0018"); // next column
		sBuilder.append(Constants.get128String(netChange));
		sBuilder.append("\u0018"); // next column
		sBuilder.append(Constants.get128String(percentChange));
		sBuilder.append("\u0018"); // next column
		sBuilder.append(Constants.get128String(volume));
		sBuilder.append("\u0018"); // next column
		sBuilder.append(Constants.get128String(noOfTrades));
		sBuilder.append("\u0018"); // next column
		sBuilder.append("\u0018"); // next column
		sBuilder.append(Byte.valueOf(instrumentType));
		sBuilder.append("\u0018");

		sBuilder.append(Integer.valueOf(decimalCorrFactor));
		return sBuilder.toString();
	}

	public void addOrder(Order order) {
		BidAsk bidAskOrder = new BidAsk();
		bidAskOrder.price = order.orderPrice;
		bidAskOrder.quantity = order.volumeTraded;
		bidAskOrder.orderNo = (int) order.orderNo;
		bidAskOrder.date = order.regTime;

		float oldPrice;

		List orderList;
		List priceList;
		if ((char) order.orderType == 'B') {
			orderList = bids;
			priceList = pricebids;
			SNEDepthAnalyzer.getSharedInstance().getDepthByOrderComparator().setSortOrder(DESCENDING, PRICE_AND_QUANTITY);
			SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator().setSortOrder(DESCENDING);
		} else {
			orderList = asks;
			priceList = priceasks;
			SNEDepthAnalyzer.getSharedInstance().getDepthByOrderComparator().setSortOrder(ASCENDING, PRICE_AND_QUANTITY);
			SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator().setSortOrder(ASCENDING);
		}

		// client action 1 and 2 insert or update the order, 3 deletes it
		switch (order.clientAction) {
			case 1:
			case 2:
				oldPrice = updateOrder(bidAskOrder, orderList);
				if (oldPrice > 0) // order found and updated
				{
					createSplits(priceList, orderList, order.orderPrice, oldPrice);
				} else // order not found, insert
				{
					insertOrder(bidAskOrder, orderList);
					createSplits(priceList, orderList, order.orderPrice, -1);
				}
				break;
			case 3:
				oldPrice = deleteOrder(bidAskOrder, orderList);
				createSplits(priceList, orderList, order.orderPrice, oldPrice);
				break;
		}

		// clear the objects
		bidAskOrder = null;
		orderList = null;
		priceList = null;
	}

	@SuppressWarnings("UnusedVariable")
	private float deleteOrder(BidAsk order, List list) {
		BidAsk existingOrder = null;
		float oldPrice = -1;

		for (int i = 0; i < list.size(); i++) {
			existingOrder = (BidAsk) list.get(i);
			if (existingOrder.orderNo == order.orderNo)// delete this order
			{
				oldPrice = existingOrder.price;
				list.remove(i);
				existingOrder = null;
				return oldPrice;
			}
			existingOrder = null;
		}
		return oldPrice;
	}

	private void insertOrder(BidAsk order, List list) {
		int location = Collections.binarySearch(list, order, SNEDepthAnalyzer.getSharedInstance().getDepthByOrderComparator());

		if (location >= 0) {
			list.add(location, order);

		} else {
			list.add(-(location + 1), order);
		}
	}

	@SuppressWarnings("UnusedVariable")
	private float updateOrder(BidAsk order, List list) {
		BidAsk existingOrder = null;
		float oldPrice = -1;

		for (int i = 0; i < list.size(); i++) {
			existingOrder = (BidAsk) list.get(i);
			if (existingOrder.orderNo == order.orderNo)// update this order
			{
				oldPrice = existingOrder.price;
				list.set(i, order);
				Collections.sort(list, SNEDepthAnalyzer.getSharedInstance().getDepthByOrderComparator());
				existingOrder = null;
				return oldPrice;
			}
			existingOrder = null;
		}
		return oldPrice;
	}

	private void createSplits(List priceList, List orderList, float newPrice, float oldPrice) {
		int k;
		BidAsk splitPrice = getSum(orderList, newPrice);

		if (newPrice > 0) {
			if (splitPrice.quantity <= 0) {
				k = Collections.binarySearch(priceList, splitPrice, SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator());
				if (k >= 0) {
					priceList.remove(k);
				}
			} else {
				k = Collections.binarySearch(priceList, splitPrice, SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator());
				if (k >= 0) {
					priceList.set(k, splitPrice);
				} else {
					priceList.add(-(k + 1), splitPrice);
				}
			}
		}

		if (oldPrice > 0) {
			splitPrice = getSum(orderList, oldPrice);
			if (splitPrice.quantity <= 0) {
				k = Collections.binarySearch(priceList, splitPrice, SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator());
				if (k >= 0) {
					priceList.remove(k);
				}
			} else {
				k = Collections.binarySearch(priceList, splitPrice, SNEDepthAnalyzer.getSharedInstance().getDepthByPriceComparator());
				if (k >= 0) {
					priceList.set(k, splitPrice);
				} else {
					priceList.add(-(k + 1), splitPrice);
				}
			}
		}

		// reset object
		orderList = null;
		priceList = null;
		splitPrice = null;
	}

	private BidAsk getSum(List list, float orderPrice) {
		BidAsk price = new BidAsk();
		BidAsk order = null;
		price.price = orderPrice;

		for (int i = 0; i < list.size(); i++) {
			order = (BidAsk) list.get(i);
			if (order.price == orderPrice) {
				price.quantity += order.quantity;
				price.splits++;
			}
			// reset
			order = null;
		}
		return price;
	}

	private char getFieldType(String field) throws Exception {
		if (field == null) {
			throw new Exception();
		}

		return field.charAt(0);
	}

	/**
	 * Reads a quote whose fields follow in a fixed tag order starting at index 2;
	 * each tag that is present moves on to the next field.
	 */
	public void setQuote(String[] dataSet) {

		int count = 2;
		char type;

		try {
			type = getFieldType(dataSet[count]);
			if (type == 'A') {
				currency = dataSet[count].substring(1);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'B') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'C') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'D') {
				bestAskPrice = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'E') {
				bestAskQuantity = Transaction.getQuantity(dataSet[count]);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'F') {
				bestBidPrice = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'G') {
				bestBidQuantity = Transaction.getQuantity(dataSet[count]);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'H') {
				tradePrice = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'I') {

				lastTradeQuantity = Transaction.getQuantity(dataSet[count]);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'J') {
				tradeTime = dataSet[count].substring(1);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'K') {
				netChange = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'L') {
				volume = Transaction.getVolume(dataSet[count]);
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'M') {
				todaysOpen = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'N') {
				high = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'O') {
				low = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'P') {
				todaysClose = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'Q') {
				if (tradePrice == -1) {
					tradePrice = Float.parseFloat(dataSet[count].substring(1));
				}
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'R') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'S') {
				previousClosed = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'T') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'U') {
				highPriceOf52Weeks = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'V') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'W') {
				lowPriceOf52Weeks = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'X') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'Y') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == 'Z') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == '[') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == '\\') {
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == ']') {
				percentChange = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}

			if (type == '^') {
				count++;
				type = getFieldType(dataSet[count]);
			}

		} catch (Exception ex) {
		}

		if (netChange == 0) {
			percentChange = 0;
		}
		isUpdated = true;

	}

	public void setFundamentalData(String[] dataSet) {

		try {
			if (dataSet[5].length() > 0) {
				PER = convertToFloat(dataSet[5]);
			} else {
				PER = 0;
			}
			if (dataSet[7].length() > 0) {
				highPriceOf52Weeks = convertToFloat(dataSet[7]);
			} else {
				highPriceOf52Weeks = 0;
			}
			if (dataSet[8].length() > 0) {
				lowPriceOf52Weeks = convertToFloat(dataSet[8]);
			} else {
				lowPriceOf52Weeks = 0;
			}

			if (dataSet[11].length() > 0) {
				yield = convertToFloat(dataSet[11]);
			} else {
				yield = 0;
			}

			if (dataSet[21].length() > 0) {
				EPS = convertToFloat(dataSet[21]);
			} else {
				EPS = 0;
			}

			if (dataSet[43].length() > 0 && (!dataSet[43].equals("null"))) {
				marketCap = (float) Double.parseDouble(dataSet[43]);
			} else {
				marketCap = 0;
			}

		} catch (Exception ex) {
		}

		isUpdated = true;
	}

	/**
	 * Parses the token, dropping trailing characters until it reads as a float.
	 */
	private float convertToFloat(String token) {
		if (token == null) {
			return 0;
		}
		float dd = 0;
		while (true) {
			try {
				dd = Float.parseFloat(token);
				break;
			} catch (Exception ex) {
				if (token.length() > 1) {
					token = token.substring(0, token.length() - 1);
					continue;
				} else {
					break;
				}
			}
		}
		return dd;
	}

	/**
	 *
	 * @param prevStock Previous stock object.
	 */
	public void setTradeTick(Stock prevStock) {

		if (prevStock == null) {
			if (tradePrice == previousClosed) {
				tradeTick = 'N';
			} else if (tradePrice > previousClosed) {
				tradeTick = 'U';
			} else if (tradePrice < previousClosed) {
				tradeTick = 'D';
			}

		} else {
			if (tradePrice == prevStock.tradePrice) {
				tradeTick = 'N';
			} else if (tradePrice > prevStock.tradePrice) {
				tradeTick = 'U';
			} else if (tradePrice < prevStock.tradePrice) {
				tradeTick = 'D';
			}
		}
	}

	/**
	 * @return raw field data of this stock joined with '|'
	 */
	public String getRecord() {
		return exchangeCode + "|" + symbol + "|" + tradePrice + "|" + lastTradeQuantity + "|" + lastAskPrice + "|" +
				lastBidPrice + "|" + volume + "|" + turnover + "|" + high + "|" + low + "|" + previousClosed;
	}

	public void calculateChange() {
		if (tradePrice == 0) {
			netChange = 0;
			percentChange = 0;
		} else if (previousClosed > 0) {
			netChange = tradePrice - previousClosed;
			percentChange = ((tradePrice - previousClosed) / previousClosed) * 100;
		} else {
			netChange = 0;
			percentChange = 0;
		}
	}

	public void initBidAskArray() {
		for (int a = 0; a < 5; a++) {
			bids.add(new BidAsk());
			asks.add(new BidAsk());

			pricebids.add(new BidAsk());
			priceasks.add(new BidAsk());

			pricebidsoddlot.add(new BidAsk());
			priceasksoddlot.add(new BidAsk());
		}
	}

	/**
	 * @return float trade price divided by the decimal correction factor
	 */
	public float getDecimalCorrectedTradePrice() {
		return tradePrice / decimalCorrFactor;

	}

	/**
	 * @return float high value divided by the decimal correction factor
	 */
	public float getDecimalCorrectedHigh() {
		return high / decimalCorrFactor;

	}

	/**
	 * @return float low value divided by the decimal correction factor
	 */
	public float getDecimalCorrectedLow() {
		return low / decimalCorrFactor;

	}

	/**
	 * @return float open price divided by the decimal correction factor
	 */
	public float getDecimalCorrectedOpen() {
		return todaysOpen / decimalCorrFactor;

	}

	/**
	 * @return float closed price divided by the decimal correction factor
	 */
	public float getDecimalCorrectedClosed() {
		return todaysClose / decimalCorrFactor;

	}

	public double getDecimalCorrectedTurnover() {
		return turnover / decimalCorrFactor;

	}

	/**
	 * @return float net change divided by the decimal correction factor
	 */
	public float getDecimalCorrectedNetChange() {
		return netChange / decimalCorrFactor;

	}

	/**
	 * @return float percentage change divided by the decimal correction factor
	 */
	public float getDecimalCorrectedPercentChange() {
		return percentChange / decimalCorrFactor;
	}

	public float getDecimalCorrectedPrevClosed() {
		return previousClosed / decimalCorrFactor;
	}

	public float getDecimalCorrectedTodaysOpen() {
		return todaysOpen / decimalCorrFactor;
	}

	public float getDecimalCorrectedAvgTradePrice() {
		return avgTradePrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedMinPrice() {
		return minPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedMaxPrice() {
		return maxPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedHighPriceOf52Weeks() {
		return highPriceOf52Weeks / decimalCorrFactor;
	}

	public float getDecimalCorrectedLowPriceOf52Weeks() {
		return lowPriceOf52Weeks / decimalCorrFactor;
	}

	public float getDecimalCorrectedPER() {
		return PER / decimalCorrFactor;
	}

	public float getDecimalCorrectedPBR() {
		return PBR / decimalCorrFactor;
	}

	public float getDecimalCorrectedMarketCap() {
		return marketCap / decimalCorrFactor;
	}

	public float getDecimalCorrectedYield() {
		return yield / decimalCorrFactor;
	}

	public float getDecimalCorrectedBestAskPrice() {
		return bestAskPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedBestBidPrice() {
		return bestBidPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedHighAsk() {
		return highAsk / decimalCorrFactor;
	}

	public float getDecimalCorrectedLowBid() {
		return lowBid / decimalCorrFactor;
	}

	public float getDecimalCorrectedLastAskPrice() {
		return lastAskPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedLastBidPrice() {
		return lastBidPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedSimpleAverageAsk() {
		return simpleAverageAsk / decimalCorrFactor;
	}

	public float getDecimalCorrectedWeightedAverageAsk() {
		return weightedAverageAsk / decimalCorrFactor;
	}

	public float getDecimalCorrectedSimpleAverageBid() {
		return simpleAverageBid / decimalCorrFactor;
	}

	public float getDecimalCorrectedWeightedAverageBid() {
		return weightedAverageBid / decimalCorrFactor;
	}

	public float getDecimalCorrectedStrikePrice() {
		return strikePrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedSymbolLastTradedPrice() {
		return symbolLastTradedPrice / decimalCorrFactor;
	}

	public float getDecimalCorrectedOpenInterest() {
		return openInterest / decimalCorrFactor;
	}
	
	public float getDecimalCorrectedReferenceValue() {
		return referenceValue / decimalCorrFactor;
	}

	public int getCashInNoOfOrders() {
		return ((CashInOut) cashFlowMap.get(0.0)).cashInNoOfOrders;
	}

	public double getDecimalCorrectedCashInTurnover() {
		return ((CashInOut) cashFlowMap.get((0.0))).cashInTurnover / decimalCorrFactor;
	}

	public long getCashInVolume() {
		return ((CashInOut) cashFlowMap.get((0.0))).cashInVolume;
	}

	public int getCashOutNoOfOrders() {
		return ((CashInOut) cashFlowMap.get((0.0))).cashOutNoOfOrders;
	}

	public double getDecimalCorrectedCashOutTurnover() {
		return ((CashInOut) cashFlowMap.get((0.0))).cashOutTurnover / decimalCorrFactor;
	}

	public long getCashOutVolume() {
		return ((CashInOut) cashFlowMap.get((0.0))).cashOutVolume;
	}
	
	/*Get additional data fields*/
	public float getDecimalCorrectedVwapNetChange() {
		return vwapNetChange / decimalCorrFactor;
	}
	
	public float getDecimalCorrectedVwapPercentChange() {
		return vwapPercentChange / decimalCorrFactor;
	}

	public void addCashInOut(int cashInNoOfOrders, double cashInTurnover, long cashInVolume, int cashOutNoOfOders, double cashOutTurnover, long cashOutVolume) {
		CashInOut cashFlow = new CashInOut();
		cashFlow.cashInNoOfOrders = cashInNoOfOrders;
		cashFlow.cashInTurnover = cashInTurnover;
		cashFlow.cashInVolume = cashInVolume;

		cashFlow.cashOutNoOfOrders = cashOutNoOfOders;
		cashFlow.cashOutTurnover = cashOutTurnover;
		cashFlow.cashOutVolume = cashOutVolume;

		cashFlowMap.put(0.0, cashFlow);

	}

	public void setTodaysCloseData() {

		todaysClose = tradePrice;

	}

	public void processNIFrame(int iMsgType, String[] data) throws Exception {
		if (data == null)
			return;

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null && data[i].length() > 1) {
				char tag = data[i].charAt(0);
				switch (tag) {
					case BATE_NEWS_INDICATORS:
						newsIndicatorSources = data[i].substring(1);
						break;
					case BATE_OBSOLETE_NEWS_INDICATORS:
						obsoleteNewsIndicatorSources = data[i].substring(1);
						break;
					default:
						break;
				}
			}
		}
		data = null;
	}

	private void set52weeksHighLow() {
		if (highPriceOf52Weeks > 0 && high > highPriceOf52Weeks) {
			highPriceOf52Weeks = high;
		}
		if (lowPriceOf52Weeks > 0 && low > 0 && low < lowPriceOf52Weeks) {
			lowPriceOf52Weeks = low;
		}
	}
}
