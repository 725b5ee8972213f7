package com.pelrivo.regional.listener;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.Test;

public class MutualFundTest {

    @Test
    public void fundsAreReadFromTheFundDatabaseAndPublished() throws Exception {
        File run = new File("target/run-mdex");
        new File(run, "config").mkdirs();
        String settings = new String(Files.readAllBytes(Paths.get("run/listener/config/listener.ini"))).replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0")
                .replace("EXCHANGE=DFM,D,AED", "EXCHANGE=MDEX,X,SAR");
        Files.write(new File(run, "config/listener.ini").toPath(), settings.getBytes());
        Process listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.Listener");
        try (Socket dm = Programs.login(9100, "20\u0002DM1\u001c22\u0002*\u001c24\u00023\u001c33\u0002MDEX")) {
            String frames = Programs.readUntil(dm, "\u0002MFINC", 15000);
            assertTrue(frames, frames.contains("\u0019A2")); // the fund market opens
            assertTrue(frames, frames.contains("2\u00023\u001c5\u0002MDEX\u001c1\u0002MFGRW") && frames.contains("Gulf Growth Fund"));
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/pelrivo", "root", "");
                 ResultSet rs = c.createStatement().executeQuery(
                         "SELECT COUNT(*) FROM ESP_SYMBOLMAP WHERE EXCHANGECODE = 'X' AND InstrumentType = 2")) {
                rs.next();
                assertTrue(rs.getInt(1) == 2);
            }
        } finally {
            listener.destroyForcibly().waitFor();
        }
    }
}
