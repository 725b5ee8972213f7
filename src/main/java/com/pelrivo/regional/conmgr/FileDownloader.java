/*
 * Runs as a lazily created singleton thread that compares the GMT time of day against a configured
 * critical period every 10 seconds. Inside the period it blocks file requests to FileRegistry;
 * outside it, it allows them and sends requests itself.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.util.Calendar;
import java.util.TimeZone;

public class FileDownloader extends Thread {

    private static FileDownloader instance = null;
    private boolean active = false;
    private boolean requestFile = false;
    private boolean isFirstRequestSent=false;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private FileDownloader() {
        setName(this.getName() + "-FileDownloader");
        active = true;
        start();
    }

    public void run() {
        // Times are minutes since midnight; for example, 13:30 gives 13*60+30 = 810.
        int startTime = (Settings.CRTICAL_PERIOD_START_HOUR * 60) + Settings.CRTICAL_PERIOD_START_MINUTES;
        int endTime = (Settings.CRTICAL_PERIOD_END_HOUR * 60) + Settings.CRTICAL_PERIOD_END_MINUTES;
        ThreadCounter.count++;
        LogManager.addToServerLog("<FD> Starting file downloader, critical period start " + startTime + ", end " + endTime);
        while (active) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            int now = ((c.get(Calendar.HOUR_OF_DAY)) * 60) + (c.get(Calendar.MINUTE));
            // Both ends are inclusive, and the window cannot wrap past midnight: if start is after
            // end, no minute matches and requests are always allowed.
            if ((now >= startTime && now <= endTime)) {
                requestFile = false;
                isFirstRequestSent=false;
            } else {
                requestFile = true;
               // Sends one request on leaving the period, and sends another on any later check
               // that finds the registry's sent count at zero.
               if((!isFirstRequestSent) || (FileRegistry.getInstance().noOfRequestSent==0)){
                  FileRegistry.getInstance().sendNextFileRequestToServer();
                  isFirstRequestSent=true;
               }              
            }
            sleepThread(10 * 1000);
        }
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Forwards a request only if the last check found the time outside the critical period.
     */
    public void sendNextFileRequestToServer() {
       if (requestFile) {
            FileRegistry.getInstance().sendNextFileRequestToServer();
       }
    }
}
