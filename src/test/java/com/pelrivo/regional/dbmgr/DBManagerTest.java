package com.pelrivo.regional.dbmgr;

import static com.pelrivo.regional.Programs.await;
import static org.junit.Assert.assertEquals;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** A DBManager behind a DataManager and a listener on the DFM feed writes the market into the price DB. */
public class DBManagerTest {

    @Test
    public void feedEndsUpInThePriceDatabase() throws Exception {
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        Process listener = null, dataManager = null, dbManager = null, netMon = null;
        new File("target/netmon-dbm.txt").delete();
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-dbm.txt");
            listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
            try (Socket feedSocket = exchangeFeed.accept()) {
                OutputStream out = feedSocket.getOutputStream();
                dataManager = Programs.startDataManager(out, feed);
                dbManager = Programs.start("run/dbmanager", "com.pelrivo.regional.dbmgr.DBManager");
                Programs.connect(9022).close(); // the DB manager is up (its remote console)
                Thread.sleep(6000); // and logged in to the DataManager
                out.write(feed, 72, feed.length - 72);
                assertEquals("8.25", await("SELECT ROUND(LASTTRADEPRICE, 2) FROM ESP_TODAYS_SNAPSHOTS WHERE SYMBOL = 'EMAAR'", "8.25"));
                assertEquals("1000", await("SELECT QUANTITY FROM ESP_INTRADAY_TRADES WHERE SYMBOL = 'EMAAR'", "1000"));
                assertEquals("2", await("SELECT MARKETSTATUS FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = 'DFM'", "2"));
                byte[] update = "1=9;101=EMAAR;409=8.40;410=500;139=371;117=20261214094000;257=50500;258=416700;256=13".getBytes();
                out.write(new byte[]{0, 0, 0, (byte) update.length});
                out.write(update);
                assertEquals("8.40", await("SELECT ROUND(LASTTRADEPRICE, 2) FROM ESP_TODAYS_SNAPSHOTS WHERE SYMBOL = 'EMAAR'", "8.40"));
                dbManager.getOutputStream().write("USERS\n".getBytes()); // a console command on stdin
                dbManager.getOutputStream().flush();
                Thread.sleep(2000);
                String console = new String(Files.readAllBytes(Paths.get("run/dbmanager/run.out")), "ISO-8859-1");
                org.junit.Assert.assertTrue(console, console.contains("Listing connected users"));
                for (int round = 0; round < 2; round++) { // NetMon sees the DB manager, and again in full after a reconnect
                    String seen = "";
                    for (int i = 0; i < 40 && !seen.contains("cmpid=\"DBM1\""); i++) {
                        Thread.sleep(1000);
                        File file = new File("target/netmon-dbm.txt"); // the stand-in writes it at its first frame
                        seen = file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
                    }
                    org.junit.Assert.assertTrue(seen, seen.contains("cmpid=\"DBM1\"") && seen.contains("9\u0003DBM1\u001d") // CPU, disk
                            && seen.contains("8\u0003DBM1\u001d") && seen.matches("(?s).*7\u0003DBM1\u001d34\u0003\u0019A[^\n]*\u0019C"
                            + Runtime.getRuntime().availableProcessors() + "\u0019.*")); // this machine's computer figures
                    netMon.destroyForcibly().waitFor();
                    new File("target/netmon-dbm.txt").delete();
                    netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-dbm.txt");
                }
            }
        } finally {
            for (Process p : new Process[]{dbManager, dataManager, listener, netMon}) {
                if (p != null) p.destroyForcibly().waitFor();
            }
        }
    }
}
