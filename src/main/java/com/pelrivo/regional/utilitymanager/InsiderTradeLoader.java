/*
 * Runs a polling thread that asks the content database for insider trades updated since the latest
 * LAST_UPDATED_DATE it has seen and pushes a type-3 client message for each returned row. The
 * row's exchange, symbol and insider-trade ID go into a Stock whose frame becomes the message
 * text; the watermark then moves forward and the thread sleeps the given delay.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class InsiderTradeLoader extends Thread {

	DBConnector dbconnector;
	int counter = 0;
	private long lastUpdatedTime = 0;
	int intermidiateDelay;

	public InsiderTradeLoader(int intermidiateDelay) {
		this.intermidiateDelay = intermidiateDelay;
		dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
		start();
		LogManager.addToServerLog("InsiderTradeLoader Started...");
	}

	public void run() {
		ThreadCounter.count++;
		try {
			while (true) {
				ReadInsiderTrades();
				sleepThread(intermidiateDelay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ThreadCounter.count--;
	}

	private void ReadInsiderTrades() {
		CallableStatement call = null;
		ResultSet rs = null;
		Stock stock;
		String line;
		try {
			call = dbconnector.getCallableStatement("{call VAS_REG_GET_INSIDER_TRADES(?)}");
			// The first call passes the epoch, since the watermark starts at 0.
			call.setTimestamp(1, new Timestamp(lastUpdatedTime));
			rs = call.executeQuery();
			while (rs.next()) {

				try {
					stock = new Stock(rs.getString("EXG_CODE"), null, rs.getString("SYMBOL"), 1);
					stock.insiderTradeId = rs.getInt("INSIDER_TRADE_ID");
					line = stock.getFrame(null, 3, false, false);

					ToClients.getSharedInstance().add(new ClientMessage(3, stock.exchange, stock.symbol, line, 0));

					long lastReadTime = rs.getTimestamp("LAST_UPDATED_DATE").getTime();
					if (lastUpdatedTime < lastReadTime) {
						lastUpdatedTime = lastReadTime;
					}
				} catch (SQLException sqlex) {
					LogManager.addToServerLog(sqlex);
				}
			}
		} catch (Exception e) {
			LogManager.addToServerLog("Exception in ReadInsiderTrades " + e);
		} finally {
			try {
				rs.close();
			} catch (Exception ignored) {
			}
			try {
				call.close();
			} catch (Exception ignored) {
			}
			rs = null;
			call = null;
			stock = null;
			line = null;
		}
	}

	private void sleepThread(int iTime) {
		try {
			// An interrupt only cuts this sleep short; it is swallowed and polling goes on.
			Thread.sleep(iTime);
		} catch (Exception ex) {
		}
	}
}
