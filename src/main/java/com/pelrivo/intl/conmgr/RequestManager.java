/*
 * A one-shot thread that polls each second until the connector's backlog link reports active, then
 * queues two request frames for RealTimeConnector's send loop and exits. It also hands out request
 * IDs.
 */
package com.pelrivo.intl.conmgr;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.ThreadCounter;

import java.util.Hashtable;

public class RequestManager  extends Thread{
    RealTimeConnector rtConnector=null;
    public static Hashtable serverRequests = new Hashtable();
    private static int requestID = 0;

    public RequestManager(RealTimeConnector rtConnector){
        // Replaces the static table, so creating another instance discards earlier entries.
        serverRequests = new Hashtable();
        this.rtConnector = rtConnector;
        this.setPriority(Thread.MAX_PRIORITY-2);
        this.start();
    }

    public synchronized static int getRequestID(){
        requestID=requestID+1;
        // IDs run from 1 to 999999 and then wrap, so the call after 999999 returns 1.
        if (requestID>999999){
            requestID = 1;
        }
        return requestID;
    }

    public void run(){
        ThreadCounter.count++;
        while (!rtConnector.isActive()){
            sleepThread(1000);
        }
        System.out.println("<RM> Requesting the exchange list");

        ToServer.getRealTimeRequestQueue().add("\u001b74\u0019\u001a");
        ToServer.getRealTimeRequestQueue().add("\u001b100\u0019\u001a");

        ThreadCounter.count--;
    }

    public void sleepThread(int iTime){
        try{
            Thread.sleep(iTime);
        }catch (Exception e){
        }
    }


}
