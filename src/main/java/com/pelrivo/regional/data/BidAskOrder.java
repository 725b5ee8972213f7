/*
 * Adds an int order number, a date and a symbol, which hide the inherited orderNo and date fields.
 */
package com.pelrivo.regional.data;

import java.io.Serializable;

public class BidAskOrder  extends BidAsk implements Serializable, Cloneable {
	public int orderNo = 0;
	public long date = 0;
	public String symbol = null;

	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
