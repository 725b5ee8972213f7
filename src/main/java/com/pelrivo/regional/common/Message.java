/*
 * Holds an old and a new message string with an optional symbol, exchange code, type byte and
 * user-group bits; the two-argument constructor leaves the type at 0.
 */
package com.pelrivo.regional.common;

public class Message {
	
	private String sOldMessage;
	private String sNewMessage;
	private byte userGroupBitSet = 0;
	private String sSymbol;
	private String sExCode;
	private byte info_type;
	
	
	public Message(String sOld, String sNew) {
		this.sOldMessage = sOld;
		this.sNewMessage = sNew;
	}
	
	public Message(String sOld, String sNew,byte type) {
		this.sOldMessage = sOld;
		this.sNewMessage = sNew;
		this.info_type = type;
	}
	
	public void setSymbol(String symbolString){
		sSymbol = symbolString;
	}
	
	public String getSymbol(){
		return sSymbol;
	}
	
	public void setExchange(String exchangeCode){
		sExCode = exchangeCode;
	}
	
	public String getExchange(){
		return sExCode;
	}
	
	/**
	 * @return the sOldMessage
	 */
	public String getOldMessage() {
		return sOldMessage;
	}
	
	/**
	 * @return the sNewMessage
	 */
	public String getNewMessage() {
		return sNewMessage;
	}	
	
	public void setUserGroupBitSet(byte bit){
		// Bits are OR-ed in and never cleared: setting 0x01 then 0x04 leaves 0x05.
		userGroupBitSet |= bit;		
	}
	
	public void setType(byte b){
		info_type = (byte)b;
	}
	public byte getType(){
		return info_type;
	}
	
	
}
