package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.conmgr.FileExtarctor;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Per-exchange cache of zip payloads loaded from the history DB. The byte fields are transient, so
 * serialization keeps only the exchange name, avgIntradayVolumeFileDate, stockMasterVersion, the
 * language maps and the formatter.
 */
public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    /**
     * Keyed by the trimmed, lower-cased NAME from HIS_TRANSACTION_ZIP; each value holds the bytes
     * of the file written to disk.
     */
    public transient Hashtable<String, byte[]> archiveData = null;
    /**
     * Keyed by the lower-cased FILE_NAME. The whole map is replaced on every load.
     */
    public transient Hashtable<String, byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[] stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;
    /**
     * Holds the UPDATEDTIME of the last fetched intraday volume zip, formatted with dateFormatter.
     */
    public String avgIntradayVolumeFileDate = null;
    /**
     * 0 means no stock master has been loaded yet; the DB version must be strictly greater to
     * trigger a reload.
     */
    public double stockMasterVersion = 0;
    /**
     * Keyed by the upper-cased language code, and paired with langStockMaster.
     */
    private Hashtable<String, Double> langStockMasterVersions = new Hashtable<String, Double>();
    private Hashtable<String, byte[]> langStockMaster = new Hashtable<String, byte[]>();

    private SimpleDateFormat dateFormatter;

    /**
     * Refreshes each cached zip kind for this exchange from the history DB, writing files under
     * ./zipfiles/<kind>/<exchange in lower case>/. Each kind has its own try block, so a failure
     * in one kind does not stop the kinds after it.
     */
    private void loadHistoryFromDB() {

        System.out.println("<EDS> LOAD History From DB");
        Statement metaStatement = null;
        Statement zipStatement = null;
        ResultSet metaResults = null;
        ResultSet zipResults = null;
        InputStream is = null;
        FileOutputStream fout = null;
        String sName = null;
        byte[] data = null;

        sName = null;
        data = null;
        int count = 0;

        // One history DB connector serves every query in this method.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            // Only names and sizes are read first, so the blob is queried just for the entries
            // that need it.
            metaResults = metaStatement.executeQuery("SELECT NAME, ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 1");
            while (metaResults.next()) {
                // The count includes every listed row, not just those downloaded, so the "loaded"
                // message also counts unchanged zips.
                count++;
                sName = metaResults.getString("NAME").trim().toLowerCase();
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                // archiveData must be non-null here. Otherwise the first row throws, and the catch
                // below ends the whole archive section.
                data = archiveData.get(sName);
                // A zip is fetched only when the DB size is non-zero and differs from the cached
                // length. For example, DB 20480 with cached 20480 is skipped, while cached 19000
                // is refetched. A size of 0 leaves whatever is cached in place.
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Archive Zip.. .");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 1 AND NAME = '" + sName + "'");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            // The first open fails when the exchange folder does not exist yet.
                            // The folder is then created and the open retried; a second failure
                            // goes to the outer catch.
                            fout = new FileOutputStream("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/archives/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            // Only bytesRead bytes are written, so a short final chunk is copied
                            // exactly. For example, a 2500-byte blob is written as 1024 + 1024 +
                            // 452.
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        archiveData.put(sName, loadFile("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName));
                        new FileExtarctor("./zipfiles/archives/extracts", exchange, sName, new File("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName));
                        fout.close();
                        is = null;
                        fout = null;
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                // The references are reset for every row, so the finally block only ever closes a
                // statement from a row that was still in progress.
                zipResults = null;
                zipStatement = null;
                data = null;
            }
            metaResults.close();
            metaStatement.close();
            System.out.println("<EDS> " + count + " Archive Zips loaded for " + exchange);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        count = 0;
        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        // This collects the OHLC entries kept in this round. It becomes ohlcData once the unlisted
        // files are removed.
        Hashtable tempOhlcData = new Hashtable();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            if (Settings.isOracleHistoryDB) {
                // Oracle limits rows with ROWNUM, while the other database uses TOP. Either way at
                // most NO_OF_OHLC_FILES rows are listed, for example 5 gives at most 5 files.
                metaResults = metaStatement.executeQuery("SELECT FILE_NAME, FILE_SIZE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' AND ROWNUM <=" + Settings.NO_OF_OHLC_FILES + " ORDER BY FILE_NAME DESC");
            } else {
                metaResults = metaStatement.executeQuery("SELECT TOP " + Settings.NO_OF_OHLC_FILES + " FILE_NAME, FILE_SIZE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' ORDER BY FILE_NAME DESC");
            }
            while (metaResults.next()) {
                count++;
                // Names are trimmed and lower-cased so they match the map keys and the on-disk
                // file names.
                sName = metaResults.getString("FILE_NAME").trim().toLowerCase();
                int iZipSize = metaResults.getInt("FILE_SIZE");
                // Entries are taken out of the old map with remove, not read with get. After the
                // loop the old map holds only names the DB no longer lists.
                data = ohlcData.remove(sName);
                // Each OHLC row has its own try, so a failure on one file does not stop the rest
                // of the listing.
                try {
                    if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                        zipStatement = dbConnector.getConnection().createStatement();
                        zipResults = zipStatement.executeQuery("SELECT ZIP_FILE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' AND FILE_NAME = '" + sName + "'");
                        if (zipResults.next()) {
                            is = zipResults.getBinaryStream(1);
                            int bytesRead = 0;
                            try {
                                fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                            } catch (Exception e) {
                                try {
                                    new File("./zipfiles/ohlc/" + exchange.toLowerCase()).mkdirs();
                                    fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                                } catch (Exception ea) {
                                    // Last attempt at opening the file: both folder levels are
                                    // created before retrying, and a failure here is caught by the
                                    // per-row catch.
                                    new File("./zipfiles/ohlc").mkdirs();
                                    new File("./zipfiles/ohlc/" + exchange.toLowerCase()).mkdirs();
                                    fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                                }

                            }

                            if (is != null) {
                                data = new byte[1024];
                                while ((bytesRead = is.read(data)) != -1) {
                                    fout.write(data, 0, bytesRead);
                                    data = null;
                                    data = new byte[1024];
                                }
                                data = null;
                            }
                            fout.close();
                            tempOhlcData.put(sName, loadFile("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName));
                            new FileExtarctor("./zipfiles/ohlcextracts", exchange, sName, new File("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName));
                            is = null;
                            fout = null;
                        }
                        zipResults.close();
                        zipStatement.close();
                    } else if (data != null) {
                        tempOhlcData.put(sName, data);
                    }
                    zipResults = null;
                    zipStatement = null;
                    data = null;
                } catch (Exception e) {
                    if (data != null) {
                        tempOhlcData.put(sName, data);
                    }
                    data = null;
                }
            }
            metaResults.close();
            metaStatement.close();
            System.out.println("<EDS> " + count + " OHLC Zips loaded for " + exchange);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception a) {
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception a) {
            }
        }
        // entries still left in ohlcData are no longer listed in the DB: remove their files and extracts
        Enumeration<String> en = ohlcData.keys();
        while (en.hasMoreElements()) {
            sName = en.nextElement().toLowerCase();
            try {
                new File("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName).delete();
            } catch (Exception a) {
            }
            try {
                String dir[] = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName).list();
                // list() gives null when the extract folder does not exist; the resulting
                // exception is swallowed by the catch below. The files are deleted first because
                // File.delete removes a directory only when it is empty.
                for (int i = 0; i < dir.length; i++) {
                    new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName + "/" + dir[i]).delete();
                }
                new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName).delete();
            } catch (Exception a) {
            }
        }
        en = null;
        sName = null;
        data = null;
        is = null;
        // The old map is replaced only after its leftovers have been cleaned up. From here on
        // ohlcData holds just the entries gathered this round.
        ohlcData = tempOhlcData;
        // Called only after ohlcData has been replaced with this round's entries.
        updateRecentOHLCDays();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            // TYPE 2 is a single zip per exchange, stored under the fixed name history.zip; only
            // the first row is used.
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 2");
            if (metaResults.next()) {
                sName = "history.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = historyData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Hisotry Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 2");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/history/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        historyData = loadFile("./zipfiles/history/" + exchange.toLowerCase() + "/history.zip");
                        // No entry name is passed here, unlike the archive and OHLC extractions,
                        // which pass sName.
                        new FileExtarctor("./zipfiles/history/extracts", exchange, null, new File("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName));
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipStatement = null;
                zipResults = null;
            }
            metaResults.close();
            metaStatement.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 3");
            if (metaResults.next()) {
                sName = "recenthistory.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Recent History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = recentHistoryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tRecent History Loading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 3");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/recenthistory/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        recentHistoryData = loadFile("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/recenthistory.zip");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 9");
            if (metaResults.next()) {
                sName = "cashflow.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> CashFlow Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = cashflowHistoryData;
                if ((iZipSize != 0) && ((data == null) || (data.length != iZipSize))) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading CashFlow Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 9");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/cashflow/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        cashflowHistoryData = loadFile("./zipfiles/cashflow/" + exchange.toLowerCase() + "/cashflow.zip");
                        System.out.println("<loadHistoryFromDB>cashflowHistoryData.length = " + cashflowHistoryData.length);
                        new FileExtarctor("./zipfiles/cashflow/extracts", exchange, null, new File("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName), ".csv");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            // There is no null check here. When the statement was never created, the
            // NullPointerException is caught right away and ignored.
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 10");
            if (metaResults.next()) {
                sName = "cfsummery.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS>  Cash flow summery Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = cashFlowSummeryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\t Cash Flow Summery Loading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 10");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        cashFlowSummeryData = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/cfsummery.zip");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            Date updatedDate = null;
            String intradayVolumeDate = null;
            metaStatement = dbConnector.getConnection().createStatement();
            // This section looks at UPDATEDTIME instead of a size or version. Whenever the row
            // exists the zip is fetched again, with no check against what is cached.
            metaResults = metaStatement.executeQuery("SELECT UPDATEDTIME FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 11");
            if (metaResults.next()) {
                sName = "avgintradayvolume.zip";
                updatedDate = metaResults.getDate("UPDATEDTIME");
                // dateFormatter must be set before this runs. A null formatter or a null
                // UPDATEDTIME throws, and the catch below logs it and skips the whole section.
                intradayVolumeDate = dateFormatter.format(updatedDate);
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Average Intraday Volume Zip Name : " + exchange + " " + sName + " Last Update  : " + intradayVolumeDate);
                }
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("\tAverage Intrady Volume Loading Zip");

                }
                zipStatement = dbConnector.getConnection().createStatement();
                zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 11");
                if (zipResults.next()) {
                    is = zipResults.getBinaryStream(1);
                    int bytesRead = 0;
                    try {
                        fout = new FileOutputStream("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName, false);
                    } catch (Exception e) {
                        new File("./zipfiles/avgintradayvolume/" + exchange.toLowerCase()).mkdirs();
                        fout = new FileOutputStream("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName, false);

                    }

                    if (is != null) {
                        data = new byte[1024];
                        while ((bytesRead = is.read(data)) != -1) {
                            fout.write(data, 0, bytesRead);
                            data = null;
                            data = new byte[1024];
                        }
                        data = null;
                    }
                    fout.close();
                    // The date is written to version.dll in the exchange folder before the
                    // in-memory fields change.
                    saveFile("./zipfiles/avgintradayvolume", exchange, "version.dll", ("" + intradayVolumeDate).getBytes());
                    // Updated only when the blob row is found, so a missing ZIPFILE keeps the
                    // previous date.
                    avgIntradayVolumeFileDate = intradayVolumeDate;
                    avgIntradayVolumeData = loadFile("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/avgintradayvolume.zip");
                    new FileExtarctor("./zipfiles/avgintradayvolume/extracts", exchange, null, new File("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName), ".csv");
                    is = null;
                    fout = null;
                }
                zipResults.close();
                zipStatement.close();
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS> Exception in Loading average intraday volume from DB : " + e);
        } finally {
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;
        metaStatement = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 12");
            if (metaResults.next()) {
                sName = "symbolhistory.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = symbolHistoryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading SymbolHisotry Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 12");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/symbolhistory/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        symbolHistoryData = loadFile("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName);
                        File dir = null;
                        // The extracts folder is cleared before unpacking, so entries missing from
                        // the new zip do not survive from an earlier extraction.
                        try {
                            dir = new File("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/");
                            deleteDir(dir);
                        } catch (Exception a) {
                        }

                        extractToFolder("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/symbolhistory.zip", "./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/");
                        // The symbol history stores are updated only when the zip was read back
                        // into memory.
                        if (symbolHistoryData != null) {
                            updateSymbolHistoryStores();
                        }
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipStatement = null;
                zipResults = null;
            }
            metaResults.close();
            metaStatement.close();
            metaStatement = null;
            metaResults = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME = 'stockmaster'");

            if (metaResults.next()) {
                sName = "stockmaster.zip";
                double version = metaResults.getDouble("VERSION");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Zip Name : " + sName + " Version : " + version);
                }
                data = stockMaster;
                // The stock master is compared by VERSION, not size, and only a strictly greater
                // DB version triggers a reload. For example, cached 3.0 and DB 3.5 reloads, while
                // DB 3.0 or 2.9 keeps the cache. With nothing cached it always loads.
                if (data == null || stockMasterVersion < version) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME = 'stockmaster'");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/stockmaster/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        // The version file is written before stockMasterVersion changes. The same
                        // value is then published to MarketDataStore as a string, for example
                        // "3.5".
                        saveFile("./zipfiles/stockmaster", exchange, "version.dll", ("" + version).getBytes());
                        stockMasterVersion = version;
                        stockMaster = loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/stockmaster.zip");
                        MarketDataStore.getSharedInstance().addExchangeParameter(exchange, "" + stockMasterVersion);

                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
            metaStatement = null;
            metaResults = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        // Each language for the exchange has its own stock master row, named stockmaster_ followed
        // by the language in lower case.
        List<String> languages = getLanguagesForExchange(exchange);
        for (int i = 0; i < languages.size(); i++) {
            String language = languages.get(i);
            // Each language has its own try, so a failure for one language does not skip the ones
            // after it.
            try {
                metaStatement = dbConnector.getConnection().createStatement();
                metaResults = metaStatement.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME ='stockmaster_" + language.toLowerCase() + "'");

                if (metaResults.next()) {
                    sName = "stockmaster_" + language.toLowerCase() + ".zip";
                    double version = metaResults.getDouble("VERSION");
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("<EDS> Zip Name : " + sName + " Version : " + version);
                    }
                    // The language maps are keyed by the upper-cased code, while file names and
                    // folders use the lower-cased code. For example "en" gives key "EN" and the
                    // file .../en/stockmaster_en.zip.
                    data = langStockMaster.get(language.toUpperCase());

                    // A language seen for the first time has no entry, so unboxing the null from
                    // get throws and is swallowed, leaving 0. With no cached data the zip is
                    // fetched anyway.
                    double oldVersion = 0D;
                    try {
                        oldVersion = langStockMasterVersions.get(language.toUpperCase());
                    } catch (Exception e) {
                    }

                    if (data == null || oldVersion < version) {
                        if (Settings.isConsoleOutEnabled) {
                            System.out.println("\tLoading Zip :" + sName + " For Exchange :" + exchange);
                        }
                        zipStatement = dbConnector.getConnection().createStatement();
                        zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME ='stockmaster_" + language.toLowerCase() + "'");
                        // This is a loop, not a single fetch. If several rows match, each is
                        // written over the same file and the last one is what gets cached.
                        while (zipResults.next()) {
                            is = zipResults.getBinaryStream(1);
                            int bytesRead = 0;
                            try {
                                fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);
                            } catch (Exception e) {
                                new File("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase()).mkdirs();
                                fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);

                            }

                            if (is != null) {
                                data = new byte[1024];
                                while ((bytesRead = is.read(data)) != -1) {
                                    fout.write(data, 0, bytesRead);
                                    data = null;
                                    data = new byte[1024];
                                }
                                data = null;
                            }
                            fout.close();
                            saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", ("" + version).getBytes());
                            langStockMasterVersions.put(language.toUpperCase(), version);
                            langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                            // The parameter key joins the exchange and the language exactly as
                            // given, without changing case.
                            MarketDataStore.getSharedInstance().addExchangeParameter(exchange + "_" + language, "" + version);
                        }
                        zipResults.close();
                        zipStatement.close();
                    }
                    zipResults = null;
                    zipStatement = null;
                }
                metaResults.close();
                metaStatement.close();
                metaResults = null;
                metaStatement = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (metaStatement != null) {
                        metaStatement.close();
                        metaStatement = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (zipStatement != null) {
                        zipStatement.close();
                        zipStatement = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        metaStatement = null;
        zipStatement = null;
        dbConnector = null;
        metaResults = null;
        zipResults = null;
        data = null;
        sName = null;
        is = null;
        fout = null;
    }
}
