/*
 * Runs one outbound thread per client that drains the client's queues onto its connection for as
 * long as the client reports itself connected. Each pass writes one frame from the fast outbox if
 * it has any. Otherwise it writes a newline-joined batch from the regular outbox. When both are
 * empty it runs the client's timer check, reports the outbox size to network monitoring and sleeps
 * 5 ms. Nothing is written until the client's isSnapshotSend flag is true.
 * ThreadCounter.clientcount2 is raised while this thread runs and lowered when it ends.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

public class Sender extends Thread {
    private Client client = null;

    public Sender(Client client) {
        this.client = client;
        // The thread starts inside the constructor, so the client's queues and streams must
        // already be set up before a Sender is built.
        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.start();
    }

    public void run() {
        int count = 0;
        String sFrame = null;
        StringBuilder sb = new StringBuilder(1024 * 4);
        int availableCount = 0;
        boolean buffered = false;

        ThreadCounter.clientcount2++;
        try {
            while (client.isConnected()) {
                try {
                        // The fast outbox is checked first on every pass, so it is always emptied
                        // before any regular frame goes out.
                        if (this.client.getFastOutBoxSize() > 0 && this.client.isSnapshotSend) {
                            sFrame = this.client.popFastOutBox();
                            this.client.write(sFrame);
                            sFrame = null;
                            count++;
                            // After every 40 writes the thread pauses 2 ms before writing more.
                            if (count % 40 == 0) {
                                sleepThread(2);
                                count = 0;
                            }
                    } else if (this.client.getOutBoxSize() > 0 && this.client.isSnapshotSend) {
                        // collect queued frames into a single newline-separated write
                        availableCount = Math.min(Settings.MAX_COLLECTING_FRAMES, this.client.getOutBoxSize());
                        sb = new StringBuilder(1024 * 4);
                        while (availableCount > 0) {
                            buffered = true;
                            sFrame = this.client.popOutBox();
                            sb.append(sFrame);
                            // The separator goes only between frames, so a batch never ends with a
                            // newline.
                            if (availableCount > 1) {
                                sb.append("\n");
                            }
                            availableCount--;
                        }
                        if (buffered) {
                            this.client.write(sb.toString());
                            sb = null;
                        }
                        buffered = false;
                        sFrame = null;
                        count++;
                        if (count % 40 == 0) {
                            sleepThread(2);
                            count = 0;
                        }
                    } else {
                        // An idle pass resets the pacing count, so the 40-write pause counts from
                        // the next burst.
                        count = 0;
                        try {
                            this.client.checkTimer();
                            if (Settings.netMonEnabled) {
                                NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                                if (localComp != null) {
                                    localComp.setOutQueueSize(this.client.getOutBoxSize());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sleepThread(5);
                    }

                    // This check runs after every pass, not only after writes. For these users, a
                    // regular outbox above the threshold closes the client and ends the thread.
                    if (client.isProCompatiblePriceUser) {
                        if (this.client.getOutBoxSize() > Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD) {
                            LogManager.addToClientLog("<run> Closing client. Exceeded allowed Queue limit =" + Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD + " for " + this.client.sLoginName);
                            this.client.close("Client queue size too big");
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure in one pass is printed, and the loop resumes after a 5 ms pause
                    // instead of ending the thread.
                    e.printStackTrace();
                    sleepThread(5);
                }
            }
        } catch (Exception e) {
        }

        sFrame = null;
        ThreadCounter.clientcount2--;
    }


    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e){}
    }
}
