package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Holds the market, indices, boards, investors and stocks of one exchange. stockList maps a symbol
 * to its Stock.
 */
public class ExchangeDataStore implements Serializable {
    public String   exchange        = null;
    public String   exchangeCode    = null;
    public Market   market          = null;
    private Hashtable<String, Stock> stockList;


    /**
     * @param clientEODDate the last EOD date of the client, as yyyyMMdd
     * @param marketEODDate the last EOD date of the market, as yyyyMMdd
     * @param historyGap number of days subtracted from the market date
     * @return 2 if the client date is after the shifted market date, 3 if it is equal,
     *         otherwise (or on a parse error) 1
     */
    private int compareEODDate(String clientEODDate, String marketEODDate, int historyGap) {
        Calendar cal1 = null;
        Calendar cal2 = null;

        try {
            cal1 = Calendar.getInstance();
            // The date must start with 8 digits as yyyyMMdd. A shorter, null or non-numeric value
            // throws and ends in the catch, which returns 1. Calendar months count from 0, hence
            // the -1.
            cal1.set(Integer.parseInt(clientEODDate.substring(0,4)),
                    Integer.parseInt(clientEODDate.substring(4,6)) - 1,
                    Integer.parseInt(clientEODDate.substring(6,8)));

            cal2 = Calendar.getInstance();
            cal2.set(Integer.parseInt(marketEODDate.substring(0,4)),
                    Integer.parseInt(marketEODDate.substring(4,6)) - 1,
                    Integer.parseInt(marketEODDate.substring(6,8)));

            // A gap of 5 moves the market date back 5 days. A client date on that day returns 3, a
            // client date one day later returns 2, and one day earlier returns 1.
            cal2.add(Calendar.DATE, -historyGap);

            if (cal2.getTime().compareTo(cal1.getTime()) <= 0) {
                if (cal2.getTime().compareTo(cal1.getTime()) < 0) {
                    cal1 = null;
                    cal2 = null;
                    return 2;
                } else {
                    cal1 = null;
                    cal2 = null;
                    return 3;
                }
            } else {
                cal1 = null;
                cal2 = null;
                return 1;
            }
        } catch (Exception e) {
            cal1 = null;
            cal2 = null;
            return 1;
        }
    }

    /**
     * Re-compresses each entry of a zip archive into its own zip file, holding one entry named "data".
     * @param sPath the path in which the zip will be extracted
     * @param sExchange the exchange name
     * @param sFile the sub folder in the exchange where the zip will be extracted
     * @param file the zip file
     */
    private void extractFile(String sPath, String sExchange, String sFile, File file) {
        if (file == null) {
            return;
        }
        File f = null;
        // sPath must not be null, because this call is outside any try. The whole path is
        // lowercased, so on a case-sensitive file system the folders are created and read under
        // lowercase names.
        sPath = sPath.toLowerCase();

        if (sExchange != null) {
            sExchange = sExchange.toLowerCase();
        }

        if (sFile != null) {
            sFile = sFile.toLowerCase();
        }

        try {
            if (sFile == null) {
                // A null sExchange is joined into the path as the text "null".
                f = new File(sPath + "/" + sExchange);
            } else {
                f = new File(sPath + "/" + sExchange + "/" + sFile);
            }
            // delete() returns false instead of throwing and removes a directory only when it is
            // empty, so existing files in the folder are overwritten one by one rather than
            // cleared.
            f.delete();
        } catch (Exception e) { }
        f = null;

        byte[] bytData = new byte[1024];
        ZipInputStream zIn;
        ZipEntry oEntry;
        ByteArrayOutputStream byto;
        ZipOutputStream zOut;
        FileOutputStream oOut;

        try {
            zIn = new ZipInputStream(new FileInputStream(file));
            while (true) {
                try {
                    oEntry = zIn.getNextEntry();
                    if (oEntry == null)
                        break;

                    byto = new ByteArrayOutputStream();
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(9);
                    zOut.setMethod(ZipOutputStream.DEFLATED);
                    zOut.putNextEntry(new ZipEntry("data"));

                    // Only the last path element is kept, so entries from sub folders of the
                    // archive all land flat in the one target folder.
                    String filename = new File(oEntry.getName()).getName();
                    // The name is cut at the first dot, so "a.b.csv" becomes "a.zip". Two entries
                    // that share that base name write to the same file, and the later one wins
                    // because the stream does not append. A name with no dot, or one that starts
                    // with a dot, keeps its name unchanged and gets no ".zip".
                    int pos = filename.indexOf(".");
                    if (pos > 0) {
                        filename = filename.substring(0, pos) + ".zip";
                    }

                    try {
                        if (sFile == null) {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                        }
                        else {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                        }
                    } catch (Exception e) {
                        try {
                            try {
                                file = new File(sPath);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            try {
                                file = new File(sPath + "/" + sExchange);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            if (sFile != null) {
                                try {
                                    file = new File(sPath + "/" + sExchange + "/" + sFile);
                                    file.mkdirs();
                                } catch (Exception ea) { }
                            }

                            if (sFile == null) {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                            }
                            else {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                            }
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }

                    while (true) {
                        // After getNextEntry, read returns only the current entry's bytes and then
                        // -1, so this copies exactly one entry.
                        int i = zIn.read(bytData);
                        if (i == -1) 
                            break;
                        zOut.write(bytData, 0, i);
                    }

                    zOut.closeEntry();
                    zOut.flush();
                    // finish() writes the archive's central directory into the buffer, so it must
                    // run before toByteArray(); a buffer taken earlier would hold an unreadable
                    // zip.
                    zOut.finish();
                    zIn.closeEntry();
                    bytData = byto.toByteArray();
                    zOut.close();
                    oOut.write(bytData);
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                } catch (Exception e) {}

                // This runs once per entry, also after an entry that failed, but not after the
                // final null entry.
                sleepThread(100);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e) {}
        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }


    /**
     * Re-compresses each entry of a zip archive into its own zip file.
     * @param sPath the path in which the zip will be extracted
     * @param sExchange the exchange name
     * @param sFile the sub folder in the exchange where the zip will be extracted
     * @param file the zip file
     * @param ext extension given to the inner entry name; if null the entry is named "data"
     */
    private void extractFile(String sPath, String sExchange, String sFile, File file, String ext) {
        if (file == null) {
            return;
        }
        File f = null;
        sPath = sPath.toLowerCase();

        if (sExchange != null) {
            sExchange = sExchange.toLowerCase();
        }

        if (sFile != null) {
            sFile = sFile.toLowerCase();
        }

        try {
            if (sFile == null) {
                f = new File(sPath + "/" + sExchange);
            } else {
                f = new File(sPath + "/" + sExchange + "/" + sFile);
            }
            f.delete();
        } catch (Exception e) { }
        f = null;

        byte[] bytData = new byte[1024];
        ZipInputStream zIn;
        ZipEntry oEntry;
        ByteArrayOutputStream byto;
        ZipOutputStream zOut;
        FileOutputStream oOut;

        try {
            zIn = new ZipInputStream(new FileInputStream(file));
            while (true) {
                try {
                    oEntry = zIn.getNextEntry();
                    if (oEntry == null)
                        break;

                    byto = new ByteArrayOutputStream();
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(9);
                    zOut.setMethod(ZipOutputStream.DEFLATED);

                    String filename = new File(oEntry.getName()).getName();
                    // The name is cut at the first dot. With ext ".txt", "quotes.csv" becomes the
                    // inner entry "quotes.txt" inside "quotes.zip". ext is appended as given, so
                    // it has to carry its own dot.
                    int pos = filename.indexOf(".");
                    if (ext != null) {
                        if (pos > 0) {
                            zOut.putNextEntry(new ZipEntry(filename.substring(0, pos) + ext));
                        } else {
                            zOut.putNextEntry(new ZipEntry(filename + ext));
                        }
                    } else {
                        zOut.putNextEntry(new ZipEntry("data"));
                    }

                    if (pos > 0) {
                        filename = filename.substring(0, pos) + ".zip";
                    }

                    try {
                        if (sFile == null) {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                        }
                        else {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                        }
                    } catch (Exception e) {
                        try {
                            try {
                                file = new File(sPath);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            try {
                                file = new File(sPath + "/" + sExchange);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            if (sFile != null) {
                                try {
                                    file = new File(sPath + "/" + sExchange + "/" + sFile);
                                    file.mkdirs();
                                } catch (Exception ea) { }
                            }

                            if (sFile == null) {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                            }
                            else {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                            }
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }

                    while (true) {
                        int i = zIn.read(bytData);
                        if (i == -1)
                            break;
                        zOut.write(bytData, 0, i);
                    }

                    zOut.closeEntry();
                    zOut.flush();
                    zOut.finish();
                    zIn.closeEntry();
                    // finish() writes the archive's central directory into the buffer, so it must
                    // run before toByteArray(); a buffer taken earlier would hold an unreadable
                    // zip.
                    bytData = byto.toByteArray();
                    zOut.close();
                    oOut.write(bytData);
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                } catch (Exception e) {}

                sleepThread(100);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e) {}
        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }

    /**
     * Updates the market information.
     * <p>Updates the local market information.</p>
     * @param mkt The new market object.
     */
    public void updateMarket(Market mkt) {
        // The first call keeps mkt itself, not a copy. Later calls always overwrite lastEODDate,
        // but take marketStatus only while it is still -1 and marketDate only while it is still
        // null.
        if (market == null) {
            market = mkt;
        } else {
            if (market.marketStatus == -1) { //If the market status is not defined yet.
                market.marketStatus = mkt.marketStatus;
            }
            market.lastEODDate = mkt.lastEODDate;
            if (market.marketDate == null) {
                market.marketDate = mkt.marketDate;
            }
        }
    }

    /**
     * Loads the investors information.
     * @see Investor
     */
    private void loadInvestors() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Investors: "+exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Investor invest = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_INVESTORS WHERE EXCHANGECODE = ?");
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A null INVESTOR_TYPE or EXCHANGECODE makes trim() throw. The catch below then
                // ends the load, so the rows after it are skipped.
                symbol = rs.getString("INVESTOR_TYPE").trim();

                decimalCorrFactor = getDecimalCorrectionFactor(symbol);

                invest = new Investor();
                invest.exchange = rs.getString("EXCHANGECODE").trim();
                invest.investorType = symbol;
                // Values and percentages alike are scaled by the factor for the investor type.
                invest.buyValue = rs.getFloat("BUY_VAL") * decimalCorrFactor;
                invest.sellValue = rs.getFloat("SELL_VAL") * decimalCorrFactor;
                invest.netValue = rs.getFloat("NET_VAL") * decimalCorrFactor;
                invest.buyPerc = rs.getFloat("BUY_PERC") * decimalCorrFactor;
                invest.sellPerc = rs.getFloat("SELL_PERC") * decimalCorrFactor;
                invest.totPerc = rs.getFloat("TOT_PERC") * decimalCorrFactor;
                // Each row is queued as a type 1 frame, just like a frame received from the
                // server, and counted in FRAME_RECIEVED.
                FromServer.getFrameQueue().add(new ServerMessage(1, invest.getFrame(null)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                invest = null;
                symbol = null;
                decimalCorrFactor = -1;
            }
            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Investors Loaded : " + count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
            stmt = null;
            rs = null;
            invest = null;
        }
    }

    /**
     * Loads the boards information.
     * @see Board
     */
    private void loadBoardInformation() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Boards Information : " + exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Board board = null;
        String symbol = null;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement(new com.pelrivo.regional.system.StringBuilder()
                    .append("SELECT EXCHANGE,BOARD_ID,NOOFUPS,NOOFDOWNS,NOOFNOCHANGE,VOLUME")
                    .append(",TURNOVER,NOOFTRADES,SYMBOLSTRADED FROM ESP_BOARDS_SUMMARY WHERE EXCHANGE = ?")
                    .toString());
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();

            // Board values are queued as read, with no decimal correction.
            while (rs.next()) {

                board = new Board();
                symbol = rs.getString("BOARD_ID").trim();

                board.exchange = rs.getString("EXCHANGE").trim();
                board.boardID = symbol;
                board.noOfUps = rs.getInt("NOOFUPS");
                board.noOfDown = rs.getInt("NOOFDOWNS");
                board.noOfNoChange = rs.getInt("NOOFNOCHANGE");
                board.volume = rs.getLong("VOLUME");
                board.turnover = rs.getDouble("TURNOVER");
                board.noOfTrades = rs.getLong("NOOFTRADES");
                board.symbolsTraded = rs.getLong("SYMBOLSTRADED");
                FromServer.getFrameQueue().add(new ServerMessage(1, board.getFrame(null)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                board = null;
                symbol = null;
            }

            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Board Info Loaded : " + count);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }

            dbConnector = null;
            stmt = null;
            rs = null;
            board = null;
        }

    }

    /**
     * Loads the indices information.
     * @see Index
     */
    private void loadIndicies() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Indicies: "+exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Index index = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_INDICIES WHERE EXCHANGECODE = ?");
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                symbol = rs.getString("SYMBOL").trim();
                decimalCorrFactor = getDecimalCorrectionFactor(symbol);

                // The index is built with its own factor, and every price field is scaled by it.
                // VOLUME is not scaled.
                index = new Index(decimalCorrFactor);
                index.exchange = rs.getString("EXCHANGECODE").trim();
                index.symbol = symbol;
                index.indexValue = rs.getFloat("INDEXVALUE") * decimalCorrFactor;
                index.indexOpen = rs.getFloat("TODAYINTINDEX") * decimalCorrFactor;
                index.adjPrevClosed = rs.getFloat("ADVPREVCLOSEIDXVAL") * decimalCorrFactor;
                index.netChange = rs.getFloat("NETCHANGE") * decimalCorrFactor;
                index.pcntChange = rs.getFloat("PERCE_CHANGE") * decimalCorrFactor;
                index.indexHigh = rs.getFloat("HIGH") * decimalCorrFactor;
                index.indexLow = rs.getFloat("LOW") * decimalCorrFactor;
                index.volume = rs.getInt("VOLUME");
                index.turnover = rs.getFloat("TURNOVER") * decimalCorrFactor;
                // Each index row is queued as a type 1 frame and counted in FRAME_RECIEVED.
                FromServer.getFrameQueue().add(new ServerMessage(1, index.getFrame(4, null, true, true)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                index = null;
                symbol = null;
                decimalCorrFactor = -1;
            }
            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Indicies Loaded : " + count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
            stmt = null;
            rs = null;
            index = null;
        }
    }

    private void processNewsIndicator(int iMsgType, String sSymbol, int sInstrumentType, String sData, int decCorrFactor,
            String sMkCenter) {
        String sOutFrame = null;
        Stock stock = null;
        Stock prevStock = null;

        try {
            if (sSymbol == null) {
                return;
            }

            // A symbol seen for the first time gets a new Stock in the map. For a known symbol, a
            // clone is taken before the update so that getFrame can build its frame from the
            // previous state.
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
                stockList.put(sSymbol, stock);
            } else {
                prevStock = (Stock) stock.clone();
            }

            // The cast keeps only the low 8 bits, so an instrument type above 127 wraps to a
            // negative value, for example 200 becomes -56.
            stock.instrumentType = (byte)sInstrumentType;
            stock.processNIFrame(iMsgType, sData.split("\u0019"));

            // Server type 9 stores the change in the database instead of sending a frame.
            if (Settings.server != 9) {
                sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    // A stock with no earlier state is sent at once through sendToClients. Updates
                    // to a known stock go through addToClientsQueue.
                    if (prevStock == null) {
                        sendToClients(3, exchange, sSymbol, sOutFrame, 0, sMkCenter, sInstrumentType);
                    } else {
                        addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, sMkCenter, sInstrumentType);
                    }
                }
            } else {
                writeToDB(3, stock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        prevStock = null;
        sOutFrame = null;
        stock = null;
    }

}
