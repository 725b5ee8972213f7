/*
 * Runs as a background thread that drains its own queue of alert frames and turns each into a
 * plain-text email. For each frame the user's address is read from the database, the message is
 * built and handed to MailMessage, and only a successful send is written to the outbox and marked
 * as sent on the server alert. Frames whose user has no email address are dropped without a
 * record.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.objectspace.jgl.Queue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmailSender extends Thread implements AlertConstants {

	private Queue mailQueue;
	private DBConnector dbConnector;
	/**
	 * One MailMessage is reused for every frame; its five-argument sendMessage keeps its working
	 * objects in locals.
	 */
	private MailMessage mail;

	public EmailSender(Queue mq, DBConnector db) {

		mailQueue = mq;
		dbConnector = db;
		mail = new MailMessage();
	}

	public void run() {

		System.out.println("Email Sender Started....");
		ThreadCounter.count++;
		// Loops forever: a non-empty queue is served at once, an empty one is checked again after
		// 100 ms, and an exception from one frame is printed so the loop keeps running.
		while (true) {
			if (mailQueue.size() > 0) {
				try {
					sendMail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				sleepThread(100);
			}
		}
	}

	public void sleepThread(int iTime) {

		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}

	private void sendMail() {

		String sEmail = "";
		com.pelrivo.regional.system.StringBuilder message = null;
		SimpleDateFormat dateTimeFormat = null;
		AlertFrame frame = (AlertFrame) (mailQueue.pop());
		boolean status = false;
		try {
			if (frame != null) {
				sEmail = dbConnector.getUserEmail(frame.getLogingID());
				if (!sEmail.equals("")) {
					dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					message = new com.pelrivo.regional.system.StringBuilder();
					message.append("Exchange: " + frame.getExchange());
					message.append("\r\n ");
					message.append("Symbol: " + frame.getSymbol());
					message.append("\r\n ");
					message.append(Sender.fieldFormats.get("" + frame.getField()) + ": ");
					message.append(" ");
					message.append("" + frame.getTriggered_Value());
					message.append("\r\n");
					message.append("Entered value : ");
					message.append("" + frame.getValue());
					message.append("\r\n");
					message.append("Date & time alert is met: ");
					message.append(dateTimeFormat.format(new Date(AlertFrame.getDate(frame.getTriggered_Date()))) + " (GMT)");
					status = mail.sendMessage(Settings.getString("ADMIN_EMAIL"), sEmail, "", Settings.getString("ALERT_EMAIL_SUB"), message.toString());
					// A failed send leaves no outbox entry and the server alert unmarked; the
					// frame is already popped, so it is not retried here.
					if (status) {
						// 4 = email send method
						DBConnector.getInstance().addtoOutBox(frame.getClient_Alert_ID(),
								message.toString(), 4, frame.getLogingID());
						DBConnector.getInstance().updateSentEmailMessageStatus(frame.getServer_Alert_ID());
						System.out.println("Sent Mail to " + sEmail);
					}
					message = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dateTimeFormat = null;
		sEmail = null;
		frame = null;
		message = null;
	} 
}
