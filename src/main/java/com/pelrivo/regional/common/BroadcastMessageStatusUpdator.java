/*
 * Singleton that, on first getInstance, loads LAST_SENT_MESSAGE_ID from the broadcast ini file
 * into prevDayLastMsgId. saveSentMessages writes lastSentMsgId back through Settings, so callers
 * must set lastSentMsgId before saving.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.system.Settings;

public class BroadcastMessageStatusUpdator {
    private static BroadcastMessageStatusUpdator instance = null;
    public int prevDayLastMsgId = 0;
    public int lastSentMsgId = 0;

    public static BroadcastMessageStatusUpdator getInstance() {
        if (instance == null)
            instance = new BroadcastMessageStatusUpdator();
        return instance;
    }

    private BroadcastMessageStatusUpdator() {
        loadData();
    }

    private void loadData() {
        Settings.Load("./datafiles/broadcast/broadcast.ini");
        prevDayLastMsgId = Settings.getInt("LAST_SENT_MESSAGE_ID");
    }

    public void saveSentMessages() {
        Settings.setProperty("LAST_SENT_MESSAGE_ID", String.valueOf(lastSentMsgId));
        Settings.save();
    }
}
