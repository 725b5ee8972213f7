/*
 * Buffers ClientMessage objects in one static queue, reached through a shared instance that is
 * built on first request.
 */
package com.pelrivo.regional.queues;

import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.PelrivoQueue;

public class ToClients {

    private static PelrivoQueue frameQueue = null;
    private static ToClients self = null;
    /**
     * Each construction replaces the static queue, so building another instance drops access to
     * anything already queued.
     */
    public ToClients (){
        frameQueue = new PelrivoQueue();
    }

    public static ToClients getSharedInstance(){
        if (self == null){
            self = new ToClients();
        }
        return self;
    }
    public void add(ClientMessage cm){
        // When Settings.server is 9 the message is discarded without notice.
        if (Settings.server != 9) {
            frameQueue.add(cm);
        }
    }
    public int size(){
        return frameQueue.size();
    }
    public Object pop(){
        return frameQueue.pop();
    }
}
