package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.conmgr.TopStockLoader;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Order;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MarketDataStore implements Serializable {

    private static MarketDataStore self = null;
    private Hashtable<String, String> exchanges;
    private Hashtable<String, String> exchangeCodes;
    private Hashtable<String, ExchangeDataStore> exchangeDataStores;
    private Hashtable<String, String> exchangeRateList;
    private Hashtable<String, String> exchangeParameters;
    private Hashtable<String, String> exchangeDetails;
    private Hashtable<String, String> symbolMap;
    private Hashtable<String, Integer> decCorrFactors;
    private Hashtable<String, String> subscribedExchanges;
    private Hashtable<String, String> serverLanguages;
    private Hashtable<String, Integer> langPropVersions;
    private Hashtable<String, byte[]> langPropZip;
    private Hashtable<String, Integer> excgLangPropVersions;
    private Hashtable<String, byte[]> excgLangPropZip;
    private Hashtable<String, String> exchangePropertyParameters;
    private Hashtable<String, Integer> exchangePaths;
    private Hashtable<String, Integer> newsPaths;
    private Hashtable<String, String> newsContentIPs;
    private Hashtable<String, Integer> fullOrderBookBasedExchanges;
    private Statement langStmt = null;
    public byte[] propertyFileZip = null;
    public double propertyFileVersion = 0;
    private String supportedLanguages = "EN";

    public MarketDataStore() {
        propertyFileZip = null;
        propertyFileVersion = 0;
        exchanges = new Hashtable<String, String>();
        exchangeCodes = new Hashtable<String, String>();
        exchangeDataStores = new Hashtable<String, ExchangeDataStore>();
        exchangeRateList = new Hashtable<String, String>();
        exchangeParameters = new Hashtable<String, String>();
        exchangeDetails = new Hashtable<String, String>();
        symbolMap = new Hashtable<String, String>();
        decCorrFactors = new Hashtable<String, Integer>();
        subscribedExchanges = new Hashtable<String, String>();
        serverLanguages = new Hashtable<String, String>();
        langPropVersions = new Hashtable<String, Integer>();
        langPropZip = new Hashtable<String, byte[]>();
        excgLangPropVersions = new Hashtable<String, Integer>();
        excgLangPropZip = new Hashtable<String, byte[]>();
        exchangePaths = new Hashtable<String, Integer>();
        newsPaths = new Hashtable<String, Integer>();
        exchangePropertyParameters = new Hashtable<String, String>();
        fullOrderBookBasedExchanges = new Hashtable<String, Integer>();
        newsContentIPs = new Hashtable<String, String>();
    }

    public String validateSymbol(String sSymbol) {
        return (String) symbolMap.get(sSymbol);
    }

    public void addSymbol(String sSymbol, String sFrame) {
        symbolMap.put(sSymbol, sFrame);
    }

    public void init() {
        loadPropertyFileZipFromFiles();

        ResultSet listOfLanguages = null;
        ResultSet listOfExchanges = null;
        String language = null;
        String exchange = null;

        if (!Settings.isRemoteServer) {
            // Load properties and exchange property files
            listOfLanguages = loadLanguageList();
            listOfExchanges = getActiveExchanges();

            try {
                while (listOfLanguages.next()) {
                    language = listOfLanguages.getString("LANGUAGE_CODE");
                    loadLaguagePropertyFileZipFromFiles(language);
                    loadLanguagePropertyFileZipFromDB(language);
                    setSupportedLanguages(language);
                    language = null;
                }

                while (listOfExchanges.next()) {
                    exchange = listOfExchanges.getString("Exchange");
                    listOfLanguages.beforeFirst();
                    while (listOfLanguages.next()) {
                        language = listOfLanguages.getString("LANGUAGE_CODE");
                        loadExchangePropertyFilesFromFiles(exchange, language);
                        loadExchangePropertyFilesFromDB(exchange, language);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Supported Language List : " + getSupportedLanguages());
            try {
                listOfLanguages.close();
                listOfExchanges.close();
                langStmt.close();
            } catch (Exception e) {
            }

            loadPropertyFileZipFromDB();
            loadExchangeDetails();
            loadNonDefaultExchangeData(true);

            createBaseNewsProviderList();
            loadNewsContentIPsFromDB();

        }
        loadExchangeParameters();
    }

    public void initLanguageProperties() {
        Enumeration<String> languages = serverLanguages.keys();
        while (languages.hasMoreElements()) {
            String language = languages.nextElement();
            loadLaguagePropertyFileZipFromFiles(language);
        }

        Enumeration<String> exchanges = subscribedExchanges.keys();
        while (exchanges.hasMoreElements()) {
            String exchange = exchanges.nextElement();
            languages = serverLanguages.keys();
            while (languages.hasMoreElements()) {
                String language = languages.nextElement();
                loadExchangePropertyFilesFromFiles(exchange, language);
            }
        }
    }

    private void loadExchangePropertyFilesFromDB(String exchange, String language) {
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        Statement stmt1 = null;
        Statement stmt2 = null;
        String sName = null;
        double version;
        byte[] data = null;
        InputStream is = null;
        FileOutputStream fout = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
        LogManager.addToServerLog("<MDS:loadExchangePropertyFilesFromDB> Loading Exchange Propoerty for " + exchange + "," + language);
        try {
            stmt1 = dbConnector.getConnection().createStatement();
            rs1 = stmt1.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND Name = 'excgproperty_" + language.toLowerCase() + "' AND Exchange='" + exchange + "'");

            while (rs1.next()) {
                sName = "excgproperties_" + language.toLowerCase() + ".zip";
                version = rs1.getDouble("VERSION");
                LogManager.addToServerLog("<MDS> Zip Name : " + sName + " version: " + version);

                data = excgLangPropZip.get((exchange + "_" + language).toUpperCase());
                int oldVersion = 0;
                try {
                    oldVersion = excgLangPropVersions.get((exchange + "_" + language).toUpperCase()).intValue();
                } catch (Exception e) {
                }

                if ((data == null) || (oldVersion < version)) {
                    stmt2 = dbConnector.getConnection().createStatement();
                    rs2 = stmt2.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND Name = 'excgproperty_" + language.toLowerCase() + "' AND Exchange='" + exchange + "'");
                    if (rs2.next()) {
                        is = rs2.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);
                        } catch (FileNotFoundException e) {
                            try {
                                new File("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase()).mkdirs();
                            } catch (Exception e1) {
                            }
                            fout = new FileOutputStream("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);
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

                        saveFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", (version + "").getBytes());
                        excgLangPropZip.put((exchange + "_" + language).toUpperCase(), loadFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/excgproperties_" + language.toLowerCase() + ".zip"));
                        excgLangPropVersions.put((exchange + "_" + language).toUpperCase(), (int) version);
                        addExchangePropertyParameter(exchange + "_" + language, version + "");

                    }
                    rs2.close();
                    rs2 = null;
                    stmt2.close();
                    stmt2 = null;
                }
            }
            rs1.close();
            rs1 = null;
            stmt1.close();
            stmt1 = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt1.close();
            } catch (Exception e) {
            }
            try {
                stmt2.close();
            } catch (Exception e) {
            }
            stmt1 = null;
            stmt2 = null;
            dbConnector = null;
            rs1 = null;
            rs2 = null;
            sName = null;
            data = null;
            is = null;
            fout = null;
        }
    }

    private void loadExchangePropertyFilesFromFiles(String exchange, String language) {
        float version;
        String key = (exchange + "_" + language).toUpperCase();
        try {
            LogManager.addToServerLog("<MDS:loadExchangePropertyFilesFromFiles> Loading Exchange Property for " + exchange + "," + language);
            version = Float.parseFloat(new String(loadFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/version.dll")));
            excgLangPropVersions.put(key, (int) version);
            excgLangPropZip.put(key, loadFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/excgproperties_" + language.toLowerCase() + ".zip"));
            addExchangePropertyParameter(key, version + "");
            LogManager.addToServerLog("<MDS:loadExchangePropertyFilesFromFiles> Loaded Exchange Property for " + exchange + "," + language);
        } catch (Exception e) {
            if (excgLangPropVersions.containsKey(key) && !excgLangPropZip.containsKey(key)) {
                excgLangPropVersions.remove(key);
                LogManager.addToServerLog("<MDS:loadExchangePropertyFilesFromFiles> Removed Exchange Property for " + exchange + "," + language);
            }
            LogManager.addToServerLog(e);
        }
    }

    private void loadLaguagePropertyFileZipFromFiles(String language) {
        float version;
        try {
            LogManager.addToServerLog("<MDS:loadLaguagePropertyFileZipFromFiles> Loading Language Property for " + language);
            version = Float.parseFloat(new String(loadFile("./zipfiles/propertyfiles/" + language.toLowerCase() + "/version.dll")));
            langPropVersions.put(language.toUpperCase(), (int) version);
            langPropZip.put(language.toUpperCase(), loadFile("./zipfiles/propertyfiles/" + language.toLowerCase() + "/properties_" + language.toLowerCase() + ".zip"));
            addExchangeParameter("SYS_" + language, version + "");
            LogManager.addToServerLog("<MDS:loadLaguagePropertyFileZipFromFiles> Loaded Language Property for " + language);
        } catch (Exception e) {
            if (langPropVersions.containsKey(language.toUpperCase()) && !langPropZip.containsKey(language.toUpperCase())) {
                langPropVersions.remove(language.toUpperCase());
                LogManager.addToServerLog("<MDS:loadLaguagePropertyFileZipFromFiles> Removed Language Property for " + language);
            }
            LogManager.addToServerLog(e);
        }

    }

    public void addExchangePropertyParameter(String key, String data) {
        exchangePropertyParameters.put(key.toUpperCase(), data);
    }

    private ResultSet getActiveExchanges() {
        ResultSet rs = null;
        CallableStatement commonCallStmt = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        try {
            if (Settings.isOracleDriver) {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_EXCHANGE_LIST(?) }");
                // Oracle cursor out parameter
                commonCallStmt.registerOutParameter(1, -10);
                commonCallStmt.executeQuery();
                rs = (ResultSet) commonCallStmt.getObject(1);
                commonCallStmt = null;
            } else {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_EXCHANGE_LIST() }");
                rs = commonCallStmt.executeQuery();
                commonCallStmt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog(e);
        }
        return rs;
    }

    private ResultSet loadLanguageList() {
        ResultSet rs = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        try {
            langStmt = dbConnector.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            String sql = "SELECT LANGUAGE_CODE, LANGUAGE_NAME FROM ESP_LANGUAGE_MASTER ";
            rs = langStmt.executeQuery(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    private void loadLanguagePropertyFileZipFromDB(String language) {
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        Statement stmt1 = null;
        Statement stmt2 = null;
        String sName = null;
        double version;
        byte[] data = null;
        InputStream is = null;
        FileOutputStream fout = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
        try {
            stmt1 = dbConnector.getConnection().createStatement();
            rs1 = stmt1.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND Name = 'property_" + language.toLowerCase() + "'");

            while (rs1.next()) {
                sName = "properties_" + language.toLowerCase() + ".zip";
                version = rs1.getDouble("VERSION");
                LogManager.addToServerLog("<MDS> Zip Name : " + sName + " version: " + version);

                data = langPropZip.get(language.toUpperCase());
                int oldVersion = 0;
                try {
                    oldVersion = langPropVersions.get(language.toUpperCase()).intValue();
                } catch (Exception e) {
                }
                if ((data == null) || (oldVersion < version)) {
                    stmt2 = dbConnector.getConnection().createStatement();
                    rs2 = stmt2.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND Name = 'property_" + language.toLowerCase() + "'");
                    if (rs2.next()) {
                        is = rs2.getBinaryStream(1);

                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/propertyfiles/" + language.toLowerCase() + "/" + sName, false);
                        } catch (FileNotFoundException e) {
                            new File("./zipfiles/propertyfiles/" + language.toLowerCase()).mkdir();
                            fout = new FileOutputStream("./zipfiles/propertyfiles/" + language.toLowerCase() + "/" + sName, false);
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

                        saveFile("./zipfiles/propertyfiles/" + language.toLowerCase(), "version.dll", (version + "").getBytes());
                        langPropZip.put(language.toUpperCase(), loadFile("./zipfiles/propertyfiles/" + language.toLowerCase() + "/properties_" + language.toLowerCase() + ".zip"));
                        langPropVersions.put(language.toUpperCase(), (int) version);
                        addExchangeParameter("SYS_" + language, version + "");
                    }
                    rs2.close();
                    rs2 = null;
                    stmt2.close();
                    stmt2 = null;
                }
            }
            rs1.close();
            rs1 = null;
            stmt1.close();
            stmt1 = null;
        } catch (Exception e) {
        } finally {
            try {
                stmt1.close();
            } catch (Exception e) {
            }
            try {
                stmt2.close();
            } catch (Exception e) {
            }
            stmt1 = null;
            stmt2 = null;
            dbConnector = null;
            rs1 = null;
            rs2 = null;
            sName = null;
            data = null;
            is = null;
            fout = null;
        }
    }

    public void loadExchangeDetails() {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

        int decFactor = 1;
        String sExchange, sDetails, sCSIP;
        sExchange = sDetails = sCSIP = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT EXCHANGE, PARAMETERS, CONTENT_SERVER_IP, ISDEFAULTS, DEC_CORRECTION_FACTOR FROM ESP_EXCHANGEMASTER WHERE IS_ACTIVE = 1");

            while (rs.next()) {

                sExchange = rs.getString("EXCHANGE");
                sDetails = rs.getString("PARAMETERS");
                sCSIP = rs.getString("CONTENT_SERVER_IP");
                decFactor = rs.getInt("DEC_CORRECTION_FACTOR");
                if (sDetails != null && sExchange != null) {
                    if (sCSIP != null) {
                        sDetails += "," + sCSIP;
                    } else {
                        sDetails += ",";
                    }
                    this.addExchangeDetails(sExchange, sDetails);

                }
                int iPath = rs.getInt("ISDEFAULTS");
                this.addToExchangePaths(sExchange, iPath);
                decCorrFactors.put(sExchange, decFactor);
            }
        } catch (Exception e) {
            LogManager.addToDBLog("<MDS> loadExchangeDetails() : " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
        }
        rs = null;
        stmt = null;
        sExchange = null;
        sDetails = null;
    }

    public void loadNonDefaultExchangeData(boolean sOut) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        int iDecFactor = 1;
        Statement stmt = null;
        ResultSet rs = null;
        Market market;
        try {
            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT EXCHANGE, EXCHANGECODE, DEC_CORRECTION_FACTOR, MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES FROM ESP_EXCHANGEMASTER WHERE IS_ACTIVE = 1 AND ISDEFAULTS = 0");

            while (rs.next()) {
                market = new Market(rs.getInt("DEC_CORRECTION_FACTOR"));
                market.exchange = rs.getString("EXCHANGE");
                market.exchangeCode = rs.getString("EXCHANGECODE");
                market.marketDate = this.getDate(rs.getTimestamp("LAST_ACTIVE_DATE").getTime());
                iDecFactor = rs.getInt("DEC_CORRECTION_FACTOR");

                this.getSharedInstance().addToExchangePaths(market.exchange, 0);
                this.getSharedInstance().updateMarket(market, sOut);
                decCorrFactors.put(market.exchange, iDecFactor);

                market = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToDBLog("<MDS> load Non Default ExchangeDetails() : " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
        }
        rs = null;
        stmt = null;
        market = null;
    }

    public void addExchangeParameter(String key, String data) {
        exchangeParameters.put(key.toUpperCase(), data);
    }

    public void addExchangeDetails(String key, String data) {
        exchangeDetails.put(key.toUpperCase(), data);
    }

    private void loadExchangeParameters() {
        File f;
        String[] dir;
        double ver;
        try {
            f = new File("./zipfiles/stockmaster");
            dir = f.list();
            for (int i = 0; i < dir.length; i++) {
                ver = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + dir[i] + "/version.dll")));
                exchangeParameters.put(dir[i].toUpperCase(), ver + "");
            }
        } catch (Exception e) {
        }
        f = null;
        dir = null;
    }

    public Hashtable getExchangeDataStores() {
        return exchangeDataStores;
    }

    private void loadPropertyFileZipFromDB() {
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        Statement stmt1 = null;
        Statement stmt2 = null;
        String sName = null;
        double version;
        byte[] data = null;
        InputStream is = null;
        FileOutputStream fout = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
        try {
            stmt1 = dbConnector.getConnection().createStatement();

            rs1 = stmt1.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND NAME='property'");
            if (rs1.next()) {
                sName = "properties.zip";
                version = rs1.getDouble("VERSION");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("Zip Name : " + sName + " version : " + version);
                }
                data = propertyFileZip;
                if (data == null || propertyFileVersion < version) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("Loading Zip");
                    }
                    stmt2 = dbConnector.getConnection().createStatement();
                    rs2 = stmt2.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE TYPE = 6 AND NAME='property'");
                    if (rs2.next()) {
                        is = rs2.getBinaryStream(1);
                        int bytesRead = 0;
                        fout = new FileOutputStream("./zipfiles/propertyfiles/" + sName, false);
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

                        saveFile("./zipfiles/propertyfiles", "version.dll", (version + "").getBytes());
                        propertyFileVersion = version;
                        propertyFileZip = loadFile("./zipfiles/propertyfiles/properties.zip");
                        addExchangeParameter("SYS", propertyFileVersion + "");
                    }
                    rs2.close();
                    rs2 = null;
                    stmt2.close();
                    stmt2 = null;
                }
            }
            rs1.close();
            rs1 = null;
            stmt1.close();
            stmt1 = null;
        } catch (Exception e) {
        } finally {
            try {
                stmt1.close();
            } catch (Exception e) {
            }
            try {
                stmt2.close();
            } catch (Exception e) {
            }
            stmt1 = null;
            stmt2 = null;
            dbConnector = null;
            rs1 = null;
            rs2 = null;
            sName = null;
            data = null;
            is = null;
            fout = null;
        }
    }

    private void loadPropertyFileZipFromFiles() {
        try {
            propertyFileVersion = Double.parseDouble(new String(loadFile("./zipfiles/propertyfiles/version.dll")));
            propertyFileZip = loadFile("./zipfiles/propertyfiles/properties.zip");
            addExchangeParameter("SYS", propertyFileVersion + "");
        } catch (Exception e) {
            propertyFileZip = null;
            propertyFileVersion = 0;
        }
    }

    public byte[] loadFile(String sPath) {
        FileInputStream fin = null;
        byte[] data = null;
        int filesize = 0;
        sPath = sPath.toLowerCase();
        try {
            fin = new FileInputStream(sPath);
            filesize = fin.available();
            data = new byte[filesize];
            filesize = fin.read(data);
            fin.close();
        } catch (Exception e) {
            data = null;
            filesize = 0;
        }
        fin = null;
        return data;
    }

    public void requestPropertyFiles() {
        String sFrame = null;
        int version;
        if (Settings.isRemoteServer && Settings.server != 9) {
            if (propertyFileZip == null || propertyFileVersion == 0) {
                sFrame = "56\u0002" + 0;
            } else {
                sFrame = "56\u0002" + propertyFileVersion;
            }
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = null;

            Enumeration<String> languages = serverLanguages.keys();
            while (languages.hasMoreElements()) {
                version = 0;
                String language = languages.nextElement();
                if (langPropVersions.containsKey(language.toUpperCase())) {
                    version = langPropVersions.get(language.toUpperCase()).intValue();
                }
                sFrame = "56\u0002" + version + "\u0019" + language;
                ToServer.getBacklogRequestQueue().add(sFrame);
                sFrame = null;
            }

            Enumeration<String> exchanges = subscribedExchanges.keys();
            while (exchanges.hasMoreElements()) {
                version = 0;
                String exchange = exchanges.nextElement();
                languages = serverLanguages.keys();
                while (languages.hasMoreElements()) {
                    String language = languages.nextElement();
                    version = 0;
                    if (excgLangPropVersions.containsKey((exchange + "_" + language).toUpperCase())) {
                        version = excgLangPropVersions.get((exchange + "_" + language).toUpperCase()).intValue();
                    }
                    sFrame = "208\u0002" + exchange + "\u0019" + version + "\u0019" + language;
                    try {
                        if (Settings.isConnectedToSecSCM && this.getExchangePath(exchange) != 1) {
                            ToServer.getSecBacklogRequestQueue().add(sFrame);
                        } else {
                            ToServer.getBacklogRequestQueue().add(sFrame);
                        }
                    } catch (Exception e) {
                        ToServer.getBacklogRequestQueue().add(sFrame);
                    }
                    sFrame = null;
                }
            }
        }
    }

    public synchronized ExchangeDataStore getExchangeDataStore(String sExchange, boolean isRegionalExchange) {
        if (sExchange == null) return null;
        ExchangeDataStore eds = (ExchangeDataStore) exchangeDataStores.get(sExchange.trim());
        if (eds == null) {
            System.out.println("<MDS> Creating EDS for " + sExchange);
            eds = new ExchangeDataStore(sExchange, getExchangeCode(sExchange), isRegionalExchange, isFullOrderBookBasedExchange(sExchange));
            if (decCorrFactors.get(eds.exchange) != null) {
                eds.excgDecimalCorrFactor = decCorrFactors.get(eds.exchange);
            }
            // International exchanges have no exchange code, and a Hashtable takes no null key.
            if (eds.exchangeCode != null && decCorrFactors.get(eds.exchangeCode) != null) {
                eds.excgDecimalCorrFactor = decCorrFactors.get(eds.exchangeCode);
            }
            exchangeDataStores.put(sExchange, eds);
            if (isRegionalExchange) {
                System.out.println("<MDS> Adding Default Exchange: " + sExchange);
            } else {
                System.out.println("<MDS> Adding Non Default Exchange: " + sExchange);
            }

        }
        try {
            eds.excgDecimalCorrFactor = decCorrFactors.get(eds.exchange);
        } catch (Exception e) {
        }
        if (eds.exchangeCode != null && decCorrFactors.get(eds.exchangeCode) != null) {
            eds.excgDecimalCorrFactor = decCorrFactors.get(eds.exchangeCode);
        }

        return eds;
    }

    public ExchangeDataStore getExchangeDataStore(String sExchange) {
        if (sExchange == null) return null;
        try {
            return (ExchangeDataStore) exchangeDataStores.get(sExchange.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public void updateMarket(Market market, boolean sOut) {
        ExchangeDataStore eds;

        if (market == null) return;

        if (market.exchange != null && market.exchangeCode != null) {
            addExchange(market.exchangeCode, market.exchange);
        }
        eds = getExchangeDataStore(market.exchange, isDefualtExchange(market.exchange));
        eds.updateMarket(market);
        eds = null;
    }

    public void addExchange(String sExchangeCode, String sExchange) {
        exchanges.put(sExchangeCode, sExchange);
        exchangeCodes.put(sExchange, sExchangeCode);
    }

    public String getExchange(String sExchangeCode) {
        return (String) exchanges.get(sExchangeCode);
    }

    public String getExchangeCode(String sExchange) {
        return (String) exchangeCodes.get(sExchange);
    }

    public static MarketDataStore getSharedInstance() {
        if (self == null)
            self = new MarketDataStore();
        return self;
    }

    public void setCurrencyList(String sData) {
        String[] sRates = sData.split("\\|");
        String[] sFields;
        synchronized (exchangeRateList) {
            for (int i = 0; i < sRates.length; i++) {
                sFields = sRates[i].split(",");
                exchangeRateList.put((sFields[0] + "," + sFields[1]), sRates[i]);
            }
        }
        sFields = null;
        sRates = null;
    }

    public String getCurrencyList() {
        String sFrame;
        synchronized (exchangeRateList) {
            if (exchangeRateList.size() > 0) {
                sFrame = "";
                Enumeration en = exchangeRateList.elements();
                while (en.hasMoreElements()) {
                    sFrame += (String) en.nextElement() + "|";
                }
            } else {
                sFrame = null;
            }
        }
        return sFrame;
    }

    public String getExchange(String sExchange, String sExchangeCode) {
        if (sExchange == null && sExchangeCode == null) return null;

        if (sExchange != null && sExchangeCode != null)
            addExchange(sExchangeCode, sExchange);
        else if (sExchange == null)
            sExchange = getExchange(sExchangeCode);
        else if (sExchangeCode == null)
            sExchangeCode = getExchangeCode(sExchange);

        return sExchange;
    }

    public void add(int iMsgType,
                    String sExchange, String sExchangeCode,
                    String sSymbol, int sInstrumentType,
                    String sData, int decCorrFactor, String sMktCenter) {
        ExchangeDataStore eds;
        if (sExchange == null && sExchangeCode == null) return;

        if (sExchange != null && sExchangeCode != null)
            addExchange(sExchangeCode, sExchange);
        else if (sExchange == null)
            sExchange = getExchange(sExchangeCode);
        else if (sExchangeCode == null)
            sExchangeCode = getExchangeCode(sExchange);

        eds = getExchangeDataStore(sExchange, isDefualtExchange(sExchange));
        if (eds == null) return;

        eds.add(iMsgType, sSymbol, sInstrumentType, sData, decCorrFactor, sMktCenter);
        eds = null;
    }

    public void add(int iMsgType, String[] sData) {
        ExchangeDataStore eds;
        sData[0] = Constants.getIntlExchange(Integer.parseInt(sData[0]));
        if (sData[0] == null) return;

        eds = getExchangeDataStore(sData[0], false);
        if (eds == null) return;

        eds.add(iMsgType, sData);
        eds = null;
    }

    public void sendSnapshot(Client client, int iMsgType, String sExchange, String sParam) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.sendSnapshot(iMsgType, client, sParam);
        } catch (Exception e) {
        }
        eds = null;
    }

    public String getOptionList(String sExchange, String req) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return null;
            return eds.getOptionList(req);
        } catch (Exception e) {
        }
        eds = null;
        return null;
    }

    public void clearOptionStore() {
        Enumeration en;
        ExchangeDataStore eds;
        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.clearOptionStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        en = null;
        eds = null;
    }

    public void sendSnapshot(Client client, int iMsgType, String sExchange, String[] sParam) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;

            eds.sendSnapshot(iMsgType, client, sParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        eds = null;
    }

    public void sendGlobalDataSnapshot(Client client, int iMsgType, String sExchange, String[] sParam) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;

            eds.sendGlobalDataSnapshot(iMsgType, client, sParam[1], sParam[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        eds = null;
    }

    public void initializeINTLExchange(String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;

            eds.initializeINTLExchange();
        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendSnapshotZip(Client client, int iMsgType, String sExchange, String sParam) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) {
                client.writeZip(0, null, "MDS.sendSnapshotZip", 0, sExchange);
                return;
            }

            eds.sendSnapshotZip(iMsgType, client, sParam);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void setExchangeReadyStatus(int iMsgType, String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;

            eds.setExchangeReadyStatus(iMsgType);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void setMarket(String sExchange, Market market) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.setMarket(market);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void loadHistory(String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;

            eds.loadHistory();
        } catch (Exception e) {
        }
        eds = null;
    }

    public void setSnapshotBegin(String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.setSnapshotBegin();
        } catch (Exception e) {
        }
        eds = null;
    }

    public void addOrder(String sExchange, Order order) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.addOrder(order);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendSnapshotZip(Client client) {
        Enumeration en;
        ExchangeDataStore eds;
        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null || !eds.isRegExch()) continue;
                eds.sendSnapshotZip(1, client, null);
            }
        } catch (Exception e) {

        }

        en = null;
        eds = null;
        if (client.iClientType != 3) {
            NewsStore.getSharedInstance().sendNewsToClient(client);
        }
    }

    public void writeToDB() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.writeToDB();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void writeDailyTradesToDB() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.writeDailyTradesToDB();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void initExchangeStatus() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.initExchangeStatus();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void initTradesStores() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.initTradesStores();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void sendData() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.sendData();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void sendFullSnapshot() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.sendFullSnapshot();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void setTradeSummary(String sExchange, byte[] data) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.setTradeSummary(data);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void setTradeSummary(String[] sData) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sData[0]);
            if (eds == null) return;
            eds.setTradeSummary(Integer.parseInt(sData[1]));
        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendUpdatedSnapshot() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.sendUpdatedSnapshot();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void initTransientAttributes() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.initTransientAttributes();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void clearOrders() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.clearOrders();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public void loadExchangeDataStores() {
        ObjectInputStream oObjIn = null;
        FileInputStream oIn = null;

        if (Settings.server != 2) return;
        if (Settings.isConsoleOutEnabled) {
            System.out.println("LoadExchangeDataStores");
        }

        try {
            oIn = new FileInputStream(Settings.server + "_eds.dat");
            oObjIn = new ObjectInputStream(oIn);
            exchangeDataStores = (Hashtable) oObjIn.readObject();
            if (exchangeDataStores == null) {
                exchangeDataStores = new Hashtable<String, ExchangeDataStore>();
            }
            oIn.close();

            initTransientAttributes();
            deleteFiles(Settings.server + "_eds.dat");

            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            System.out.println("Error Loading ExchangeDataStores from File : " +
                    e.toString());
        }
        oIn = null;
        oObjIn = null;
    }

    public void dumpExchangeDataStores() {
        FileOutputStream out = null;
        ObjectOutputStream oObjOut = null;

        if (Settings.server != 2) return;
        if (getMarketStatus(Settings.EXCHANGE) == 3 ||
                getMarketStatus(Settings.EXCHANGE) == 4) {

            return;
        }

        try {
            out = new FileOutputStream(Settings.server + "_eds.dat");
            oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(exchangeDataStores);
            out.close();
            out = null;
            oObjOut = null;
        } catch (Exception e) {
        }
        out = null;
        oObjOut = null;
    }

    public void requestArchiveZips(String[] data) {
        ExchangeDataStore eds;
        try {
            if (!isSubscribedExchange(data[0])) {
                return;
            }
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            eds.requestArchiveZips(data);

        } catch (Exception e) {
        }
        eds = null;
    }

    public boolean isSubscribedExchange(String exchange) {
        // only server type 8 keeps a subscribed exchange list
        if (Settings.server != 8) return true;
        String exch = subscribedExchanges.get(exchange);
        if (exch != null) {
            return true;
        } else {
            return false;
        }
    }


    public void requestOHLCZips(String[] data) {
        ExchangeDataStore eds;
        try {

            if (!isSubscribedExchange(data[0])) {
                return;
            }
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            eds.requestOHLCZips(data);
        } catch (Exception e) {
        }
        eds = null;
    }

    public String getTopStockFrame(String[] data, Client client) {
        String sFrame = null;
        ExchangeDataStore eds;
        StringBuilder sBuilder;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return "";
            sBuilder = new StringBuilder();
            sBuilder.append(Short.valueOf((short) 64));
            sBuilder.append("\u0002");
            sBuilder.append(data[0]);
            sBuilder.append("\u0019");
            sBuilder.append(data[1]);
            sFrame = TopStockLoader.getSharedInstance().getTopStockFrame(sBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        eds = null;
        sBuilder = null;
        return sFrame;
    }

    public String getTopBrokerFrame(String[] data) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return "";
            return eds.sendTopBrokerInfo(Integer.parseInt(data[1]));
        } catch (Exception e) {
        }
        eds = null;
        return "";
    }

    public String getCashFlowFrame(String[] data) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return "";
            return eds.getCashFlowInfo(data[1]);
        } catch (Exception e) {
        }
        eds = null;
        return "";
    }

    public int getMarketStatus(String exchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(exchange);
            if (eds == null) return -1;
            return eds.getMarketStatus();
        } catch (Exception e) {
        }
        eds = null;
        return -1;

    }

    public String getMarketDate(String exchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(exchange);
            if (eds == null) return "N/A";
            return eds.getMarketDate();
        } catch (Exception e) {
        }
        eds = null;
        return "N/A";

    }

    public Market getMarket(String exchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(exchange);
            if (eds == null) return null;
            return eds.getMarket();
        } catch (Exception e) {
        }
        eds = null;
        return null;

    }

    public void sendTradeSummary(Client client, String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.sendTradeSummary(client);
        } catch (Exception e) {
        }

        eds = null;
    }

    public void sendHistoryFileList() {
        String sExchange = null;
        Enumeration enumerate = null;
        try {
            enumerate = exchangeDataStores.keys();
            while (enumerate.hasMoreElements()) {
                sExchange = (String) enumerate.nextElement();
                ExchangeDataStore eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
                if (eds == null) return;
                eds.sendHistoryFileListForAll();
                eds = null;
                sExchange = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        enumerate = null;
    }

    public void sendArchiveFile(Client client, String[] data) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            eds.sendArchiveFile(client, data[1]);

        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendOHLCFile(Client client, String[] data) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            eds.sendOHLCFile(client, data[1]);

        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendHistoryFileList(Client client, String[] data, int type) {
        ExchangeDataStore eds;
        String language;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            try {
                language = data[2].trim();
            } catch (Exception e) {
                language = null;
            }
            eds.sendHistoryFileList(client, data[1], type, language);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void sendIntradayFileList(Client client, String[] data, int type) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            eds.sendIntradayFileList(client, data, type);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void changeMarketStatus(int type) {
        Market market;
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(Settings.EXCHANGE);
            if (eds == null) return;
            market = eds.getMarket();
            if (market == null) {
                market = new Market(Settings.EXCHANGE, null, eds.excgDecimalCorrFactor);
            }
            market.marketStatus = type;
            market.marketDate = Constants.YYYYMMDD.format(new Date());
            market.marketTime = Constants.TimeFormat.format(new Date());
            eds.processMarket(market.getFrame(null, false));
            LogManager.addToServerLog("<MDS> Market Status has been changed Manually to " + market.marketStatus);
        } catch (Exception e) {
        }
        market = null;
        eds = null;
    }

    public void changeMarketStatus(String exchange, int type) {
        Market market;
        String sOutFrame = null;
        ExchangeDataStore eds;

        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(exchange);
            if (eds == null) return;
            market = eds.getMarket();
            if (market == null) {
                market = new Market(eds.exchange, null, eds.excgDecimalCorrFactor);
            }
            market.marketStatus = type;
            market.marketDate = Constants.YYYYMMDD.format(new Date());
            market.marketTime = Constants.TimeFormat.format(new Date());
            sOutFrame = market.getFrame(null, false);
            eds.processMarket(sOutFrame);
            ToClients.getSharedInstance().add(
                    new ClientMessage(5,
                            exchange, null,
                            sOutFrame, 0));

            LogManager.addToServerLog("<MDS> Market Status has been changed Manually for " + exchange + " to " + market.marketStatus);

        } catch (Exception e) {
        }
        market = null;
        eds = null;
    }

    public void sendBackLogZipFile(Client client, int zipType, String[] data) {
        ExchangeDataStore eds;
        String language;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) {
                if (client != null) {
                    synchronized (client) {
                        client.writeZip(0, null, "MDS.sendBackLogZipFile", zipType, data[0]);
                        return;
                    }
                } else {
                    return;
                }

            }
            try{
            	language = data[2];
            } catch(Exception e){
            	language = null;
            }
            eds.sendBackLogZipFile(client, zipType, data[1],language);

        } catch (Exception e) {
        }
        eds = null;
    }

    public void addZip(byte[] data, int zipFileType, String zipFileExchange, String zipFile, String language) {
        ExchangeDataStore eds;
        LogManager.addToFileLog("Start Backlog Zip :  " + Settings.zipFileType + " " + Settings.zipFileExchange + " " + Settings.zipFile);
        if (zipFileType == 56 || zipFileType == 208) {
            this.addZip(data, zipFile, language, zipFileExchange);
        } else if (zipFileType == 517) {
            if (!isUnderFolder("./zipfiles/investorhistory", "./zipfiles/investorhistory/" + zipFileExchange + "/investorhistory.zip")) {
                LogManager.addToServerLog("<MDS> Invalid exchange for investor history zip : " + zipFileExchange);
                return;
            }
            saveFile("./zipfiles/investorhistory/" + zipFileExchange, "investorhistory.zip", data);
        } else {
            try {
                eds = (ExchangeDataStore) exchangeDataStores.get(zipFileExchange.toUpperCase());
                if (eds == null) {
                    return;
                }
                eds.addZip(data, zipFileType, zipFile, zipFileExchange.toLowerCase(), language);
            } catch (Exception e) {
            }
            LogManager.addToFileLog("End Backlog Zip :  " + Settings.zipFileType + " " + Settings.zipFileExchange + " " + Settings.zipFile);
            eds = null;
        }
    }

    public void addZip(byte[] data, String zipFile, String language, String exchange) {
        if (language == null || language.length() < 1) {
            propertyFileZip = data;
            propertyFileVersion = Double.parseDouble(zipFile);
            saveFile("./zipfiles/propertyfiles", "version.dll", zipFile.getBytes());
            saveFile("./zipfiles/propertyfiles", "properties.zip", data);
        } else if (exchange.trim().equals("*")) {
            String dir = "./zipfiles/propertyfiles/" + language.toLowerCase();
            if (!isUnderFolder("./zipfiles/propertyfiles", dir + "/version.dll")
                    || !isUnderFolder("./zipfiles/propertyfiles", dir + "/properties_" + language.toLowerCase() + ".zip")) {
                LogManager.addToServerLog("<MDS> Invalid language for property zip : " + language);
                return;
            }
            langPropVersions.put(language.toUpperCase(),
                    Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(zipFile)))));
            langPropZip.put(language.toUpperCase(), data);
            saveFile("./zipfiles/propertyfiles/" + language.toLowerCase(), "version.dll", zipFile.getBytes());
            saveFile("./zipfiles/propertyfiles/" + language.toLowerCase(), "properties_" + language.toLowerCase() + ".zip", data);
        } else {
            String dir = "./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase();
            if (!isUnderFolder("./zipfiles/propertyfiles", dir + "/version.dll")
                    || !isUnderFolder("./zipfiles/propertyfiles", dir + "/excgproperties_" + language.toLowerCase() + ".zip")) {
                LogManager.addToServerLog("<MDS> Invalid exchange or language for property zip : " + exchange + "," + language);
                return;
            }
            excgLangPropVersions.put((exchange + "_" + language).toUpperCase(),
                    Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(zipFile)))));
            excgLangPropZip.put((exchange + "_" + language).toUpperCase(), data);
            saveFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", zipFile.getBytes());
            saveFile("./zipfiles/propertyfiles/" + exchange.toLowerCase() + "/" + language.toLowerCase(), "excgproperties_" + language.toLowerCase() + ".zip", data);
        }
    }

    private boolean isUnderFolder(String sBase, String sPath) {
        try {
            String base = new File(sBase.toLowerCase()).getCanonicalPath();
            String path = new File(sPath.toLowerCase()).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    public void saveFile(String sPath, String sFileName, byte[] data) {
        File file = null;
        FileOutputStream fout = null;
        sPath = sPath.toLowerCase();
        sFileName = sFileName.toLowerCase();
        try {
            fout = new FileOutputStream(sPath + "/" + sFileName, false);
            fout.write(data);
            fout.close();
        } catch (Exception e) {
            try {
                file = new File(sPath);
                file.mkdirs();
                fout = new FileOutputStream(sPath + "/" + sFileName, false);
                fout.write(data);
                fout.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        fout = null;
        file = null;
    }

    public void sendPropertyFile(Client client, String[] data) {
        byte[] fileZip = null;
        double fileVersion = 0;
        double version = Double.parseDouble(data[0]);
        StringBuilder sBuilder;
        String language = "";

        try {
            language = (data[1]).trim();
        } catch (Exception e) {

        }
        sBuilder = new StringBuilder();

        try {
            if (language.length() > 0) {
                fileZip = langPropZip.get(language.toUpperCase());
                fileVersion = langPropVersions.get(language.toUpperCase()).intValue();
                if (fileZip == null) {
                    fileVersion = propertyFileVersion;
                    fileZip = propertyFileZip;
                }
            } else {
                fileVersion = propertyFileVersion;
                fileZip = propertyFileZip;
            }

            if (fileZip == null || !(fileVersion > version)) {
                synchronized (client) {
                    client.writeZip(0, null, "sendPropertyFile", 56, null);
                }
            } else {
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 56));
                sBuilder.append("\u0002");
                sBuilder.append("*");
                sBuilder.append("\u0019");
                sBuilder.append(Double.valueOf(fileVersion));
                sBuilder.append("\u0019");
                sBuilder.append(Integer.valueOf(fileZip.length));
                sBuilder.append("\u0019");
                sBuilder.append(language);
                synchronized (client) {
                    if (client.getClientType() == 8) {
                        client.write(sBuilder.toString());
                    }
                    client.writeZip(fileZip.length, fileZip, "MDS.sendPropertyFile", 56, null);
                    client.writeZip(0, fileZip, "sendPropertyFile", 56, null);
                }
            }

        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendPropertyFile", 56, null);
            }
        }
        sBuilder = null;
    }

    public void sendExcgPropertyFile(Client client, String[] data) {
        byte[] fileZip = null;
        double fileVersion = 0;
        double version = Double.parseDouble(data[1]);
        StringBuilder sBuilder;
        String language = "";
        String exchange = "";

        try {
            language = (data[2]).trim();
            exchange = (data[0]).trim();
        } catch (Exception e) {

        }
        sBuilder = new StringBuilder();

        try {
            if (language.length() > 0 && exchange.length() > 0) {

                fileZip = excgLangPropZip.get((exchange + "_" + language).toUpperCase());
                fileVersion = excgLangPropVersions.get((exchange + "_" + language).toUpperCase()).intValue();
                if (fileZip == null) {
                    fileVersion = propertyFileVersion;
                    fileZip = propertyFileZip;
                }
            } else {
                fileVersion = propertyFileVersion;
                fileZip = propertyFileZip;
            }

            if (fileZip == null || !(fileVersion > version)) {
                synchronized (client) {
                    client.writeZip(0, null, "sendExcgPropertyFile", 208, null);
                }
            } else {
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 208));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u0019");
                sBuilder.append(Double.valueOf(fileVersion));
                sBuilder.append("\u0019");
                sBuilder.append(Integer.valueOf(fileZip.length));
                sBuilder.append("\u0019");
                sBuilder.append(language);

                synchronized (client) {
                    if (client.getClientType() == 8) {
                        client.write(sBuilder.toString());
                    }
                    client.writeZip(fileZip.length, fileZip, "MDS.sendExcgPropertyFile", 208, null);
                    client.writeZip(0, fileZip, "sendExcgPropertyFile", 208, null);
                }
            }

        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendExcgPropertyFile", 208, null);
            }
        }
        sBuilder = null;
    }

    public String getExchangeParameters(String sKey) {
        String data = exchangeParameters.get(sKey);
        if (data == null) {
            return "0";
        } else {
            return data;
        }
    }

    public String getExchangeParameters(String sKey, String sLangID) {
        String data = null;
        if (sLangID == null) {
            data = exchangeParameters.get(sKey.toUpperCase());
        } else {
            data = exchangeParameters.get((sKey + "_" + sLangID).toUpperCase());
        }
        if (data == null) {
            data = exchangeParameters.get(sKey.toUpperCase());
        }
        if (data == null) {
            return "0";
        } else {
            return data;
        }
    }

    public String getExchangePropertyParameters(String sKey, String sLangID) {
        String data = null;
        if (sLangID == null) {
            data = exchangePropertyParameters.get(sKey.toUpperCase());
        } else {
            data = exchangePropertyParameters.get((sKey + "_" + sLangID).toUpperCase());
        }
        if (data == null) {
            data = exchangePropertyParameters.get(sKey.toUpperCase());
        }
        if (data == null) {
            return "0";
        } else {
            return data;
        }
    }

    public String getExchangeDetails(String sKey) {
        return exchangeDetails.get(sKey);
    }

    public String getExchangeParameters() {
        Enumeration en;
        String s;

        String sFrame = "SYS," + propertyFileVersion;
        try {
            en = exchangeParameters.elements();
            while (en.hasMoreElements()) {
                s = (String) en.nextElement();
                if (s == null) continue;
                sFrame += "|" + s;
            }
        } catch (Exception e) {
        }

        en = null;
        s = null;
        return sFrame;
    }

    public void clear() {
        Enumeration en;
        ExchangeDataStore eds;

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.clear();
            }
        } catch (Exception e) {
        }

        en = null;
        eds = null;
    }

    public AlertData alert(int iMsgType,
                           String sExchange, String sExchangeCode,
                           String sSymbol, String sData, int iInstType, String marketCode) {
        ExchangeDataStore eds;
        if (sExchange == null && sExchangeCode == null) return null;

        if (sExchange != null && sExchangeCode != null)
            addExchange(sExchangeCode, sExchange);
        else if (sExchange == null)
            sExchange = getExchange(sExchangeCode);
        else if (sExchangeCode == null)
            sExchangeCode = getExchangeCode(sExchange);

        eds = getExchangeDataStore((sExchange).trim(), isDefualtExchange(sExchange));
        if (eds == null) return null;

        return eds.alert(iMsgType, sSymbol, sData, iInstType, marketCode);
    }

    public AlertData alert(int iMsgType,
                           String sExchange, String sExchangeCode,
                           String sSymbol, String sData, int iInstType) {
        ExchangeDataStore eds;

        if (sExchange == null && sExchangeCode == null) return null;

        if (sExchange != null && sExchangeCode != null)
            addExchange(sExchangeCode, sExchange);
        else if (sExchange == null)
            sExchange = getExchange(sExchangeCode);
        else if (sExchangeCode == null)
            sExchangeCode = getExchangeCode(sExchange);

        eds = getExchangeDataStore((sExchange).trim(), isDefualtExchange(sExchange));
        if (eds == null) return null;

        return eds.alert(iMsgType, sSymbol, sData, iInstType);
    }

    public void displayExistingExchanges() {
        Enumeration en;
        ExchangeDataStore eds;
        System.out.println("\tSubscribed Exchanges : ");
        try {
            en = exchangeDataStores.elements();
            System.out.println("en.hasMoreElements() = " + en.hasMoreElements());
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                System.out.println("  " + eds.exchange + " [ " + eds.exchangeCode + " ]");
                eds.displayMarketSummary();
                System.out.println("");
                eds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        en = null;
        eds = null;
    }

    public String displayExchangeSummary(String exchange) {
        StringBuilder sb = new StringBuilder();
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(exchange);
            if (eds != null) {
                sb.append(eds.displayMarketSummary());
                sb.append("\n");
                eds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(sb.toString());
        return sb.toString();
    }


    public void sendTradeSnapShot(String sExchange, Client client) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.sendTradeSnapShot(client);
            eds = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBoardSnapShot(String sExchange, Client client) {
        ExchangeDataStore eds;

        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.sendBoardSnapShot(client);
            eds = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRealTimeData() {
        Enumeration en;
        ExchangeDataStore eds;
        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.sendMarket();
                eds = null;
            }
        } catch (Exception e) {
        }
        en = null;
        eds = null;
    }

    public void initializeMarket(String sExchange) {
        ExchangeDataStore eds;

        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.initializeMarket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        eds = null;
    }

    public void deleteFiles(String fName) {
        boolean isDeleted = false;
        File file = null;
        try {
            file = new File(fName);
            isDeleted = file.delete();
            if (isDeleted) {
                System.out.println("File:" + fName + " Deleted");
            } else {
                System.out.println("Not Deleted file:" + fName);
            }
        } catch (Exception e) {
            System.out.println("Error in deleting File:" + fName + ":" + e.getMessage());
        }
        file = null;
        isDeleted = false;
    }

    public void sendCombinedTrades() {
        Enumeration en;
        ExchangeDataStore eds;
        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;
                eds.sendCombinedTrades();

            }
        } catch (Exception e) {
        }
        en = null;
        eds = null;
    }

    public void sendHistoryFileList(String exchange) {
        ExchangeDataStore eds = null;
        if (exchange == null) {
            return;
        }
        eds = (ExchangeDataStore) exchangeDataStores.get(exchange.trim());
        if (eds != null) {
            eds.sendHistoryFileListForAll();
        }
        eds = null;
    }

    public void processHisFileList(String[] hisFileData) {
        String exchange = hisFileData[0];
        ExchangeDataStore eds = null;
        try {
            if (!isSubscribedExchange(exchange)) {
                LogManager.addToServerLog("<MDS> Ignoring, since not subscribed to " + exchange);
                return;
            }

            eds = (ExchangeDataStore) exchangeDataStores.get(exchange.trim());
            if (eds != null) {
                eds.processHisFileList(hisFileData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExcgDecCorrFactor(String exchangeCode, int factor) {
        if ((factor != 1) && (factor > 0))
            decCorrFactors.put(exchangeCode, factor);
    }

    public String getExchangeList() {
        StringBuilder sBuilder = new StringBuilder();
        Enumeration<String> en;
        String key, value;
        key = value = null;
        en = exchangeCodes.keys();
        while (en.hasMoreElements()) {
            key = en.nextElement();
            value = exchangeCodes.get(key);
            sBuilder.append(key);
            sBuilder.append(",");
            sBuilder.append(value);
            sBuilder.append("|");
        }
        if (sBuilder.length() > 0)
            sBuilder.deleteCharAt(sBuilder.length() - 1);
        return sBuilder.toString();

    }

    public void processExchangeList(String exchangeList) {
        if (exchangeList == null) return;
        String[] exchange;
        if (Settings.server == 8) {
            exchange = exchangeList.split(",");
            for (int i = 0; i < exchange.length; i++) {
                subscribedExchanges.put(exchange[i], exchange[i]);
            }
        }
    }

    public void processExchangeParameterList(String paramList) {
        if (paramList == null) return;

        String[] exchange;
        String[] parameters;
        if (Settings.server == 8) {
           try {
                exchange = paramList.split("\\|");
                for (int i = 0; i < exchange.length; i++) {
                    parameters = exchange[i].split(",");
                    this.addToExchangePaths(parameters[0],Integer.parseInt(parameters[2]));
                }
                exchange = null;
                parameters = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void processLanguageList(String languageList) {
        if (languageList == null) return;
        String[] languages;
        if (Settings.server == 8) {
            languages = languageList.split("\\|");
            for (int i = 0; i < languages.length; i++) {
                serverLanguages.put(languages[i], languages[i]);
            }
        }
    }

    public void processNewsSourceList(String newsList) {
        if (newsList == null) return;
        String[] provider;
        String[] params;
        if (Settings.server == 5) {
            try {
                provider = newsList.split("\\|");
                for (int i = 0; i < provider.length; i++) {
                    params = provider[i].split(",");
                    for (int j = 1; j < params.length; j++) {
                        if (params[j].contains("Pelrivo") || params[j].contains("PELRIVO")) {
                            newsPaths.put(params[j], 1);
                        } else {
                            newsPaths.put(params[j], 0);
                        }
                    }

                }
                provider = null;
                params = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Settings.server == 8) {
        	
            try {
                provider = newsList.split("\\|");
                for (int i = 0; i < provider.length; i++) {
                    params = provider[i].split(",");
                    for (int j = 1; j < params.length; j++) {
                        NewsStore.getSharedInstance().createNewsCategoryList(params[0], params[j]);
                        if (params[j].contains("Pelrivo") || params[j].contains("PELRIVO")) {
                            newsPaths.put(params[j], 1);
                        } else {
                            newsPaths.put(params[j], 0);
                        }
                    }

                }
                provider = null;
                params = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Hashtable<String, Integer> getDecCorrFactors() {
        return decCorrFactors;
    }

    public String displayExchangeDetails() {
        StringBuilder sb = new StringBuilder();
        String sExchange = null;
        Enumeration<String> enumerate = exchangeDetails.keys();

        sb.append("\n\tExchange Details");
        while (enumerate.hasMoreElements()) {
            sExchange = enumerate.nextElement();
            try {
                sb.append("\n\t\t Exchange = ").append(sExchange).append(", Details = ").append(exchangeDetails.get(sExchange)).append(", Parameters = ").append(exchangeParameters.get(sExchange));
            } catch (Exception e) {
            }
        }
        sExchange = null;
        enumerate = null;
        System.out.println(sb.toString());
        return sb.toString();
    }

    public String displayAnnouncementDetails() {
        Enumeration en = null;
        ExchangeDataStore eds = null;
        StringBuilder sb = new StringBuilder();

        try {
            en = exchangeDataStores.elements();
            while (en.hasMoreElements()) {
                eds = (ExchangeDataStore) en.nextElement();
                if (eds == null) continue;

                sb.append(eds.displayAnnouncementDetails()).append("\n");
                eds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        en = null;
        eds = null;
        System.out.println(sb.toString());
        return sb.toString();
    }

    public String getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(String language) {
        if (!supportedLanguages.contains(language)) {
            supportedLanguages = supportedLanguages + "|" + language;
        }
    }

    public List<String> getServerLanguages() {
        List<String> languages = new ArrayList<String>();
        Enumeration<String> enumLanguages = serverLanguages.keys();
        while (enumLanguages.hasMoreElements()) {
            languages.add(enumLanguages.nextElement());
        }
        return languages;
    }

    public void addToExchangePaths(String exchange, int path) {
        exchangePaths.put(exchange, path);
    }

    public int getExchangePath(String exchange) {
        return exchangePaths.get(exchange).intValue();
    }

    public boolean isDefaultExchangeIncluded(String exchangeList) {
        int path = -1;
        String[] exchList = exchangeList.split(",");
        for (int i = 0; i < exchList.length; i++) {
            try {
                path = exchangePaths.get(exchList[i].trim()).intValue();
                if (path == 1) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public boolean isSecNewsProviderIncluded(String providerList) {
        int path = -1;
        String[] provList = providerList.split(",");
        for (int i = 0; i < provList.length; i++) {
            try {
                path = newsPaths.get(provList[i].trim()).intValue();
                if (path == 0) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public int getNewsPath(String newsSource) {
        return newsPaths.get(newsSource).intValue();
    }

    public void addToNewsPaths(String source, int path) {
        newsPaths.put(source, path);
    }

    public boolean isDefualtExchange(String exchange) {
        int path = -1;
        try {
            path = exchangePaths.get(exchange).intValue();
            if (path == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private String getDate(long lDate) {
        String sDate = null;
        Date oToday = new Date(lDate);
        sDate = Constants.YYYYMMDD.format(oToday);
        oToday = null;
        return sDate;
    }

    private void createBaseNewsProviderList() {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;

        try {
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_GET_NEWS_BASECATEGORIES(?)}");
                // Oracle cursor out parameter
                call.registerOutParameter(1, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(1);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_NEWS_BASECATEGORIES()}");
                rs = call.executeQuery();
            }

            while (rs.next()) {
                NewsStore.getSharedInstance().createNewsCategoryList(rs.getString("BASEPROVIDER"), rs.getString("NEWSCATEGORY"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                call.close();
            } catch (Exception e) {
            }
            dbconnector = null;
            call = null;
            rs = null;
        }
    }

    public Hashtable<String, Integer> getExchangePaths() {
        return exchangePaths;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {

        }
    }

    public String optionSymbolSearch(String sBaseExch, String sBaseSymbol, String sMonth, String sPrice, int iType) {
        ExchangeDataStore eds = exchangeDataStores.get(sBaseExch);
        try {
            if (eds != null) {
                return eds.optionSymbolSearch(sBaseSymbol, sMonth, sPrice, iType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        eds = null;
        return null;

    }

    public void sendFullSnapshot(String sExchange) {
        ExchangeDataStore eds;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(sExchange);
            if (eds == null) return;
            eds.sendFullSnapshot();
            LogManager.addToServerLog("<MDS> Sent full snapshot manually for " + sExchange);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        eds = null;
    }

    public void setFullOrderBookBasedExchange(String exchanges) {
        StringBuffer bf = new StringBuffer();
    	
        if(exchanges != null){
            String[] exchangeList = exchanges.split("[,]");
            for (int i = 0; i < exchangeList.length; i++) {
                try {
                    fullOrderBookBasedExchanges.put(exchangeList[i].trim().toLowerCase(),1);
                    bf.append(exchangeList[i].trim()).append(", ");
                } catch (Exception e) {
                }
            }
            LogManager.addToServerLog("<MDS> Full Order book based Exchanges = "+bf.toString());
        }
    }

    public boolean isFullOrderBookBasedExchange(String exchange){
        if(exchange != null){
            return fullOrderBookBasedExchanges.containsKey(exchange.trim().toLowerCase());
        }
        else
            return false;
    }

    public boolean isMainExchangeOpened(String mainExchange){
        if(mainExchange == null) return false;
        try {
            return exchangeDataStores.get(mainExchange).market.marketStatus == 2;   
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public void processAdvHistoryFileList(String[] symbolData) {
        String exchange = symbolData[0];
        ExchangeDataStore eds = null;
        try {
            if (!isSubscribedExchange(exchange)) {
                LogManager.addToServerLog("<MDS> Ignoring, since not subscribed to " + exchange);
                return;
            }

            eds = (ExchangeDataStore) exchangeDataStores.get(exchange.trim());
            if (eds != null) {
                eds.processAdvHistoryFileList(symbolData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        public void sendAdvHistoryFileList(Client client, String[] data, int type) {
        ExchangeDataStore eds = null;
        String date;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            date = null;
            try {
                date = data[1];
            } catch (Exception e) {
                date = null;
            }
            eds.sendAdvHistoryFileList(client, date, type);
        } catch (Exception e) {
            LogManager.addToServerLog("<MDS> Exception in Send Advanced OHLC history file list " + e);
        }
        eds = null;
        date = null;
    }

   public String getNewsContentIP(String sCategory) {
        return newsContentIPs.get(sCategory);
    }

           // News Content IP
    private void loadNewsContentIPsFromDB() {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;

        try {
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_GET_NEWS_CONTENT_IPS(?)}");
                // Oracle cursor out parameter
                call.registerOutParameter(1, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(1);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_NEWS_CONTENT_IPS()}");
                rs = call.executeQuery();
            }

            while (rs.next()) {
                try {
                    newsContentIPs.put(rs.getString("PROVIDER_ID"), rs.getString("CONTENT_IP"));
                } catch (SQLException ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                call.close();
            } catch (Exception e) {
            }
            dbconnector = null;
            call = null;
            rs = null;
        }
    }
    
      public void sendAdvHistoryFile(Client client, String[] data) {
        ExchangeDataStore eds = null;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null)
                return;
            eds.sendAdvHistoryFile(client, data[1]);
        } catch (Exception e) {
        }
        eds = null;
    }

    public void processHisAvgIntradayVolFileList(String[] hisFileData) {
        String exchange = hisFileData[0];
        ExchangeDataStore eds = null;
        try {
            if (!isSubscribedExchange(exchange)) {
                LogManager.addToServerLog("<MDS> Ignoring, since not subscribed to " + exchange);
                return;
            }

            eds = (ExchangeDataStore) exchangeDataStores.get(exchange.trim());
            if (eds != null) {
                eds.processHisAvgIntradayVolFileList(hisFileData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendAverageIntradayVolumeFileList(Client client, String[] data, int type) {
        ExchangeDataStore eds = null;
        String date;
        try {
            eds = (ExchangeDataStore) exchangeDataStores.get(data[0]);
            if (eds == null) return;
            date = null;
            try {
                date = data[1];
            } catch (Exception e) {
                date = null;
            }

            eds.sendAverageIntradayVolumeFileList(client, date, type);
        } catch (Exception e) {
            LogManager.addToServerLog("<MDS> Exception in Send Avg OHLC history file list " + e);
        }
        eds = null;
        date = null;
    }
}
