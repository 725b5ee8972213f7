package com.pelrivo.regional;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts programs the way their users do and talks to them over their sockets. */
public class Programs {

    /**
     * Starts a main class from its run folder with -DLinuxServer; stdout and stderr go to run.out
     * there. Arguments that start with -D are JVM properties, the others program arguments. With a
     * -javaagent argument (the WindowProbe) the program opens its status window on DISPLAY.
     */
    public static Process start(String runFolder, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-DLinuxServer", "-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + System.getProperty("java.class.path")));
        for (String arg : args) {
            if (arg.startsWith("-D")) command.add(arg);
            if (arg.startsWith("-javaagent")) command.set(1, arg); // in place of -DLinuxServer
        }
        command.add(mainClass);
        for (String arg : args) {
            if (!arg.startsWith("-D")) command.add(arg);
        }
        File dir = new File(runFolder);
        new File(dir, "logs").mkdirs();
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "run.out"));
        if (!command.contains("-DLinuxServer")) builder.environment().put("DISPLAY", DISPLAY);
        return builder.start();
    }

    /** The Xvfb display of the status-window tests. */
    public static final String DISPLAY = ":77";

    /** Connects, retrying until the program listens (at most 30 s). */
    public static Socket connect(int port) throws Exception {
        return connect("127.0.0.1", port);
    }

    public static Socket connect(String host, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket(host, port);
            } catch (java.io.IOException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Reads what arrives until text contains the expected string or the time (ms) runs out. */
    public static String readUntil(Socket socket, String expected, long millis) throws Exception {
        socket.setSoTimeout(200);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + millis;
        byte[] buffer = new byte[8192];
        while (System.currentTimeMillis() < end && !bytes.toString("ISO-8859-1").contains(expected)) {
            try {
                int n = in.read(buffer);
                if (n < 0) break;
                bytes.write(buffer, 0, n);
            } catch (java.net.SocketTimeoutException e) {
                // keep waiting
            }
        }
        return bytes.toString("ISO-8859-1");
    }

    /**
     * Logs in with the frame, retrying while the server still refuses connections (at most 30 s);
     * returns the socket, with the reply line in {@link #lastReply}.
     */
    public static Socket login(int port, String loginFrame) throws Exception {
        return login("127.0.0.1", port, loginFrame);
    }

    public static Socket login(String host, int port, String loginFrame) throws Exception {
        for (int i = 0; i < 60; i++) {
            Socket socket = connect(host, port);
            socket.getOutputStream().write((loginFrame + "\n").getBytes("ISO-8859-1"));
            lastReply = readUntil(socket, "\n", 3000);
            if (!lastReply.isEmpty()) {
                return socket;
            }
            socket.close();
            Thread.sleep(500);
        }
        throw new AssertionError("no login reply on port " + port);
    }

    public static String lastReply;

    /**
     * Reads for the given time and returns the text lines, with the content of each 'Z' zip block
     * (4-byte length, then the zip) unpacked in its place.
     */
    public static String readFrames(Socket socket, long millis) throws Exception {
        socket.setSoTimeout(200);
        java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
        StringBuilder text = new StringBuilder();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            int b;
            try {
                b = in.read();
            } catch (java.net.SocketTimeoutException e) {
                continue;
            }
            if (b < 0) break;
            boolean lineStart = text.length() == 0 || text.charAt(text.length() - 1) == '\n';
            if (b == 'Z' && lineStart) {
                socket.setSoTimeout(5000);
                byte[] zip = new byte[in.readInt()];
                in.readFully(zip);
                socket.setSoTimeout(200);
                if (zip.length > 0) {
                    java.util.zip.ZipInputStream z = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip));
                    while (z.getNextEntry() != null) {
                        text.append(new String(z.readAllBytes(), "ISO-8859-1")).append('\n');
                    }
                }
            } else {
                text.append((char) b);
            }
        }
        return text.toString();
    }

    /**
     * Runs one statement on the pelrivo database with the values bound to its ? marks; a SELECT
     * returns its first value (or null).
     */
    public static String sql(String statement, Object... values) throws Exception {
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/pelrivo", "root", "")) {
            java.sql.PreparedStatement prepared = db.prepareStatement(statement);
            for (int i = 0; i < values.length; i++) {
                prepared.setObject(i + 1, values[i]);
            }
            if (!statement.startsWith("SELECT")) {
                prepared.execute();
                return null;
            }
            java.sql.ResultSet rs = prepared.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the SELECT every 500 ms (at most 30 s) until it returns the expected value; returns the last value. */
    public static String await(String query, String expected) throws Exception {
        String value = null;
        for (int i = 0; i < 60 && !expected.equals(value); i++) {
            Thread.sleep(500);
            value = sql(query);
        }
        return value;
    }

    /** How many times the server log of run/datamanager holds the text. */
    public static int dataManagerLog(String text) throws Exception {
        int n = 0;
        java.io.File[] logs = new File("run/datamanager/logs").listFiles((d, name) -> name.startsWith("DM-S-"));
        for (File f : logs == null ? new File[0] : logs) {
            String log = new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1");
            for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) n++;
        }
        return n;
    }

    /** Waits (at most 30 s) until the server log of run/datamanager holds the text once more. */
    private static void awaitDataManagerLog(String text, int before) throws Exception {
        for (int i = 0; i < 300 && dataManagerLog(text) <= before; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Sends the feed's first frame (the market status at 09:30:00, 36 bytes) to the listener and
     * starts the DataManager of run/datamanager. Once it has logged in to the listener, the second
     * frame (the market tick at 09:30:01) brings it the market; returns when it has sent its
     * requests to the listener, so that the servers below it log in once it has the market.
     */
    public static Process startDataManager(java.io.OutputStream feed, byte[] data, String... args) throws Exception {
        int logins = dataManagerLog("Authenticated From DFM_LISTENER");
        int requests = dataManagerLog("Requests sent to the listener");
        feed.write(data, 0, 36);
        Process dataManager = start("run/datamanager", "com.pelrivo.regional.datamgr.DataManager", args);
        awaitDataManagerLog("Authenticated From DFM_LISTENER", logins);
        Thread.sleep(1000); // the listener takes the client as logged in just after its reply
        feed.write(data, 36, 36);
        awaitDataManagerLog("Requests sent to the listener", requests);
        return dataManager;
    }
}
