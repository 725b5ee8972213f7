/*
 * Lazily created singleton thread that, about every 20 seconds, refreshes its own heap figures and
 * sends each entry of its tag table as "key|value" UDP text to port 20000 on the local host, where
 * ResourceListener picks it up. Nothing is stored or sent until init supplies the id used in every
 * key.
 */
package com.pelrivo.regional.terminal;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceMonitor extends Thread {

    private Hashtable resourceTable = null;
    private static ResourceMonitor instance = null;
    private DecimalFormat heapFormat = new DecimalFormat("##0");
    private DecimalFormat heapFormatPct = new DecimalFormat("##0.00");
    private String id = null;

    private ResourceMonitor() {
        resourceTable = new Hashtable();
        start();
    }

    public void init(String id) {
        this.id = id;
    }

    public static ResourceMonitor getSharedInstance() {
        if (instance == null)
            instance = new ResourceMonitor();
        return instance;
    }

    public void run() {
        try {
            DatagramSocket socket = new DatagramSocket();
            // The zero-length placeholder payload is replaced by setData before each send.
            DatagramPacket packet = new DatagramPacket("x".getBytes(), 0, 0,
                            InetAddress.getLocalHost(), 20000);
            String id = null;
            String data = null;
            Enumeration ids = null;
            while (true) {
                try {
                    updateHeap();
                    ids = resourceTable.keys();
                    while (ids.hasMoreElements()) {
                        id = (String) ids.nextElement();
                        data = (String) resourceTable.get(id);
                        // Each entry goes out as its own datagram, e.g. "PROP2;X_HEAP|512 / 200 /
                        // 75.00%\n" for id X.
                        packet.setData((id + "|" + data).getBytes());
                        socket.send(packet);
                    }
                    id = null;
                    data = null;
                    ids = null;
                    sleep(20000);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHeap() {
        if (id == null)
            return;
        float newHeap = (float) Runtime.getRuntime().totalMemory();
        float newUtilization = (float) Runtime.getRuntime().freeMemory();
        // Percent of the allocated heap in use: a 200 MiB total with 50 MiB free gives
        // (200-50)*100/200 = 75.
        newUtilization = (newHeap - newUtilization) * 100 / newHeap;

        float max = Runtime.getRuntime().maxMemory() / (1024f * 1024);
        float alloc = Runtime.getRuntime().totalMemory() / (1024f * 1024);
        try {
            // Reports max / allocated / used, with MiB shown without decimals and the percent with
            // two, e.g. "512 / 200 / 75.00%".
            setInfo("HEAP", heapFormat.format(max) + " / " + heapFormat.format(alloc) +
                            " / " + heapFormatPct.format(newUtilization) + "%");
        } catch (Exception e) {
            setInfo("HEAP", "0/0/0%");
        }
    }

    public synchronized void setInfo(String tag, String data) {
        if (id == null || resourceTable == null)
            return;
        // Keys take the form PROP2;<id>_<tag>, so a repeated tag overwrites its previous value;
        // the trailing newline is sent with it.
        resourceTable.put("PROP2;" + id + "_" + tag, data + "\n");
    }
}
