/*
 * Parses "code|name|code|name" text into static code-to-name and name-to-code tables, and
 * getExchange reads the first.
 */
package com.pelrivo.intl.common;

import java.util.Hashtable;

public class Constants {
    public static Hashtable exchangeList = new Hashtable();
    public static Hashtable exchangeCodeList = new Hashtable();

    public static void setExchangeList(String exchanges) {
        String [] sData = exchanges.split("\\|");
        String exCode = null;
        String exchange = null;
        try {
            // With an odd token count, as in "NY|New York|LN", the NY pair is stored, then
            // sData[i+1] throws and the empty catch ends the loop.
            for(int i=0; i<sData.length;i+=2) {
                exCode = sData[i];
                exchange = sData[i+1];
                exchangeList.put(exCode, exchange);
                exchangeCodeList.put(exchange, exCode);
            }
        }catch (Exception e) {}
        exCode = null;
        exchange = null;
        sData = null;
    }  

    public static String getExchange(String exCode) {
        return (String)exchangeList.get(exCode);
    }
}
