/*
 * Runs as a background thread that drains the SMS queue, checking again every 100 ms while it is
 * empty and ignoring exceptions from each frame. For each frame the user's mobile number is read
 * from the database, a short text with exchange, symbol, field value, entered value and trigger
 * time is built, framed for the gateway and sent through a new SMSMessage. Only a successful send
 * is logged, written to the outbox and marked as sent on the server alert.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.objectspace.jgl.Queue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSSender extends Thread implements AlertConstants {

	private Queue smsQueue;
	private DBConnector dbConnector;

	public SMSSender(Queue sq,DBConnector db){
		smsQueue = sq;
		dbConnector = db;
	}
	
	public void run() {

		System.out.println("I am running SMS Sender");
		ThreadCounter.count++;
		while (true) {
			if (smsQueue.size() > 0) {
				try {
					sendSMS();
				} catch (Exception e) {
				}
			} else {
				sleepThread(100);
			}
		}
	}
	
	private void sendSMS(){
		String sMobile = "";
		com.pelrivo.regional.system.StringBuilder message = null;
		SimpleDateFormat dateTimeFormat = null;
		boolean status = false;
		AlertFrame frame = (AlertFrame) (smsQueue.pop());
		String ss = null;
		SMSMessage smsMsg = null;
		if(frame != null){
			// Read outside the try block, so a failure in this lookup propagates to run, where it
			// is ignored.
			sMobile = dbConnector.getUserMobile(frame.getLogingID());			
			try {
				if (!sMobile.equals("")) {
					dateTimeFormat = new SimpleDateFormat(" yyyy/MM/dd HH:mm ");
					message = new com.pelrivo.regional.system.StringBuilder();
					message.append("Exchange:  " + frame.getExchange() + " Symbol : " + frame.getSymbol());
					message.append("\r\n ");
					message.append(Sender.fieldFormats.get("" + frame.getField()) + " :");
					message.append(" ");
					message.append("" + frame.getTriggered_Value());
					message.append("\r\n");
					message.append("Entered value : ");
					message.append("" + frame.getValue());
					message.append("\r\n");
					message.append("Date & time alert is met : ");
					message.append(dateTimeFormat.format(new Date(AlertFrame.getDate(frame.getTriggered_Date()))) + " (GMT)");
										
					System.out.println(" Sending SMS for " + " " + sMobile);
					String smsText = message.toString();
					// Texts longer than 160 characters are cut to their first 159: a 200-character
					// text becomes 159 characters, while one of exactly 160 stays as it is.
					if(smsText.length()>160){
						smsText = smsText.substring(0,159);
					}
					// gateway frame: ESC "SMS" <0x19> mobile <0x19> text <0x1A>
					ss = "\u001bSMS\u0019" + sMobile + "\u0019" + smsText + "\u001a";
					smsMsg = new SMSMessage();
					status = smsMsg.sendData(ss);
					if(status){
						LogManager.addToServerLog("<AlertManager> SMS Sent");
						// 2 = SMS send method
						DBConnector.getInstance().addtoOutBox(frame.getClient_Alert_ID(),message.toString(), 2,frame.getLogingID());
						DBConnector.getInstance().updateSentSMSMessageStatus(frame.getServer_Alert_ID());	 
					}
					smsMsg = null;
					frame = null;
					message = null;
					ss = null;
		} 
		}catch (Exception ex) {
				LogManager.addToServerLog("<AlertManager> SMS Sending failed");
					ex.printStackTrace();
				}
		} 
		sMobile = null;
		message = null;
		dateTimeFormat = null;
		frame = null;
		ss = null;
		smsMsg = null;
	} 
	
	public void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		}catch (Exception e) {
		}
	} 

}
