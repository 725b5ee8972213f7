/*
 * Runs one background thread that cycles through its clients and writes queued text frames to each
 * connected one, but only after the client's snapshot has been sent. Frames from the fast out-box
 * go before those from the normal out-box. A turn ends after a window of frames, after 40 fast
 * frames, or when nothing can be sent; in that last case the client's timer is checked and its
 * out-box size may go to NetMonConnectorNew's local component. Sending speed sets the window: a
 * slow batch halves the client's next window, and a fast one restores the full size. TPManager
 * adds and removes clients concurrently, so the list is read under its lock.
 */
package com.pelrivo.regional.threadpool;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Settings;

import java.util.ArrayList;

public class TPClientDataWriter extends TPClient implements Comparable {
    private ArrayList<Client> clientsList = null;
    private int sortOrder = 1;

    public TPClientDataWriter() {
        clientsList = new ArrayList<Client>();
        setPriority(Thread.NORM_PRIORITY + 3);
        start();

    }


    public void run() {
        int count = 0;
        String sFrame = null;
        Client client = null;
        long lastUpdated = 0;
        long timeElapsed = 0;
        StringBuilder sBuilder = null;
        int windowSize = 0;
        while (true) {
            for (int i = 0; i < clientsList.size(); i++) {
                synchronized (clientsList) {
                    // Clients removed by another thread since the loop test could shrink the list,
                    // hence the check under the lock.
                    if (i >= clientsList.size()) {
                        break;
                    }
                    client = clientsList.get(i);
                }

                // A client marked delayed resumes with the halved window stored on it; otherwise
                // the full window of 100 frames from TPManager applies.
                if (client.isDataDelayed) {
                    windowSize = client.nextWindowSize;
                } else {
                    windowSize = TPManager.MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY;
                }


                // Timing starts here and is measured again every 10 normal frames.
                lastUpdated = System.currentTimeMillis();
                while (true) {
                    try {
                        if (client.isConnected()) {
                            try {
                                //fast queue frames go first once the snapshot is sent
                                if (client.getFastOutBoxSize() > 0 && client.isSnapshotSend) {
                                    sFrame = client.popFastOutBox();
                                    client.write(sFrame);
                                    sFrame = null;
                                    count++;
                                    // count restarts every 40 fast frames, which also ends this
                                    // client's turn so the next client gets served.
                                    if (count % 40 == 0) {
                                        sleepThread(2); //msecs
                                        count = 0;
                                        break;
                                    }
                                } else if (client.getOutBoxSize() > 0 && client.isSnapshotSend) {

                                    sFrame = client.popOutBox();
                                    if (sFrame != null) {
                                        client.write(sFrame);
                                    }
                                    sFrame = null;
                                    count++;
                                    // Example: if 10 frames took 100 ms or more with a window of
                                    // 100, nextWindowSize becomes 50 and the turn ends; under 100
                                    // ms the delay flag clears and the window goes back to 100.
                                    if (count % 10 == 0) {
                                        timeElapsed = System.currentTimeMillis() - lastUpdated;
                                        lastUpdated = System.currentTimeMillis();
                                        if (timeElapsed >= TPManager.MAX_ALLOWABLE_TIME_ELAPSE) {
                                            count = 0;
                                            timeElapsed = 0;
                                            client.nextWindowSize = windowSize / 2;
                                            sleepThread(1); //msecs
                                            break;
                                        } else {
                                            client.isDataDelayed = false;
                                            windowSize = TPManager.MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY;
                                        }
                                    }
                                } else {
                                    // Reached when both out-boxes are empty or the snapshot is not
                                    // yet sent; the turn ends either way.
                                    count = 0;
                                    try {
                                        client.checkTimer();
                                        if (Settings.netMonEnabled) {
                                            NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                                            if (localComp != null) {
                                                localComp.setOutQueueSize(client.getOutBoxSize());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sleepThread(1); //msecs
                                    break;
                                }

                                // Counts frames from either out-box in this turn; with a window of
                                // 50, for example, the 50th normal frame ends the turn.
                                if (count >= windowSize) {
                                    client = null;
                                    sFrame = null;
                                    count = 0;
                                    sleepThread(1); //msecs
                                    break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                sleepThread(2); //msecs
                            }
                        } else {
                            count = 0;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sleepThread(2); //msecs
                    }

                } // while sending
                client = null;
                sleepThread(2); //msecs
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
     * Descending by population, like the other pool threads, so TPManager's sorted array puts the
     * least loaded writer last.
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
