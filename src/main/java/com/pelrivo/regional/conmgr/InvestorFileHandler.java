package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

/**
 * This class invokes the ExchangeWiseInvestorFileGenerator for each exchange and
 * sends the generated file to a client on request.
 */
public class InvestorFileHandler extends Thread {
    private DBConnector priceDB = null;
    private TreeMap<String, ZipOutputStream> outStreamMap = null;
    private final String directoryPath = "./zipfiles/investorhistory";
    private final String seperator = "\u001C";
    private static InvestorFileHandler me = null;

    public static InvestorFileHandler getInstance() {
        if (me == null) {
            me = new InvestorFileHandler();
        }
        return me;
    }

    //constructor
    private InvestorFileHandler() {
        if (Settings.server == 5) {
            this.priceDB = Pelrivo.getSharedInstance().getServer().getPriceDB();
            this.outStreamMap = new TreeMap<String, ZipOutputStream>();
            start();
        }
    }

    public void run() {
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = priceDB.getConnection().createStatement();
        } catch (SQLException ex) {
            LogManager.addToServerLog("<InvestorFileHandler> Error creating statement " + ex);
            return;
        }
        if (statement != null) {
            try {
                result = statement.executeQuery("SELECT DISTINCT exchangecode FROM ESP_INVESTORS_HISTORY");
                if (result != null) {
                    while (result.next()) {
                        String exchangeName = result.getString("exchangecode").trim();
                        ExchangeWiseInvestorFileGenerator exchangeWiseInvestorFileGenerator = new ExchangeWiseInvestorFileGenerator(directoryPath, exchangeName.toLowerCase(), seperator);
                    }
                }
            } catch (SQLException ex) {
                LogManager.addToServerLog("<InvestorFileHandler> Error reading resultset " + ex);
            }
        }
    }

    /*! \brief
      <p>Send the data to the customer as a zip file</p>
    \param client
    \param exchange
   */
    public void sendInvestorFile(Client client, String exchange) {
        InvestorFile insFile = loadFile(exchange);
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        synchronized (client) {
            if (insFile.data != null) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 517));
                sBuilder.append("\u0002");
                sBuilder.append(insFile.exchange.toLowerCase());
                sBuilder.append("\u0019");
                sBuilder.append(insFile.name);
                sBuilder.append("\u0019");
                sBuilder.append(Integer.valueOf(insFile.data.length));
                if (client.getClientType() == 8) {
                    client.write(sBuilder.toString());
                }
                client.writeZip(insFile.data.length, insFile.data, "sendInvestorHisFile for " + insFile.exchange + "," + insFile.name, 517, insFile.exchange);
                client.writeZip(0, null, "sendInvestorHisFile", 517, insFile.exchange);
                sBuilder = null;
            } else {
                client.writeZip(0, null, "sendInvestorHisFile", 517, insFile.exchange);
            }
        }
        insFile = null;
    }


    /*! \brief
      <p>Access the file system and return the data as a byte array.</p>
    \param exchange
   */
    private InvestorFile loadFile(String exchange) {
        FileInputStream fin = null;
        int filesize = 0;
        byte[] data = null;
        try {
            File baseDir = new File(directoryPath).getCanonicalFile();
            File zipFile = new File(directoryPath + "/" + exchange.toLowerCase() + "/investorhistory.zip").getCanonicalFile();
            if (!zipFile.toPath().startsWith(baseDir.toPath())) {
                throw new FileNotFoundException("Investor file not found for the exchange " + exchange);
            }
            fin = new FileInputStream(zipFile);
            filesize = fin.available();
            data = new byte[filesize];
            fin.read(data);
            try {
                fin.close();
            } catch (Exception e) {
            }
            fin = null;
        } catch (Exception ea) {
            try {
                data = null;
                filesize = 0;
                try {
                    fin.close();
                } catch (Exception e) {
                }
                fin = null;
            } catch (Exception eb) {
            }
        } finally {
            try {
                fin.close();
            } catch (Exception e) {
            }
            fin = null;
        }
        return (new InvestorFile(data, filesize, "investorhistory", exchange));
    }

    public class InvestorFile {
        byte[] data = null;
        int size = 0;
        String name = null;
        String exchange = null;

        public InvestorFile(byte[] bData, int iSize, String sFile, String sExchange) {
            this.data = bData;
            this.size = iSize;
            this.name = sFile;
            this.exchange = sExchange;
        }

    }

}
