/*
 * Adapts the version-one frame processing to the CSE feed. It uses the same status letters as the
 * ASE adapter but passes index codes and times through unchanged.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Market;

public class CSEFrameProcessor extends TOPCACVersionOneFrameProcessor {

    protected CSEFrameProcessor(FeedAnalyzer feedAnalyzer) {
        super(feedAnalyzer);
    }


    /**
     * Reads seven characters, at offsets 42 to 48 after STX, and parses them as a float.
     */
    protected float getIndexValue(int stxPosition, String sFrame) {
        return Float.parseFloat(sFrame .substring(stxPosition + 42 ,stxPosition + 49  ));
    }

    protected boolean isSymbolGroup(String symbolGroup) {

        // Only group 01 is accepted, by exact match.
        if(symbolGroup.equals("01"))
            return true;

        return false;
    }

    protected int convertMktStatus(Market market, char mktStatus) {
         int status = 3; // for default
        switch (mktStatus) {
            case 'O': //Open
            case 'S': //Open
                status = 2;
                break;
            case 'P': //Pre-Open
                // A P letter keeps status 2 when the market is already open, and otherwise gives
                // pre-open 1. Every other letter falls to 3.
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
        return symbolCode;
    }

    protected String getAdjustedMktTime(String timeString) {
        return timeString;
    }


}
