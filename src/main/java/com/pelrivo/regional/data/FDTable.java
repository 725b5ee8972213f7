package com.pelrivo.regional.data;

import java.io.Serializable;
import java.util.Arrays;

public class FDTable implements Serializable, Cloneable {
    public String sExchange = null;
    public String sExchangeCode = null;
    public String sSymbol = null;

    public String sRefYearForHighLow = null;
    public float[] dHigh = null;
    public float[] dLow = null;

    public String sRefYearForDividends = null;
    public float[] dDividend = null;

    public String sRefYearForEPS = null;
    public float[] dEPS = null;
    public float[] dEquityPS = null;
    public float[] dRevenue = null;
    public float[] dNetIncome = null;
    public float[] dSplitFactor = null;
    public String[] sSplitFactorDate = null;

    public String sURL = null;

    public float dBookValuePerShare = -1;
    public float dADRRatio = -1;

    public byte instrumentType = 0;

    public int decimalCorrFactor = 1;

    public FDTable() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private boolean isUpdated;

    public static final char BATE_REF_YEAR_FOR_HIGH_LOW = 'A';
    public static final char BATE_SET_HIGH = 'B';
    public static final char BATE_SET_LOW = 'C';
    public static final char BATE_REF_YEAR_FOR_DIVIDENDS = 'D';
    public static final char BATE_SET_DIVIDEND = 'E';
    public static final char BATE_REF_YEAR_FOR_EPS = 'F';
    public static final char BATE_SET_EPS = 'G';
    public static final char BATE_SET_EQUITY_EPS = 'H';
    public static final char BATE_SET_REVENUE = 'I';
    public static final char BATE_SET_NET_INCOME = 'J';
    public static final char BATE_SET_SPLIT_FACTOR = 'K';
    public static final char BATE_SET_SPLIT_FACTOR_DATE = 'L';
    public static final char BATE_URL = 'M';
    public static final char BATE_BOOK_VALUE_PER_SHARE = 'N';
    public static final char BATE_ADR_RATIO = 'O';

    public static final String seperator = "|";

    public FDTable(String exchange, String exchangeCode, String symbol, int decimalCorrFactor, int instrumentType) {
        this.sExchange = exchange;
        this.sExchangeCode = exchangeCode;
        this.sSymbol = symbol;
        this.decimalCorrFactor = decimalCorrFactor;
        this.instrumentType = (byte) instrumentType;

        sRefYearForHighLow = null;
        dHigh = new float[4];
        dLow = new float[4];

        sRefYearForDividends = null;
        dDividend = new float[4];

        sRefYearForEPS = null;
        dEPS = new float[4];
        dEquityPS = new float[4];
        dRevenue = new float[4];
        dNetIncome = new float[4];
        dSplitFactor = new float[3];	// 3 stands for size of the array for split times
        sSplitFactorDate = new String[3];

        sURL = null;

        dBookValuePerShare = 0;
        dADRRatio = 0;

        isUpdated = false;
    }

    public void processFrame(String[] data) throws Exception {

        if (data == null)
            return;

        //Data frames processing
        for (int i = 0; i < data.length; i++) {
            if ((data[i] != null) && (data[i].length() > 1)) {
                char tag = data[i].charAt(0);
                String[] setData;
                switch (tag) {
                    case BATE_REF_YEAR_FOR_HIGH_LOW:
                        sRefYearForHighLow = data[i].substring(1);
                        break;

                    case BATE_SET_HIGH:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dHigh[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_LOW:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dLow[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_REF_YEAR_FOR_DIVIDENDS:
                        sRefYearForDividends = data[i].substring(1);
                        break;

                    case BATE_SET_DIVIDEND:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dDividend[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_REF_YEAR_FOR_EPS:
                        sRefYearForEPS = data[i].substring(1);
                        break;

                    case BATE_SET_EPS:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dEPS[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_EQUITY_EPS:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dEquityPS[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_REVENUE:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dRevenue[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_NET_INCOME:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dNetIncome[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_SPLIT_FACTOR:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            dSplitFactor[j] = Float.parseFloat(setData[j]);
                        }
                        setData = null;
                        break;

                    case BATE_SET_SPLIT_FACTOR_DATE:
                        setData = data[i].substring(1).split("\\|");
                        for (int j = 0; j < setData.length; j++) {
                            sSplitFactorDate[j] = setData[j];
                        }
                        setData = null;
                        break;

                    case BATE_URL:
                        sURL = data[i].substring(1);
                        break;

                    case BATE_BOOK_VALUE_PER_SHARE:
                        dBookValuePerShare = Float.parseFloat(data[i].substring(1));
                        break;

                    case BATE_ADR_RATIO:
                        dADRRatio = Float.parseFloat(data[i].substring(1));
                        break;
                }
            }
        }
    }

    public String getFrame(FDTable oldFDTable) {
        StringBuffer record = new StringBuffer();
        boolean isSnapShot = (oldFDTable == null) ? true : false;
        boolean isUpdated = false;

        //msg type in strbuffer
        com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder();
        record.append(2);
        record.append("\u0002");
        record.append(110);
        record.append("\u001c");

        if (isSnapShot) {
            if (sExchangeCode != null) {
                record.append(6);
                record.append("\u0002");
                record.append(sExchangeCode);
                record.append("\u001c");
            }
            record.append(5);
            record.append("\u0002");
            record.append(sExchange);
            record.append("\u001c");

            record.append(1);
            record.append("\u0002");
            record.append(sSymbol);
            record.append("\u001c");

            record.append(8);
            record.append("\u0002");
            record.append("1");
            record.append("\u001c");
        } else {
            if (sExchangeCode != null) {
                record.append(6);
                record.append("\u0002");
                record.append(sExchangeCode);
                record.append("\u001c");
            } else {
                record.append(5);
                record.append("\u0002");
                record.append(sExchange);
                record.append("\u001c");
            }

            record.append(1);
            record.append("\u0002");
            record.append(sSymbol);
            record.append("\u001c");
        }

        record.append(Short.valueOf((short) 10));
        record.append("\u0002");
        record.append(Byte.valueOf(instrumentType));
        record.append("\u001c");

        //#11 Decimal Correction factor
        if (decimalCorrFactor != 1) {
            record.append(11);
            record.append("\u0002");
            record.append(decimalCorrFactor);
            record.append("\u001c");
        }

        //Static Fields
        record.append(3);    //bate tag#3
        record.append("\u0002");

        if (oldFDTable == null)
            oldFDTable = new FDTable();

        if ((sRefYearForHighLow != null) && (!sRefYearForHighLow.equals(oldFDTable.sRefYearForHighLow))) {
            record.append("\u0019");
            record.append(BATE_REF_YEAR_FOR_HIGH_LOW);    //bate tag 'A'
            record.append(sRefYearForHighLow);

            isUpdated = true;
        }

        //--- High & Low ---
        if (dHigh.length > 0 && !Arrays.equals(dHigh, oldFDTable.dHigh)) {
            record.append("\u0019");
            record.append(BATE_SET_HIGH);    //bate tag 'B'
            record.append(dHigh[0]);
            record.append(seperator + dHigh[1]);
            record.append(seperator + dHigh[2]);
            record.append(seperator + dHigh[3]);

            isUpdated = true;
        }

        if (dLow.length > 0 && !Arrays.equals(dLow, oldFDTable.dLow)) {
            record.append("\u0019");
            record.append(BATE_SET_LOW);    //bate tag 'C'
            record.append(dLow[0]);
            record.append(seperator + dLow[1]);
            record.append(seperator + dLow[2]);
            record.append(seperator + dLow[3]);

            isUpdated = true;
        }

        if ((sRefYearForDividends != null) && (!sRefYearForDividends.equalsIgnoreCase(oldFDTable.sRefYearForDividends))) {
            record.append("\u0019");
            record.append(BATE_REF_YEAR_FOR_DIVIDENDS);    //bate tag 'D'
            record.append(sRefYearForDividends);

            isUpdated = true;
        }

        // --- Dividend ---
        if (dDividend.length > 0 && !Arrays.equals(dDividend, oldFDTable.dDividend)) {
            record.append("\u0019");
            record.append(BATE_SET_DIVIDEND);    //bate tag 'E'
            record.append(dDividend[0]);
            record.append(seperator + dDividend[1]);
            record.append(seperator + dDividend[2]);
            record.append(seperator + dDividend[3]);

            isUpdated = true;
        }

        if ((sRefYearForEPS != null) && (!sRefYearForEPS.equalsIgnoreCase(oldFDTable.sRefYearForEPS))) {
            record.append("\u0019");
            record.append(BATE_REF_YEAR_FOR_EPS);    //bate tag 'F'
            record.append(sRefYearForEPS);

            isUpdated = true;
        }

        // --- EPS + Equity EPS + Revenue + Net Income ---
        if (dDividend.length > 0 && !Arrays.equals(dEPS, oldFDTable.dEPS)) {
            record.append("\u0019");
            record.append(BATE_SET_EPS);    //bate tag 'G'
            record.append(dEPS[0]);
            record.append(seperator + dEPS[1]);
            record.append(seperator + dEPS[2]);
            record.append(seperator + dEPS[3]);

            isUpdated = true;
        }

        if (dDividend.length > 0 && !Arrays.equals(dEquityPS, oldFDTable.dEquityPS)) {
            record.append("\u0019");
            record.append(BATE_SET_EQUITY_EPS);    //bate tag 'H'
            record.append(dEquityPS[0]);
            record.append(seperator + dEquityPS[1]);
            record.append(seperator + dEquityPS[2]);
            record.append(seperator + dEquityPS[3]);

            isUpdated = true;
        }

        if (dDividend.length > 0 && !Arrays.equals(dRevenue, oldFDTable.dRevenue)) {
            record.append("\u0019");
            record.append(BATE_SET_REVENUE);    //bate tag 'I'
            record.append(dRevenue[0]);
            record.append(seperator + dRevenue[1]);
            record.append(seperator + dRevenue[2]);
            record.append(seperator + dRevenue[3]);

            isUpdated = true;
        }

        if (dDividend.length > 0 && !Arrays.equals(dNetIncome, oldFDTable.dNetIncome)) {
            record.append("\u0019");
            record.append(BATE_SET_NET_INCOME);    //bate tag 'J'
            record.append(dNetIncome[0]);
            record.append(seperator + dNetIncome[1]);
            record.append(seperator + dNetIncome[2]);
            record.append(seperator + dNetIncome[3]);

            isUpdated = true;
        }

        if (dDividend.length > 0 && !Arrays.equals(dSplitFactor, oldFDTable.dSplitFactor)) {
            record.append("\u0019");
            record.append(BATE_SET_SPLIT_FACTOR);    //bate tag 'K'
            record.append(dSplitFactor[0]);
            record.append(seperator + dSplitFactor[1]);
            record.append(seperator + dSplitFactor[2]);

            isUpdated = true;
        }

        if (dDividend.length > 0 && !Arrays.equals(sSplitFactorDate, oldFDTable.sSplitFactorDate)) {
            record.append("\u0019");
            record.append(BATE_SET_SPLIT_FACTOR_DATE);    //bate tag 'L'
            record.append(sSplitFactorDate[0]);
            record.append(seperator + sSplitFactorDate[1]);
            record.append(seperator + sSplitFactorDate[2]);

            isUpdated = true;
        }

        if ((sURL != null) && (!sURL.equalsIgnoreCase(oldFDTable.sURL))) {
            record.append("\u0019");
            record.append(BATE_URL);    //bate tag 'M'
            record.append(sURL);

            isUpdated = true;
        }

        if (isUpdated) {
            return record.toString();
        } else {
            return null;
        }
    }

    public String getSymbol() {
        return sSymbol;
    }

    public void resetUpdateFlag() {
        isUpdated = false;
    }

    public void setUpdateFlag() {
        isUpdated = true;
    }

    public boolean getUpdateFlag() {
        return isUpdated;
    }

    public static float convertToFloat(String token) {
        if (token == null) {
            return 0f;
        }
        float dd = 0.0f;
        while (true) {
            try {
                dd = Float.parseFloat(token);

                break;
            } catch (Exception e) {
                if (token.length() > 1) {
                    token = token.substring(0, token.length() - 1);
                } else {
                    break;
                }
            }
        }
        return dd;
    }
}
