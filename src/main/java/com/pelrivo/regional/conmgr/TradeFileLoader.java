package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.StringComparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TradeFileLoader extends Thread {
	
	public Hashtable tradeFiles = null;
	private static TradeFileLoader self = null;
	private boolean fileListLoaded = false;
	
	public TradeFileLoader() {
		fileListLoaded = false;
		tradeFiles = new Hashtable();
	}
	
	public void init() {
		// Load files from Disk
		loadFromFiles();
	}
	
	public void startThread(){
		setPriority(8);
		start();
	}
	
	public static TradeFileLoader getSharedInstance() {
		if (self == null)
			self = new TradeFileLoader();
		return self; 
	}
	
	public String getTradeFileList(String exchange) {
		
		com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder("");
		Hashtable exchangeTradeFiles = null;
		Enumeration files = null;
		TradeFile tradeFile = null;
		try {
		exchangeTradeFiles = (Hashtable)tradeFiles.get(exchange.toUpperCase());
		files = exchangeTradeFiles.elements();
		tradeFile = null;
		while(files.hasMoreElements()) {
			tradeFile = (TradeFile) files.nextElement();
			if (tradeFile == null)
				continue;
			sb.append("\u0019"); // file name, size
			sb.append(tradeFile.name);
			sb.append("\u0018"); 
			sb.append(Integer.valueOf(tradeFile.size));
		}
		} catch (Exception e) {
			sb = new com.pelrivo.regional.system.StringBuilder("");
		}
		exchangeTradeFiles = null;
		files = null;
		tradeFile = null;
			
		return sb.toString();		
	}
	
	public void run() {
		ThreadCounter.count ++;
		boolean isActive = true;
		try {
			while (isActive) {
				loadFromDB();
				sleepThread(60000); // 1 minute
			}
		} catch (Exception e) {
			// do nothing
		}
		ThreadCounter.count --;
	}

	public class TradeFile {
		byte data[] = null;
		int size = 0;
		String name = null;
		String exchange = null;
		public TradeFile() {
			
		}
		
		public TradeFile(byte[] bData, int iSize, String sFile, String sExchange) {
			data = bData;
			size = iSize;
			name = sFile;
			exchange = sExchange;
		}
	}
	
	public void addTradeFile(String exchange, byte[] data, String zipFile) {
		TradeFile tradeFile = new TradeFile(data, data.length, zipFile, exchange);
		saveFile("./zipfiles/trades", exchange, zipFile, data);
		addTradeFile(exchange, zipFile, tradeFile); // add to memory
		ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "65\u0002" + exchange + "\u0019" + zipFile + "\u0018" + data.length  , 0));
		tradeFile = null;
	}
	
	public void sendTradeFile(Client client, String[] data) {
        TradeFile tradeFile = loadFile("./zipfiles/trades", data[0], data[1]);
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        synchronized (client) {
            if (tradeFile.data != null) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 66));
                sBuilder.append("\u0002");
                sBuilder.append(tradeFile.exchange.toLowerCase()); // always lowercase
                sBuilder.append("\u0019");
                sBuilder.append(tradeFile.name);
                sBuilder.append("\u0019");
                sBuilder.append(Integer.valueOf(tradeFile.data.length));
                if (client.getClientType() == 8){
                    client.write(sBuilder.toString());
                }
                client.writeZip(tradeFile.data.length, tradeFile.data, "sendTradeFile for " + tradeFile.exchange + "," + tradeFile.name, 66, tradeFile.exchange);
                client.writeZip(0, null, "sendTradeFile", 66, tradeFile.exchange);
                sBuilder = null;
            } else {
                client.writeZip(0, null, "sendTradeFile", 66, tradeFile.exchange);
            }
        }
        tradeFile = null;
	}
	
	private void loadFromFiles() {
		File file;
		String subFolders[];
		try {
			file = new File("./zipfiles/trades/");
			subFolders = file.list();
			if (subFolders != null) {
				for (int i=0; i<subFolders.length; i++) {
					File exFile = new File("./zipfiles/trades/" + subFolders[i]);
					String files[] = exFile.list();
					if(files != null){
						for (int j=0; j<files.length; j++) {
							TradeFile tradeFile = loadFile("./zipfiles/trades",subFolders[i],files[j]);
							if (tradeFile != null) {
								tradeFile.data = null; // not required in memory
								addTradeFile(subFolders[i], files[j], tradeFile); 
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		file = null;
		subFolders = null;
		File exFile = null;
		String files[] = null;
		TradeFile tradeFile = null;
		fileListLoaded = true;
	}
	
	private void addTradeFile(String sExchange, String sFile, TradeFile tradeFile) {
		Hashtable exchangeTradeFiles = (Hashtable)tradeFiles.get(sExchange.toUpperCase());
		if (exchangeTradeFiles == null) {
			exchangeTradeFiles = new Hashtable();
			tradeFiles.put(sExchange.toUpperCase(), exchangeTradeFiles);			
		}
		exchangeTradeFiles.put(sFile, tradeFile);
		exchangeTradeFiles = null;
	}

	private TradeFile getTradeFile(String sExchange, String sFile) {
		Hashtable exchangeTradeFiles = (Hashtable)tradeFiles.get(sExchange.toUpperCase());
		if (exchangeTradeFiles == null) {
			return null;
		}
		return (TradeFile)exchangeTradeFiles.get(sFile);
	}
	
	private void loadFromDB() {
		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
		CallableStatement call = null;
		ResultSet rs = null;
		Hashtable currentTradeFiles = null;
		try {
			// snapshot current trade files
			currentTradeFiles = (Hashtable) tradeFiles.clone();
			Enumeration exchanges = currentTradeFiles.keys();
			while (exchanges.hasMoreElements()) {
				Object exchange = exchanges.nextElement();
				currentTradeFiles.put(exchange, ((Hashtable) currentTradeFiles.get(exchange)).clone());
			}
			if(Settings.isOracleDriver){
				call = dbConnector.getCallableStatement("{call SP_GET_DAILY_TRADES_FILE_LIST(?)}");
				call.registerOutParameter(1, -10); // cursor
				call.executeQuery();
				rs = (ResultSet)call.getObject(1);
			} else {
				call = dbConnector.getCallableStatement("{call ESP_GET_DAILY_TRADES_FILE_LIST()}");
				rs = call.executeQuery();
			}
			while (rs.next()) {
				Hashtable exchangeTradeFiles = null;
				TradeFile tradeFile = new TradeFile();
				tradeFile.exchange = rs.getString("EXCHANGE");
				tradeFile.name = rs.getString("FILE_NAME");
				tradeFile.size = rs.getInt("FILE_SIZE");
				exchangeTradeFiles  = (Hashtable) currentTradeFiles.get(tradeFile.exchange.trim().toUpperCase());
				TradeFile currTradeFile = null;
				if(exchangeTradeFiles == null){
					currTradeFile = null;
				} else {
					currTradeFile = (TradeFile) exchangeTradeFiles.remove(tradeFile.name + ".zip");
				}
				
				if (currTradeFile == null || (currTradeFile.size != tradeFile.size)) {
					loadTradeZipFromDB(tradeFile);
				} else {
					addTradeFile(tradeFile.exchange.trim(), tradeFile.name+".zip", currTradeFile);
				}
			}
			// delete the files no longer listed in the database
			exchanges = currentTradeFiles.keys();
			while (exchanges.hasMoreElements()) {
				Object exchange = exchanges.nextElement();
				Hashtable liveFiles = (Hashtable) tradeFiles.get(exchange);
				if (liveFiles != null)
					liveFiles.keySet().removeAll(((Hashtable) currentTradeFiles.get(exchange)).keySet());
			}
			deleteFiles(currentTradeFiles);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {e.printStackTrace();}
			try {
				if (call != null)
					call.close();
			} catch (SQLException e) {e.printStackTrace();}
			dbConnector = null;
			call = null;
			rs = null;
		}
		TradeFile tradeFile = null;
		TradeFile currTradeFile = null;
		currentTradeFiles = null;
		Hashtable exchangeTradeFiles = null;
	}
	
	private void deleteFiles(Hashtable currentTradeFiles) {		
		Enumeration exchangeEnum;
		try{
			exchangeEnum = currentTradeFiles.elements();
			while (exchangeEnum.hasMoreElements()) {
				Hashtable eTradeData = (Hashtable) exchangeEnum.nextElement();
				Enumeration fileEnum= eTradeData.elements();
				while (fileEnum.hasMoreElements()) {
					TradeFile tradeFile = (TradeFile) fileEnum.nextElement();
					deleteFile(tradeFile.exchange, tradeFile.name);
				}					
			}
		}catch(Exception e){
		}
		exchangeEnum = null;
		Enumeration fileEnum = null;
		TradeFile tradeFile = null;
	}
        
	private void loadTradeZipFromDB(TradeFile tradeFile) {
		
		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InputStream is = null;
		
		try {
			stmt = dbConnector.getConnection().prepareStatement("SELECT Zip_File FROM HIS_DAILY_TRADES_ZIPS WHERE EXCHANGE = ? AND FILE_NAME = ?");
			stmt.setString(1, tradeFile.exchange);
			stmt.setString(2, tradeFile.name);
			rs = stmt.executeQuery();
			if (rs.next()) {
				if(Settings.isOracleHistoryDB){
					Blob blob = rs.getBlob(1); 
					is = blob.getBinaryStream();
					tradeFile.size = (int)blob.length();
				} else {
					is = rs.getBinaryStream(1);
					tradeFile.size = is.available();
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					bos.write(buffer, 0, n);
				}
				tradeFile.data = bos.toByteArray();
				int bytesRead = tradeFile.data.length;
				if (bytesRead < tradeFile.size) {
					throw new Exception("All Bytes not Read");
				} 
				tradeFile.name = tradeFile.name + ".zip";
			}
			addTradeFile(tradeFile.exchange.trim(), tradeFile.data, tradeFile.name);
		} catch (Exception ex) {
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {}
		}
		dbConnector= null;
		stmt = null;
		rs = null;
		is = null;
	}
	
	private void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	public void deleteFile(String sExchange, String sFile) {
		// make all lowercase
		sExchange = sExchange.toLowerCase();
		sFile = sFile.toLowerCase();
		File file;
		try {
			file = new File("./zipfiles/trades/" + sExchange + "/" + sFile);
			if (file != null && isInsideFolder("./zipfiles/trades", file.getPath())) {
				file.delete();
				if(Settings.isConsoleOutEnabled)
					System.out.println("Trade File Deleted : " + sExchange + " " + sFile);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		file = null;
	}

	public TradeFile loadFile(String sPath, String sExchange, String sFile) {
		// make all lowercase
		sPath = sPath.toLowerCase();
		sExchange = sExchange.toLowerCase();
		sFile = sFile.toLowerCase();
		FileInputStream fin;
		int filesize;
		byte data[];
		try {
			String sTarget = sPath + "/" + sExchange + "/" + sFile;
			if (!isInsideFolder(sPath, sTarget)) {
				throw new IOException("Invalid file name");
			}
			fin = new FileInputStream(sTarget);
			filesize = fin.available();
			data = new byte[filesize];
			filesize = fin.read(data);
			fin.close();
		} catch (Exception e) {
			data = null;
			filesize = 0;
		}
		fin = null;
		return new TradeFile(data, filesize, sFile, sExchange);
	}
	
	public void saveFile(String sPath, String sExchange, String sFile, byte data[]) {
		// make all lowercase
		sPath = sPath.toLowerCase();
		sExchange = sExchange.toLowerCase();
		sFile = sFile.toLowerCase();
		FileOutputStream fout;
		File file;
		if (!isInsideFolder(sPath, sPath + "/"  + sExchange + "/" + sFile)) {
			return;
		}
		try {
			fout = new FileOutputStream(sPath + "/"  + sExchange + "/" + sFile, false);
			fout.write(data);
			fout.close();
		} catch (Exception e) {
			try {
				// create the exchange folder and retry
				file = new File(sPath + "/"  + sExchange);
				file.mkdirs();
				fout = new FileOutputStream(sPath + "/"  + sExchange + "/" + sFile, false);
				fout.write(data);
				fout.close();
			} catch (Exception ee) {
			}
			data = null;
		}
		fout = null;
		file = null;		
	}
	
	private static boolean isInsideFolder(String sBase, String sTarget) {
		try {
			String base = new File(sBase).getCanonicalPath();
			String target = new File(sTarget).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void requestDailyTradesFiles(String[] data) {
		String sExchange = data[0].trim();
		LogManager.addToServerLog("\t<TFL>  Daily Trades for " + sExchange);
		if(!MarketDataStore.getSharedInstance().isSubscribedExchange(sExchange)){
			LogManager.addToServerLog("\t<TFL> Ignoring, since not subscribed to " + sExchange);
			return;
		}
		String fileDetails[] = null;
		int fileSize = 0;

		Hashtable<String, Integer> tradeFileList = new Hashtable<String, Integer>();
		for (int i = 1; i < data.length; i++) {
			// for next file
			fileDetails = data[i].split("\u0018");
			try {
				fileSize = Integer.parseInt(fileDetails[1]);
			} catch (NumberFormatException e) {
				fileSize = 0;
			}
			tradeFileList.put(fileDetails[0].trim().toLowerCase(), fileSize);
			fileDetails = null;
		}
		fileDetails = null;
		Vector<String> sortedFiles = new Vector<String>(tradeFileList.keySet());
		Collections.sort(sortedFiles, new StringComparator());
		Enumeration<String> enumeration = sortedFiles.elements();
		String fileName = null;
		int count=0;
		while (enumeration.hasMoreElements()) {
			fileName = (String) enumeration.nextElement();
			fileSize = tradeFileList.get(fileName);
			TradeFile tradefile = getTradeFile(sExchange, fileName);
			LogManager.addToServerLog("\t<TFL> Checking File " + fileName+ ", Size " + fileSize);
			if(tradefile!=null){
				if (tradefile.size != fileSize) {
					LogManager.addToServerLog("\t\t Local file size mismatch,(" + tradefile.size + ") REQUESTING " + 65 + "\u0002" + sExchange + "\u0019" + fileName );
					FileRegistry.getInstance().addFileRequests(sExchange, "65\u0002" + sExchange + "\u0019" + fileName );
				} else {
					LogManager.addToServerLog("\t\t file size matched; NOT DOWN LOADING, (" + tradefile.size + ", Name " + fileName + ")");
				}
			} else {
				LogManager.addToServerLog("\t\t Local file null, REQUESTING 65\u0002" + sExchange + "\u0019" + fileName);
				FileRegistry.getInstance().addFileRequests(sExchange, "65\u0002" + sExchange + "\u0019" + fileName );
			}
			fileName = null;
			count++;
			if(Settings.scmLevel == 0 && count == 10){
			    break;
			}
		}
		fileName = null;
		TradeFile tradefile = null;
		enumeration = null;
		sortedFiles = null;
		tradeFileList = null;
		sExchange = null;
	}
}
