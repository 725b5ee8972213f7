package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

public class Broker implements Cloneable {

    // instance variables
    public String symbol = null;
    public String exchange = null;
    public String exchangeCode = null;
    public String currency = null;

    public String name = null;
    public int frequency = -1;
    public long boughtVolume = -1;
    public long soldVolume = -1;
    public long volume = -1;
    public double boughtValue = -1;
    public double soldValue = -1;
    public double turnover = -1;

    //Constants
    public static final char BATE_BOUGHT_VALUE = 'A';
    public static final char BATE_SOLD_VALUE = 'B';
    public static final char BATE_TOTAL_VALUE = 'C';
    public static final char BATE_BOUGHT_VOLUME = 'D';
    public static final char BATE_SOLD_VOLUME = 'E';
    public static final char BATE_TOTAL_VOLUME = 'F';
    public static final char BATE_TRANS_FREQUENCY = 'G';
    public static final char BATE_CURRENCY = 'H';
    public static final char BATE_BROKER_TIME = 'I';


    public boolean isUpdated = false;

    public Broker() {
        init();
    }

    public Broker(String symbol, String sExchange, String sExchangeCode) {
        this();
        this.symbol = symbol;
        this.exchange = sExchange;
        this.exchangeCode = sExchangeCode;
    }

    public void init() {
        frequency = 0;
        boughtVolume = 0;
        soldVolume = 0;
        volume = 0;
        boughtValue = 0;
        soldValue = 0;
        turnover = 0;
    }

    public void processFrame(String[] data) throws Exception {
        if (data == null) return;
        for (int i = 0; i < data.length; i++) {
            if ((data[i] != null) && (data[i].length() > 1)) {
                char tag = data[i].charAt(0);
                switch (tag) {
                    case BATE_BOUGHT_VALUE:
                        double bVal = Constants.getDouble(data[i].substring(1));
                        if (bVal > 0)
                            boughtValue = bVal;
                        break;
                    case BATE_SOLD_VALUE:
                        double sVal = Constants.getDouble(data[i].substring(1));
                        if (sVal > 0)
                            soldValue = sVal;
                        break;
                    case BATE_TOTAL_VALUE:
                        double to = Constants.getDouble(data[i].substring(1));
                        if (to > 0)
                            turnover = to;
                        break;
                    case BATE_BOUGHT_VOLUME:
                        long bVol = Constants.getLong(data[i].substring(1));
                        if (bVol > 0)
                            boughtVolume = bVol;
                        break;
                    case BATE_SOLD_VOLUME:
                        long sVol = Constants.getLong(data[i].substring(1));
                        if (sVol > 0)
                            soldVolume = sVol;
                        break;
                    case BATE_TOTAL_VOLUME:
                        long vol = Constants.getLong(data[i].substring(1));
                        if (vol > 0)
                            volume = vol;
                        break;
                    case BATE_TRANS_FREQUENCY:
                        frequency = (int) Constants.getLong(data[i].substring(1));
                        break;
                    case BATE_CURRENCY:
                        currency = data[i].substring(1);
                        break;
                    case BATE_BROKER_TIME:
                        //broker time not needed
                        break;
                }

            }
        }
        isUpdated = true;
    }

    public String getFrame(Broker broker, boolean forSatellite, int iMType) {
        boolean isSnapShot = (broker == null) ? true : false;
        boolean isFullFrame = (isSnapShot || forSatellite) ? true : false;
        boolean isUpdated = false;

        StringBuilder rec = new StringBuilder();
        // if the frame contains the full broker info
        if (isFullFrame) {

            rec.append("2\u0002100\u001c");

            if (exchangeCode != null) {
                rec.append("6\u0002");
                rec.append(exchangeCode);
                rec.append("\u001c");
            } else {
                rec.append("5\u0002");
                rec.append(exchange);
                rec.append("\u001c");
            }
            rec.append("1\u0002");
            rec.append(symbol);
            rec.append("\u001c");

            rec.append("3\u0002");

            if (broker == null) broker = new Broker();

            if (frequency != broker.frequency) {
                rec.append("\u0019");
                rec.append(BATE_TRANS_FREQUENCY);
                rec.append(Constants.get128String(frequency));
                isUpdated = true;
            }
            if (boughtVolume != broker.boughtVolume) {
                rec.append("\u0019");
                rec.append(BATE_BOUGHT_VOLUME);
                rec.append(Constants.get128String(boughtVolume));
                isUpdated = true;
            }
            if (boughtValue != broker.boughtValue) {
                rec.append("\u0019");
                rec.append(BATE_BOUGHT_VALUE);
                rec.append(Constants.get128String(boughtValue));
                isUpdated = true;
            }
            if (soldVolume != broker.soldVolume) {
                rec.append("\u0019");
                rec.append(BATE_SOLD_VOLUME);
                rec.append(Constants.get128String(soldVolume));
                isUpdated = true;
            }
            if (soldValue != broker.soldValue) {
                rec.append("\u0019");
                rec.append(BATE_SOLD_VALUE);
                rec.append(Constants.get128String(soldValue));
                isUpdated = true;
            }
            if (turnover != broker.turnover) {
                rec.append("\u0019");
                rec.append(BATE_TOTAL_VALUE);
                rec.append(Constants.get128String(turnover));
                isUpdated = true;
            }
            if (volume != broker.volume) {
                rec.append("\u0019");
                rec.append(BATE_TOTAL_VOLUME);
                rec.append(Constants.get128String(volume));
                isUpdated = true;
            }

            // send only if status has been changed from previous status
            if (isUpdated)
                return rec.toString();
        }
        // if the frame should contain only specific info depending on message type
        else {
            rec.append("\u0019");
            rec.append(symbol);
            switch (iMType) {
                case 4:
                    if (volume != broker.volume) {
                        rec.append("\u0018");
                        rec.append(Constants.get128String(volume));
                        isUpdated = true;
                    }
                    break;
                case 5:
                    if (frequency != broker.frequency) {
                        rec.append("\u0018");
                        rec.append(Constants.get128String(frequency));
                        isUpdated = true;
                    }
                    break;
                case 6:
                    if (turnover != broker.turnover) {
                        rec.append("\u0018");
                        rec.append(Constants.get128String(turnover));
                        isUpdated = true;
                    }
                    break;
            }

            // send only if status has been changed from previous status
            if (isUpdated)
                return rec.toString();
        }

        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "Broker{" +
                "symbol='" + symbol + '\'' +
                ", name='" + name + '\'' +
                ", freq=" + frequency +
                ", bVolume=" + boughtVolume +
                ", sVolume=" + soldVolume +
                ", totalVolume=" + volume +
                ", bValue=" + boughtValue +
                ", sValue=" + soldValue +
                ", totalValue=" + turnover +
                '}';
    }
}
