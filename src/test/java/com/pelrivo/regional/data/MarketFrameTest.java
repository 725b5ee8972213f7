package com.pelrivo.regional.data;

import static org.junit.Assert.assertEquals;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.utils.DataDisintegrator;
import org.junit.Test;

public class MarketFrameTest {

    /** Reads a frame the way FrameAnalyser does and hands its data field to a new market. */
    private static Market read(String frame, Market market) throws Exception {
        DataDisintegrator ds = new DataDisintegrator("\u0002");
        for (String token : frame.split("\u001c")) {
            ds.setDataWithoutTrim(token);
            if (Integer.parseInt(ds.getTag()) == 3) {
                market.processFrame(ds.getData().split("\u0019"));
            }
        }
        return market;
    }

    @Test
    public void marketAndSubMarketFramesRoundTrip() throws Exception {
        Market market = new Market("TDWL", "T", 1);
        market.marketStatus = 2;
        market.marketDate = "20261214";
        market.volume = 123456;
        market.noOfTrades = 77;
        market.noOfUps = 5;
        Market read = read(market.getFrame(null, false), new Market());
        assertEquals(2, read.marketStatus);
        assertEquals("20261214", read.marketDate);
        assertEquals(123456, read.volume);
        assertEquals(77, read.noOfTrades);
        assertEquals(5, read.noOfUps);

        Market sub = new Market("TDWL", "T", "NOMU", 1);
        sub.marketStatus = 1;
        sub.volume = 900;
        sub.noOfDown = 3;
        Market readSub = read(sub.getFrame(null, false), new Market("TDWL", "T", "NOMU", 1));
        assertEquals(900, readSub.volume);
        assertEquals(3, readSub.noOfDown);
        Market fromMessage = new Market();
        fromMessage.processFrame(market.getMessageData().split("\u0019"));
        assertEquals(123456, fromMessage.volume);
    }

    @Test
    public void fundamentalDataKeepsAShareCountBeyondAnInt() throws Exception {
        FundamentalData data = new FundamentalData("DFM", "D", "EMAAR", 1, 0);
        data.processFrame(new String[] {FundamentalData.BATE_FD_SHARES_OUTSTANDING + Constants.get128String(3000000000L, false)});
        assertEquals(3000000000L, data.shares_outstanding);
    }
}
