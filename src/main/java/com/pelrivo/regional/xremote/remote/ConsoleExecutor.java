package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.conmgr.UserManager;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.threadpool.TPManager;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.NativeMethods;
import com.pelrivo.regional.xremote.advremote.RemoteConsoleExecuter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Bodies of the remote console commands. Each returns the text the remote user is sent, as the
 * local console (conmgr.ConsoleListener) prints it.
 */
public class ConsoleExecutor {

    public static boolean isServer = false;

    public static Object prepareRemoteData(String data) {
        return data;
    }

    /**
     * Log text goes out as one line marked 'z'.
     */
    public static Object prepareRemoteLogData(String data) {
        return "z" + data;
    }

    public static String getServerName() {
        return "Server " + Settings.serverName + " (type " + Settings.server + ")";
    }

    /**
     * Returns the text after the command word, trimmed.
     */
    public static String getCommandLater(String frame, String cmd) {
        return frame.substring(cmd.length()).trim();
    }

    public static void sendHistoryFileList() {
        MarketDataStore.getSharedInstance().sendHistoryFileList();
    }

    public static String displayQueues() {
        StringBuilder sb = new StringBuilder("<ConsoleListener> Available Queue Sizes");
        sb.append("\n\tServer Request Queues (ToServer)");
        sb.append("\n\t\tReal Time Request Queue = ").append(ToServer.getRealTimeRequestQueue().size());
        sb.append("\n\t\tSec RT Request Queue    = ").append(ToServer.getSecRealTimeRequestQueue().size());
        sb.append("\n\t\tBacklog Request Queue   = ").append(ToServer.getBacklogRequestQueue().size());
        sb.append("\n\t\tSec BL Request Queue    = ").append(ToServer.getSecBacklogRequestQueue().size());
        sb.append("\n\t\tAuthentication Queue    = ").append(ToServer.getAuthRequestQueue().size());
        sb.append("\n\t\tAlertMessages Queue     = ").append(ToServer.getAlertQueue().size());
        sb.append("\n\t\tNetmon Messages Queue   = ").append(ToServer.getNetMonQueue().size());
        sb.append("\n\tServer Response Queues (FromServer)");
        sb.append("\n\t\tReal Time Frames Queue  = ").append(FromServer.getFrameQueue().size());
        sb.append("\n\t\tReal Time Zip Queue     = ").append(FromServer.getRealTimeZipQueue().size());
        sb.append("\n\t\tBacklog Zip Queue       = ").append(FromServer.getBacklogZipQueue().size());
        sb.append("\n\tClient Output Queues (ToClients)");
        sb.append("\n\t\tDefault Client Output Queue = ").append(ToClients.getSharedInstance().size());
        return sb.toString();
    }

    public static void enableConsole() {
        Settings.isConsoleOutEnabled = true;
    }

    public static void disableConsole() {
        Settings.isConsoleOutEnabled = false;
    }

    public static String listSCMS() {
        return ClientStore.getSharedInstance().printSCMList();
    }

    public static String getUserList() {
        return ClientStore.getSharedInstance().printClientList();
    }

    public static String displayConnections() {
        return RemoteConsoleExecuter.displayConnections();
    }

    /**
     * Safe mode of the remote console users (RemoteClient.isSafeMode). The server's own safe mode
     * (Settings.isSafeModeTriggerred) follows the database connection and is left to it.
     */
    public static void enableSafeMode() {
        setSafeMode(true);
    }

    public static void disableSafeMode() {
        setSafeMode(false);
    }

    private static void setSafeMode(boolean safeMode) {
        for (RemoteClient client : RemoteConsoleListener.getSharedInstance().remoteClientLists) {
            client.isSafeMode = safeMode;
        }
    }

    public static String getHeapStatus() {
        StringBuilder sb = new StringBuilder("<ConsoleListener> Heap Status\n");
        double[] heap = new double[4];
        double[] nonHeap = new double[4];
        sb.append("---------------------------------------\n");
        sb.append("Name            init  used  comitd  max\n");
        sb.append("---------------------------------------\n");
        for (MemoryPoolMXBean mp : ManagementFactory.getMemoryPoolMXBeans()) {
            double[] usage = {mp.getUsage().getInit(), mp.getUsage().getUsed(), mp.getUsage().getCommitted(), mp.getUsage().getMax()};
            sb.append(String.format("%-14s %5.1f %5.1f %5.1f %6.1f\n", mp.getName(), usage[0] / 1048576, usage[1] / 1048576,
                    usage[2] / 1048576, usage[3] / 1048576));
            double[] total = mp.getType() == MemoryType.HEAP ? heap : nonHeap;
            for (int i = 0; i < 4; i++) {
                total[i] += usage[i];
            }
        }
        sb.append("---------------------------------------\n");
        sb.append(String.format("%-14s %5.1f %5.1f %5.1f %6.1f\n", "Total Heap", heap[0] / 1048576, heap[1] / 1048576,
                heap[2] / 1048576, heap[3] / 1048576));
        sb.append(String.format("%-14s %5.1f %5.1f %5.1f %6.1f\n", "Total NonHeap", nonHeap[0] / 1048576,
                nonHeap[1] / 1048576, nonHeap[2] / 1048576, nonHeap[3] / 1048576));
        sb.append("---------------------------------------");
        return sb.toString();
    }

    public static void invokeGC() {
        System.gc();
        System.gc();
        System.gc();
    }

    public static String getCommandList(boolean advanced) {
        StringBuilder sb = new StringBuilder(advanced ? "<ConsoleListener> Advanced Help Mode - Supported Commands"
                : "<ConsoleListener> Supported Commands");
        sb.append("\n\tDisplay Help                          = HELP / help");
        if (advanced) {
            sb.append("\n\tDisplay Advanced Help                 = HELP ADV / help adv");
        }
        sb.append("\n\tCall Garbage Collector                = CLEAN / clean");
        sb.append("\n\tEnable Console Outputs                = ENABLE / enable");
        sb.append("\n\tDisable Console Outputs               = DISABLE / disable");
        if (advanced) {
            sb.append("\n\tDisplay No of Connections             = CONN / conn");
            sb.append("\n\tDisplay Connected Users               = USERS / users");
            sb.append("\n\tDisplay Market Status                 = MKT STATUS <EXCHANGE> / mkt status <exchange>");
            sb.append("\n\tDisplay Market Status Values          = STATUS VALUES / status values");
            if ((Settings.server == 5) || (Settings.server == 8)) {
                sb.append("\n\tDisplay Connected SCMs                = SCMS / scms");
                sb.append("\n\tDisplay Socket Timeout Detail         = SO TIMEOUT / so timeout");
                sb.append("\n\tDisplay Thread Pool Details           = TP STATUS / tp status");
                sb.append("\n\tSet Thread Pool Size                  = THREAD POOL / thread pool");
            } else if (Settings.server == 3) {
                sb.append("\n\tSet Market Status Manually            = SET STATUS <EXCHANGE> <STATUS> / set status <exchange> <status>");
            }
            sb.append("\n\tDisplay System Queue Details          = QUEUES / queues");
        } else {
            sb.append("\n\tDisplay No of Connections             = USERS / users");
        }
        sb.append("\n\tDisplay Heap Status                   = HEAP / heap");
        sb.append("\n\tShut Down Server                      = EXIT / exit");
        if (Settings.server == 5) {
            sb.append("\n\tDisplay CM Status                     = STATUS / status");
            sb.append("\n\tEnable Remote CM Mode (Only for CMs)  = ENABLE REMOTE / enable remote");
            sb.append("\n\tDisable Remote CM Mode (Only for CMs) = DISABLE REMOTE / disable remote");
            if (advanced) {
                sb.append("\n\tSend History Files to Clients         = SEND HISTORY / show history");
            }
        }
        if (advanced && Settings.server == 2) {
            sb.append("\n\tListener Feed Status");
            sb.append("\n\tEnable Real Time Feed   = ENABLE REAL FEED / enable real feed");
            sb.append("\n\tDisable Real Time Feed  = DISABLE REAL FEED / disable real feed");
        }
        return sb.toString();
    }

    private static int argument(String frame) {
        try {
            return Integer.parseInt(frame.split("\\ ")[2]);
        } catch (Exception ex) {
            return -1;
        }
    }

    public static String setThreadPoolSize(String frame) {
        String reply = "<ConsoleListener> Set Thread Pool SIze - Current Pool Size = " + TPManager.MAXIMUM_ALLOWABLE_THREADS;
        int newSize = argument(frame);
        if (newSize > 0) {
            TPManager.MAXIMUM_ALLOWABLE_THREADS = newSize;
            reply += "\n<ConsoleListener> New Thread Pool SIze = " + TPManager.MAXIMUM_ALLOWABLE_THREADS;
        }
        return reply;
    }

    public static String setSOTimeouts(String frame) {
        String reply = "<ConsoleListener> Set Socket Timeout (Used for Thread Pooling) - Current So Timeout = " + Settings.CLIENT_SO_TIMEOUT;
        int newSize = argument(frame);
        if (newSize > 0) {
            Settings.CLIENT_SO_TIMEOUT = newSize;
            reply += "\n<ConsoleListener> New Socket Timeout Value = " + Settings.CLIENT_SO_TIMEOUT;
        }
        return reply;
    }

    public static String displayAnnouncementDetails() {
        return MarketDataStore.getSharedInstance().displayAnnouncementDetails();
    }

    public static void setRemoteCM(boolean remoteCM) {
        Settings.isRemoteCM = remoteCM;
    }

    public static void setRealTimeFeed(boolean realTimeFeed) {
        Settings.isRealTimeFeed = realTimeFeed;
    }

    public static String displayTPStatus() {
        if (Settings.isThreadPoolingEnabled) {
            return TPManager.getSharedInstance().displayStatus();
        }
        return "\tThread Pooling is not active";
    }

    public static String displayCMStatus() {
        StringBuilder sb = new StringBuilder("<ConsoleListener> Connection Manager Status");
        sb.append("\n\tSubscribed Exchanges : ");
        Enumeration en = MarketDataStore.getSharedInstance().getExchangeDataStores().elements();
        while (en.hasMoreElements()) {
            ExchangeDataStore eds = (ExchangeDataStore) en.nextElement();
            sb.append("\n  ").append(eds.exchange).append(" [ ").append(eds.exchangeCode).append(" ]");
        }
        if (Settings.server == 5) {
            if (Settings.isRemoteCM) {
                sb.append("\n\tAuthentication Mode = Working as Remote CM and connected to " + Pelrivo.getSharedInstance().serverAConnector.IP);
            } else {
                sb.append("\n\tAuthentication Mode = Central CM with Local Authentition enabled");
            }
        }
        if (Settings.server == 8) {
            if (Settings.isConnectedToLocalAuthServer) {
                sb.append("\n\tAuthentication Mode = Primary : Local Authentication Server; Secondary = Central CM");
            } else {
                sb.append("\n\tAuthentication Mode = Using Central CM at " + Pelrivo.getSharedInstance().serverRConnector.IP);
            }
        }
        sb.append("\n\tSafe Mode Triggerred              = ").append(Settings.isSafeModeTriggerred);
        sb.append("\n\tThread Pooling Enabled            = ").append(Settings.isThreadPoolingEnabled);
        sb.append("\n\t\tMaximum Allowable Threads       = ").append(TPManager.MAXIMUM_ALLOWABLE_THREADS);
        sb.append("\n\t\tMaximum Connections per a Thread= ").append(TPManager.MAXIMUM_CONNECTIONS_PER_THREAD);
        sb.append("\n\t\tMaximum reads in a single try   = ").append(TPManager.MAX_NO_OF_FRAMES_READ_IN_ONE_TRY);
        sb.append("\n\t\tMaximum writes in a single try  = ").append(TPManager.MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY);
        sb.append("\n\tNo of Registered Killable Sessions= ").append(UserManager.getNoOfKillableUsersRegistered());
        sb.append("\n\tSocket Timeout (milli seconds)    = ").append(Settings.CLIENT_SO_TIMEOUT);
        return sb.toString();
    }

    /**
     * LOAD FILE exchange: reloads the exchange's history and sends its file list.
     */
    public static void loadFiles(String frame) {
        try {
            String exchange = frame.split(" ")[2].trim();
            ExchangeDataStore eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
            if (eds != null) {
                eds.loadHistory();
                MarketDataStore.getSharedInstance().sendHistoryFileList(exchange);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String setClientLimit(String frame) {
        String[] data = frame.split(" ");
        if (data.length < 3) {
            return "Current clients limit is " + Settings.clientsLimitSize;
        }
        try {
            int limit = Integer.parseInt(data[2].trim());
            String reply = "Current clients limit is " + Settings.clientsLimitSize;
            Settings.clientsLimitSize = limit;
            return reply + "\nNew clients limit set to " + Settings.clientsLimitSize;
        } catch (NumberFormatException ne) {
            return "Invalid new clients limit : " + data[2];
        }
    }

    public static String displayStkSummary(String frame) {
        try {
            String[] data = frame.split(" ");
            Stock stock = MarketDataStore.getSharedInstance().getExchangeDataStore(data[1]).getStockObject(data[2]);
            return "Stock Details for " + data[1] + ", " + data[2]
                    + "\n\tPrice = " + stock.tradePrice + ", Best Bid = " + stock.bestBidPrice + ", Best Bid Qty = " + stock.bestBidQuantity
                    + "\n\tQty = " + stock.lastTradeQuantity + ", Best Offer = " + stock.bestAskPrice + ", Best Offer Qty = " + stock.bestAskQuantity;
        } catch (ArrayIndexOutOfBoundsException ex) {
            return "Invalid format; try again; Usage : STOCK <Exchange> <Symbol>";
        } catch (Exception ex) {
            return "";
        }
    }

    public static String showDecCorFactors(String frame) {
        String[] data = frame.split(" ");
        if (data.length < 2) {
            return "Invalid format; try again; Usage : FACTOR <Exchange> / ALL";
        }
        if (data[1].trim().equalsIgnoreCase("ALL")) {
            StringBuilder sb = new StringBuilder();
            Enumeration exchanges = MarketDataStore.getSharedInstance().getExchangeDataStores().keys();
            while (exchanges.hasMoreElements()) {
                sb.append(decCorrFactor((String) exchanges.nextElement())).append("\n");
            }
            return sb.toString();
        } else if (data[1].trim().equalsIgnoreCase("MDS")) {
            return "Decimal Correction Factor values in Market Data Store : " + MarketDataStore.getSharedInstance().getDecCorrFactors().toString();
        } else if (data.length > 2) {
            String exchange = data[1].trim();
            String symbol = data[2].trim();
            try {
                ExchangeDataStore eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
                return "Decimal Correction Factor for " + exchange + " : " + symbol + " [ " + eds.getStockObject(symbol).decimalCorrFactor + "]"
                        + "\nDecimal Correction Factor in store for  " + exchange + " : " + symbol + " [ " + eds.getDecimalCorrectionFactor(symbol) + "]";
            } catch (Exception e) {
                return "Invalid exchange [" + exchange + "]";
            }
        }
        return decCorrFactor(data[1].trim());
    }

    private static String decCorrFactor(String exchange) {
        try {
            return "Decimal Correction Factor for " + exchange + " [ "
                    + MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).excgDecimalCorrFactor + "]";
        } catch (Exception e) {
            return "Invalid exchange [" + exchange + "]";
        }
    }

    public static String displayQueuedFileRequests() {
        return FileRegistry.getInstance().displayQueuedFileRequests();
    }

    /**
     * LIST FILES [exchange]: every exchange when none is given.
     */
    public static String displayFiles(String frame) {
        String[] data = frame.split(" ");
        return FileRegistry.getInstance().displayFiles(data.length > 2 ? data[2] : "*");
    }

    public static String displayUserSummary(boolean consoleListener) {
        return ClientStore.getSharedInstance().printUserSummary(consoleListener);
    }

    public static String displayExcgSummary(String frame) {
        try {
            String exchange = frame.split(" ")[2];
            return "<ConsoleListener> Market Status " + exchange + "\n"
                    + MarketDataStore.getSharedInstance().displayExchangeSummary(exchange);
        } catch (Exception ex) {
            return "Invalid format; try again; Usage : MKT STATUS <Exchange>";
        }
    }

    public static String showMarketStatusValues() {
        return "<ConsoleListener> Market Status Values\n\t 1 - Pre Open\n\t 2 - Open\n\t 4 - Pre Close\n\t 3 - Closed";
    }

    /**
     * SET STATUS exchange status: only on a DataManager (server type 3), as the local console.
     */
    public static String setMktStatus(String frame) {
        if (Settings.server != 3) {
            return "N/A";
        }
        try {
            String exchange = frame.split(" ")[2];
            int status = Integer.parseInt(frame.split(" ")[3]);
            if ((status == 3) || (status == 2) || (status == 4) || (status == 1)) {
                MarketDataStore.getSharedInstance().changeMarketStatus(exchange, status);
                return "<ConsoleListener> Set Market Status " + exchange + " To " + status
                        + "\nUpdated Market Status for " + exchange + "\n"
                        + MarketDataStore.getSharedInstance().displayExchangeSummary(exchange);
            }
            return "Invalid Market Status; Please Refer Following Values\n" + showMarketStatusValues();
        } catch (Exception ex) {
            return "Invalid format; try again; Usage : SET STATUS <Exchange> <Status(integer value)>";
        }
    }

    public static String getRemoteUsers() {
        StringBuilder sb = new StringBuilder();
        for (RemoteClient client : RemoteConsoleListener.getSharedInstance().remoteClientLists) {
            sb.append("\t").append(client.getClientID()).append(" ").append(client.sIP).append("\n");
        }
        return sb.toString();
    }

    private static String fileList(String path) {
        try {
            StringBuilder sb = new StringBuilder();
            for (File file : LogManager.getLogFileList(path)) {
                sb.append("\t").append(file.getName()).append("\t").append(file.length()).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            return "No files in " + path;
        }
    }

    public static String getLogFileList() {
        return fileList("./logs");
    }

    public static String getConfigFileList() {
        return fileList("./config");
    }

    /**
     * Sends a file of ./logs or ./config, named without regard to case (console lines arrive
     * upper-cased), zipped as one entry in a Z frame followed by the empty Z frame that ends it.
     */
    public static void sendPropertyFile(RemoteClient client, String fileName) {
        File found = null;
        for (String path : new String[]{"./logs", "./config"}) {
            File[] files = new File(path).listFiles();
            for (int i = 0; files != null && i < files.length && found == null; i++) {
                if (files[i].isFile() && files[i].getName().equalsIgnoreCase(fileName)) {
                    found = files[i];
                }
            }
        }
        if (found == null) {
            client.addToQ("File not found : " + fileName);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(found.getName()));
            zip.write(Files.readAllBytes(found.toPath()));
            zip.closeEntry();
            zip.close();
            byte[] data = bytes.toByteArray();
            client.writeZip(data.length, data, "ConsoleExecutor.sendPropertyFile", 56, null);
            client.writeZip(0, data, "sendPropertyFile", 56, null);
        } catch (Exception e) {
            client.addToQ("File could not be sent : " + e.getMessage());
        }
    }

    /**
     * Sends the message to every remote console user.
     */
    public static void sendMessagesToAll(RemoteClient client, String msg) {
        for (RemoteClient remoteClient : RemoteConsoleListener.getSharedInstance().remoteClientLists) {
            remoteClient.addToQ(prepareRemoteData("<" + client.getClientID() + "> " + msg));
        }
    }

    public static String getServers() {
        return Pelrivo.getSharedInstance().displayConnections();
    }

    public static String getHealthCheck() {
        return "OS = " + NativeMethods.getOSName() + "\nMemory (GB) = " + NativeMethods.getMemorySize()
                + "\nCPU = " + NativeMethods.getCPUSpeed() + "\nAllocated Heap = " + NativeMethods.getAllocatedHeapSize()
                + "\nUsers = " + ClientStore.getSharedInstance().size();
    }
}
