/*
 * Holds remote clients in two independent collections: an ordered list that drives the count, the
 * summed outbox size and delivery by client ID, and a Hashtable for lookup by caller-chosen key.
 * An entry added to one collection is not placed in the other. Callers usually reach a single
 * instance through getSharedInstance, but the public constructor can also build separate stores.
 */
package com.pelrivo.regional.advremote;

import com.pelrivo.regional.remote.ConsoleExecutor;
import com.pelrivo.regional.remote.RemoteClient;
import com.pelrivo.regional.utils.LogManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class RemoteClientStore {

    private static long AUTH_MESSAGE_ID  = System.currentTimeMillis();
    /**
     * Only this list feeds size, getOutQueueSize, printClientList and sendToSelectedClient.
     */
    private ArrayList<RemoteClient> Clients = null;

    /**
     * Separate from the list; Hashtable rejects null keys and values with a NullPointerException.
     */
    private Hashtable<String, RemoteClient> clientTable = null;

    private static RemoteClientStore self = null;

    public RemoteClientStore() {
        Clients = new ArrayList<RemoteClient>();
        clientTable = new Hashtable<String, RemoteClient>();
    }

    /**
     * Counts list entries only; keyed entries added through add(String, RemoteClient) are not
     * included.
     */
    public int size() {
        return this.Clients.size();
    }

    public  void add(RemoteClient client) {

        Clients.add(client);
        LogManager.addToClientLog("<RemoteClientStore> RemoteClient Added : " + client.getClientID());
    }

    public  void add(String sKey, RemoteClient client) {

        clientTable.put(sKey, client);

    }

    /**
     * Returns null when no entry exists for the key.
     */
    public RemoteClient remove(String sKey) {
        return clientTable.remove(sKey);

    }

    public RemoteClient get(String sKey) {
        return clientTable.get(sKey);

    }

    /**
     * ArrayList.remove(Object) drops the first equal element and leaves the list unchanged if none
     * matches; the log then records the remaining count.
     */
    public  void remove(RemoteClient client) {

        try {
            this.Clients.remove(client);

        } catch (Exception e) {
            e.printStackTrace();
        }


        LogManager.addToClientLog("<RemoteClientStore> RemoteClient Removed : " + Clients.size());

    }

    /**
     * Creates the store on the first call; every later call returns that same object.
     */
    public static RemoteClientStore getSharedInstance() {

        if (self == null) {
            self = new RemoteClientStore();
        }

        return self;

    }

    public ArrayList<RemoteClient> getClients() {
        return this.Clients;
    }

    /**
     * Sums getOutBoxSize over non-null clients; for example, clients holding 3 and 5 queued items
     * give 8, and an empty list gives 0.
     */
    public int getOutQueueSize() {
        int size = 0;
        RemoteClient client = null;
        for (int i = 0; i < this.Clients.size(); i++) {
            client = this.Clients.get(i);
            if (client != null) {
                size = size + client.getOutBoxSize();

                client = null;
            }

        }

        client = null;
        return size;

    }

    public String printClientList() {
        StringBuilder sBuff = new StringBuilder();
        RemoteClient client = null;
        // At 100 or more clients, only the "too large" line with the count is produced.
        if (Clients.size() < 100) {
            for (int i = 0; i < Clients.size(); i++) {
                try {
                    client = (RemoteClient)Clients.get(i);
                } catch (Exception e) {
                }

            }
        } else {
            sBuff.append("\nRemoteClient List too large ").append(Clients.size());
        }

        System.out.println(sBuff.toString());
        return sBuff.toString();

    }
    
    /**
     * Every client whose ID equals the trimmed target, ignoring case, receives the prepared
     * report, so duplicate IDs each get a copy. An exception for one client is printed and the
     * loop moves on; at 100 or more clients nothing is sent.
     */
    public void sendToSelectedClient(String clientToSend, String report){
    	RemoteClient client = null;
    	if (Clients.size() < 100){
    		for (int i = 0; i < Clients.size(); i++) {
    			try {
                   client = (RemoteClient)Clients.get(i);
                   if(client.getClientID().equalsIgnoreCase(clientToSend.trim()) ){
                	   System.out.println("<RCS>Message Added to Remote clientQueue");
                	   System.out.println("<RCS>client login name = " + client.getClientID() + " " + client.sIP);
                       client.getClientOutQueue().add(ConsoleExecutor.prepareRemoteData((report)));
                       
                   }
               } catch (Exception e) {
            	   e.printStackTrace();
               }
        	}
    	}
    }
}
