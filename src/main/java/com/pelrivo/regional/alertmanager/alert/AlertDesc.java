/*
 * Describes one alert's condition and its validity window, and decides from the current date
 * whether the alert is still active. The constructor turns a start time and an expiration day
 * count into an absolute expiry instant. getCurrentValidity and isComplete then compare that
 * instant against today at day granularity in the default time zone.
 */
package com.pelrivo.regional.alertmanager.alert;

import java.util.Calendar;
import java.util.Date;

public class AlertDesc {
    private String symbol;
    private String exchange;
    private String alertID;
    private String clAlertID;
    private int criteria;
    private int method;
    public int validity;
	public int loginID;
    public float trigValue;
    private int field;
    private float value;
    private long expDate;
	/**
	 * Set from iValidity in the constructor and changed by no method in this class; isComplete
	 * compares it with validity.
	 */
	private int currentValidity;


    public AlertDesc(String symbol, String exchange, int Field, float Value, String alertID,
                     String clAlertID, int criteria, short symbol_Type, int method, long dDate, int iExpiration, int iValidity ,int sLoginID) {
        this.symbol = symbol;
        this.exchange = exchange;
        this.field = Field;
        this.value = Value;
        this.alertID = alertID;
        this.clAlertID = clAlertID;
        this.criteria = criteria;
        this.method = method;
        this.validity = iValidity;
		this.loginID = sLoginID;
        // Expiry is the start time plus one day fewer than iExpiration days, with 24L making the
        // product a long so it does not overflow int. iExpiration 1 gives dDate itself, and 3
        // gives dDate + 172,800,000 ms.
        this.expDate = dDate + ((iExpiration-1)*24L*60*60*1000);
		this.currentValidity = iValidity;
    }

    public String getAlertID() {
        return alertID;
    }

    public String getClientAlertID() {
        return clAlertID;
    }

    public int getCriteria() {
        return criteria;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getValidity() {
        return validity;
    }

    public float getTrigValue() {
        return trigValue;
    }

    public void setTrigValue(float TValue) {
        this.trigValue = TValue;
    }

    public int getField() {
        return field;
    }

    public float getValue() {
        return value;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
	
	/**
	 * Compares calendar days rather than instants by zeroing the time of day on both sides. It
	 * returns -1 when today is after the expiry day. Otherwise it returns 0 for a validity of 1 or
	 * when the expiry falls today, and 1 in every other case. The passed-expiry check runs first,
	 * so a one-time alert past its day still returns -1.
	 */
	public int getCurrentValidity(){

                Calendar expireDate = Calendar.getInstance();
                expireDate.setTime(new Date(this.expDate));
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                expireDate.set(Calendar.MILLISECOND,0);
                expireDate.set(Calendar.SECOND,0);
                expireDate.set(Calendar.MINUTE,0);
                expireDate.set(Calendar.HOUR_OF_DAY,0);
                today.set(Calendar.MILLISECOND,0);
                today.set(Calendar.SECOND,0);
                today.set(Calendar.MINUTE,0);
                today.set(Calendar.HOUR_OF_DAY,0);
                if(today.getTime().getTime() > expireDate.getTime().getTime()){ // all expired


                    expireDate=null;
                    today=null;
                    return -1; // expire date has passed
                }else if(validity == 1){ // one Time

                    expireDate=null;
                    today=null;
                    return 0;

                }else if(today.getTime().getTime() == expireDate.getTime().getTime()){ // exp today


                    expireDate=null;
                    today=null;
                    return 0;
                }
                expireDate=null;
                today=null;
                return 1;

	}

    /**
     * Returns true when the expiry day is today and currentValidity still equals validity, or, on
     * any other day, once the current instant is past the exact expDate millisecond. A same-day
     * alert whose validities differ returns false, because the else branch is then not tried.
     * Calendar.equals also compares calendar settings, which match here because both calendars
     * come from getInstance.
     */
    public boolean isComplete() {
        /* Setting Expiration Date */
        Calendar expdate = Calendar.getInstance();
        expdate.setTime(new Date(this.expDate));
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        expdate.clear(Calendar.MILLISECOND);
        expdate.clear(Calendar.SECOND);
        expdate.clear(Calendar.MINUTE);
        expdate.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MILLISECOND);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MINUTE);
        today.set(Calendar.HOUR_OF_DAY, 0);
        if (today.equals(expdate)) {
            if(this.currentValidity==this.validity) {

                 expdate=null;
                 today=null;
				 return true;
			}
        } else if(new Date().getTime() > this.expDate) {

             expdate=null;
             today=null;
				return true;
        }

        expdate=null;
        today=null;
        return false;
    }
}
