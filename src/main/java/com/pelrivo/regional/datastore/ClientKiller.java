/*
 * Runs a background sweep that closes client sessions that have gone quiet, have too much outbound
 * data queued, report a negative outbound queue size, or are no longer connected. The run loop
 * calls killClients and then sleeps 20 seconds, and it never stops. Each pass walks the live
 * client list held by the shared ClientStore.
 */
package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.util.ArrayList;

public class ClientKiller extends Thread {

    private long lasttime = 0;

    /**
     * Creating an instance is enough to start the sweep, and a second instance would run a second
     * sweep.
     */
    public ClientKiller() {
        start();
    }

    @Override
    public void run() {
        boolean status = true;
        int i = 0;
        while (status) {
            // An exception from one pass is printed and the loop keeps going, so one bad pass does
            // not stop later sweeps.
            try {
                killClients();
                sleepMe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void killClients() {
        boolean isActive = false;
        Client oClient = null;
        // This is the store's own list, not a copy. A failure on one client is caught inside the
        // loop, so the other clients are still checked.
        ArrayList<Client> clientList = ClientStore.getSharedInstance().getClients();
        int timeOut = Settings.CLIENT_TIMEOUT;
        if (clientList != null) {
            for (int i = 0; i < clientList.size(); i++) {
                try {
                    oClient = clientList.get(i);
                    // Only pro-compatible clients get an idle timeout. With CLIENT_TIMEOUT at
                    // 60000 ms, a client whose snapshot was sent is closed after 180000 ms without
                    // an update, and one without it after 360000 ms.
                    if (oClient.isProCompatiblePriceUser) {
                        if (oClient.isSnapshotSend) {
                            timeOut = Settings.CLIENT_TIMEOUT * 3;
                        } else {
                            timeOut = Settings.CLIENT_TIMEOUT * 6;
                        }

                        if (oClient.iPath == 1) {
                            if ((System.currentTimeMillis() - oClient.lLastUpdated) > timeOut) {
                                oClient.close("Removed by Client Killer due to Session Expiration");
                                oClient = null;
                                continue;
                            }
                        } else {
                            // On the backlog path, an expired client is closed only when its
                            // outbound queue is empty; otherwise it is logged and left for a later
                            // pass. In both cases the continue skips its queue and connection
                            // checks for this pass.
                            if ((System.currentTimeMillis() - oClient.lLastUpdated) > timeOut) {
                                if (oClient.getOutBoxSize() == 0) {
                                    oClient.close("[BackLog Path] Removed by Client Killer due to Session Expiration");
                                } else {
                                    LogManager.addToClientLog("[Backlog Path] Timed out occurred but cannot disconnect since out queue has data " + oClient.getOutBoxSize());
                                }
                                oClient = null;
                                continue;
                            }
                        }

                        if (oClient.getOutBoxSize() >= Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD) {
                            LogManager.addToClientLog(oClient.sLoginName + "," + oClient.sIP + " : making inActive by client killer because out queue too large, " + oClient.getOutBoxSize());
                            oClient.close("Removed by Client Killer due to Exceeded Out Queue");
                        } else if (oClient.getOutBoxSize() < 0) {
                            LogManager.addToClientLog(oClient.sLoginName + "," + oClient.sIP + " : making inActive by client killer because out queue is null." + oClient.sSessionID + ", " + oClient.loginTime);
                            oClient.close("Removed by Client Killer due to Invalid Out Queue");
                        }
                    } else {
                        // Other clients have no idle timeout, and they are allowed five times the
                        // pro overflow threshold before they are closed.
                        if (oClient.getOutBoxSize() >= Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD * 5) {
                            LogManager.addToClientLog(oClient.sLoginName + "," + oClient.sIP + " : making inActive by client killer because out queue too large, " + oClient.getOutBoxSize());
                            oClient.close("Removed by Client Killer due to Exceeded Out Queue");
                        } else if (oClient.getOutBoxSize() < 0) {
                            LogManager.addToClientLog(oClient.sLoginName + "," + oClient.sIP + " : making inActive by client killer because out queue is null." + oClient.sSessionID + ", " + oClient.loginTime);
                            oClient.close("Removed by Client Killer due to Invalid Out Queue");
                        }
                    }

                    isActive = oClient.isConnected();
                    if (!isActive) {
                        oClient.close("Removed by Client Killer since not Active");
                    }
                    
                    oClient = null;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            clientList = null;
        }
    }

    private void sleepMe() {
        try {
            // An interrupt ends the wait early and is ignored, and the next pass runs.
            Thread.sleep(20000);
        } catch (Exception e) {
        }
    }
}
