package com.pelrivo.regional;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servers started without -DLinuxServer open their status windows on an Xvfb display; the
 * WindowProbe agent in each reads the windows and works their menus.
 */
public class StatusWindowsTest {

    private static Process xvfb, listener, dataManager, connectionManager, dbManager;
    private static ServerSocket exchangeFeed;
    private static Socket feedSocket;
    private static String agent;

    @BeforeClass
    public static void startTheServersWithTheirWindows() throws Exception {
        xvfb = new ProcessBuilder("Xvfb", Programs.DISPLAY, "-screen", "0", "1280x1024x24").start(); // ends at once if it runs
        Thread.sleep(2000);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(new Attributes.Name("Premain-Class"), WindowProbe.class.getName());
        File jar = new File("target/probe.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            for (File f : new File("target/test-classes/com/pelrivo/regional").listFiles((d, n) -> n.startsWith("WindowProbe"))) {
                out.putNextEntry(new JarEntry("com/pelrivo/regional/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        agent = "-javaagent:" + jar.getAbsolutePath() + "=";
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        exchangeFeed = new ServerSocket(9200);
        listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM", agent + 9701);
        feedSocket = exchangeFeed.accept();
        dataManager = Programs.startDataManager(feedSocket.getOutputStream(), feed, agent + 9702);
        connectionManager = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager", agent + 9703);
        dbManager = Programs.start("run/dbmanager", "com.pelrivo.regional.dbmgr.DBManager", agent + 9704);
        feedSocket.getOutputStream().write(feed, 72, feed.length - 72);
    }

    @AfterClass
    public static void stopTheServers() throws Exception {
        for (Process p : new Process[]{dbManager, connectionManager, dataManager, listener, xvfb}) {
            if (p != null) p.destroyForcibly().waitFor();
        }
        feedSocket.close();
        exchangeFeed.close();
    }

    /** Sends one command to the probe in the program and returns the text of its windows. */
    static String probe(String host, int port, String command) throws Exception {
        try (Socket socket = Programs.connect(host, port)) {
            socket.getOutputStream().write((command + "\n").getBytes());
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    /** Reads the windows every second (at most 60 s) until their text matches the pattern; fails if it never does. */
    static String awaitText(String host, int port, String pattern) throws Exception {
        String text = "";
        for (int i = 0; i < 60 && !text.matches("(?s).*" + pattern + ".*"); i++) {
            Thread.sleep(1000);
            text = probe(host, port, "TEXT");
        }
        assertTrue(text, text.matches("(?s).*" + pattern + ".*"));
        return text;
    }

    /** The DataManager's count of frames received from the listener. */
    static int dataManagerReceived() throws Exception {
        String text = probe("127.0.0.1", 9702, "TEXT");
        return Integer.parseInt(text.replaceAll("(?s).*Received \\| (\\d+).*", "$1"));
    }

    /** How many times the server logs of the run folder hold the text. */
    static int serverLog(String runFolder, String text) throws Exception {
        int n = 0;
        for (File f : new File(runFolder, "logs").listFiles((d, name) -> name.contains("-S-"))) {
            String log = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
            for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) n++;
        }
        return n;
    }

    /** Help → About shows the about box with its heading; OK closes it. */
    static void assertAboutBox(int port, String heading) throws Exception {
        probe("127.0.0.1", port, "MENU Help/About");
        awaitText("127.0.0.1", port, "\\[About\\] " + heading);
        probe("127.0.0.1", port, "BUTTON OK");
    }

    @Test
    public void listenerWindowShowsTheFeedAndItsAdminMenuActs() throws Exception {
        String text = awaitText("127.0.0.1", 9701, "\\[DFM Listener-R\\].*Clients \\| 1 .*Received \\| [1-9].*Market Status \\| 2 ");
        assertTrue(text, text.contains("Market Date | 20261214"));
        int changed = serverLog("run/listener", "<MDS> Market Status has been changed Manually to 3");
        int sent = serverLog("run/listener", "<MDS> Sent full snapshot manually for DFM");
        probe("127.0.0.1", 9701, "MENU Admin/Change Market Status/Closed");
        awaitText("127.0.0.1", 9701, "Market Status \\| 3 ");
        assertTrue(serverLog("run/listener", "<MDS> Market Status has been changed Manually to 3") == changed + 1);
        Thread.sleep(6000); // the DataManager's window counts every 5 s
        int before = dataManagerReceived();
        Thread.sleep(6000);
        int idle = dataManagerReceived() - before; // what arrives anyway (pings)
        probe("127.0.0.1", 9701, "MENU Admin/Send Full Snapshot");
        Thread.sleep(6000);
        int snapshot = dataManagerReceived() - before - idle;
        assertTrue(snapshot + " frames, " + idle + " idle", snapshot > 2 * idle + 5);
        assertTrue(serverLog("run/listener", "<MDS> Sent full snapshot manually for DFM") == sent + 1);
        probe("127.0.0.1", 9701, "MENU File/Depth Info");
        awaitText("127.0.0.1", 9701, "\\[Depth Information Window\\]");
    }

    @Test
    public void dataManagerWindowCountsItsClientsAndShowsAbout() throws Exception {
        awaitText("127.0.0.1", 9702, "\\[Quotely DataManager-R\\].*Clients \\| 2 .*Received \\| [1-9].*DFM_LISTENER \\| 127.0.0.1");
        assertAboutBox(9702, "Quotely Regional DataManager");
    }

    @Test
    public void connectionManagerWindowCountsItsClientsAndSwitchesRemoteMode() throws Exception {
        com.pelrivo.regional.conmgr.ConnectionManagerTest.addSubscriber("WINDOW", "SECRET");
        try (Socket client = Programs.login(9006, "20\u0002window\u001c21\u0002secret" + com.pelrivo.regional.conmgr.ConnectionManagerTest.LOGIN)) {
            awaitText("127.0.0.1", 9703, "\\[Pelrivo CM-R\\].*\\[ 127.0.0.1 \\].*TWs \\| 1 ");
        }
        probe("127.0.0.1", 9703, "MENU File/Activate Remote CM");
        awaitText("127.0.0.1", 9703, "File/Activate Local CM");
        assertTrue(new String(Files.readAllBytes(Paths.get("run/conmanager/run.out"))).contains("<GUI> Activating Remote CM Functionality"));
        probe("127.0.0.1", 9703, "MENU File/Activate Local CM");
        awaitText("127.0.0.1", 9703, "File/Activate Remote CM");
    }

    @Test
    public void dbManagerWindowShowsItsStream() throws Exception {
        awaitText("127.0.0.1", 9704, "\\[Acme DBManager-R\\].*\\[ 127.0.0.1 \\].*Received \\| [1-9]");
        assertAboutBox(9704, "Acme Regional DBManager");
    }

    @Test
    public void siteConnectionManagerWindowShowsItsPathAndConfigureSavesTheIni() throws Exception {
        File run = new File("target/scm-window"); // a copy of run/scm, whose ini Configure rewrites
        for (String f : new String[]{"start.sh", "config/scm.ini", "config/vr.msf", "netmon/CM.xml", "images/main.gif"}) {
            new File(run, f).getParentFile().mkdirs();
            Files.copy(Paths.get("run/scm", f), new File(run, f).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        ProcessBuilder builder = new ProcessBuilder("bash", "start.sh", agent + 9705, "-cp", new File("target/classes").getAbsolutePath()
                + File.pathSeparator + System.getProperty("java.class.path")).directory(run).redirectErrorStream(true).redirectOutput(new File(run, "run.out"));
        builder.environment().put("DISPLAY", Programs.DISPLAY);
        Process scm = builder.start();
        try {
            awaitText("10.200.0.2", 9705, "\\[Pelrivo SCM-R 1.0.0 : CM1\\].*\\[ 10.200.0.1 \\].*Server ID \\| SCM1 \\| Path \\| CM1 ");
            probe("10.200.0.2", 9705, "MENU File/Configure");
            String text = awaitText("10.200.0.2", 9705, "\\[Pelrivo Server Configuration\\]");
            assertTrue(text, text.contains("| 10.200.0.1 |  |  |  | SCM1 |"));
            probe("10.200.0.2", 9705, "FIELD 1 10.200.0.1");
            Thread.sleep(500);
            probe("10.200.0.2", 9705, "BUTTON OK");
            Thread.sleep(2000);
            String ini = new String(Files.readAllBytes(new File(run, "config/scm.ini").toPath()));
            assertTrue(ini, ini.contains("SERVER_IP=10.200.0.1,10.200.0.1") && ini.contains("CM_ID=SCM1") && ini.contains("USE_PROXY=0"));
        } finally {
            scm.destroyForcibly().waitFor();
        }
    }

    @Test
    public void bahrainListenerWindowShowsItsPushLinkAndDebug() throws Exception {
        Process listener = null;
        try (ServerSocket exchange = new ServerSocket(9201); ServerSocket pelrivoServer = new ServerSocket(9210)) {
            listener = Programs.start("run/bselistener", "com.pelrivo.regional.listener.bahrain.BSEListener", "-DExchange=BSE", agent + 9706);
            try (Socket feed = exchange.accept(); Socket server = pelrivoServer.accept()) {
                feed.getOutputStream().write(Files.readAllBytes(Paths.get("run/listener/feeds/bse.feed")));
                awaitText("127.0.0.1", 9706, "\\[BSE Listener-R\\].*PELRIVO \\| Connected \\| Received \\| [1-9]");
                probe("127.0.0.1", 9706, "MENU File/Debug");
                String text = awaitText("127.0.0.1", 9706, "\\[Debug\\] Heap total");
                assertTrue(text, text.contains("[Debug] Heap total") && text.contains("AWT-EventQueue"));
            }
        } finally {
            if (listener != null) listener.destroyForcibly().waitFor();
        }
    }
}
