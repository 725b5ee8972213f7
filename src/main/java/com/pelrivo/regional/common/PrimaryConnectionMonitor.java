/*
 * Polls the primary server every 5 seconds until it answers, then tells the owning ServerConnector
 * to reset its current server address and close its connection with a switch-to-primary message,
 * after which the thread ends. A poll counts as an answer only when a TCP connection opens, the
 * authentication string plus a newline is sent, and at least one byte comes back within the
 * 5-second read timeout.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class PrimaryConnectionMonitor extends Thread {
	private ServerConnector oParent = null;
	private String sIP = null;
	private int iPort = 0;
	public PrimaryConnectionMonitor(ServerConnector oParent, String sIP, int iPort) {
		this.oParent = oParent;
		this.sIP  = sIP;
		this.iPort = iPort;
		setPriority (NORM_PRIORITY + 3);
		start ();
	}

	public void run(){
		ThreadCounter.count++;
		try {
			LogManager.addToServerLog("Start PrimaryConnectionMonitor");
			boolean monitoring = true;
			// keep polling until the primary server accepts a connection
			while (monitoring) {
				// connect returns true while the server is unreachable, so true keeps polling; the
				// 5-second wait still runs once after the successful poll, before the switch.
				monitoring = connect();
				sleep (5000);
			}
			oParent.resetCurrentServerIP();
			oParent.close("Switch to Primary Server..");
			LogManager.addToServerLog("End PrimaryConnectionMonitor");
		}
		catch (Exception exception) {
			// ignored
		}
		ThreadCounter.count--;
	}

	/**
	 * Hides Thread.sleep for calls made in this class and swallows interruption, so polling
	 * continues.
	 */
	public static void sleep (long lDelay) {
		try {
			Thread.sleep (lDelay);
		}
		catch (Exception exception) {
			// ignored
		}
	}

	/**
	 * @return false if the server answered, true if it is still unreachable
	 */
	private boolean connect () {
		Socket g_oSocket = null;
		BufferedInputStream in = null;
		OutputStream out = null;
		byte g_bytProtocol = (byte) "\u001e".charAt (0);
		boolean retValue = true;
		try {
			g_oSocket = new Socket (sIP, iPort);
			g_oSocket.setSoTimeout (5000);
			in = new BufferedInputStream (g_oSocket.getInputStream ());
			out = g_oSocket.getOutputStream ();
			out.write ((Pelrivo.getSharedInstance().getServer().getAuthenticationString() + "\n").getBytes ());
			int i = readInt (in);
			close(g_oSocket, in, out);
			retValue = false;
		}
		catch (Exception e1) {
			close(g_oSocket, in, out);
			retValue = true;
		} finally {
			g_oSocket = null;
			in = null;
			out = null;
		}
		return retValue;
	}

	/**
	 * Each close is guarded on its own, so nulls left by a connection that failed part-way are
	 * tolerated.
	 */
	private void close(Socket g_oSocket, BufferedInputStream in,
			OutputStream out) {
		try {
			in.close();
		} catch (Exception ignored) {
			// ignored
		}
		try {
			out.close();
		} catch (Exception ignored) {
			// ignored
		}
		try {
			g_oSocket.close();
		} catch (Exception ignored) {
			// ignored
		}
	}


	private int readInt (BufferedInputStream in) throws IOException {
		int i = in.read ();
		// An end of stream before any byte counts as a failure, like a refused connection or a
		// timeout.
		if (i == -1) throw new IOException();
		return i;
	}

}
