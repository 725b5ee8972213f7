/*
 * Runs as a self-starting thread that sends a market close frame for one exchange once a daily
 * time has passed. Every ten seconds it looks up the exchange's store and copies its market. When
 * that copy shows status 2 after the scheduled time, it queues a frame with status 3 and stops.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.util.Calendar;

public class AutoCloseTimer extends Thread {

    private Calendar closeSendingScheduleTime;
    private String exchange;
    ExchangeDataStore eds = null;

    public AutoCloseTimer(String exchange, int hour, int min) {
        this.exchange = exchange;

        // Only the hour and minute are set, so the date, seconds and milliseconds come from the
        // moment of construction. A time that has already passed fires on the first check that
        // finds the market at 2.
        closeSendingScheduleTime = Calendar.getInstance();
        closeSendingScheduleTime.set(Calendar.HOUR_OF_DAY, hour);
        closeSendingScheduleTime.set(Calendar.MINUTE, min);
        System.out.println("<AutoCloseTimer> Tread Starting. Autoclose Time ["+hour+":"+min+"]");
        LogManager.addToServerLog("<AutoCloseTimer> Market close will send at " + closeSendingScheduleTime.getTime().toString());
        this.start();
    }

    public void run() {
        boolean isMarketCloseSent = false;
        while (!isMarketCloseSent) {
            try {
                // The store is looked up until it is found, then kept for the rest of the thread's
                // life.
                if(eds==null){
                eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
                }
                if (eds == null || eds.market == null) {
                    sleepThread(10000);
                    continue;
                }
                // Works on a clone so that status 3 goes only into the outgoing frame and is never
                // written to the shared market.
                Market market = (Market) eds.market.clone();
                if (market.marketStatus == 2) {
                    if (closeSendingScheduleTime.before(Calendar.getInstance())) {
                        LogManager.addToServerLog("<AutoCloseTimer> Auto Market close Sending");
                        market.marketStatus = 3;
                        String sData = market.getFrame(null, Settings.forSattelite);
                        // A null frame leaves the flag false, so the send is tried again on the
                        // next ten-second pass.
                        if (sData != null) {
                            FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                            isMarketCloseSent = true;
                            LogManager.addToServerLog("<AutoCloseTimer> Auto Market close Sent");
                        }
                    }
                }
            } catch (CloneNotSupportedException e) {
                LogManager.addToServerLog("<AutoCloseTimer> Exception occured "+e);
            }catch (Exception e) {
                e.printStackTrace();
            }
            sleepThread(10000);
        }
    }

    private void sleepThread(int i) {
        try {
            sleep(i);
        } catch (Exception e) {

        }
    } 

}
