package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Option;
import com.pelrivo.regional.data.OptionList;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable {
    /**
     * Exchange held by this datastore.
     */
    public String exchange = null;
    /**
     * Market concepts held by this exchange.
     */
    public Market market = null;
    /**
     * Historical data cache and related functions.
     */
    public HistoryDataStore hisDataStore = null;
    /**
     * OptionData of this exchange.
     */
    private Hashtable<String, Option> optionList;
    /**
     * Call Options. Base Symbol -> Exp. Month -> Strike Price -> Symbol
     */
    private Hashtable<String, Hashtable> callOpraSymbols;
    /**
     * Put Options. Base Symbol -> Exp. Month -> Strike Price -> Symbol.
     */
    private Hashtable<String, Hashtable> putOpraSymbols;
    /**
     * List of recent ohlc days related to this exchange.
     */
    private String[] recentOHLCDays;
    /**
     * True if symbol history is cached for this exchange.
     */
    private boolean isHistoryCachingEnabledExchange = false;
    /**
     * Adv History File Data.
     */
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;
    public transient Hashtable<String, String> symbolHistoryFileList = null;
    public transient Hashtable<String, byte[]> symbolHistoryFiles = null;

    public String avgIntradayVolumeFileDate = null;
    /**
     * True if this is a regional exchange.
     */
    private boolean isRegionalExchange = true;

    /**
     * Send history for the given symbol to the client.
     *
     * @param client Client who requested history.
     * @param sSymbol Symbol whose history is sent.
     */
    public void sendHistoryFromDB(Client client, String sSymbol) {
        byte[] bytOut = null;
        try {
            if (isHistoryCachingEnabledExchange) {
                /*
                Prefer the cache if caching is enabled and available.
                 */
                bytOut = hisDataStore.getSymbolHistoryCache(sSymbol);

                if (bytOut == null) {
                    /*
                    Not cached, so load from the database.
                     */
                    bytOut = loadHistoryForSymbolFromDB(sSymbol).toByteArray();
                    /*
                    Add this data to cache
                     */
                    hisDataStore.updateSymbolHistoryData(sSymbol, bytOut);
                } else {
                    /*
                    Refresh the cache used time for this key.
                     */
                    hisDataStore.updateKey(sSymbol);
                }
            } else {
                bytOut = loadHistoryForSymbolFromDB(sSymbol).toByteArray();
            }
        } catch (Exception e) {
            /*
            Ignored; nothing is sent when the history could not be loaded.
             */
        }

        if (bytOut != null) {
            StringBuffer sBuff2 = new StringBuffer();
            try {
                sBuff2.append("z").append(client.sClientMessage).append(36).append("\u0002").
                        append(exchange).append("\u0019").append(sSymbol).append("\u0019").append(bytOut.length);
                if (client.getClientType() == 8) {
                    /*
                    For this client type, the 'z' header is sent unzipped.
                     */
                    client.write(sBuff2.toString());
                }
                synchronized (client) {
                    client.writeZip(bytOut.length, bytOut,
                            "sendHistory for " + exchange, 36, exchange);
                    client.writeZip(0, null,
                            "sendHistory for " + exchange, 36, exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sBuff2 = null;
        }
        bytOut = null;
    }

    public boolean isRegExch() {
        return isRegionalExchange;
    }

    public void updateOptionSymbolList(OptionList opList) {
        String strikePrice = null;
        String putOptionSymbol = null;
        String callOptionSymbol = null;

        try {
            String[] optionList = opList.sOptionList.split(",");

            for (int i = 0; i < optionList.length; i++) {
                String[] data = optionList[i].split("\\|");

                strikePrice = data[0];
                putOptionSymbol = data[1];
                callOptionSymbol = data[2];

                /*
                Updating put options
                 */
                Hashtable<String, Hashtable> putOptions = putOpraSymbols.get(opList.sSymbol);
                if (putOptions == null) {
                    putOptions = new Hashtable<String, Hashtable>();
                    putOpraSymbols.put(opList.sSymbol, putOptions);
                }

                Hashtable<String, String> monthlist = putOptions.get(opList.sMonth);
                if (monthlist == null) {
                    monthlist = new Hashtable<String, String>();
                    putOptions.put(opList.sMonth, monthlist);
                }
                monthlist.put(strikePrice, putOptionSymbol);

                com.pelrivo.regional.system.StringBuilder sBuilder1 = new com.pelrivo.regional.system.StringBuilder();

                sBuilder1.append(Short.valueOf((short) 216));
                sBuilder1.append("\u0002");
                sBuilder1.append(opList.sBaseExchange);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sSymbol);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sMonth);
                sBuilder1.append("\u0019");
                sBuilder1.append(strikePrice);
                sBuilder1.append("\u0019");
                sBuilder1.append(Integer.valueOf(0));

                com.pelrivo.regional.system.StringBuilder sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                sBuilder2.append(sBuilder1);
                sBuilder2.append("\u0019");
                sBuilder2.append(exchange);
                sBuilder2.append("\u0019");
                sBuilder2.append(putOptionSymbol);
                sBuilder2.append("\u0019");
                sBuilder2.append(Integer.valueOf(opList.iInstrType));
                sBuilder2.append("\u0019");

                ToClients.getSharedInstance().add(new ClientMessage(
                                216,
                                opList.sBaseExchange,
                                opList.sSymbol, sBuilder2.toString(),
                                0,
                                opList.sReqMonth,
                                strikePrice,
                                0
                        )
                );

                /*
                Updating Call Options
                 */
                Hashtable<String, Hashtable> callOptions = callOpraSymbols.get(opList.sSymbol);
                if (callOptions == null) {
                    callOptions = new Hashtable<String, Hashtable>();
                    callOpraSymbols.put(opList.sSymbol, callOptions);
                }

                monthlist = callOptions.get(opList.sMonth);
                if (monthlist == null) {
                    monthlist = new Hashtable<String, String>();
                    callOptions.put(opList.sMonth, monthlist);
                }
                monthlist.put(strikePrice, callOptionSymbol);

                sBuilder1 = new com.pelrivo.regional.system.StringBuilder();

                sBuilder1.append(Short.valueOf((short) 216));
                sBuilder1.append("\u0002");
                sBuilder1.append(opList.sBaseExchange);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sSymbol);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sMonth);
                sBuilder1.append("\u0019");
                sBuilder1.append(strikePrice);
                sBuilder1.append("\u0019");
                sBuilder1.append(Integer.valueOf(1));

                sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                sBuilder2.append(sBuilder1);
                sBuilder2.append("\u0019");
                sBuilder2.append(exchange);
                sBuilder2.append("\u0019");
                sBuilder2.append(callOptionSymbol);
                sBuilder2.append("\u0019");
                sBuilder2.append(Integer.valueOf(opList.iInstrType));
                sBuilder2.append("\u0019");

                ToClients.getSharedInstance().add(new ClientMessage(
                                216,
                                opList.sBaseExchange,
                                opList.sSymbol, sBuilder2.toString(),
                                0,
                                opList.sReqMonth,
                                strikePrice,
                                1
                        )
                );
            }
        } catch (Exception e) {
        }
        com.pelrivo.regional.system.StringBuilder sBuilder1 = null;
        com.pelrivo.regional.system.StringBuilder sBuilder2 = null;
    }

    /**
     * Searches for an Opra Symbol for a particular base symbol (stock/underlying instr),
     * expiry month, strike price and type(put/call).
     *
     * @param sBaseSymbol Base Symbol for which OPRA needs to be found.
     * @param sMonth Expiry month which the OPRA belongs.
     * @param sPrice Strike Price of OPRA to be found.
     * @param iType Put or a Call OPRA.
     * @return The OPRA symbol record, or an empty string if none was found.
     */
    public String optionSymbolSearch(String sBaseSymbol, String sMonth, String sPrice, int iType) {
        com.pelrivo.regional.system.StringBuilder msg = new com.pelrivo.regional.system.StringBuilder();
        String sData = null;
        Hashtable<String,
                Hashtable> list, options;
        Hashtable<String, String> monthlist;
        try {
            if (sBaseSymbol == null) {
                return "";
            }
            if (iType == 1)
                list = callOpraSymbols;
            else
                list = putOpraSymbols;
            options = list.get(sBaseSymbol);
            if (options != null) {
                monthlist = options.get(sMonth);
                if (monthlist != null) {
                    sData = monthlist.get(sPrice);
                    if (sData != null) {
                        msg.append("\u0019");
                        msg.append(exchange);
                        msg.append("\u0019");
                        msg.append(sData);
                        msg.append("\u0019");
                        msg.append(Byte.valueOf((byte) 10));
                        msg.append("\u0019");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = new com.pelrivo.regional.system.StringBuilder();
        }
        sData = null;
        list = null;
        options = null;
        monthlist = null;
        return msg.toString();
    }

    private void loadHistoryForNonDefaultExchange(int iSize) {
        DBConnector dbConn = Pelrivo.getSharedInstance().getServer().getPriceDB();
        ResultSet rs = null;
        CallableStatement call = null;
        String sSymbol = null;
        ByteArrayOutputStream byteOut = null;
        try {
            if (Settings.isOraclePriceDB) {
                call = dbConn.getCallableStatement("{call SP_GET_HIS_SYMBOL_LIST(?,?,?)}");
                call.setString(1, exchange);
                call.setInt(2, iSize);
                call.registerOutParameter(3, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(3);
            } else {
                call = dbConn.getCallableStatement("{call ESP_GET_HIS_SYMBOL_LIST(?,?)}");
                call.setString(1, exchange);
                call.setInt(2, iSize);
                rs = call.executeQuery();
            }
            while (rs.next()) {
                sSymbol = rs.getString("SYMBOL").trim();
                if (sSymbol != null) {
                    byteOut = loadHistoryForSymbolFromDB(sSymbol);
                    if (byteOut != null) {
                        hisDataStore.updateSymbolHistoryData(sSymbol,
                                byteOut.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{call.close();}catch(SQLException e){}
            call = null;
        }
        dbConn = null;
        rs = null;
        sSymbol = null;
        byteOut = null;
    }

    /**
     * Retrieves the history records for a particular symbol, zipped into a byte array output stream.
     *
     * @param sSymbol Symbol whose history needs to be retrieved.
     *
     * @return Zipped history data of this symbol, or null if no records were found.
     */
    private ByteArrayOutputStream loadHistoryForSymbolFromDB(String sSymbol) {
        ResultSet rsHistory = null;
        CallableStatement call = null;
        StringBuffer sBuff = null;
        ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
        ZipOutputStream oZipOut = null;
        String sRecord = null;
        int count = 0;
        try {
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
            try {
                if (Settings.isOracleHistoryDB) {
                    call = dbConnector.getCallableStatement("{call SP_FETCH_SYMBOL_HISTORY(?,?,?,?,?,?,?)}");
                    call.setString(1, exchange);
                    call.setString(2, sSymbol);
                    call.setString(3, "\u001C");
                    call.setString(4, "\u0002");
                    call.setString(5, "\u001E");
                    call.setInt(6, 36);
                    call.registerOutParameter(7, -10);
                    call.executeQuery();
                    rsHistory = (ResultSet) call.getObject(7);
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_FETCH_SYMBOL_HISTORY(?,?,?,?,?,?)}");
                    call.setString(1, exchange);
                    call.setString(2, sSymbol);
                    call.setString(3, "\u001C");
                    call.setString(4, "\u0002");
                    call.setString(5, "\u001E");
                    call.setInt(6, 36);
                    rsHistory = call.executeQuery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            oZipOut = new ZipOutputStream(bytOut);
            oZipOut.setLevel(Deflater.BEST_COMPRESSION);
            oZipOut.putNextEntry(new ZipEntry(sSymbol.toLowerCase()));
            while (rsHistory.next()) {
                count++;
                sRecord = rsHistory.getString("DataRecord") + "\r\n";
                try {
                    oZipOut.write(sRecord.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sRecord = null;
            }
            rsHistory.close();
            rsHistory = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{call.close();}catch(SQLException e){}
            call = null;
            try {
                oZipOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (count == 0) {
            bytOut = null;
        }
        return bytOut;
    }

    public void processAdvHistoryFileList(String[] hisFileData) {
        String fileName;
        int fileSize = 0;
        String[] fileData = null;
        com.pelrivo.regional.system.StringBuilder sb = null;
        byte[] data = null;
        int fileType = -1;
        for (int i = 2; i < hisFileData.length; i++) {
            fileData = hisFileData[i].split(",");
            try {
                fileType = Integer.parseInt(fileData[0]);
                fileName = fileData[1].toLowerCase();
                fileSize = Integer.parseInt(fileData[2]);
            } catch (Exception e) {
                fileType = -1;
                fileName = null;
                fileSize = 0;
                fileData = null;
                continue;
            }
            switch (fileType) {
                case 512:
                    /*
                    Symbol History data file found
                     */
                    sb = new com.pelrivo.regional.system.StringBuilder();
                    sb.append(Short.valueOf((short) 512));
                    sb.append("\u0002");
                    sb.append(exchange);
                    sb.append("\u0019");
                    if (symbolHistoryData != null) {
                        if (symbolHistoryData.length != fileSize) {
                            sb.append(Integer.valueOf(symbolHistoryData.length));
                            ToServer.getBacklogRequestQueue().add(sb.toString());
                        }
                    } else {
                        sb.append("0");
                        ToServer.getBacklogRequestQueue().add(sb.toString());
                    }
                    sb = null;
                    break;
                default:
                    LogManager.addToServerLog("<EDS> processHisAvgIntraDayVolFileList received file type " + fileType + " not processing");
                    break;
            }
            fileData = null;
            fileType = -1;
            fileName = null;
            fileSize = 0;
        }
    }

    /**
     * Builds the file list entry of the average intraday volume data of this exchange.
     *
     * @return The file list entry, or an empty string if no data is available.
     */
    public String getAvgIntradayVolumeFileList() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (avgIntradayVolumeData != null) {
            try {
                sb.append(Short.valueOf((short) 507));
                sb.append("\u0002");
                sb.append(exchange);
                sb.append("\u0019");
                sb.append(market.lastEODDate);
                sb.append("\u0019");
                sb.append(Short.valueOf((short) 129));
                sb.append(",");
                sb.append("avgintradayvolume");
                sb.append(",");
                sb.append(Integer.valueOf(avgIntradayVolumeData.length));
                sb.append(",");
                sb.append(avgIntradayVolumeFileDate);
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    public void sendAdvHistoryFile(Client client, String fileLength) {
        com.pelrivo.regional.system.StringBuilder sBuff = new com.pelrivo.regional.system.StringBuilder();
        byte[] data = null;
        try {
            data = symbolHistoryData;
            if (data != null) {
                sBuff.append("z");
                sBuff.append(Short.valueOf((short) 512));
                sBuff.append("\u0002");
                sBuff.append(exchange);
                sBuff.append("\u0019");
                sBuff.append("symbolhistory");
                sBuff.append("\u0019");
                sBuff.append(Integer.valueOf(data.length));
                synchronized (client) {
                    client.writeZip(data.length, data, "sendAdvHistoryFile for " + exchange + "," + "symbolhistory",
                            512, exchange,
                            client.getClientType() == 8,
                            sBuff.toString());
                    client.writeZip(0, data, "sendAdvHistoryFile", 512, exchange);
                }
            } else {
                synchronized (client) {
                    client.writeZip(0, data, "sendAdvHistoryFile", 512, exchange);
                }
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendAdvHistoryFile", 512, exchange);
            }
        }
        sBuff = null;
        data = null;
    }

    private boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else
                    files[i].delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void extractToFolder(String filename, String folder){
        try{
            String destinationname = folder;

            byte[] buf = new byte[1024];
            ZipInputStream zipinputstream = null;

            zipinputstream = new ZipInputStream(new FileInputStream(filename));

            /*
            Folder in which files named by appending an entry name to the destination end up.
             */
            String basePath = new File(destinationname + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }

            ZipEntry zipentry = zipinputstream.getNextEntry();
            while (zipentry != null){
                //for each entry to be extracted
                String entryName = zipentry.getName();
                int n;
                FileOutputStream fileoutputstream;
                File newFile = new File(entryName);
                String directory = newFile.getParent();

                if(directory == null)
                {
                    if(newFile.isDirectory())
                        break;
                }

                File outFile = new File(destinationname + entryName);
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    zipinputstream.closeEntry();
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }

                try{
                    fileoutputstream = new FileOutputStream(outFile);
                } catch (FileNotFoundException e) {
                    /*
                    Creates directories, if no such location available.
                     */
                    File f = new File(folder);
                    f.mkdirs();
                    fileoutputstream = new FileOutputStream(outFile);
                    f = null;
                }

                while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
                    fileoutputstream.write(buf, 0, n);

                fileoutputstream.close();
                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();
            }
            zipinputstream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateSymbolHistoryStores() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Updating Symbol History File store for " + exchange);
        }
        byte[] dataFile = null;
        if (symbolHistoryFileList != null) {
            symbolHistoryFileList.clear();
        }
        if (symbolHistoryFiles != null) {
            symbolHistoryFiles.clear();
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/version.dll"));
            String str;
            String[] strArray = null;
            while ((str = in.readLine()) != null) {
                if (str != null) {
                    try {
                        strArray = str.split("\\|");

                        dataFile = loadFile("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/" + strArray[0].toLowerCase() + ".zip");
                        if (dataFile != null) {
                            symbolHistoryFileList.put(strArray[0], strArray[1]);
                            symbolHistoryFiles.put(strArray[0], dataFile);
                            dataFile = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strArray = null;
                }
                str = null;
            }
            in.close();
            in = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        dataFile = null;
    }

    private void updateRecentOHLCDays() {
        String[] dirOhlc = null;
        try {
            dirOhlc = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase()).list();
        } catch (Exception e) {
            System.out.println("<EDS> Error loading recent OHLC days for " + exchange + " " + e);
            LogManager.addToServerLog("<EDS> Error loading recent OHLC days for " + exchange + " : " + e);
        }
        if (dirOhlc != null) {
            Arrays.sort(dirOhlc, String.CASE_INSENSITIVE_ORDER);
            Collections.reverse(Arrays.asList(dirOhlc));
            for (int i = 0; i < dirOhlc.length; i++) {
                try {
                    recentOHLCDays[i] = dirOhlc[i];
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    public String getAdvHistoryFileList() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (symbolHistoryData != null) {
            try {
                sb.append(Short.valueOf((short) 508));
                sb.append("\u0002");
                sb.append(exchange);
                sb.append("\u0019");
                sb.append(market.lastEODDate);
                sb.append("\u0019");
                sb.append(Short.valueOf((short) 512));
                sb.append(",");
                sb.append("symbolhistory");
                sb.append(",");
                sb.append(Integer.valueOf(symbolHistoryData.length));
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }
}
