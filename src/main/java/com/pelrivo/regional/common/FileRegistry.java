/*
 * Keeps a registry of downloadable data files per exchange and a queue of pending file requests. A
 * background thread starts when the singleton is first created. It rescans MarketDataStore every
 * 20 seconds and records an ExchangeFile (name, exchange, size, version) for each properties,
 * history, recent history, stock master, archive and OHLC payload it finds, nested as exchange,
 * then file name, then ExchangeFile in fileTable. displayFiles and saveFileData read that nested
 * table for console output and for archives.xml, while callers queue FileRequest objects with
 * addFileRequests and drain them one per call with sendNextFileRequestToServer, which hands each
 * to a backlog queue in ToServer.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.data.ExchangeFile;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import nanoxml.XMLElement;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileRegistry extends Thread {
    /**
     * Created on the first getInstance call; creating it also starts the scan thread.
     */
    private static FileRegistry instance          = null;

    private boolean             active;
    /**
     * Maps exchange name to a Hashtable of file name to ExchangeFile; an inner table is created
     * the first time an exchange is seen, and no code here removes entries.
     */
    private Hashtable           fileTable;
    /**
     * FIFO of pending requests: appended by addFileRequests, taken from index 0 by
     * sendNextFileRequestToServer, emptied by clearRequests.
     */
    private List<FileRequest>      listFileRequests          = null;

    /**
     * Counts requests taken off the queue since the last clearRequests, including ones that were
     * only logged and dropped because the market was open.
     */
    public int                  noOfRequestSent = 0;

    /**
     * Method to get instance of file registry
     * 
     * @return the shared file registry
     */
    public static FileRegistry getInstance() {
        // The first call builds the registry and starts its scan thread, so the file table only
        // begins filling after this.
        if (instance == null) {
            instance = new FileRegistry();
        }
        return instance;
    }

    /**
     * Constructor is private to following singleton pattern
     */
    private FileRegistry() {
        listFileRequests = Collections.synchronizedList(new LinkedList<FileRequest>());
        active = true;
        // fileTable and the request list must exist before start() below, because run reads
        // fileTable straight away.
        fileTable = new Hashtable();
        // start file updation thread
        start();
    }

    /**
     * A pass only adds entries whose key is missing, so an ExchangeFile keeps the size and version
     * seen when it was first registered, even if the payload changes later. Any exception ends the
     * outer while loop, and with it the thread, after the stack trace is printed.
     */
    public void run() {
        Hashtable edsTable = null;
        Enumeration elements = null;
        ExchangeDataStore eds = null;
        String exchange = null;
        ExchangeFile dataFile = null;
        Hashtable exchangeFileTable = null;

        Hashtable archiveTable = null;
        Enumeration keys = null;
        String fileName = null;
        Hashtable ohlcTable = null;
        byte[] tmpFile = null;

        try {
            while (active == true) {
                // do file updation job
                // read in each exchange and its files contained in
                // marketdatastore and populate it in the file registry
                edsTable = MarketDataStore.getSharedInstance().getExchangeDataStores();
                elements = edsTable.elements();
                while (elements.hasMoreElements()) { // for each exchange
                    eds = (ExchangeDataStore) elements.nextElement();
                    exchange = eds.exchange;

                    /* see the exchange is there in filetable */
                    exchangeFileTable = (Hashtable) fileTable.get(exchange);
                    // The first sighting of an exchange creates its empty inner table, which later
                    // passes reuse.
                    if (exchangeFileTable == null) {
                        exchangeFileTable = new Hashtable();
                        fileTable.put(exchange, exchangeFileTable);
                    }

                    // Special consideration for properties file
                    if (!exchangeFileTable.containsKey("properties") &&
                            MarketDataStore.getSharedInstance().propertyFileZip != null) {
                        // The properties zip belongs to MarketDataStore rather than to one
                        // exchange, so it is registered under exchange "*" in every exchange's
                        // table, with the shared property file version.
                        dataFile = new ExchangeFile("properties",
                                "*",
                                MarketDataStore.getSharedInstance().propertyFileZip.length);
                        dataFile.setVersion(MarketDataStore.getSharedInstance().propertyFileVersion);
                        exchangeFileTable.put("properties", dataFile);
                    }
                    // History and recent history get no version; only the length of the byte array
                    // is recorded.
                    if (!exchangeFileTable.containsKey("history") &&
                            eds.historyData != null) {
                        exchangeFileTable.put("history",
                                new ExchangeFile("history",
                                        exchange, eds.historyData.length));
                    }
                    if (!exchangeFileTable.containsKey("recenthistory") &&
                            eds.recentHistoryData != null) {
                        exchangeFileTable.put("recenthistory",
                                new ExchangeFile("recenthistory",
                                        exchange, eds.recentHistoryData.length));
                    }
                    if (!exchangeFileTable.containsKey("stockmaster") &&
                            eds.stockMaster != null) {
                        dataFile = new ExchangeFile("stockmaster",
                                exchange, eds.stockMaster.length);
                        dataFile.setVersion(eds.stockMasterVersion);
                        exchangeFileTable.put("stockmaster",
                                dataFile);
                    }

                    /* support for archives */
                    archiveTable = eds.archiveData;
                    // Archive and OHLC entries share this table with the fixed keys above, so a
                    // file name already present from either source is skipped and the first
                    // registration wins.
                    if (archiveTable != null) {
                        keys = archiveTable.keys();
                        while (keys.hasMoreElements()) {
                            fileName = (String) keys.nextElement();
                            // Null names and null byte arrays are skipped, so only payloads that
                            // exist are listed.
                            if (fileName != null && !exchangeFileTable.containsKey(fileName)) {
                                tmpFile = (byte[]) (byte[]) archiveTable.get(fileName);
                                if (tmpFile != null) {
                                    exchangeFileTable.put(fileName,
                                            new ExchangeFile(fileName, exchange, tmpFile.length));
                                }
                            }
                        }
                    }
                    /* support for OHLC files */
                    ohlcTable = eds.ohlcData;
                    if (ohlcTable != null) {
                        keys = ohlcTable.keys();
                        while (keys.hasMoreElements()) {
                            fileName = (String) keys.nextElement();
                            if (fileName != null && !exchangeFileTable.containsKey(fileName)) {
                                tmpFile = (byte[]) (byte[]) ohlcTable.get(fileName);
                                if (tmpFile != null) {
                                    exchangeFileTable.put(fileName,
                                            new ExchangeFile(fileName, exchange, tmpFile.length));
                                }
                            }
                        }
                    }

                    tmpFile = null;
                    eds = null;
                    exchange = null;
                    dataFile = null;
                    exchangeFileTable = null;
                    archiveTable = null;
                    keys = null;
                    fileName = null;
                    ohlcTable = null;
                }
                edsTable = null;
                elements = null;
                // A payload added to MarketDataStore therefore shows up in the registry after up
                // to about 20 seconds.
                sleepThread(20000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to display files contained in filetable
     */
    public String displayFiles(String sExchange) {
        Enumeration keys = null;
        String exchange = null;
        Hashtable exchangeFileTable = null;
        Enumeration elements = null;
        // The header counts every exchange in the table, not only those matched by sExchange.
        StringBuilder sBuff = new StringBuilder("Number of Exchanges = ").append(fileTable.size());
        keys = fileTable.keys();
        while (keys.hasMoreElements()) { // for each exchange in filetable
            exchange = (String) keys.nextElement();
            // Exchange names match case-insensitively, and "*" selects all of them:
            // displayFiles("*") lists every exchange, displayFiles("abc") lists only an exchange
            // named ABC in any case.
            if (exchange.equalsIgnoreCase(sExchange) || sExchange.equalsIgnoreCase("*")) {
                exchangeFileTable = (Hashtable) fileTable.get(exchange);

                // File names are sorted so each exchange is listed alphabetically;
                // ExchangeFile.toString supplies each line.
                Vector v = new Vector(exchangeFileTable.keySet());
                Collections.sort(v);
                sBuff.append("\n\t").append(exchange);
                sBuff.append("\n\t------------------------");
                elements = v.elements();
                while (elements.hasMoreElements()) { // for each file type
                    String key = (String) elements.nextElement();
                    sBuff.append("\n\t\t").append(((ExchangeFile) exchangeFileTable.get(key)).toString());
                }
            }
        }
        // Printed to standard output and also returned to the caller.
        System.out.println(sBuff.toString());
        return sBuff.toString();
    }

    /**
     * Method to dump file data information to xml file
     */
    public void saveFileData() {
        Enumeration keys = null;
        String exchange = null;
        Hashtable exchangeFileTable = null;
        Enumeration elements = null;
        ExchangeFile file = null;
        // Files are written in hashtable order, not sorted, each as a file element under the
        // Archives root with name, exchange, size and version attributes.
        XMLElement root = new XMLElement();
        // root element
        root.setName("Archives");
        keys = fileTable.keys();
        while (keys.hasMoreElements()) {
            exchange = (String) keys.nextElement();
            exchangeFileTable = (Hashtable) fileTable.get(exchange);
            elements = exchangeFileTable.elements();
            // for each file type
            while (elements.hasMoreElements()) {
                file = (ExchangeFile) elements.nextElement();
                XMLElement child = new XMLElement();
                child.setName("file");
                child.setAttribute("name", file.getFileName());
                child.setAttribute("exchange", file.getExchange());
                child.setAttribute("size", file.getSize());
                child.setAttribute("version", file.getVersion());
                root.addChild(child);
            }
        }
        // and write out to the file archives.xml
        try {
            // The path is relative to the working directory and is rewritten on each save; an
            // IOException is only printed and leaves the in-memory table unchanged.
            Writer writer = new BufferedWriter(new FileWriter("./zipfiles/archives.xml"));
            root.write(writer);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interruption is swallowed so the scan loop carries on with its next pass.
     */
    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the end of the queue; duplicate requests are kept.
     */
    public void addFileRequests(String sExch, String sRequest) {
        listFileRequests.add(new FileRequest(sExch, sRequest));
    }

    /**
     * Takes at most one request per call from the head of the queue and does nothing when it is
     * empty. When Settings.isConnectedToSecSCM is set and the exchange path is not 1
     * (PriceDataLoader registers exchanges read from the price database with path 1), the request
     * goes to the secondary backlog queue. Otherwise it goes to the primary backlog queue, unless
     * the main exchange is open and downloads during sessions are disabled, in which case it is
     * only logged.
     */
    public void sendNextFileRequestToServer() {
        FileRequest fRequest = null;
        try {
            if (listFileRequests.size() > 0) {

                fRequest = listFileRequests.get(0);
                // Removed before routing, so a request that is dropped or fails to route is not
                // retried.
                listFileRequests.remove(0);

                try {
                    if (Settings.isConnectedToSecSCM &&
                            MarketDataStore.getSharedInstance().getExchangePath(
                                    fRequest.getSExchange()) != 1) {
                        ToServer.getSecBacklogRequestQueue().add(fRequest.getSRequest());
                    } else {
                        if (MarketDataStore.getSharedInstance()
                                .isMainExchangeOpened(Settings.exchangeForMarketSessionCheck)) {
                            if (Settings.enableFileDownloadDuringSession) {
                                ToServer.getBacklogRequestQueue().add(fRequest.getSRequest());
                            } else {
                                LogManager.addToFileLog("Request[" + fRequest.getSRequest() + "] ignored since market open");
                            }
                        } else {
                            ToServer.getBacklogRequestQueue().add(fRequest.getSRequest());
                        }
                    }

                } catch (Exception e) {
                    // Any failure while deciding the route falls back to the primary backlog
                    // queue.
                    ToServer.getBacklogRequestQueue().add(fRequest.getSRequest());
                }

                // Counted even when the request was only logged as ignored.
                noOfRequestSent++;
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<FR> File Request Failed " + fRequest.getSRequest());
            e.printStackTrace();
        }

        fRequest = null;

    }

    public String displayQueuedFileRequests() {
        StringBuilder sBuff = new StringBuilder("<FR> Queued File Requests");
        // Entries are numbered from 0 in queue order, so entry (0) is the next one sent.
        for (int i = 0; i < listFileRequests.size(); i++) {
            FileRequest fRequest = listFileRequests.get(i);
            sBuff.append("\n(").append(i).append(") ").append(fRequest.getSRequest());
        }

        System.out.println(sBuff.toString());
        return sBuff.toString();
    }

    public void clearRequests() {
        LogManager.addToServerLog("<FR> Clearing File Queued File Requests");
        // Pending requests are discarded without being sent, and the sent counter restarts at 0.
        listFileRequests.clear();
        noOfRequestSent = 0;
    }
}
