/*
 * Polls the content database on its own thread for financial-calendar rows changed since the
 * newest LAST_UPDATED value already seen, and queues one type-3 client message per row for the
 * symbol and event ID it carries. Each pass calls the stored procedure with that watermark, frames
 * every row through Stock, advances the watermark, then sleeps the configured delay before the
 * next pass.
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

public class FinancialCalendarLoader extends Thread {

	DBConnector dbconnector;
	int counter = 0;
	/**
	 * Watermark in epoch milliseconds; 0 makes the first pass ask from the epoch, and only this
	 * thread reads or writes it.
	 */
	private long lastUpdatedTime = 0;
	int intermidiateDelay;

	public FinancialCalendarLoader(int intermidiateDelay) {
		this.intermidiateDelay = intermidiateDelay;
		dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
		// The thread is started only after the delay and connector are assigned, so run sees both.
		start();
		LogManager.addToServerLog("FinancialCalendarLoader Started...");
	}

	public void run() {
		ThreadCounter.count++;
		try {
			while (true) {
				ReadFinancialCalendar();
				sleepThread(intermidiateDelay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ThreadCounter.count--;
	}

	private void ReadFinancialCalendar() {
		CallableStatement call = null;
		ResultSet rs = null;
		Stock stock;
		String line;
		try {
			call = dbconnector.getCallableStatement("{call VAS_REG_GET_FINANCIAL_CALENDAR(?)}");
			call.setTimestamp(1, new Timestamp(lastUpdatedTime));
			rs = call.executeQuery();
			while (rs.next()) {

				try {
					stock = new Stock(rs.getString("EXCHANGE_CODE"), null, rs.getString("SYMBOL"), 1);
					stock.vasEventId = rs.getInt("EVENT_ID");
					System.out.println("New data Available: " + stock.vasEventId);
					line = stock.getFrame(null, 3, false, false);

					ToClients.getSharedInstance().add(new ClientMessage(3, stock.exchange, stock.symbol, line, 0));

					// Keeps the maximum, so rows arriving out of time order cannot move the
					// watermark back; rows at 10:05 then 10:02 leave it at 10:05.
					long lastReadTime = rs.getTimestamp("LAST_UPDATED").getTime();
					if (lastUpdatedTime < lastReadTime) {
						lastUpdatedTime = lastReadTime;
					}
				} catch (SQLException sqlex) {
					LogManager.addToServerLog(sqlex);
				}
			}
		} catch (Exception e) {
			LogManager.addToServerLog("Exception in ReadFinancialCalendar " + e);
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
			Thread.sleep(iTime);
		} catch (Exception ex) {
		}
	}
}
