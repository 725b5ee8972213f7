/*
 * Drains the shared ToClients queue on its own thread and writes each message to every connected
 * client that has registered the message's exchange. An empty queue makes the thread sleep 5 ms
 * before checking again.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UMPusher extends Thread {

    public UMPusher() {
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
        LogManager.addToServerLog("UMPusher Started...");
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        ClientMessage clientMessage = null;
        int count = 0;
        while (isActive) {            
            try {
                if (ToClients.getSharedInstance().size() > 0) {
                    clientMessage = (ClientMessage) ToClients.getSharedInstance().pop();
                    pushFrame(clientMessage);
                    ++count;
                    // After 60 messages in a row the count resets and the thread sleeps 2 ms,
                    // which caps an unbroken burst at 60 writes.
                    if(count>=60){
                        count=0;
                        sleepThread(2);
                    }
                    clientMessage = null;                    
                } else {
                    sleepThread(5);
                }
            } catch (Exception ex) {
                // Any failure is printed and followed by a 5 ms back-off; the loop keeps running.
                ex.printStackTrace();
                sleepThread(5);
            }

        }
        ThreadCounter.count--;
    }

    private void pushFrame(ClientMessage clientMessage) {
        // A copy, so clients that connect or drop during the push don't break the iteration.
        Collection<UMClient> clients = new ArrayList<UMClient>(UMClientStore.getInstance().getClientStore());
        Iterator<UMClient> iterator = clients.iterator();
        while (iterator.hasNext()) {
            UMClient umClient = iterator.next();
            // Hashtable.contains tests values. Each exchange is stored as both key and value, so
            // this matches the registered codes.
            if (umClient.exchanges.contains(clientMessage.sExchange)) {
                // write is synchronized per client and does nothing once that client has
                // disconnected.
                umClient.write(clientMessage.sMessage);
            }
        }
    }  

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
