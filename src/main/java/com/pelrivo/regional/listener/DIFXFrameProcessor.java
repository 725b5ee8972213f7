/*
 * Reuses the version-two frame processing with an offset of 8, its own delimiter and a Dubai local
 * time zone, and turns off the inherited last-price calculation.
 */
package com.pelrivo.regional.listener;

import java.util.TimeZone;

public class DIFXFrameProcessor extends TOPCACVersionTwoFrameProcessor {
    private static final int OFFSET_DIFX = 8;

    private final static String DELIM_DIFX = "axxxxxxx";
    
    public DIFXFrameProcessor(FeedAnalyzer feedAnalyzer) {
        super(feedAnalyzer);
        offset = OFFSET_DIFX;
        delim = DELIM_DIFX;
        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Dubai"));
    }

    @Override
    protected void calculateLastPrice(int prevMarketStatus, int currentmarketStatus) {
    }    
}
