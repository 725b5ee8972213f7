/*
 * Keeps remote client connections in two independent collections: an ordered list filled by
 * add(RemoteClient) and a string-keyed table filled by add(String, RemoteClient). The two are not
 * kept in step. size, getOutQueueSize, printClientList and sendToSelectedClient see only the list,
 * while get and remove(String) see only the table. getSharedInstance hands out one lazily created
 * store, but the public constructor still allows separate ones.
 */
package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.xremote.remote.ConsoleExecutor;
import com.pelrivo.regional.xremote.remote.RemoteClient;

import java.util.ArrayList;
import java.util.Hashtable;

public class RemoteClientStore {

	/** Instance of RemoteClientStore */
	private static RemoteClientStore self = null;

	private static long AUTH_MESSAGE_ID = System.currentTimeMillis();


	/**
	 * List of Clients(ArrayList)
	 */
	private ArrayList<RemoteClient> Clients = null;
	private Hashtable<String, RemoteClient> clientTable = null;

	/**
	 * Constructor for RemoteClientStore
	 */
	public RemoteClientStore() {

		Clients = new ArrayList<RemoteClient>();
		clientTable = new Hashtable<String, RemoteClient>();
	}

	public int size() {
		return Clients.size();
	}

	public void add(RemoteClient client) {
		Clients.add(client);
		LogManager.addToClientLog("<RemoteClientStore> RemoteClient Added : " + client.getClientID());
	}

	public void add(String sKey, RemoteClient client) {
		clientTable.put(sKey, client);
	}

	public RemoteClient remove(String sKey) {
		return clientTable.remove(sKey);
	}

	public RemoteClient get(String sKey) {
		return clientTable.get(sKey);
	}

	/**
	 * ArrayList.remove(Object) matches with equals and removes only the first match; the log line
	 * reports the list size after removal.
	 */
	public void remove(RemoteClient client) {
		try {
			Clients.remove(client);
		} catch (Exception erx) {
			erx.printStackTrace();
		}
		LogManager.addToClientLog("<RemoteClientStore> RemoteClient Removed : " + Clients.size());
	}

	public static RemoteClientStore getSharedInstance() {
		if (self == null) {
			self = new RemoteClientStore();
		}
		return self;
	}

	/**
	 * Returns the list itself rather than a copy, so changes made by callers alter the store.
	 */
	public ArrayList<RemoteClient> getClients() {
		return Clients;
	}

	public int getOutQueueSize() {
		int size = 0;
		for (int i = 0; i < Clients.size(); i++) {
			RemoteClient client = (RemoteClient) Clients.get(i);
			if (client != null) {
				size += client.getOutBoxSize();
				client = null;
			}
		}
		return size;
	}

	public String printClientList() {
		StringBuilder sBuff = new StringBuilder();
		RemoteClient client = null;
		// With 100 or more clients the returned text holds only the count.
		if (Clients.size() < 100) {
			for (int i = 0; i < Clients.size(); i++) {
				try {
					client = (RemoteClient) Clients.get(i);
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
     * Queues msg, prepared by ConsoleExecutor.prepareRemoteData, on every listed client whose ID
     * matches id, ignoring case and surrounding spaces; several matches each get a copy. Nothing
     * is queued when the list holds 100 or more clients. Failures are caught per client, so the
     * scan continues past them.
     */
    public void sendToSelectedClient(String id,String msg){

        RemoteClient client = null;
        if (Clients.size() < 100) {
            for (int i = 0; i < Clients.size(); i++) {
                try {
                    client = (RemoteClient) Clients.get(i);

                    if(client.getClientID().equalsIgnoreCase(id.trim())){
                        System.out.println("<RCS>Message Added to Remote clientQueue");
                        System.out.println("<RCS>client login name = "+client.getClientID()+" "+client.sIP);
                        client.getClientOutQueue().add(ConsoleExecutor.prepareRemoteData(msg));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
