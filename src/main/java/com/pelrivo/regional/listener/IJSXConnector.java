/*
 * Connects the listener to an exchange feed over TCP, either by dialing out to a server address
 * or, in server mode, by accepting one inbound connection on a listening socket. In client mode
 * connect opens the socket, marks the connection live, then sends user|password|option lines until
 * the server answers OK, or a Welcome greeting when welcome is 1; the LOCALTEST user skips this
 * login. Both modes reset the per-connection counters, report the result to NetMon when it is
 * enabled, and register this connector in Pelrivo's table under IP:port. Streams and flags are
 * inherited from MLConnector; write sends raw bytes on the shared stream and closes the connection
 * on failure.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedInputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class IJSXConnector extends MLConnector {
    /**
     * All four string arguments are trimmed here, so passing null for any of them throws before
     * the object can be used.
     */
    public IJSXConnector(String[] IPs, int port, String[] exchange, int timeOut, boolean serverMode, String uname, String pwd, String option, String welcome) {
        super(IPs, port, exchange, timeOut, serverMode);
        this.eLoginName = uname.trim();
        this.ePassword = pwd.trim();
        this.welcome = welcome.trim();
        // Only the first character after trimming counts: All maps to START, while a lowercase a
        // falls to the default and becomes CURRENT; an empty or blank option throws
        // StringIndexOutOfBoundsException.
        char type = option.trim().charAt(0);
        switch (type) {
            case 'A':
                this.option = START;
                break;
            case 'C':
                this.option = CURRENT;
                break;
            default:
                this.option = CURRENT;
                break;
        }
    }

    private String eLoginName = null;
    private String ePassword = null;
    private String welcome = null;
    /**
     * This initializer runs after super() but before the constructor body, so the switch above
     * always overwrites it.
     */
    private String option = "C";
    /**
     * The login line joins user, password and option with this character, for example user|pw|C.
     */
    private final char seperator = '|';
    private final String START = "A";
    private final String CURRENT = "C";
    private final String TRUE = "TRUE";
    private final String OK = "OK";
    private final String FALSE = "FALSE";
    private final String FAILED = "FAILED";

//      This is Real Time Socket Connection Method
    //Connecting to Sockets
    public void connect() {

        if (!bServerMode) {
            // getServerIP picks the address from the inherited list; the same address goes into
            // the log description and the registration key.
            IP = getServerIP();
            try {


                System.out.println("Connecting to Socket : " + IP + " " + serverPort);
                cSocket = new Socket(IP, serverPort);

                in = cSocket.getInputStream();
                // Buffers up to 5,120,000 bytes of feed data ahead of parsing.
                bufferedIn = new BufferedInputStream(in, 5120000);

                out = cSocket.getOutputStream();

                lLastUpdated = System.currentTimeMillis();

                sServerDescription = serverName + " @ " + IP + ":" + serverPort;
                iReadCounter = 0;
                messageCount = 0;

                LogManager.addToServerLog(sServerDescription + " Connected");

                // Set before login because write sends only while isConnected is true, and the
                // credentials must go out next.
                isConnected = true;

                if (!eLoginName.equals("LOCALTEST")) {

                    this.write(eLoginName + seperator + ePassword + seperator + option);
                    // The console echo masks the password with asterisks.
                    System.out.println("eLoginName+seperator+ePassword+seperator+OPTION = " + eLoginName + seperator + "****" + seperator + option);
                    String responce = readLine();
                    int attempts = 0;
                    // Loops until a success reply arrives; attempts counts every reply, whichever
                    // branch handles it.
                    while (!isAuthenticated) {
                        // Success is an exact OK, or, when welcome is 1, any reply that starts
                        // with Welcome.
                        if (responce.equals(OK) || (welcome.equals("1") && responce.startsWith("Welcome"))) {
                            isAuthenticated = true;
                            System.out.println("IJSX >>>>>>>>> Successfully logged in ....." + welcome);
                            LogManager.addToServerLog(responce);
                        } else if (responce.equals(FAILED)) {
                            System.out.println("IJSX FAILED >>>>>>>>> Logged in failed....." + responce);
                            // The limit is checked before resending, so the throw happens once
                            // attempts reaches 20 while a FAILED reply is current; the catch below
                            // then reports failure and closes.
                            if (attempts >= 20) {
                                throw new Exception("IJSX login failed after " + attempts + " attempts : " + responce);
                            }
                            sleepThread(100);
                            this.write(eLoginName + seperator + ePassword + seperator + option);
                            responce = readLine();
                        } else {
                            System.out.println("IJSX UNK >>>>>>>>> Logged in failed..... = " + responce);
                            sleepThread(100);
                            // An unknown reply gets a resend when attempts is 0-9 or 11-19; at 10
                            // and from 20 on the loop only waits and reads again.
                            if (attempts < 10) {
                                this.write(eLoginName + seperator + ePassword + seperator + option);
                                System.out.println("write again");
                            } else if (attempts > 10 && attempts < 20) {
                                this.write(eLoginName + seperator + ePassword + seperator + option);
                                System.out.println("Request from current state : " + eLoginName + seperator + "****" + seperator + option);
                            }
                            responce = readLine();
                            System.out.println(eLoginName + seperator + "****" + seperator + option + "IJSX >>>>>>>>> Logged in failed..... = " + responce);
                        }
                        attempts++;

                        System.out.println("IJSX >>>>>>>>> Attempts = " + attempts + ":" + responce);
                    }

                } else {

                    isConnected = true;
                    isAuthenticated = true;
                }

                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(IP, serverPort, 0, 1, serverName);
                    }
                }
                // The received-frame count restarts at 0 on each successful connection;
                // GUIManager.setHeap sums these counts across connectors.
                iReceived = 0;

                // Registered only after login succeeds, under a host:port key built from the
                // chosen address.
                Pelrivo.getSharedInstance().getServerConnectorTable().put(IP + ":" + serverPort, this);

                // Flips the flag pair only when a disconnect message has been recorded and no
                // connect message yet; in every other state both flags stay as they are.
                if (!isConnectMsgSend && isDisConnectMsgSend) { //Called when market connected first time and disconnect once
                    isConnectMsgSend = true;
                    isDisConnectMsgSend = false;
                }


            } catch (Exception e) {
                // Client-mode NetMon calls pass 0 as the third argument and server-mode calls pass
                // 1; the fourth argument is 1 after success and 0 here on failure.
                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(IP, serverPort, 0, 0, serverName);
                    }
                }
                // close receives the reason text, including the message of a login failure thrown
                // above.
                close("Error Connecting to Server " + serverName + " @ " + IP + ":" + serverPort + ". - " + e.toString());

            }

        } else {
            try {
                // The listening socket is made once and reused, so later connect calls only accept
                // a new peer.
                if (serverSocket == null) {
                    serverSocket = new ServerSocket(serverPort);
                    System.out.println("Working in Server Mode, creating server socket at " + serverPort);
                }
                currentServer = 0;
                // Blocks until a peer connects.
                cSocket = serverSocket.accept();


                in = cSocket.getInputStream();
                bufferedIn = new BufferedInputStream(in, 5120000);
                out = cSocket.getOutputStream();

                // substring(1) drops the first character of InetAddress.toString, which is the
                // leading slash when no host name is attached.
                serverIPs[currentServer] = cSocket.getInetAddress().toString().substring(1);

                lLastUpdated = System.currentTimeMillis();

                sServerDescription = serverName + " @ " + serverIPs[currentServer] + ":" + serverPort;
                iReadCounter = 0;
                messageCount = 0;

                LogManager.addToServerLog(sServerDescription + " Connected");

                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(IP, serverPort, 1, 1, serverName);
                    }
                }
                isConnected = true;
                // Server mode has no login exchange, so an accepted peer counts as authenticated
                // at once.
                isAuthenticated = true;

                Pelrivo.getSharedInstance().getServerConnectorTable().put(IP + ":" + serverPort, this);

                if (!isConnectMsgSend && isDisConnectMsgSend) { //Called when market connected first time and disconnect once
                    isConnectMsgSend = true;
                    isDisConnectMsgSend = false;
                }

            } catch (Exception e) {
                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(IP, serverPort, 1, 0, serverName);
                    }
                }
                close("Error Connecting Client from ServerSocket : " + serverName + " @ " + serverPort + ". - " + e.toString());
            }

        }

    }

    /**
     * Writes the given data to the exchange connection
     **/
    public void write(String data) {
        // Null data is dropped without notice, and nothing is sent while disconnected.
        if (data == null) {
            return;
        }

        if (isConnected) {

            try {
                // Sends the string's bytes in the platform default charset, with no terminator
                // added.
                out.write(data.getBytes());
            } catch (Exception e) {
                // Any write failure closes the connection, with a reason that names this
                // connector's description.
                close("IJSX Write Error To Exchange- " + sServerDescription + " - " + e.toString());

            }
        }
    }

}
