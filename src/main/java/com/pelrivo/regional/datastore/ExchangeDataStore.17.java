package com.pelrivo.regional.datastore;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.PelrivoQueue;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

public class ExchangeDataStore implements Serializable {
    public String exchange = null;

    private long lastTradeSequence = 0;
    private long lastTandSequence = 0;
    private long lastOHLCSequence = 0;

    private boolean isServerRequestSent = false;

    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;

    public transient byte[] stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;
    public double stockMasterVersion = 0;

    private Hashtable<String, Double> langStockMasterVersions = new Hashtable<String, Double>();


    /*
     * Queues this exchange's data requests; which requests go where depends on
     * the server mode.
     */
    private void sendRequestsToServer() {
        isServerRequestSent = true;
        String sFrame;

        if (Settings.isRemoteServer && Settings.server != 9) {

            if ((stockMaster != null) && (stockMasterVersion != 0)) {
                sFrame = "" + exchange + "" + stockMasterVersion;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = null;
            String language;
            List<String> languages = MarketDataStore.getSharedInstance().getServerLanguages();
            for (int i = 0; i < languages.size(); i++) {
                language = languages.get(i);
                double langVersion = 0d;
                try {
                    // no stored version for this language leaves it at 0
                    langVersion = langStockMasterVersions.get(language.toUpperCase()).doubleValue();
                } catch (Exception ex) {
                }
                sFrame = "" + exchange + "" + langVersion + "" + language;
                ToServer.getBacklogRequestQueue().add(sFrame);
                sFrame = null;
            }
            sFrame = "" + exchange + "" + lastTradeSequence;
            ToServer.getRealTimeRequestQueue().add(sFrame);
            sFrame = "" + exchange + "" + lastOHLCSequence;
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = "" + exchange;
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = "" + exchange;
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (historyData != null) {
                sFrame = "" + exchange + "" + historyData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (recentHistoryData != null) {
                sFrame = "" + exchange + "" + recentHistoryData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (cashflowHistoryData != null) {
                sFrame = "" + exchange + "" + cashflowHistoryData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (cashFlowSummeryData != null) {
                sFrame = "" + exchange + "" + cashFlowSummeryData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (avgIntradayVolumeData != null) {
                sFrame = "" + exchange + "" + avgIntradayVolumeData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (symbolHistoryData != null) {
                sFrame = "" + exchange + "" + symbolHistoryData.length;
            } else {
                sFrame = "" + exchange + "" + "";
            }

        } else if (Settings.isRemoteServer && Settings.server == 9) {

            if (Settings.synchronizeSymbolMaster) {
                sFrame = null;
                if ((stockMaster != null) && (stockMasterVersion != 0)) {
                    sFrame = "" + exchange + "" + stockMasterVersion;
                } else {
                    sFrame = "" + exchange + "" + "";
                }

                LogManager.addToServerLog("" + exchange + "" + stockMasterVersion);
                ToServer.getBacklogRequestQueue().add(sFrame);

                sFrame = null;
            }

        } else {
            if (Settings.server == 3) {
                PelrivoQueue outQueue = ToServer.getAnalyserQueue(exchange);
                if (outQueue != null) {
                    LogManager.addToServerLog("");
                    sFrame = "" + exchange + "" + lastTradeSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("" + sFrame);

                    sFrame = "" + exchange + "" + lastOHLCSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("" + sFrame);

                    sFrame = "" + exchange;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("" + sFrame);

                    sFrame = "" + exchange + "" + lastTandSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("" + sFrame);

                    sFrame = null;
                    LogManager.addToServerLog("");
                }
                outQueue = null;
            } else if (!Settings.analyser) {
                sFrame = "" + exchange + "" + lastTradeSequence;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                sFrame = "" + exchange + "" + lastOHLCSequence;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                sFrame = "" + exchange;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                if (Settings.server == 9) {
                    sFrame = "" + exchange + "" + lastTandSequence;
                    ToServer.getRealTimeRequestQueue().add(sFrame);
                }
                sFrame = null;
            }
        }
    }


    public void loadHistory() {
        if (Settings.server == 5) {
            loadHistoryFromDB();
        } else if (Settings.isRemoteServer && Settings.server != 9) {
            loadHistoryFromFiles(exchange);
        }
    }
}
