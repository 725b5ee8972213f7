/*
 * Fits the version-two frame processor to the CSE MMTP layout, with an eight-character offset, its
 * own delimiter and Casablanca local time. The index change is taken from the frame's percentage
 * field.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Stock;

import java.util.TimeZone;

public class CSEMMTPFrameProcessor extends TOPCACVersionTwoFrameProcessor {
    private static final int OFFSET_CSE = 8;
    private static final String DELIM_CSE = "axxxxxxx";

    public CSEMMTPFrameProcessor(FeedAnalyzer feedAnalyzer) {
        super(feedAnalyzer);
        offset = OFFSET_CSE;
        delim = DELIM_CSE;
        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
    }

    /**
     * Empty for this feed, as is calculateLastPrice, so neither sets any price.
     */
    protected void setOpenPrice(Stock stock, String sFrame) {
    }

    protected void calculateLastPrice(int prevMarketStatus, int currentmarketStatus) {

    }

    protected void calculateChange(String sFrame, Index index) {
        // The sign is at offset+97, followed by three integer digits and then two decimals ending
        // at offset+102. For example, '-' with 01234 gives -12.34, and a previous close of 1000
        // then gives a net change of -123.4.
        String sign = sFrame.substring(offset + 97, offset + 98);
        String price = sFrame.substring(offset + 98, (offset + 103) - 2);
        String decimal = sFrame.substring((offset + 103) - 2, offset + 103);
        index.pcntChange = Float.parseFloat(price + "." + decimal);
        if (sign.equals("-")) {
            index.pcntChange *= -1;
        }
        index.adjPrevClosed = calculatePrevClose(index.pcntChange, index.indexValue);
        index.netChange = ((index.pcntChange * index.adjPrevClosed) / 100);
    }
}
