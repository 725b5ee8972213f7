/*
 * Owns three pools of client-serving threads: data readers, real-time data writers and backlog
 * writers, all created and started when the manager is constructed. Callers hand clients to
 * addToDataReaders or addToDataWriters, which place each one on the pool thread with the fewest
 * clients and then re-sort that pool. The matching remove methods take a client off whichever
 * thread holds it. Pools are sorted with the threads' own compareTo, so index 0 holds the most
 * clients and the last index the fewest. The constructor also stores itself as the shared
 * instance.
 */
package com.pelrivo.regional.threadpool;

import com.pelrivo.regional.common.Client;

import java.util.Arrays;

public class TPManager {

    public static int MAXIMUM_CONNECTIONS_PER_THREAD = 2;
    /**
     * Size of the reader pool and of the real-time writer pool; 500 of each are created.
     */
    public static int MAXIMUM_ALLOWABLE_THREADS = 500;

    /**
     * Read by the reader and writer threads on every turn, so changing them affects threads
     * already running.
     */
    public static int MAX_NO_OF_FRAMES_READ_IN_ONE_TRY = 1;
    public static int MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY = 100;
    /**
     * Time in ms per 10 frames at or above which a writer halves the client's window.
     */
    public static int MAX_ALLOWABLE_TIME_ELAPSE = 100; // Msec


    /**
     * Null until a TPManager is constructed; a second construction replaces it.
     */
    private static TPManager self;

    private TPClientDataReader readers[];
    private TPClientDataWriter writers[];
    private TPClientBackLogWriter bkWriters[];
    private TPComparator compReaders;
    private TPComparator compWriters;

    private boolean isRealTimeReadersAllowed = false;
    private boolean isRealTimeWritersAllowed = false;
    private boolean isBacklogReadersAllowed = false;
    private boolean isBacklogWritersAllowed = false;

    public TPManager() {
        self = this;
        generateThreadGroups();
    }

    /**
     * Builds 1001 threads in total (500 readers, 500 writers and one backlog writer), each started
     * by its own constructor.
     */
    private void generateThreadGroups() {
        int i;


        readers = new TPClientDataReader[MAXIMUM_ALLOWABLE_THREADS];
        for (i = 0; i < readers.length; i++) {
            readers[i] = new TPClientDataReader();
        }

        writers = new TPClientDataWriter[MAXIMUM_ALLOWABLE_THREADS];
        for (i = 0; i < writers.length; i++) {
            writers[i] = new TPClientDataWriter();
        }

        bkWriters = new TPClientBackLogWriter[1];
        for (i = 0; i < bkWriters.length; i++) {
            bkWriters[i] = new TPClientBackLogWriter();
        }


    }

    /**
     * Removes the client from the first reader that holds it, then re-sorts so the last slot again
     * has the fewest clients.
     */
    public void removeFromDataReaders(Client client) {
        if (client == null) return;
        for (int i = 0; i < readers.length; i++) {
            if (readers[i].removeFromPopulation(client)) {
                break;
            }
        }
        sortReadersLists();
        int noOfReaders = 0;
        for (int i = 0; i < readers.length; i++) {
            noOfReaders += readers[i].getCurrentPopulation();
        }

    }

    public void removeFromDataWriters(Client client) {


        if (client == null) return;
        boolean isRemoved = false;
        int noOfWriters = 0;
        // An iPath of 2 marks a backlog client; every other value is served by the real-time
        // writers.
        if (client.iPath == 2) {
            for (int i = 0; i < bkWriters.length; i++) {
                if (bkWriters[i].removeFromPopulation(client)) {
                    isRemoved = true;
                    break;
                }
            }
            // Re-sorting happens only when a thread actually held the client.
            if (isRemoved) {
                sortBackLogWritersLists();

                for (int i = 0; i < bkWriters.length; i++) {
                    noOfWriters += bkWriters[i].getCurrentPopulation();
                }
            }
        } else {
            for (int i = 0; i < writers.length; i++) {
                if (writers[i].removeFromPopulation(client)) {
                    isRemoved = true;
                    break;
                }
            }
            if (isRemoved) {
                sortRealTimeWritersLists();

                for (int i = 0; i < writers.length; i++) {
                    noOfWriters += writers[i].getCurrentPopulation();
                }
            }
        }


    }

    /**
     * After sorting, the last reader has the fewest clients, so the new one goes there:
     * populations 3, 2, 2, 1 become 3, 2, 2, 2 and the sort runs again.
     */
    public void addToDataReaders(Client client) {

        if (readers[readers.length - 1] == null) {
            readers[readers.length - 1] = new TPClientDataReader();
        }
        readers[readers.length - 1].addToPopulation(client);
        sortReadersLists();
        int noOfReaders = 0;
        for (int i = 0; i < readers.length; i++) {
            noOfReaders += readers[i].getCurrentPopulation();
        }

    }

    /**
     * Relies on the descending sort: index 0 is reported as the maximum and the last index as the
     * minimum, followed by the pool total; the text is printed and also returned.
     */
    public String displayStatus() {
        StringBuilder sBuff = new StringBuilder();
        int noOfReaders = 0;
        int noOfRTWriters = 0;
        int noOfBKWriters = 0;
        int i;
        for (i = 0; i < readers.length; i++) {
            noOfReaders += readers[i].getCurrentPopulation();
        }

        for (i = 0; i < writers.length; i++) {
            noOfRTWriters += writers[i].getCurrentPopulation();
        }

        for (i = 0; i < bkWriters.length; i++) {
            noOfBKWriters += bkWriters[i].getCurrentPopulation();
        }

        sBuff.append("\n\tMax Read     = ").append(readers[0].getCurrentPopulation());
        sBuff.append(",\tMin Read     = ").append(readers[readers.length - 1].getCurrentPopulation()).append(",\tTot Readers   = " + noOfReaders);

        sBuff.append("\n\tMax RT Write = ").append(writers[0].getCurrentPopulation());
        sBuff.append(",\tMin RT Write = ").append(writers[writers.length - 1].getCurrentPopulation()).append(",\tTot RT Writers = " + noOfRTWriters);

        sBuff.append("\n\tMax BK Write = ").append(bkWriters[0].getCurrentPopulation());
        sBuff.append(",\tMin BK Write = ").append(bkWriters[bkWriters.length - 1].getCurrentPopulation()).append(",\tTot BK Writers = " + noOfBKWriters);

        System.out.println(sBuff.toString());
        return sBuff.toString();
    }

    /**
     * Picks the pool by iPath as in removeFromDataWriters and gives the client to its least loaded
     * thread; the backlog pool has only one thread, so every backlog client lands there.
     */
    public void addToDataWriters(Client client) {
        int noOfWriters = 0;
        if (client.iPath == 2) {
            if (bkWriters[bkWriters.length - 1] == null) {
                bkWriters[bkWriters.length - 1] = new TPClientBackLogWriter();
            }
            bkWriters[bkWriters.length - 1].addToPopulation(client);
            sortBackLogWritersLists();

            for (int i = 0; i < bkWriters.length; i++) {
                noOfWriters += bkWriters[i].getCurrentPopulation();
            }
        } else {
            if (writers[writers.length - 1] == null) {
                writers[writers.length - 1] = new TPClientDataWriter();
            }
            writers[writers.length - 1].addToPopulation(client);
            sortRealTimeWritersLists();
            for (int i = 0; i < writers.length; i++) {
                noOfWriters += writers[i].getCurrentPopulation();
            }
        }

    }

    /**
     * Arrays.sort orders by each thread's compareTo; a failure is printed so the add or remove
     * that called it still completes.
     */
    private void sortReadersLists() {
        try {
            Arrays.sort(readers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortRealTimeWritersLists() {
        try {
            Arrays.sort(writers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortBackLogWritersLists() {

        try {
            Arrays.sort(bkWriters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isBKWritersThreadPooled() {
        return isBacklogWritersAllowed;
    }

    /**
     * Returns the instance stored by the last constructor call.
     */
    public static synchronized TPManager getSharedInstance() {
        return self;
    }
}
