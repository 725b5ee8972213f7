/*
 * One bid or ask entry: price, quantity, split count, and order and timing fields. The float
 * constructor sets quantity to -1, while the default constructor sets it to 0.
 */
package com.pelrivo.regional.data;

import java.io.Serializable;

public class BidAsk implements Serializable, Cloneable {
					     
	private static final long serialVersionUID = 751362480003L;
	public float price = 0;
	public int quantity = 0;
	public int splits = 0;
	public long orderNo = -1;
	public int FILL_flags = -1;
	public int TIF_flags = -1;
	public long reg_time = 0;
	public int marketCode = -1;
	public long date = 0;

	public BidAsk (){
		price = 0f;
		quantity = 0;
		splits = 0;
	}

	public BidAsk (float p){
		price = p;
		quantity = -1;
		splits = 0;
	}

	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
