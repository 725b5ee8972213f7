/*
 * Consumes raw exchange frames for one exchange on its own thread and supplies the parsing helpers
 * that per-exchange frame processors use. The constructor picks a processor from the first
 * character of the exchange code and then starts the thread. run polls that exchange's inbound
 * queue in FromExchange and hands each frame to the chosen processor. Each processor is given this
 * analyzer, so it can call disintegrateFrame to load a frame's tag/value pairs into the shared
 * store and then read them through getValue, the typed getters, getIndex and getBidAsk. The store
 * holds only the most recent frame, so each frame must be parsed and read before the next one is
 * loaded.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Asset;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromExchange;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.DataDisintegrator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FeedAnalyzer extends Thread {
    private FeedAnalyzerInterface frameProcessor;

    /**
     * Maps tags to value strings for the last frame passed to disintegrateFrame. It is cleared at
     * the start of each call and read by every getter, so its contents are valid for one frame
     * only.
     */
    private Hashtable g_oTagValueStore = new Hashtable();
    private long sequenceNo = 0;
    private DataDisintegrator g_oDisintegrator;
    private String sExchange = null;
    private char cExchangeCode = ' ';
    private String sCurrency = null;
    /**
     * Starts false and changes only through setMapSymbols; within this class it is read only by
     * isMapSymbols.
     */
    private boolean mapSymbols = false;
    private Hashtable symbolMap = null;
    /**
     * Holds one Asset per symbol for processAssetClass, so each new frame updates the same Asset
     * rather than a fresh one.
     */
    private Hashtable assetClasses = new Hashtable();
    private SimpleDateFormat formatter = null;

    public FeedAnalyzer(String exchange, String exchangeCode, String currency) {
    	formatter = new SimpleDateFormat("yyyyMMdd");
    	
        sExchange = exchange;

        // Only the first character is kept, and it drives both the processor choice below and
        // processFrame. An empty exchange code throws StringIndexOutOfBoundsException here.
        cExchangeCode = exchangeCode.charAt(0);

        sCurrency = currency;

        mapSymbols = false;
        g_oDisintegrator = new DataDisintegrator("=");
        symbolMap = new Hashtable();

        // Each processor receives this analyzer so it can call back into the parsing helpers. A
        // code missing from this switch leaves frameProcessor null, and processFrame then skips
        // every frame.
        switch (cExchangeCode) {
            case 'A':
                frameProcessor = new ADSMFrameProcessor(this);
                break;
            case 'B':
                frameProcessor = new BSEFrameProcessor(this);
                break;
            case 'D':
                frameProcessor = new DFMFrameProcessor(this);
                break;
            case 'E':
                frameProcessor = new ASEFrameProcessor(this);
                break;
            case 'F':
                frameProcessor = new DIFXFrameProcessor(this);
                break;
            case 'G':
                frameProcessor = new DGCXFrameProcessor(this);
                break;
            case 'K':
                frameProcessor = new KSEFrameProcessor(this);
                break;
            case 'L':
                frameProcessor = new CSEMMTPFrameProcessor(this);
                break;
            case 'M':
                frameProcessor = new MSMFrameProcessor(this);
                break;
            case 'Q':
                frameProcessor = new QATARFrameProcessor(this);
                break;
            case 'T':
                frameProcessor = new TDWLFrameProcessor(this);
                break;
            case 'U':
                frameProcessor = new JSXFrameProcessor(this);
                break;
            case 'V':
                frameProcessor = new JFXFrameProcessor(this);
                break;
            case 'W':
                frameProcessor = new SSXFrameProcessor(this);
                break;
        }


        setPriority(Thread.NORM_PRIORITY + 3);
        // Every field is assigned before this call, so the consumer thread never sees a half-built
        // analyzer.
        start();
    }

    @Override
    public void run() {
        System.out.println("FeedAnalyzer.run " + sExchange);

        int count = 0;

        // Shared count of running worker threads, incremented once for each analyzer.
        ThreadCounter.count++;
        while (true) {
            // The thread polls rather than blocks. When the queue is empty it sleeps 20 ms and
            // resets the batch count.
            if (FromExchange.getInQueue(sExchange).size() > 0) {
                String sFrame = (String) FromExchange.getInQueue(sExchange).pop();
                processFrame(sFrame);
                count++;
                // After 100 frames in a row the thread pauses 2 ms, so a busy feed still leaves
                // time for other threads. For example, 250 queued frames cause two pauses.
                if (count % 100 == 0) {
                    count = 0;
                    sleepThread(2);
                }
            } else {
                count = 0;
                sleepThread(20);
            }
        }
    }

    private void sleepThread(int iTime) {
        try {
            sleep(iTime);
        } catch (Exception e) {
        }
    }

    public void disintegrateFrame(String sFrame, String delimiter) {
        String sToken = null;
        // StringTokenizer treats each character of delimiter as a separator and skips empty
        // tokens, so consecutive delimiters produce no blank entries.
        StringTokenizer oTokens = new StringTokenizer(sFrame.trim(), delimiter);

        // Clearing first keeps tags from the previous frame out of this one.
        g_oTagValueStore.clear();
        while (oTokens.hasMoreTokens()) {
            g_oDisintegrator.setData(oTokens.nextToken());
            // Tokens that do not yield both a tag and data are dropped. A repeated tag keeps its
            // later value, because put replaces the earlier one.
            if ((g_oDisintegrator.getTag() != null) && (g_oDisintegrator.getData() != null)) {
                g_oTagValueStore.put(g_oDisintegrator.getTag(), g_oDisintegrator.getData());
            }
        }
        sToken = null;
        oTokens = null;
    }

    /**
     * Every listed code calls the same processor, so this switch only filters out codes that never
     * received one.
     */
    private void processFrame(String sFrame) {
        switch (cExchangeCode) {
            case 'A':
            case 'B':
            case 'D':
            case 'E':
            case 'F':
            case 'G':
            case 'K':
            case 'L':
            case 'M':
            case 'Q':
            case 'T':
            case 'U':
            case 'V':
            case 'W':
                frameProcessor.processFrame(sFrame);
                break;
        }
    }

    /**
     * Each argument is a tag name that is looked up in the current frame, not a value. A missing
     * or blank symbol tag returns null. Any other field whose tag is missing or fails to parse is
     * skipped and keeps whatever the new Index set.
     */
    public Index getIndex(String sID, String sYestClose, String sYestCloseAdj,
                          String sIndex, String sTodaysInitIndex, String sChangeDir, String sNetChange, String sPercentChange,
                          String sHigh, String sLow, String sVolume, String sTurnover, String marketTime) {

        Index oIndex = null;
        String sSymbol = "";
        int iChangeDir = 1;

        try {
            sSymbol = getValue(sID);

            if (sSymbol.trim().equals("")) {
                return null;
            }
            oIndex = new Index();
            oIndex.symbol = sSymbol;
            oIndex.exchange = sExchange;
            oIndex.exchangeCode = "" + cExchangeCode;
            oIndex.indexTime = marketTime;

            try {
                oIndex.adjPrevClosed = (float) getDoubleValue(sYestCloseAdj);
            } catch (Exception e) {
            }

            try {
                oIndex.indexValue = (float) getDoubleValue(sIndex);
            } catch (Exception e) {
            }

            try {
                oIndex.indexOpen = (float) getDoubleValue(sTodaysInitIndex);
            } catch (Exception e) {
            }

            try {
                String sChangeDirValue = getValue(sChangeDir);
                // Only an exact "-" flips the sign; a missing direction tag leaves it positive.
                if (sChangeDirValue.equals("-")) iChangeDir = -1;
            } catch (Exception e) {
            }

            try {
                oIndex.netChange = (float) getDoubleValue(sNetChange);
                // The magnitude is multiplied by the direction, so a net change of 1.5 with
                // direction "-" becomes -1.5. The sign is applied only when parsing succeeded.
                oIndex.netChange = oIndex.netChange * iChangeDir;
            } catch (Exception e) {
            }

            try {
                oIndex.pcntChange = (float) getDoubleValue(sPercentChange);
                oIndex.pcntChange = oIndex.pcntChange * iChangeDir;
            } catch (Exception e) {
            }

            try {
                oIndex.indexHigh = (float) getDoubleValue(sHigh);
            } catch (Exception e) {
            }

            try {
                oIndex.indexLow = (float) getDoubleValue(sLow);
            } catch (Exception e) {
            }

            try {
                // Casting the long to int wraps any value above Integer.MAX_VALUE.
                oIndex.volume = (int) getLongValue(sVolume);
            } catch (Exception e) {
            }

            try {
                oIndex.turnover = (float) getDoubleValue(sTurnover);
            } catch (Exception e) {
            }

            return oIndex;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like the other getIndex, but multiplies every price-like field, including percent
     * change and turnover, by decCorrFactor and also passes the factor to the Index constructor.
     * Volume is not scaled. For example, an index value of 12.34 with a factor of 100 becomes
     * 1234.0.
     */
    public Index getIndex(String sID, String sYestClose, String sYestCloseAdj,
                          String sIndex, String sTodaysInitIndex, String sChangeDir, String sNetChange, String sPercentChange,
                          String sHigh, String sLow, String sVolume, String sTurnover, String marketTime, int decCorrFactor) {

        Index oIndex = null;
        String sSymbol = "";
        int iChangeDir = 1;

        try {
            sSymbol = getValue(sID);

            if (sSymbol.trim().equals("")) {
                return null;
            }
            oIndex = new Index(decCorrFactor);
            oIndex.symbol = sSymbol;
            oIndex.exchange = sExchange;
            oIndex.exchangeCode = "" + cExchangeCode;
            oIndex.indexTime = marketTime;

            try {
                oIndex.adjPrevClosed = (float) getDoubleValue(sYestCloseAdj) * decCorrFactor;
            } catch (Exception e) {
            }

            try {
                oIndex.indexValue = (float) getDoubleValue(sIndex) * decCorrFactor;
            } catch (Exception e) {
            }

            try {
                oIndex.indexOpen = (float) getDoubleValue(sTodaysInitIndex) * decCorrFactor;
            } catch (Exception e) {
            }

            try {
                String sChangeDirValue = getValue(sChangeDir);
                if (sChangeDirValue.equals("-")) iChangeDir = -1;
            } catch (Exception e) {
            }

            try {
                oIndex.netChange = (float) getDoubleValue(sNetChange) * decCorrFactor;
                oIndex.netChange = oIndex.netChange * iChangeDir;
            } catch (Exception e) {
            }

            try {
                oIndex.pcntChange = (float) getDoubleValue(sPercentChange) * decCorrFactor;
                oIndex.pcntChange = oIndex.pcntChange * iChangeDir;
            } catch (Exception e) {
            }

            try {
                oIndex.indexHigh = (float) getDoubleValue(sHigh) * decCorrFactor;
            } catch (Exception e) {
            }

            try {
                oIndex.indexLow = (float) getDoubleValue(sLow) * decCorrFactor;
            } catch (Exception e) {
            }

            try {
                oIndex.volume = (int) getLongValue(sVolume);
            } catch (Exception e) {
            }

            try {
                oIndex.turnover = (float) getDoubleValue(sTurnover) * decCorrFactor;
            } catch (Exception e) {
            }

            return oIndex;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each field falls back to 0 on its own, so a missing price still yields a BidAsk with
     * whatever quantity and order count were present. This method never returns null.
     */
    public BidAsk getBidAsk(String volume, String price, String order) {
        BidAsk bidask = new BidAsk();

        try {
            bidask.quantity = getIntValue(volume);
        } catch (Exception e) {
            bidask.quantity = 0;
        }

        try {
            bidask.price = (float) getDoubleValue(price);
        } catch (Exception e) {
            bidask.price = (float) 0.0;
        }

        try {
            bidask.splits = getIntValue(order);
        } catch (Exception e) {
            bidask.splits = 0;
        }
        return bidask;
    }

    /**
     * Divides the price by priceFactor instead of multiplying it, so 12345 with a factor of 100
     * gives 123.45. A factor of 0 does not throw, because float division yields infinity or NaN.
     */
    public BidAsk getDGCXBidAsk(String volume, String price, String order, int priceFactor) {
        BidAsk bidask = new BidAsk();

        try {
            bidask.quantity = getIntValue(volume);
        } catch (Exception e) {
            bidask.quantity = 0;
        }

        try {
            bidask.price = (float) getDoubleValue(price) / priceFactor;
        } catch (Exception e) {
            bidask.price = (float) 0.0;
        }

        try {
            bidask.splits = getIntValue(order);
        } catch (Exception e) {
            bidask.splits = 0;
        }
        return bidask;
    }

    /**
     * Multiplies only the price by decCorrFactor, so 1.25 with a factor of 10 gives 12.5. Quantity
     * and splits are not scaled.
     */
    public BidAsk getBidAsk(String volume, String price, String order, int decCorrFactor) {
        BidAsk bidask = new BidAsk();

        try {
            bidask.quantity = getIntValue(volume);
        } catch (Exception e) {
            bidask.quantity = 0;
        }
        try {
            bidask.price = (float) getDoubleValue(price) * decCorrFactor;
        } catch (Exception e) {
            bidask.price = (float) 0.0;
        }

        try {
            bidask.splits = getIntValue(order);
        } catch (Exception e) {
            bidask.splits = 0;
        }

        return bidask;
    }

    public double getDoubleValue(String sTag) throws Exception {
        String sValue = getValue(sTag);

        return SharedMethods.doubleValue(sValue);
    }

    /**
     * A missing tag is signalled by a bare Exception rather than null. This is why callers wrap
     * each lookup in its own try block and use a default when it fails.
     */
    public String getValue(String sTag) throws Exception {
        String sValue = (String) g_oTagValueStore.get(sTag);

        if (sValue == null) {
            throw (new Exception());
        }
        return sValue;
    }

    public int getIntValue(String sTag) throws Exception {
        String sValue = getValue(sTag);

        return SharedMethods.intValue(sValue);
    }

    public long getLongValue(String sTag) throws Exception {
        String sValue = getValue(sTag);

        return SharedMethods.longValue(sValue);
    }

    /**
     * Translates feed market-status codes 600 to 616 into internal status numbers. The mapping is
     * not one to one: 603 and 604 map to 4 and 3, 609 and 610 repeat the results of 601 and 602,
     * and any other code gives -1.
     */
    public int getMarketStatus(int mktStatus) {
        switch (mktStatus) {
            case 600:
                return 0;
            case 601:
                return 1;
            case 602:
                return 2;
            case 603:
                return 4;
            case 604:
                return 3;
            case 605:
                return 5;
            case 606:
                return 6;
            case 607:
                return 7;
            case 608:
                return 8;
            case 609:
                return 1;
            case 610:
                return 2;
            case 611:
                return 11;
            case 612:
                return 12;
            case 613:
                return 13;
            case 614:
                return 14;
            case 615:
                return 15;
            case 616:
                return 16;
        }
        return -1;
    }

    /**
     * Only symbol 510 is handled; null and every other symbol are ignored. For 510, the cached
     * Asset absorbs the frame, and its running totals are copied into a TDWL market summary that
     * is added to the shared MarketDataStore.
     */
    public void processAssetClass(String sSymbol, String sFrame) {
        if (sSymbol == null) return;

        if (sSymbol.equalsIgnoreCase("510")) {
            Asset asset = (Asset) assetClasses.get(sSymbol);

            if (asset == null) {
                asset = new Asset();
                assetClasses.put(sSymbol, asset);
            }

            asset.analyseFrame(sSymbol, sFrame);

            Market market = new Market("TDWL", "T");
            market.volume = asset.assetVolume;
            market.turnover = asset.assetTournover;
            market.noOfTrades = asset.numberOfTrades;
            market.symbolsTraded = asset.symbolsTraded;
            market.noOfUps = asset.numberOfUps;
            market.noOfDown = asset.numberOfDown;
            market.noOfNoChange = asset.numberOfNoChange;

            MarketDataStore.getSharedInstance().add(5, "TDWL", "T", null, 0, market.getMessageData(), 1, null);

            sSymbol = null;
            asset = null;
        }
    }

    /**
     * Formats epoch milliseconds as yyyyMMdd in the JVM default time zone, using the single
     * formatter created in the constructor.
     */
    public String getFormattedDate(long time)   {
    	return formatter.format(new Date(time));    	
    }
    
    /**
     * @param newSeq The sequenceNo to set.
     */
    public void setSequenceNo(long newSeq) {
        // The value is only stored; within this class it is read only by getSequenceNo.
        this.sequenceNo = newSeq;
    }

    public long getSequenceNo() {
        return sequenceNo;
    }

    /**
     * @return Returns the sExchange.
     */
    public String getExchange() {
        return sExchange;
    }

    /**
     * @return Returns the cExchangeCode.
     */
    public char getExchangeCode() {
        return cExchangeCode;
    }

    /**
     * @return Returns the sCurrency.
     */
    public String getsCurrency() {
        return sCurrency;
    }

    /**
     * @return Returns the mapSymbols.
     */
    public boolean isMapSymbols() {
        return mapSymbols;
    }

    /**
     * @return Returns the symbolMap.
     */
    public Hashtable getSymbolMap() {
        return symbolMap;
    }

    /**
     * @return the g_oTagValueStore
     */
    public Hashtable getTagValueStore() {
        // Returns the live table, not a copy, so its contents change on the next disintegrateFrame
        // call.
        return g_oTagValueStore;
    }

    /**
     * @param mapSymbols The mapSymbols to set.
     */
    public void setMapSymbols(boolean mapSymbols) {
        this.mapSymbols = mapSymbols;
    }

    /**
     * Maps symbol-state codes 270 to 275 and 281. Any unknown code returns 0, the same result as
     * 273.
     */
    public int getSymbolStatus(int symbolState) {
        switch (symbolState) {
            case 270:
                return 1;
            case 271:
                return 2;
            case 272:
                return 3;
            case 273:
                return 0;
            case 274:
                return 4;
            case 275:
                return 5;
            case 281:
                return 6;
            default:
                return 0;
        }
    }
}
