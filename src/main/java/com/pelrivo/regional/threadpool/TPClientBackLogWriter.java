/*
 * Runs one background thread that keeps walking its own list of backlog clients and writes queued
 * zip payloads to each connected one. Each client gets at most two payloads per turn before the
 * thread moves on. A client with an empty backlog instead has its timer checked, and its out-box
 * size is passed to NetMonConnector's shared instance. TPManager adds and removes clients from
 * other threads, so the list is touched only under its own lock, and currentPopulation is kept
 * equal to its size for sorting.
 */
package com.pelrivo.regional.threadpool;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.data.Zip;
import com.pelrivo.regional.netmon.NetMonConnector;

import java.util.ArrayList;

public class TPClientBackLogWriter extends TPClient implements Comparable {
    private ArrayList<Client> clientsList = null;
    private int sortOrder = 1;

    /**
     * The thread starts from the constructor, so it is already polling an empty list when the
     * manager first adds clients.
     */
    public TPClientBackLogWriter() {
        clientsList = new ArrayList<Client>();
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }


    public void run() {
        int count = 0;
        Client client = null;
        Zip zipFile = null;
        StringBuilder sBuilder = null;
        while (true) {
            for (int i = 0; i < clientsList.size(); i++) {
                synchronized (clientsList) {
                    // Another thread may have removed clients since the loop test ran, so the
                    // index is checked again under the lock before reading.
                    if (i >= clientsList.size()) {
                        break;
                    }
                    client = clientsList.get(i);
                }

                while (true) {
                    try {
                        if (client.isConnected()) {

                            if (client.getBackLogBoxSize() > 0) {
                                zipFile = client.popBackLogOutBox();
                                if (zipFile != null) {
                                    client.writeZip(zipFile.data, zipFile.size, zipFile.type);
                                }
                                zipFile = null;
                                count++;
                                if (count % 10 == 0) {
                                    sleepThread(5); //msecs
                                }
                                // Two payloads end this client's turn; count restarts, and the
                                // next client is served after a 20 ms pause.
                                if (count == 2) {
                                    client = null;
                                    zipFile = null;
                                    count = 0;
                                    break;
                                }
                            } else {
                                // Empty backlog: the record sent is two fixed numbers, the out-box
                                // size and 0, separated by semicolons.
                                count = 0;
                                try {
                                    client.checkTimer();
                                    sBuilder = new StringBuilder();
                                    sBuilder.append(17).append(";").append(27).append(";");
                                    sBuilder.append(client.getOutBoxSize()).append(";").append(0);
                                    NetMonConnector.getSharedInstance().setData("27", sBuilder.toString());
                                    sBuilder = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                        } else {
                            count = 0;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sleepThread(20);
                    }
                } // while sending
                client = null;
                sleepThread(20);
            } // for all clients
            sleepThread(20); // msecs

        } // while true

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

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Orders threads by descending population: with this thread at 3 and the other at 5 the result
     * is 1, so this one sorts after the busier thread.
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

}
