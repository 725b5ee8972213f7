/*
 * Holds the latest market values for one symbol on one exchange, together with the price alerts
 * registered against it, and checks those alerts against the values. Feed data arrives through
 * setTradeData, setIndexData, setStockData, or update from another instance. compare then maps
 * each alert's field id to one stored value and tests it with the alert's criterion. Each match
 * moves into the caller's list and leaves the map, so it is not checked again unless added anew.
 * getRecord flattens the state into one comma-separated line.
 */
package com.pelrivo.regional.data;

import com.pelrivo.regional.alertmanager.alert.AlertDesc;
import com.pelrivo.regional.system.StringBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class AlertData {

	protected Hashtable properties;
	protected HashMap alerts;

	/**
	 * Identity of the instrument, set by the constructor and changed only through the setters
	 * below.
	 */
	private int type = -1;

	private String symbol = null;
	private String exchange = null;

	/**
	 * Market fields start at -1, and the two change fields at positive infinity; compare and
	 * getRecord read them as they stand until a setter or update fills them.
	 */
	private double lastPrice = -1;
	private long lastTradeQuantity = -1;
	private double netChange = Double.POSITIVE_INFINITY;
	private double percentChange = Double.POSITIVE_INFINITY;
	private double bestAskPrice = -1;
	private long bestAskQuantity = -1;
	private double bestBidPrice = -1;
	private long bestBidQuantity = -1;

	private final int LAST_PRICE = 1;
	private final int LAST_TRADEQUNTITY = 2;
	private final int NETCHANGE = 3;
	private final int PERCENTCHANGE = 9;

	private final int ASK_PRICE	  = 5;
	private final int ASK_QUNTITY = 4;
	private final int BID_PRICE   = 8;
	private final int BID_QUNTITY = 6;

	public AlertData(int type , String symbol , String exchange) {
		this.type = type;
		this.symbol = symbol;
		this.exchange = exchange;
		properties = new Hashtable();
		alerts     = new HashMap();
	}

	/**
	 * Alerts are keyed by their ID, so adding one with an existing ID replaces the earlier entry,
	 * exactly as updateAlert does.
	 */
	public void addAlerts(AlertDesc alertdesc) {
		alerts.put(alertdesc.getAlertID() ,  alertdesc);
	}

	public AlertDesc getAlertDesc(String alertID) {
		return (AlertDesc)alerts.get(alertID);
	}

	public AlertDesc removeAlert(String alertID) {
		 return (AlertDesc) alerts.remove(alertID);
	}

	public void updateAlert(AlertDesc alert){
		alerts.put(alert.getAlertID(), alert);
	}

	public void setTradeData(double lastPrice, long tradeQuantity, double netChange, double percentChange) {
		this.lastPrice				= lastPrice;
		this.lastTradeQuantity	= tradeQuantity;
		this.netChange				= netChange;
		this.percentChange 		= percentChange;
	}

	/**
	 * An index feed fills only the value and the two changes; quantity and bid/ask fields keep
	 * whatever they held before.
	 */
	public void setIndexData(double indexValue, double netChange, double pcntChange) {
		this.lastPrice = indexValue;
		this.netChange = netChange;
		this.percentChange = pcntChange;
	}

	public void setStockData(double tradePrice, long lastTradeQuantity, double netChange
			  , double percentChange, double bestAskPrice, long bestAskQuantity, double bestBidPrice
			  , long bestBidQuantity){

		this.lastPrice         	= tradePrice;
		this.lastTradeQuantity 	= lastTradeQuantity;
		this.netChange         	= netChange;
		this.percentChange 		= percentChange;
		this.bestAskPrice  		= bestAskPrice;
		this.bestAskQuantity 	= bestAskQuantity;
		this.bestBidPrice   		= bestBidPrice;
		this.bestBidQuantity 	= bestBidQuantity;
	}

	/**
	 * Copies only the eight market fields; type, symbol, exchange and the alert map of this
	 * instance stay unchanged.
	 */
	public void update(AlertData tabledata) {
		this.lastPrice         	= tabledata.lastPrice;
		this.lastTradeQuantity 	= tabledata.lastTradeQuantity;
		this.netChange         	= tabledata.netChange;
		this.percentChange 		= tabledata.percentChange;
		this.bestAskPrice  		= tabledata.bestAskPrice;
		this.bestAskQuantity 	= tabledata.bestAskQuantity;
		this.bestBidPrice   		= tabledata.bestBidPrice;
		this.bestBidQuantity 	= tabledata.bestBidQuantity;
	}

	public int getType(){
		return type;
	}

	public void setType(int type){
		this.type = type;
	}

	public String getSymbol(){
		return symbol;
	}

	public void setSymbol(String symbol){
		this.symbol = symbol;
	}

	public String getExchange(){
		return exchange;
	}

	public void setExchange(String exchange){
		this.exchange = exchange;
	}

	public boolean isComparible() {
		// comparable only while alerts exist
		if(alerts.size() > 0)
			return true;
		else
			return false;
	}

	public void compare(ArrayList triggerdList) {
		ArrayList toBeremoved = new ArrayList();
		Collection alertCol = alerts.values();
		Iterator itr = alertCol.iterator();
		AlertDesc temAlert = null;
		// trval is reset to -1 for every alert, so an alert whose field id hits no case is
		// compared against -1 rather than the previous alert's value.
		float trval=-1;
		while(itr.hasNext()) {
			trval=-1;
			temAlert = (AlertDesc)itr.next();
			// Field ids map as 1 bid price, 2 ask price, 3 last price, 4 last trade quantity, 5
			// ask quantity, 6 bid quantity, 8 net change, 9 percent change.
			int fieldID = temAlert.getField();
			switch(fieldID) {
				case 1:
					trval = (float)bestBidPrice;
					break;
				case 2:
					trval = (float)bestAskPrice;
					break;
				case 3:
					trval = (float)lastPrice;
					break;
				case 4:
					trval = (float)lastTradeQuantity;
					break;
				case 5:
					trval = (float)bestAskQuantity;
					break;
				case 6:
					trval = (float)bestBidQuantity;
					break;
				case 8:
					trval = (float)netChange;
					break;
				case 9:
					trval = (float)percentChange;
					break;
			}

			// Example: an alert with field 3, criterion 2 and value 10.5 fires when lastPrice is
			// 11.0, since 11.0 > 10.5; setTrigValue then records 11.0 on the alert before it is
			// handed to the caller.
			if(compareCondiation(temAlert.getValue(), trval, temAlert.getCriteria())) {
				toBeremoved.add(temAlert.getAlertID());
				temAlert.setTrigValue(trval);
				triggerdList.add(temAlert);
			}
		}

		// removing triggered alerts
		for(int i=0; i<toBeremoved.size(); i++) {
			// Removal waits until iteration ends because removing from the HashMap while iterating
			// its values view would make the iterator throw ConcurrentModificationException.
			String alertID = (String)toBeremoved.get(i);
			removeAlert(alertID);
		}

		toBeremoved = null;
		alertCol = null;
		itr = null;
		temAlert = null;
	}

	/**
	 * pValue is the current market value and aValue the alert threshold; criteria 1 to 5 mean
	 * equal, greater, less, greater-or-equal and less-or-equal, and any other criterion returns
	 * false. Equality is exact float comparison.
	 */
	protected boolean compareCondiation(float aValue, float pValue, int crireria) {
		switch(crireria) {
			case 1:
				if(pValue == aValue)
				return true;
				break;
			case 2:
				if(pValue > aValue)
				return true;
				break;
			case 3:
				if(pValue < aValue)
				return true;
				break;
			case 4:
				if(pValue >= aValue)
				return true;
				break;
			case 5:
				if(pValue <= aValue)
				return true;
				break;
		}

		return false;
	}

	/**
	 * Field order is type, symbol, exchange, then last price, trade quantity, net change, percent
	 * change, ask price, ask quantity, bid price, bid quantity, with no trailing comma.
	 */
	public String getRecord(){
		StringBuilder sBuilder = null;
		sBuilder = new StringBuilder();
		sBuilder.append(type);
		sBuilder.append(",");
		sBuilder.append(symbol);
		sBuilder.append(",");
		sBuilder.append(exchange);
		sBuilder.append(",");
		sBuilder.append(lastPrice);
		sBuilder.append(",");
		sBuilder.append(lastTradeQuantity);
		sBuilder.append(",");
		sBuilder.append(netChange);
		sBuilder.append(",");
		sBuilder.append(percentChange);
		sBuilder.append(",");
		sBuilder.append(bestAskPrice);
		sBuilder.append(",");
		sBuilder.append(bestAskQuantity);
		sBuilder.append(",");
		sBuilder.append(bestBidPrice);
		sBuilder.append(",");
		sBuilder.append(bestBidQuantity);
		return sBuilder.toString();
	}

}
