package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;

import java.io.Serializable;

public class OHLC implements Serializable, Cloneable {

    private static final long serialVersionUID = 751362480006L;
    //basic info
    public String symbol = null;    //set from outside
    public String exchange = null;    //set from outside
    public String exchangeCode = null;    //set from outside
    public int time = -1;//C **
    public float open = -1;//D **
    public float high = -1;//E **
    public float low = -1;//F **
    public float close = -1;//G **
    public int initialVolume = 0;    //K **
    public int volume = 0;//H **
    public int prevVolume = -1;//to keep the last cumulative volume
    public char type = 0x20;//B
    public int sequence = -1;//J
    public long lastUpdatedTime = 0;
    public long closeTime = 0;
    public long openTime = 0;
    public int decimalCorrFactor = 1;
    public int instrumentType = 0;

    // Defining the matrix cash info tags:
    public int noOfTrades = 0;
    public double turnover = 0;
    public float vwap = -1;

    public int cashInNoOfTrades;
    public long cashInVolume;
    public double cashInTurnover;

    public int cashOutNoOfTrades;
    public long cashOutVolume;
    public double cashOutTurnover;

    // TAG LOCATIONS.***********
    public static final char BATE_OHLC_TYPE = 'B';
    public static final char BATE_OHLC_MINUTE = 'C',
            BATE_OHLC_OPEN = 'D',
            BATE_OHLC_HIGH = 'E',
            BATE_OHLC_LOW = 'F',
            BATE_OHLC_CLOSE = 'G',
            BATE_OHLC_VOLUME = 'H',
            BATE_OHLC_SEQUENCE = 'J',
            BATE_OHLC_INIT_VOLUME = 'K';
    public static final char EQUITY = 'E';
    public static final char INDEX = 'I';

    public static final char BATE_OHLC_NOOFTRADES = 'L',
            BATE_OHLC_TURNOVER = 'M',
            BATE_OHLC_VWAP = 'N';
    public static final char BATE_OHLC_CASH_IN_TRADES = 'O',
            BATE_OHLC_CASH_IN_VOLUME = 'P',
            BATE_OHLC_CASH_IN_TURNOVER = 'Q';
    public static final char BATE_OHLC_CASH_OUT_TRADES = 'R',
            BATE_OHLC_CASH_OUT_VOLUME = 'S',
            BATE_OHLC_CASH_OUT_TURNOVER = 'T';

    public OHLC(String sExchange, String sExchangeCode, String sSymbol, int decCorrFactor, int iInstType) {
        exchange = sExchange;
        exchangeCode = sExchangeCode;
        symbol = sSymbol;
        decimalCorrFactor = decCorrFactor;
        instrumentType = iInstType;
    }

    public OHLC() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void processFrame(String[] data) throws Exception {
        char chType;

        if (data == null) return;

        for (int i = 0; i < data.length; i++) {
            //data are read by their char prefixes , so data need not match the sequence order
            if (data[i] == null || data[i].length() <= 1) {
                continue;
            }

            chType = data[i].charAt(0);
            switch (chType) {
                case BATE_OHLC_TYPE:
                    type = data[i].charAt(1);
                    break;
                case BATE_OHLC_MINUTE:
                    time = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_OPEN:
                    open = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_HIGH:
                    high = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_LOW:
                    low = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_CLOSE:
                    close = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_VOLUME:
                    volume = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_SEQUENCE:
                    sequence = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_INIT_VOLUME:
                    initialVolume = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_NOOFTRADES:
                    noOfTrades = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_TURNOVER:
                    turnover = Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_VWAP:
                    vwap = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_IN_TRADES:
                    cashInNoOfTrades = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_IN_VOLUME:
                    cashInVolume = Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_IN_TURNOVER:
                    cashInTurnover = Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_OUT_TRADES:
                    cashOutNoOfTrades = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_OUT_VOLUME:
                    cashOutVolume = Constants.getLong(data[i].substring(1));
                    break;
                case BATE_OHLC_CASH_OUT_TURNOVER:
                    cashOutTurnover = Constants.getDouble(data[i].substring(1));
                    break;
            }
        }
    }

    /**
     * Sets the index OHLC volume; for type 4 with cumulative index volumes it is made incremental.
     */
    public void setIndexOHLCVolume(int volumeIn, int typeIn) {
        if (typeIn == 4) {
            if (Settings.isCumulativeIndexVolumesPresent) {
                if (volumeIn >= initialVolume) {
                    volume = volumeIn - initialVolume; //converting to incremental volume
                    prevVolume = volumeIn;
                } else {
                    volume = volumeIn;
                }
            } else {
                volume = volumeIn;
            }
        } else {
            volume = volumeIn;
        }
    }

    public String getFrame(OHLC ohlc, boolean forSatellite) {
        boolean isSnapShot = (ohlc == null); // if it's a snap shot this will be null, if it's an update than this will have a value
        com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder("2" + "\u0002" + "6" + "\u001c");

        if (forSatellite) {
            rec.append("5" + "\u0002" + exchange + "\u001c");
            rec.append("1" + "\u0002" + symbol + "\u001c");
        } else {
            if (isSnapShot) { //this is a snapshot
                if (exchangeCode != null) {
                    rec.append("6" + "\u0002" + exchangeCode + "\u001c");
                }
                rec.append("5" + "\u0002" + exchange + "\u001c");
                rec.append("1" + "\u0002" + symbol + "\u001c");
            } else {
                //this is an update: either the exchange code or exchange will be there
                if (exchangeCode != null) {
                    rec.append("6" + "\u0002" + exchangeCode + "\u001c");
                } else {
                    rec.append("5" + "\u0002" + exchange + "\u001c");
                }
                rec.append("1" + "\u0002" + symbol + "\u001c");
            }
        }

        if (decimalCorrFactor != 1) {
            rec.append(Short.valueOf((short) 11));
            rec.append("\u0002");
            rec.append(Integer.valueOf(decimalCorrFactor));
            rec.append("\u001c");
        }

        //instrument type
        rec.append(Short.valueOf((short) 10));
        rec.append("\u0002");
        rec.append(Integer.valueOf(instrumentType));
        rec.append("\u001c");

        //to open 3 tag
        rec.append("3" + "\u0002");

        if (ohlc == null) {
            ohlc = new OHLC();
        } //max number of tags for an OHLC update is 17

        rec.append(BATE_OHLC_TYPE + "" + type);
        rec.append("\u0019" + BATE_OHLC_SEQUENCE + Constants.get128String(sequence));

        if (time != ohlc.time) {
            rec.append("\u0019" + BATE_OHLC_MINUTE + Constants.get128String(time)); //changed
        }
        if (open != ohlc.open) {
            rec.append("\u0019" + BATE_OHLC_OPEN + Constants.get128String(open)); //changed
        }
        if (high != ohlc.high) {
            rec.append("\u0019" + BATE_OHLC_HIGH + Constants.get128String(high)); //changed
        }
        if (low != ohlc.low) {
            rec.append("\u0019" + BATE_OHLC_LOW + Constants.get128String(low)); //changed
        }
        if (close != ohlc.close) {
            rec.append("\u0019" + BATE_OHLC_CLOSE + Constants.get128String(close)); //changed
        }

        if (volume != ohlc.volume) {
            rec.append("\u0019" + BATE_OHLC_VOLUME + Constants.get128String(volume)); //changed
        }
        if (noOfTrades != ohlc.noOfTrades) {
            rec.append("\u0019" + BATE_OHLC_NOOFTRADES + Constants.get128String(noOfTrades)); // changed
        }
        if (turnover != ohlc.turnover) {
            rec.append("\u0019" + BATE_OHLC_TURNOVER + Constants.get128String(turnover)); // changed
        }
        if (vwap != ohlc.vwap) {
            rec.append("\u0019" + BATE_OHLC_VWAP + Constants.get128String(vwap));
        }
        if (cashInNoOfTrades != ohlc.cashInNoOfTrades) {
            rec.append("\u0019" + BATE_OHLC_CASH_IN_TRADES + Constants.get128String(cashInNoOfTrades));
        }
        if (cashInTurnover != ohlc.cashInTurnover) {
            rec.append("\u0019" + BATE_OHLC_CASH_IN_TURNOVER + Constants.get128String(cashInTurnover));
        }
        if (cashInVolume != ohlc.cashInVolume) {
            rec.append("\u0019" + BATE_OHLC_CASH_IN_VOLUME + Constants.get128String(cashInVolume));
        }
        if (cashOutNoOfTrades != ohlc.cashOutNoOfTrades) {
            rec.append("\u0019" + BATE_OHLC_CASH_OUT_TRADES + Constants.get128String(cashOutNoOfTrades));
        }
        if (cashOutTurnover != ohlc.cashOutTurnover) {
            rec.append("\u0019" + BATE_OHLC_CASH_OUT_TURNOVER + Constants.get128String(cashOutTurnover));
        }
        if (cashOutVolume != ohlc.cashOutVolume) {
            rec.append("\u0019" + BATE_OHLC_CASH_OUT_VOLUME + Constants.get128String(cashOutVolume));
        }

        return rec.toString();
    }

    public void processFrame(OHLC prevOhlc) {
        if (prevOhlc == null) return;

        if (time == -1) time = prevOhlc.time;
        if (open == -1) open = prevOhlc.open;
        if (high == -1) high = prevOhlc.high;
        if (low == -1) low = prevOhlc.low;
        if (close == -1) close = prevOhlc.close;
        if (volume == 0) volume = prevOhlc.volume;
        if (noOfTrades == 0) noOfTrades = prevOhlc.noOfTrades;
        if (turnover == 0) turnover = prevOhlc.turnover;
        if (vwap == -1) vwap = prevOhlc.vwap;
        if (cashInNoOfTrades == 0) cashInNoOfTrades = prevOhlc.cashInNoOfTrades;
        if (cashInTurnover == 0) cashInTurnover = prevOhlc.cashInTurnover;
        if (cashInVolume == 0) cashInVolume = prevOhlc.cashInVolume;
        if (cashOutNoOfTrades == 0) cashOutNoOfTrades = prevOhlc.cashOutNoOfTrades;
        if (cashOutTurnover == 0) cashOutTurnover = prevOhlc.cashOutTurnover;
        if (cashOutVolume == 0) cashOutVolume = prevOhlc.cashOutVolume;
    }

    public float getOHLCVwap() {
        try {
            if (volume <= 0) { // return if no volume.
                return -1;

            } else {
                return (float) turnover / volume;
            }

        } catch (Exception e) { //overflow etc.
            return -1; // then vwap=-1 for sure.
        }
    }

    public void setOHLCCashflow(float price, int volume, char transType) {
        if (transType == 'B') { //buy
            cashInNoOfTrades++;
            cashInTurnover += (price * volume);
            cashInVolume += volume;
        } else if (transType == 'S') { //sell
            cashOutNoOfTrades++;
            cashOutTurnover += (price * volume);
            cashOutVolume += volume;
        }
    }

    public float getDecimalCorrectedOpen() {
        return (this.open / this.decimalCorrFactor);
    }

    public float getDecimalCorrectedHigh() {
        return (this.high / this.decimalCorrFactor);
    }

    public float getDecimalCorrectedLow() {
        return (this.low / this.decimalCorrFactor);
    }

    public float getDecimalCorrectedClose() {
        return (this.close / this.decimalCorrFactor);
    }

    public float getDecimalCorrectedVwap() {
        return (this.vwap / this.decimalCorrFactor);
    }


    public double getDecimalCorrectedTurnover() {
        return (this.turnover / this.decimalCorrFactor);
    }

    public double getDecimalCorrectedOHLCCashInTurnover() {
        return (this.cashInTurnover / this.decimalCorrFactor);
    }

    public double getDecimalCorrectedOHLCCashOutTurnover() {
        return (this.cashOutTurnover / this.decimalCorrFactor);
    }

    public String getString(String outLoc) {
        StringBuffer bf = new StringBuffer();
        bf.append(outLoc).append(" ");
        bf.append(" Symbol ").append(symbol).append(" volume ").append(volume).append(" turnover ").append(turnover);
        bf.append(" cashInTurnover ").append(cashInTurnover).append(" cashInVolume ").append(cashInVolume).append("\n");
        return bf.toString();
    }

}
