package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

public class Market implements Serializable, Cloneable {

    private static final long serialVersionUID = 751362480005L;

    public String exchange = null; //Exchange
    public String exchangeCode = null; //Exchange code dynamically prepended to the record
    public String marketID = null; //Market ID 
    public int decimalCorrFactor = 1; 	//Decimal Correction Factor
    public int marketStatus = -1; //Market Status 
    public String lastEODDate = null; //Last EOD date
    public String marketDate = null; //Exchange server date
    public String marketTime = null; //Exchange server time
    public long volume = -1; //Total volume
    public double turnover = -1; //Total turnover
    public int noOfTrades = -1; //Total trades
    public int symbolsTraded = -1; //Total symboll that was traded
    public int noOfUps = -1; //Total ups
    public int noOfDown = -1; //Total downs
    public int noOfNoChange = -1; //Total no changes
    public final static char BATE_MKT_STATUS = 'A'; //Incoming field specific for market data messages.
    public final static char BATE_EOD_DATE = 'B'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_DATE = 'C'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_TIME = 'D'; //Incoming field specific for market data messages.
    public final static char BATE_VOLUME = 'E'; //Incoming field specific for market data messages.
    public final static char BATE_TURNOVER = 'F'; //Incoming field specific for market data messages.
    public final static char BATE_NO_TRADES = 'G'; //Incoming field specific for market data messages.
    public final static char BATE_SYM_TRADED = 'H'; //Incoming field specific for market data messages.
    public final static char BATE_NO_UPS = 'I'; //Incoming field specific for market data messages.
    public final static char BATE_NO_DOWNS = 'J'; //Incoming field specific for market data messages.
    public final static char BATE_NO_CHANGE = 'K'; //Incoming field specific for market data messages.
    public final static char BATE_MARKET_ID = 'L'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_VOLUME = 'B'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_TURNOVER = 'C'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_NO_TRADES = 'D'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_SYM_TRADED = 'E'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_NO_UPS = 'F'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_NO_DOWNS = 'G'; //Incoming field specific for market data messages.
    public final static char BATE_MKT_NO_CHANGE = 'H'; //Incoming field specific for market data messages.

    public boolean isUpdated = false; //Set to true by init() and processFrame()
    public boolean isSubMarket = false;// holds true if the market is the sub market 

    public void init() {
        volume = 0;
        turnover = 0;
        noOfTrades = 0;
        symbolsTraded = 0;
        noOfUps = 0;
        noOfDown = 0;
        noOfNoChange = 0;
        isUpdated = true;
    }

    public Market() {
    }
    public Market(int decCorrFactor){
        this.decimalCorrFactor = decCorrFactor;
    }

    public Market(String sExchange, String sExchangeCode) {
        this.exchange = sExchange;
        this.exchangeCode = sExchangeCode;
    }

    public Market(String sExchange, String sExchangeCode, int decCorrFactor) {
        this.exchange = sExchange;
        this.exchangeCode = sExchangeCode;
        this.decimalCorrFactor = decCorrFactor;
    }

    public Market(String sExchange, String sExchangeCode, String sMktID, int decCorrFactor) {
        this.exchange = sExchange;
        this.exchangeCode = sExchangeCode;
        this.marketID = sMktID;
        this.isSubMarket = true;
        this.decimalCorrFactor = decCorrFactor;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void processFrame(String[] data) throws Exception {
        char tag = 0;
        if (data == null) {
            return;
        }
        int mktDate = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null || data[i].length() <= 1) {
                continue;
            }
            tag = data[i].charAt(0);
            switch (tag) {
                case BATE_MKT_STATUS:
                    marketStatus = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_EOD_DATE:
                    if (isSubMarket) {
                        volume = Constants.getLong(data[i].substring(1));
                    } else {
                        lastEODDate = data[i].substring(1);
                    }
                    break;
                case BATE_MKT_DATE:
                    if (isSubMarket) {
                        turnover = Constants.getDouble(data[i].substring(1));
                    } else {
                        mktDate = Integer.parseInt(data[i].substring(1));
                        // only valid dates that are not older than the current one are kept
                        if (mktDate >= 19700101) {
                            if (marketDate == null) {
                                marketDate = "" + mktDate;
                            } else if (mktDate > Integer.parseInt(marketDate)) {
                                marketDate = "" + mktDate;
                            }
                        }
                    }
                    break;
                case BATE_MKT_TIME:
                    if (isSubMarket) {
                        noOfTrades = Integer.parseInt(data[i].substring(1));
                    } else {
                        marketTime = data[i].substring(1);
                    }
                    break;
                case BATE_VOLUME:
                    if (isSubMarket) {
                        symbolsTraded = Integer.parseInt(data[i].substring(1));
                    } else {
                        volume = Constants.getLong(data[i].substring(1));
                    }
                    break;
                case BATE_TURNOVER:
                    if (isSubMarket) {
                        noOfUps = Integer.parseInt(data[i].substring(1));
                    } else {
                        turnover = Constants.getDouble(data[i].substring(1));
                    }
                    break;
                case BATE_NO_TRADES:
                    if (isSubMarket) {
                        noOfDown = Integer.parseInt(data[i].substring(1));
                    } else {
                        noOfTrades = Integer.parseInt(data[i].substring(1));
                    }
                    break;
                case BATE_SYM_TRADED:
                    if (isSubMarket) {
                        noOfNoChange = Integer.parseInt(data[i].substring(1));
                    } else {
                        symbolsTraded = Integer.parseInt(data[i].substring(1));
                    }
                    break;
                case BATE_NO_UPS:
                    noOfUps = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_NO_DOWNS:
                    noOfDown = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_NO_CHANGE:
                    noOfNoChange = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_MARKET_ID:
                    marketID = data[i].substring(1);
                    isSubMarket = true;
                    break;
            }
        }//for
        isUpdated = true;
    }

    /**
     * Builds the record with the fields that differ from the given market
     * (a snapshot when it is null). Returns null if nothing changed.
     * */
    public String getFrame(Market market, boolean forSatellite) {
        boolean isSnapShot = false;
        boolean isUpdated = false;
        StringBuilder rec = null;
        if (isSubMarket) {
            rec = new StringBuilder("2\u000220\u001c");
        } else {
            rec = new StringBuilder("2\u00025\u001c");
        }
        isSnapShot = (market == null);
        if (isSnapShot) {
            if (exchangeCode != null) {
                rec.append("6\u0002" + exchangeCode + "\u001c");
            }
            rec.append("5\u0002" + exchange + "\u001c");
        } else {
            if (forSatellite) {
                rec.append("5\u0002" + exchange + "\u001c");
            } else {
                if (exchangeCode != null) {
                    rec.append("6\u0002" + exchangeCode + "\u001c");
                } else {
                    rec.append("5\u0002" + exchange + "\u001c");
                }
            }
        }
        if (isSubMarket) {
            if (marketID != null) {
                rec.append("1\u0002" + marketID + "\u001c");
            }
        }

        //prepend the decimal correction factor
        if (decimalCorrFactor != 1){
            rec.append((short) 11); //decimal correction record
            rec.append("\u0002"); //Padding
            rec.append(decimalCorrFactor); //decimal correction factor
            rec.append("\u001c"); //Padding
        }
        if (market == null) {
            market = new Market();
        }
        rec.append("3\u0002"); //Padding
        if (marketStatus != market.marketStatus) {
            rec.append("\u0019A" + marketStatus);
            isUpdated = true;
        }

        if (!isSubMarket) {
            if (lastEODDate != null) {
                if (!lastEODDate.equals(market.lastEODDate)) {
                    rec.append("\u0019B" + lastEODDate);
                    isUpdated = true;
                }
            }
            if (marketDate != null) {
                if (!marketDate.equals(market.marketDate)) {
                    rec.append("\u0019C" + marketDate);
                    isUpdated = true;
                }
            }
            if (marketTime != null) {
                if (!marketTime.equals(market.marketTime)) {
                    rec.append("\u0019D" + marketTime);
                    isUpdated = true;
                }
            }
        }
        if (volume != market.volume) {
            if (isSubMarket) {
                rec.append("\u0019B" + Constants.get128String(volume));
            } else {
                rec.append("\u0019E" + Constants.get128String(volume));
            }
            isUpdated = true;
        }
        if (turnover != market.turnover) {
            if (isSubMarket) {
                rec.append("\u0019C" + Constants.get128String(turnover));
            } else {
                rec.append("\u0019F" + Constants.get128String(turnover));
            }
            isUpdated = true;
        }
        if (noOfTrades != market.noOfTrades) {
            if (isSubMarket) {
                rec.append("\u0019D" + noOfTrades);
            } else {
                rec.append("\u0019G" + noOfTrades);
            }
            isUpdated = true;
        }
        if (symbolsTraded != market.symbolsTraded) {
            if (isSubMarket) {
                rec.append("\u0019E" + symbolsTraded);
            } else {
                rec.append("\u0019H" + symbolsTraded);
            }
            isUpdated = true;
        }
        if (noOfUps != market.noOfUps) {
            if (isSubMarket) {
                rec.append("\u0019F" + noOfUps);
            } else {
                rec.append("\u0019I" + noOfUps);
            }
            isUpdated = true;
        }
        if (noOfDown != market.noOfDown) {
            if (isSubMarket) {
                rec.append("\u0019G" + noOfDown);
            } else {
                rec.append("\u0019J" + noOfDown);
            }
            isUpdated = true;
        }
        if (noOfNoChange != market.noOfNoChange) {
            if (isSubMarket) {
                rec.append("\u0019H" + noOfNoChange);
            } else {
                rec.append("\u0019K" + noOfNoChange);
            }
            isUpdated = true;
        }
        if (isUpdated) {
            return rec.toString();
        }
        return null;
    }

    public String getMessageData(){
        StringBuilder rec = new StringBuilder();

        rec.append("\u0019A" +marketStatus);
        if (lastEODDate != null){
            rec.append("\u0019B" +lastEODDate);
        }
        if (marketDate != null){
            rec.append("\u0019C" +marketDate);
        }
        if (marketTime != null){
            rec.append("\u0019D" +marketTime);
        }
        if (volume != -1){
            rec.append("\u0019E" + Constants.get128String(volume));
        }
        if (turnover != -1){
            rec.append("\u0019F" + Constants.get128String(turnover));
        }
        if (noOfTrades != -1){
            rec.append("\u0019G" + noOfTrades);
        }
        if (symbolsTraded != -1){
            rec.append("\u0019H" +symbolsTraded);
        }
        if (noOfUps != -1){
            rec.append("\u0019I" +noOfUps);
        }
        if (noOfDown != -1){
            rec.append("\u0019J" + noOfDown);
        }
        if (noOfNoChange != -1){
            rec.append("\u0019K" +noOfNoChange);
        }
        return rec.toString();
    }

    /**
     * This method will return the decimal corrected turnover
     *
     * @return double: Decimal corrected turnover
     */
    public double getDecimalCorrectedTurnover() {
        return this.turnover / this.decimalCorrFactor;
    }

}
