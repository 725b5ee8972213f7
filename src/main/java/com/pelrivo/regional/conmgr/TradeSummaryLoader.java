/*
 * Builds an in-memory zip holding one TradesSummary.csv entry of today's trade summary rows for
 * one exchange, read through a stored procedure on the price database, and passes the bytes to the
 * market data store. Each instance runs its own thread from construction, and the shared static
 * lock makes concurrent builds for different exchanges run one at a time.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.io.ByteArrayOutputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TradeSummaryLoader extends Thread {

	private String sExchange = null;
	
	/**
	 * Static, so every instance waits on the same monitor during run.
	 */
	public static Object syncObject = new Object();
	
	public TradeSummaryLoader(String exchange) {
		sExchange = exchange;
		setPriority(8);
		// The thread starts as soon as the object is built, so callers never call start
		// themselves.
		start();
	}
	
	public void run() {
		ThreadCounter.count ++;
		try {
			synchronized(syncObject) {
			
				byte data[] = null;
				CallableStatement call = null;
				ResultSet rs = null;
				ZipOutputStream oZipOut = null;
				ByteArrayOutputStream byto = null;
				String sRecord = null;
				try {
					if(Settings.isConsoleOutEnabled)
						System.out.println("Start Zipping Trade Summary : "+sExchange);
					byto = new ByteArrayOutputStream();
					oZipOut = new ZipOutputStream(byto);
					oZipOut.setLevel(Deflater.BEST_COMPRESSION);
					oZipOut.putNextEntry(new ZipEntry(new String("TradesSummary.csv")));
					if(Settings.isOracleDriver){
						call = Pelrivo.getSharedInstance().getServer().getPriceDB().getCallableStatement("{Call SP_GET_TODAYS_TRADES_SUMMARY(?,?)}");
						call.setString(1, sExchange);
						call.registerOutParameter(2, -10); // cursor
						call.executeQuery();
						rs = (ResultSet)call.getObject(2);
					} else {
						call = Pelrivo.getSharedInstance().getServer().getPriceDB().getCallableStatement("{Call ESP_GET_TODAYS_TRADES_SUMMARY(?)}");
						call.setString(1, sExchange);
						rs = call.executeQuery();
					}
					while(rs.next()) {
						try {
							// symbol,last,vol,splits, record separator
							sRecord = "" + rs.getString("SYMBOL") + "," + rs.getDouble("LASTTRADEPRICE") + "," + rs.getInt("VOLUME") + "," + rs.getInt("SPLITS") + "\u001e";
							oZipOut.write(sRecord.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Closing finishes the entry and writes the zip directory, so toByteArray must
					// come after it to get a complete archive.
					oZipOut.close();
					data = byto.toByteArray();
					if(Settings.isConsoleOutEnabled)
						System.out.println("Finish Zipping Trade Summary : "+sExchange);
				} catch (Exception e) {
					// With data left null, setTradeSummary is not called.
					data = null;
				} finally {
					try {
						if (rs != null) rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (call != null) call.close();
					call = null;
					rs = null;
				}
				if (data != null) {
					MarketDataStore.getSharedInstance().setTradeSummary(sExchange, data);
				}
				data = null;
				oZipOut = null;
				byto = null;
				sRecord = null;
			}
		} catch (Exception e) {
			// do nothing
		}
		// Reached even after a failure, since the outer catch swallows it, keeping the thread
		// count balanced.
		ThreadCounter.count --;	
	}
}
