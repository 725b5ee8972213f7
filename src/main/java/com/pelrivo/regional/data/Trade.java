package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

public class Trade implements Serializable,Cloneable {

	private static final long serialVersionUID = 751362480008L;
	public String symbol = null;
	public String exchange = null;
	public String exchangeCode = null;
	public String tradeTime = null; // Trade time
	public float tradePrice = -1;
	public int adjTradeQuantity = -1;
	public int tradeQuantity = -1;
	public float vwap = -1;
	public int sequance = 0;
	public int originalSequance =0;
	public float netChange = Float.POSITIVE_INFINITY;
	public float percentChange = Float.POSITIVE_INFINITY;
	public int isOddLotTrade = 0;
	public int splits = 0;
	public int tradeType = 0;

	public int decimalCorrFactor = 1;
	public int instrumentType = 0;

	public String sellerCode = null;
	public String sellerType = null;
	public String buyerCode = null;
	public String buyerType = null;
	public char transactionType = 'N';
	public String ticketNumber = null;
	public String sellOrderNumber = null;
	public String buyOrderNumber = null;
	public String marketID = "NA";
    public String marketCenter=null;
	// BaseTradeData

	public final static char BATE_SPLITS = 'B';
	public final static char BATE_CHANGE = 'C';
	public final static char BATE_TIME = 'D';
	public final static char BATE_SEQUENCE = 'E';
	public final static char BATE_PCT_CHANGE = 'F';
	public final static char BATE_PRICE = 'G';
	public final static char BATE_QTY = 'H';
	public final static char BATE_ODDLOT = 'I';
	public final static char BATE_TICKET_NO = 'K';
	public final static char BATE_SELL_ORDER_NO = 'L';
	public final static char BATE_BUY_ORDER_NO = 'M';
	public final static char BATE_MARKET_ID = 'N';
	public final static char BATE_VWAP = 'O';
	public final static char BATE_MARKET_CENTER = 'P';
	public final static char BATE_SELLER_CODE = 'Q';
	public final static char BATE_SELLER_TYPE = 'R';
	public final static char BATE_BUYER_CODE = 'S';
	public final static char BATE_BUYER_TYPE = 'T';
	public final static char BATE_TRANSACTION_TYPE = 'U';
	public final static char BATE_ADJ_QTY = 'V';	
	public final static char BATE_ORIGINAL_SEQUENCE = 'X';
	public final static char BATE_TRADE_TYPE = 'Y';	

	public Trade() {
	}

	public Trade(int decimalCorrFactor){
		this();
		this.decimalCorrFactor=decimalCorrFactor;
	}
	public Trade(String sExchange, String sExchangeCode, String sSymbol,
			int decCorrFactor, int instType) {

		exchange = sExchange;
		exchangeCode = sExchangeCode;
		symbol = sSymbol;
		decimalCorrFactor = decCorrFactor;
		instrumentType = instType;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void processFrame(String[] data) throws Exception {
		if (data == null)
			return;

		splits = 1;
		isOddLotTrade = 0;

		for (int i = 0; i < data.length; i++) {
			if (data[i] == null || data[i].length() <= 1)
				continue;
			char tag = data[i].charAt(0);
			switch (tag) {

			case BATE_SPLITS:
				splits = Integer.parseInt(data[i].substring(1));
				break;

            case BATE_ORIGINAL_SEQUENCE:
            	originalSequance = (int)Constants.getLong(data[i].substring(1));
				break;
				
			case BATE_CHANGE:
				netChange = (float) Constants.getDouble(data[i].substring(1));
				break;

			case BATE_TIME:
				tradeTime = data[i].substring(1);
				break;

			case BATE_SEQUENCE:
				sequance = (int)Constants.getLong(data[i].substring(1));
				break;

			case BATE_PCT_CHANGE:
				percentChange = (float) Constants.getDouble(data[i]
						.substring(1));
				break;

			case BATE_PRICE:
				tradePrice = (float) Constants.getDouble(data[i].substring(1));
				break;

			case BATE_QTY:
				tradeQuantity = (int)Constants.getLong(data[i].substring(1));
				break;

			case BATE_ODDLOT:
				isOddLotTrade = Integer.parseInt(data[i].substring(1));
				break;

			case BATE_TICKET_NO:
				ticketNumber = data[i].substring(1);
				break;

			case BATE_SELL_ORDER_NO:
				sellOrderNumber = data[i].substring(1);
				break;

			case BATE_BUY_ORDER_NO:
				buyOrderNumber = data[i].substring(1);
				break;

			case BATE_MARKET_ID:
				marketID =  data[i].substring(1);
				break;

			case BATE_VWAP:
				vwap = (float) Constants.getDouble(data[i].substring(1));
				break;

			case BATE_SELLER_CODE:
				sellerCode = data[i].substring(1);
				break;

			case BATE_SELLER_TYPE:
				sellerType = data[i].substring(1);
				break;

			case BATE_BUYER_CODE:
				buyerCode = data[i].substring(1);
				break;

			case BATE_BUYER_TYPE:
				buyerType = data[i].substring(1);
				break;

			
			case BATE_TRANSACTION_TYPE:
				transactionType = data[i].substring(1).charAt(0);
				break;
				
			case BATE_ADJ_QTY:
				adjTradeQuantity = (int)Constants.getLong(data[i].substring(1));
				break;
            case BATE_TRADE_TYPE:
                 tradeType = Integer.parseInt(data[i].substring(1));
                 break;
			}
		}
	}

    public void processFrame(Trade prevTrade) {

		if (prevTrade == null) {
			return;
		}

		if (this.netChange == Double.POSITIVE_INFINITY) {
			this.netChange = prevTrade.netChange;
		}
		if (this.tradeTime == null) {
			this.tradeTime = prevTrade.tradeTime;
		}
		if (this.percentChange == Double.POSITIVE_INFINITY) {
			this.percentChange = prevTrade.percentChange;
		}
		if (this.tradePrice == -1) {
			this.tradePrice = prevTrade.tradePrice;
		}
		if (this.tradeQuantity == -1) {
			this.tradeQuantity = prevTrade.tradeQuantity;
		}
		if (this.buyerCode == null) {
			this.buyerCode = prevTrade.buyerCode;
		}
		if (this.sellerCode == null) {
			this.sellerCode = prevTrade.sellerCode;
		}
		if (this.buyerType == null) {
			this.buyerType = prevTrade.buyerType;
		}
		if (this.sellerType == null) {
			this.sellerType = prevTrade.sellerType;
		}
		if (this.ticketNumber == null) {
			this.ticketNumber = prevTrade.ticketNumber;
		}
		if (this.buyOrderNumber == null) {
			this.buyOrderNumber = prevTrade.buyOrderNumber;
		}
		if (this.sellOrderNumber == null) {
			this.sellOrderNumber = prevTrade.sellOrderNumber;
		}
		if (this.transactionType == 'N') {
			this.transactionType = prevTrade.transactionType;
		}
		if (this.vwap == -1) {
			this.vwap = prevTrade.vwap;
		}
	}
    
	

	public String getFrame(String sData) {
		StringBuilder rec = new StringBuilder();
		rec.append(Short.valueOf((short) 2));
		rec.append("\u0002");
		rec.append(Short.valueOf((short) 2));
		rec.append("\u001c");
		if(exchangeCode != null){
			rec.append(Short.valueOf((short) 6));
			rec.append("\u0002");
			rec.append(this.exchangeCode);
			rec.append("\u001c");
		}
		rec.append(Short.valueOf((short) 5));
		rec.append("\u0002");
		rec.append(this.exchange);
		rec.append("\u001c");
		rec.append(Short.valueOf((short) 1));
		rec.append("\u0002");
        rec.append(this.symbol);
        rec.append("\u001c");
        rec.append(Short.valueOf((short) 10));
		rec.append("\u0002");
        rec.append(Integer.valueOf(this.instrumentType));
        rec.append("\u001c");

		if (decimalCorrFactor != 1) {
			rec.append(Short.valueOf((short) 11));
			rec.append("\u0002");
			rec.append(Integer.valueOf(this.decimalCorrFactor));
			rec.append("\u001c");
		}

        if(marketCenter!=null){
            rec.append(Short.valueOf((short) 12));
            rec.append("\u0002");
            rec.append(this.marketCenter);
            rec.append("\u001c");
        }
        rec.append(Short.valueOf((short) 3));
        rec.append("\u0002");
        rec.append(sData);
        return rec.toString(); 
    }
    /**
	 *Trade(All Trades)
	 */
	public String getFrame(int iTradeType, Trade trade,
	    boolean forSatellite) {
        boolean isSnapShot = trade == null;

        StringBuilder rec = new StringBuilder();
        
        rec.append(Short.valueOf((short) 2));
        rec.append("\u0002");
        rec.append(Integer.valueOf(iTradeType));
        rec.append("\u001c");
        

	    if (forSatellite) {
            rec.append(Short.valueOf((short) 5));
            rec.append("\u0002");
	        rec.append(this.exchange);
            rec.append("\u001c");
	        rec.append(Short.valueOf((short) 1));
            rec.append("\u0002");
	        rec.append(this.symbol);
            rec.append("\u001c");
		}
        else if(isSnapShot ){
			if(exchangeCode != null){
				rec.append(Short.valueOf((short) 6));
				rec.append("\u0002");
				rec.append(this.exchangeCode);
				rec.append("\u001c");
			}
			rec.append(Short.valueOf((short) 5));
			rec.append("\u0002");
			rec.append(this.exchange);
			rec.append("\u001c");

			rec.append(Short.valueOf((short) 1));
			rec.append("\u0002");
			rec.append(this.symbol);
			rec.append("\u001c");
		}else{
			if(exchangeCode != null){
				rec.append(Short.valueOf((short) 6));
				rec.append("\u0002");
				rec.append(this.exchangeCode);
				rec.append("\u001c");
			}else{
				rec.append(Short.valueOf((short) 5));
				rec.append("\u0002");
				rec.append(this.exchange);
				rec.append("\u001c");
			}
			rec.append(Short.valueOf((short) 1));
			rec.append("\u0002");
			rec.append(this.symbol);
			rec.append("\u001c");
		}

        rec.append(Short.valueOf((short) 10));
		rec.append("\u0002");
        rec.append(Integer.valueOf(this.instrumentType));
        rec.append("\u001c");

		if (decimalCorrFactor != 1) {
			rec.append(Short.valueOf((short) 11));
			rec.append("\u0002");
			rec.append(Integer.valueOf(this.decimalCorrFactor));
			rec.append("\u001c");
		}

        if(marketCenter!=null){
            rec.append(Short.valueOf((short) 12));
            rec.append("\u0002");
            rec.append(this.marketCenter);
            rec.append("\u001c");
        }

        rec.append(Short.valueOf((short) 3));
        rec.append("\u0002");

        if(trade == null)
            trade =new Trade(decimalCorrFactor); // Dummy Trade

        rec.append(BATE_SEQUENCE);
        rec.append(Constants.get128String(this.sequance));
        rec.append("\u0019"); 
        
        rec.append(BATE_ORIGINAL_SEQUENCE);
        rec.append(Constants.get128String(this.originalSequance));

        
        if (this.splits > 1) {
            rec.append("\u0019");
           rec.append(BATE_SPLITS);
           rec.append(Integer.valueOf(this.splits));
        }
        if (this.netChange != trade.netChange) {
            rec.append("\u0019");
           rec.append(BATE_CHANGE);
            rec.append(Constants.get128String(this.netChange));
        }
        if (this.tradeTime != null && !this.tradeTime.equals(trade.tradeTime)) {
            rec.append("\u0019");
           rec.append(BATE_TIME);
            rec.append(this.tradeTime);
        }
        if (this.percentChange != trade.percentChange) {
            rec.append("\u0019");
           rec.append(BATE_PCT_CHANGE);
           rec.append(Constants.get128String(this.percentChange));
        }
        if (this.tradePrice != trade.tradePrice) {
            rec.append("\u0019");
           rec.append(BATE_PRICE);
            rec.append(Constants.get128String(this.tradePrice));
        }
        if (this.tradeQuantity != trade.tradeQuantity) {
            rec.append("\u0019");
           rec.append(BATE_QTY);
            rec.append(Constants.get128String(this.tradeQuantity));
        }
        if (this.isOddLotTrade > 0) {
            rec.append("\u0019");
           rec.append(BATE_ODDLOT);
           rec.append(Integer.valueOf(this.isOddLotTrade));

        }
        
        if (this.transactionType != trade.transactionType) {
            rec.append("\u0019");
           rec.append(BATE_TRANSACTION_TYPE);
           rec.append( this.transactionType);
        }
        
        if (this.vwap > 0 && this.vwap != trade.vwap) {
            rec.append("\u0019" + BATE_VWAP + Constants.get128String(this.vwap));
        }
        
       

        if (this.tradeType != trade.tradeType) {
            rec.append("\u0019");
           rec.append(BATE_TRADE_TYPE);
            rec.append(Integer.valueOf(this.tradeType));
        }
        
        if (iTradeType != 2) {
            if (this.sellerCode != trade.sellerCode) {
                rec.append("\u0019");
               rec.append(BATE_SELLER_CODE);
               rec.append( this.sellerCode);
            }
            if (this.sellerType != trade.sellerType) {
                rec.append("\u0019");
               rec.append(BATE_SELLER_TYPE);
               rec.append( this.sellerType);
            }
            if (this.sellOrderNumber != trade.sellOrderNumber) {
                rec.append("\u0019");
               rec.append(BATE_SELL_ORDER_NO);
                rec.append(this.sellOrderNumber);
            }
            if (this.buyerCode != trade.buyerCode) {
                rec.append("\u0019");
               rec.append(BATE_BUYER_CODE);
               rec.append( this.buyerCode);
            }
            if (this.buyerType != trade.buyerType) {
                rec.append("\u0019");
               rec.append(BATE_BUYER_TYPE);
               rec.append( this.buyerType);
            }
            if (this.buyOrderNumber != trade.buyOrderNumber) {
                rec.append("\u0019");
               rec.append(BATE_BUY_ORDER_NO);
                rec.append(this.buyOrderNumber);
            }
            if (this.ticketNumber != trade.ticketNumber) {
                rec.append("\u0019");
               rec.append(BATE_TICKET_NO);
                rec.append(this.ticketNumber);
            }
            if (this.marketID != trade.marketID) {
                rec.append("\u0019");
               rec.append(BATE_MARKET_ID);
                rec.append(this.marketID);
            }

        }

        return rec.toString();
    }
   

	public String getFrame() {
		StringBuilder rec = new StringBuilder();

		rec.append(this.symbol + ",");
		rec.append(this.tradeTime + ",");
		rec.append((float) this.tradePrice / this.decimalCorrFactor + ",");
		rec.append(this.tradeQuantity + ",");
		rec.append((float) this.netChange / this.decimalCorrFactor + ",");
		rec.append((float) this.percentChange / this.decimalCorrFactor + ",");
		rec.append(this.isOddLotTrade + ",");

		if (this.ticketNumber == null) {
			rec.append(",");
		} else {
			rec.append(this.ticketNumber + ",");
		}

		if (this.buyOrderNumber == null) {
			rec.append(",");
		} else {
			rec.append(this.buyOrderNumber + ",");
		}

		if (this.sellOrderNumber == null) {
			rec.append(",");
		} else {
			rec.append(this.sellOrderNumber + ",");
		}

		if (this.marketID == null) {
			rec.append(",");
		} else {
			rec.append(this.marketID + ",");
		}
        if (vwap >= 0)
          rec.append(vwap+",");
        else
        	rec.append("0"+",");
        if(transactionType == 'N'){
            rec.append(",");
        }else{
            rec.append(transactionType +",");
        }
		
		if (this.buyerCode != null) {
			rec.append(this.buyerCode + ",");
		}else{
			rec.append(",");
		}

		if (this.sellerCode != null) {
			rec.append(this.sellerCode + ",");
		}else{
			rec.append(",");
		}

		if (this.buyerType != null) {
			rec.append(this.buyerType + ",");
		}else{
			rec.append(",");
		}

		if (this.sellerType != null) {
			rec.append(this.sellerType + ",");
		}else{
			rec.append(",");
		}
		rec.append(this.instrumentType + ",");
		rec.append("\r\n");

		return rec.toString();
	}

	public float getDecimalCorrectedTradePrice() {
		return ((float) this.tradePrice / this.decimalCorrFactor);
	}

	public float getDecimalCorrectedVwap() {
		return ((float) this.vwap / this.decimalCorrFactor);
	}

	public float getDecimalCorrectedNetChange() {
		return ((float) this.netChange / this.decimalCorrFactor);
	}

	public float getDecimalCorrectedPercentChange() {
		return ((float) this.percentChange / this.decimalCorrFactor);
	}
}// end of class
