/*
 * Maps each exchange key to one PelrivoQueue, creating it on first request so later callers with
 * that key share it.
 */
package com.pelrivo.regional.queues;

import com.pelrivo.regional.utils.PelrivoQueue;

import java.util.Hashtable;

public class FromExchange {

    private static Hashtable inQueues = new Hashtable();

    public static PelrivoQueue getInQueue (String exchange){
        PelrivoQueue queue = (PelrivoQueue) inQueues.get(exchange);
        if (queue == null) {
            queue = new PelrivoQueue();
            inQueues.put(exchange,queue);
        }
        return queue;
    }
}
