/*
 * Gathers host details (OS name, memory, CPU speed, free disk space, tick count, heap limit) and
 * offers a reversible byte-shift string encoding. Settings.OS picks the source: when it is 0,
 * values come from native calls through Coroutine objects (build, add arguments, invoke, then read
 * results); otherwise memory and CPU speed are parsed from /proc text by collectDetails. Each
 * public query catches its own failures and returns a fallback such as 0, -1 or "N/A".
 */
package com.pelrivo.regional.utils;

import com.pelrivo.regional.system.Settings;
import com.neva.Coroutine;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class NativeMethods {

    private static byte CPU_INFO = 1;
    private static byte MEM_INFO = 2;
    private static DecimalFormat heapFormat = new DecimalFormat("###,##0.00");
    public NativeMethods() {
    }

    /**
     * Output is the marker byte 25, then the key byte, then each input byte shifted up by 24 plus
     * the key and lowered by 86 when it passes 126; for example 'A' (65) with key 40 gives 129,
     * which wraps to 43.
     */
    public static String encrypt(String data) {

        byte inData[] = null;
        byte outData[] = null;
        int x = 0;
        byte OFFSET = 24;
        byte key;
        while (true) {
            // Rounding over 0..96 and shifting by 32 keeps the key in 32..64; a key of 61 is
            // redrawn, which is the only case in which the loop repeats.
            key = (byte) Math.round(Math.random() * 96);
            if (key < 32) {
                key += 32;
            } else if (key > 64) {
                key -= 32;
            }
            if (key == 61) {
                continue;
            }
            try {
                inData = data.getBytes();
                outData = new byte[inData.length + 2];
                outData[0] = 25;
                outData[1] = key;
                for (int i = 2; i < outData.length; i++) {
                    x = inData[i - 2] + OFFSET + key;
                    if (x > 126) {
                        x -= 86;
                    }
                    outData[i] = (byte) x;
                }
                return new String(outData);
            } catch (Exception e) {
                return data;
            } finally {
                inData = null;
                outData = null;
            }
        }
    }

    /**
     * Reverses encrypt: input not starting with byte 25 is returned unchanged; otherwise each byte
     * loses 24 plus the stored key and gains 86 when below 48, so 43 with key 40 gives -21, then
     * 65 ('A'). The input needs at least two bytes, because the output array is sized before the
     * marker check.
     */
    public static String decrypt(String data) {
        byte inData[] = data.getBytes();
        byte outData[] = new byte[inData.length - 2];
        byte OFFSET = 24;
        int x = 0;
        if (inData[0] != 25) {
            return data;
        }
        byte key = inData[1];
        for (int i = 2; i < inData.length; i++) {
            x = inData[i] - OFFSET - key;
            if (x < 48) {
                x += 86;
            }
            outData[i - 2] = (byte) x;
        }
        inData = null;
        return new String(outData);
    }


    public static String getOSName() {
        try {

            // OS id 0 is Windows; any other id is reported as Linux
            if (Settings.OS != 0) {
                return "Linux";
            }
            return System.getProperty("os.name");
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Divides the byte count by 1024*1024 and adds one, or returns 0 on any failure. On Windows,
     * GlobalMemoryStatus fills an eight-int structure whose index 2 is total physical bytes, so
     * 536,870,912 gives 513. Elsewhere the number is taken from the second line of /proc/meminfo.
     */
    public static int getMemorySize() {

        Coroutine coro = null;
        int data[] = new int[8];
        try {
            if (Settings.OS == 0) {
                coro = new Coroutine("Kernel32", "GlobalMemoryStatus");
                coro.addArg(data);
                coro.invoke();
                data = coro.intArrayFromParameterAt(0, 8);
                coro = null;
                return (data[2] / (1024 * 1024)) + 1;
            } else {
                return (Integer.parseInt(collectDetails(MEM_INFO, "/proc/meminfo")) / (1024 * 1024)) + 1;
            }
        } catch (Exception ex) {
            return 0;
        }
    }


    /**
     * Values below 1000 are shown as MHz ("800 MHz"); larger ones are divided by 1000, so 2400
     * gives "2.40 GHz". On Linux the number is the integer part of the seventh line of
     * /proc/cpuinfo.
     */
    public static String getCPUSpeed() {
        Coroutine coro = null;
        int i = 0;
        try {
            DecimalFormat formatM = new DecimalFormat("#,##0' MHz'");
            DecimalFormat formatG = new DecimalFormat("#,##0.00' GHz'");
            if (Settings.OS == 0) {
                coro = new Coroutine("SysApi", "GetCPUSpeed");
                coro.addArg(i);
                coro.invoke();
                i = coro.answerAsInteger();
                coro = null;
            } else {
                i = Integer.parseInt(collectDetails(CPU_INFO, "/proc/cpuinfo"));
            }
            if (i < 1000) {
                return formatM.format(i);
            }
            return formatG.format(i / 1000.0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "N/A";
        }
    }

    /**
     * Queries only when Settings.OS is 0; any other OS, or a failure, returns -1.
     * GetDiskFreeSpaceA fills parameters 1 to 3 with sectors per cluster, bytes per sector and
     * free clusters, whose product is the free byte count.
     */
    public static float getFreeDiskSpace(String drive) {

        Coroutine coro = null;
        long value ;
        float retVal = -1f;
        try {

            if (Settings.OS == 0) {

                coro = new Coroutine("Kernel32", "GetDiskFreeSpaceA");
                coro.addArg(drive);
                coro.addArg(new byte[8]);
                coro.addArg(new byte[8]);
                coro.addArg(new byte[8]);
                coro.addArg(new byte[8]);

                coro.invoke();

                // For example, 5,368,709,120 free bytes times 100, divided by 1,073,741,824, gives
                // 500, which becomes 5.00.
                value = (long)(coro.longFromParameterAt(1) * coro.longFromParameterAt(2) *
                        coro.longFromParameterAt(3) );
                // free space in GB, truncated to two decimals
                retVal = ((float)((value * 100) / (1024 * 1024 * 1024))/100);
                coro = null;
            }
        } catch (Exception e) {
            coro = null;
        }
        return retVal;
    }


    /**
     * Reads the whole file in 1024-byte chunks and splits it into lines. MEM_INFO takes the second
     * space-separated token of line two; CPU_INFO takes the text after the colon on line seven,
     * cut before its first '.'. If any step fails, or type matches neither, value stays null and
     * the trim below throws NullPointerException, which the public callers catch.
     */
    private static String collectDetails(byte type, String sPath) {
        int readValue = 0;
        byte[] bytes = null;
        StringBuffer sData = null;
        String dataRow = null;
        String value = null;
        StringTokenizer st = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(sPath);
            bytes = new byte[1024];
            int counter = 0;
            sData = new StringBuffer();
            while (true) {
                readValue = in.read(bytes);
                if (readValue != -1) {
                    sData.append(new String(bytes, 0, readValue));
                } else {
                    break;
                }

            }

            in.close();

            st = new StringTokenizer(sData.toString(), "\n", false);
            if (type == MEM_INFO) {
                st.nextToken();
                dataRow = st.nextToken();
                st = null;
                st = new StringTokenizer(dataRow, " ", false);
                st.nextToken();
                value = st.nextToken();
            } else if (type == CPU_INFO) {
                st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();

                st.nextToken();
                st.nextToken();
                dataRow = st.nextToken();
                st = null;
                st = new StringTokenizer(dataRow, ":", false);
                st.nextToken();
                value = st.nextToken();
                value = value.substring(0, value.indexOf("."));
            }

            st = null;

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        bytes = null;
        sData = null;
        dataRow = null;
        st = null;
        in = null;

        return value.trim();

    }

    public static int getTickCount() {

        Coroutine coro = null;
        int retVal = 0;
        try {
            if (Settings.OS == 0) {

                coro = new Coroutine("Kernel32", "GetTickCount");
                coro.invoke();
                retVal = (int) coro.answerAsInteger();
                coro = null;
            }
        } catch (Exception e) {
            coro = null;
        }
        return retVal;
    }

    /**
     * Divides Runtime.maxMemory() bytes by 1,048,576 to get MiB, so 268,435,456 formats as
     * "256.00".
     */
    public static String getAllocatedHeapSize() {
        return heapFormat.format((Runtime.getRuntime().maxMemory() / 1.048576E06));

    }
}
