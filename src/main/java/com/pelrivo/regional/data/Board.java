package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

/**
 * Description   : Holds the board level market statistics and builds the board frame.
 */
public class Board implements Serializable, Cloneable {

    // instance variables
    public String exchange = null;
    public String exchangeCode = "C";
    public String boardID = null;
    public int decimalCorrFactor = 1;

    public long volume = -1;
    public double turnover = -1;
    public long noOfTrades = -1;
    public long symbolsTraded = -1;
    public int noOfUps = -1;
    public int noOfDown = -1;
    public int noOfNoChange = -1;

    //Constants
    public static final char BATE_BRD_VOLUME = 'A';
    public static final char BATE_BRD_TURNOVER = 'B';
    public static final char BATE_BRD_TRADES = 'C';
    public static final char BATE_BRD_UPS = 'D';
    public static final char BATE_BRD_DOWNS = 'E';
    public static final char BATE_BRD_NOCHANGE = 'F';
    public static final char BATE_BRD_SYMBOLS_TRADED = 'G';
    public static final char BATE_BRD_ID = 'H';

    public boolean isUpdated = false;

    public void init() {
        setVolume(0);
        setTurnover(0);
        setNoOfTrades(0);
        setNoOfUps(0);
        setNoOfDown(0);
        setNoOfNoChange(0);
        setSymbolsTraded(0);
        isUpdated = true;
    }

    public Board() {
        init();
    }

    public Board(int decCorrFactor) {
        decimalCorrFactor = decCorrFactor;
        init();
    }

    public Board(String sExchange, String sExchangeCode, String sBrdID) {
        exchange = sExchange;
        exchangeCode = sExchangeCode;
        boardID = sBrdID;
        init();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void processFrame(String[] data) throws Exception {
        if (data == null) return;

        int mktDate = 0;

        for (int i = 0; i < data.length; i++) {

            // Market activity related
            if ((data[i] != null) && (data[i].length() > 1)) {
                char tag = data[i].charAt(0);

                switch (tag) {
                    case BATE_BRD_VOLUME:
                        setVolume(Constants.getLong(data[i].substring(1)));
                        break;
                    case BATE_BRD_TURNOVER:
                        setTurnover(Constants.getDouble(data[i].substring(1)));
                        break;
                    case BATE_BRD_TRADES:
                        setNoOfTrades(Constants.getLong(data[i].substring(1)));
                        break;
                    case BATE_BRD_UPS:
                        setNoOfUps(Integer.parseInt(data[i].substring(1)));
                        break;
                    case BATE_BRD_DOWNS:
                        setNoOfDown(Integer.parseInt(data[i].substring(1)));
                        break;
                    case BATE_BRD_NOCHANGE:
                        setNoOfNoChange(Integer.parseInt(data[i].substring(1)));
                        break;
                    case BATE_BRD_SYMBOLS_TRADED:
                        setSymbolsTraded(Long.parseLong(data[i].substring(1)));
                        break;
                }
            }
        } // for processing other elements of current record
        isUpdated = true;
    }

    public String getFrame(Board board) {
        boolean isSnapShot = (board == null) ? true : false;
        boolean isUpdated = false;

        StringBuilder rec = new StringBuilder();

        rec.append("2\u0002135\u001c");

        // Message Type and Market
        rec.append("5\u0002" + getExchange() + "\u001c");
        rec.append("6\u0002" + getExchangeCode() + "\u001c");
        rec.append("1\u0002" + getBoardID() + "\u001c");

        if (getDecimalCorrFactor() != 1) {
            rec.append((short) 11);
            rec.append("\u0002");
            rec.append(getDecimalCorrFactor());
            rec.append("\u001c");
        }

        if (board == null) board = new Board();

        rec.append("3\u0002");

        if (getVolume() != board.getVolume()) {
            rec.append("\u0019" + BATE_BRD_VOLUME + Constants.get128String(getVolume(), false));
            isUpdated = true;
        }

        if (getTurnover() != board.getTurnover()) {
            rec.append("\u0019" + BATE_BRD_TURNOVER + Constants.get128String(getTurnover()));
            isUpdated = true;
        }

        if (getNoOfTrades() != board.getNoOfTrades()) {
            rec.append("\u0019" + BATE_BRD_TRADES + Constants.get128String(getNoOfTrades(), false));
            isUpdated = true;
        }

        if (getNoOfUps() != board.getNoOfUps()) {
            rec.append("\u0019" + BATE_BRD_UPS + getNoOfUps());
            isUpdated = true;
        }

        if (getNoOfDown() != board.getNoOfDown()) {
            rec.append("\u0019" + BATE_BRD_DOWNS + getNoOfDown());
            isUpdated = true;
        }

        if (getNoOfNoChange() != board.getNoOfNoChange()) {
            rec.append("\u0019" + BATE_BRD_NOCHANGE + getNoOfNoChange());
            isUpdated = true;
        }

        if (getSymbolsTraded() != board.getSymbolsTraded()) {
            rec.append("\u0019" + BATE_BRD_SYMBOLS_TRADED + getSymbolsTraded());
            isUpdated = true;
        }

        // send only if status has been changed from previous status
        if (isUpdated)
            return rec.toString();
        else
            return null;
    }

    public String getExchange() {
        return exchange;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getBoardID() {
        return boardID;
    }

    public int getDecimalCorrFactor() {
        return decimalCorrFactor;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public long getNoOfTrades() {
        return noOfTrades;
    }

    public void setNoOfTrades(long noOfTrades) {
        this.noOfTrades = noOfTrades;
    }

    public int getNoOfUps() {
        return noOfUps;
    }

    public void setNoOfUps(int noOfUps) {
        this.noOfUps = noOfUps;
    }

    public int getNoOfDown() {
        return noOfDown;
    }

    public void setNoOfDown(int noOfDown) {
        this.noOfDown = noOfDown;
    }

    public int getNoOfNoChange() {
        return noOfNoChange;
    }

    public void setNoOfNoChange(int noOfNoChange) {
        this.noOfNoChange = noOfNoChange;
    }

    public long getSymbolsTraded() {
        return symbolsTraded;
    }

    public void setSymbolsTraded(long symbolsTraded) {
        this.symbolsTraded = symbolsTraded;
    }

    @Override
    public String toString() {
        return "Board{" +
                "exchange='" + exchange + '\'' +
                ", exchangeCode='" + exchangeCode + '\'' +
                ", boardID='" + boardID + '\'' +
                ", decimalCorrFactor=" + decimalCorrFactor +
                ", volume=" + volume +
                ", turnover=" + turnover +
                ", noOfTrades=" + noOfTrades +
                ", symbolsTraded=" + symbolsTraded +
                ", noOfUps=" + noOfUps +
                ", noOfDown=" + noOfDown +
                ", noOfNoChange=" + noOfNoChange +
                ", isUpdated=" + isUpdated +
                '}';
    }
}
