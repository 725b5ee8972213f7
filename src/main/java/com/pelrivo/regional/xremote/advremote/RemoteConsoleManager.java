package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.xremote.remote.RemoteClient;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

public interface RemoteConsoleManager {

	/**
	 * Method used to process a PelrivoConsoleMessage as arrived on one of the
	 * incoming sockets.
	 */
	public abstract void processRemoteConsoleMessage(PelrivoConsoleMessage cmd);

	/**
	 * Method is used to send back the result of a previously sent command.
	 *
	 * @param cmd
	 */
	public abstract void processRemoteConsolReply(PelrivoConsoleMessage cmd);

    public abstract void sendReply(String cmd);

    /**
     * RemoteConsoleExecuter.addTomsgOutTable passes every new outgoing message here, with depth
     * and resultCode set to -1.
     */
    public abstract void sendToClient(final PelrivoConsoleMessage msg);

    public void processFrame(final RemoteClient client, final String[] hldData);

    public void processFileClientRequest(RemoteFileDataImpl fileData);

}
