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
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Top brokers (99) of a connection manager fed through a DataManager by a listener on the IJSX feed, the one that carries brokers. */
public class TopBrokersTest {

    /** The broker codes of a 99 reply, in its order. */
    private static List<String> codes(String reply) {
        List<String> codes = new ArrayList<String>();
        for (String broker : reply.trim().split("\u0019")) {
            if (broker.contains("\u0018")) codes.add(broker.substring(0, broker.indexOf('\u0018')));
        }
        return codes;
    }

    @Test
    public void topBrokersAreTheTenBusiestOfTheFeedsTrades() throws Exception {
        File listenerRun = new File("target/brokers/listener/config"), dmRun = new File("target/brokers/dm/config");
        listenerRun.mkdirs();
        dmRun.mkdirs();
        Files.write(new File(listenerRun, "listener.ini").toPath(), (new String(Files.readAllBytes(Paths.get("run/listener/config/listener.ini")))
                .replace("EXCHANGE=DFM,D,AED", "EXCHANGE=IJSX,U,IDR").replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0")).getBytes());
        Files.write(new File(dmRun, "datamanager.ini").toPath(), new String(Files.readAllBytes(Paths.get("run/datamanager/config/datamanager.ini")))
                .replace("EXCHANGE_0=DFM", "EXCHANGE_0=IJSX").replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0").getBytes());
        // Market open, a stock, eleven brokers; trade i (100 * (i + 1) shares) is bought by B0i and sold by B(i+1).
        StringBuilder feed = new StringBuilder("JSX|20261215|093000|1|0|3|00\nJSX|20261215|093001|2|3|BBCA|EQ|0|x|x|x|x|1000000|00\n"
                + "JSX|20261215|093005|3|5|BBCA|RG|x|9000|9150|8975|9100|x|150000|1365000000|42|x|0|9025|9075|500|9100|800|00\n");
        for (int i = 0; i <= 10; i++) feed.append(String.format("JSX|20261215|093006|%d|4|B%02d|Broker %d|0|00\n", 4 + i, i, i));
        for (int i = 0; i < 10; i++) {
            feed.append(String.format("JSX|20261215|0931%02d|%d|2|0931%02d|0|BBCA|RG|%d|9100|%d|B%02d|D|B%02d|F|9075|500|9100|800|S1|B1|00\n",
                    i, 15 + i, i, 50 + i, 100 * (i + 1), i, i + 1));
        }
        sql("DELETE FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = 'IJSX'");
        sql("INSERT INTO ESP_EXCHANGEMASTER (EXCHANGE, EXCHANGECODE, DESCRIPTION, PARAMETERS, LAST_EOD_DATE, LAST_ACTIVE_DATE) "
                + "VALUES ('IJSX', 'U', 'Indonesia Stock Exchange', 'IJSX,Indonesia Stock Exchange,IDR,1', '2026-12-13', '2026-12-14')");
        ConnectionManagerTest.addSubscriber("BROKERWATCH", "PW");
        List<Process> programs = new ArrayList<Process>();
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            programs.add(Programs.start("target/brokers/listener", "com.pelrivo.regional.listener.Listener"));
            Socket feedSocket = exchangeFeed.accept();
            feedSocket.setSoTimeout(3000);
            try {
                if (feedSocket.getInputStream().read() < 0) feedSocket = exchangeFeed.accept(); // its first connect can fail before the login name is read
            } catch (java.net.SocketTimeoutException stillConnected) {
                // keep it
            }
            feedSocket.getOutputStream().write(feed.toString().getBytes());
            programs.add(Programs.start("target/brokers/dm", "com.pelrivo.regional.datamgr.DataManager"));
            programs.add(Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager"));
            String byVolume = "";
            for (int i = 0; i < 30 && !byVolume.contains("B09"); i++) {
                Thread.sleep(3000);
                try (Socket client = Programs.login(9006, "20\u0002brokerwatch\u001c21\u0002pw" + ConnectionManagerTest.LOGIN)) {
                    client.getOutputStream().write("99\u0002IJSX\u00194\n99\u0002IJSX\u00195\n99\u0002NOSUCH\u00194\n".getBytes());
                    String replies = Programs.readUntil(client, "99\u0002NOSUCH\u00194\n", 5000);
                    byVolume = replies.substring(replies.indexOf("99\u0002IJSX\u00194"), replies.indexOf("99\u0002IJSX\u00195"));
                    if (!byVolume.contains("B09")) continue;
                    String byFrequency = replies.substring(replies.indexOf("99\u0002IJSX\u00195"), replies.indexOf("99\u0002NOSUCH"));
                    assertEquals(byVolume, "[B09, B08, B07, B06, B05, B10, B04, B03, B02, B01]", codes(byVolume).toString());
                    assertTrue(byFrequency, codes(byFrequency).get(9).matches("B00|B10")); // they traded once, the others twice
                    assertTrue(replies, replies.endsWith("99\u0002NOSUCH\u00194\n")); // no such exchange: nothing
                }
            }
            assertTrue(byVolume, byVolume.contains("B09"));
        } finally {
            for (Process p : programs) p.destroyForcibly().waitFor();
            sql("DELETE FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = 'IJSX'");
        }
    }
}
