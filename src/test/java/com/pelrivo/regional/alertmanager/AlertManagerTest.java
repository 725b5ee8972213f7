package com.pelrivo.regional.alertmanager;

import static org.junit.Assert.assertEquals;
import static com.pelrivo.regional.Programs.await;
import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import com.pelrivo.regional.alertmanager.alert.AlertStore;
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


    /** Waits (at most 30 s) until the AlertManager's output holds the text. */
    private static void awaitOutput(String text) throws Exception {
        for (int i = 0; i < 60 && !new String(Files.readAllBytes(Paths.get("run/alertmanager/run.out"))).contains(text); i++) {
            Thread.sleep(500);
        }
    }

    @Test
    public void alertIsStoredConfirmedTriggeredAndSent() throws Exception {
        sql("DELETE FROM SMM_USERS WHERE LOGIN_NAME = ?", "CAROL");
        sql("INSERT INTO SMM_USERS (LOGIN_NAME, PASSWORD, EMAIL, MOBILE) VALUES (?, UPPER(MD5(?)), ?, ?)",
                "CAROL", "PW", "carol@example.com", "971500000009");
        sql("INSERT INTO SMM_SUBSCRIPTIONS SELECT LOGIN_ID, 'DFM', NOW() + INTERVAL 30 DAY FROM SMM_USERS WHERE LOGIN_NAME = ?", "CAROL");
        File sms = new File("target/sms.txt");
        sms.delete();
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        for (File f : new File("run/listener").listFiles((d, n) -> n.endsWith(".dat"))) f.delete();
        new File("run/alertmanager/alerts.dat").delete();
        sql("DELETE FROM EMM_Alerts");
        sql("DELETE FROM EMM_Out_Messages");
        String carol = sql("SELECT LOGIN_ID FROM SMM_USERS WHERE LOGIN_NAME = 'CAROL'");
        String row = "INSERT INTO EMM_Alerts (Server_Alert_ID, Client_Alert_ID, Type, DataType, Symbol, Exchange, Field_ID, "
                + "Login_ID, Criteria, Value, Send_Method, Expiration, Validity, Alert_Status, Enabled, Insert_Date, Path, "
                + "Is_From_AM) VALUES (?, ?, 'A', 0, 'EMAAR', 'DFM', 3, ?, 2, 8.0, 1, 30, 1, '1', '1', NOW(), 'CM1', ?)";
        sql(row, "SCA0", "CA0", carol, 1); // a rule stored before the start
        Process[] processes = new Process[5];
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            processes[0] = Programs.start("target", "com.pelrivo.stub.SmsGateway", "9041", "sms.txt");
            processes[1] = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener", "-DExchange=DFM");
            Socket feedSocket = exchangeFeed.accept();
            OutputStream out = feedSocket.getOutputStream();
            processes[2] = Programs.startDataManager(out, feed);
            processes[3] = Programs.start("run/alertmanager", "com.pelrivo.regional.alertmanager.AlertManager");
            Programs.connect(9040).close();
            processes[4] = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");
            try (Socket client = Programs.login(9006, "20\u0002carol\u001c21\u0002pw\u001c22\u0002*\u001c23\u00029.00.001"
                    + "\u001c24\u000230\u001c26\u0002EN\u001c150\u00022")) {
                String loginId = Programs.lastReply.split("\u001c35\u0002")[1].split("\u001c")[0];
                awaitOutput("Add client Key : CM1"); // the connection manager has logged in to the AlertManager
                sql(row, "SCAW", "CAW", carol, 0); // a web alert, polled every 10 s
                awaitOutput("Triggered Alert-OTHER_ALERTS");
                awaitOutput("Creating EDS for DFM"); // the DFM market has come (the listener's market time, every 10 s)
                // last price (field 3) greater than (criteria 2) 8.0, by popup, SMS and e-mail (1 + 2 + 4)
                client.getOutputStream().write(("68\u0002CA1||A|0|EMAAR|DFM|" + loginId + "|CM1|3|8.0|2|7||30|1|1|1||-1|0\n").getBytes());
                String confirmation = Programs.readUntil(client, "68\u0002CA1|", 10000);
                assertTrue(confirmation, confirmation.contains("68\u0002CA1|") && confirmation.contains("|A|0|EMAAR|DFM|"));
                assertEquals("1", sql("SELECT Alert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'"));
                String alert = "68\u0002%s||%s|0|EMAAR|DFM|" + loginId + "|CM1|3|%s|2|1||30|1|1|1||-1|0\n";
                client.getOutputStream().write(String.format(alert + alert + alert + alert, "CA2", "A", "8.0", "CA2", "U", "9.0",
                        "CA3", "A", "8.0", "CA3", "D", "8.0").getBytes());
                String confirmations = Programs.readUntil(client, "68\u0002CA3||D|", 10000);
                assertTrue(confirmations, confirmations.matches("(?s).*68\u0002CA2\\|[^|]+\\|U\\|.*\\|9\\.0\\|.*"));
                assertEquals("9", sql("SELECT Value FROM EMM_Alerts WHERE Client_Alert_ID = 'CA2'"));
                assertEquals("0", sql("SELECT Alert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA3'"));
                out.write(feed, 72, feed.length - 72); // EMAAR trades at 8.25
                String popup = "";
                for (int i = 0; i < 20 && !(popup.contains("68\u0002CA0|") && popup.contains("68\u0002CA1|")
                        && popup.contains("68\u0002CAW|")); i++) {
                    popup += Programs.readUntil(client, "|T|", 1000);
                }
                for (String id : new String[] {"CA0|", "CA1|", "CAW|"}) assertTrue(popup, popup.contains("68\u0002" + id));
                assertTrue(popup, !popup.matches("(?s).*68\u0002CA[23]\\|[^|]+\\|T\\|.*"));
                for (int i = 0; i < 2; i++) { // the history of triggered alerts, asked twice
                    client.getOutputStream().write(String.format(alert, "RH1", "RH", "0").getBytes());
                    String history = Programs.readUntil(client, "CAW|SCAW|T|", 10000);
                    assertTrue(history, history.contains("68\u0002CA0|SCA0|T|") && history.contains("68\u0002CAW|SCAW|T|"));
                    String triggered = sql("SELECT DATE_FORMAT(Last_triggered, '%Y%m%d%H%i%s') FROM EMM_Alerts WHERE Client_Alert_ID = 'CA0'");
                    assertTrue(history, history.contains("|" + triggered + "|")); // the time it was triggered, not midnight
                }
                client.getOutputStream().write(String.format(alert, "CA1", "DS", "8.0").getBytes()); // delivered
                assertEquals("0", await("SELECT Alert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'", "0"));
                assertEquals("0", await("SELECT SMSAlert_Status FROM EMM_Alerts WHERE Client_Alert_ID = 'CA1'", "0"));
                assertTrue(new String(Files.readAllBytes(sms.toPath())).startsWith("971500000009\t"));
                assertEquals("3", await("SELECT COUNT(*) FROM EMM_Out_Messages WHERE Message_ID = 'CA1'", "3"));
                String longID = "CA4567890123456789012345678901234"; // longer than the table's client alert ID
                client.getOutputStream().write(String.format(alert, longID, "A", "1000.0").getBytes());
                String unstored = Programs.readFrames(client, 4000);
                assertTrue(unstored, !unstored.contains("68\u0002" + longID + "|")); // not written, so not confirmed
            }
            Thread.sleep(1000);
            processes[3].destroy(); // the shutdown hook writes the alerts not yet delivered
            processes[3].waitFor();
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream("run/alertmanager/alerts.dat"))) {
                java.util.Map resend = ((AlertStore) in.readObject()).resendAlertMap;
                assertTrue(resend.toString(), resend.containsKey("CA0") && !resend.containsKey("CA1"));
            }
            feedSocket.close();
        } finally {
            for (Process p : processes) {
                if (p != null) p.destroyForcibly().waitFor();
            }
        }
    }
}
