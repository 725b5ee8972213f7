/*
 * Adapts the shared version-one frame processing to the ASE feed. It sets where the index value
 * sits in a frame, which symbol group codes count, and how the feed's status letters map to a
 * numeric market status. It also shifts feed times back by the Cairo offset from GMT, and reports
 * every index code under GENERAL.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Market;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ASEFrameProcessor extends TOPCACVersionOneFrameProcessor {

    protected ASEFrameProcessor(FeedAnalyzer feedAnalyzer) {
        super(feedAnalyzer);
    }


    /**
     * The index value is the six characters at offsets 42 to 47 after the STX position, parsed as
     * a float.
     */
    protected float getIndexValue(int stxPosition, String sFrame) {
        return Float.parseFloat(sFrame.substring(stxPosition + 42, stxPosition + 48));
    }

    /**
     * Accepts only the group codes 11 to 17, 21 and 23, by exact string match, so a code such as
     * "011" is rejected.
     */
    protected boolean isSymbolGroup(String symbolGroup) {
        if (symbolGroup.equals("11") || symbolGroup.equals("12") || symbolGroup.equals("13") ||
                symbolGroup.equals("14") || symbolGroup.equals("15") || symbolGroup.equals("16") ||
                symbolGroup.equals("17") || symbolGroup.equals("21") || symbolGroup.equals("23")) {
            return true;
        } else
            return false;
    }

    /**
     * O and S give 2, while F, N and any unknown letter give 3. P gives 1 unless the market is
     * already at 2, so a late pre-open letter does not pull an open market back.
     */
    protected int convertMktStatus(Market market, char mktStatus) {
        int status = 3; // for default
        switch (mktStatus) {
            case 'O': //Open
            case 'S': //Open
                status = 2;
                break;
            case 'P': //Pre-Open
                if (market.marketStatus == 2) {
                    status = 2;
                } else
                    status = 1;
                break;
            case 'F': //Closed
            case 'N': //Closed
                status = 3;
                break;
            default:
                status = 3;
        }
        return status;
    }

    protected String getIndexSymbol(String symbolCode) {
        String symbol = "GENERAL";
        if (symbolCode.equalsIgnoreCase("PX1")) {
            symbol = "GENERAL";
        }
        return symbol;
    }

    /**
     * Subtracts the Cairo whole-hour offset from the first two digits of an HHmmss string and
     * keeps the minutes and seconds. Formatting the offset in milliseconds as a GMT time yields
     * its hour, so 7200000 ms gives 02. With that offset, 123045 becomes 103045, and 113045
     * becomes 093045 through the zero pad.
     */
    protected String getAdjustedMktTime(String timeString) {
        String offset = null;
        int hourOfTimeString = 0;
        int intOffset = 0;
        String hour = null;
        String minSec = timeString.substring(2);
         hourOfTimeString = Integer.parseInt(timeString.substring(0,2));
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));
        int timeOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        offset = HHMMSSFormatGMT.format(new Date(timeOffset));
        offset = offset.substring(0, 2);
        intOffset = Integer.parseInt(offset);
        if (hourOfTimeString - intOffset < 10) {
            hour = "0" + (hourOfTimeString - intOffset);
        } else {
            hour = "" + (hourOfTimeString - intOffset);
        }
        try {
            return hour + minSec;
        } catch (Exception e) {
            return null;
        }
    }

}
