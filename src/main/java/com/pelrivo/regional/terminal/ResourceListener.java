/*
 * Receives UDP datagrams on port 20000, keeps only those from this host's own addresses, and
 * stores each key|value text in the TerminalProcessor table through its static setData.
 */
package com.pelrivo.regional.terminal;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

public class ResourceListener extends Thread {

    public ResourceListener() {
        start();
    }

    public void run() {
        try {
            // If port 20000 cannot be bound, the outer catch prints the error and the thread ends.
            DatagramSocket socket = new DatagramSocket(20000);
            DatagramPacket packet = null;
            // The reused 50-byte buffer cuts any longer datagram down to 50 bytes.
            byte[] data = new byte[50];
            String temp = null;
            String[] tags = null;
            while (true) {
                try {
                    packet = new DatagramPacket(data, data.length);
                    socket.receive(packet);
                    if (!isLocalSender(packet.getAddress())) {
                        continue;
                    }
                    temp = new String(packet.getData(), 0, packet.getLength());
                    tags = temp.split("\\|");
                    // Text with no | makes tags[1] throw; the inner catch prints it and waits one
                    // second before the next receive.
                    TerminalProcessor.setData(tags[0], tags[1], null);
                } catch (Exception e) {
                    e.printStackTrace();
                    sleep(1000L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loopback, wildcard or locally bound addresses pass; a null address or a lookup error fails.
     */
    private static boolean isLocalSender(InetAddress address) {
        if (address == null) {
            return false;
        }
        if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
            return true;
        }
        try {
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (SocketException e) {
            return false;
        }
    }

}
