/*
 * Sends alert email through JavaMail over SMTP. The five-argument sendMessage builds everything in
 * locals, sends one plain-text message to a single recipient and reports success as a boolean.
 * sendMessage1 instead fills the instance fields and the static msg, accepts comma-separated To
 * and Cc lists, and then calls the no-argument sendMessage, which sends whatever msg currently
 * holds.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.system.Settings;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailMessage {
	
	Properties props = new Properties();
	Session session = null;
	/**
	 * Static, so every MailMessage instance shares the message last built by sendMessage1.
	 */
	static Message msg;
	InternetAddress addressFrom = null;
	Address[] addressesTo = null;
	Address[] addressesCc = null;
	Transport transport = null;
	BodyPart bodyPart = null;
	Multipart multiPart = null;
	public boolean sendMessage(String sFrom, String sTo, String addressCc, String subject, String content)
	{
		boolean bRetValue = false;

		Properties props = new Properties();
    	props.put("mail.smtp.host",Settings.getString("SMTP"));	
		// getDefaultInstance returns the JVM-wide default session, so the properties given on its
		// first call, including the SMTP host, are the ones later sends use too.
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(false);
    	Message msg = new MimeMessage(session);
    	InternetAddress addressFrom = null;
    	InternetAddress[] addressTo = null ;
    	try {
			addressFrom = new InternetAddress(sFrom);
			msg.setFrom(addressFrom);
			addressTo = new InternetAddress[1];
			addressTo[0] = new InternetAddress(sTo);
			msg.setRecipients(Message.RecipientType.TO, addressTo);
			msg.setSubject(subject);
		     msg.setContent(content, "text/plain");
			  Transport.send( msg );
			  bRetValue = true;
		} catch (MessagingException ex)
		{
			// Address parsing and transport failures are both MessagingExceptions, so a malformed
			// address or an unreachable server gives false; other runtime exceptions reach the
			// caller.
			System.out.println(ex.toString());
			bRetValue = false;
		}
		props = null;
    	session = null;
    	msg = null;
    	addressFrom = null;
    	addressTo = null ;
		return bRetValue;
	}

	public void sendMessage1(String addressFrom, String addressTo, String addressCc, String subject, String content)
    {
    	  props.put("mail.smtp.host", "mail.example");

    	
    	session = Session.getDefaultInstance(props,null);
        session.setDebug(true);

        msg = new MimeMessage(session);
        
		try {
			this.addressFrom = new InternetAddress(addressFrom);
			msg.setFrom(this.addressFrom);
        } catch (Exception e) {
			System.err.println(e.toString());
		}

		

		String[] addsTo = addressTo.split("\\,");
        addressesTo = new Address[addsTo.length];
		
        try {
			// Each comma-separated piece becomes one To address; one bad piece throws and aborts
			// the whole send, since parsing and sending share this try block.
			for (int i = 0; i < addsTo.length; i++) {
				addressesTo[i] = new InternetAddress(addsTo[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, addressesTo);
			if(addressCc != null && !addressCc.equals("")){
			String[] addsCc = addressCc.split("\\,");
			addressesCc = new Address[addsCc.length];
			for (int i = 0; i < addsCc.length; i++) {
				addressesCc[i] = new InternetAddress(addsCc[i]);				
			}
			msg.setRecipients(Message.RecipientType.CC, addressesCc);
			}
			msg.setSubject(subject);
			multiPart = new MimeMultipart();
			bodyPart = new MimeBodyPart();
			bodyPart.setText(content);
			multiPart.addBodyPart(bodyPart);
			msg.setContent(multiPart);
			System.out.println(" Sending eamil");
			sendMessage();
		} catch (Exception e) { 
			System.err.println(e.toString());
		}
		addsTo=null;
		String[] addsCc=null;
		
    }

	/**
	 * Sends the static msg and returns true, or prints the exception and returns false; if
	 * sendMessage1 has not yet set session, the null session makes it return false.
	 */
	public boolean sendMessage(){

     try {
    	transport = session.getTransport("smtp");
       Transport.send(msg);
       System.out.println("Sent successfully"); 
       return true;
     }
     catch (Exception e) {
		System.out.println (e.toString());
	 }
	 return false;
	}
}
