/*
 * Keeps a shared table of status entries for this server and, on a raised-priority thread,
 * refreshes heap figures and pushes every entry to NetMonConnector about every 20 seconds. Other
 * code writes entries through the static setData, which ResourceListener also calls with data from
 * UDP. Calls made before getSharedInstance first builds the singleton are dropped, because the
 * table is created in the constructor. Each table key is reused in both the NetMon key and the
 * NetMon value.
 */
package com.pelrivo.regional.terminal;

import com.pelrivo.regional.netmon.NetMonConnector;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.DynamicArray;

import java.util.Enumeration;
import java.util.Hashtable;

public class TerminalProcessor extends Thread {

    private DynamicArray list = new DynamicArray(4);
    private static TerminalProcessor instance = null;
    /**
     * Static so setData can reach it without the instance; it stays null until the constructor
     * runs.
     */
    private static Hashtable commandData;

    private TerminalProcessor() {
        commandData = new Hashtable();
        init();
        // Runs at NORM_PRIORITY + 3, which is 8.
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }

    /**
     * Seeds default values so these keys are reported even before anyone sets them; each value
     * ends with a newline like the rest.
     */
    private void init() {
        commandData.put("LIST", "\n");
        commandData.put("PROP;DTM", "0\n");
        commandData.put("PROP;DB", "0\n");
        commandData.put("PROP;DTM_IP", "N/A\n");
    }

    public static TerminalProcessor getSharedInstance() {
        if (instance == null)
            instance = new TerminalProcessor();
        return instance;
    }

    /**
     * An interrupt ends the 20-second wait early, and the loop then runs again.
     */
    public void sleepThread() {
        try {
            sleep(20000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (true) {
            try {
                // Any exception from either step is swallowed so the loop keeps reporting on the
                // next cycle.
                updateHeap();
                setNetMonData();
            } catch (Exception e) {
            }
            sleepThread();
        }
    }

    /**
     * LIST and SCM need params[0]; for example, LIST with data "abc" and params {"5"} stores
     * "5;7;abc\n", while SCM uses 6 instead of 7. Null data leaves those two keys unchanged, and
     * null params throws and is printed.
     */
    public static void setData(String command, Object data, Object[] params) {
        try {
            if (commandData != null) {
                if (command.equals("LIST")) {
                    StringBuffer buffer = new StringBuffer();
                    if (data != null) {
                        buffer.append((String) params[0]);
                        buffer.append(";");
                        buffer.append("7");
                        buffer.append(";");
                        buffer.append(data);
                        buffer.append("\n");
                        commandData.put(command, buffer.toString());
                        buffer = null;
                    }
                } else if (command.equals("SCM")) {
                    StringBuffer buffer = new StringBuffer();
                    if (data != null) {
                        buffer.append((String) params[0]);
                        buffer.append(";");
                        buffer.append("6");
                        buffer.append(";");
                        buffer.append(data);
                        buffer.append("\n");
                        commandData.put(command, buffer.toString());
                        buffer = null;
                    }
                } else {
                    // Any other command is stored as given; Hashtable rejects null data, so that
                    // case throws and is only printed.
                    commandData.put(command, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNetMonData() {
        StringBuilder sBuilder = null;
        StringBuilder sBuilder2 = null;
        Enumeration e = commandData.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            sBuilder = new StringBuilder();
            // NetMon key: TERM;<serverName>;<table key>.
            sBuilder.append("TERM;");
            sBuilder.append(Settings.serverName);
            sBuilder.append(";");
            sBuilder.append(key);

            sBuilder2 = new StringBuilder();
            // The value starts with the Byte 34, then the table key and its stored value,
            // separated by semicolons.
            sBuilder2.append(Byte.valueOf((byte) 34));
            sBuilder2.append(";");
            sBuilder2.append(key);
            sBuilder2.append(";");
            sBuilder2.append(commandData.get(key));

            NetMonConnector.getSharedInstance().setData(sBuilder.toString(), sBuilder2.toString());
            sBuilder = null;
            sBuilder2 = null;
            key = null;
        }
        e = null;
        key = null;
    }

    /**
     * Sends the CM-DOWN key for this server with a single space as its value, outside the periodic
     * loop.
     */
    public static void sendCMDownNotice() {
        System.out.println("Sending CM Down Notice to NetMon");
        NetMonConnector.getSharedInstance().setData("CM-DOWN;" + Settings.serverName, " ");
    }

    private void updateHeap() {
        StringBuilder sBuilder = null;
        float newHeap = (float) Runtime.getRuntime().totalMemory();
        float newUtilization = (float) Runtime.getRuntime().freeMemory();
        // Percentage of the allocated heap in use, e.g. 200 MiB total and 50 MiB free give 75.0.
        newUtilization = (newHeap - newUtilization) * 100 / newHeap;
        try {
            sBuilder = new StringBuilder();
            sBuilder.append("PROP");
            sBuilder.append(";");
            sBuilder.append("HEAP_TOT");
            // Max and allocated heap go in as MiB doubles, e.g. 536870912 bytes becomes "512.0\n".
            commandData.put(sBuilder.toString(), Runtime.getRuntime().maxMemory() / (1024d * 1024d) + "\n");
            sBuilder = null;

            sBuilder = new StringBuilder();
            sBuilder.append("PROP");
            sBuilder.append(";");
            sBuilder.append("HEAP_ALOC");
            commandData.put(sBuilder.toString(), Runtime.getRuntime().totalMemory() / (1024d * 1024d) + "\n");
            sBuilder = null;

            commandData.put("PROP;HEAP_UTIL", newUtilization + "\n");
        } catch (Exception e) {
            // On any failure, all three heap keys fall back to "0\n".
            sBuilder = new StringBuilder();
            sBuilder.append("PROP");
            sBuilder.append(";");
            sBuilder.append("HEAP_TOT");
            commandData.put(sBuilder.toString(), "0\n");
            sBuilder = null;

            sBuilder = new StringBuilder();
            sBuilder.append("PROP");
            sBuilder.append(";");
            sBuilder.append("HEAP_ALOC");
            commandData.put(sBuilder.toString(), "0\n");
            sBuilder = null;

            sBuilder = new StringBuilder();
            sBuilder.append("PROP");
            sBuilder.append(";");
            sBuilder.append("HEAP_UTIL");
            commandData.put(sBuilder.toString(), "0\n");
            sBuilder = null;
        }
    }
}
