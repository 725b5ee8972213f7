/*
 * Runs a background thread that samples this server's state once per second and pushes it into the
 * local NetMonComponent obtained from NetMonConnectorNew. Each pass of run refreshes per-exchange
 * market status from MarketDataStore. A pass counter schedules the rest: per-exchange trade counts
 * read from the price database, heap, queue and client figures, and, on servers 5 and 8, terminal
 * lists and DTM and DB link state. Most steps do nothing when Settings.netMonEnabled is off or no
 * local component exists yet, so those passes are simply skipped. Building the object starts the
 * thread.
 */
package com.pelrivo.regional.netmon;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServerStatusNew extends Thread {

    /**
     * Shared formatter for the heap figures, with thousands separators and exactly two decimals,
     * so 1024 renders as "1,024.00".
     */
    private DecimalFormat heapFormat = new DecimalFormat("#,##0.00");
    private boolean isActive = true;

    public ServerStatusNew() {
        // Priority 8 is above the default of 5, and start runs at once, so the monitoring loop
        // begins as soon as the object is built.
        setPriority(8);
        start();
    }

    /*
     * updates the market status of the local NetMonComponent every second,
     * the DB trade counts once per DB query interval and the heap, server
     * and terminal details every 20 cycles
     */

    public void run() {
        // The shared thread tally is raised on entry and lowered only after the loop exits.
        ThreadCounter.count++;

        // Counts one-second passes from 0 to 20 before it is reset, so the heap, server and
        // terminal refresh happens every 21 passes, about every 21 seconds.
        int counter = 0;

        while (isActive) {
            sleepThread(1000);
            setMarketStatusData();
            // This is checked before the 20-pass branch, so a DB query can fire only when
            // Settings.DBQueryInterval lies in 0..20. If it equals 20, that pass queries the DB,
            // counter becomes 21, and the 20-pass refresh runs on the next pass.
            if (counter == Settings.DBQueryInterval) {
                // Trade counts come from the database only on a remote server whose
                // Settings.server is 9; on other servers the pass skips this step.
                if (Settings.isRemoteServer && Settings.server == 9) {
                    setDBTrades();
                }
            } else if (counter >= 20) // every 20 cycles
            {
                setHeap();
                setServerData();
                if (Settings.server == 5 ||
                        Settings.server == 8) {
                    setTerminalData();
                }
                // Set to -1 so the increment below brings it back to 0 for the next pass.
                counter = -1;
            }
            counter++;
        }
        ThreadCounter.count--;
    }

    // fetches the number of trades per exchange from the DB

    private void setDBTrades() {
        // Unlike the other setters, this one does not check Settings.netMonEnabled; it only needs
        // a local component to exist.
        NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
        if (localComp == null) {
            return;
        }
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String exchange = null;
        int noOfTrades = 0;

        try {
            // Each row gives one exchange code and its trade count, which go to the component
            // through setDBMktInfo, apart from the live counts that setMarketStatusData sends
            // through setMktInfo.
            pStmt = dbConnector.getConnection().prepareStatement("SELECT EXCHANGE,NOOFTRADES FROM ESP_EXCHANGEMASTER");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                exchange = rs.getString(1);
                noOfTrades = rs.getInt(2);
                localComp.setDBMktInfo(exchange, noOfTrades);
            }

        } catch (SQLException e) {
            // A failed query is only printed; this pass ends, and the next scheduled pass tries
            // again.
            e.printStackTrace();
        } finally {
            if (rs != null && pStmt != null) {
                try {
                    rs.close();
                    pStmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Count the number of SCMS & TWS from the list of users and set the DTM & DB status

    private void setTerminalData() {
        ArrayList clients = ClientStore.getSharedInstance().getClients();

        // Both builders scan the same client snapshot, so a client of type 8 that is also flagged
        // as a pro-compatible price user appears in both lists.
        String twList[] = getUserList(clients);
        String scmList[] = getSCMList(clients);

        if (Settings.netMonEnabled) {
            NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
            if (localComp != null) {
                // Index 1 is the count written with String.valueOf, so parseInt always succeeds.
                // Index 0 is the list, or "*" when nothing matched.
                localComp.getTerminal().setNoOfTWs(Integer.parseInt(twList[1]));
                localComp.getTerminal().setNoOfScms(Integer.parseInt(scmList[1]));
                localComp.getTerminal().setTwList(twList[0]);
                localComp.getTerminal().setScmList(scmList[0]);

                // DTM status
                if (Pelrivo.getSharedInstance().serverRConnector.isConnected()) {
                    localComp.getTerminal().setDtm(1);
                    localComp.getTerminal().setDtmIp(Settings.currentServerIP);
                } else {
                    localComp.getTerminal().setDtm(0);
                    localComp.getTerminal().setDtmIp("N/A");
                }

                // DB status
                if (Settings.server == 5) {
                    if (Pelrivo.getSharedInstance().getServer().getPriceDB().isConnected()) {
                        localComp.getTerminal().setDb(1);
                    } else {
                        localComp.getTerminal().setDb(0);
                    }
                }
            }
        }
    }

    /**
     * Builds one flat string for clients of type 8, with six fields per client, each ended by ";"
     * and no other separator between clients. It returns {list, or "*" when none matched, match
     * count}; for two matches the count is "2" and the list holds twelve ";"-terminated fields.
     */
    private String[] getSCMList(ArrayList clients) {
        StringBuffer scmList = new StringBuffer(500);
        String scms[] = new String[2];
        int count = 0;
        String ip = null;
        Client client = null;
        for (int i = 0; i < clients.size(); i++) {
            client = (Client) clients.get(i);
            if (client.getClientType() == 8) {
                scmList.append(client.getLoginName());
                scmList.append(";");

                ip = client.getInetAddress();
                // A leading slash on the address text is dropped, so the field holds the address
                // without it.
                if (ip.startsWith("/")) {
                    ip = ip.substring(1);
                }
                scmList.append(ip);
                scmList.append(";");

                scmList.append(client.getOutBoxSize());
                scmList.append(";");

                scmList.append(client.loginTime);
                scmList.append(";");

                scmList.append(client.getClientVersion());
                scmList.append(";");

                scmList.append(client.getSerialNumber());
                scmList.append(";");

                count++;
            }
            client = null;
        }
        if (scmList.toString().equals("")) {
            scms[0] = "*";
        } else {
            scms[0] = scmList.toString();
        }
        scms[1] = String.valueOf(count);

        return scms;
    }


    /**
     * Same layout as getSCMList, but for clients flagged isProCompatiblePriceUser. Each entry has
     * seven fields, because a fixed "No" is written fourth, between outbox size and login time, so
     * the two lists must be parsed with different field counts.
     */
    private String[] getUserList(ArrayList clients) {
        StringBuffer userList = new StringBuffer(500);
        String users[] = new String[2];
        int count = 0;
        String ip = null;
        Client client = null;
        for (int i = 0; i < clients.size(); i++) {
            client = (Client) clients.get(i);
            if (client.isProCompatiblePriceUser) {
                userList.append(client.getLoginName());
                userList.append(";");

                ip = client.getInetAddress();
                if (ip.startsWith("/")) {
                    ip = ip.substring(1);
                }
                userList.append(ip);
                userList.append(";");

                userList.append(client.getOutBoxSize());
                userList.append(";");

                userList.append("No;");

                userList.append(client.loginTime);
                userList.append(";");

                userList.append(client.getClientVersion());
                userList.append(";");

                userList.append(client.getSerialNumber());
                userList.append(";");

                count++;
            }
            client = null;
        }
        if (userList.toString().equals("")) {
            users[0] = "*";
        } else {
            users[0] = userList.toString();
        }
        users[1] = String.valueOf(count);

        return users;
    }

    // gets the market details from the MarketDataStore
    private void setMarketStatusData() {
        // Runs on every pass. Each exchange in MarketDataStore with a non-null store and market
        // sends its current status and trade count; for the others nothing is sent.
        if (Settings.netMonEnabled) {
            Market mkt = null;
            NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
            if (localComp != null) {
                int marketStatus = -1;
                int noOfTrades = -1;
                Hashtable exchangeDataStores = null;
                ExchangeDataStore exDataStore = null;
                exchangeDataStores = MarketDataStore.getSharedInstance().getExchangeDataStores();
                Enumeration keys = exchangeDataStores.keys();
                String exchange = null;
                while (keys.hasMoreElements()) {
                    exchange = (String) keys.nextElement();
                    exDataStore = (ExchangeDataStore) exchangeDataStores.get(exchange);
                    if (exDataStore != null) {
                        mkt = exDataStore.getMarket();
                        if (mkt != null) {
                            marketStatus = mkt.marketStatus;
                            noOfTrades = mkt.noOfTrades;
                            localComp.setMktInfo(exchange, marketStatus, noOfTrades);
                        }
                    }
                    exDataStore = null;
                    exchange = null;
                }
                exchangeDataStores = null;
                keys = null;
            }
        }
    }


    // gets the server info for component status

    private void setServerData() {
        if (Settings.netMonEnabled) {
            NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
            if (localComp != null) {
                // Queue sizes are sampled only at this moment, so they show the state once per
                // 21-pass refresh.
                localComp.setInQueueSize(FromServer.getFrameQueue().size());
                localComp.setOutQueueSize(ToClients.getSharedInstance().size());
                localComp.setFrameReceived(PelrivoServer.FRAME_RECIEVED);
                // Servers 5 and 8 report a breakdown of client kinds from getNoOfTWsSCMs, read by
                // position 0 to 5; other servers report only the single
                // PelrivoServer.NO_OF_CLIENTS total.
                if(Settings.server != 5 && Settings.server != 8)
                    localComp.setNoClients(PelrivoServer.NO_OF_CLIENTS);
                else {
                    int[] sizes = ClientStore.getSharedInstance().getNoOfTWsSCMs();
                    localComp.setNoOfTWs(sizes[0]);
                    localComp.setNoOfSCMs(sizes[1]);
                    localComp.setNoOfPelrivoNet(sizes[2]);
                    localComp.setNoOfOMSDCs(sizes[3]);
                    localComp.setNoOfProPlus(sizes[4]);
                    localComp.setNoOfOtherUsers(sizes[5]);
                }
            }
        }
    }


    // to set heap details for component

    private void setHeap() {
        // Utilisation is the used share of the currently allocated heap, not of the maximum: with
        // 512 MB allocated and 128 MB free it is 100*(512-128)/512 = 75, formatted "75.00".
        final float total = (float) Runtime.getRuntime().totalMemory();
        final float free = (float) Runtime.getRuntime().freeMemory();
        final float utilizationPct = (float) (100 * (total - free) / total);
        if (Settings.netMonEnabled) {
            NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
            if (localComp != null) {
                // maxMemory is a long, so dividing by 1024*1024 truncates to whole megabytes
                // before formatting: 1,610,000,000 bytes give "1,535.00". The allocated size uses
                // float division and keeps its fraction.
                localComp.setMaxHeap(heapFormat.format(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
                localComp.setHeapAlloc(heapFormat.format(total / (1024f * 1024f)));
                localComp.setHeapUtil(heapFormat.format(utilizationPct));
                // The timestamp is set here, so lastUpdated advances once per 21-pass refresh
                // rather than every second.
                localComp.setLastUpdated(System.currentTimeMillis());
            }
        }
    }

    /**
     * An interrupt is printed and swallowed; it cuts one pause short but does not stop the loop.
     */
    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
