/*
 * Builds, on its own thread, one zip archive for each exchange from the rows that the
 * CSV_INVESTOR_HISTORY stored procedure returns. The constructor opens the target file and
 * prepares the call with the separator and exchange name. It starts the thread only when both the
 * file stream and the statement exist. run executes the call, then processResultSet compresses the
 * rows into an in-memory buffer, opening a new entry named after each new investor_type. The
 * buffer is copied to the file only if at least one row was written. The streams, statement and
 * symbol fields are shared between the constructor and the thread.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is to write a separate thread for creating a zip file for every exchange.
 */
public class ExchangeWiseInvestorFileGenerator extends Thread {
    private String path = null;
    private String exchangeName = null;
    private String curSymbol = null;
    /**
     * Last investor_type for which an entry was opened; a row whose trimmed type equals it is
     * appended to the open entry instead of starting a new one.
     */
    private String refSymbol = null;
    private String record = null;
    private String seperator = null;
    private FileOutputStream fOut = null;
    private ZipOutputStream zOut = null;
    /**
     * The whole archive is built in memory here, so the file on disk only receives bytes once
     * every row has been processed.
     */
    private ByteArrayOutputStream bOut = null;
    private DBConnector dbConn = null;
    private CallableStatement callableStmt = null;

    public ExchangeWiseInvestorFileGenerator(String path, String exchangeName, String seperator) {
        this.seperator = seperator;
        this.path = path;
        this.exchangeName = exchangeName;
        // The file is opened (and truncated) first; if that fails, no database work is set up and
        // the thread is never started.
        fOut = getFileOutPutStream();
        if (fOut != null) {
            this.dbConn = Pelrivo.getSharedInstance().getServer().getPriceDB();
            bOut = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(bOut);
            try {
                // Parameter 1 is the field separator and parameter 2 the exchange name, in that
                // order.
                callableStmt = dbConn.getCallableStatement("{call CSV_INVESTOR_HISTORY(?,?)}");
                callableStmt.setString(1, seperator);
                callableStmt.setString(2, exchangeName);
            } catch (Exception e) {
                LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator> Error creating callable statment " + e);
            }
            // A failed prepareCall leaves callableStmt null, and the object then never runs.
            if (callableStmt != null) {
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                start();
            }
        }
    }

    public void run() {
        ResultSet investorHistryForExchange = getInvestorHistoryForExchange();
        // A null result set only comes back when executeQuery threw; the shared fields are dropped
        // and no archive is written.
        if(investorHistryForExchange == null){
            dbConn = null;
            bOut = null;
            zOut = null;
            LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator> Null result set received for the exchange "+exchangeName);
            return;
        }
        processResultSet(investorHistryForExchange);
    }

    /*!
     * Create the output stream for the exchange's zip file, creating the folder if needed.
     */
    private FileOutputStream getFileOutPutStream() {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path + "/" + exchangeName + "/investorhistory.zip", false);
        } catch (FileNotFoundException ex) {
            new File(path + "/" + exchangeName).mkdirs();
            try {
                fOut = new FileOutputStream(path + "/" + exchangeName + "/investorhistory.zip", false);
            } catch (FileNotFoundException e) {
                LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error creating investor files for the exchange " + exchangeName);
            }
        }
        return fOut;
    }

     /*!
     * Get the data from the database for the exchange
     */
    private ResultSet getInvestorHistoryForExchange() {
        ResultSet investorHistory = null;
        try {
            investorHistory = callableStmt.executeQuery();
        } catch (SQLException ex) {
            LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error executing the query " + ex);
        }
        return investorHistory;
    }

    /*!
     * Process the resultset and create a zip file for the particular exchange
     */
    private void processResultSet(ResultSet investorHistryForExchange) {
        int count = 0;
        try {
            // Only consecutive rows with the same type share an entry; if a type reappears later,
            // putNextEntry is given a name already used, ZipOutputStream rejects it with a
            // ZipException, and that row is logged and not counted.
            while (investorHistryForExchange.next()) {
                count++;
                curSymbol = investorHistryForExchange.getString("investor_type").trim();
                // Each record becomes one CRLF-terminated line of the entry's CSV.
                record = investorHistryForExchange.getString("DataRecord") + "\r\n";
                if (curSymbol.equals(refSymbol)) {
                    try {
                        zOut.write(record.getBytes());
                    } catch (IOException ex) {
                        LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error writing zip data " + ex);
                        // The failed row is taken back out of count so that it neither makes the
                        // file get written nor triggers the pause.
                        count--;
                        continue;
                    }
                } else {
                    // refSymbol is set before the entry is opened, so later rows of this type take
                    // the append branch even if opening it failed.
                    refSymbol = curSymbol;
                    try {
                        zOut.putNextEntry(new ZipEntry(new String(refSymbol + ".csv")));
                        zOut.write(record.getBytes());
                    } catch (IOException ex) {
                        LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error writing zip data " + ex);
                        count--;
                    }
                }
                // Pauses 10 ms after every hundredth counted row (100, 200, ...) to spread the
                // load.
                if (count % 100 == 0) {
                    this.sleepThread(10);
                }
            }
        } catch (SQLException ex) {
            LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error processing resultset for the exchange " + exchangeName + " " + ex);
        } finally {
            curSymbol = null;
            refSymbol = null;
            try {
                investorHistryForExchange.close();
                // Closing zOut writes the zip's closing directory into bOut; it has to happen
                // before toByteArray below, or the stored archive would be incomplete.
                zOut.close();
                callableStmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            investorHistryForExchange = null;
            dbConn = null;
        }
        // With no row written, the file keeps the empty contents it got when it was opened in the
        // constructor.
        if (count > 0) {
            try {
                fOut.write(bOut.toByteArray());
                fOut.close();
            } catch (IOException ex) {
                LogManager.addToServerLog("<ExchangeWiseInvestorFileGenerator>Error writing data to the file " + exchangeName + " " + ex);
            }
        }
        fOut = null;
        callableStmt = null;
    }

    /*!
     * Sleep the thread for the given time
     */
    private void sleepThread(long milis) {
        try {
            sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
