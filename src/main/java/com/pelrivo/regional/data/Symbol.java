/*
 * Holds one instrument's exchange, exchange code, symbol and ISIN, with an isUpdated flag that
 * init sets, and can produce a field-by-field copy of itself.
 */
package com.pelrivo.regional.data;

import java.io.Serializable;

public class Symbol implements Serializable,Cloneable{

	public String exchange=null;
	public String exchangeCode =null;
	public String symbol=null;
	public String isin =null;
	public boolean isUpdated=false;
	
	public Symbol(String sExchange,String sSymbol){
		exchange=sExchange;
		symbol=sSymbol;
	}
	
	public Symbol(){
		super();
	}
	
	public void init(){
		isUpdated=true;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the copy points to the same String objects as the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
