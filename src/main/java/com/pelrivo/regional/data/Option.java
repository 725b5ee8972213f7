package com.pelrivo.regional.data;

import com.pelrivo.intl.common.Transaction;
import com.pelrivo.regional.system.Constants;

import java.io.Serializable;

/**
 * Data class to store OV details
 * 
 * 
 */
public class Option implements Serializable, Cloneable{
    private static final long serialVersionUID = 751362480020L;

    public String symbol = null; //1
    public String exchange = null; //5
    public String exchangeCode = null; //6
	public String currency = null; //B
	public int volume = -1; //D
	public String tradeTime = null; //E
	public float tradePrice = -1; //F
	public int lastTradeQuantity = -1; //G
	public float prevTradePrice = -1; 
	public float high = -1; //L
	public float low = -1; //M
	public float netChange = Float.POSITIVE_INFINITY;  //N
	public float percentChange = Float.POSITIVE_INFINITY;  //O
	public float previousClosed = -1;   //P
	public float todaysOpen = -1; //R
	public float todaysClose = -1; //Q

    public float bestAskPrice = -1; //m
    public int bestAskQuantity = -1; //n
    public float bestBidPrice = -1; //o
    public int bestBidQuantity = -1; //p
    
    public int openInterest = 0;
    public String expirationDate = null;
    public float strikePrice = 0;
    public String equitySymbol = null;
    public float contractHigh = 0;
    public float contractLow = 0;
    public int decimalCorrFactor = 1;
    
    public static final char BATE_CURRENCY ='B';
    public static final char BATE_TURNOVER ='C';
    public static final char BATE_VOLUME ='D';
    public static final char BATE_TRADE_TIME ='E';
    public static final char BATE_TRADE_PRICE ='F';
    public static final char BATE_TRADE_QTY ='G';
    public static final char BATE_TRADE_TICK ='H';
    public static final char BATE_NO_OF_TRADES ='I';
    public static final char BATE_LAST_TRADED_DATE ='J';
    public static final char BATE_LAST_TRADED_PRICE ='K';
    public static final char BATE_HIGH ='L';
    public static final char BATE_LOW ='M';
    public static final char BATE_CHANGE ='N';
    public static final char BATE_PCT_CHANGE ='O';
    public static final char BATE_PREV_CLOSED ='P';
    public static final char BATE_CLOSE ='Q';
    public static final char BATE_OPEN ='R';
    public static final char BATE_AVG_PRICE ='S';
    public static final char BATE_AVG_VOLUME ='T';
    public static final char BATE_MAX_PRICE ='U';
    public static final char BATE_MIN_PRICE ='V';
    public static final char BATE_52WK_HIGH ='W';//52 week high
    public static final char BATE_52WK_HIGH_DATE ='X';//date on which 52 week high was achieved
    public static final char BATE_52WK_LOW ='Y';//52 week low
    public static final char BATE_52WK_LOW_DATE ='Z';//date on which 52 week low was achieved
    public static final char BATE_PER ='a';
    public static final char BATE_MARKETCAP ='b';
    public static final char BATE_YEILD ='c';
    public static final char BATE_FACE_VALUE ='d';
    public static final char BATE_LISTED_SHARES ='e';
    public static final char BATE_PAID_SHARES ='f';
    public static final char BATE_COUPON_VALUE ='g';
    public static final char BATE_COUPON_DATE ='h';//date on which last coupon payment was made
    public static final char BATE_NET_PROFIT ='i';
    public static final char BATE_NET_PROFIT_DATE ='j';//date on which net profit achieved
    public static final char BATE_SYMBOL_EPS ='k';
    public static final char BATE_PRV_CLOSE_DATE ='l';//previous close date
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
    public static final char BATE_DEPTH_ASK_QTY ='8';
    public static final char BATE_DEPTH_BID_QTY ='9';
    public static final char BATE_DEPTH_BIDASK_QTY =':';
    public static final char BATE_DEPTH_ASK_BROKER =';';
    public static final char BATE_DEPTH_BID_BROKER ='<';
    public static final char BATE_DEPTH_BIDASK_BROKER ='=';
    public static final char BATE_DEPTH_COUNT ='>';
    public static final char BATE_ISIN_CODE ='#';
    public static final char BATE_OPEN_INTEREST='$';
    public static final char BATE_EXPIRATION_DATE='%';
    public static final char BATE_STRIKE_PRICE='&';
    public static final char BATE_EQUITY_SYMBOL='*';
    public static final char BATE_CONTRACT_HIGH='+';
    public static final char BATE_CONTRACT_LOW='-';
    
    public boolean isUpdated = false;

    /**
     * Constructor
     * 
     */
    public Option() {
    }
    
    public Option(String sExchange, String sExchangeCode, String sSymbol) {
    	exchange = sExchange;
    	exchangeCode = sExchangeCode;
    	symbol = sSymbol;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException{
    	return super.clone();
    }
    
    public void processFrame(int iMsgType, String data[]) throws Exception {
 		if (data == null ) return;
 		char tag;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null || data[i].length() <= 1) continue;
            tag = data[i].charAt(0);
            switch (tag) {
                case BATE_CURRENCY:
					currency = data[i].substring(1);
                    break;
                case BATE_VOLUME:
                    volume = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_TRADE_TIME:
                    tradeTime = data[i].substring(1);
                    break;
                case BATE_OPEN_INTEREST:
                    openInterest = (int) Constants.getLong(data[i].substring(1));
                    break;
                case BATE_EXPIRATION_DATE:
                    expirationDate = data[i].substring(1);
                    break;
                case BATE_STRIKE_PRICE:
                    strikePrice = (float)Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_EQUITY_SYMBOL:
                    equitySymbol = data[i].substring(1);
                    break;
                case BATE_CONTRACT_HIGH:
                    contractHigh = (float)Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_CONTRACT_LOW:
                    contractLow = (float)Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_TRADE_PRICE:
                    tradePrice = (float) Constants.getDouble(data[i].substring(1));
                    break;
                case BATE_TRADE_QTY:
                    lastTradeQuantity = (int) Constants.getLong(data[i].substring(1));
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
                	bestBidQuantity =(int) Constants.getLong(data[i].substring(1));
                    break;
            }//end:switch
        } //end:for
        isUpdated = true;
	}
    
    /**
     * set fields from OV search response
     * 
     * @param dataSet
     */
    public void setOption(String dataSet[]) {
    	int count = 2;
        char type;
        
        try {	
	        type = getFieldType(dataSet[count]);
	        if(type == 'A'){
	            currency = dataSet[count].substring(1);
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
			
			if(type == 'B'){
				count ++;
				type = getFieldType(dataSet[count]);
			}
			
			if(type == 'C'){
				count ++;
				type = getFieldType(dataSet[count]);
			}
			
	 		//best Ask
	        if(type == 'D'){
	            bestAskPrice = Float.parseFloat(dataSet[count].substring(1));
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
	        if(type == 'E'){
	            bestAskQuantity = Transaction.getQuantity(dataSet[count]);
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
	        
	        //best bid
	        if(type == 'F'){
	            bestBidPrice = Float.parseFloat(dataSet[count].substring(1));
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
	        if(type == 'G'){
	            bestBidQuantity = Transaction.getQuantity(dataSet[count]);
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
	    	if(type == 'H'){
	            tradePrice = Float.parseFloat(dataSet[count].substring(1));
	            count ++;
	            type = getFieldType(dataSet[count]);
	        }
	    	if(type == 'I'){
				lastTradeQuantity = Transaction.getQuantity(dataSet[count]);
	            
	            count ++;
	            type = getFieldType(dataSet[count]);
			}
	    	if(type == 'J'){
				tradeTime = dataSet[count].substring(1);
	            count ++;
	            type = getFieldType(dataSet[count]);
			}
			
			if(type == 'K'){
				//this is actually net change. 
				netChange = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			
			if(type == 'L'){
				//todays volume
				volume = (int)Transaction.getVolume(dataSet[count]);
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'M'){
				//todays open
				todaysOpen = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'N'){
				high = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'O'){
				low = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'P'){
				todaysClose = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'Q'){
				//if trade price is not set till now, we use this value as trade price
				if(tradePrice <= 0){ 
					tradePrice = Float.parseFloat(dataSet[count].substring(1));
				}
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'R'){
				count++;
				type = getFieldType(dataSet[count]);
			}
			
			if(type == 'S'){
				previousClosed = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'T'){
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'U'){
				openInterest = Integer.parseInt(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'V'){
				expirationDate = dataSet[count].substring(1);
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'W'){
				strikePrice = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'X'){
				equitySymbol = dataSet[count].substring(1);
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'Y'){
				contractHigh = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == 'Z'){
				contractLow = Float.parseFloat(dataSet[count].substring(1));
				count++;
				type = getFieldType(dataSet[count]);
			}
			if(type == '['){
				count++;
				type = getFieldType(dataSet[count]);
			}
        }catch(Exception e){
        }
        isUpdated = true;
    }
    
    public String getFrame(Option oldOption, boolean forSatellite, boolean forZip) {
    	boolean isSnapShot = (oldOption == null)?true:false;
    	boolean isUpdated = false;
    	com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder("2\u000217\u001c");
        if(forSatellite){
        	rec.append("5\u0002" + exchange + "\u001c");
        	
        	rec.append("1\u0002" + symbol + "\u001c");
        }else if(isSnapShot){
        	if(exchangeCode != null){
		        rec.append("6\u0002" + exchangeCode + "\u001c");
        	}
            rec.append("5\u0002" + exchange + "\u001c");
            
            rec.append("1\u0002" + symbol+ "\u001c");
        }else if(exchangeCode != null){
	        rec.append("6\u0002" + exchangeCode + "\u001c");
	        
	        rec.append("1\u0002" + symbol+ "\u001c");
        }else{
        	rec.append("5\u0002" + exchange + "\u001c");
        	
        	rec.append("1\u0002" + symbol+ "\u001c");
        }
        
        if(decimalCorrFactor != 1){
        	rec.append(Short.valueOf((short)11));
	        rec.append("\u0002");
	        rec.append(Integer.valueOf((int)decimalCorrFactor));
	        rec.append("\u001c");
        }
        
        rec.append("3\u0002");
		if(oldOption == null){
			oldOption = new Option();
		}
		if(currency != null && !currency.equals(oldOption.currency)) {
			rec.append('\u0019' + "" + BATE_CURRENCY+ currency); isUpdated = true;
		}
		if(volume != oldOption.volume){
            rec.append('\u0019' + "" + BATE_VOLUME+Constants.get128String(volume)); isUpdated = true;
		}
		if(tradeTime != null && !tradeTime.equals(oldOption.tradeTime)){
            rec.append('\u0019' + "" + BATE_TRADE_TIME+tradeTime); isUpdated = true;
		}
		if(tradePrice != oldOption.tradePrice){
            rec.append('\u0019' + "" + BATE_TRADE_PRICE+Constants.get128String(tradePrice)); isUpdated = true;
		}else if(forZip){
			if(tradePrice == -1){
                rec.append('\u0019' + "" + BATE_TRADE_PRICE+Constants.get128String(0.0)); 
	        }else{
                rec.append('\u0019' + "" + BATE_TRADE_PRICE+Constants.get128String(tradePrice)); 
	        }
			isUpdated = true;
		}
		if(lastTradeQuantity != oldOption.lastTradeQuantity){
            rec.append('\u0019' + "" + BATE_TRADE_QTY+Constants.get128String(lastTradeQuantity)); isUpdated = true;
		}
		if(high != oldOption.high) {
            rec.append('\u0019' + "" + BATE_HIGH+Constants.get128String(high)); isUpdated = true;
		}
		if(low != oldOption.low){
            rec.append('\u0019' + "" + BATE_LOW+Constants.get128String(low)); isUpdated = true;
        }
		if(netChange != oldOption.netChange){
            rec.append('\u0019' + "" + BATE_CHANGE+Constants.get128String(netChange)); isUpdated = true;
		}
		if(percentChange != oldOption.percentChange){
            rec.append('\u0019' + "" + BATE_PCT_CHANGE+Constants.get128String(percentChange)); isUpdated = true;
		}
		if(previousClosed != oldOption.previousClosed){
            rec.append('\u0019' + "" + BATE_PREV_CLOSED+Constants.get128String(previousClosed)); isUpdated = true;
		}
		if(todaysClose != oldOption.todaysClose){
            rec.append('\u0019' + "" + BATE_CLOSE+Constants.get128String(todaysClose)); isUpdated = true;
		}
		if(todaysOpen != oldOption.todaysOpen){
            rec.append('\u0019' + "" + BATE_OPEN+Constants.get128String(todaysOpen)); isUpdated = true;
		}
		if(bestAskPrice != oldOption.bestAskPrice){
            rec.append('\u0019' + "" + BATE_BEST_ASK+Constants.get128String(bestAskPrice)); isUpdated = true;
		}
		if(bestAskQuantity != oldOption.bestAskQuantity){
            rec.append('\u0019' + "" + BATE_BEST_ASK_QTY+Constants.get128String(bestAskQuantity)); isUpdated = true;
		}
		if(bestBidPrice != oldOption.bestBidPrice){
            rec.append('\u0019' + "" + BATE_BEST_BID+Constants.get128String(bestBidPrice)); isUpdated = true;
		}
		if(bestBidQuantity != oldOption.bestBidQuantity){
            rec.append('\u0019' + "" + BATE_BEST_BID_QTY+Constants.get128String(bestBidQuantity)); isUpdated = true;
		}
		if(openInterest != oldOption.openInterest){
			rec.append('\u0019' + "" + BATE_OPEN_INTEREST+Constants.get128String(openInterest)); isUpdated = true;
		}
		if(expirationDate != null  && !expirationDate.equals(oldOption.expirationDate)){
			rec.append('\u0019' + "" + BATE_EXPIRATION_DATE+expirationDate); isUpdated = true;
		}
		if(strikePrice != oldOption.strikePrice){
			rec.append('\u0019' + "" + BATE_STRIKE_PRICE+Constants.get128String(strikePrice)); isUpdated = true;
		}
		if(equitySymbol != null  && !equitySymbol.equals(oldOption.equitySymbol)){
			rec.append('\u0019' + "" + BATE_EQUITY_SYMBOL+equitySymbol); isUpdated = true;
		}
		if(contractHigh != oldOption.contractHigh){
			rec.append('\u0019' + "" + BATE_CONTRACT_HIGH+Constants.get128String(contractHigh)); isUpdated = true;
		}
		if(contractLow != oldOption.contractLow){
			rec.append('\u0019' + "" + BATE_CONTRACT_LOW+Constants.get128String(contractLow)); isUpdated = true;
		}
		if(isUpdated)
			return rec.toString();
		return null;
    }
    
    private char getFieldType(String field) throws Exception{
        if(field == null){
            throw new Exception();
        }
        return field.charAt(0);        
    }
    
    public void intlInit(){
    	volume = 0;
    	tradeTime = null;
    	tradePrice = 0;
    	lastTradeQuantity = 0;
    	prevTradePrice = 0;
    	high = 0;
    	low = 0;
    	netChange = 0;
    	percentChange = 0;
    	todaysOpen = 0;
    	todaysClose = 0;
        isUpdated = true;
    }
}
