/*
 * Runs one thread per RemoteClient that drains the client's out queue and writes each item to the
 * client's socket. It polls every 50 ms when the queue is empty. The thread stops after the first
 * failed write, and it closes the client socket at that point.
 */
package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.Queue;

public class RemoteSender extends Thread {

	private RemoteClient remoteClient = null;
	private Queue outQueue = null;
	private Queue inQueue = null;
	private Object outMessage = null;
    private int iSafeMode = 0;
	private volatile boolean isSocketClosed = false;
	
	
	public RemoteSender(RemoteClient remoteClient) {
		this.remoteClient = remoteClient;
		this.setName("<Authentication RemoteClient> RemoteSender");
		this.setPriority(Thread.MAX_PRIORITY);
		// The thread starts inside the constructor, so it begins polling as soon as the sender is
		// created.
		this.start();
	}
	public void run() {
		boolean isActive = true;
		int dispatchedFrames = 0;
        outQueue = remoteClient.getClientOutQueue();
		while (isActive && !isSocketClosed) {
			try {
				if (outQueue.size() > 0) {
					outMessage = outQueue.pop();
					if(outMessage != null) {
						processData(outMessage);
						dispatchedFrames++;
					}
                } else {
                    sleepThread(50);
                }
			} catch (Exception e) {
				LogManager.addToClientLog("<ERROR><RemoteSender><run()> " + e.toString());
			} 
			// The counter starts at 0 and is reset to 0. This also fires on passes where nothing
			// has been sent since the last reset, adding 20 ms to the 50 ms idle sleep; otherwise
			// it pauses once per 100 sent frames.
			if ((dispatchedFrames % 100) == 0) {
				dispatchedFrames = 0;
				sleepThread(20);
			}
		}
		outQueue = null; 
	}
	/**
	 * Items that are neither String nor byte[] are dropped without being written. Any write error
	 * ends run() and closes the client socket.
	 */
	void processData(Object sFrame) {
        try {
            if (sFrame instanceof String) {
                remoteClient.write((String) sFrame);
            } else if (sFrame instanceof byte[]) {
                remoteClient.writeBytes((byte[])sFrame);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSocketClosed = true;
            remoteClient.closeSocket();
        }
    }
	
	private void sleepThread(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
			// consume exception
		}
	}

}
