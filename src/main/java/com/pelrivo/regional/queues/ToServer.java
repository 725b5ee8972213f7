/*
 * Acts as a process-wide registry of request queues. Three tables keyed by exchange hold queues or
 * tables that callers register with the add methods and later fetch with the matching getters.
 * Those getters return null for an exchange never registered, so registration must come before
 * lookup. The remaining queues are single shared instances, each created on the first call to its
 * getter and returned unchanged afterwards. Every field is static, so all callers in the process
 * share them.
 */
package com.pelrivo.regional.queues;

import com.pelrivo.regional.utils.PelrivoQueue;

import java.util.Hashtable;

public class ToServer {

    /**
     * Filled only by addAnalyserQueue; both methods that touch it create the empty table first, so
     * a lookup before any registration returns null instead of throwing.
     */
    private static Hashtable<String , PelrivoQueue> analyserQueues = null;
    private static Hashtable<String , PelrivoQueue> dataReaderQueues = null;
    private static Hashtable<String , Hashtable> scPrefQueues = null;
    private static Hashtable<String , String > exchPrefQueue = null;
    private static PelrivoQueue realTimeRequestQueue = null;
    private static PelrivoQueue backlogRequestQueue = null;
    private static PelrivoQueue secRealTimeRequestQueue = null;
    private static PelrivoQueue secBacklogRequestQueue = null;
    private static PelrivoQueue alertQueue = null;
    private static PelrivoQueue netmonQueue = null;
    private static PelrivoQueue authenticationQueue = null;
    private static PelrivoQueue utilityQueue = null;
    private static PelrivoQueue smartAlertQueue = null;

    /**
     * A second call for the same exchange replaces the earlier queue; Hashtable rejects a null
     * exchange or queue with NullPointerException.
     */
    public static void addAnalyserQueue(String exchange , PelrivoQueue queue){
        if (analyserQueues == null) {
            analyserQueues = new Hashtable<String, PelrivoQueue>();
        }
        analyserQueues.put(exchange,queue);
    }

    /**
     * Unlike FromExchange.getInQueue, this never creates a queue: an unknown exchange yields null,
     * which callers must handle.
     */
    public static PelrivoQueue getAnalyserQueue (String exchange){
        if (analyserQueues == null) {
            analyserQueues = new Hashtable<String, PelrivoQueue>();
        }
        return analyserQueues.get(exchange);
    }

    public static PelrivoQueue getRealTimeRequestQueue() {
        if (realTimeRequestQueue == null) {
            realTimeRequestQueue = new PelrivoQueue();
        }
        return realTimeRequestQueue;
    }

    public static PelrivoQueue getSmartAlertQueue() {
        if (smartAlertQueue == null) {
            smartAlertQueue = new PelrivoQueue();
        }
        return smartAlertQueue;
    }

    public static PelrivoQueue getBacklogRequestQueue() {
        if (backlogRequestQueue == null) {
            backlogRequestQueue = new PelrivoQueue();
        }
        return backlogRequestQueue;
    }

    /**
     * The Sec request queues are separate instances from the plain real-time and backlog ones, so
     * an item added to one is never seen by readers of another.
     */
    public static PelrivoQueue getSecRealTimeRequestQueue() {
        if (secRealTimeRequestQueue == null) {
            secRealTimeRequestQueue = new PelrivoQueue();
        }
        return secRealTimeRequestQueue;
    }
    public static PelrivoQueue getSecBacklogRequestQueue() {
        if (secBacklogRequestQueue == null) {
            secBacklogRequestQueue = new PelrivoQueue();
        }
        return secBacklogRequestQueue;
    }
    public static PelrivoQueue getAuthRequestQueue(){
       if (authenticationQueue == null){
           authenticationQueue = new PelrivoQueue();
       }
       return authenticationQueue;
    }
    public static PelrivoQueue getNetMonQueue(){
       if (netmonQueue == null){
           netmonQueue = new PelrivoQueue();
       }
       return netmonQueue;
    }
    public static PelrivoQueue getAlertQueue(){
       if (alertQueue == null){
           alertQueue = new PelrivoQueue();
       }
       return alertQueue;
    }

    public static void addSDRequestQueue(String exchange ,PelrivoQueue queue ){
       if (dataReaderQueues == null){
           dataReaderQueues =  new Hashtable<String, PelrivoQueue>();
       }
       dataReaderQueues.put(exchange,queue);
    }

    /**
     * Same contract as getAnalyserQueue, but over the table filled by addSDRequestQueue.
     */
    public static PelrivoQueue getSDRequestQueue (String exchange){
        if (dataReaderQueues == null){
            dataReaderQueues =  new Hashtable<String, PelrivoQueue>();
        }
        return dataReaderQueues.get(exchange);
    }

    /**
     * The caller's Hashtable is stored by reference, so later changes the caller makes to it are
     * visible through getPrefQueues.
     */
    public static void addToPrefQueues(String exchange , Hashtable queue){
        if ( scPrefQueues == null){
            scPrefQueues =   new Hashtable<String, Hashtable>();
        }
        scPrefQueues.put(exchange,queue);
    }

    public static Hashtable getPrefQueues(String exchange){
        if ( scPrefQueues == null){
            scPrefQueues =   new Hashtable<String, Hashtable>();
        }
        return scPrefQueues.get(exchange);
    }

    public static PelrivoQueue getUtilityQueue(){
        if ( utilityQueue == null){
            utilityQueue =   new PelrivoQueue();
        }
        return utilityQueue;
    }
}
