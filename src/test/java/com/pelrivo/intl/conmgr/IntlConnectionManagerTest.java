package com.pelrivo.intl.conmgr;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Test;

/** The international CM logs in to the upstream price server (its stand-in) and serves that market to its clients. */
public class IntlConnectionManagerTest {

    @Test
    public void clientsGetTheUpstreamMarketAndItsSymbolAnswers() throws Exception {
        Process upstream = Programs.start("target", "com.pelrivo.stub.IntlPriceServer", "9410", "9411",
                new File("run/intlcm/intlprices.csv").getAbsolutePath());
        Process cm = Programs.start("run/intlcm", "com.pelrivo.intl.conmgr.ConnectionManager");
        try (Socket client = Programs.login(9406, "20\u0002bob\u001c21\u0002x\u001c22\u0002*\u001c23\u00029.00.001\u001c24\u000230\u001c26\u0002EN")) {
            assertTrue(Programs.lastReply, Programs.lastReply.startsWith("30\u00021\u001c22\u0002*"));
            client.getOutputStream().write(("40\u000228\u0019NYSE\n63\u0002IBM\u0019r1\n63\u0002NOSUCH\u0019r2\n"
                    + "69\u0002NYSE\u0019r3\u0019coca\u0019x\u0019y\u0019z\n").getBytes());
            String frames = Programs.readFrames(client, 5000);
            // the quotes as they arrive, or in the NYSE snapshot when they came first
            assertTrue(frames, frames.contains("\u001c5\u0002NYSE\u001c1\u0002IBM\u001c") && frames.contains("\u001c5\u0002NYSE\u001c1\u0002KO\u001c"));
            assertTrue(frames, frames.contains("63\u0002r1\u0019NYSE\u0018IBM\u00180\u0018\u0018International Business Machines|"));
            assertTrue(frames, frames.contains("63\u0002r2\n")); // unknown upstream too
            assertTrue(frames, frames.contains("69\u00020\u0019NYSE\u0018KO\u00180\u0018\u0018Coca-Cola|Coca-Cola")); // answered on the backlog link
        } finally {
            cm.destroyForcibly().waitFor();
            upstream.destroyForcibly().waitFor();
        }
    }

    @Test
    public void aDownUpstreamIsLoggedAndTriedAgainAfterAPause() throws Exception {
        File logs = new File("run/intlcm/logs");
        for (File f : logs.listFiles((d, n) -> n.endsWith(".txt"))) f.delete();
        Process cm = Programs.start("run/intlcm", "com.pelrivo.intl.conmgr.ConnectionManager"); // nothing on the upstream ports
        Thread.sleep(4000);
        cm.destroyForcibly().waitFor();
        String log = "";
        for (File f : logs.listFiles((d, n) -> n.contains("-S-"))) log += new String(Files.readAllBytes(f.toPath()));
        int tries = log.split("Error Connecting to Server").length - 1;
        assertTrue(log, tries >= 1 && tries <= 2);
    }
}
