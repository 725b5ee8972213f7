/*
 * Holds three process-wide queues, each created on the first call to its getter and returned as
 * that same instance to every later caller.
 */
package com.pelrivo.regional.queues;

import com.pelrivo.regional.utils.PelrivoQueue;

public class FromServer {

    private static PelrivoQueue frameQueue = null;
    private static PelrivoQueue realTimeZipQueue = null;
    private static PelrivoQueue backLogZipQueue = null;

    public static PelrivoQueue getFrameQueue (){
        if (frameQueue == null) {
            frameQueue = new PelrivoQueue();
        }

        return frameQueue;
    }

    public static PelrivoQueue getRealTimeZipQueue(){
        if (realTimeZipQueue == null) {
            realTimeZipQueue = new PelrivoQueue();
        }
        return realTimeZipQueue;
    }
    /**
     * A separate instance from the real-time zip queue, so items added to one never appear in the
     * other.
     */
    public static PelrivoQueue getBacklogZipQueue(){
        if (backLogZipQueue == null) {
            backLogZipQueue = new PelrivoQueue();
        }
        return backLogZipQueue;
    }

}
