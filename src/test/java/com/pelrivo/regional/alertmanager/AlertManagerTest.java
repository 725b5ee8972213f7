package com.pelrivo.regional.alertmanager;

import static org.junit.Assert.assertEquals;
import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * A client's alert goes through a connection manager to the AlertManager, prices from the
 * DataManager trigger it, and it is sent by popup, e-mail (to the SMTP server on port 25) and SMS
 * (to the gateway stand-in).
 */
public class AlertManagerTest {


    private static String await(String query, String expected) throws Exception {
        String value = null;
        for (int i = 0; i < 40 && !expected.equals(value); i++) {
            Thread.sleep(500);
            value = sql(query);
        }
        return value;
    }

    @Test
    public void alertIsStoredConfirmedTriggeredAndSent() throws Exception {
        sql("DELETE FROM SMM_USERS WHERE LOGIN_NAME = 'CAROL'");
        sql("INSERT INTO SMM_USERS (LOGIN_NAME, PASSWORD, EMAIL, MOBILE) VALUES ('CAROL', UPPER(MD5('PW')), "
                + "'carol@example.com', '971500000009')");
        sql("INSERT INTO SMM_SUBSCRIPTIONS SELECT LOGIN_ID, 'DFM', NOW() + INTERVAL 30 DAY FROM SMM_USERS WHERE LOGIN_NAME = 'CAROL'");
        File sms = new File("target/sms.txt");
        sms.delete();
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        new File("run/alertmanager/alerts.dat").delete();
        Process[] processes = new Process[5];
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            processes[0] = Programs.start("target", "com.pelrivo.stub.SmsGateway", "9041", "sms.txt");
            processes[1] = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
            Socket feedSocket = exchangeFeed.accept();
            OutputStream out = feedSocket.getOutputStream();
            out.write(feed, 0, 36);
            int requests = Programs.requestsSent();
            processes[2] = Programs.start("run/datamanager", "com.pelrivo.regional.datamgr.DataManager");
            Programs.awaitDataManagerRequests(requests); // downstream servers log in once it has the market
            processes[3] = Programs.start("run/alertmanager", "com.pelrivo.regional.alertmanager.AlertManager");
            Programs.connect(9040).close();
            processes[4] = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");
            try (Socket client = Programs.login(9006, "20\u0002carol\u001c21\u0002pw\u001c22\u0002*\u001c23\u00029.00.001"
                    + "\u001c24\u000230\u001c26\u0002EN\u001c150\u00022")) {
                String loginId = Programs.lastReply.split("\u001c35\u0002")[1].split("\u001c")[0];
                for (int i = 0; i < 60 && !new String(Files.readAllBytes(Paths.get("run/alertmanager/run.out")))
                        .contains("Add client Key : CM1"); i++) {
                    Thread.sleep(500); // until the connection manager has logged in to the AlertManager
                }
                // last price (field 3) greater than (criteria 2) 8.0, by popup, SMS and e-mail (1 + 2 + 4)
                client.getOutputStream().write(("68\u0002CA1||A|0|EMAAR|DFM|" + loginId + "|CM1|3|8.0|2|7||30|1|1|1||-1|0\n").getBytes());
                String confirmation = Programs.readUntil(client, "68\u0002CA1|", 10000);
                assertTrue(confirmation, confirmation.contains("68\u0002CA1|") && confirmation.contains("|A|0|EMAAR|DFM|"));
                assertEquals("1", sql("SELECT Alert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'"));
                out.write(feed, 36, feed.length - 36); // EMAAR trades at 8.25
                String popup = Programs.readUntil(client, "|T|", 20000);
                assertTrue(popup, popup.contains("68\u0002CA1|") && popup.contains("|T|"));
                assertEquals("0", await("SELECT Alert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'", "0"));
                assertEquals("0", await("SELECT SMSAlert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'", "0"));
                assertTrue(new String(Files.readAllBytes(sms.toPath())).startsWith("971500000009\t"));
                assertEquals("3", sql("SELECT COUNT(*) FROM EMM_Out_Messages WHERE Message_ID = 'CA1'"));
            }
            feedSocket.close();
        } finally {
            for (Process p : processes) {
                if (p != null) p.destroyForcibly().waitFor();
            }
        }
    }
}
