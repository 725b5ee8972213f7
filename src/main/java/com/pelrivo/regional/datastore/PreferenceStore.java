/*
 * Keeps a shared in-memory index of which clients subscribe to which keys, and queues text frames
 * into those clients' outboxes. Two tables mirror each other: one maps a key to its clients and
 * the other maps a session id to its keys. Every add or remove updates both tables. A separate
 * list holds server clients, which receive every frame passed to sendToServerClients. All mutators
 * and senders are synchronized on the one shared instance.
 */
package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;

import java.util.ArrayList;
import java.util.Hashtable;

public class PreferenceStore {
    private static PreferenceStore self = null;
    private Hashtable preferences = new Hashtable(); // key -> ArrayList <Client>
    private Hashtable clients = new Hashtable(); // session id -> ArrayList <String>
    private ArrayList serverClients = new ArrayList();

    /**
     * Created on the first call; every later call returns this same object.
     */
    public static PreferenceStore getSharedInstance() {
        if (self == null)
            self = new PreferenceStore();
        return self;
    }

    // registers the client for the key
    public synchronized void addPreference(String sKey, Client client) {
        // Clients without a session id, or not connected, are ignored, since the reverse table is
        // keyed by session id. Adding the same key and client twice stores both entries twice.
        if ((client.sSessionID != null) && (client.isConnected())) {
            ArrayList clList = (ArrayList) preferences.get(sKey);
            if (clList == null) {
                clList = new ArrayList();
                preferences.put(sKey, clList);
            }
            clList.add(client);
            clList = null;

            ArrayList prefList = (ArrayList) clients.get(client.sSessionID);
            if (prefList == null) {
                prefList = new ArrayList();
                clients.put(client.sSessionID, prefList);
            }
            prefList.add(sKey);
            prefList = null;
        }
    }

    // unregisters the client from the key
    public synchronized void removePreference(String sKey, Client client) {
        // ArrayList.remove drops only the first matching entry, so a pair added twice needs two
        // removals. Lists left empty stay in their tables.
        if ((client.sSessionID != null) && (client.isConnected())) {
            ArrayList clList = (ArrayList) preferences.get(sKey);
            if (clList != null)
                clList.remove(client);
            clList = null;

            ArrayList prefList = (ArrayList) clients.get(client.sSessionID);
            if (prefList != null)
                prefList.remove(sKey);
            prefList = null;
        }
    }

    // unregisters the client from all its keys
    public synchronized void removePreference(Client client) {
        // Unlike the keyed overload, this does not require a live connection, so it can clean up
        // after a disconnect.
        if (client.sSessionID != null) {
            // Removing the session entry returns its key list, which then drives removing the
            // client from each key's client list.
            ArrayList prefList = (ArrayList) clients.remove(client.sSessionID);
            if (prefList != null) {
                Object[] obj = prefList.toArray();

                ArrayList clList = null;
                for (int i = 0; i < prefList.size(); i++) {
                    clList = (ArrayList) preferences.get((String) obj[i]);
                    if (clList != null)
                        clList.remove(client);
                    clList = null;
                }
                clList = null;
                obj = null;
            }
            prefList = null;
        }
    }

    public synchronized void addServerClient(Client client) {
        serverClients.add(client);
    }

    public synchronized void removeServerClient(Client client) {
        serverClients.remove(client);
    }

    // queues the frame for every server client
    public synchronized void sendToServerClients(String sKey, String sFrame) {
        Object[] obj = serverClients.toArray();

        for (int i = 0; i < serverClients.size(); i++) {
            ((Client) obj[i]).addToOutBox(sFrame);
        }
        obj = null;
    }

    // queues the frame for every client registered for the key
    public synchronized void sendToClients(String sKey, String sFrame) {
        ArrayList clList = (ArrayList) preferences.get(sKey);
        // A key that no one registered for sends nothing.
        if (clList != null) {
            Object[] obj = clList.toArray();
            for (int i = 0; i < clList.size(); i++) {
                ((Client) obj[i]).addToOutBox(sFrame);
            }
            obj = null;
        }
        clList = null;
    }
}
