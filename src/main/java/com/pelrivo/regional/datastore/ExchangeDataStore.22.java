package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.data.DepthList;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Order;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Symbol;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * In-memory state for one exchange, kept in tables keyed by symbol: stocks, symbol master,
 * investors, order depth, indices and per-symbol trade lists. It is filled from the snapshot table
 * and updated by incoming frames. Hashtable accepts no null keys or values.
 */
public class ExchangeDataStore  implements Serializable {
    /**
     * SimpleDateFormat instances keep internal state, so these shared formatters must not be used
     * by two threads at once.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    public String exchange = null;
    public String exchangeCode = null;
    private Hashtable<String, Stock> stockList;
    private Hashtable<String, Symbol> symbolList;
    private Hashtable<String, Investor> investorlist;
    private Hashtable<String, DepthList> orderList;
    private Hashtable<String, Index> indexList;
    /**
     * Each list holds Trade objects for one symbol, kept in ascending sequence order by
     * alertCombinedTrade.
     */
    private Hashtable<String, ArrayList> combinedTradeList;


    /**
     * This is reported to callers through getExchangeParameters.
     */
    public double stockMasterVersion = 0;

    private void loadStocks() {
        if (Settings.isConsoleOutEnabled) {System.out.println("<EDS> Loading Stocks :" + exchange);}
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String sTradeTick = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Stock stock = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        long dateTime = 0;
        int count = 0;
        String equitySymbol = null;
        byte instrumentType = -1;

        try
        {
            // Only active rows for this exchange are loaded.
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_TODAYS_SNAPSHOTS WHERE EXCHANGECODE = ? AND IS_ACTIVE = 1");
            stmt.setString(1, exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                try {
                    // A null SYMBOL throws here. The catch at the end of the row logs it, skips
                    // that row and goes on with the next one.
                    symbol = rs.getString("SYMBOL").trim();
                    // EQUITYSYMBOL and INSTRUMENTTYPE are optional; a missing column or null value
                    // is ignored.
                    try {
                        equitySymbol = rs.getString("EQUITYSYMBOL").trim();
                    } catch (Exception e) {
                    }
                    try {
                        instrumentType = rs.getByte("INSTRUMENTTYPE");
                    } catch (SQLException e) {
                    }

                    // The factor is worked out before the Stock is built because it scales every
                    // price and value column read below. With a factor of 100, a stored 1.25
                    // becomes 125. Quantities and counts are not scaled.
                    decimalCorrFactor = getDecimalCorrectionFactor(symbol, equitySymbol, instrumentType);
                    stock = new Stock(decimalCorrFactor);
                    stock.exchange = rs.getString("EXCHANGECODE").trim();
                    stock.symbol = symbol;

                    // take the ISIN code from the symbol master when it is loaded
                    try {
                        // ISIN codes are filled in only when the symbol master is already in
                        // symbolList, so symbols must be loaded before stocks for ISINs to appear.
                        if (symbolList.size() > 0) {
                            Symbol sSymbol = symbolList.get(stock.symbol);
                            if (sSymbol != null) {
                                stock.isinCode = sSymbol.isin;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stock.volume = rs.getLong("VOLUME");
                    stock.turnover = rs.getDouble("TURNOVER") * decimalCorrFactor;
                    // A null LASTTRADETIME throws and the whole row is skipped. Only positive
                    // times are formatted into tradeTime.
                    dateTime = rs.getTimestamp("LASTTRADETIME").getTime();
                    if (dateTime > 0) {
                        stock.tradeTime = timeFormatter.format(new Date(dateTime));
                    }

                    stock.tradePrice = (float) rs.getDouble("LASTTRADEPRICE") * decimalCorrFactor;
                    stock.lastTradeQuantity = (int) rs.getLong("LASTTRADEQUANTITY");
                    stock.noOfTrades = rs.getInt("NOOFTRADES");
                    stock.high = (float) rs.getDouble("HIGH") * decimalCorrFactor;
                    stock.low = (float) rs.getDouble("LOW") * decimalCorrFactor;
                    stock.netChange = (float) rs.getDouble("CHANGE") * decimalCorrFactor;
                    stock.percentChange = (float) rs.getDouble("PERCENTCHANGED") * decimalCorrFactor;
                    stock.previousClosed = (float) rs.getDouble("PREVIOUSCLOSED") * decimalCorrFactor;
                    stock.todaysClose = (float) rs.getDouble("TODAYSCLOSED") * decimalCorrFactor;
                    stock.todaysOpen = (float) rs.getDouble("TODAYSOPEN") * decimalCorrFactor;
                    stock.avgTradeVolume = (int) rs.getLong("AVGVOLUME") * decimalCorrFactor;
                    stock.avgTradePrice = (float) rs.getDouble("VWAP") * decimalCorrFactor;
                    stock.minPrice = (float) rs.getDouble("MINPRICE") * decimalCorrFactor;
                    stock.maxPrice = (float) rs.getDouble("MAXPRICE") * decimalCorrFactor;
                    stock.highPriceOf52Weeks = (float) rs.getDouble("HIGHPRICEOF52WEEKS") * decimalCorrFactor;
                    stock.lowPriceOf52Weeks = (float) rs.getDouble("LOWPRICEOF52WEEKS") * decimalCorrFactor;
                    // Each optional column has its own try, so a missing column only leaves that
                    // one field unset and the rest of the row still loads.
                    try {
                        stock.PER = (float) rs.getDouble("PER") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.PBR = (float) rs.getDouble("PBR") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.marketCap = (float) rs.getDouble("MARKETCAP") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.yield = (float) rs.getDouble("YIELD") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.listedshares = rs.getLong("LISTED_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        stock.paidshares = (int) rs.getLong("PAID_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        stock.faceValue = (float) rs.getDouble("FACE_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.couponValue = (float) rs.getDouble("COUPON_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.EPS = (float) rs.getDouble("EPS") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    stock.bestAskPrice = (float) rs.getDouble("BESTASKPRICE") * decimalCorrFactor;
                    stock.bestAskQuantity = (int) rs.getLong("BESTASKQUANTITY");
                    stock.bestBidPrice = (float) rs.getDouble("BESTBIDPRICE") * decimalCorrFactor;
                    stock.bestBidQuantity = (int) rs.getLong("BESTBIDQUANTITY");
                    stock.noOfBids = rs.getInt("NOOFBIDS");
                    stock.noOfAsks = rs.getInt("NOOFASKS");
                    stock.totalBidQty = (int) rs.getLong("TOTALBIDQTY");
                    stock.totalAskQty = (int) rs.getLong("TOTALASKQTY");
                    stock.highAsk = (float) rs.getDouble("HIGHASK") * decimalCorrFactor;
                    stock.lowBid = (float) rs.getDouble("LOWBID") * decimalCorrFactor;
                    stock.lastAskPrice = (float) rs.getDouble("LASTASKPRICE") * decimalCorrFactor;
                    try {
                        stock.lastBidPrice = (float) rs.getDouble("LASTBIDPRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.bidAskRatio = (float) rs.getDouble("BIDASKRATIO");
                    } catch (Exception e) {
                    }
                    try {
                        stock.simpleAverageAsk = (float) rs.getDouble("SIMPLEAVGASK") * decimalCorrFactor;
                    }
                    catch (Exception e) {
                    }

                    try {
                        stock.weightedAverageAsk = (float) rs.getDouble("WEIGHTEDAVGASK") * decimalCorrFactor;
                    } catch (Exception e) {
                    }

                    try {
                        stock.simpleAverageBid = (float) rs.getDouble("SIMPLEAVGBID") * decimalCorrFactor;
                    }
                    catch (Exception e) {
                    }

                    try {
                        stock.weightedAverageBid = (float) rs.getDouble("WEIGHTEDAVGBID") * decimalCorrFactor;
                    } catch (Exception e) {
                    }


                    try {
                        stock.referenceValue = (float) rs.getDouble("REF_PRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        dateTime = rs.getTimestamp("LASTTRADEDDATE").getTime();
                    } catch (Exception e) {
                    }
                    if (dateTime > 0) {
                        try {
                            stock.tradeDate = dateFormatter.format(new Date(dateTime));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        stock.symbolLastTradedPrice = (float) rs.getDouble("LASTTRADEDPRICE");
                    } catch (Exception e) {
                    }
                    try {
                        // Only "U" and "D" are kept; any other value becomes 'N', and a null value
                        // leaves tradeTick unchanged.
                        sTradeTick = rs.getString("TRADETICK");
                        if (sTradeTick.equals("U")) {
                            stock.tradeTick = 'U';
                        } else if (sTradeTick.equals("D")) {
                            stock.tradeTick = 'D';
                        } else {
                            stock.tradeTick = 'N';
                        }
                    } catch (Exception e) {
                    }
                    try {
                        stock.strikePrice = (float) rs.getDouble("STRIKEPRICE") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.openInterest = (float) rs.getDouble("OPENINTEREST") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.expiryDate = rs.getString("EXPIRYDATE");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.optionType = rs.getInt("OPTIONTYPE");
                    } catch (SQLException e) {
                    }
                    stock.instrumentType = instrumentType;
                    stock.equitySymbol = equitySymbol;
                    try {
                        stock.benchmark = rs.getString("BENCHMARK");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performanceYTD = rs.getFloat("PERFORMANCE_YTD");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance12M = rs.getFloat("PERFORMANCE_12M");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance3Y = rs.getFloat("PERFORMANCE_3Y");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance5Y = rs.getFloat("PERFORMANCE_5Y");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.managementFee = rs.getFloat("MANAGEMENT_FEE");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.dealingDeadline = rs.getString("DEALING_DEADLINE");
                    } catch (SQLException e) {
                    }
                    try {
                        // The cash-in and cash-out figures are added together or not at all.
                        // Turnovers are scaled by the factor, while order counts and volumes are
                        // not.
                        stock.addCashInOut(rs.getInt("CASHINNOOFORDERS"), rs.getDouble("CASHINTURNOVER") * decimalCorrFactor, rs.getLong("CASHINVOLUME"), rs.getInt("CASHOUTNOOFORDERS"), rs.getDouble("CASHOUTTURNOVER") * decimalCorrFactor, rs.getLong("CASHOUTVOLUME"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        stock.avgVolume7Days = rs.getDouble("AVG_VOLUME_7DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume30Days = rs.getDouble("AVG_VOLUME_30DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume90Days = rs.getDouble("AVG_VOLUME_90DAY");
                    } catch (Exception e) {
                    }
                    // Loaded stocks are not put into stockList. Each one is only queued as a type
                    // 1 server message and counted in FRAME_RECIEVED.
                    FromServer.getFrameQueue().add(new ServerMessage(1, stock.getFrame(null, 3, true,true)));
                    PelrivoServer.FRAME_RECIEVED++;
                    count++;

                    decimalCorrFactor = -1;
                    symbol = null;
                } catch (Exception exception) {
                    LogManager.addToServerLog("<EDS> 1. loadStocks : " + exception.getMessage());
                }
                stock = null;
            }

            if (Settings.isConsoleOutEnabled) {System.out.println("<EDS> Stocks Loaded : " + count);}

        } catch (Exception exception) {
            LogManager.addToServerLog("<EDS> 2. loadStocks : " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the result set still closes the
            // statement. When the statement was never prepared, these calls fail silently.
            try {
                rs.close();
            } catch (Exception exception) {
            }
            try {
                stmt.close();
            } catch (Exception exception) {
            }
            dbConnector = null;
            stmt = null;
            rs = null;
            stock = null;
        }
    }

    /**
     * The result is the exchange and the master version joined by a comma. A version of 3 is
     * written as "3.0".
     */
    public String getExchangeParameters() {
        return exchange + "," + stockMasterVersion;
    }

    /**
     * Orders for symbols not in stockList are dropped without notice.
     */
    public void addOrder(Order order) {
        Stock stock;
        try {
            stock = (Stock) stockList.get(order.symbol);
            if (stock != null) {
                stock.addOrder(order);
            }
        } catch (Exception ex) {
        }
        stock = null;
    }


    private AlertData alertStock(int iMsgType, String sSymbol, String sData, int iInstType, String marketCode) {
        Stock stock = null;
        Stock prevStock = null;
        AlertData alertStock = null;
        try {
            // A null symbol gives null. Any exception while processing is swallowed, so callers
            // get null whenever it happens before the alert is built.
            if (sSymbol == null) return null;
            stock = (Stock) stockList.get(sSymbol);
            if (stock == null) {
                // A symbol seen for the first time gets a new Stock registered in stockList, so
                // later frames update that same object.
                stock = new Stock(exchange,exchangeCode,  sSymbol, getDecimalCorrectionFactor(sSymbol));
                stockList.put(sSymbol, stock);
            } else {
                // The state before this frame is copied into prevStock and passed to cloneBidAsks
                // before processFrame changes the stored stock.
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            // frame fields are separated by \u0019
            stock.processFrame(iMsgType, sData.split("\u0019"));
            // This is set after processFrame, so the caller's instrument type is the one the stock
            // keeps.
            stock.instrumentType = (byte)iInstType;
            alertStock = new AlertData(0, stock.symbol, stock.exchange);
            alertStock.setStockData(stock.tradePrice, stock.lastTradeQuantity, stock.netChange, stock.percentChange, stock.bestAskPrice, stock.bestAskQuantity, stock.bestBidPrice, stock.bestBidQuantity);

        } catch (Exception exception) {
        }
        prevStock = null;
        stock = null;
        return alertStock;
    }

    /**
     * A depth list is created for each symbol the first time it is seen. Hashtable rejects null
     * keys, so order.symbol must not be null, and this method does not catch that.
     */
    public void processOrders(Order order) {
        DepthList depthList = null;
        depthList = orderList.get(order.symbol);
        if (depthList == null){
            depthList = new DepthList();
            orderList.put(order.symbol, depthList);
        }
        depthList.add(order);
        depthList = null;
    }



    public AlertData alert(int iMsgType, String sSymbol, String sData, int iInstType, String marketCode) {
        AlertData ad = null;
        // Type 2 is a combined trade, 3 a stock, and 4 an index. Types 5 and 11 are accepted but
        // give no alert, and any other type gives null.
        switch (iMsgType) {
            case 2:
                ad = alertCombinedTrade(sSymbol, sData, iInstType, marketCode);
                break;
            case 3:
                ad = alertStock(iMsgType, sSymbol, sData, iInstType, marketCode);
                break;
            case 4:
                ad = alertIndex(sSymbol, sData, iInstType);
                break;
            case 5:
            case 11:
                break;
            default:
                ad = null;
        }
        return ad;
    }


    /**
     * This overload also handles type 22 (investor) and dispatches to four-argument handlers. The
     * overload taking marketCode does not handle type 22.
     */
    public AlertData alert(int iMsgType, String sSymbol, String sData, int iInstType) {
        AlertData ad = null;
        switch (iMsgType) {
            case 2:
                ad = alertCombinedTrade(sSymbol, sData, iInstType);
                break;
            case 3:
                ad = alertStock(iMsgType, sSymbol, sData, iInstType);
                break;
            case 4:
                ad = alertIndex(sSymbol, sData, iInstType);
                break;
            case 5:
            case 11:
                break;
            case 22:
                ad = alertInvest(sSymbol, sData, iInstType);
                break;
            default:
                ad = null;
        }
        return ad;
    }

    private AlertData alertStock(int iMsgType, String sSymbol, String sData, int iInstType) {
        Stock stock = null;
        Stock prevStock = null;
        AlertData alertStock = null;
        try {
            if (sSymbol == null) return null;
            stock = (Stock) stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange,exchangeCode, sSymbol, getDecimalCorrectionFactor(sSymbol));
                stockList.put(sSymbol, stock);
            } else {
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            stock.processFrame(iMsgType, sData.split("\u0019"));
            stock.instrumentType = (byte)iInstType;
            alertStock = new AlertData(0, stock.symbol, stock.exchange);
            alertStock.setStockData(stock.tradePrice, stock.lastTradeQuantity, stock.netChange, stock.percentChange, stock.bestAskPrice, stock.bestAskQuantity, stock.bestBidPrice, stock.bestBidQuantity);

        } catch (Exception exception) {
        }
        prevStock = null;
        stock = null;
        return alertStock;
    }


    private AlertData alertIndex(String sSymbol, String sData, int instType) {
        Index index = null;
        AlertData ad = null;
        try {
            if (sSymbol == null) return null;
            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange,exchangeCode, sSymbol, getDecimalCorrectionFactor(sSymbol), instType);
                indexList.put(sSymbol, index);
            }
            index.processFrame(sData.split("\u0019"));
            // Index alerts use AlertData type 7, stock alerts type 0, and trade alerts type 1.
            ad = new AlertData(7, index.symbol, index.exchange);
            ad.setIndexData(index.indexValue, index.netChange, index.pcntChange);
        } catch (Exception e) {
            index = null;
        }
        index = null;
        return ad;
    }

    private AlertData alertInvest(String sSymbol, String sData, int instType) {
        Investor invest = null;
        AlertData ad = null;
        try {
            if (sSymbol == null) return null;
            invest = (Investor) investorlist.get(sSymbol);
            if (invest == null) {
                invest = new Investor(exchange, sSymbol);
                investorlist.put(sSymbol, invest);
            }
            invest.processFrame(sData.split("\u0019"));
            // Investor alerts use type 44 and carry investorType where other alerts carry the
            // symbol.
            ad = new AlertData(44, invest.investorType, invest.exchange);
        } catch (Exception e) {
            invest = null;
        }
        invest = null;
        return ad;
    }

    private AlertData alertCombinedTrade(String sSymbol, String sData, int iInstType, String marketCode) {
        Trade trade = null, t = null;
        Trade prevTrade = null;
        Trade lastTrade = null;
        int pos = 0;
        AlertData ab = null;
        ArrayList tradeListForSymbol = null;
        try {
            if (sSymbol == null) {
                return null;
            }
            // The trade is parsed before the list lookup because its sequence decides where it
            // goes.
            trade = new Trade(exchange,exchangeCode,  sSymbol, getDecimalCorrectionFactor(sSymbol), iInstType);
            trade.processFrame(sData.split("\u0019"));
            tradeListForSymbol = (ArrayList) combinedTradeList.get(sSymbol);
            // The first trade for a symbol starts its list with no predecessor to complete it
            // from.
            if (tradeListForSymbol == null) {

                tradeListForSymbol = new ArrayList();
                combinedTradeList.put(sSymbol, tradeListForSymbol);
                tradeListForSymbol.add(trade);

                ab = new AlertData(1, trade.symbol, trade.exchange);
                ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);

            } else {
                lastTrade = (Trade) tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                // A trade older than the newest stored one is slotted in by sequence. Since the
                // last stored sequence is higher, the loop always stops at the first stored trade
                // whose sequence is not lower. For example, with stored sequences 3, 5, 8 and an
                // incoming 6, it stops at 8 (index 2) with prevTrade 5, giving 3, 5, 6, 8.
                if (lastTrade.sequance > trade.sequance) {
                    // out-of-order trade: find its position by sequence and insert it there
                    prevTrade = null;
                    for (int i = 0; i < tradeListForSymbol.size(); i++) {
                        t = (Trade) tradeListForSymbol.get(i);
                        pos = i;
                        if (trade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }
                    // The incoming trade is completed from the trade just before its slot;
                    // prevTrade is null when the new trade sorts ahead of every stored one.
                    trade.processFrame(prevTrade);

                    // A trade whose sequence is already stored is dropped and no alert is
                    // returned. With stored 3, 5, 8, a second 5 changes nothing.
                    if (trade.sequance != t.sequance) {
                        if (trade.sequance > t.sequance) {
                            tradeListForSymbol.add(pos + 1, trade);
                        } else if (trade.sequance < t.sequance) {
                            tradeListForSymbol.add(pos, trade);
                        }
                        ab = new AlertData(1, trade.symbol, trade.exchange);
                        ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);
                    }
                    trade = null;
                } else if (lastTrade.sequance < trade.sequance) {
                    // Trades in order are completed from the current last trade before being
                    // appended, which keeps each list sorted by sequence.
                    trade.processFrame(lastTrade);
                    tradeListForSymbol.add(trade);
                    ab = new AlertData(1, trade.symbol, trade.exchange);
                    ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tradeListForSymbol = null;
        t = null;
        prevTrade = null;
        lastTrade = null;
        trade = null;
        return ab;
    }
    

}
