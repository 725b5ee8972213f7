package com.pelrivo.regional.datastore;

import com.pelrivo.regional.system.Settings;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compresses the trade frames before broadcast
 */
public class ZipStore implements Serializable {

    private static final long serialVersionUID = 751362480031L;
    private String exchange;
    public ArrayList tradeList; // of byte[][]
    /**
     * A value of FRAMES_IN_ZIP + 1 marks a full block that was already zipped and had its buffer
     * released.
     */
    public ArrayList tradeListCount; // retain the count of entries in each zip list
    public ArrayList zipList;
    private int tradeCount = 0;
    /**
     * Changing this after blocks exist breaks the mapping from sequence to block and slot.
     */
    public int FRAMES_IN_ZIP = 5000; // frames in each zip file
    private boolean isRegionalExchange = true;

    public ZipStore(String sExchange, boolean isRegEx) {
        isRegionalExchange = isRegEx;

        exchange = sExchange;
        tradeList = new ArrayList();
        tradeListCount = new ArrayList();
        zipList = new ArrayList();
        tradeCount = 0;
    }

    public void init() {
        tradeCount = 0;
        tradeList.clear();
        tradeListCount.clear();
        zipList.clear();
    }

    /**
     * addTrade to add the trade frame into the table
     * @param sequence sequence number of the trade
     * @param sFrame the trade frame
     */
    public void addTrade(int sequence, String sFrame) {

        // Back-office servers and non-regional exchanges store no frames.
        if (isRegionalExchange == false || Settings.isBackOfficeServer) {
            return;
        }

        byte[][] data = null;
        int i = 0;

        try {
            // find the correct zip position and entry
            int offset = sequence - 1;
            // Example with 5000: sequence 1 gives block 0, slot 0. Sequence 12345 gives offset
            // 12344, slot 2344, block 2. A sequence below 1 gives a negative slot, and the
            // exception is swallowed.
            int position = offset % FRAMES_IN_ZIP;
            int block = (offset - position) / FRAMES_IN_ZIP;
            // Every missing block up to the target is created, so gaps in sequence numbers still
            // index correctly.
            if (block > tradeList.size() - 1) {
                for (i = tradeList.size(); i <= block; i++) {
                    tradeList.add(i, createByteArray());
                    tradeListCount.add(i, new Integer(0));
                }
            }
            data = (byte[][]) tradeList.get(block);

            // Counts only the first frame in a slot. A repeated sequence replaces the frame
            // without counting.
            if (data[position] == null) {
                int count = ((Integer) tradeListCount.get(block)).intValue() + 1;
                tradeListCount.set(block, new Integer(count));
                tradeCount++;
            }

            // Each frame ends with the 0x1E separator so the zipped data can be split. Encoding
            // uses the platform default charset.
            data[position] = (sFrame + "\u001e").getBytes();
            tradeList.set(block, data);
        } catch (Exception e) {
        } finally {
            data = null;
        }
    }

    /**
     *  creates a byte array according to the max number of frames in the zip file
     */
    private byte[][] createByteArray() {
        byte[][] data = new byte[FRAMES_IN_ZIP][];
        for (int i = 0; i < FRAMES_IN_ZIP; i++) {
            data[i] = null;
        }
        return data;
    }

    private void addTradeZip(int sequence, byte[] data, int count) {
        try {
            // Padded with nulls so the index equals the block number. Blocks not yet zipped read
            // as null.
            if (sequence > zipList.size() - 1) {
                for (int i = zipList.size(); i <= sequence; i++) {
                    zipList.add(i, null);
                }
            }
            zipList.set(sequence, data);

            // Only a completely filled block is frozen. Partial blocks are zipped again on every
            // call, so their zip grows.
            if (count == FRAMES_IN_ZIP) {
                tradeListCount.set(sequence, new Integer(count + 1));
                tradeList.set(sequence, new byte[1][1]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loop through the trade list array newly arrived trades array
     * 2. If the number entries in the array <= specified number of frames in the zip
     * 3. Recycle the new trade buffer array
     * 4. Add the zipped entries to the zipped list
     *
     * @return ArrayList - of byte[]
     */
    public ArrayList zipTrades() {
        try {
            for (int i = 0; i < tradeList.size(); i++) {
                int count = ((Integer) tradeListCount.get(i)).intValue();
                // This test skips frozen blocks.
                if (count <= FRAMES_IN_ZIP) {
                    zipTrades((byte[][]) tradeList.get(i), i, count);
                }
            }
        } catch (Exception e) {
        }
        // The live list is returned, not a copy.
        return zipList;
    }

    public ArrayList getZippedTrades() {
        return zipList;
    }

    private void zipTrades(byte[][] data, int pos, int count) {
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        byte[] zipBytes = null;
        int i = 0;

        try {
            int length = 0;
            long time = 0;
            int x = 0;
            try {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                for (i = 0; i < data.length; i++) {
                    if (data[i] != null) {
                        length += data[i].length;
                        x++;
                        zOut.write(data[i]);
                    }
                }
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();

                // x counts frames actually written, and it decides whether the block is frozen.
                addTradeZip(pos, zipBytes, x);

                zOut.close();
                zOut = null;
                time = System.currentTimeMillis() - time;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        } finally {
            byto = null;
            zOut = null;
            zipBytes = null;
        }
    }
}
