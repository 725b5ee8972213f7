/*
 * Keeps one record per preference key and forwards each new one to the real-time request queue,
 * and sendPreferences queues every stored record again. The message carries the record's three
 * fields when Settings marks this as an authenticating server, and only the key otherwise.
 */
package com.pelrivo.regional.datastore;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;

import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalPreferenceStore {

    private static GlobalPreferenceStore self = null;
    /**
     * Maps each preference key to its String array record. A Hashtable rejects null keys and
     * values with a NullPointerException.
     */
    private Hashtable globalPreferences = null;
    
    public static GlobalPreferenceStore getSharedInstance() {
        if (self == null) {
            self = new GlobalPreferenceStore();
        }
        return self;

    }

    public GlobalPreferenceStore() {
        globalPreferences = new Hashtable();
    }

    /**
     * A key that is already present is ignored, so its record is neither replaced nor sent again.
     * On an authenticating server, sData needs at least three elements or indexing it throws.
     */
    public void addPreference(String sValue, String sData[]) {
        if (globalPreferences.get(sValue) == null) {
            globalPreferences.put(sValue, sData);
            if (Settings.isAuthenticatingServer) {
                ToServer.getRealTimeRequestQueue().add("\u001b" + sData[0] + "\u0019" + sData[1] + "\u0019" + sData[2] + "\u001a");
            } else {
                ToServer.getRealTimeRequestQueue().add("\u001b" + sValue);
            }
        }
    }

    public void sendPreferences() {
        // The keys are walked, because a server that does not authenticate sends the key itself, as
        // addPreference does.
        Enumeration en = globalPreferences.keys();
        String sKey = null;
        String sData[] = null;
        while (en.hasMoreElements()) {
            sKey = (String) en.nextElement();
            sData = (String[]) globalPreferences.get(sKey);
            if (sData != null) {
                if (Settings.isAuthenticatingServer) {
                    ToServer.getRealTimeRequestQueue().add("\u001b" + sData[0] + "\u0019" + sData[1] + "\u0019" + sData[2] + "\u001a");
                } else {
                    ToServer.getRealTimeRequestQueue().add("\u001b" + sKey);
                }
            }
        }
        en = null;
        sKey = null;
        sData = null;
    }
}
