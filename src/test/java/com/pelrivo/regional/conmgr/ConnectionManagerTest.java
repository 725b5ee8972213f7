package com.pelrivo.regional.conmgr;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.Test;

/** End users log in to a connection manager fed by a DataManager and a listener on the DFM feed. */
public class ConnectionManagerTest {

    private static final String LOGIN = "\u001c22\u0002*\u001c23\u00029.00.001\u001c24\u000230\u001c26\u0002EN\u001c150\u00022";

    @Test
    public void subscriptionIsCheckedAndAcceptedClientsGetTheMarket() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/pelrivo", "root", "")) {
            db.createStatement().execute("DELETE FROM SMM_USERS WHERE LOGIN_NAME = 'ALICE'");
            db.createStatement().execute("INSERT INTO SMM_USERS (LOGIN_NAME, PASSWORD) VALUES ('ALICE', UPPER(MD5('SECRET')))");
            db.createStatement().execute("INSERT INTO SMM_SUBSCRIPTIONS SELECT LOGIN_ID, 'DFM', NOW() + INTERVAL 30 DAY "
                    + "FROM SMM_USERS WHERE LOGIN_NAME = 'ALICE'");
        }
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        Process listener = null, dataManager = null, connectionManager = null;
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener");
            Socket feedSocket = exchangeFeed.accept();
            feedSocket.getOutputStream().write(feed, 0, 36);
            dataManager = Programs.start("run/datamanager", "com.pelrivo.regional.datamgr.DataManager");
            connectionManager = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");

            Programs.login(9006, "20\u0002demo\u001c21\u0002demo" + LOGIN).close(); // shipped user, expired
            assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00023\u001c32\u0002Subscription expired"));
            Programs.login(9006, "20\u0002alice\u001c21\u0002wrong" + LOGIN).close();
            assertTrue(Programs.lastReply, Programs.lastReply.contains("30\u00020\u001c32\u0002Invalid user name or password"));
            try (Socket client = Programs.login(9006, "20\u0002alice\u001c21\u0002secret" + LOGIN)) {
                String reply = Programs.lastReply;
                assertTrue(reply, reply.contains("30\u00021\u001c22\u0002") && reply.contains("\u001c33\u0002DFM,")
                        && reply.contains("\u001c38\u000229\u001c") && reply.contains("\u001c36\u00022"));
                client.getOutputStream().write("40\u000228\u0019DFM\n0\u0002ping\n".getBytes());
                Thread.sleep(1000);
                feedSocket.getOutputStream().write(feed, 36, feed.length - 36);
                String frames = Programs.readFrames(client, 8000);
                assertTrue(frames, frames.contains("0\u0002ping"));
                assertTrue(frames, frames.contains("\u001c1\u0002EMAAR\u001c") && frames.contains("\u001c1\u0002DIB\u001c"));
            }
            feedSocket.close();
        } finally {
            for (Process p : new Process[]{connectionManager, dataManager, listener}) {
                if (p != null) p.destroyForcibly().waitFor();
            }
        }
    }
}
