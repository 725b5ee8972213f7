/*
 * Operations for routing console messages and replies, framing traffic to clients and handling
 * file requests from clients.
 */
package com.pelrivo.regional.advremote;

import com.pelrivo.regional.remote.RemoteClient;
import com.pelrivo.regional.remote.RemoteFileDataImpl;

public interface RemoteConsoleManager {

    void processRemoteConsoleMessage(PelrivoConsoleMessage message);
    void processRemoteConsolReply(PelrivoConsoleMessage message);
    void sendReply(String mubConsoleMsg);
    void sendToClient(PelrivoConsoleMessage message);
    void processFrame(RemoteClient client,String[] frame);
    void processFileClientRequest(RemoteFileDataImpl fData);
}
