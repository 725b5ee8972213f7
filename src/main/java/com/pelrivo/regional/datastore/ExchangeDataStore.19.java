package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.StringComparator;
import java.io.File;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ExchangeDataStore implements Serializable{

    public String exchange = null;

    public transient Hashtable <String,byte[]> archiveData = null;
    public transient Hashtable <String,byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[] stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte avgIntradayVolumeData[] = null;
    public transient byte[] symbolHistoryData = null;
    public double stockMasterVersion = 0;

    public transient byte[] tradeSummaryData = null;

    private Hashtable<String,Double> langStockMasterVersions = new Hashtable<String,Double>();
    private Hashtable<String,byte[]> langStockMaster = new Hashtable<String, byte[]>();

    private List<String> getLanguagesForExchange(String exchange)
    {
        List<String> languages = new ArrayList<String>();
        ResultSet rs = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        try
        {
            CallableStatement commonCallStmt;
            if (Settings.isOracleDriver) {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_LANGUAGE_LIST_FOR_EXCHANGE(?,?) }");
                commonCallStmt.setString(1, exchange);
                commonCallStmt.registerOutParameter(2, -10);
                commonCallStmt.executeQuery();
                rs = (ResultSet) commonCallStmt.getObject(2);
                commonCallStmt.close();
            }
            else
            {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_LANGUAGE_LIST_FOR_EXCHANGE(?) }");
                commonCallStmt.setString(1, exchange);
                rs = commonCallStmt.executeQuery();
                commonCallStmt = null;
            }
            while (rs.next()) {
                languages.add(rs.getString("LANGUAGE").trim());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return languages;
    }

    protected void loadHistoryFromFiles (String exchange)
	{
		if (Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading History From Files for " + exchange);
		String dir[] = null;
		String sLimitDate = null;
		try
		{
			dir = loadDir("./zipfiles/archives/"+ exchange);
			if(dir != null)
			{
				for (int i=0; i<dir.length; i++)
				{
					archiveData.put(dir[i].toLowerCase(),loadFile("./zipfiles/archives/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
				}
			}

			dir = loadDir("./zipfiles/ohlc/"+ exchange);
			if(dir != null)
			{
				sLimitDate = getDate(System.currentTimeMillis());
				for (int i=0; i<dir.length; i++)
				{
					if(isFileTobeLoaded(dir[i].toLowerCase(),sLimitDate)){
						ohlcData.put(dir[i].toLowerCase(),loadFile("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
					}
					else{
						File fileTemp = new File("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase());
						if(fileTemp.delete()) System.out.println("<EDS> "+ dir[i]+" file deleted");
						else System.out.println("<EDS> "+ dir[i]+" file not deleted");
					}
				}
			}
            historyData = loadFile("./zipfiles/history/"+ exchange.toLowerCase() + "/history.zip");
            recentHistoryData = loadFile("./zipfiles/recenthistory/"+ exchange.toLowerCase() + "/recenthistory.zip");
            cashflowHistoryData = loadFile("./zipfiles/cashflow/"+ exchange.toLowerCase() + "/cashflow.zip");
            cashFlowSummeryData = loadFile("./zipfiles/cfsummery/"+ exchange.toLowerCase() + "/" + "cfsummery.zip");
            avgIntradayVolumeData = loadFile("./zipfiles/avgintradayvolume/"+ exchange.toLowerCase() + "/" +
                                        "avgintradayvolume.zip");

            symbolHistoryData = loadFile("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + "symbolhistory.zip");
            if (symbolHistoryData != null) {
                updateSymbolHistoryStores();
            }

            try {
                stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + "version.dll"))) ;
            } catch (Exception e) {
                stockMasterVersion = 0;
            }

            stockMaster = loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/stockmaster.zip");

            MarketDataStore.getSharedInstance().addExchangeParameter(exchange, ""+stockMasterVersion);


            List<String> languages = null;
            if (Settings.isRemoteServer) {
                if (Settings.server != 9) {
                    languages = MarketDataStore.getSharedInstance().getServerLanguages();
                }
            } else {
                languages = getLanguagesForExchange(exchange);
            }

            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

			System.out.println("<EDS> History files loaded for "+exchange);
		}
		catch (Exception e)
		{
		}
		dir = null;
        if (Settings.server != 5) {
            updateRecentOHLCDays();
        }		
	}

	/**
	 * load data from file
	 */
	 private void loadHistoryFromFiles ()
	 {
        if (Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading History From Files for " + exchange);
        String dir[] = null;
        String sLimitDate = null;
        try
        {
            dir = loadDir("./zipfiles/archives/"+ exchange);
            if(dir != null) {
                for (int i=0; i<dir.length; i++) {
                    archiveData.put(dir[i].toLowerCase(),loadFile("./zipfiles/archives/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
                }
            }

            dir = loadDir("./zipfiles/ohlc/"+ exchange);
            if(dir != null) {
                sLimitDate = getDate(System.currentTimeMillis());
                for (int i=0; i<dir.length; i++) {
                    if(isFileTobeLoaded(dir[i].toLowerCase(),sLimitDate)){
                        ohlcData.put(dir[i].toLowerCase(),loadFile("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));

                    }
                    else {
                        File fileTemp = new File("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase());
                        if(fileTemp.delete()) System.out.println("<EDS> "+ dir[i]+" file deleted");
                        else System.out.println("<EDS> "+ dir[i]+" file not deleted");
                    }
                }
            }

            historyData = loadFile("./zipfiles/history/"+ exchange.toLowerCase() + "/history.zip");
            recentHistoryData = loadFile("./zipfiles/recenthistory/"+ exchange.toLowerCase() + "/recenthistory.zip");

            cashflowHistoryData = loadFile("./zipfiles/cashflow/"+ exchange.toLowerCase() + "/cashflow.zip");
            cashFlowSummeryData = loadFile("./zipfiles/cfsummery/"+ exchange.toLowerCase() + "/" + "cfsummery.zip");

            try {
                stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + "version.dll"))) ;
            } catch (Exception e) {
                stockMasterVersion = 0;
            }

            stockMaster = loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/stockmaster.zip");

            MarketDataStore.getSharedInstance().addExchangeParameter(exchange, ""+stockMasterVersion);


            List<String> languages = null;
            if (Settings.isRemoteServer) {
                if (Settings.server != 9) {
                    languages = MarketDataStore.getSharedInstance().getServerLanguages();
                }
            } else {
                languages = getLanguagesForExchange(exchange);
            }

            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

            if (Settings.isConsoleOutEnabled) System.out.println("<EDS> History files loaded for "+exchange);
        }
        catch (Exception e)
        {

        }
        dir = null;
	}

	/**
	 * Whether an OHLC file dated yyyyMMdd falls within the last NO_OF_OHLC_FILES days before today.
	 */
	private boolean isFileTobeLoaded(String fileDate,String today){
		Calendar cal1 = null;
		Calendar cal2 = null;
		int noOfOHLCDays=Settings.NO_OF_OHLC_FILES;
		try{
            cal1 = Calendar.getInstance();
            cal1.set(Integer.parseInt(fileDate.substring(0,4)),Integer.parseInt(fileDate.substring(4,6))-1,Integer.parseInt(fileDate.substring(6,8)));
            cal2 = Calendar.getInstance();
            cal2.set(Integer.parseInt(today.substring(0,4)),Integer.parseInt(today.substring(4,6))-1,Integer.parseInt(today.substring(6,8)));
            cal2.add(Calendar.DAY_OF_MONTH,-noOfOHLCDays);
			if(cal2.getTime().compareTo(cal1.getTime()) > 0) return false;
			else return true;
		}
		catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

    /**
	 * reloading new stockmaster file .zip
	 */
	 public void reloadStockMaster(String exCode){
         LogManager.addToClientLog("<ExchangeDataStore> Reloading StockMaster File for "+exCode);
         try {
             stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exCode.toLowerCase() + "/" + "version.dll"))) ;
         } catch (Exception e) {
             stockMasterVersion = 0;
         }
         stockMaster = loadFile("./zipfiles/stockmaster/"+ exCode.toLowerCase() + "/stockmaster.zip");
         MarketDataStore.getSharedInstance().addExchangeParameter(exCode, ""+stockMasterVersion);

         List<String> languages = getLanguagesForExchange(exchange);
            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

         LogManager.addToClientLog("<ExchangeDataStore> Reloading StockMaster File for "+exCode+" completed!");
     }
	


    public void requestArchiveZips(String data[]){
        if (Settings.isRemoteServer) {
            if (Settings.server == 9) {
                return;
            }
        }

        String d[] = null;
		int length = 0;
        byte[] bData = null;
        try {
            for(int i=1; i< data.length; i++){
                d = data[i].split(",");

                bData = (byte[])archiveData.get(((String)d[0]).toLowerCase());
                length = Integer.parseInt(d[1]);
                if((bData == null) || (bData.length != length)){
                    FileRegistry.getInstance().addFileRequests(exchange,"51\u0002"+exchange+"\u0019"+d[0]);
                }
                d = null;
                bData = null;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        d = null;
        bData = null;

	}
	
	public void requestOHLCZips(String data[]){
        if (Settings.isRemoteServer) {
            if (Settings.server == 9) {
                return;
            }
        }

        String fileName = null;
        int fileSize = 0;
        byte[] bData = null;
        int count = 0;
        Hashtable<String, Integer> ohlcList = new Hashtable<String, Integer>();
        for (int i = 1; i < data.length; i++) {
            String[] fileDetails = data[i].split(",");
            try {
                fileSize = Integer.parseInt(fileDetails[1]);
            } catch (NumberFormatException e) {
                fileSize = 0;
            }
            ohlcList.put(fileDetails[0].trim().toLowerCase(), fileSize);
            fileDetails = null;
        }
		String d[] = null;
        
        Vector<String> v = new Vector<String>(ohlcList.keySet());
        Collections.sort(v, new StringComparator());
        Enumeration<String> enumeration  = v.elements();
        while (enumeration .hasMoreElements()) {
			try{
                fileName = enumeration.nextElement();
                bData = (byte[])ohlcData.get(fileName);
                if ((bData == null) || ( bData.length != ((Integer) ohlcList.get(fileName)).intValue())  ) {
					LogManager.addToServerLog("< EDS > Requesting OHLC file : "+fileName);
                    FileRegistry.getInstance().addFileRequests(exchange,"511\u0002"+exchange+"\u0019"+ fileName);
				}
                bData = null;
                fileName = null;


                count++;
                if ((Settings.scmLevel == 0) && (count == Settings.NO_OF_OHLC_FILES )) {
                    LogManager.addToServerLog("< Break OHLC > scm Level count = " + Settings.scmLevel + ":" + count);
                    break;
                }
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
        }
        fileName = null;
        v = null;
        enumeration  = null;
        ohlcList = null;
	}
	
    
    public void sendTradeSummary(Client client) {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        try
        {
            if (tradeSummaryData != null) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 71));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                synchronized (client)
                {
                    if (client.getClientType() == 8)
                        client.write(sBuilder.toString());
                    client.writeZip(tradeSummaryData.length, tradeSummaryData, "sendTradeSummary for " + exchange,71,exchange);
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
            } else {
                synchronized (client)
                {
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
            }

        } catch (Exception e) {
            synchronized (client)
                {
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
        }
        sBuilder = null;
    }

	public void sendArchiveFile(Client client, String fileName){
		com.pelrivo.regional.system.StringBuilder sBuff = new com.pelrivo.regional.system.StringBuilder();
		byte data[] = null;
		try{
			data = archiveData.get(fileName);
			if (data != null) {
				sBuff.append("z");
				sBuff.append(Short.valueOf((short)51));
				sBuff.append("\u0002");
				sBuff.append(exchange);
				sBuff.append("\u0019");
				sBuff.append(fileName);
				sBuff.append("\u0019");
				sBuff.append(Integer.valueOf(data.length));
				synchronized(client)
				{
					if (client.getClientType() == 8)
						client.write(sBuff.toString());
					client.writeZip(data.length, data, "sendArchiveFile for "+exchange+","+fileName,51,exchange);
					client.writeZip(0, data, "sendArchiveFile",51,exchange);
				}
			}
			else{
				synchronized(client)
				{	
					client.writeZip(0, data,"sendArchiveFile",51,exchange);
				}	
			}	
		}
		catch (Exception ex){
			synchronized(client)
			{	
				client.writeZip(0, null,"sendArchiveFile",51,exchange);
			}	
		}
		sBuff = null;
		data = null;
	}
	
	
	public void sendOHLCFile(Client client, String fileName){
		com.pelrivo.regional.system.StringBuilder sBuilder = new com.pelrivo.regional.system.StringBuilder();
		byte data[] = null;
		try{
			data = ohlcData.get(fileName);
			if (data != null) {
				sBuilder.append("z");
				sBuilder.append(Short.valueOf((short)511));
				sBuilder.append("\u0002");
				sBuilder.append(exchange);
				sBuilder.append("\u0019");
				sBuilder.append(fileName);
				sBuilder.append("\u0019");
				sBuilder.append(Integer.valueOf(data.length));
				synchronized(client)
				{
					if (client.getClientType() == 8)
						client.write(sBuilder.toString());
					client.writeZip(data.length, data, "sendOHLCFile for "+exchange,511,exchange);
					client.writeZip(0, data , "sendOHLCFile",511,exchange);
				}
			}
			else{
				synchronized(client)
				{
					client.writeZip(0, data , "sendOHLCFile",511,exchange);
				}
			}	
		}
		catch (Exception e)
		{
			synchronized(client)
			{
				client.writeZip(0, null , "sendOHLCFile",511,exchange);
			}
		}
		sBuilder = null;
		data = null;
	}
	
}
