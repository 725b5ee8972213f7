/*
 * A one-shot thread that stores a block of trade data as a file row in HIS_DAILY_TRADES_ZIPS in
 * the history database. The constructor captures the exchange, file name, bytes and trade count
 * and starts itself. run writes the bytes to a lower-cased .dat file in the working directory and
 * inserts a row keyed by exchange and file name. It then fills that row from the file and deletes
 * the file. Each step catches its own exceptions, so the file is deleted even when the database
 * write fails.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class TradeFileWriter extends Thread {
    String sExchange = null;
    String sFileName = null;
    byte[] sData = null;
    int iTrades = 0;
    SimpleDateFormat dateFormatter = null;

    public TradeFileWriter(String exchange , String fileName, byte[] data, int trades) {
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

        // The exchange must be non-null. It is trimmed, so the file name and the row key carry no
        // surrounding spaces.
        sExchange = exchange.trim();
        sFileName = fileName;
        sData = data;
        iTrades = trades;

        this.setPriority(Thread.NORM_PRIORITY+3);
        start();
    }

    public void run() {
        ThreadCounter.count++;
        try {
            // The log line records exchange, file name, trade count and byte length, so data must
            // be non-null here.
            LogManager.addToClientLog("Run TradeFileWriter : "+ sExchange +" "+ sFileName + " " +iTrades+" "+ sData.length);
            // write the data to a temporary file, store it in the database, then remove the file
            saveFile(sExchange + sFileName + ".dat", sData);
            writeTradeZip();
            deleteFile(sExchange + sFileName + ".dat", sData);
        } catch (Exception e) {
        }
        sExchange = null;
        sFileName = null;
        sData = null;
        ThreadCounter.count--;
    }

    private void writeTradeZip() {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
        PreparedStatement pStmt = null;
        try {
            // The row is created with only its key. If the insert fails, the error is ignored and
            // the update below still runs against whatever row matches.
            pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO HIS_DAILY_TRADES_ZIPS " +
                "(Exchange, File_Name) VALUES " +
                "(?,?)");
            pStmt.setString(1, sExchange);
            pStmt.setString(2, sFileName);
            pStmt.executeUpdate();
            pStmt.close();
        } catch (Exception e) {
        }

        FileInputStream blobInStream;
        try {
            // Each part is lower-cased, giving the same name saveFile wrote. "ABC" and "Day1" give
            // "abcday1.dat".
            blobInStream = new FileInputStream(sExchange.toLowerCase() + sFileName.toLowerCase() + ".dat");
            pStmt = dbConnector.getConnection().prepareStatement("UPDATE HIS_DAILY_TRADES_ZIPS SET " +
                "Zip_File = ?, File_Size = ?, No_Of_Trades = ?, Created_Date = ? WHERE Exchange = ? AND " +
                "File_Name = ?");
            // The byte count is taken from available() before streaming. The same value sets the
            // stream length and the File_Size column.
            int size = blobInStream.available();
            pStmt.setBinaryStream(1, blobInStream, size);
            pStmt.setInt(2, size);
            pStmt.setInt(3, iTrades);
            pStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            pStmt.setString(5, sExchange);
            pStmt.setString(6, sFileName);
            pStmt.executeUpdate();
            // The commit is issued on the connector's connection after the update.
            dbConnector.getConnection().commit();
            pStmt.close();
            blobInStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                pStmt.close();
            } catch (SQLException e) {
            }
            dbConnector = null;
        }

        pStmt = null;
        blobInStream = null;
    }

    public void saveFile(String sFile, byte[] data) {
        FileOutputStream fout;
        try {
            // Append is false, so an existing file with this name is overwritten.
            fout = new FileOutputStream("./" + sFile.toLowerCase(), false);
            fout.write(data);
            fout.close();
        } catch (Exception e) {
        }

        fout = null;
    }

    public void deleteFile(String sFile, byte[] data) {
        File file;
        try {
            file = new File("./" + sFile.toLowerCase());
            // The result of delete is not checked, so a file that could not be removed is left in
            // place silently.
            file.delete();
        } catch (Exception e) {
        }

        file = null;
    }
}
