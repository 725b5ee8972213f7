/*
 * Configures the parent frame processor for this feed with its own offset, delimiter and local
 * time zone, and adds close-of-day handling. When the market status goes from 2 to 3, each stock
 * with a positive average trade price takes that average as today's close, gets new change values
 * and has a frame queued on the FromServer frame queue. Once the status is 3, setChangeValues
 * stops writing change values.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.TimeZone;

public class MSMFrameProcessor extends TOPCACVersionTwoFrameProcessor {

    private static final int OFFSET_MSM = 8;
    private static final String DELIM_MSM = "axxxxxxx";
    private static final String DECIMAL_FORMAT_MSM = "#,###,###,##0.000";

    public MSMFrameProcessor(FeedAnalyzer feedAnalyzer) {
        super(feedAnalyzer);
        offset = OFFSET_MSM;
        delim = DELIM_MSM;
        // HHMMSSFormatLocal comes from the parent; setting it to Asia/Muscat makes the times it
        // formats read in that zone instead of the server's default.
        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Muscat"));
    }

    @Override
    protected void calculateLastPrice(int prevMarketStatus, int currentmarketStatus) {
        // on the transition from live (2) to closed (3), publish close values based on the average trade price
        if ((prevMarketStatus == 2) && (currentmarketStatus == 3) && (stockHash != null)) {
            String sData;
            DecimalFormat df = new DecimalFormat(DECIMAL_FORMAT_MSM);
            Stock stock;
            Enumeration enumerate = stockHash.elements();
            while (enumerate.hasMoreElements()) {
                stock = (Stock) enumerate.nextElement();
                if ((stock != null) && (stock.avgTradePrice > 0)) {
                    try {
                        stock.todaysClose = stock.avgTradePrice;
                        // The change is scaled down, rounded to three decimals by formatting and
                        // parsing back, then scaled up again; e.g. with a factor of 1000, close
                        // 10500 and previous 10000 give 0.5, then "0.500", then 500, and the
                        // percent 500 / 10000 × 100 = 5 is stored as 5000.
                        stock.netChange = (new Float(df.format((stock.todaysClose - stock.previousClosed) / decCorrFactor))) * decCorrFactor;
                        stock.percentChange = ((stock.netChange / stock.previousClosed) * 100);
                        stock.percentChange *= (float) decCorrFactor;
                        sData = stock.getFrame(null, 3, Settings.forSattelite, false);
                        if (sData != null) {
                            FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                        }
                        sData = null;
                    } catch (Exception e) {
                        LogManager.addToServerLog("Exception occered on calculating the close price : symbol [" + stock.symbol + "] : " + e);
                    }
                }
            }
        }
    }

    @Override
    protected void setChangeValues(Stock stock, float netChange, float percentChange) {
        if (this.market.marketStatus != 3) {
            stock.percentChange = percentChange;
            stock.netChange = netChange;
        }
    }
}
