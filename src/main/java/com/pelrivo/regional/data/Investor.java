package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

public class Investor implements Serializable, Cloneable {
    public String exchange = null; //Exchange
    public String exchangeCode = null; //Exchange code dynamically prepended to the record
    public String investorType = null; //investor Type 
    public double buyValue = 0; //buyValue
    public double sellValue = 0; //sellValue
    public double netValue = Double.POSITIVE_INFINITY; //netValue
    public double buyPerc = 0; //buyPercentage
    public double sellPerc = 0; //sellPercentage
    public double totPerc = 0; //totalPercentage
    public String updateDateTime = null; //Update time for investor information
    public final static char BATE_INVESTOR_TYPE = 'A'; //Incoming field specific for market data messages.
    public final static char BATE_BUY_VAL = 'B'; //Incoming field specific for market data messages.
    public final static char BATE_SELL_VAL = 'C'; //Incoming field specific for market data messages.
    public final static char BATE_NET_VAL = 'D'; //Incoming field specific for market data messages.
    public final static char BATE_BUY_PERC = 'E'; //Incoming field specific for market data messages.
    public final static char BATE_SELL_PERC = 'F'; //Incoming field specific for market data messages.
    public final static char BATE_TOT_PERC = 'G'; //Incoming field specific for market data messages.
    public final static char BATE_UPDATE_TIME = 'H'; //Incoming field specific for market data messages.
    public boolean isUpdated = false; //Set to true by init()

    public Investor(String sExchange, String sSymbol) {
        this.exchange = sExchange;
        this.investorType = sSymbol;
    }

    public Investor() {
    }

    public void init() {
        buyValue = 0;
        sellValue = 0;
        netValue = Double.POSITIVE_INFINITY;
        buyPerc = 0;
        sellPerc = 0;
        totPerc = 0;
        updateDateTime = null;
        isUpdated = true;
    }

    public void processFrame(String[] data) {
        char tag = 0;
        if (data == null) {
            return;
        }
        try {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == null || data[i].length() <= 1) {
                    continue;
                }
                tag = data[i].charAt(0);
                switch (tag) {
                    case BATE_INVESTOR_TYPE:
                        investorType = data[i].substring(1);
                        break;
                    case BATE_BUY_VAL:
                        buyValue = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_SELL_VAL:
                        sellValue = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_NET_VAL:
                        netValue = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_BUY_PERC:
                        buyPerc = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_SELL_PERC:
                        sellPerc = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_TOT_PERC:
                    	totPerc = Constants.getDouble(data[i].substring(1));
                        break;
                    case BATE_UPDATE_TIME:
                    	updateDateTime = data[i].substring(1);
                        break;
                }
            }//for
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds the record with the fields that differ from the given investor
     * (all set fields when it is null). Returns null if nothing changed.
     * */
    public String getFrame(Investor investor) {
        StringBuilder rec = null;
        boolean isUpdated = false;
        rec = new StringBuilder("2\u000222\u001c");
        try {
            if (exchangeCode != null) {
                rec.append("6\u0002" + exchangeCode + "\u001c");
            }
            rec.append("5\u0002" + exchange + "\u001c");
            rec.append("1\u0002" + investorType + "\u001c");
            rec.append("3\u0002");
            if (investor == null) {
                investor = new Investor();
            }
            if (investorType != null) {
            	if (!investorType.equals(investor.investorType)) {
            		rec.append("\u0019A" + investorType);
                	isUpdated = true;
				}
			}
            if (buyValue != investor.buyValue) {
            	rec.append("\u0019B" + Constants.get128String(buyValue));
            	isUpdated = true;
			}
            if (sellValue != investor.sellValue) {
            	rec.append("\u0019C" + Constants.get128String(sellValue));
            	isUpdated = true;
			}
            if (netValue != investor.netValue) {
            	rec.append("\u0019D" + Constants.get128String(netValue));
            	isUpdated = true;
			}
            if (buyPerc != investor.buyPerc) {
            	rec.append("\u0019E" + Constants.get128String(buyPerc));
            	isUpdated = true;
			}
            if (sellPerc != investor.sellPerc) {
            	rec.append("\u0019F" + Constants.get128String(sellPerc));
            	isUpdated = true;
			}
            if (totPerc != investor.totPerc) {
            	rec.append("\u0019G" + Constants.get128String(totPerc));
            	isUpdated = true;
			}
            if (updateDateTime != null) {
            	if (!updateDateTime.equals(investor.updateDateTime)) {
            		rec.append("\u0019H" + updateDateTime);
                	isUpdated = true;
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isUpdated) {
        	return rec.toString();
        }
        return null;
    }

    public String getString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("Investor Type    = ").append(investorType).append("\n");
    	sb.append("Buy Value        = ").append(buyValue).append("\n");
    	sb.append("Sell Value       = ").append(sellValue).append("\n");
    	sb.append("Net Value        = ").append(netValue).append("\n");
    	sb.append("Buy Percentage   = ").append(buyPerc).append("\n");
    	sb.append("Sell Percentage  = ").append(sellPerc).append("\n");
    	sb.append("Total Percentage = ").append(totPerc).append("\n");
    	sb.append("Updated Time     = ").append(updateDateTime).append("\n");
    	sb.append(" ");
        return sb.toString();
    }
    
    
    private char getFieldType(String field) throws Exception {
        if (field == null) {
            throw new Exception();
        } else {
            return field.charAt(0);
        }

    }

}
