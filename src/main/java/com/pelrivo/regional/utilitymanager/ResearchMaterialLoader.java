/*
 * Repeatedly fetches research-material rows changed after a stored timestamp and forwards each as
 * a type-3 client message framed from a Stock carrying the exchange, symbol and research-material
 * ID. One thread owns the timestamp: each pass hands it to the procedure, raises it to the largest
 * LAST_UPDATED_DATE read, and then waits the configured delay.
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

public class ResearchMaterialLoader extends Thread {

	DBConnector dbconnector;
	int counter = 0;
	private long lastUpdatedTime = 0;
	int intermidiateDelay;

	public ResearchMaterialLoader(int intermidiateDelay) {
		this.intermidiateDelay = intermidiateDelay;
		dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
		start();
		LogManager.addToServerLog("ResearchMaterialLoader Started...");
	}

	public void run() {
		// Shared count of running threads; the matching decrement is reached only if an exception
		// leaves the endless loop.
		ThreadCounter.count++;
		try {
			while (true) {
				ReadResearchMaterial();
				sleepThread(intermidiateDelay);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ThreadCounter.count--;
	}

	private void ReadResearchMaterial() {
		CallableStatement call = null;
		ResultSet rs = null;
		Stock stock;
		String line;
		try {
			call = dbconnector.getCallableStatement("{call VAS_REG_GET_RESEARCH_MATERIAL(?)}");
			call.setTimestamp(1, new Timestamp(lastUpdatedTime));
			rs = call.executeQuery();
			while (rs.next()) {

				try {
					stock = new Stock(rs.getString("EXCHANGE_CODE"), null, rs.getString("SYMBOL"), 1);

					stock.researchMaterialId = rs.getInt("RESEARCH_MATERIAL_ID");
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
			LogManager.addToServerLog("Exception in ReadResearchMaterial " + e);
		} finally {
			try {
				// Runs after success or failure alike; if the call or query never produced these
				// objects, the resulting exception is swallowed here.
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
