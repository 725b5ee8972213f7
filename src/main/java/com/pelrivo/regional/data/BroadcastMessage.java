package com.pelrivo.regional.data;

import com.pelrivo.regional.system.StringBuilder;

/**
 * <p>Title: BroadcastMessage </p>
 */
public class BroadcastMessage {

    // references
    public int messageID = 0;
    public String message_en = null;
    public String message_ar = null;
    public int expirydate = 0;
    public String destComp = null;
    public int msgType = 0;


    public BroadcastMessage() {

    }

    public BroadcastMessage(String[] data) {
        messageID = Integer.parseInt(data[0]);
        message_en = data[1];
        message_ar = data[2];
        expirydate = Integer.parseInt(data[3]);
        destComp = data[4];
        msgType = Integer.parseInt(data[5]);
    }

    public String getBroadcastMessage() {
        StringBuilder sb = new StringBuilder(64);

        sb.append("85\u0002");

        sb.append(messageID + "\u0019");
        if (message_en != null)
            sb.append(message_en + "\u0019");
        else
            sb.append("\u0019");

        if (message_ar != null)
            sb.append(message_ar + "\u0019");
        else
            sb.append("\u0019");

        sb.append(expirydate + "\u0019");

        if (destComp != null)
            sb.append(destComp + "\u0019");
        else
            sb.append("\u0019");

        sb.append(msgType + "\u0019");

        return sb.toString();
    }
}
