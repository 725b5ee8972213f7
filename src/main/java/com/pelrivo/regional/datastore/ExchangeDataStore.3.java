package com.pelrivo.regional.datastore;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    public String exchangeCode = null;
    public Market market = null;
    private Hashtable<String, ArrayList> OHLCList;
    private Hashtable<String, OHLC> lastOHLCList;
    private Hashtable<String, OHLC> toSendOHLCList;
    private Hashtable<Integer, VasEvent> vasEventList;
    /**
     * Transient lists are not serialised and are not rebuilt by these initialisers on
     * deserialisation. The two ID counters below are serialised.
     */
    private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
    private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();
    public long lastAnnouncemnetID_EN = 0;
    public long lastAnnouncemnetID_AR = 0;
    private Trade combinedTrade = null;
    private long lastCombinedTradeUpdateTime = 0;
    private long OHLCSequence = 0;
    private int COMBINE_TRADE_SEQUENCE = 0;

    // variant of processOHLC that handles cumulative index volumes
    private void processCumulativeOHLC(String symbol, String time, float price, int volume, int type, int decCorrFactor, int iInstType, char transType) {
        StringBuffer sb = new StringBuffer();
        if (market == null) {
            return;
        }
        if (market.marketDate == null) {
            return;
        }
        // Bars are built only while marketStatus is 2; ticks in any other status are dropped.
        if (market.marketStatus != 2) {
            return;
        }
        if (time == null) {
            return;
        }
        OHLC ohlc = null;
        // Only the first four characters are kept, so all ticks in one minute share a bar, e.g.
        // "103045" becomes "1030". A shorter string throws here, outside the try.
        time = time.substring(0, 4);
        long ohlcTime = getOHLCTime(market.marketDate, time);
        try {
            // The symbol's current bar is taken out while it is worked on. Only a pass that
            // reaches the put at the end of the try stores a bar again.
            ohlc = lastOHLCList.remove(symbol);
            if (ohlc == null) {
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                // One counter serves every symbol in this store; the cast to int wraps once it
                // passes Integer.MAX_VALUE.
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.initialVolume = 0;
                        ohlc.volume = 0;
                    } else {
                        ohlc.volume = volume;

                        ohlc.turnover = ((double) (volume * price));
                        ohlc.noOfTrades++;
                        ohlc.vwap = ohlc.getOHLCVwap();
                        ohlc.setOHLCCashflow(price, volume, transType);
                        if (Settings.isIndexOHLCCashflowEnabled) {
                            setIndexOHLCData(symbol, price, volume, transType);
                        }
                    }
                } else {
                    ohlc.volume = volume;
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                // The market date and the four-character time are joined and parsed as one number,
                // so within one market date a later minute compares larger.
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime > ohlc.time) {
                addOHLC(ohlc);
                // Keyed by symbol, so only the latest closed bar per symbol waits in
                // toSendOHLCList.
                toSendOHLCList.put(symbol, ohlc);
                // Read before the variable is replaced; the closed bar's prevVolume becomes the
                // new bar's initialVolume.
                int prevVol = ohlc.prevVolume;
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.initialVolume = prevVol;
                        ohlc.setIndexOHLCVolume(volume, type);
                        ohlc.volume = 0;
                    } else {
                        ohlc.volume = volume;
                    }
                } else {
                    ohlc.volume = volume;

                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime < ohlc.time) {
                ArrayList<OHLC> ohlcListForSymbol = null;
                OHLC tempOHLC = null;
                ohlcListForSymbol = OHLCList.get(ohlc.symbol);
                for (int i = 0; i < ohlcListForSymbol.size(); i++) {
                    tempOHLC = ohlcListForSymbol.get(i);
                    if (tempOHLC.time == ohlcTime) {
                        if (type == 4) {
                            if (Settings.isCumulativeIndexVolumesPresent) {
                                tempOHLC.setIndexOHLCVolume(volume, type);
                            } else {
                                tempOHLC.volume += volume;
                            }
                        } else {
                            tempOHLC.volume += volume;
                            tempOHLC.turnover += ((double) (volume * price));
                            tempOHLC.noOfTrades++;
                            tempOHLC.vwap = tempOHLC.getOHLCVwap();
                            tempOHLC.setOHLCCashflow(price, volume, transType);
                            if (Settings.isIndexOHLCCashflowEnabled) {
                                setIndexOHLCData(symbol, price, volume, transType);
                            }
                        }
                        addOHLC(tempOHLC);
                        break;
                    }
                }
            } else {
                // Every tick in a bar carries the same minute key, so the close takes each new
                // price and the open keeps the first one.
                if (Long.parseLong(market.marketDate + time) >= ohlc.closeTime) {
                    ohlc.close = price;
                    ohlc.closeTime = Long.parseLong(market.marketDate + time);
                }
                if (Long.parseLong(market.marketDate + time) < ohlc.openTime) {
                    ohlc.open = price;
                    ohlc.openTime = Long.parseLong(market.marketDate + time);
                }
                if (ohlc.high < price) {
                    ohlc.high = price;
                }
                if (ohlc.low > price) {
                    ohlc.low = price;
                }
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.setIndexOHLCVolume(volume, type);
                    } else {
                        ohlc.volume += volume;
                    }
                } else {
                    ohlc.volume += volume;
                    ohlc.turnover += ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
            }
            lastOHLCList.put(symbol, ohlc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ohlc = null;
            sb = null;
        }
    }

    private void processOHLC(String symbol, String time, float price, int volume, int type, int decCorrFactor, int iInstType, char transType) {
        if (market == null) {
            return;
        }
        if (market.marketDate == null) {
            return;
        }
        if (market.marketStatus != 2) {
            return;
        }
        if (time == null) {
            return;
        }
        OHLC ohlc = null;
        time = time.substring(0, 4);
        long ohlcTime = getOHLCTime(market.marketDate, time);
        try {
            ohlc = lastOHLCList.remove(symbol);
            if (ohlc == null) {
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                ohlc.volume = volume;
                if (type != 4) {
                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime != ohlc.time) {
                addOHLC(ohlc);
                toSendOHLCList.put(symbol, ohlc);
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                ohlc.volume = volume;
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
                if (type != 4) {
                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
            } else {
                if (Long.parseLong(market.marketDate + time) >= ohlc.closeTime) {
                    ohlc.close = price;
                    ohlc.closeTime = Long.parseLong(market.marketDate + time);
                }
                if (Long.parseLong(market.marketDate + time) < ohlc.openTime) {
                    ohlc.open = price;
                    ohlc.openTime = Long.parseLong(market.marketDate + time);
                }
                if (ohlc.high < price) {
                    ohlc.high = price;
                }
                if (ohlc.low > price) {
                    ohlc.low = price;
                }
                // For type 4 the volume is overwritten with each tick's value rather than summed,
                // so the bar keeps the last reported figure.
                if (type == 4) {
                    ohlc.volume = volume;
                } else {
                    ohlc.volume += volume;
                    ohlc.turnover += ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
            }
            lastOHLCList.put(symbol, ohlc);
        } catch (Exception e) {
        } finally {
            ohlc = null;
        }
    }

    /**
     * Adds one trade's turnover and trade count to the bar of the symbol's sector index and to the
     * bar of the main index. Either bar is updated only if it is already in lastOHLCList; no index
     * bar is created here. For example, 100 at 2.5 adds 250 to turnover.
     */
    private void setIndexOHLCData(String sSymbolKey, float price, int volume, char transType) {
        String sectorIndex = SymbolMap.getSharedInstance().getSectorForSymbol(sSymbolKey);
        if (sectorIndex != null) {
            OHLC indexOHLC = lastOHLCList.remove(sectorIndex);
            if (indexOHLC != null) {
                indexOHLC.turnover += ((double) (volume * price));
                indexOHLC.noOfTrades++;
                indexOHLC.vwap = indexOHLC.getOHLCVwap();
                // 'B' counts as cash in and 'S' as cash out; any other type changes only the
                // totals above.
                if (transType == 'B') {
                    indexOHLC.cashInNoOfTrades++;
                    indexOHLC.cashInTurnover += ((double) (volume * price));
                    indexOHLC.cashInVolume += volume;
                } else if (transType == 'S') {
                    indexOHLC.cashOutNoOfTrades++;
                    indexOHLC.cashOutTurnover += ((double) (volume * price));
                    indexOHLC.cashOutVolume += volume;
                }
                lastOHLCList.put(sectorIndex, indexOHLC);
            }
            indexOHLC = null;   // nullyfying the object
        }
        sectorIndex = null;   // nullyfying the object

        String mainIndex = SymbolMap.getSharedInstance().getMainIndex();
        if (mainIndex != null) {
            OHLC mainIndexOHLC = lastOHLCList.remove(mainIndex);
            if (mainIndexOHLC != null) {
                mainIndexOHLC.turnover += ((double) (volume * price));
                mainIndexOHLC.noOfTrades++;
                mainIndexOHLC.vwap = mainIndexOHLC.getOHLCVwap();
                if (transType == 'B') {
                    mainIndexOHLC.cashInNoOfTrades++;
                    mainIndexOHLC.cashInTurnover += ((double) (volume * price));
                    mainIndexOHLC.cashInVolume += volume;
                } else if (transType == 'S') {
                    mainIndexOHLC.cashOutNoOfTrades++;
                    mainIndexOHLC.cashOutTurnover += ((double) (volume * price));
                    mainIndexOHLC.cashOutVolume += volume;
                }
                lastOHLCList.put(mainIndex, mainIndexOHLC);
            }
            mainIndexOHLC = null;   // nullyfying the object
        }
        mainIndex = null;   // nullyfying the object
    }

    /**
     * Only consecutive trades merge, and only when symbol, tradeTime and price all match the held
     * trade. For example, 300 then 200 at one price and time give quantity 500 with splits 2.
     */
    private void combineTrade(Trade trade) {
        if (trade == null) {
            return;
        }
        if (combinedTrade == null) {
            trade.splits = 1;
            combinedTrade = trade;
            COMBINE_TRADE_SEQUENCE++;
            combinedTrade.sequance = COMBINE_TRADE_SEQUENCE;
            lastCombinedTradeUpdateTime = System.currentTimeMillis();
            return;
        } else if (combinedTrade.symbol.equals(trade.symbol) && combinedTrade.tradeTime.equals(trade.tradeTime) && combinedTrade.tradePrice == trade.tradePrice) {
            combinedTrade.tradeQuantity += trade.tradeQuantity;
            combinedTrade.splits++;
            return;
        } else {
            // The held trade is handed on only when a non-matching trade arrives, so the latest
            // merged trade always stays held here.
            addCombinedTrade(combinedTrade);
            trade.splits = 1;
            // The incoming Trade object itself is kept and changed, not a copy.
            combinedTrade = trade;
            COMBINE_TRADE_SEQUENCE++;
            combinedTrade.sequance = COMBINE_TRADE_SEQUENCE;
            lastCombinedTradeUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns whether the announcement should go to clients. A refCode already in the list,
     * ignoring case, is replaced only when announcementNo matches; otherwise the stored one is
     * kept and false is returned.
     */
    private boolean addAnnouncement(ArrayList list, Announcement ann) {
        Announcement a = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                a = (Announcement) list.get(i);
                // This check runs only inside the loop, so on an empty list an announcement with a
                // null refCode is still added.
                if (ann.refCode == null) {
                    return false;
                }// not added hence not send to client
                if (a.refCode.equalsIgnoreCase(ann.refCode)) {
                    if (a.announcementNo == ann.announcementNo) {
                        list.set(i, ann);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        list.add(ann);
        a = null;
        return true;
    }

    private void processAnnouncement(String sData) {
        Announcement ann = null;
        boolean send = false;
        try {
            ann = new Announcement(exchange);
            ann.processFrame(sData.split("\u0019"));
            // An announcementNo of -1 takes the other branch, which writes to the database or
            // forwards without storing in the lists.
            if (ann.announcementNo != -1) {
                // Server 9 returns before storing, so its lists and last IDs never change.
                if (Settings.server == 9) {
                    return;
                }
                // Any language other than LANG_1_ID goes to the AR list.
                if (ann.language.equals(Settings.LANG_1_ID)) {
                    send = this.addAnnouncement(announcementList_EN, ann);
                    // On server 3 the last IDs are not advanced.
                    if (Settings.server != 3) {
                        lastAnnouncemnetID_EN = ann.announcementNo;
                    }
                } else {
                    send = this.addAnnouncement(announcementList_AR, ann);
                    if (Settings.server != 3) {
                        lastAnnouncemnetID_AR = ann.announcementNo;
                    }
                }
                // Forwarded only when addAnnouncement added or replaced an entry, so repeated
                // refCodes with a new number are not sent.
                if (send) {
                    String sOutFrame = ann.getFrame();
                    if (sOutFrame != null) {
                        addToClientsQueue(11, this.exchange, ann.language, sOutFrame, 0, null, ann.instrumentType);
                    }
                    if (Settings.server == 3 && Settings.isExtractAnnouncements == true) {
                        this.writeFullAnnouncementToDB(ann);
                    }
                }
            } else {
                if (Settings.server == 3) {
                    if (Settings.isExtractAnnouncements) {
                        if (ann.exchange.equalsIgnoreCase("TDWL")) {
                            this.writeAnnouncementToDB(ann);
                        }
                        this.writeFullAnnouncementToDB(ann);
                    }

                } else if ((Settings.server == 2) || (Settings.server == 20)) {
                    if (Settings.isAnnouncementsDatabased == true && (ann.exchange.equalsIgnoreCase("DFM") || ann.exchange.equalsIgnoreCase("ADSM"))) {
                        this.writeInsiderTradesToDB(ann);
                        LogManager.addToServerLog("<EDS> Wrote Insider trades to the DB");
                    } else {
                        String sOutFrame = ann.getFrame();
                        if (sOutFrame != null) {
                            // On server 2 or 20 the frame is queued with a null language.
                            addToClientsQueue(11, this.exchange, null, sOutFrame, 0, null, ann.instrumentType);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            ann = null;
            String sOutFrame = null;
        }
    }

    private void processVasEvents(String sData) {
        VasEvent vasEvent = new VasEvent(this.exchange);
        try {
            vasEvent.processFrame(sData.split("\u0019"));  //data for VAS
            int eventId = vasEvent.eventId;
            // getFrame gets a clone of the event previously stored under this eventId, or null for
            // the first one. The clone is made before the put replaces the entry.
            VasEvent tmp = vasEventList.get(eventId);
            VasEvent oldVasEvent = null;
            if (tmp != null) {
                oldVasEvent = (VasEvent) tmp.clone();
            }
            vasEventList.put(eventId, vasEvent);
            // Server 9 still stores the event but sends nothing to clients.
            if (Settings.server == 9) {
                return;
            }
            String sOutFrame = vasEvent.getFrame(oldVasEvent);
            if (sOutFrame != null) {
                addToClientsQueue(107, this.exchange, vasEvent.symbol, sOutFrame, 0, null, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            String sOutFrame = null;
            vasEvent = null;
        }
    }

    // returns true when a new market date or a change of market status calls for initialising the market
    private boolean isMarketInit(int prevMarketStatus, int marketStatus, String prevMktDate, String mktDate) {
        // A null date counts as 0, so any real new date compares later than a missing previous
        // one. A non-numeric date throws here.
        long prevMarketDate = 0;
        long marketDate = 0;
        if (prevMktDate != null) {
            prevMarketDate = Long.parseLong(prevMktDate);
        }
        if (mktDate != null) {
            marketDate = Long.parseLong(mktDate);
        }
        // A later market date triggers initialisation only in status 1 or 2; otherwise the status
        // checks below decide.
        if (marketDate > prevMarketDate) {
            LogManager.addToServerLog("<EDS> Checking at isMarketInit() : marketDate > prevMarketDate : " + marketDate + " > " + prevMarketDate + " in " + exchange + ", mkt status = " + marketStatus);
            if ((marketStatus == 1) || (marketStatus == 2)) {
                LogManager.addToServerLog("<<<<EDS>>>> marketDate > prevMarketDate : " + marketDate + " > " + prevMarketDate + " in " + exchange);
                return true;
            }
        }
        if (prevMarketStatus == marketStatus) {
            return false;
        }
        // Leaving a status of 0 or below for a positive one triggers initialisation; for example 3
        // to 2 does too, but 2 to 3 does not.
        if (prevMarketStatus <= 0 && marketStatus > 0) {
            LogManager.addToServerLog("<<<<EDS>>>> prevMarketStatus <= 0 : " + prevMarketStatus + " | marketStatus > 0 : " + marketStatus + " in " + exchange);
            return true;
        } else if (prevMarketStatus == 3 && (marketStatus == 2 ||
                marketStatus == 1 || marketStatus == 4)) {
            LogManager.addToServerLog("<<<<EDS>>>> prevMarketStatus : " + prevMarketStatus + " | marketStatus : " + marketStatus + " in " + exchange);
            return true;
        }
        return false;
    }
}
