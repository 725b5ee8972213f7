package com.pelrivo.regional.data;

/**
 * Data class to store OO details
 * 
 *
 */
public class OptionList{
    public String sSymbol = null;
    public String sExchange = null;
    public String sExchangeCode = null;
    public String sMarketCenter = null;
    public int iChainType = 0;
    public String sMonth = null; 
    public String sReqMonth = null; 
    public String sMonthList = null;
    public String sOptionList = null;
    public String sViewTypeList = null;
    public String sBaseExchange = null;
    public int iViewType = -1;
    public int iInstrType = 0;
    public int iBaseInstrType = 0;
    public String sExpDatePart = null;
    
    public static final char BATE_MONTH         = 'C';
    public static final char BATE_VIEW_TYPE     = 'D';
    public static final char BATE_MONTH_LIST    = 'c';
    public static final char BATE_VIEW_TYPE_LIST= 'd';
    public static final char BATE_OPTION_LIST   = 'e';
    public static final char BATE_CHAIN_TYPE   = 'g';
    public static final char BATE_BASE_EXCHANGE= 'h';
    public static final char BATE_REQUESTED_MONTH= 'i';
    public static final char BATE_BASE_INSTR_TYPE = 'j';
    public static final char BATE_EXP_DATE_PART = 'k';
    
    /**
     * @param exchange
     * @param exchangeCode
     * @param symbol
     * @param iInstType
     */
    public OptionList(String exchange, String exchangeCode, String symbol, int iInstType) {
        this.sExchange = exchange;
        this.sExchangeCode = exchangeCode;
        this.sSymbol = symbol;
        this.iInstrType = iInstType;
    }

    /**
     * @param sData
     */
    public void processFrame(String sData) {
        init();
        String data[] = sData.split("\u0019");
        char tag;
        for (int i = 0; i < data.length; i++) {
            try {
                if (data[i] == null || data[i].length() <= 1) continue;
                tag = data[i].charAt(0);
                switch (tag) {
                case BATE_CHAIN_TYPE:
                    iChainType = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_MONTH:
                    sMonth = data[i].substring(1);
                    break;
                case BATE_REQUESTED_MONTH:
                    sReqMonth = data[i].substring(1);
                    break;
                case BATE_MONTH_LIST:
                    sMonthList = data[i].substring(1);
                    break;
                case BATE_OPTION_LIST:
                    sOptionList = data[i].substring(1);
                    break;
                case BATE_VIEW_TYPE:
                    iViewType = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_VIEW_TYPE_LIST:
                    sViewTypeList = data[i].substring(1);
                    break;
                case BATE_BASE_EXCHANGE:
                    sBaseExchange = data[i].substring(1);
                    break;
                case BATE_BASE_INSTR_TYPE:
                	iBaseInstrType = Integer.parseInt(data[i].substring(1));
                    break;
                case BATE_EXP_DATE_PART:
                	sExpDatePart = data[i].substring(1);
                    break;
                }// end:switch
            } catch (Exception ex) { }
        }// end:for
        data = null;
    }

    /*
     * intialize prev data before updating from new frame
     */
    private void init() {
        sMarketCenter = null;
        iChainType = 0;
        sMonth = null;
        sReqMonth = null;
        sMonthList = null;
        sOptionList = null;
        sViewTypeList = null;
        sBaseExchange = null;
        sExpDatePart = null;
        iViewType = -1;
    }
    
    /**
     * builds the option list frame
     * @return
     */
    public String getFrame() {
        com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder();
        rec.append(Short.valueOf((short)2));
        rec.append("\u0002"); rec.append(Short.valueOf((short)112));rec.append("\u001c");
        if(sExchangeCode != null){
        	rec.append(Short.valueOf((short)6));
	        rec.append("\u0002");rec.append(sExchangeCode);rec.append("\u001c");
        }
        rec.append(Short.valueOf((short)5));
        rec.append("\u0002");rec.append(sExchange);rec.append("\u001c");

        rec.append(Short.valueOf((short)1));
        rec.append("\u0002");rec.append(sSymbol);rec.append("\u001c");
        
        rec.append(Short.valueOf((short)10));
        rec.append("\u0002");rec.append(Integer.valueOf(iInstrType));rec.append("\u001c");
        
        rec.append(Short.valueOf((short)3));
        rec.append("\u0002");
        
        rec.append("\u0019");rec.append(BATE_BASE_EXCHANGE);rec.append(this.sBaseExchange);
        rec.append("\u0019");rec.append(BATE_CHAIN_TYPE);rec.append(Integer.valueOf(this.iChainType));
        rec.append("\u0019");rec.append(BATE_MONTH);rec.append(this.sMonth);
        rec.append("\u0019");rec.append(BATE_MONTH_LIST);rec.append(this.sMonthList);
        rec.append("\u0019");rec.append(BATE_OPTION_LIST);rec.append(this.sOptionList);
        rec.append("\u0019");rec.append(BATE_VIEW_TYPE);rec.append(Integer.valueOf(this.iViewType));
        rec.append("\u0019");rec.append(BATE_VIEW_TYPE_LIST);rec.append(this.sViewTypeList);
        rec.append("\u0019");rec.append(BATE_REQUESTED_MONTH);rec.append(this.sReqMonth);
        rec.append("\u0019");rec.append(BATE_BASE_INSTR_TYPE);rec.append(Integer.valueOf(this.iBaseInstrType));
        rec.append("\u0019");rec.append(BATE_EXP_DATE_PART);rec.append(this.sExpDatePart);

        return rec.toString();
    }
}
