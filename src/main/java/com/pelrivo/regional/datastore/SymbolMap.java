/*
 * Caches per-exchange symbol metadata read from the price database: sectors for instruments whose
 * type is not 7, and categories for type-7 rows, treated here as indexes. loadData sets the
 * exchange and then runs both loaders, and the lookups only return data after that. A shared
 * instance is created on first use by getSharedInstance. A separate symbols table maps keys to
 * stored symbols through addSymbol, addExchange and getCompressedSymbol.
 */
package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.utils.LogManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class SymbolMap {

    private static SymbolMap self = null;
    private Hashtable<String, String> symbolSectorList = null;
    private Hashtable<String, String> indexCategoryList = null;
    /**
     * Both addExchange and addSymbol write into this one table, so an exchange key equal to a
     * symbol code replaces the earlier entry.
     */
    private Hashtable symbols;
    private Hashtable exchanges;
    /**
     * Stays null until loadIndexList reads a row whose trimmed category is "IM"; if several rows
     * match, the last one read wins.
     */
    private String sMainIndex = null;
    private String sExchange = null;
    /**
     * Fetched again at the start of each loader and cleared in its finally block, so it is only
     * set while a load is running.
     */
    private DBConnector dbConn = null;

    /**
     * Constructor
     */
    public SymbolMap() {
        symbols = new Hashtable();
        exchanges = new Hashtable();
        symbolSectorList = new Hashtable<String, String>();
        indexCategoryList = new Hashtable<String, String>();
    }

    public void loadData(String sExch) {
        // Must come first because both queries bind sExchange as their only parameter.
        setExchange(sExch);
        loadSymbolMap();
        loadIndexList(); // for index category
    }

    /**
     * loadSymbolMap to load the sectors of the symbols into the map
     */
    public void loadSymbolMap() {
        dbConn = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;
        try {
            stmt = dbConn.getConnection().prepareStatement(
                    "SELECT SYMBOL, SECTOR, INSTRUMENTTYPE, DEC_CORRECTION_FACTOR, MARKET_CODE FROM ESP_SYMBOLMAP WHERE EXCHANGE = ? AND INSTRUMENTTYPE <> " + 7);
            stmt.setString(1, sExchange);
            rs = stmt.executeQuery();
            String sSymbol;
            String sector;
            while (rs.next()) {
                try {
                    sSymbol = rs.getString("SYMBOL");
                    sector = rs.getString("SECTOR");
                    // Rows with a null sector are skipped and not counted; a repeated symbol
                    // replaces the sector stored for it before.
                    if (sector != null) {
                        symbolSectorList.put(sSymbol, sector);
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sSymbol = null;
                    sector = null;
                }
            }
            LogManager.addToServerLog("<SymbolMap> Symbols Loaded with Sectors for " + sExchange + " : " + count);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // If prepareStatement or executeQuery failed, rs or stmt is null; the resulting
            // NullPointerException is swallowed by the empty catch.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            dbConn = null;
            stmt = null;
            rs = null;
        }
    }

    public void loadIndexList() {
        dbConn = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;
        try {
            stmt = dbConn.getConnection().prepareStatement(
                    "SELECT SYMBOL, CATEGORY , INSTRUMENTTYPE, DEC_CORRECTION_FACTOR, MARKET_CODE FROM ESP_SYMBOLMAP WHERE EXCHANGE = ? AND INSTRUMENTTYPE = " + 7);
            stmt.setString(1, sExchange);
            rs = stmt.executeQuery();
            String index;
            String category;
            while (rs.next()) {
                try {
                    index = rs.getString("SYMBOL");
                    category = rs.getString("CATEGORY");
                    if (category != null) {
                        // Trimming before both storing and the "IM" test means a padded value such
                        // as "IM " still marks the main index.
                        category = category.trim();
                        indexCategoryList.put(index, category);
                        if (category.equalsIgnoreCase("IM")) {
                            sMainIndex = index;
                        }
                        count++;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    index = null;
                    category = null;
                }
            }
            LogManager.addToServerLog("<SymbolMap> Index Loaded with Category for " + sExchange + " : " + count);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            dbConn = null;
            stmt = null;
            rs = null;
        }
    }

    /**
     * addExchange to add exchanges into the map
     */
    public void addExchange(String sKey, String sSymbol) {
        // The pair is stored in symbols, not in the exchanges table, so getCompressedSymbol can
        // return it.
        symbols.put(sKey, sSymbol);
    }

    /**
     * addSymbol to add symcodes into the map
     */
    public void addSymbol(String sSymbolCode, String sSymbol) {
        symbols.put(sSymbolCode, sSymbol);
    }

    public void setExchange(String exchange) {
        sExchange = exchange;
    }

    /**
     * returns the symbol stored for the key
     */
    public String getCompressedSymbol(String sKey) {
        // Returns null for a key never added.
        return (String) symbols.get(sKey);
    }

    public static SymbolMap getSharedInstance() {
        if (self == null) {
            self = new SymbolMap();
        }
        return self;
    }

    public String getSectorForSymbol(String sSymbol) {
        // Returns null for a symbol not loaded or whose sector was null.
        return symbolSectorList.get(sSymbol);
    }

    public String getMainIndex() {
        return sMainIndex;
    }
}
