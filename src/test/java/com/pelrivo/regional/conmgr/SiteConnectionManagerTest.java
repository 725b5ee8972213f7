package com.pelrivo.regional.conmgr;

import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A site connection manager, started by run/scm/start.sh in its own network namespace (10.200.0.2), in front of
 * a connection manager fed by a DataManager and a listener on the DFM feed.
 */
public class SiteConnectionManagerTest {

    private static final String SCM = "10.200.0.2";
    private static final String LOGIN = "\u001c22\u0002*\u001c23\u00029.00.001\u001c24\u000230\u001c26\u0002EN\u001c150\u00022";
    private static Process listener, dataManager, connectionManager, scm, netMon;
    private static ServerSocket exchangeFeed;
    private static Socket feedSocket;

    @BeforeClass
    public static void startTheServers() throws Exception {
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        new File("target/netmon-scm.txt").delete();
        netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-scm.txt");
        exchangeFeed = new ServerSocket(9200);
        listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
        feedSocket = exchangeFeed.accept();
        dataManager = Programs.startDataManager(feedSocket.getOutputStream(), feed);
        connectionManager = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");
        feedSocket.getOutputStream().write(feed, 72, feed.length - 72);
        scm = new ProcessBuilder("bash", "start.sh", "-DLinuxServer", "-cp", new File("target/classes").getAbsolutePath()
                + File.pathSeparator + System.getProperty("java.class.path")).directory(new File("run/scm"))
                .redirectErrorStream(true).redirectOutput(new File("run/scm/run.out")).start();
    }

    @AfterClass
    public static void stopTheServers() throws Exception {
        for (Process p : new Process[]{scm, connectionManager, dataManager, listener, netMon}) {
            if (p != null) p.destroyForcibly().waitFor();
        }
        feedSocket.close();
        exchangeFeed.close();
    }

    @Test
    public void loginsAreForwardedToTheConnectionManager() throws Exception {
        assertEquals("1", Programs.await("SELECT COUNT(*) FROM S15_USR_SESSIONS s JOIN SMM_SERVERS v ON v.LOGIN_ID = s.S15_LOGIN_ID"
                + " WHERE v.LOGIN_NAME = 'SCM1' AND s.S15_ISSCM = 1 AND s.S15_ISVALID = 1", "1")); // the SCM's own login
        ConnectionManagerTest.addSubscriber("GRACE", "GRACEPW");
        Programs.login(SCM, 9006, "20\u0002grace\u001c21\u0002wrong" + LOGIN).close();
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00020\u001c32\u0002Invalid user name or password"));
        Programs.login(SCM, 9006, "20\u0002grace\u001c21\u0002gracepw" + LOGIN).close();
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c") && Programs.lastReply.contains("\u001c28\u0002CM1|SCM1\u001c"));
    }

    @Test
    public void marketRequestsAndFilesComeThroughTheSiteConnectionManager() throws Exception {
        ConnectionManagerTest.addSubscriber("HEIDI", "HEIDIPW");
        try (Socket client = Programs.login(SCM, 9006, "20\u0002heidi\u001c21\u0002heidipw" + LOGIN)) {
            client.getOutputStream().write("40\u000228\u0019DFM\n0\u0002ping\n63\u0002EMAAR\u0019r1\u0019DFM\u0019EN\n".getBytes());
            String frames = Programs.readFrames(client, 8000);
            assertTrue(frames, frames.contains("\u001c1\u0002EMAAR\u001c") && frames.contains("\n0\u0002ping\n"));
            assertTrue(frames, frames.contains("63\u0002r1\u0019DFM\u0018EMAAR\u00180\u0018\u0018Emaar Properties\u0018")); // answered by the CM
        }
        String answers = ""; // the SCM serves the archive once its file downloader has fetched it from the CM
        for (int i = 0; i < 20 && !answers.contains("20261213,8.10,8.30,8.05,8.20,1500000\n"); i++) {
            try (Socket backlog = Programs.login(SCM, 9005, "22\u0002x\u001c24\u00021")) {
                backlog.getOutputStream().write("51\u0002DFM\u001920261213.zip\n".getBytes());
                answers = Programs.readFrames(backlog, 2000);
            }
        }
        assertTrue(answers, answers.contains("20261213,8.10,8.30,8.05,8.20,1500000\n"));
        assertTrue(new File("run/scm/zipfiles/trades/dfm/20261213.zip").exists()); // the daily trades zip, fetched too
    }

    @Test
    public void netMonFramesGoUpstreamAsTag93AndTheTerminalRequestComesDown() throws Exception {
        String seen = "";
        for (int i = 0; i < 60 && !seen.contains("cmpid=\"SCM1\""); i++) {
            Thread.sleep(1000);
            seen = new String(Files.readAllBytes(Paths.get("target/netmon-scm.txt")), "ISO-8859-1");
        }
        assertTrue(seen, seen.contains("cmpid=\"SCM1\"") && seen.contains("\u0003SCM1\u001d"));
        for (int i = 0; i < 10 && !seen.contains("6\u0003SCM1\u001d"); i++) { // the SCM fills its terminal data every 21 s
            netMon.getOutputStream().write("109;SCM1\n".getBytes()); // NetMon asks the SCM for its terminal data
            netMon.getOutputStream().flush();
            Thread.sleep(5000);
            seen = new String(Files.readAllBytes(Paths.get("target/netmon-scm.txt")), "ISO-8859-1");
        }
        assertTrue(seen, seen.contains("6\u0003SCM1\u001d"));
    }

    @Test
    public void aConsoleOnTheCMRunsCommandsOnTheSCMThroughConnect() throws Exception {
        File run = new File("target/run-testclient-scm");
        run.mkdirs();
        Programs.await("SELECT COUNT(*) FROM S15_USR_SESSIONS s JOIN SMM_SERVERS v ON v.LOGIN_ID = s.S15_LOGIN_ID"
                + " WHERE v.LOGIN_NAME = 'SCM1' AND s.S15_ISSCM = 1 AND s.S15_ISVALID = 1", "1"); // the SCM is the CM's client
        Programs.connect(9020).close(); // the CM's remote console
        StringBuilder big = new StringBuilder(); // a log the SCM sends back in several 1024-byte chunks
        java.util.Random random = new java.util.Random(7);
        while (big.length() < 6000) big.append((char) (' ' + random.nextInt(95)));
        Files.write(Paths.get("run/scm/logs/big.txt"), big.toString().getBytes("ISO-8859-1"));
        Process client = Programs.start(run.getPath(), "com.pelrivo.regional.xremote.remote.TestClient", "127.0.0.1", "9020");
        try {
            for (String command : new String[]{"connect SCM1:server name", "connect NOSUCH:heap", "connect SCM1:get log big.txt", "connect SCM1:get log nosuch.txt",
                    "connect SCM1:factor array"}) {
                client.getOutputStream().write((command + "\n").getBytes());
                client.getOutputStream().flush();
                Thread.sleep(3000);
            }
            String out = new String(Files.readAllBytes(new File(run, "run.out").toPath()), "ISO-8859-1");
            assertTrue(out, out.contains("IN << <RP>!--Reply Returned Successfully--! \nIN << Server SCM1 (type 8)")); // run on the SCM
            assertTrue(out, out.contains("IN << <RP>The Client is not availble at the time try again later")); // no such hop
            assertTrue(out, out.contains("IN << " + big + "\n")); // the file, joined from its R chunks, byte for byte
            assertTrue(out, out.contains("IN << File not found : NOSUCH.TXT"));
            assertTrue(out, out.contains("IN << Invalid exchange [ARRAY]")); // a reply's own letters stay as they are
        } finally {
            client.destroyForcibly().waitFor();
        }
    }

    @Test
    public void consoleCommandsAnswer() throws Exception {
        scm.getOutputStream().write("USERS\n".getBytes());
        scm.getOutputStream().flush();
        Thread.sleep(2000);
        String out = new String(Files.readAllBytes(Paths.get("run/scm/run.out")), "ISO-8859-1");
        assertTrue(out, out.contains("Listing connected users"));
    }

    @Test
    public void remoteDBManagerWritesTheStreamAndTheSymbolMasterIntoThePriceDatabase() throws Exception {
        sql("DELETE FROM ESP_TODAYS_SNAPSHOTS WHERE SYMBOL = 'EMAAR'");
        sql("DELETE FROM ESP_SYMBOLMAP WHERE Symbol = 'DIB'");
        sql("DELETE FROM ESP_INTRADAY_TRADES WHERE SYMBOL = 'EMAAR'");
        Process rdbm = Programs.start("run/remotedbmanager", "com.pelrivo.regional.dbmgr.RemoteDBManager");
        try {
            String price = "SELECT ROUND(LASTTRADEPRICE, 2) FROM ESP_TODAYS_SNAPSHOTS WHERE SYMBOL = 'EMAAR'";
            assertEquals("8.25", Programs.await(price, "8.25")); // the snapshot through the SCM
            assertEquals("1000", Programs.await("SELECT SUM(QUANTITY) FROM ESP_INTRADAY_TRADES WHERE SYMBOL = 'EMAAR'", "1000")); // its trade
            byte[] update = "1=9;101=EMAAR;409=8.40;410=500;139=371;117=20261214094000;257=50500;258=416700;256=13".getBytes();
            feedSocket.getOutputStream().write(new byte[]{0, 0, 0, (byte) update.length});
            feedSocket.getOutputStream().write(update);
            assertEquals("8.40", Programs.await(price, "8.40"));
            assertEquals("DFM D Dubai Islamic Bank BANKS", Programs.await("SELECT CONCAT_WS(' ', Exchange, ExchangeCode, SYMBOLDESCRIPTION_1, SECTOR)"
                    + " FROM ESP_SYMBOLMAP WHERE Symbol = 'DIB'", "DFM D Dubai Islamic Bank BANKS")); // from the CM's stock master, run/conmanager/zipfiles/stockmaster
        } finally {
            rdbm.destroyForcibly().waitFor();
        }
    }
}
