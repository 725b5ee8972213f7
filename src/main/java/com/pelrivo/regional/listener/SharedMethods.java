/*
 * Static helpers that parse numbers from strings and hold two shared date formats. The bare
 * variants let NumberFormatException reach the caller, while the get variants return the supplied
 * default instead.
 */
package com.pelrivo.regional.listener;

import java.text.SimpleDateFormat;

public class SharedMethods {

    public static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat yyyyMMDDHHmmssFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * These three throw on null or malformed text, so callers must catch.
     */
    public static int intValue(String sValue) throws Exception {
        return Integer.parseInt(sValue);
    }

    public static double doubleValue(String sValue) throws Exception {
        return Double.parseDouble(sValue);
    }

    public static long longValue(String sValue) throws Exception {
        return Long.parseLong(sValue);
    }

    /**
     * Null, empty or malformed input returns the default. Example: getIntValue("12a", -1) returns
     * -1.
     */
    public static int getIntValue(String sValue, int defaultValue) {
        try{
            return  Integer.parseInt(sValue);
        }catch (Exception e){
            return defaultValue;
        }
    }

    public static float getFloatValue(String sValue, float defaultValue) {
        try{
            return  Float.parseFloat(sValue);
        }catch (Exception e){
            return defaultValue;
        }
    }

    public static double getDoubleValue(String sValue, double defaultValue) {
        try{
            return  Double.parseDouble(sValue);
        }catch (Exception e){
            return defaultValue;
        }
    }

    public static long getLongValue(String sValue, long defaultValue) {
        try{
            return  Long.parseLong(sValue);
        }catch (Exception e){
            return defaultValue;
        }
    }
}
