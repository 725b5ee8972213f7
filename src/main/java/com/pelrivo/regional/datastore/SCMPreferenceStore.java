package com.pelrivo.regional.datastore;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;

import java.util.Hashtable;

public class SCMPreferenceStore {
    public static SCMPreferenceStore instance = null;
    private Hashtable<String, Integer> prefStore;

    public static SCMPreferenceStore getInstance() {
        if (instance == null) {
            instance = new SCMPreferenceStore();
        }
        return instance;
    }

    private SCMPreferenceStore() {
        prefStore = new Hashtable<String, Integer>();
    }


    public void addSymbolRequest(String preference) {
        StringBuilder serverType = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[1].trim();

        if (data.length > 3) {
            serverType.append("|");
            serverType.append(Constants.getServerType(data[3]));
        } else {
            serverType.append("|");
            serverType.append((byte) 0);
        }
        int exchPath = 0;
        exchPath = getExchangePath(exchange);

        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        } else if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count++;
            prefStore.put(preference, count);
        } else {
            if (exchPath == 1) {
                //Local exchange path, request goes to the real time queue
                ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                prefStore.put(preference, 1);
            } else {
                if (Settings.server == 5) {
                    ToServer.getSDRequestQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
                    ToServer.getPrefQueues(exchange + "|" + serverType).put("80" + "\u0002" + preference, (short) 80);
                } else if (Settings.server == 3) {
                    ToServer.getAnalyserQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
                } else if (Settings.server == 8) {
                    if (Settings.isConnectedToSecSCM) {
                        ToServer.getSecRealTimeRequestQueue().add("80" + "\u0002" + preference);
                        ToServer.getPrefQueues("SEC_REALTIME").put("80" + "\u0002" + preference, (short) 80);
                    } else {
                        ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                        ToServer.getPrefQueues("REALTIME").put("80" + "\u0002" + preference, (short) 80);
                    }
                } else {
                    ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                    ToServer.getPrefQueues("REALTIME").put("80" + "\u0002" + preference, (short) 80);
                }
                prefStore.put(preference, 1);
            }
        }
        serverType = null;
    }

    /**
     * Add global market data request of the specified exchange.
     *
     * @param preference
     */
    public void addGlobalMarketRequest(String preference) {
        StringBuilder serverType = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[0].trim();
        if (data.length > 2) {
            serverType.append("|");
            serverType.append(Constants.getServerType(data[2]));
        } else {
            serverType.append("|");
            serverType.append((byte) 0);
        }
        int exchPath = 0;
        exchPath = getExchangePath(exchange);

        int symbolType = Constants.getSymbolType(data[2]);
        preference = symbolType + "\u0019" + preference;
        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        } else if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count++;
            prefStore.put(preference, count);
        } else {
            if (exchPath == 1) {
                //Local exchange path, request goes to the real time queue
                ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                prefStore.put(preference, 1);
            } else if (Settings.server == 5) {
                ToServer.getSDRequestQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
                ToServer.getPrefQueues(exchange + "|" + serverType).put("80" + "\u0002" + preference, (short) 80);
            } else if (Settings.server == 3) {
                ToServer.getAnalyserQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
            } else if (Settings.server == 8) {
                if (Settings.isConnectedToSecSCM) {
                    ToServer.getSecRealTimeRequestQueue().add("80" + "\u0002" + preference);
                    ToServer.getPrefQueues("SEC_REALTIME").put("80" + "\u0002" + preference, (short) 80);
                } else {
                    ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                    ToServer.getPrefQueues("REALTIME").put("80" + "\u0002" + preference, (short) 80);
                }
            } else {
                ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
            }
            prefStore.put(preference, 1);

        }
        serverType = null;
    }

    /**
     * Method to remove exchange level data request
     *
     * @param preference
     */
    public void removeGlobalMarketRequest(String preference) {
        StringBuilder serverType = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[0].trim();
        if (data.length > 2) {
            serverType.append("|");
            serverType.append(Constants.getServerType(data[2]));
        } else {
            serverType.append("|");
            serverType.append((byte) 0);
        }
        int exchPath = 0;
        exchPath = getExchangePath(exchange);
        int symbolType = Constants.getSymbolType(data[2]);
        preference = symbolType + "\u0019" + preference;
        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        } else if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count--;
            if (count <= 0) {
                if (exchPath == 1) {
                    //Local exchange path, request goes to the real time queue
                    ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                    prefStore.remove(preference);
                } else {
                    if (Settings.server == 5) {
                        ToServer.getSDRequestQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                        ToServer.getPrefQueues(exchange + "|" + serverType).remove("80" + "\u0002" + preference);
                    } else if (Settings.server == 3) {
                        ToServer.getAnalyserQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                    } else if (Settings.server == 8) {
                        if (Settings.isConnectedToSecSCM) {
                            ToServer.getSecRealTimeRequestQueue().add("81" + "\u0002" + preference);
                            ToServer.getPrefQueues("SEC_REALTIME").remove("80" + "\u0002" + preference);
                        } else {
                            ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                            ToServer.getPrefQueues("REALTIME").remove("80" + "\u0002" + preference);
                        }
                    } else {
                        ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                    }
                    prefStore.remove(preference);
                }
            } else {
                prefStore.put(preference, count);
            }
            serverType = null;
        }
    }

    /**
     * Method to remove symbol data request of the corresponding exchange.
     * If there is no other selection for that particular symbol, the request will be taken off the server
     *
     * @param preference
     */
    public void removeSymbolRequest(String preference) {

        StringBuilder serverType = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[1].trim();
        int exchPath = 0;
        exchPath = getExchangePath(exchange);

        if (data.length > 3) {
            serverType.append("|");
            serverType.append(Constants.getServerType(data[3]));
        } else {
            serverType.append("|");
            serverType.append((byte) 0);
        }
        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        } else if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count--;
            if (count <= 0) {
                if (exchPath == 1) {
                    //Local exchange path, request goes to the real time queue
                    ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                    prefStore.remove(preference);
                } else {
                    if (Settings.server == 5) {
                        ToServer.getSDRequestQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                        ToServer.getPrefQueues(exchange + "|" + serverType).remove("80" + "\u0002" + preference);
                    } else if (Settings.server == 3) {
                        ToServer.getAnalyserQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                    } else if (Settings.server == 8) {
                        if (Settings.isConnectedToSecSCM) {
                            ToServer.getSecRealTimeRequestQueue().add("81" + "\u0002" + preference);
                            ToServer.getPrefQueues("SEC_REALTIME").remove("80" + "\u0002" + preference);
                        } else {
                            ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                            ToServer.getPrefQueues("REALTIME").remove("80" + "\u0002" + preference);
                        }
                    } else {
                        ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                    }
                    prefStore.remove(preference);
                }
            } else {
                prefStore.put(preference, count);
            }
        }
        serverType = null;
    }

    /**
     * Method to add exchange data request.
     *
     * @param preference
     */
    public void addExchangeRequest(String preference) {
        String[] data = preference.split("\u0019");
        int iMsgType = Integer.parseInt(data[0]);
        String exchange = data[1].trim();

        if (iMsgType != 1) {    //Request only the exchange level data
            data = null;
            exchange = null;
            return;
        }

        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        }
        if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count++;
            prefStore.put(preference, count);
        } else {
            ToServer.getRealTimeRequestQueue().add("40" + "\u0002" + preference);
            System.out.println("<SCMPS> Add Exchange Request sent to server " + "40" + "\u0002" + preference);
            prefStore.put(preference, 1);
        }
    }

    /**
     * Method to remove exchange data request
     *
     * @param preference
     */
    public void removeExchangeRequest(String preference) {
        String[] data = preference.split("\u0019");
        int iMsgType = Integer.parseInt(data[0]);
        String exchange = data[1].trim();

        if (iMsgType != 1) {   //Remove request only the exchange level data
            data = null;
            exchange = null;
            return;
        }

        if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
            data = null;
            exchange = null;
            return;
        } else if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count--;
            if (count <= 0) {
                ToServer.getRealTimeRequestQueue().add("41" + "\u0002" + preference);
                System.out.println("<SCMPS> Remove Exchange Request sent to server " + "41" + "\u0002" + preference);
                prefStore.remove(preference);
            } else {
                prefStore.put(preference, count);
            }
        }
    }

    public void addNewsRequest(String preference, String newsProvider) {
        StringBuilder serverType = new StringBuilder();
        serverType.append("|");
        serverType.append((byte) 3);
        //This will convert the category name to provider
        newsProvider = NewsStore.getSharedInstance().getProviderForCategory(newsProvider);
        int newsPath = getNewsPath(newsProvider);

        if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count++;
            prefStore.put(preference, count);
        } else if (newsPath != 1) { // no request is sent for news path 1
            if (Settings.server == 5) {
                ToServer.getSDRequestQueue(newsProvider + "|" + serverType).add("77" + "\u0002" + preference + "\u0019" + 1);
                ToServer.getPrefQueues(newsProvider + "|" + serverType).put("77" + "\u0002" + preference + "\u0019" + 1, (short) 77);
            } else if (Settings.server == 8) {
                if (Settings.isConnectedToSecSCM) {
                    ToServer.getSecRealTimeRequestQueue().add("77" + "\u0002" + preference + "\u0019" + 1);
                    ToServer.getPrefQueues("SEC_REALTIME").put("77" + "\u0002" + preference + "\u0019" + 1, (short) 77);
                } else {
                    ToServer.getRealTimeRequestQueue().add("77" + "\u0002" + preference + "\u0019" + 1);
                    ToServer.getPrefQueues("REALTIME").put("77" + "\u0002" + preference + "\u0019" + 1, (short) 77);
                }
            }

            prefStore.put(preference, 1);
        }
        serverType = null;
    }

    public void removeNewsRequest(String preference, String newsProvider) {
        StringBuilder serverType = new StringBuilder();
        serverType.append("|");
        serverType.append((byte) 3);
        //This will convert the category name to provider
        newsProvider = NewsStore.getSharedInstance().getProviderForCategory(newsProvider);
        int newsPath = getNewsPath(newsProvider);
        if (prefStore.containsKey(preference)) {
            int count = prefStore.get(preference);
            count--;
            if (count <= 0) {
                if (newsPath != 1) {
                    // the remove request ends with 2, the pending add request with 1
                    if (Settings.server == 5) {
                        ToServer.getSDRequestQueue(newsProvider + "|" + serverType).add("77" + "\u0002" + preference + "\u0019" + 2);
                        ToServer.getPrefQueues(newsProvider + "|" + serverType).remove("77" + "\u0002" + preference + "\u0019" + 1);
                    } else if (Settings.server == 8) {
                        if (Settings.isConnectedToSecSCM) {
                            ToServer.getSecRealTimeRequestQueue().add("77" + "\u0002" + preference + "\u0019" + 2);
                            ToServer.getPrefQueues("SEC_REALTIME").remove("77" + "\u0002" + preference + "\u0019" + 1);
                        } else {
                            ToServer.getRealTimeRequestQueue().add("77" + "\u0002" + preference + "\u0019" + 2);
                            ToServer.getPrefQueues("REALTIME").remove("77" + "\u0002" + preference + "\u0019" + 1);
                        }
                    }
                    prefStore.remove(preference);
                }
            } else {
                prefStore.put(preference, count);
            }
        }
        serverType = null;
    }

    private int getExchangePath(String exchange) {
        int exchPath = -1;
        try {
            exchPath = MarketDataStore.getSharedInstance().getExchangePath(exchange);
        } catch (Exception e) {
            // unknown exchange: record it with path 0
            exchPath = 0;
            MarketDataStore.getSharedInstance().addToExchangePaths(exchange, exchPath);
        }
        return exchPath;
    }

    private int getNewsPath(String newsProvider) {
        int newsPath = -1;
        try {
            newsPath = MarketDataStore.getSharedInstance().getNewsPath(newsProvider);
        } catch (Exception e) {
            newsPath = 1;
        }
        if (newsProvider.equalsIgnoreCase("DJNS")) {
            newsPath = 0;
        }
        return newsPath;
    }

    /**
     * add request for news indicator
     *
     * @param preference
     */

    public void addNewsIndicatorRequest(String preference) {
        StringBuilder serverType = new StringBuilder();
        StringBuilder sRequest = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[1].trim();
        String provider = NewsStore.getSharedInstance().getNewsIndicatorProvider(exchange);

        if (provider == null)
            return;

        int newsPath = getNewsPath(provider);

        serverType.append("|");
        serverType.append((byte) 3);
        sRequest.append((short) 214);
        sRequest.append("\u0002");
        sRequest.append(data[1]);
        sRequest.append("\u0019");
        sRequest.append(data[2]);
        sRequest.append("\u0019");
        sRequest.append(data[3]);
        sRequest.append("\u0019");
        sRequest.append((byte) 1);
        if (prefStore.containsKey(sRequest.toString())) {
            int count = prefStore.get(sRequest.toString());
            count++;
            prefStore.put(sRequest.toString(), count);
        } else if (newsPath != 1) { // no request is sent for news path 1
            if (Settings.server == 5) {
                ToServer.getSDRequestQueue(provider + "|" + serverType).add(sRequest.toString());
                ToServer.getPrefQueues(provider + "|" + serverType).put(sRequest.toString(), (short) 214);
            }

            prefStore.put(sRequest.toString(), 1);
        }
        serverType = null;
        sRequest = null;
    }

    /**
     * remove request for news indicator
     *
     * @param preference
     */
    public void removeNewsIndicatorRequest(String preference) {
        StringBuilder serverType = new StringBuilder();
        StringBuilder sRequest = new StringBuilder();
        String[] data = preference.split("\u0019");
        String exchange = data[1].trim();
        String provider = NewsStore.getSharedInstance().getNewsIndicatorProvider(exchange);

        if (provider == null)
            return;

        int newsPath = getNewsPath(provider);

        serverType.append("|");
        serverType.append((byte) 3);
        sRequest.append((short) 214);
        sRequest.append("\u0002");
        sRequest.append(data[1]);
        sRequest.append("\u0019");
        sRequest.append(data[2]);
        sRequest.append("\u0019");
        sRequest.append(data[3]);
        sRequest.append("\u0019");
        // the subscription is stored under its add request
        String addRequest = sRequest.toString() + (byte) 1;
        sRequest.append((byte) 2);
        if (prefStore.containsKey(addRequest)) {
            int count = prefStore.get(addRequest);
            count--;
            if (count <= 0) {
                if (newsPath != 1) {
                    if (Settings.server == 5) {
                        ToServer.getSDRequestQueue(provider + "|" + serverType).add(sRequest.toString());
                        ToServer.getPrefQueues(provider + "|" + serverType).remove(addRequest);
                    }
                    prefStore.remove(addRequest);
                }
            } else {
                prefStore.put(addRequest, count);
            }
        }
        serverType = null;
        sRequest = null;
    }


    /**
     * Method to add bulk data request
     * @param preference (one or more symbols of an exchange)
     */
    public void addBulklRequest(String preference) {
        StringBuilder serverType;
        StringBuilder sb;
        String[] values, symbolList;
        String[] data = preference.split("\u0019");
        String sMsgType = data[0];
        String exchange = data[1].trim();
        symbolList = data[2].split(",");
        for (int i = 0; i < symbolList.length; i++) {
            serverType = new StringBuilder();
            sb = new StringBuilder();
            values = symbolList[i].split(":");
            String sSymbol = values[0].trim();
            int instrumentType = Integer.parseInt(values[1]);

            sb.append(sMsgType);
            sb.append("\u0019");
            sb.append(exchange);
            sb.append("\u0019");
            sb.append(sSymbol);
            sb.append("\u0019");
            sb.append(instrumentType);

            serverType.append("|");
            serverType.append(Constants.getServerType(data[3]));

            preference = sb.toString();

            int exchPath = 0;
            exchPath = getExchangePath(exchange);

            if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
                System.out.println("<SCMPS> Analyzer localy connected for " + exchange + ", not handling symbol request");
                data = null;
                exchange = null;
                return;
            } else if (prefStore.containsKey(preference)) {
                int count = prefStore.get(preference);
                count++;
                prefStore.put(preference, count);
            } else {
                if (exchPath == 1) {
                    //Local exchange path, request goes to the real time queue
                    ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                    prefStore.put(preference, 1);
                } else {
                    if (Settings.server == 5) {
                        ToServer.getSDRequestQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
                        ToServer.getPrefQueues(exchange + "|" + serverType).put("80" + "\u0002" + preference, (short) 80);
                    } else if (Settings.server == 3) {
                        ToServer.getAnalyserQueue(exchange + "|" + serverType).add("80" + "\u0002" + preference);
                    } else if (Settings.server == 8) {
                        if (Settings.isConnectedToSecSCM) {
                            ToServer.getSecRealTimeRequestQueue().add("80" + "\u0002" + preference);
                            ToServer.getPrefQueues("SEC_REALTIME").put("80" + "\u0002" + preference, (short) 80);
                        } else {
                            ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                            ToServer.getPrefQueues("REALTIME").put("80" + "\u0002" + preference, (short) 80);
                        }

                    } else {
                        ToServer.getRealTimeRequestQueue().add("80" + "\u0002" + preference);
                        ToServer.getPrefQueues("REALTIME").put("80" + "\u0002" + preference, (short) 80);
                    }
                    prefStore.put(preference, 1);
                }
            }
            sb = null;
            serverType = null;
            values = null;
            sSymbol = null;
        }
        data = null;
        sMsgType = null;
        exchange = null;
    }

    /**
     * Method to remove bulk data request
     * @param preference
     */
    public void removeBulkRequest(String preference) {
        StringBuilder serverType;
        StringBuilder sb;
        String [] values, symbolList;
        String[] data = preference.split("\u0019");
        String exchange = data[1].trim();
        String sMsgType = data[0];
        symbolList = data[2].split(",");
        for (int i=0; i<symbolList.length; i++) {
            serverType = new StringBuilder();
            sb = new StringBuilder();
            values = symbolList[i].split(":");
            String sSymbol = values[0].trim();
            int instrumentType = Integer.parseInt(values[1]);

            sb.append(sMsgType);
            sb.append("\u0019");
            sb.append(exchange);
            sb.append("\u0019");
            sb.append(sSymbol);
            sb.append("\u0019");
            sb.append(instrumentType);

            preference = sb.toString();
            serverType.append("|");
            serverType.append(Constants.getServerType(data[3]));

            int exchPath = 0;
            exchPath = getExchangePath(exchange);

            if (Settings.localAnalyzerConnected && Settings.localyConnectedExchange.contains(exchange)) {
                System.out.println("<SCMPS> Analyzer localy connected for " + exchange + ", not handling symbol request");
                data = null;
                exchange = null;
                return;
            }
            else if (prefStore.containsKey(preference)){
                int count = prefStore.get(preference);
                count--;
                if (count <= 0) {
                    if (exchPath == 1) {
                        //Local exchange path, request goes to the real time queue
                        ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                        prefStore.remove(preference);
                    } else {
                        if (Settings.server == 5) {
                            ToServer.getSDRequestQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                            ToServer.getPrefQueues(exchange + "|" + serverType).remove("80" + "\u0002" + preference);
                        } else if (Settings.server == 3) {
                            ToServer.getAnalyserQueue(exchange + "|" + serverType).add("81" + "\u0002" + preference);
                        } else if (Settings.server == 8) {
                            if (Settings.isConnectedToSecSCM) {
                                ToServer.getSecRealTimeRequestQueue().add("81" + "\u0002" + preference);
                                ToServer.getPrefQueues("SEC_REALTIME").remove("80" + "\u0002" + preference);
                            } else {
                                ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                                ToServer.getPrefQueues("REALTIME").remove("80" + "\u0002" + preference);
                            }
                        } else {
                            ToServer.getRealTimeRequestQueue().add("81" + "\u0002" + preference);
                        }
                        prefStore.remove(preference);
                    }
                } else {
                    prefStore.put(preference, count);
                }
            }
            serverType = null;
            sb = null;
            values = null;
            sSymbol = null;
        }
        data = null;
        sMsgType = null;
        exchange = null;
    }
}
