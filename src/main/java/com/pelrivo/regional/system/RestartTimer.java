/*
 * Runs a background thread, started by its own constructor, that reads the GMT clock about every
 * 30 seconds. Once the configured shutdown time is reached for the current Settings.server code,
 * it closes the server, client and DB logs and ends the process with System.exit. All times are
 * compared as minutes since midnight.
 */
package com.pelrivo.regional.system;

import com.pelrivo.regional.utils.LogManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class  RestartTimer extends Thread {

    public RestartTimer(){
        System.out.println("Creating RestartTimer");
        // Initializing the Thread
        setPriority(Thread.NORM_PRIORITY +3);
        start();
    }


    public void run(){

        // Minutes since midnight; for example, downhour 23 and downminutes 30 give 1410.
        int iExitHour = (Settings.downhour * 60 + Settings.downminutes);
        int iStartHour = (Settings.uphour * 60 + Settings.upminutes);
        System.out.println("Starting RestartTimer with ExitHour = " + iExitHour + " & iStartHour=" + iStartHour);
        ThreadCounter.count++;
        Calendar c = null;
        int iNow = 0;
        boolean isActive = true;
        try{
            while(isActive){
                c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                iNow = (c.get(Calendar.HOUR_OF_DAY)) * 60 + c.get(Calendar.MINUTE);
                try{
                    // This group exits only while iNow lies in the inclusive range from iExitHour
                    // to iStartHour within one day, so if iExitHour is greater than iStartHour no
                    // minute matches.
                    if(iNow >= iExitHour && iNow <=iStartHour && 
                    (Settings.server == 11 || Settings.server == 3 || 
                    Settings.server == 5 || Settings.server == 14 ||
                    Settings.server == 8 || Settings.server == 9)){

                        System.out.println("Shutting Down Server from RestartTimer. "+ new Date());
                        LogManager.addToServerLog("Shutting Down Server from RestartTimer. "+ new Date());
                         LogManager.addToServerLog("iNow="+iNow + " iExitHour=" +iExitHour+ " iStartHour="+ iStartHour);
                        LogManager.closeServerLog();
                        LogManager.closeClientLog();
                        LogManager.closeDBLog();
                        System.exit(0);
                    }else if (iNow >= iExitHour &&
                    (Settings.server == 12 || Settings.server == 2
                    || Settings.server == 20 || Settings.server == 10)){

                        // This group exits at any minute from iExitHour until midnight, with no
                        // upper bound.
                        System.out.println("Shutting Down Server from RestartTimer. "+ new Date());
                        LogManager.addToServerLog("Shutting Down Server from RestartTimer. "+ new Date());
                        LogManager.closeServerLog();
                        LogManager.closeClientLog();
                        LogManager.closeDBLog();
                        
                        System.exit(0);
                    }else{
                        // Neither condition held, so wait 30 seconds before reading the clock
                        // again.
                        sleepThread(30000);
                    }
                }catch(Exception e){}
                c = null;
            }
        }catch(Exception e){}
        ThreadCounter.count--;
    }
    private void sleepThread(int iTime){
        try{
            Thread.sleep(iTime);
        }catch(Exception e){}
    }
}
