/*
 * Runs as a background thread that drains the popup queue, checking again every 100 ms while it is
 * empty. Each frame gets the user's path from the database and, when it carries a CM identifier,
 * its message string is passed to AlertManager for that CM and recorded in the outbox.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.ThreadCounter;
import com.objectspace.jgl.Queue;

public class PopupSender extends Thread implements AlertConstants {

	private Queue popQueue;
	private DBConnector dbConnector;
	public PopupSender(Queue pq, DBConnector db) {
		popQueue = pq;
		dbConnector = db;
	}

	public void run() {

		System.out.println("I am ruinning POPUP Sender");
		ThreadCounter.count++;
		while (true) {
			if (popQueue.size() > 0) {
				sendPopup();
			} else {
				sleepThread(100);
			}
		}
	}

	public void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
			} 
		catch (Exception e) {
		}
	}

	private void sendPopup() {
		AlertFrame inMsg;
		String cmID;
		try {
			inMsg = (AlertFrame) (popQueue.pop());
			inMsg.setPath(DBConnector.getInstance().getUserTWPath(inMsg.getLogingID()));
			cmID = inMsg.getCMID();
			// Frames without a CM identifier are dropped with no outbox record; any exception in
			// this method is swallowed, so the frame is lost without a trace.
			if (cmID != null) {
				writeToCM(inMsg.getMsgString(), inMsg.getClient_Alert_ID(), cmID, inMsg
						.getClient_Alert_ID(), inMsg.getLogingID());
			}
			cmID = null;
			} 
		catch (Exception e) {
		}
		inMsg = null;
		cmID = null;
	} 

	private void writeToCM(String sFrame, String MessageID, String sCM, String alertID,int loginID) {
		
		try {
			// Sent before the outbox write, so a failed send skips the record.
			AlertManager.getSharedInstance().sendToCM(sCM, sFrame);			
			// 1 = popup send method
			DBConnector.getInstance().addtoOutBox(alertID,sFrame, 1,loginID);
		} 
		catch (Exception ex) {
			System.out.println("Failed to send popup");
			ex.printStackTrace();
		}
	} 
}
