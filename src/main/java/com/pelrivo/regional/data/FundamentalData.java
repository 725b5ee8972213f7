package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;

import java.io.Serializable;
import java.util.Arrays;

public class FundamentalData implements Serializable, Cloneable{
    private static final long serialVersionUID = 751362480006L;
    public String symbol = null;
    public String exchange = null;
    public String exchangeCode = null;
    public int instrumentType = 0;

    public float beta = 0;
    public String business_description = null;
    public String leaps = null;
    public String yearForDividends = null;
    public float[] setDividend = null;
    public String eps_date_diluted = null;
    public float percentage_held_by_inst = -1;
    public float pe_ratio = 0;
    public String sp500_indicator = null;
    public String wraps = null;
    public float[] setSplitFactor = null;
    public String[] setSplitFactorDate = null;
    public float last_12_months_eps_diluted = 0;
    public float bookValuePerShare = -1;
    public float adrRatio = -1;
    public float calYearHigh = -1;
    public float calYearLow = -1;
    public String calYearHighDate = null;
    public String calYearLowDate = null;

    public String companyName = null;
    public float divRate = -1;
    public float divAmount = -1;
    public String divPayDate = null;
    public String exDivDate = null;
    public float marketCap = -1;
    public String optionSymbols = null;
    public float fd52wkHigh = -1;
    public float fd52wkLow = -1;
    public String spRank = null;
    public float divYeild = -1;
    public String fd52wkHighDate = null;
    public String fd52wkLowDate = null;
    public float historicalVolit = -1;
    public String div_record_date = null;
    public int fd30_day_avg_volume = 0;
    public String last12_months_eps_undiluted_date = null;
    public float last12_months_eps_undiluted = 0;

    public long shares_outstanding = -1;
    public String fiscalyear_ending_1 = null;
    public String currencycode_fye1 = null;
    public int current_assets = -1;
    public int current_liabilities = -1;
    public int long_term_debt = -1;
    public int revenue_fye1 = -1;
    public int net_income_fye1 = -1;
    public float eps_fye1 = -1;
    public String fiscal_year_ending_2 = null;
    public String currency_code_fye2 = null;
    public int revenue_fye2 = -1;
    public float eps_fye2 = -1;
    public float profit_margin_fye1 = -1;
    public float operating_margin_fye1 = -1;
    public float fd5_year_div_yeild_fye1 = -1;
    public float pct_held_by_insiders = -1;
    public int decimalCorrFactor = 1;

    // Fundamentals
    public static final String seperator = "|";
    public static final char BATE_FD_BETA = 65;
    public static final char BATE_FD_BUSINESS_DESCRIPTION = 66;
    public static final char BATE_FD_LEAPS = 67;
    public static final char BATE_FD_REF_YEAR_FOR_DIVIDENDS = 68;
    public static final char BATE_FD_SET_DIVIDEND = 69;
    public static final char BATE_EPS_DATE_DILUTED = 70;
    public static final char BATE_FD_PERCENTAGE_HELD_BY_INST = 71;
    public static final char BATE_FD_PE_RATIO = 72;
    public static final char BATE_FD_SP500_INDICATOR = 73;
    public static final char BATE_FD_WRAPS = 74;
    public static final char BATE_FD_SET_SPLIT_FACTOR = 75;
    public static final char BATE_FD_SET_SPLIT_FACTOR_DATE = 76;
    public static final char BATE_LAST_12_MONTHS_EPS_DILUTED = 77;
    public static final char BATE_FD_BOOK_VALUE_PER_SHARE_FYE1 = 78;
    public static final char BATE_FD_ADR_RATIO = 79;
    public static final char BATE_FD_CAL_YEAR_HIGH = 80;
    public static final char BATE_FD_CAL_YEAR_LOW = 81;
    public static final char BATE_FD_CAL_YEAR_HIGH_DATE = 82;
    public static final char BATE_FD_CAL_YEAR_LOW_DATE = 83;

    public static final char BATE_FD_COMPANY_NAME = 84;
    public static final char BATE_FD_DIV_RATE = 85;
    public static final char BATE_FD_DIV_AMOUNT = 86;
    public static final char BATE_FD_DIV_PAY_DATE = 87;
    public static final char BATE_FD_EX_DIV_DATE = 88;
    public static final char BATE_FD_MARKET_CAP = 89;
    public static final char BATE_FD_OPTION_SYMBOL = 90;
    public static final char BATE_FD_52WK_HIGH = 97;
    public static final char BATE_FD_52WK_LOW = 98;
    public static final char BATE_FD_SP_RANK = 99;
    public static final char BATE_FD_DIV_YEILD = 100;
    public static final char BATE_FD_52WK_HIGH_DATE = 101;
    public static final char BATE_FD_52WK_LOW_DATE = 102;
    public static final char BATE_FD_HISTORICAL_VOLIT = 103;
    public static final char BATE_FD_DIV_RECORD_DATE = 104;
    public static final char BATE_30_DAY_AVG_VOLUME = 105;
    public static final char BATE_FD_LAST12_MONTHS_EPS_UNDILUTED_DATE = 106;
    public static final char BATE_FD_LAST12_MONTHS_EPS_UNDILUTED = 107;

    public static final char BATE_FD_SHARES_OUTSTANDING = 108;
    public static final char BATE_FD_FISCALYEAR_ENDING_1 = 109;
    public static final char BATE_FD_CURRENCYCODE_FYE1 = 110;
    public static final char BATE_FD_CURRENT_ASSETS = 111;
    public static final char BATE_FD_CURRENT_LIABILITIES = 112;
    public static final char BATE_FD_LONG_TERM_DEBT = 113;
    public static final char BATE_FD_REVENUE_FYE1 = 114;
    public static final char BATE_FD_NET_INCOME_FYE1 = 115;
    public static final char BATE_FD_EPS_FYE1 = 116;
    public static final char BATE_FD_FISCAL_YEAR_ENDING_2 = 117;
    public static final char BATE_FD_CURRENCY_CODE_FYE2 = 118;
    public static final char BATE_FD_REVENUE_FYE2 = 119;
    public static final char BATE_FD_EPS_FYE2 = 120;
    public static final char BATE_FD_PROFIT_MARGIN_FYE1 = 121;
    public static final char BATE_FD_OPERATING_MARGIN_FYE1 = 122;
    public static final char BATE_FD_5_YEAR_DIV_YEILD_FYE1 = 48;
    public static final char BATE_FD_PCT_HELD_BY_INSIDERS = 49;


    public FundamentalData(String sExchange, String sExchangeCode, String sSymbol, int iDecimalCorrFactor, int iInstType){
        symbol = sSymbol;
        exchange = sExchange;
        exchangeCode = sExchangeCode;
        decimalCorrFactor  = iDecimalCorrFactor;
        instrumentType = iInstType;

        setDividend = new float[4];
        setSplitFactor = new float[3];
        setSplitFactorDate = new String[3];
    }

    public FundamentalData(){
        setDividend = new float[4];
        setSplitFactor = new float[3];
        setSplitFactorDate = new String[3];
        symbol = null;

        beta = 0;
        business_description = null;
        leaps = null;
        yearForDividends = null;
        setDividend[0] = -1;
        setDividend[1] = -1;
        setDividend[2] = -1;
        setDividend[3] = -1;
        eps_date_diluted = null;
        percentage_held_by_inst = -1;
        pe_ratio = 0;
        sp500_indicator = null;
        wraps = null;
        setSplitFactor[0] = -1;
        setSplitFactor[1] = -1;
        setSplitFactor[2] = -1;
        setSplitFactorDate[0] = "";
        setSplitFactorDate[1] = "";
        setSplitFactorDate[2] = "";
        last_12_months_eps_diluted = 0;
        bookValuePerShare = -1;
        adrRatio = -1;
        calYearHigh = -1;
        calYearLow = -1;
        calYearHighDate = null;
        calYearLowDate = null;

        companyName = null;
        divRate = -1;
        divAmount = -1;
        divPayDate = null;
        exDivDate = null;
        marketCap = -1;
        optionSymbols = null;
        fd52wkHigh = -1;
        fd52wkLow = -1;
        spRank = null;
        divYeild = -1;
        fd52wkHighDate = null;
        fd52wkLowDate = null;
        historicalVolit = -1;
        div_record_date = null;
        fd30_day_avg_volume = 0;
        last12_months_eps_undiluted_date = null;
        last12_months_eps_undiluted = 0;

        shares_outstanding = -1;
        fiscalyear_ending_1 = null;
        currencycode_fye1 = null;
        current_assets = -1;
        current_liabilities = -1;
        long_term_debt = -1;
        revenue_fye1 = -1;
        net_income_fye1 = -1;
        eps_fye1 = -1;
        fiscal_year_ending_2 = null;
        currency_code_fye2 = null;
        revenue_fye2 = -1;
        eps_fye2 = -1;
        profit_margin_fye1 = -1;
        operating_margin_fye1 = -1;
        fd5_year_div_yeild_fye1 = -1;
        pct_held_by_insiders = -1;
    }

    public void processFrame(String[] data)  throws Exception {
        if(data == null)
            return;

        int TAG = 0;
        String[] setData;

        for (int i = 0; i < data.length; i++) {
            if(data[i] == null || data[i].length() <= 1)
                continue;
            TAG = data[i].charAt(0);
            switch(TAG){
            case BATE_FD_BETA :
                beta = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_BUSINESS_DESCRIPTION :
                business_description = data[i].substring(1);
                break;
            case BATE_FD_LEAPS :
                leaps = data[i].substring(1);
                break;
            case BATE_FD_REF_YEAR_FOR_DIVIDENDS :
                yearForDividends = data[i].substring(1);
                break;
            case BATE_FD_SET_DIVIDEND :
                setData = data[i].substring(1).split("\\"+seperator);
                for (int j = 0; j < setData.length; j++) {
                    if(!setData[j].equals("")) {
                        setDividend[j] = Float.parseFloat(setData[j]);
                    }
                }
                setData = null;
                break;
            case BATE_EPS_DATE_DILUTED :
                eps_date_diluted = data[i].substring(1);
                break;
            case BATE_FD_PERCENTAGE_HELD_BY_INST :
                percentage_held_by_inst = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_PE_RATIO :
                pe_ratio = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_SP500_INDICATOR :
                sp500_indicator = data[i].substring(1);
                break;
            case BATE_FD_WRAPS :
                wraps = data[i].substring(1);
                break;
            case BATE_FD_SET_SPLIT_FACTOR :
                setData = data[i].substring(1).split("\\"+seperator);
                for (int j = 0; j < setData.length; j++) {
                    if(!setData[j].equals("")) {
                        setSplitFactor[j] = Float.parseFloat(setData[j]);
                    }
                }
                setData = null;
                break;
            case BATE_FD_SET_SPLIT_FACTOR_DATE :
                setData = data[i].substring(1).split("\\"+seperator);
                for (int j = 0; j < setData.length; j++) {
                    if(!setData[j].equals("")) {
                        setSplitFactorDate[j] = setData[j];
                    }
                }
                setData = null;
                break;
            case BATE_LAST_12_MONTHS_EPS_DILUTED :
                last_12_months_eps_diluted = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_BOOK_VALUE_PER_SHARE_FYE1 :
                bookValuePerShare = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_ADR_RATIO :
                adrRatio = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_CAL_YEAR_HIGH :
                calYearHigh = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_CAL_YEAR_LOW :
                calYearLow = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_CAL_YEAR_HIGH_DATE :
                calYearHighDate = data[i].substring(1);
                break;
            case BATE_FD_CAL_YEAR_LOW_DATE :
                calYearLowDate = data[i].substring(1);
                break;
            case BATE_FD_COMPANY_NAME :
                companyName = data[i].substring(1);
                break;
            case BATE_FD_DIV_RATE :
                divRate = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_DIV_AMOUNT :
                divAmount = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_DIV_PAY_DATE :
                divPayDate = data[i].substring(1);
                break;
            case BATE_FD_EX_DIV_DATE :
                exDivDate = data[i].substring(1);
                break;
            case BATE_FD_MARKET_CAP :
                marketCap = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_OPTION_SYMBOL :
                optionSymbols = data[i].substring(1);
                break;
            case BATE_FD_52WK_HIGH :
                fd52wkHigh = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_52WK_LOW :
                fd52wkLow = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_SP_RANK :
                spRank = data[i].substring(1);
                break;
            case BATE_FD_DIV_YEILD :
                divYeild = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_52WK_HIGH_DATE :
                fd52wkHighDate = data[i].substring(1);
                break;
            case BATE_FD_52WK_LOW_DATE :
                fd52wkLowDate = data[i].substring(1);
                break;
            case BATE_FD_HISTORICAL_VOLIT :
                historicalVolit = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_DIV_RECORD_DATE :
                div_record_date = data[i].substring(1);
                break;
            case BATE_30_DAY_AVG_VOLUME :
                fd30_day_avg_volume = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_LAST12_MONTHS_EPS_UNDILUTED_DATE :
                last12_months_eps_undiluted_date = data[i].substring(1);
                break;
            case BATE_FD_LAST12_MONTHS_EPS_UNDILUTED :
                last12_months_eps_undiluted = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_SHARES_OUTSTANDING :
                shares_outstanding = Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_FISCALYEAR_ENDING_1 :
                fiscalyear_ending_1 = data[i].substring(1);
                break;
            case BATE_FD_CURRENCYCODE_FYE1 :
                currencycode_fye1 = data[i].substring(1);
                break;
            case BATE_FD_CURRENT_ASSETS :
                current_assets = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_CURRENT_LIABILITIES :
                current_liabilities = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_LONG_TERM_DEBT :
                long_term_debt = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_REVENUE_FYE1 :
                revenue_fye1 = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_NET_INCOME_FYE1 :
                net_income_fye1 = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_EPS_FYE1 :
                eps_fye1 = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_FISCAL_YEAR_ENDING_2 :
                fiscal_year_ending_2 = data[i].substring(1);
                break;
            case BATE_FD_CURRENCY_CODE_FYE2 :
                currency_code_fye2 = data[i].substring(1);
                break;
            case BATE_FD_REVENUE_FYE2 :
                revenue_fye2 = (int)Constants.getLong(data[i].substring(1));
                break;
            case BATE_FD_EPS_FYE2 :
                eps_fye2 = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_PROFIT_MARGIN_FYE1 :
                profit_margin_fye1 = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_OPERATING_MARGIN_FYE1 :
                operating_margin_fye1 = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_5_YEAR_DIV_YEILD_FYE1 :
                fd5_year_div_yeild_fye1 = (float)Constants.getDouble(data[i].substring(1));
                break;
            case BATE_FD_PCT_HELD_BY_INSIDERS :
                pct_held_by_insiders = (float)Constants.getDouble(data[i].substring(1));
                break;
            }
        }
    }

    /**
     * Creates a bate frame out of the fundamental object
     * @return a frame for bate fundamental or null if no tag values available
     */
    public String getFrame(FundamentalData fData){
        boolean isSnapShot = fData == null;
        StringBuilder rec = null;
        boolean isUpdated = false;
        try{
            rec = new StringBuilder();
            rec.append(2).append("\u0002").append(110).append("\u001c");
            if(isSnapShot){
                if(exchangeCode != null)
                    rec.append(6).append("\u0002").append(exchangeCode).append("\u001c");

                rec.append(5).append("\u0002").append(exchange).append("\u001c");
                rec.append(1).append("\u0002").append(symbol).append("\u001c");
            }else{
                if(exchangeCode != null)
                    rec.append(6).append("\u0002").append(exchangeCode).append("\u001c");
                else
                    rec.append(5).append("\u0002").append(exchange).append("\u001c");

                rec.append(1).append("\u0002").append(symbol).append("\u001c");
            }

            if(decimalCorrFactor != 1)
                rec.append(11).append("\u0002").append(decimalCorrFactor).append("\u001c");

            rec.append(10).append("\u0002").append(instrumentType).append("\u001c");

            rec.append(3).append("\u0002");
            if(fData == null)
                fData = new FundamentalData();

            if(beta != fData.beta) {
                rec.append("\u0019").append(BATE_FD_BETA).append(Constants.get128String(beta));isUpdated = true;
            }
            if(business_description != null && !business_description.equalsIgnoreCase(fData.business_description)) {
                rec.append("\u0019").append(BATE_FD_BUSINESS_DESCRIPTION).append(business_description);isUpdated = true;
            }
            if(leaps != null && !leaps.equalsIgnoreCase(fData.leaps)) {
                rec.append("\u0019").append(BATE_FD_LEAPS).append(leaps);isUpdated = true;
            }
            if(yearForDividends != null && !yearForDividends.equalsIgnoreCase(fData.yearForDividends)) {
                rec.append("\u0019").append(BATE_FD_REF_YEAR_FOR_DIVIDENDS).append(yearForDividends);isUpdated = true;
            }
            if(eps_date_diluted != null && !eps_date_diluted.equalsIgnoreCase(fData.eps_date_diluted)) {
                rec.append("\u0019").append(BATE_EPS_DATE_DILUTED).append(eps_date_diluted);isUpdated = true;
            }
            if(percentage_held_by_inst != fData.percentage_held_by_inst) {
                rec.append("\u0019").append(BATE_FD_PERCENTAGE_HELD_BY_INST).append(Constants.get128String(percentage_held_by_inst));isUpdated = true;
            }
            if(pe_ratio != fData.pe_ratio) {
                rec.append("\u0019").append(BATE_FD_PE_RATIO).append(Constants.get128String(pe_ratio));isUpdated = true;
            }
            if(sp500_indicator != null && !sp500_indicator.equalsIgnoreCase(fData.sp500_indicator)) {
                rec.append("\u0019").append(BATE_FD_SP500_INDICATOR).append(sp500_indicator);isUpdated = true;
            }
            if(wraps != null && !wraps.equalsIgnoreCase(fData.wraps)) {
                rec.append("\u0019").append(BATE_FD_WRAPS).append(wraps);isUpdated = true;
            }
            if(last12_months_eps_undiluted != fData.last12_months_eps_undiluted) {
                rec.append("\u0019").append(BATE_FD_LAST12_MONTHS_EPS_UNDILUTED).append(Constants.get128String(last12_months_eps_undiluted));isUpdated = true;
            }
            if(bookValuePerShare != fData.bookValuePerShare) {
                rec.append("\u0019").append(BATE_FD_BOOK_VALUE_PER_SHARE_FYE1).append(Constants.get128String(bookValuePerShare));isUpdated = true;
            }
            if(adrRatio != fData.adrRatio) {
                rec.append("\u0019").append(BATE_FD_ADR_RATIO).append(Constants.get128String(adrRatio));isUpdated = true;
            }
            if(calYearHigh != fData.calYearHigh) {
                rec.append("\u0019").append(BATE_FD_CAL_YEAR_HIGH).append(Constants.get128String(calYearHigh));isUpdated = true;

            }
            if(calYearLow != fData.calYearLow) {
                rec.append("\u0019").append(BATE_FD_CAL_YEAR_LOW).append(Constants.get128String(calYearLow));isUpdated = true;
            }
            if(calYearHighDate != null && !calYearHighDate.equalsIgnoreCase(fData.calYearHighDate)) {
                rec.append("\u0019").append(BATE_FD_CAL_YEAR_HIGH_DATE).append(calYearHighDate);isUpdated = true;
            }
            if(calYearLowDate != null && !calYearLowDate.equalsIgnoreCase(fData.calYearLowDate)) {
                rec.append("\u0019").append(BATE_FD_CAL_YEAR_LOW_DATE).append(calYearLowDate);isUpdated = true;
            }
            if(companyName != null && !companyName.equalsIgnoreCase(fData.companyName)) {
                rec.append("\u0019").append(BATE_FD_COMPANY_NAME).append(companyName);isUpdated = true;
            }
            if(divRate != fData.divRate) {
                rec.append("\u0019").append(BATE_FD_DIV_RATE).append(Constants.get128String(divRate));isUpdated = true;
            }
            if(divAmount != fData.divAmount) {
                rec.append("\u0019").append(BATE_FD_DIV_AMOUNT).append(Constants.get128String(divAmount));isUpdated = true;
            }
            if(divPayDate != null && !divPayDate.equalsIgnoreCase(fData.divPayDate)) {
                rec.append("\u0019").append(BATE_FD_DIV_PAY_DATE).append(divPayDate);isUpdated = true;
            }
            if(exDivDate != null && !exDivDate.equalsIgnoreCase(fData.exDivDate)) {
                rec.append("\u0019").append(BATE_FD_EX_DIV_DATE).append(exDivDate);isUpdated = true;
            }
            if(marketCap != fData.marketCap) {
                rec.append("\u0019").append(BATE_FD_MARKET_CAP).append(Constants.get128String(marketCap));isUpdated = true;
            }
            if(optionSymbols != null && !optionSymbols.equalsIgnoreCase(fData.optionSymbols)) {
                rec.append("\u0019").append(BATE_FD_OPTION_SYMBOL).append(optionSymbols);isUpdated = true;
            }
            if(fd52wkHigh != fData.fd52wkHigh) {
                rec.append("\u0019").append(BATE_FD_52WK_HIGH).append(Constants.get128String(fd52wkHigh));isUpdated = true;
            }
            if(fd52wkLow != fData.fd52wkLow) {
                rec.append("\u0019").append(BATE_FD_52WK_LOW).append(Constants.get128String(fd52wkLow));isUpdated = true;
            }
            if(spRank != null && !spRank.equalsIgnoreCase(fData.spRank)) {
                rec.append("\u0019").append(BATE_FD_SP_RANK).append(spRank);isUpdated = true;
            }
            if(divYeild != fData.divYeild) {
                rec.append("\u0019").append(BATE_FD_DIV_YEILD).append(Constants.get128String(divYeild));isUpdated = true;
            }
            if(fd52wkHighDate != null && !fd52wkHighDate.equalsIgnoreCase(fData.fd52wkHighDate)) {
                rec.append("\u0019").append(BATE_FD_52WK_HIGH_DATE).append(fd52wkHighDate);isUpdated = true;
            }
            if(fd52wkLowDate != null && !fd52wkLowDate.equalsIgnoreCase(fData.fd52wkLowDate)) {
                rec.append("\u0019").append(BATE_FD_52WK_LOW_DATE).append(fd52wkLowDate);isUpdated = true;
            }
            if(historicalVolit != fData.historicalVolit) {
                rec.append("\u0019").append(BATE_FD_HISTORICAL_VOLIT).append(Constants.get128String(historicalVolit));isUpdated = true;
            }
            if(div_record_date != null && !div_record_date.equalsIgnoreCase(fData.div_record_date)) {
                rec.append("\u0019").append(BATE_FD_DIV_RECORD_DATE).append(div_record_date);isUpdated = true;
            }
            if(fd30_day_avg_volume != fData.fd30_day_avg_volume) {
                rec.append("\u0019").append(BATE_30_DAY_AVG_VOLUME).append(Constants.get128String(fd30_day_avg_volume));isUpdated = true;
            }
            if(last12_months_eps_undiluted_date != null && !last12_months_eps_undiluted_date.equalsIgnoreCase(fData.last12_months_eps_undiluted_date)) {
                rec.append("\u0019").append(BATE_FD_LAST12_MONTHS_EPS_UNDILUTED_DATE).append(last12_months_eps_undiluted_date);isUpdated = true;
            }
            if(shares_outstanding != fData.shares_outstanding) {
                rec.append("\u0019").append(BATE_FD_SHARES_OUTSTANDING).append(Constants.get128String(shares_outstanding));isUpdated = true;
            }
            if(fiscalyear_ending_1 != null && !fiscalyear_ending_1.equalsIgnoreCase(fData.fiscalyear_ending_1)) {
                rec.append("\u0019").append(BATE_FD_FISCALYEAR_ENDING_1).append(fiscalyear_ending_1);isUpdated = true;
            }
            if(currencycode_fye1 != null && !currencycode_fye1.equalsIgnoreCase(fData.currencycode_fye1)) {
                rec.append("\u0019").append(BATE_FD_CURRENCYCODE_FYE1).append(currencycode_fye1);isUpdated = true;
            }
            if(current_assets != fData.current_assets) {
                rec.append("\u0019").append(BATE_FD_CURRENT_ASSETS).append(Constants.get128String(current_assets));isUpdated = true;
            }
            if(current_liabilities != fData.current_liabilities) {
                rec.append("\u0019").append(BATE_FD_CURRENT_LIABILITIES).append(Constants.get128String(current_liabilities));isUpdated = true;
            }
            if(long_term_debt != fData.long_term_debt) {
                rec.append("\u0019").append(BATE_FD_LONG_TERM_DEBT).append(Constants.get128String(long_term_debt));isUpdated = true;
            }
            if(revenue_fye1 != fData.revenue_fye1) {
                rec.append("\u0019").append(BATE_FD_REVENUE_FYE1).append(Constants.get128String(revenue_fye1));isUpdated = true;
            }
            if(net_income_fye1 != fData.net_income_fye1) {
                rec.append("\u0019").append(BATE_FD_NET_INCOME_FYE1).append(Constants.get128String(net_income_fye1));isUpdated = true;
            }
            if(eps_fye1 != fData.eps_fye1) {
                rec.append("\u0019").append(BATE_FD_EPS_FYE1).append(Constants.get128String(eps_fye1));isUpdated = true;
            }
            if(fiscal_year_ending_2 != null && !fiscal_year_ending_2.equalsIgnoreCase(fData.fiscal_year_ending_2)) {
                rec.append("\u0019").append(BATE_FD_FISCAL_YEAR_ENDING_2).append(fiscal_year_ending_2);isUpdated = true;
            }
            if(currency_code_fye2 != null && !currency_code_fye2.equalsIgnoreCase(fData.currency_code_fye2)) {
                rec.append("\u0019").append(BATE_FD_CURRENCY_CODE_FYE2).append(currency_code_fye2);isUpdated = true;
            }
            if(revenue_fye2 != fData.revenue_fye2) {
                rec.append("\u0019").append(BATE_FD_REVENUE_FYE2).append(Constants.get128String(revenue_fye2));isUpdated = true;
            }
            if(profit_margin_fye1 != fData.profit_margin_fye1) {
                rec.append("\u0019").append(BATE_FD_PROFIT_MARGIN_FYE1).append(Constants.get128String(profit_margin_fye1));isUpdated = true;
            }
            if(fd5_year_div_yeild_fye1 != fData.fd5_year_div_yeild_fye1) {
                rec.append("\u0019").append(BATE_FD_5_YEAR_DIV_YEILD_FYE1).append(Constants.get128String(fd5_year_div_yeild_fye1));isUpdated = true;
            }
            if(pct_held_by_insiders != fData.pct_held_by_insiders) {
                rec.append("\u0019").append(BATE_FD_PCT_HELD_BY_INSIDERS).append(Constants.get128String(pct_held_by_insiders));isUpdated = true;
            }
            if(setDividend.length > 0 && !Arrays.equals(setDividend, fData.setDividend)){
                rec.append("\u0019").append(BATE_FD_SET_DIVIDEND);
                if(setDividend[0] != fData.setDividend[0]) {
                    rec.append(setDividend[0]);
                }
                rec.append(seperator);

                if(setDividend[1] != fData.setDividend[1]) {
                    rec.append(setDividend[1]);
                }
                rec.append(seperator);

                if(setDividend[2] != fData.setDividend[2]) {
                    rec.append(setDividend[2]);
                }
                rec.append(seperator);

                if(setDividend[3] != fData.setDividend[3]) {
                    rec.append(setDividend[3]);
                }
                rec.append(seperator);
                isUpdated = true;
            }
            if(setSplitFactor.length > 0 && !Arrays.equals(setSplitFactor, fData.setSplitFactor)){
                rec.append("\u0019").append(BATE_FD_SET_SPLIT_FACTOR);
                if(setSplitFactor[0] != fData.setSplitFactor[0]) {
                    rec.append(setSplitFactor[0]);
                }
                rec.append(seperator);

                if(setSplitFactor[1] != fData.setSplitFactor[1]) {
                    rec.append(setSplitFactor[1]);
                }
                rec.append(seperator);

                if(setSplitFactor[2] != fData.setSplitFactor[2]) {
                    rec.append(setSplitFactor[2]);
                }
                rec.append(seperator);
                isUpdated = true;
            }
            if(setSplitFactorDate.length > 0 && !Arrays.equals(setSplitFactorDate, fData.setSplitFactorDate)){
                rec.append("\u0019").append(BATE_FD_SET_SPLIT_FACTOR_DATE);
                if(setSplitFactorDate[0] != null && !setSplitFactorDate[0].equals(fData.setSplitFactorDate[0])) {
                    rec.append(setSplitFactorDate[0]);
                }
                rec.append(seperator);

                if(setSplitFactorDate[1] != null && !setSplitFactorDate[1].equals(fData.setSplitFactorDate[1])) {
                    rec.append(setSplitFactorDate[1]);
                }
                rec.append(seperator);

                if(setSplitFactorDate[2] != null && !setSplitFactorDate[2].equals(fData.setSplitFactorDate[2])) {
                    rec.append(setSplitFactorDate[2]);
                }
                rec.append(seperator);
                isUpdated = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(isUpdated)
            return rec.toString();
        else
            return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
