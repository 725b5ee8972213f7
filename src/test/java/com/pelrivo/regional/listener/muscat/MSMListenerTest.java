package com.pelrivo.regional.listener.muscat;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.net.Socket;
import org.junit.Test;

public class MSMListenerTest {

    @Test
    public void marketWatchStocksAndIndicesReachADownstreamServer() throws Exception {
        new java.io.File("target/netmon-msm.txt").delete();
        Process netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-msm.txt");
        Process web = Programs.start("run/msmlistener", "com.pelrivo.stub.MarketWatchServer", "9300", "marketwatch.csv");
        Process listener = Programs.start("run/msmlistener", "com.pelrivo.regional.listener.muscat.MSMListener",
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9300", "-DExInterval=1", "-DExchange=MSM");
        try (Socket dm = Programs.connect(9101)) {
            dm.getOutputStream().write("20\u0002DM1\u001c22\u0002*\u001c24\u00023\u001c33\u0002MSM\n".getBytes());
            String frames = Programs.readUntil(dm, "\u0002MSM30", 15000);
            if (!frames.contains("\u0002BKMB")) frames += Programs.readUntil(dm, "\u0002BKMB", 15000); // the index may come first
            assertTrue(frames, frames.startsWith("30\u00021"));
            assertTrue(frames, frames.contains("2\u00023\u001c5\u0002MSM\u001c1\u0002BKMB"));
            assertTrue(frames, frames.contains("2\u00024\u001c5\u0002MSM\u001c1\u0002MSM30"));
            Thread.sleep(6000);
            String netMonSeen = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/netmon-msm.txt")));
            assertTrue(netMonSeen, netMonSeen.contains("ANALYSER_MSM:127.0.0.1;XML|<component") // component, then heap figures
                    && netMonSeen.contains(" 20|17;20;"));
        } finally {
            listener.destroyForcibly().waitFor();
            web.destroyForcibly().waitFor();
            netMon.destroyForcibly().waitFor();
        }
    }
}
