package com.pelrivo.regional.utilitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.net.Socket;
import org.junit.Test;

public class UtilityManagerTest {


    @Test
    public void subscribersGetTheirContent() throws Exception {
        Process um = Programs.start("run/utilitymanager", "com.pelrivo.regional.utilitymanager.UtilityManager");
        try (Socket dfm = Programs.login(9030, "20\u0002CMX\u001c22\u0002*\u001c24\u00025\u001c25\u0002MAIN_CM");
             Socket tdwl = Programs.login(9030, "20\u0002CMY\u001c22\u0002*\u001c24\u00025\u001c25\u0002MAIN_CM")) {
            dfm.getOutputStream().write("219\u0002DFM\n219\u0002REUTERS\n0\u0002x\n".getBytes());
            tdwl.getOutputStream().write("219\u0002TDWL\n".getBytes());
            Thread.sleep(2000);
            sql("INSERT INTO VAS_FINANCIAL_CALENDAR VALUES (15, 'DFM', 'DIB', NOW())");
            sql("INSERT INTO VAS_INSIDER_TRADES VALUES (25, 'DFM', 'DIB', NOW())");
            sql("INSERT INTO VAS_RESEARCH_MATERIAL VALUES (35, 'DFM', 'DIB', NOW())");
            String frames = Programs.readFrames(dfm, 8000);
            assertTrue(frames, frames.startsWith("0\u0002")); // ping answered
            assertTrue(frames, frames.contains("\u0002DIB\u001c") && frames.contains("|15") && frames.contains("|25")
                    && frames.contains("|35"));
            assertTrue(frames, frames.contains("77\u0002AREUTERS\u0019D1001"));
            assertTrue(frames, frames.contains("2\u000211\u001c5\u0002DFM")); // announcements of the exchange
            assertFalse(Programs.readFrames(tdwl, 1000).contains("DIB")); // not subscribed to DFM
            try (Socket endless = Programs.login(9030, "20\u0002CMZ\u001c22\u0002*\u001c24\u00025\u001c25\u0002MAIN_CM")) {
                endless.getOutputStream().write(new byte[70000]); // a line that never ends
                endless.setSoTimeout(5000);
                int end;
                try {
                    end = endless.getInputStream().read();
                } catch (java.net.SocketException reset) {
                    end = -1;
                }
                assertEquals(-1, end); // closed by the utility manager
            }
        } finally {
            um.destroyForcibly().waitFor();
        }
    }
}
