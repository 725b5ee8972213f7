package com.pelrivo.regional.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** A DataManager between a listener on the DFM feed and a connection manager, with the database. */
public class DataManagerTest {

    @Test
    public void relaysTheMarketAndPublishesTheDatabaseContent() throws Exception {
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        Programs.sql("INSERT INTO ESP_ANNOUNCEMENTS (EXCHANGECODE, SYMBOL, HEADING_1, HEADING_2, `TIMESTAMP`, `TIME`, REF_CODE) "
                + "VALUES ('TDWL', '1010', 'Dividend', 'Dividend', '2026-12-14 08:00:00', '2026-12-14 08:00:00', 'T1')"); // a second exchange's announcement
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            Process listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
            Process dataManager = null;
            try (Socket feedSocket = exchangeFeed.accept()) {
                dataManager = Programs.startDataManager(feedSocket.getOutputStream(), feed);
                try (Socket cm = Programs.login(9001, "22\u0002*\u001c20\u0002CM1\u001c23\u00029.0\u001c24\u00025\u001c25\u0002MAIN_CM")) {
                    assertTrue(Programs.lastReply, Programs.lastReply.startsWith("30\u00021"));
                    cm.getOutputStream().write("40\u000228\u0019DFM\n40\u000233\u0019DFM\n40\u000228\u0019TDWL\n".getBytes());
                    Thread.sleep(2000);
                    feedSocket.getOutputStream().write(feed, 72, feed.length - 72);
                    String frames = Programs.readFrames(cm, 10000);
                    assertTrue(frames, frames.contains("2\u00023\u001c6\u0002D\u001c5\u0002DFM\u001c1\u0002EMAAR")); // relay
                    assertTrue(frames, frames.contains("77\u0002AREUTERS\u0019D1001")); // news
                    assertTrue(frames, frames.contains("2\u000211\u001c5\u0002DFM") && frames.contains("Board meeting")); // announcement
                    assertTrue(frames, frames.contains("2\u0002107\u001c5\u0002DFM")); // VAS event
                    assertTrue(frames, frames.contains("1\u00021010")); // delayed TDWL snapshot from the price DB
                    // updated rows of both exchanges, the newer one on each side in turn: each exchange has its own time bound
                    String update = "UPDATE ESP_ANNOUNCEMENTS SET HEADING_1 = ?, `TIMESTAMP` = ? WHERE EXCHANGECODE = ?";
                    for (String[] round : new String[][] {{"Board moved", "09:02", "Dividend r1", "09:01"}, {"Board again", "09:03", "Dividend r2", "09:04"}}) {
                        Programs.sql(update, round[0], "2026-12-14 " + round[1], "DFM");
                        Programs.sql(update, round[2], "2026-12-14 " + round[3], "TDWL");
                        String updates = Programs.readFrames(cm, 12000);
                        assertTrue(updates, updates.contains(round[0]) && updates.contains(round[2]));
                    }
                    dataManager.getOutputStream().write("SET STATUS DFM 3\n".getBytes());
                    dataManager.getOutputStream().flush();
                    assertTrue(Programs.readFrames(cm, 5000).contains("\u0019A3"));
                    // every 10 minutes, while the market is not open, the day's trades go to the history DB as a zip
                    String trades = null;
                    for (int i = 0; i < 140 && trades == null; i++) {
                        Thread.sleep(5000);
                        trades = Programs.sql("SELECT No_Of_Trades FROM HIS_DAILY_TRADES_ZIPS WHERE Exchange = 'DFM' AND File_Name <> '20261213'");
                    }
                    assertEquals("2", trades);
                }
            } finally {
                if (dataManager != null) dataManager.destroyForcibly().waitFor();
                listener.destroyForcibly().waitFor();
            }
        } finally {
            Programs.sql("DELETE FROM ESP_ANNOUNCEMENTS WHERE EXCHANGECODE = 'TDWL'");
            Programs.sql("UPDATE ESP_ANNOUNCEMENTS SET HEADING_1 = 'Board meeting', `TIMESTAMP` = '2026-12-14 08:00:00' WHERE EXCHANGECODE = 'DFM'");
        }
    }
}
