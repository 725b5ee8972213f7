/*
 * Keeps one process-wide map from a connection key to its UMClient. A client adds itself under its
 * ID joined with its IP once login succeeds, and removes that entry when it closes. The pusher
 * copies the values to send messages out, and the console prints them as a list.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.system.Settings;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class UMClientStore {

    private static UMClientStore newInstance;
    private Hashtable<String, UMClient> clientStore = new Hashtable<String, UMClient>();

    public static UMClientStore getInstance() {
        if (newInstance == null) {
            newInstance = new UMClientStore();
        }
        return newInstance;
    }

    private UMClientStore() {
    }

    /**
     * A second login with the same ID from the same IP replaces the earlier entry.
     */
    public void addClient(String key, UMClient client) {
        this.clientStore.put(key, client);
    }   

    /**
     * This is the map's live values view, so a caller that iterates while clients come and go
     * takes a copy first.
     */
    public Collection<UMClient> getClientStore() {
        return clientStore.values();
    }

    public void removeClient(String key) {
        this.clientStore.remove(key);
    }

    public String getClientList() {
        StringBuffer sb = new StringBuffer("All Clients Connected to " + Settings.serverName + "\n");
        Enumeration<UMClient> clients = this.clientStore.elements();
        while (clients.hasMoreElements()) {
            UMClient client = clients.nextElement();
            if (client != null) {                
                sb.append(client.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
