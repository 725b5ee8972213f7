/*
 * Delivers one preformatted frame to the SMS gateway over a new TCP socket whose host and port
 * come from Settings. Nothing is read back, so true only means the bytes were written and flushed.
 */
package com.pelrivo.regional.alertmanager.sender;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SMSMessage {
	private InputStream in;
	/**
	 * The buffered streams are static and replaced on every call, so all instances share the
	 * latest ones.
	 */
	private static BufferedInputStream gin;
	private static BufferedOutputStream gout;
	Socket echoSocket = null;
	public SMSMessage() {
	}
	
	public boolean sendData(String sData){
		try {
		    echoSocket = new Socket(Settings.getString("SMSGW_IP"), Settings.getInt("SMSS_PORT"));
		    gout=new BufferedOutputStream(echoSocket.getOutputStream());
		    in=echoSocket.getInputStream();
		    gin = new BufferedInputStream(in);
		    // getBytes encodes with the platform default charset.
		    gout.write(sData.getBytes());
		    gout.flush();
		    return true;
		} catch (UnknownHostException e) {
		    System.err.println("Don't know about host: "+Settings.getString("SMSGW_IP"));
		    LogManager.addToServerLog("<AlertManager> Unknown Host");
		} catch (IOException e) {
		    System.err.println("Couldn't get I/O for the connection to: SMSGW");
		    LogManager.addToServerLog("<AlertManager> Connection failed to SMS GW");
		} finally {
		    if (echoSocket != null) {
		        try {
		            echoSocket.close();
		        } catch (IOException e) {
		            LogManager.addToServerLog("<AlertManager> Failed to close SMS GW connection");
		        }
		    }
		}
		return false;
	}
}
