package com.pelrivo.regional.datastore;

import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stores trade messages of regional exchanges.
 * The backlog can be returned compressed using zip.
 */
public class TradeStore implements Serializable {

    private static final long serialVersionUID = 751362480032L;
    public ArrayList tradeList; // of Trade arrays
    public int FRAMES_IN_ZIP = 5000; // frames in each zip file
    private String exchange = null;
    private int tradeCount = 0;
    private boolean isRegionalExchange = true;

    public TradeStore(String sExchange, boolean isRegEx) {
        isRegionalExchange = isRegEx;
        tradeList = new ArrayList();
        exchange = sExchange;
        tradeCount = 0;
    }

    public void init() {
        tradeCount = 0;
        tradeList.clear();
    }

    /**
     * addTrade to add the trade into the table
     * @param sequence sequence number of the trade
     * @param trade the trade
     */
    public void addTrade(int sequence, Trade trade) {

        if (isRegionalExchange == false) {
            return;
        }

        Trade[] trades = null;
        int i = 0;

        try {
            // find the correct zip position and entry
            int offset = sequence - 1;
            int position = offset % FRAMES_IN_ZIP;
            int block = (offset - position) / FRAMES_IN_ZIP;
            if (block > tradeList.size() - 1) {
                for (i = tradeList.size(); i <= block; i++) {
                    tradeList.add(i, createByteArray());
                }
            }
            trades = (Trade[]) tradeList.get(block);

            if (trades[position] == null) {
                tradeCount++;
            }

            trades[position] = trade;
            tradeList.set(block, trades);
        } catch (Exception e) {
        } finally {
            trades = null;
        }
    }

    /**
     *  creates a trade array according to the max number of frames in the zip file
     */
    private Trade[] createByteArray() {
        Trade[] trades = new Trade[FRAMES_IN_ZIP];
        for (int i = 0; i < FRAMES_IN_ZIP; i++) {
            trades[i] = null;
        }
        return trades;
    }

    /**
     * Re feed the stored messages to frame queue
     *
     */
    public void reload() {
        Trade[] trades = null;
        Object[] en = tradeList.toArray();
        int count = 0;
        for (int j = 0; j < en.length; j++) {
            trades = (Trade[]) en[j];
            if (trades != null) {
                for (int i = 0; i < trades.length; i++) {
                    if (trades[i] != null) {
                        String sFrame = trades[i].getFrame(2, null, Settings.forSattelite);
                        FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                        PelrivoServer.FRAME_RECIEVED++;
                        count++;
                    }
                }
            }
        }
        trades = null;
        en = null;
        String sFrame = null;
    }

    public int size() {
        return tradeCount;
    }

    /**
     * zips and returns backlog from the specified sequence number
     * passed in parameter sParam.
     *
     * @param sParam the start sequence number
     * @return byte[]
     */
    public byte[] zipTradeBackLog(String sParam) {
        int seq = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        byte[] zipBytes = null;
        Object[] en = null;
        Trade[] trades = null;
        int i = 0;
        int j = 0;
        int length = 0;
        long time = 0;
        int count = 0;
        try {
            time = System.currentTimeMillis();
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(Deflater.BEST_COMPRESSION);
            zOut.setMethod(ZipOutputStream.DEFLATED);
            zOut.putNextEntry(new ZipEntry("data"));
            en = tradeList.toArray();

            for (j = 0; j < en.length; j++) {
                trades = (Trade[]) en[j];
                if (trades != null) {
                    for (i = 0; i < trades.length; i++) {
                        if (trades[i] != null) {
                            if (trades[i].sequance >= seq) {
                                sFrame = trades[i].getFrame(2, null, Settings.forSattelite);
                                if (sFrame != null) {
                                    count++;
                                    length += sFrame.length();
                                    zOut.write((sFrame + "\u001e").getBytes());
                                }
                            }
                        }
                    }
                }
            }

            zOut.write(("47\u0002" + exchange + "\u001e").getBytes());

            zOut.closeEntry();
            zOut.flush();
            zOut.finish();
            zipBytes = byto.toByteArray();
            zOut.close();
            zOut = null;
            time = System.currentTimeMillis() - time;
        } catch (Exception e) {
            zipBytes = null;
        } finally {
            byto = null;
            zOut = null;
            sFrame = null;
            en = null;
            trades = null;
        }
        return zipBytes;
    }
}
