/*
 * Runs one background thread that cycles through its list of clients and reads lines from each
 * connected one. A line from a client not yet authenticated goes to the server's realtime or
 * backlog authentication according to iPath, and any other iPath closes that client. A line from
 * an authenticated client goes to the matching request handler. A read timeout, a null line, a
 * closed connection or the per-turn frame limit ends a client's turn, with 20 ms pauses between
 * clients and between passes. TPManager adds and removes clients concurrently, so the list is read
 * under its lock and currentPopulation tracks its size for sorting.
 */
package com.pelrivo.regional.threadpool;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.system.Pelrivo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class TPClientDataReader extends TPClient implements Comparable {
    private ArrayList<Client> clientsList = null;
    private int sortOrder = 1;

    /**
     * Starting in the constructor means the thread runs before any client is added; an empty list
     * just makes each pass a 20 ms sleep.
     */
    public TPClientDataReader() {
        clientsList = new ArrayList<Client>();
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }


    public void run() {
        int count = 0;
        Client client = null;
        String sReadLine = null;
        // Any exception that escapes a pass over the clients is printed and the next pass starts,
        // so the thread keeps reading its clients.
        try {
            while (true) {
              try {
                for (int i = 0; i < clientsList.size(); i++) {
                    synchronized (clientsList) {
                        // Clients may have been removed since the for test, so the index is
                        // checked again while holding the lock.
                        if (i >= clientsList.size()) {
                            break;
                        }
                        client = clientsList.get(i);
                    }

                    while (true) {
                        try {
                            if (client.isConnected()) {
                                sReadLine = client.readLineWithSoTimeOut();
                                if (sReadLine != null) {
                                    if (!client.isAuthenticated()) {
                                        if (client.iPath == 1) {
                                            Pelrivo.getSharedInstance().getServer().authenticateRealtimeConnection(sReadLine, client);
                                        } else if (client.iPath == 2) {
                                            Pelrivo.getSharedInstance().getServer().authenticateBackLogConnection(sReadLine, client);
                                        } else {
                                            client.close("Invalid Client : ");
                                        }
                                    } else {
                                        if (client.iPath == 1) {
                                            Pelrivo.getSharedInstance().getServer().processClientRealTimeRequest(sReadLine, client);
                                        } else if (client.iPath == 2) {
                                            Pelrivo.getSharedInstance().getServer().processClientBacklogRequest(sReadLine, client);
                                        }
                                    }


                                    // A fresh buffer with capacity 64 replaces the client's read
                                    // buffer after each handled line.
                                    client.readBuffer = new com.pelrivo.regional.system.StringBuilder(64);

                                    count++;

                                } else {
                                    //break while reading no frames
                                    count = 0;
                                    break;
                                }
                            } else {
                                count = 0;
                                break;  // Connection closed break while
                            }
                        } catch (SocketTimeoutException ste) {
                            client.checkTimer();
                            count = 0;
                            break;
                        } catch (Exception e) {
                            count = 0;
                            if (client != null) {
                                client.close("Client.Read Error 1 - " + e.toString());
                            }
                            break;
                        }
                        sReadLine = null;

                        // TPManager sets this limit to 1, so after one handled line count reaches
                        // 1 and the turn ends, giving each client one line per pass.
                        if (count >= TPManager.MAX_NO_OF_FRAMES_READ_IN_ONE_TRY) { //break for frame per circle
                            client = null;
                            count = 0;
                            break;
                        }
                        sleepThread(20); // msecs

                    } // while reading

                    client = null;
                    sleepThread(20); // msecs
                } // for all clients
              } catch (Exception e) {
                  e.printStackTrace();
              }
                sleepThread(20); // msecs
            } // while true
        } catch (Exception e) {
            return;
        }
    }

    public void addToPopulation(Client client) {
        synchronized (clientsList) {
            clientsList.add(client);
            currentPopulation = clientsList.size();
        }
    }

    public boolean removeFromPopulation(Client client) {
        boolean isElemFound = false;
        synchronized (clientsList) {
            isElemFound = clientsList.remove(client);
            currentPopulation = clientsList.size();
        }
        return isElemFound;
    }

    /**
     * Same ordering as the other pool threads: fewer clients sorts later, so a reader with 2
     * clients comes after one with 4.
     */
    public int compareTo(Object object) {
        TPClient test = (TPClient) object;
        if (test.getCurrentPopulation() > this.getCurrentPopulation()) {
            return sortOrder;
        } else if (test.getCurrentPopulation() < this.getCurrentPopulation()) {
            return -1 * sortOrder;
        } else {
            return 0;
        }
    }

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
