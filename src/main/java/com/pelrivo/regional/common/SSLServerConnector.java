/*
 * Opens a TLS client socket to a remote server, sends an authentication string and reads one reply
 * line to decide whether the connection is authenticated. Path 1 is the realtime path and
 * publishes its result to Settings.isRealtimePathAuthenticated. Path 2 waits for that flag and
 * then connects to Settings.currentServerIP. The socket, streams and flags are inherited from
 * ServerConnector.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLServerConnector extends ServerConnector {

  public SSLServerConnector(String[] IPs, int port, String name, int timeOut, int path) {
    super(IPs, port, name, timeOut, path, null);
  }

  /**
   * This method connects to a remote host and authenticates with it
   */
  public void connect() {
    // Path 2 may not connect until path 1 has authenticated. It returns after 100 ms so the caller
    // can try again.
    if (iPath == 2 && !Settings.isRealtimePathAuthenticated) {
      sleepThread(100);
      return;
    }

    String IP = null;
    // Only path 2 ignores the configured IP list and uses the current server address from
    // Settings.
    if(iPath == 2){
      IP = Settings.currentServerIP;
    }else{
      IP = getServerIP();
    }

    SSLSocketFactory sf = null;
    SSLContext sslcontext = null;
    KeyManagerFactory kmf = null;
    KeyStore ks = null;
    char[] passphrase = null;
    char[] passphrase1 = null;
    TrustManagerFactory tmf = null;

    try {
      sf = null;
      sslcontext = SSLContext.getInstance("TLS");
      kmf = KeyManagerFactory.getInstance("SunX509");
      ks = KeyStore.getInstance("JKS");

      // The keystore and key passwords come from the settings, not from the code.
      passphrase = Settings.getString("SSL_STORE_PASSWORD").toCharArray();
      passphrase1 = Settings.getString("SSL_KEY_PASSWORD").toCharArray();

      // The one keystore supplies both this side's key, unlocked with the key password, and the
      // certificates it trusts.
      ks.load(new FileInputStream("system/trs.dll"), passphrase);
      kmf.init(ks, passphrase1);
      tmf = TrustManagerFactory.getInstance("SunX509");
      tmf.init(ks);
      sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

      sf = sslcontext.getSocketFactory();
      cSocket = sf.createSocket(IP, serverPort);
      in = cSocket.getInputStream();
      out = cSocket.getOutputStream();

      lLastUpdated = System.currentTimeMillis();
      isConnected = true;
      sServerDescription = serverName + " @ " + IP + ":" + serverPort;
      LogManager.addToServerLog(sServerDescription + " Connected");

      // Path 1 sends the normal authentication string, and every other path sends the back-log
      // one.
      if (iPath == 1) {
        write(Pelrivo.getSharedInstance().getServer().getAuthenticationString());
      } else {
        write(Pelrivo.getSharedInstance().getServer().getBackLogAuthenticationString());
      }

      // AUTHENTICATE
      isAuthenticated = Pelrivo.getSharedInstance().getServer().isAuthenticated(readLine());
      // Only path 1 writes the shared flag, so a failed realtime login also blocks path 2 connects
      // until path 1 succeeds.
      if (iPath == 1) {
        Settings.isRealtimePathAuthenticated = isAuthenticated;
      }
      if (isAuthenticated) {
        if (Settings.isConsoleOutEnabled == true) {
          System.out.println("isAuthenticated : " + isAuthenticated);
        }
        System.out.println(Settings.authMessage);
      } else {
        close("Authentication Failed.. " + Settings.authMessage);
      }

    } catch (Exception e) {
      // A failure anywhere from loading the keystore to reading the reply is closed with the
      // server name and address.
      close("Error Connecting to Server " + serverName + " @ " + IP + ":" + serverPort + ". - " + e.toString());
    }
    sf = null;
    sslcontext = null;
    kmf = null;
    ks = null;
    passphrase = null;
    passphrase1 = null;
    tmf = null;
  }

}
