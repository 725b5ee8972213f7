package com.pelrivo.regional.dbmgr.rdbmgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.SmartProperties;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SymbolMasterWriter {

    public static SymbolMasterWriter self = null;

    private Hashtable stockMasterTable;

    private Hashtable versionTable = new Hashtable();

    public static SymbolMasterWriter getSharedInstance() {
        return self;
    }

    public SymbolMasterWriter() {
        stockMasterTable = new Hashtable();
        self = this;
    }

    public void updateSymbolMasterInDB(String exchange) {
        DBConnector priceDB = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement cStmt = null;
        String symbol = null;
        String data[] = null;
        SmartProperties propFile = null;
        Enumeration enumerate = getSymbols(exchange);
        propFile = (SmartProperties) stockMasterTable.get(exchange);
        System.out.println("<SymbolMasterWriter> Updating Symbol Master information at DB for " + exchange);
        while (enumerate.hasMoreElements()) {
            try {
                symbol = (String) enumerate.nextElement();
                data = ((String) propFile.get(symbol)).split("" + ((char) 28));
                cStmt = priceDB.getCallableStatement("{call ESP_INSERT_UPDATE_REMOTE_SYMBOL_MAP(?,?,?,?,?,?,?,?,?,?,?,?)}");
                cStmt.setString(1, exchange);
                cStmt.setString(2, symbol);
                cStmt.setString(3, MarketDataStore.getSharedInstance().getExchangeCode(exchange));
                try {
                    cStmt.setInt(4, Integer.parseInt(data[0]));
                } catch (Exception ex) {
                    cStmt.setInt(4, 0);
                }
                cStmt.setString(5, data[1]);
                cStmt.setString(6, getLanguageSpecificString(data[2], 0));
                cStmt.setString(7, getLanguageSpecificString(data[2], 1));
                cStmt.setString(8, data[3]);
                cStmt.setString(9, data[4]);
                cStmt.setString(10, getLanguageSpecificString(data[6], 0));
                cStmt.setString(11, getLanguageSpecificString(data[6], 1));
                try {
                    cStmt.setString(12, data[7]);
                } catch (SQLException ex) {
                    cStmt.setString(12, " ");
                }
                cStmt.execute();
                symbol = null;
                data = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    cStmt.close();
                } catch (SQLException e) {
                }
                cStmt = null;
            }
        }

        Settings.setProperty("LAST_STOCKMASTER_VERSION", readVersion(exchange) + "");
        Settings.save();
    }

    public void updateSymbolMasterInDB2(String exchange) {
        int noOfFiles = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;
        DBConnector priceDB = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String symbol = null;
        String data[] = null;
        SmartProperties propFile = null;

        Enumeration enumerate = getSymbols(exchange);
        propFile = (SmartProperties) stockMasterTable.get(exchange);
        System.out.println("<SymbolMasterWriter> Updating Symbol Master information at DB for " + exchange);
        while (enumerate.hasMoreElements()) {
             try {
                symbol = (String) enumerate.nextElement();
                 data = ((String) propFile.get(symbol)).split("" + ((char) 28));
                pStmt = priceDB.getConnection().prepareStatement("SELECT count(*) FROM ESP_SYMBOLMAP WHERE Exchange=? AND Symbol=?");
                try {
                    pStmt.setString(1, exchange);
                } catch (Exception e) {
                    pStmt.setString(1, " ");
                }
                try {
                    pStmt.setString(2, symbol);
                } catch (Exception e) {
                    pStmt.setString(2, " ");
                }
                rs = pStmt.executeQuery();

                while (rs.next()) {
                    noOfFiles = rs.getInt(1);
                }
                pStmt.close();

                if (noOfFiles == 0) {
                    pStmt = priceDB.getConnection().prepareStatement("INSERT INTO ESP_SYMBOLMAP ([Exchange], [Symbol], [ExchangeCode], [InstrumentType], [Category], [SYMBOLDESCRIPTION_1], [SYMBOLDESCRIPTION_2], [SYMBOLSHORTDESCRIPTION_1], [SYMBOLSHORTDESCRIPTION_2], [SECTOR], [CURRENCY], [LASTUPDATED], [IS_ACTIVE])  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, symbol);
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    try {
                        pStmt.setString(3, MarketDataStore.getSharedInstance().getExchangeCode(exchange));
                    } catch (Exception ex) {
                        pStmt.setString(3, " ");
                    }

                    try {
                        pStmt.setInt(4, Integer.parseInt(data[0].trim()));
                    } catch (Exception ex) {
                        pStmt.setInt(4, 0);
                    }
                    try {
                        pStmt.setString(5, data[1].trim());
                    } catch (Exception ex) {
                        pStmt.setString(5, " ");
                    }
                    pStmt.setString(6, getLanguageSpecificString(data[2], 0));
                    pStmt.setString(7, getLanguageSpecificString(data[2], 1));
                    pStmt.setString(8, getLanguageSpecificString(data[6], 0));
                    pStmt.setString(9, getLanguageSpecificString(data[6], 1));
                    try {
                        pStmt.setString(10, data[3]);
                    } catch (Exception ex) {
                        pStmt.setString(10, " ");
                    }
                    try {
                        pStmt.setString(11, data[4]);
                    } catch (Exception ex) {
                        pStmt.setString(11, " ");
                    }

                    try {
                        pStmt.setTimestamp(12, new Timestamp(Long.parseLong(data[16].trim())));
                    } catch (Exception ex) {
                        pStmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
                    }
                    pStmt.setInt(13, 1);

                    pStmt.executeUpdate();
                    priceDB.getConnection().commit();
                } else {
                    pStmt = priceDB.getConnection().prepareStatement("UPDATE ESP_SYMBOLMAP SET [InstrumentType]=?, [Category]=?, [SYMBOLDESCRIPTION_1]=?, [SYMBOLDESCRIPTION_2]=?, [SYMBOLSHORTDESCRIPTION_1]=?, [SYMBOLSHORTDESCRIPTION_2]=?, [SECTOR]=?, [CURRENCY]=?, [LASTUPDATED]=?, [IS_ACTIVE]=?  WHERE [Exchange] =? AND [Symbol] =?");
                    try {
                        pStmt.setInt(1, Integer.parseInt(data[0].trim()));
                    } catch (Exception ex) {
                        pStmt.setInt(1, 0);
                    }
                    try {
                        pStmt.setString(2, data[1].trim());
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    pStmt.setString(3, getLanguageSpecificString(data[2], 0));
                    pStmt.setString(4, getLanguageSpecificString(data[2], 1));
                    pStmt.setString(5, getLanguageSpecificString(data[6], 0));
                    pStmt.setString(6, getLanguageSpecificString(data[6], 1));

                    try {
                        pStmt.setString(7, data[3]);
                    } catch (Exception ex) {
                        pStmt.setString(7, " ");
                    }
                    try {
                        pStmt.setString(8, data[4]);
                    } catch (Exception ex) {
                        pStmt.setString(8, " ");
                    }

                    try {
                        pStmt.setTimestamp(9, new Timestamp(Long.parseLong(data[16].trim())));
                    } catch (Exception ex) {
                        pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                    }
                    pStmt.setInt(10, 1);
                    try {
                        pStmt.setString(11, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(11, " ");
                    }
                    try {
                        pStmt.setString(12, symbol);
                    } catch (Exception ex) {
                        pStmt.setString(12, " ");
                    }

                    pStmt.executeUpdate();
                    priceDB.getConnection().commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
                try {
                    pStmt.close();
                } catch (SQLException e) {
                }
            }
        }
       MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).saveFile("./zipfiles/stockmaster", exchange, "version.dll", (readVersion(exchange) + "").getBytes());
    }
    
    private String getLanguageSpecificString(String sValue, int langID) {
        try {
            if(langID == 0)
                return sValue.substring(0, sValue.indexOf("|"));
            else
                return UnicodeToNative.getNativeString(sValue.substring(sValue.indexOf("|")+1)); 
        } catch (Exception e) {
            return "N/A";
        }
    }

    public void loadSymbolMasterFile(String exchange, String delayedExchange) {
        float smVersion = 0;
        SmartProperties stockMaster = new SmartProperties("\u0002");
        try {
            stockMaster.loadCompressed("./system/" + exchange + "/market.msf");
            stockMasterTable.put(exchange, stockMaster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stockMaster = null;

        try {
            smVersion = Float.parseFloat(new String(loadFile("./zipfiles/stockmaster/" + exchange + "/version.dll")));
        } catch (Exception e) {
            smVersion = 0;
        }
        if (readVersion(exchange) <= smVersion) {
            updateSymbolMasterInDB2(exchange, delayedExchange);
        }
    }

    public void updateSymbolMasterInDB2(String exchange, String delayedExchange) {
        int noOfFiles = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;
        String exchangeToDB =null;
        
        if(delayedExchange !=null){
            exchangeToDB = delayedExchange;
        }else{
            // The zip path hands on the lower-case folder name.
            exchangeToDB = exchange.toUpperCase();
        }
        DBConnector priceDB = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String symbol = null;
        String data[] = null;
        SmartProperties propFile = null;

        Enumeration enumerate = getSymbols(exchange);
        propFile = (SmartProperties) stockMasterTable.get(exchange);
        System.out.println("<SymbolMasterWriter> Updating Symbol Master information at DB for " + exchange);
        while (enumerate.hasMoreElements()) {
            try {
                symbol = (String) enumerate.nextElement();
                data = ((String) propFile.get(symbol)).split("" + ((char) 28));
                pStmt = priceDB.getConnection().prepareStatement("SELECT count(*) FROM ESP_SYMBOLMAP WHERE Exchange=? AND Symbol=?");
                try {
                    pStmt.setString(1, exchangeToDB);
                } catch (Exception e) {
                    pStmt.setString(1, " ");
                }
                try {
                    pStmt.setString(2, symbol);
                } catch (Exception e) {
                    pStmt.setString(2, " ");
                }
                rs = pStmt.executeQuery();

                while (rs.next()) {
                    noOfFiles = rs.getInt(1);
                }
                pStmt.close();

                if (noOfFiles == 0) {
                    pStmt = priceDB.getConnection().prepareStatement("INSERT INTO ESP_SYMBOLMAP ([Exchange], [Symbol], [ExchangeCode], [InstrumentType], [Category], [SYMBOLDESCRIPTION_1], [SYMBOLDESCRIPTION_2], [SYMBOLSHORTDESCRIPTION_1], [SYMBOLSHORTDESCRIPTION_2], [SECTOR], [CURRENCY], [LASTUPDATED], [IS_ACTIVE])  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    try {
                        pStmt.setString(1, exchangeToDB);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, symbol);
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    try {
                        pStmt.setString(3, MarketDataStore.getSharedInstance().getExchangeCode(exchange.toUpperCase()));
                    } catch (Exception ex) {
                        pStmt.setString(3, " ");
                    }

                    try {
                        pStmt.setInt(4, Integer.parseInt(data[0].trim()));
                    } catch (Exception ex) {
                        pStmt.setInt(4, 0);
                    }
                    try {
                        pStmt.setString(5, data[1].trim());
                    } catch (Exception ex) {
                        pStmt.setString(5, " ");
                    }
                    pStmt.setString(6, getLanguageSpecificString(data[2], 0));
                    pStmt.setString(7, getLanguageSpecificString(data[2], 1));
                    pStmt.setString(8, getLanguageSpecificString(data[6], 0));
                    pStmt.setString(9, getLanguageSpecificString(data[6], 1));
                    try {
                        pStmt.setString(10, data[3]);
                    } catch (Exception ex) {
                        pStmt.setString(10, " ");
                    }
                    try {
                        pStmt.setString(11, data[4]);
                    } catch (Exception ex) {
                        pStmt.setString(11, " ");
                    }

                    try {
                        pStmt.setTimestamp(12, new Timestamp(Long.parseLong(data[16].trim())));
                    } catch (Exception ex) {
                        pStmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
                    }
                    pStmt.setInt(13, 1);

                    pStmt.executeUpdate();
                    priceDB.getConnection().commit();
                } else {
                    pStmt = priceDB.getConnection().prepareStatement("UPDATE ESP_SYMBOLMAP SET [InstrumentType]=?, [Category]=?, [SYMBOLDESCRIPTION_1]=?, [SYMBOLDESCRIPTION_2]=?, [SYMBOLSHORTDESCRIPTION_1]=?, [SYMBOLSHORTDESCRIPTION_2]=?, [SECTOR]=?, [CURRENCY]=?, [LASTUPDATED]=?, [IS_ACTIVE]=?  WHERE [Exchange] =? AND [Symbol] =?");
                    try {
                        pStmt.setInt(1, Integer.parseInt(data[0].trim()));
                    } catch (Exception ex) {
                        pStmt.setInt(1, 0);
                    }
                    try {
                        pStmt.setString(2, data[1].trim());
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    pStmt.setString(3, getLanguageSpecificString(data[2], 0));
                    pStmt.setString(4, getLanguageSpecificString(data[2], 1));
                    pStmt.setString(5, getLanguageSpecificString(data[6], 0));
                    pStmt.setString(6, getLanguageSpecificString(data[6], 1));

                    try {
                        pStmt.setString(7, data[3]);
                    } catch (Exception ex) {
                        pStmt.setString(7, " ");
                    }
                    try {
                        pStmt.setString(8, data[4]);
                    } catch (Exception ex) {
                        pStmt.setString(8, " ");
                    }

                    try {
                        pStmt.setTimestamp(9, new Timestamp(Long.parseLong(data[16].trim())));
                    } catch (Exception ex) {
                        pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                    }
                    pStmt.setInt(10, 1);
                    try {
                        pStmt.setString(11, exchangeToDB);
                    } catch (Exception ex) {
                        pStmt.setString(11, " ");
                    }
                    try {
                        pStmt.setString(12, symbol);
                    } catch (Exception ex) {
                        pStmt.setString(12, " ");
                    }

                    pStmt.executeUpdate();
                    priceDB.getConnection().commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
                try {
                    pStmt.close();
                } catch (SQLException e) {
                }
            }
        }
       MarketDataStore.getSharedInstance().getExchangeDataStore(exchange.toUpperCase()).saveFile("./zipfiles/stockmaster", exchange, "version.dll", (readVersion(exchange) + "").getBytes());
    }
    
    public void loadSymbolMasterFile(String exchange) {
        float smVersion = 0;
        SmartProperties stockMaster = new SmartProperties("\u0002");
        try {
            stockMaster.loadCompressed("./system/" + exchange + "/market.msf");
            stockMasterTable.put(exchange, stockMaster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stockMaster = null;

        try {
            smVersion = Float.parseFloat(new String(loadFile("./zipfiles/stockmaster/" + exchange + "/version.dll")));
        } catch (Exception e) {
            smVersion = 0;
        }
        if (readVersion(exchange) <= smVersion) {
            updateSymbolMasterInDB2(exchange);
        }
    }
    

    public void extractFile(File file, String exchange, String delayedExchange) {
        synchronized("FILE_EXTRACT_LOCK") {
            try {
                System.out.println("<SymbolMasterWriter> Extracting received StockMaster file for " + exchange);
                byte[] data = new byte[1000];
                ZipInputStream zIn = new ZipInputStream(new FileInputStream(file));
                File outFolder = new File("system/" + exchange);
                if (!outFolder.exists())
                    outFolder.mkdirs();
                File extractFolder = outFolder;
                outFolder = null;
                int len = 0;
                FileOutputStream out;
                ZipEntry zipEntry = zIn.getNextEntry();
                while (zipEntry != null) {
                    if (isInsideFolder(extractFolder, zipEntry.getName())) {
                        out = new FileOutputStream("system/" + exchange + "/" + zipEntry.getName());
                        len = 0;
                        while ((len = zIn.read(data)) != -1)
                            out.write(data, 0, len);

                        out.flush();
                        out.close();
                        out = null;
                    }
                    zIn.closeEntry();
                    zipEntry = null;
                    zipEntry = zIn.getNextEntry();
                }
                zIn.close();
                zIn = null;
                data = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Runtime.getRuntime().gc();
        loadSymbolMasterFile(exchange, delayedExchange);
    }

    public void extractFile(File file, String exchange) {
        synchronized("FILE_EXTRACT_LOCK") {
            try {
                System.out.println("<SymbolMasterWriter> Extracting received StockMaster file for " + exchange);
                byte[] data = new byte[1000];
                ZipInputStream zIn = new ZipInputStream(new FileInputStream(file));
                File outFolder = new File("system/" + exchange);
                if (!outFolder.exists())
                    outFolder.mkdirs();
                File extractFolder = outFolder;
                outFolder = null;
                int len = 0;
                FileOutputStream out;
                ZipEntry zipEntry = zIn.getNextEntry();
                while (zipEntry != null) {
                    if (isInsideFolder(extractFolder, zipEntry.getName())) {
                        out = new FileOutputStream("system/" + exchange + "/" + zipEntry.getName());
                        len = 0;
                        while ((len = zIn.read(data)) != -1)
                            out.write(data, 0, len);

                        out.flush();
                        out.close();
                        out = null;
                    }
                    zIn.closeEntry();
                    zipEntry = null;
                    zipEntry = zIn.getNextEntry();
                }
                zIn.close();
                zIn = null;
                data = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Runtime.getRuntime().gc();
        loadSymbolMasterFile(exchange);
    }

    protected void extractFile(String sPath, String sExchange, String sFile, File file) {
        extractFile(sPath, sExchange, sFile, file, null);
    }

    private void extractFile(String sPath, String sExchange, String sFile, File file, String ext) {
        if (file == null)
            return; // no file to decompress.

        File f = null;

        // making sure paths are in the correct format to start with.
        sPath = sPath.toLowerCase();

        if (sExchange != null)
            sExchange = sExchange.toLowerCase();

        if (sFile != null)
            sFile = sFile.toLowerCase();

        try { // deleting old file if exists.
            if (sFile == null)
                f = new File(sPath + "/" + sExchange);
            else
                f = new File(sPath + "/" + sExchange + "/" + sFile);

            f.delete();
        } catch (Exception e) { // do nothing as file might not exists in an expected path.
        }
        f = null;

        /// try decompressing.
        byte bytData[] = new byte[1024];
        ZipInputStream zIn;
        ZipEntry oEntry;
        ByteArrayOutputStream byto;
        ZipOutputStream zOut;
        FileOutputStream oOut;
        String filename;
        int pos;

        try {
            zIn = new ZipInputStream(new FileInputStream(file));

            while ((oEntry = zIn.getNextEntry()) != null) {
                try { // each zip entry seperately.
                    byto = new ByteArrayOutputStream(); // intermediate output.
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(9);
                    zOut.setMethod(8);
                    filename = new File(oEntry.getName()).getName();
                    pos = filename.indexOf(".");
                    if (ext != null) {
                        if (pos > 0)
                            zOut.putNextEntry(new ZipEntry(filename.substring(0, pos) + ext));
                        else
                            zOut.putNextEntry(new ZipEntry(filename + ext));
                    } else {
                        zOut.putNextEntry(new ZipEntry("data"));
                    }

                    // truncating all subfilenames to avoid path problems and
                    // when putting the actual file final file will be added
                    // .zip extension.
                    if (pos > 0)
                        filename = filename.substring(0, pos) + ".zip";

                    try { // writing the recompressed file
                        if (sFile == null)
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                        else
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                    } catch (Exception e) { // making sure target folder exists and then creating file.
                        try {
                            try {
                                f = new File(sPath);
                                f.mkdirs();
                            } catch (Exception e3) {
                            }
                            f = null;

                            try {
                                f = new File(sPath + "/" + sExchange);
                                f.mkdirs();
                            } catch (Exception e3) {
                            }
                            f = null;

                            if (sFile != null) {
                                try {
                                    f = new File(sPath + "/" + sExchange + "/" + sFile);
                                    f.mkdirs();
                                } catch (Exception e4) {
                                    f = null;
                                }
                                f = null;
                            }

                            if (sFile == null)
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                            else
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }

                    while ((pos = zIn.read(bytData)) != -1) {
                        zOut.write(bytData, 0, pos);
                    }

                    zOut.closeEntry();
                    zOut.flush();
                    zOut.finish();
                    zIn.closeEntry();

                    bytData = byto.toByteArray();
                    zOut.close(); // closing all streams

                    oOut.write(bytData); // writing to the disk
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                    byto = null;
                    zOut = null;
                } catch (Exception e) {
                }

                sleepThread(100);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e) {
        }

        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }

    private boolean isInsideFolder(File folder, String entryName) throws IOException {
        String basePath = folder.getCanonicalPath() + File.separator;
        String targetPath = new File(folder, entryName).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    private Enumeration getSymbols(String exchange) {
        return ((SmartProperties) stockMasterTable.get(exchange)).keys();
    }

    public float readVersion(String exchange) {
        try {
            String sVersion = (String) ((SmartProperties) stockMasterTable.get(exchange)).get("VERSION");
            if (sVersion != null)
                versionTable.put(exchange, sVersion);
            else
                sVersion = (String) versionTable.get(exchange);
            ((SmartProperties) stockMasterTable.get(exchange)).remove("VERSION");
            if (sVersion == null)
                return 0;
            else
                return Float.parseFloat(sVersion);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public byte[] loadFile(String sPath) {
        FileInputStream fin;
        byte[] data;
        int filesize = 0;
        try {
            fin = new FileInputStream(sPath);
            filesize = fin.available();
            data = new byte[filesize];
            filesize = fin.read(data);
            fin.close();
        } catch (Exception e) {
            data = null;
        }
        fin = null;
        return data;
    }

    private void sleepThread(int i) {
        try {
            Thread.sleep(i);
        } catch (Exception e) {
        }
    }
}
