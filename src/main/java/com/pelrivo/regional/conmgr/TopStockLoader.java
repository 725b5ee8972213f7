package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class TopStockLoader extends Thread {

	private static TopStockLoader self = null;
	private Hashtable<String, String> topStockList;

	public TopStockLoader() {
		self = this;
		topStockList = new Hashtable<String, String>();
		if (Settings.server == 3) {
			this.setPriority(Thread.NORM_PRIORITY+3);
			this.start();
			System.out.println("DATA_MANAGER Top Stock Loader Starting...");
		}
	}

	public static TopStockLoader getSharedInstance() {
		if (self == null) {
			self = new TopStockLoader();
		} 
		return self;
	}

	public void run() {
		LogManager.addToServerLog("<TSL> Top Stock Loader Thread Started...");
		ThreadCounter.count ++;
		boolean isActive = true;
		while (isActive) {
			try {
				loadTopStocksFromDB();
			} catch (Exception e) {

			}
			sleepThread(60000);
		}
		ThreadCounter.count --;
	}

	private void loadTopStocksFromDB() {
		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
		CallableStatement call = null;
		ResultSet rs = null;
		StringBuilder sBuild = new StringBuilder();
		String key = null;
		String marketCode = null;
		int marketStatus = 3;
		String keyPrev = null;
		String exchange = null;
		String exchangePrev = null;
		try {
			if (Settings.isOraclePriceDB) {
				call = dbConnector.getCallableStatement("{call PKG_TOPSTOCKS.SP_GET_TOPSTOCKS (?)}");
				// -10 is the Oracle cursor type
				call.registerOutParameter(1, -10);
				call.executeQuery();
				rs = (ResultSet)call.getObject(1);
			} else {
				call = dbConnector.getCallableStatement("{call ESP_GET_TOPSTOCKS()}");
				call.setQueryTimeout(60);
				rs = call.executeQuery();
			}
			while (rs.next()) {
				exchange = rs.getString("EXCHANGECODE");
				marketCode = rs.getString("MARKET_CODE");
				marketStatus = rs.getInt("MARKETSTATUS");
				if (marketCode == null) {
					marketCode = "";
				}
				key = "64\u0002" + exchange + "\u0019" + rs.getString("TYPE") + "\u0019" + marketCode + "\u0019";
				// First record
				if (keyPrev == null) {
					if (marketStatus == 1) {
						sBuild.append(key);
						sBuild.append("0");
					} else {
						sBuild.append(key);
						int decFactor = rs.getInt("DECFACTOR");
						sBuild.append(rs.getString("SYMBOL"));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getFloat("LASTTRADEPRICE")*decFactor));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getFloat("CHANGE")*decFactor));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getFloat("PERCENTCHANGED")*decFactor));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getLong("VOLUME")));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getInt("NOOFTRADES")));
						sBuild.append("\u0018");
						sBuild.append((rs.getInt("DECIMALPLACES")));
						sBuild.append("\u0018");
						sBuild.append((rs.getInt("INSTRUMENTTYPE")));
						sBuild.append("\u0018");
						sBuild.append((decFactor));
						sBuild.append("\u0018");
						sBuild.append((rs.getString("DESCRIPTION")));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getFloat("HIGHPRICEOF52WEEKS")*decFactor));
						sBuild.append("\u0018");
						sBuild.append(Constants.get128String(rs.getFloat("LOWPRICEOF52WEEKS")*decFactor));
					}
				} else {
					if (key.equalsIgnoreCase(keyPrev)) {
						if (marketStatus != 1) {
							// Add new record 
							int decFactor = rs.getInt("DECFACTOR");
							sBuild.append("\u0019");
							sBuild.append(rs.getString("SYMBOL"));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("LASTTRADEPRICE")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("CHANGE")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("PERCENTCHANGED")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getLong("VOLUME")));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getInt("NOOFTRADES")));
							sBuild.append("\u0018");
							sBuild.append((rs.getInt("DECIMALPLACES")));
							sBuild.append("\u0018");
							sBuild.append((rs.getInt("INSTRUMENTTYPE")));
							sBuild.append("\u0018");
							sBuild.append((decFactor));
							sBuild.append("\u0018");
							sBuild.append((rs.getString("DESCRIPTION")));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("HIGHPRICEOF52WEEKS")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("LOWPRICEOF52WEEKS")*decFactor));
						}
					} else {
						if (marketStatus == 1) {
							// Send last record
							ToClients.getSharedInstance().add(new ClientMessage(64, exchangePrev, null, sBuild.toString(), 0));
							sBuild = new StringBuilder();
							sBuild.append(key);
							sBuild.append("0");
						} else {
							// Send last record
							ToClients.getSharedInstance().add(new ClientMessage(64, exchangePrev, null, sBuild.toString(), 0));
							sBuild = new StringBuilder();
							sBuild.append(key);
							// Add new record
							int decFactor = rs.getInt("DECFACTOR");
							sBuild.append(rs.getString("SYMBOL"));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("LASTTRADEPRICE")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("CHANGE")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("PERCENTCHANGED")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getLong("VOLUME")));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getInt("NOOFTRADES")));
							sBuild.append("\u0018");
							sBuild.append((rs.getInt("DECIMALPLACES")));
							sBuild.append("\u0018");
							sBuild.append((rs.getInt("INSTRUMENTTYPE")));
							sBuild.append("\u0018");
							sBuild.append((decFactor));
							sBuild.append("\u0018");
							sBuild.append((rs.getString("DESCRIPTION")));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("HIGHPRICEOF52WEEKS")*decFactor));
							sBuild.append("\u0018");
							sBuild.append(Constants.get128String(rs.getFloat("LOWPRICEOF52WEEKS")*decFactor));
						}
					}
				}
				keyPrev = key;
				exchangePrev = exchange;
			} // end of while loop
			ToClients.getSharedInstance().add(new ClientMessage(64, exchange, null, sBuild.toString(), 0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); } catch (SQLException e) {	e.printStackTrace(); }
			try { call.close(); } catch (SQLException e) { e.printStackTrace(); }
			call = null;
			rs = null;
		}
		dbConnector = null;
	}

	public String getTopStockFrame(String[] data, Client client) {
		String sFrame = null;
		StringBuilder sBuilder = null;
		try {
			sBuilder = new StringBuilder();
			sBuilder.append(Short.valueOf((short) 64));
			sBuilder.append("\u0002");
			sBuilder.append(data[0]);
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			if ((data[2].equalsIgnoreCase("-1")) || data[2] == null || data[2].equalsIgnoreCase("")) {
				data[2] = ":";
			}
			sBuilder.append(data[2]);
			sFrame = TopStockLoader.getSharedInstance().getTopStockFrame(sBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sBuilder = null;
		return sFrame;
	}

	public String getTopStockFrame(String sKey) {
		return topStockList.get(sKey);
	}

	private void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}
	
	public void addTopStockFrame(String frame) {
		try {
			String[] data = frame.split("\u0019");
			StringBuffer key = new StringBuffer();
			StringBuffer value = new StringBuffer();
			value.append("");
			key.append(64);
			key.append("\u0002");
			key.append(data[0]);
			key.append("\u0019");
			key.append(data[1]);
			key.append("\u0019");
			if ((data[2].equalsIgnoreCase("-1")) || data[2] == null || data[2].equalsIgnoreCase("")) {
				key.append(":");
			} else {
				key.append(data[2]);
			}
			if (data.length != 4) {
				for (int i=3; i<data.length; i++) {
					value.append("\u0019");
					value.append(data[i]);
				}
			}
			topStockList.put(key.toString(), value.toString());
			key = null;
			value = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
