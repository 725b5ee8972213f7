/*
 * Stand-in for the WMIInterface.WMIQuery COM object (a Windows WMI DLL). It answers from this
 * machine's own figures: /proc/meminfo, /proc/cpuinfo, /proc/stat and the file system roots.
 */
package com.neva;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class WMIQueryObject {

    Object invoke(int dispId, List<COMVariant> args) throws Exception {
        switch (dispId) {
            case 0x60030000:
                return getComputerInfo((Boolean) args.get(1).getValue());
            case 0x60030001:
                return getDiskInfo();
            default:
                throw new Exception("Unknown dispatch id " + Integer.toHexString(dispId));
        }
    }

    /**
     * CRLF lines: when initial, name, free memory and total memory (MB), then speed and load (%)
     * of each CPU; otherwise free memory, then the load of each CPU.
     */
    private String getComputerInfo(boolean initial) throws Exception {
        List<String> lines = new ArrayList<String>();
        if (initial) {
            lines.add(InetAddress.getLocalHost().getHostName());
        }
        lines.add(Long.toString(memInfo("MemAvailable:") / 1024));
        if (initial) {
            lines.add(Long.toString(memInfo("MemTotal:") / 1024));
        }
        List<String> speeds = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            if (line.startsWith("cpu MHz")) {
                speeds.add(Math.round(Double.parseDouble(line.split(":")[1].trim())) + " MHz");
            }
        }
        long[][] first = cpuTimes();
        Thread.sleep(200);
        long[][] second = cpuTimes();
        for (int i = 0; i < second.length; i++) {
            long total = second[i][0] - first[i][0];
            long idle = second[i][1] - first[i][1];
            if (initial) {
                lines.add(i < speeds.size() ? speeds.get(i) : "N/A");
            }
            lines.add(Long.toString(total == 0 ? 0 : 100 * (total - idle) / total));
        }
        return String.join("\r\n", lines);
    }

    /**
     * CRLF lines of drive TAB label TAB capacity (GB) TAB free space (GB).
     */
    private String getDiskInfo() {
        List<String> lines = new ArrayList<String>();
        for (File root : File.listRoots()) {
            lines.add(root.getPath() + "\t" + root.getAbsolutePath() + "\t" + root.getTotalSpace() / 1e9 + "\t"
                    + root.getUsableSpace() / 1e9);
        }
        return String.join("\r\n", lines);
    }

    private long memInfo(String key) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(key)) {
                return Long.parseLong(line.substring(key.length()).trim().split(" ")[0]);
            }
        }
        return 0;
    }

    /** Total and idle jiffies of each CPU. */
    private long[][] cpuTimes() throws Exception {
        List<long[]> cpus = new ArrayList<long[]>();
        for (String line : Files.readAllLines(Paths.get("/proc/stat"))) {
            if (line.matches("cpu\\d+ .*")) {
                String[] fields = line.trim().split("\\s+");
                long total = 0;
                for (int i = 1; i < fields.length; i++) {
                    total += Long.parseLong(fields[i]);
                }
                cpus.add(new long[]{total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])});
            }
        }
        return cpus.toArray(new long[0][]);
    }
}
