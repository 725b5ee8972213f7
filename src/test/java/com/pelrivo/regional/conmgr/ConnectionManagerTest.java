package com.pelrivo.regional.conmgr;

import static org.junit.Assert.assertEquals;
import static com.pelrivo.regional.Programs.sql;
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

/** End users of a connection manager fed by a DataManager and a listener on the DFM feed. */
public class ConnectionManagerTest {

    public static final String LOGIN = "\u001c22\u0002*\u001c23\u00029.00.001\u001c24\u000230\u001c26\u0002EN\u001c150\u00022";
    private static Process listener, dataManager, connectionManager, netMon, sso;
    private static ServerSocket exchangeFeed;
    private static Socket feedSocket;
    private static byte[] feed;


    /** A subscriber of the test's own, with a current subscription to DFM. */
    public static void addSubscriber(String login, String password) throws Exception {
        sql("DELETE FROM SMM_USERS WHERE LOGIN_NAME = ?", login);
        sql("INSERT INTO SMM_USERS (LOGIN_NAME, PASSWORD) VALUES (?, UPPER(MD5(?)))", login, password);
        sql("INSERT INTO SMM_SUBSCRIPTIONS SELECT LOGIN_ID, 'DFM', NOW() + INTERVAL 30 DAY FROM SMM_USERS WHERE LOGIN_NAME = ?", login);
    }

    static String field(String frame, String tag) {
        String rest = frame.substring(frame.indexOf("\u001c" + tag + "\u0002") + tag.length() + 2);
        return rest.substring(0, rest.indexOf('\u001c'));
    }

    /** Reads until the server closes the socket; a read time-out fails the test. */
    static void awaitClosed(Socket client, int millis) throws Exception {
        client.setSoTimeout(millis);
        try {
            while (client.getInputStream().read() >= 0) {
                // drain
            }
        } catch (java.net.SocketException closed) {
            // closed
        }
    }

    @BeforeClass
    public static void startTheServers() throws Exception {
        sql("REPLACE INTO ESP_INTRADAY_TRADES (EXCHANGE, SYMBOL, TRADE_TIME, PRICE, QUANTITY, SEQUENCE) VALUES "
                + "('DFM', 'DU', CONCAT(CURDATE(), ' 09:30:20'), 5.05, 500, 90001), ('DFM', 'DU', CONCAT(CURDATE(), ' 09:31:00'), 5.10, 2000, 90002)"); // today's trades
        feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        new File("target/netmon.txt").delete();
        netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon.txt");
        sso = Programs.start("target", "com.pelrivo.stub.SsoServer", "9500");
        exchangeFeed = new ServerSocket(9200);
        listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
        feedSocket = exchangeFeed.accept();
        dataManager = Programs.startDataManager(feedSocket.getOutputStream(), feed);
        connectionManager = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");
        feedSocket.getOutputStream().write(feed, 72, feed.length - 72); // the market, kept by the servers for the clients
    }

    @AfterClass
    public static void stopTheServers() throws Exception {
        for (Process p : new Process[]{connectionManager, dataManager, listener, netMon, sso}) {
            if (p != null) p.destroyForcibly().waitFor();
        }
        feedSocket.close();
        exchangeFeed.close();
    }

    @Test
    public void subscriptionIsCheckedAndAcceptedClientsGetTheMarket() throws Exception {
        addSubscriber("ALICE", "SECRET");
        Programs.login(9006, "20\u0002demo\u001c21\u0002demo" + LOGIN).close(); // shipped user, expired
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00023\u001c32\u0002Subscription expired"));
        Programs.login(9006, "20\u0002alice\u001c21\u0002wrong" + LOGIN).close();
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00020\u001c32\u0002Invalid user name or password"));
        String net = "\u001c22\u0002NET1\u001c23\u00029.00.001\u001c24\u000216\u001c26\u0002EN\u001c150\u00022"; // a Net user and its web session
        Programs.login(9006, "20\u0002alice\u001c21\u0002wrong" + net.replace("NET1", "NET0")).close();
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00020\u001c"));
        sql("REPLACE INTO S15_USR_SESSIONS (S15_SESSION_ID, S15_LOGIN_ID) SELECT 'NET1', LOGIN_ID FROM SMM_USERS WHERE LOGIN_NAME = 'ALICE'");
        Programs.login(9006, "20\u0002alice\u001c21\u0002secret" + net).close();
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c22\u0002NET1\u001c"));
        try (Socket client = Programs.login(9006, "20\u0002alice\u001c21\u0002secret" + LOGIN)) {
            String reply = Programs.lastReply;
            assertTrue(reply, reply.contains("30\u00021\u001c22\u0002") && reply.contains("\u001c33\u0002DFM,")
                    && reply.contains("\u001c38\u000229\u001c") && reply.contains("\u001c36\u00022"));
            client.getOutputStream().write("40\u000228\u0019DFM\n0\u0002ping\n".getBytes());
            String frames = "";
            for (int i = 0; i < 3 && !frames.contains("\u001c1\u0002DIB\u001c"); i++) frames += Programs.readFrames(client, 8000);
            assertTrue(frames, frames.contains("0\u0002ping"));
            assertTrue(frames, frames.contains("\u001c1\u0002EMAAR\u001c") && frames.contains("\u001c1\u0002DIB\u001c"));
        }
    }

    @Test
    public void sessionsPasswordsBroadcastsAndKilledUsers() throws Exception {
        addSubscriber("BOB", "BOBPW");
        Socket client = Programs.login(9006, "20\u0002bob\u001c21\u0002bobpw" + LOGIN);
        String sid = field(Programs.lastReply, "22");
        String loginId = field(Programs.lastReply, "35");
        client.getOutputStream().write(("113\u0002" + loginId + "\n61\u0002" + sid + "\u0018bobpw\u0018newpw\n").getBytes());
        sql("INSERT INTO NM_BROADCAST_MESSAGES (Message_1, Message_2, ExpDate, DestComp, MsgType) "
                + "VALUES ('Market opens late', 'Market opens late', 20301231, '*', 2)");
        String frames = "";
        for (int i = 0; i < 3 && !frames.contains("Market opens late"); i++) frames += Programs.readFrames(client, 6000);
        assertTrue(frames, frames.contains("113\u0002DFM,2"));
        assertEquals("1", sql("SELECT PASSWORD = UPPER(MD5('NEWPW')) FROM SMM_USERS WHERE LOGIN_NAME = 'BOB'"));
        assertTrue(frames, frames.contains("85\u0002") && frames.contains("\u0019Market opens late\u0019"));
        client.getOutputStream().write(("62\u0002" + sid + "\u001930\u0019" + loginId + "\n").getBytes());
        Thread.sleep(1500);
        assertEquals("0", sql("SELECT S15_ISVALID FROM S15_USR_SESSIONS WHERE S15_SESSION_ID = ?", sid));

        client = Programs.login(9006, "20\u0002bob\u001c21\u0002newpw" + LOGIN);
        sql("UPDATE S15_USR_SESSIONS SET S15_MARKED_FOR_KILL = 1 WHERE S15_SESSION_ID = ?", field(Programs.lastReply, "22"));
        awaitClosed(client, 25000); // the connection manager closes the killed session
    }

    @Test
    public void healthMonitorAndConsoleAnswer() throws Exception {
        try (Socket monitor = Programs.connect(9016)) {
            monitor.getOutputStream().write("x\n".getBytes());
            assertTrue(Programs.readUntil(monitor, "x\n", 5000).contains("x\n")); // echoed
        }
        connectionManager.getOutputStream().write("USERS\n".getBytes());
        connectionManager.getOutputStream().flush();
        Thread.sleep(2000);
        String out = new String(Files.readAllBytes(Paths.get("run/conmanager/run.out")));
        assertTrue(out, out.contains("Listing connected users"));
    }

    @Test
    public void netMonSeesTheServersBroadcastsAndKicksAUser() throws Exception {
        addSubscriber("CAROL", "CAROLPW");
        Socket client = Programs.login(9006, "20\u0002carol\u001c21\u0002carolpw" + LOGIN);
        String seen = "";
        for (int i = 0; i < 30 && !(seen.contains("cmpid=\"CM1\"") && seen.contains("cmpid=\"DM1\"")); i++) {
            Thread.sleep(1000);
            seen = new String(Files.readAllBytes(Paths.get("target/netmon.txt")));
        }
        assertTrue(seen, seen.contains("cmpid=\"CM1\"") && seen.contains("cmpid=\"DM1\"") && seen.contains("cmpid=\"LSTNR_DFM\""));
        assertTrue(seen, seen.contains("\u0019A" + java.net.InetAddress.getLocalHost().getHostName() + "\u0019")); // computer frame
        netMon.getOutputStream().write("101;127.0.0.1;9001;CM1\n".getBytes());
        netMon.getOutputStream().flush();
        Thread.sleep(7000);
        String log = new String(Files.readAllBytes(new File("run/conmanager/logs").listFiles((d, n) -> n.startsWith("CM-S-"))[0].toPath()));
        assertTrue(log, log.contains("COMPONENT_RECONNECT request from Net Mon Server") // dropped, then logged in again
                && log.substring(log.indexOf("COMPONENT_RECONNECT")).contains("Authenticated From DATAMANAGER"));
        // broadcast; restart of another component, whose 89 frame goes on to the clients
        netMon.getOutputStream().write("103;7|Net mon says hi|Net mon says hi|20301231|*|2\n100;SCM9\n".getBytes());
        netMon.getOutputStream().flush();
        String frames = Programs.readFrames(client, 5000);
        assertTrue(frames, frames.contains("85\u0002") && frames.contains("Net mon says hi") && frames.contains("89\u0002SCM9"));
        netMon.getOutputStream().write("104;carol\n".getBytes());
        netMon.getOutputStream().flush();
        awaitClosed(client, 10000); // the connection manager closes the kicked user
    }

    @Test
    public void contentRequestsAreAnsweredFromTheDatabase() throws Exception {
        addSubscriber("DAVE", "DAVEPW");
        try (Socket client = Programs.login(9006, "20\u0002dave\u001c21\u0002davepw" + LOGIN)) {
            client.getOutputStream().write(("63\u0002EMAAR\u0019r1\u0019DFM\u0019EN\n63\u0002NOSUCH\u0019r2\u0019*\u0019EN\n"
                    + "76\u0002DFM\u0019EMAAR\n60\u0002DFM\u00191\u0019EN\n82\u0002DFM\u00191\u0019EN\n"
                    + "69\u0002*\u00191\u0019emaar\u00190\u00190\u0019EN\n67\u00020\u0019DFM\u0019EMAAR\u001920261201\u001920261231\u00190\u0019EN\n65\u0002DFM\n"
                    + "90\u0002DFM\n91\u0002DFM\n102\u0002DFM\u0019EMAAR\u0019EN\n101\u0002DFM\u00192\u00191\u0019EN\n"
                    + "77\u0002REUTERS\u00191\n78\u0002REUTERS\u00191001\n79\u0002REUTERS\u00191001\u0019EN\n79\u0002REUTERS\u00199999\u0019EN\n"
                    + "83\u0002DFM\u0019EMAAR\u00190\n84\u0002DFM\u0019\u0019\u0019sales\u001920261201\u001920261231\u00190\u0019r84\n"
                    + "84\u0002DFM\u0019\u0019\u0019nosuch\u001920261201\u001920261231\u00190\u0019r85\n50\u0002DFM\u001920261201\n501\u0002DFM\n"
                    + "69\u0002*\u0019x\u0019emaar\u00190\u00190\u0019EN\n67\u00020\u0019DFM\u0019EMAAR\u00192026-12-01\u001920261231\u00190\u0019EN\n").getBytes());
            String frames = Programs.readFrames(client, 4000);
            assertTrue(frames, frames.contains("63\u0002r1\u0019DFM\u0018EMAAR\u00180\u0018\u0018Emaar Properties\u0018REAL ESTATE\u0018AED\u0018D\u0018EMAAR\n"));
            assertTrue(frames, frames.contains("63\u0002r2\n")); // unknown symbol: no record
            assertTrue(frames, frames.contains("76\u0002DFM\u0019EMAAR\u0019"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("Emaar Properties develops real estate in Dubai.") + "\u0003"));
            String body = "The board meets on 20 December."; // announcement 1, from the price DB's view and the content DB
            assertTrue(frames, frames.contains("60\u0002DFM\u00191\u0019" + com.pelrivo.regional.utils.UnicodeToNative.getUnicodeString(body) + "\n"));
            assertTrue(frames, frames.contains("82\u0002DFM\u00191\u0019" + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString(body)));
            assertTrue(frames, frames.contains("67\u00021\u00190\u0019DFM\u0018EMAAR\u0018Emaar Properties\u00181\u0018")
                    && frames.contains("\u0018Board meeting\u0018EN\u00180\n")); // announcement search
            assertTrue(frames, frames.contains("\u001920261213.zip\u0018143")); // daily trades files, from the history DB
            assertTrue(frames, frames.contains("90\u0002DFM\u0019093") && frames.contains("91\u0002DFM\u0019")); // market time, latency
            assertTrue(frames, frames.contains("102\u0002DFM\u0019EMAAR\u0019EN\u00191\u00192\u00181\u0018"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("Annual general meeting") + "\u0018")
                    && frames.contains("101\u0002DFM\u00192\u00191\u0019EN\u0019"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("AGM of shareholders"))); // VAS events from the DataManager
            assertTrue(frames, frames.contains("69\u00020\u0019DFM\u0018EMAAR\u00180\u0018\u0018Emaar Properties\u0018REAL ESTATE\u0018AED\u0018D\u0018EMAAR\n"));
            assertTrue(frames, frames.contains("69\u00020\n") && frames.contains("67\u00020\u00190\n")); // a search type or date that does not parse: no result
            String headline = com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("Emaar sales rise");
            assertTrue(frames, frames.contains("77\u0002AREUTERS\u0019D1001\u0019g0\u0019KDFM\u0019BEMAAR\u0019G" + headline)); // from the DataManager
            assertTrue(frames, frames.contains("78\u0002REUTERS\u00191001\u0019Emaar reported higher sales.\n") && frames.contains("79\u0002REUTERS\u00191001\u0019EN\u0019"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("Emaar reported higher sales.") + "\n"));
            assertTrue(frames, frames.contains("79\u0002REUTERS\u00199999\u0019EN\u0019"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString(" ") + "\n")); // unknown news: a blank body
            assertTrue(frames, frames.contains("83\u0002DFM\u0019EMAAR\u00190\u00190\u0019D1001\u0018E202612140800\u0018FEN\u0018KDFM\u0018G" + headline));
            assertTrue(frames, frames.contains("84\u0002r84\u00180\u0019DFM\u0018EMAAR\u00181001\u0018202612140800\u0018EN\u0018" + headline)
                    && frames.contains("84\u0002r85\u00180\n")); // news search, and one that finds nothing
            assertTrue(frames, frames.contains("50\u0002DFM\u001920261213\u001951,20261213.zip,") // history and intraday file lists
                    && frames.contains("501\u0002DFM\u001920261213\u0019"));
            String top = ""; // the DataManager sends its top stocks once a minute
            for (int i = 0; i < 15 && !top.contains("\u0019DEWA\u0018"); i++) {
                client.getOutputStream().write("64\u0002DFM\u00191\u0019ALL\n".getBytes());
                top = Programs.readFrames(client, 5000);
            }
            assertTrue(top, top.contains("64\u0002DFM\u00191\u0019ALL\u0019") && top.contains("\u0019DEWA\u0018") && top.contains("\u0019SALIK\u0018"));
        }
        try (Socket backlog = Programs.login(9005, "22\u0002x\u001c24\u00021")) { // stock reports, corporate actions, calendar
            backlog.getOutputStream().write(("202\u0002DFM\u0019EMAAR\n205\u0002DFM\u0019EMAAR\u00190\u001920261201\u001920261231\u00190\n"
                    + "206\u00021\n207\u00021\n65\u0002DFM\u001920261213.zip\n"
                    + "72\u00029.00.002\u00190\n513\u00029.00.002\u00190\n517\u0002DFM\n56\u00020\u0019EN\n208\u0002DFM\u00190\u0019EN\n70\u0002DFM\n51\u0002DFM\u001920261213.zip\n"
                    + "508\u0002DFM\u001920261201\n512\u0002DFM\u00190\n507\u0002DFM\u001920261201\n").getBytes()); // autoupdates: productupdates/tw and the DB's twv9
            String answers = Programs.readFrames(backlog, 4000);
            assertTrue(answers, answers.contains("202\u0002DFM\u0019EMAAR\u0019Annual report 2025\u00181\u0018reports/EMAAR-2025.pdf\u0019\u0003"));
            assertTrue(answers, answers.contains("205\u00021\u00190\u0019DFM\u0018EMAAR\u00181\u00182\u0018"));
            assertTrue(answers, answers.contains("206\u0002\u00192\u001820261215\u0018EMAAR\u0018EMAAR\u0018Emaar Properties\u0018"));
            assertTrue(answers, answers.contains("207\u00021\u0019"
                    + com.pelrivo.regional.utils.UnicodeToNative.getCompressedUnicodeString("DFM holiday on 2 December.") + "\u0003"));
            assertTrue(answers, answers.contains("DFM EMAAR 20261214093015 8.25 1000\n")); // the daily trades zip, unpacked
            assertTrue(answers, answers.contains("Trading client update 9.00.002\n") && answers.contains("Trading client v9 update 9.00.002\n"));
            assertTrue(answers, answers.contains("20261213\u001c1000\u001c800\u001c200\r\n") // investor history (CSV_INVESTOR_HISTORY)
                    && answers.contains("20261213\u001c500\u001c700\u001c-200\r\n"));
            assertTrue(answers, answers.contains("MARKET_OPEN=Market open\n") // property files of zipfiles/propertyfiles
                    && answers.contains("DFM=Dubai Financial Market\n"));
            for (int i = 0; i < 5 && !answers.contains("DU,5.1,2500,2\u001e"); i++) { // once in a CI run the batch's 70 came back empty
                backlog.getOutputStream().write("70\u0002DFM\n".getBytes());
                answers += Programs.readFrames(backlog, 2000);
            }
            assertTrue(answers, answers.contains("DU,5.1,2500,2\u001e")); // trade summary (ESP_GET_TODAYS_TRADES_SUMMARY)
            assertTrue(answers, answers.contains("20261213,8.10,8.30,8.05,8.20,1500000\n")); // archive of zipfiles/archives/dfm
            assertTrue(answers, answers.contains("508\u0002DFM\u001920261213\u001951,20261213.zip,")); // the advanced history list
            assertTrue(answers, answers.contains("507\u0002DFM\u001920261213\u0019129,avgintradayvolume,179,20261214")); // average intraday volumes
            assertTrue(answers, answers.contains("DIB,20261213,6.00,6.10,5.95,6.05,800000\n")); // symbol history (HIS_TRANSACTION_ZIP type 12)
        }
    }

    @Test
    public void utilityManagerContentReachesTheClientsThatAskForIt() throws Exception {
        addSubscriber("MIKE", "MIKEPW");
        Process um = Programs.start("run/utilitymanager", "com.pelrivo.regional.utilitymanager.UtilityManager");
        try (Socket client = Programs.login(9006, "20\u0002mike\u001c21\u0002mikepw" + LOGIN)) {
            client.getOutputStream().write("40\u000228\u0019DFM\n219\u0002DFM\n".getBytes());
            String out = "";
            for (int i = 0; i < 30 && !out.contains("User : CM1"); i++) { // the CM connects to the UtilityManager every 5 s
                um.getOutputStream().write("USERS\n".getBytes());
                um.getOutputStream().flush();
                Thread.sleep(1000);
                out = new String(Files.readAllBytes(Paths.get("run/utilitymanager/run.out")));
            }
            assertTrue(out, out.contains("User : CM1"));
            sql("REPLACE INTO VAS_FINANCIAL_CALENDAR VALUES (?, 'DFM', 'DIB', NOW())", 16);
            String frames = "";
            for (int i = 0; i < 4 && !frames.contains("\u0019]2|16"); i++) {
                client.getOutputStream().write("0\u0002ping\n".getBytes());
                frames += Programs.readFrames(client, 5000);
            }
            assertTrue(frames, frames.contains("\u001c1\u0002DIB\u001c10\u00020\u001c3\u0002\u0019]2|16\n"));
        } finally {
            um.destroyForcibly().waitFor();
        }
    }

    @Test
    public void aRemoteCMForwardsLoginsToTheMainCM() throws Exception {
        addSubscriber("IVAN", "IVANPW");
        Process remoteCM = Programs.start("run/remotecm", "com.pelrivo.regional.conmgr.ConnectionManager", "-DRemoteCM");
        try {
            assertEquals("1", Programs.await("SELECT COUNT(*) FROM S15_USR_SESSIONS s JOIN SMM_SERVERS v ON v.LOGIN_ID = s.S15_LOGIN_ID"
                    + " WHERE v.LOGIN_NAME = 'RCM1' AND s.S15_ISVALID = 1", "1")); // the remote CM's own login to the main CM
            Thread.sleep(1000);
            Programs.login(9106, "20\u0002ivan\u001c21\u0002wrong" + LOGIN).close();
            assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00020\u001c32\u0002Invalid user name or password"));
            try (Socket client = Programs.login(9106, "20\u0002ivan\u001c21\u0002ivanpw" + LOGIN)) {
                assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c") && Programs.lastReply.contains("\u001c28\u0002RCM1\u001c"));
                client.getOutputStream().write("40\u000228\u0019DFM\n0\u0002ping\n".getBytes());
                String frames = Programs.readFrames(client, 6000);
                assertTrue(frames, frames.contains("\u001c1\u0002EMAAR\u001c") && frames.contains("0\u0002ping")); // its own DataManager link
            }
        } finally {
            remoteCM.destroyForcibly().waitFor();
        }
    }

    @Test
    public void anIdleClientIsClosedAfterTheClientTimeOut() throws Exception {
        addSubscriber("JUDY", "JUDYPW");
        Socket client = Programs.login(9006, "20\u0002judy\u001c21\u0002judypw" + LOGIN);
        long start = System.currentTimeMillis();
        awaitClosed(client, 90000); // CLIENT_TIME_OUT=60 in run/conmanager; it sends no heartbeat
        long idle = System.currentTimeMillis() - start;
        assertTrue("closed after " + idle + " ms", idle > 55000 && idle < 80000);
    }

    @Test
    public void ssoLoginsAreDecryptedByTheSSOServer() throws Exception {
        addSubscriber("KARL", "KARLPW");
        addSubscriber("LENA", "LENA"); // institution 2 logs in with the login as password
        String sso = "\u001c9\u00021\u001c92\u0002";
        String karl = java.util.Base64.getEncoder().encodeToString("karl".getBytes());
        Programs.login(9006, "20\u0002" + karl + "\u001c21\u0002karlpw" + LOGIN + sso + "1").close(); // institution 1: the login
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c") && Programs.lastReply.contains("\u001c20\u0002karl"));
        String lena = java.util.Base64.getEncoder().encodeToString("lena\u00021765700000000\u0002TRS1".getBytes());
        Programs.login(9006, "20\u0002" + lena + "\u001c21\u0002x" + LOGIN + sso + "2").close(); // institution 2: login, time, session
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c"));
        addSubscriber("MARA", "MARA");
        lena = java.util.Base64.getEncoder().encodeToString("lena\u00021765700000001\u0002TRS2".getBytes());
        Programs.login(9006, "20\u0002" + lena + "\u001c21\u0002x" + LOGIN + sso + "2").close(); // her next login
        String mara = java.util.Base64.getEncoder().encodeToString("mara\u00021765600000000\u0002TRS3".getBytes());
        Programs.login(9006, "20\u0002" + mara + "\u001c21\u0002x" + LOGIN + sso + "2").close(); // another user's first, with an earlier time
        assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c"));
        Programs.login(9006, "20\u0002%%%\u001c21\u0002karlpw" + LOGIN + sso + "1").close(); // a token the SSO server cannot decode
        assertTrue(Programs.lastReply, !Programs.lastReply.contains("30\u00021\u001c"));
        try (Socket first = Programs.login(9006, "20\u0002karl\u001c21\u0002karlpw" + LOGIN)) { // other institutions: a live session
            String sid = field(Programs.lastReply, "22");
            Programs.login(9006, "20\u0002" + sid + "\u00020\u0002KARL\u001c21\u0002x" + LOGIN + sso + "3").close();
            assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00021\u001c22\u0002" + sid + "\u001c"));
        }
        Programs.login(9006, "20\u0002nosuch\u00020\u0002KARL\u001c21\u0002x" + LOGIN + sso + "3").close();
        assertTrue(Programs.lastReply, !Programs.lastReply.contains("30\u00021\u001c"));
    }

    @Test
    public void aCMExitsAtItsDailyDownTime() throws Exception {
        File run = new File("target/cm-downtime"); // run/remotecm's settings (its own ports), down from this minute to 23:59
        new File(run, "config").mkdirs();
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        Files.write(new File(run, "config/conmanager.ini").toPath(), new String(Files.readAllBytes(Paths.get("run/remotecm/config/conmanager.ini")))
                .replace("DOWN_HOUR=23", "DOWN_HOUR=" + now.get(java.util.Calendar.HOUR_OF_DAY))
                .replace("DOWN_MINUTES=59", "DOWN_MINUTES=" + now.get(java.util.Calendar.MINUTE))
                .replace("UP_HOUR=0", "UP_HOUR=23").replace("UP_MINUTES=0", "UP_MINUTES=59").getBytes());
        Process cm = Programs.start(run.getPath(), "com.pelrivo.regional.conmgr.ConnectionManager");
        assertTrue(cm.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(new File(run, "run.out").toPath()));
        assertTrue(out, out.contains("Shutting Down Server from RestartTimer"));
    }
}
