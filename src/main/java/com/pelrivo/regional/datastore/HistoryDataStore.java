/*
 * Caches history byte arrays by key. historyRequestQueue tracks the keys in the order they were
 * stored or touched, so the oldest can be dropped once the queue grows past the capacity given to
 * the constructor.
 */
package com.pelrivo.regional.datastore;

import com.pelrivo.regional.utils.PelrivoQueue;

import java.util.Hashtable;

public class HistoryDataStore {

    private int iCapacity = 150;
    private String sExchange = null;
    private PelrivoQueue historyRequestQueue = new PelrivoQueue();
    private Hashtable<String, byte[]> historyDataList = new Hashtable<String, byte[]>();

    public HistoryDataStore(String exchange,int maxCacheSize) {
        sExchange = exchange;
        iCapacity = maxCacheSize;
    }

    public void updateSymbolHistoryData(String sKey, byte[] bArray) {

        historyDataList.put(sKey, bArray);

        if (historyRequestQueue.size() > iCapacity) {
            // The oldest key leaves the cache with its data.
            historyDataList.remove(historyRequestQueue.pop());
        }

        historyRequestQueue.add(sKey);
    }

    public byte[] getSymbolHistoryCache(String sKey) {

        return historyDataList.get(sKey);
    }

    /**
     * Takes the key out at the position contains reports and queues it again at the back, which
     * delays its eviction.
     */
    public void updateKey(String sKey) {

        int pos = historyRequestQueue.contains(sKey);
        historyRequestQueue.remove(pos);
        historyRequestQueue.add(sKey);
    }
}
