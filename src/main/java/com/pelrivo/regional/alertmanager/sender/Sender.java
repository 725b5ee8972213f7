/*
 * Hands alert frames to three worker threads, one each for popups, SMS and email, each reading its
 * own queue. The single instance is created on first use by getInstance, and its constructor
 * builds the queues and starts the threads, so nothing is delivered until getInstance has been
 * called once.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.objectspace.jgl.Queue;

import java.util.Hashtable;

public class Sender implements AlertConstants {

	public static final int NEW_ALERTS = 0;
	public static final int FAILED_ALERTS = 1;
	private DBConnector dbConnector = DBConnector.getInstance();
	private static Sender sender = null;
	
	
	private Thread emailSender;
	private Thread smsSender;
	private Thread popsender;

	private Queue smsqueue;
	private Queue emailqueue = new Queue();
	private Queue popqueue;
	
	/**
	 * Maps a frame's field code, as a string, to the label the SMS and email texts show for it; it
	 * starts as null and is read by those senders.
	 */
	public static Hashtable fieldFormats = null;	

	
	public static Sender getInstance() {
		if (sender == null)
			sender = new Sender();

		return sender;
	}

	private Sender(){

		smsqueue = new Queue();
		popqueue = new Queue();
	
		emailSender = new EmailSender(emailqueue, dbConnector);
		smsSender = new SMSSender(smsqueue, dbConnector);
		popsender = new PopupSender(popqueue, dbConnector);

		emailSender.start();
		smsSender.start();
		popsender.start();
	}
	
	public void send(AlertFrame frame, int type) {
		System.out.println("<Sender> Inside send");
		try { 
		if(type == NEW_ALERTS){
			// Only new alerts are stamped and registered with AlertManager; failed alerts are just
			// queued again.
			frame.sendTime = System.currentTimeMillis();
			AlertManager.addAlert(frame);
		}
			int sentMethod = frame.getSend_Method();
			// The send method works as a sum of 1 for popup, 2 for SMS and 4 for email, so 3
			// queues SMS and popup, 6 queues SMS and email, and 7 queues all three, each queue
			// getting its own clone; other codes and any exception queue nothing.
			switch (sentMethod) {
				case 1:
					System.out.println("POP");
					popqueue.add(frame.clone());
		        	break;
				case 2:
					System.out.println("SMS");
					smsqueue.add(frame.clone());
					break;
				case 3:
					System.out.println("SMSPOP");
					smsqueue.add(frame.clone());
					popqueue.add(frame.clone());
					break;
				case 4:
					System.out.println("EMAIL");
					emailqueue.add(frame.clone());
					break;
				case 5:
					System.out.println("EMAILPOP");
					emailqueue.add(frame.clone());
					popqueue.add(frame.clone());
					break;
				case 6:
					System.out.println("SMSEMAIL");
					smsqueue.add(frame.clone());
					emailqueue.add(frame.clone());
					break;
				case 7:
					System.out.println("ALL");
					emailqueue.add(frame.clone());
					smsqueue.add(frame.clone());
					popqueue.add(frame.clone());
					break;
				default:
			}
		} catch (Exception e) {
		}
	} 
}
