package com.pelrivo.regional.listener.bahrain;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * The Bahrain listener reads the BSE feed (MODE C: it dials the exchange) and pushes its frames to the server at
 * PELRIVO_SERVER_IP/PORT. No program of this code base accepts that push, so the test takes the server's place.
 */
public class BSEListenerTest {

    @Test
    public void feedFramesArePushedToThePelrivoServerAndNetMonHearsOfIt() throws Exception {
        new File("target/netmon-bse.txt").delete();
        Process netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-bse.txt");
        Process listener = null;
        try (ServerSocket exchange = new ServerSocket(9201); ServerSocket pelrivoServer = new ServerSocket(9210)) {
            listener = Programs.start("run/bselistener", "com.pelrivo.regional.listener.bahrain.BSEListener", "-DExchange=BSE");
            try (Socket feed = exchange.accept(); Socket server = pelrivoServer.accept()) {
                feed.getOutputStream().write(Files.readAllBytes(Paths.get("run/listener/feeds/bse.feed")));
                String frames = Programs.readUntil(server, "\u001c1\u0002BATELCO\u001c", 15000);
                assertTrue(frames, frames.contains("2\u00025\u001c6\u0002B\u001c5\u0002BSE\u001c3\u0002\u0019A2") // market open
                        && frames.contains("2\u00023\u001c5\u0002BSE\u001c1\u0002BATELCO\u001c")); // a stock
            }
            String seen = "";
            for (int i = 0; i < 20 && !seen.contains("ANALYSER_BSE:127.0.0.1;XML|<component"); i++) { // the older NetMonConnector
                Thread.sleep(500);
                File file = new File("target/netmon-bse.txt"); // the stand-in writes it at its first frame
                seen = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            }
            assertTrue(seen, seen.contains("ANALYSER_BSE:127.0.0.1;XML|<component"));
        } finally {
            if (listener != null) listener.destroyForcibly().waitFor();
            netMon.destroyForcibly().waitFor();
        }
    }

    @Test
    public void inModeSTheListenerAcceptsTheFeed() throws Exception {
        File run = new File("target/bselistener-s"); // run/bselistener with MODE=S, and a heap threshold that any use passes
        new File(run, "config").mkdirs();
        Files.write(new File(run, "config/listener.ini").toPath(), new String(Files.readAllBytes(Paths.get("run/bselistener/config/listener.ini")))
                .replace("MODE=C", "MODE=S").replace("HEAP_THRESHOLD_PCT=90", "HEAP_THRESHOLD_PCT=0").getBytes());
        new File("target/netmon-bse-s.txt").delete();
        Process netMon = Programs.start("target", "com.pelrivo.stub.NetMonServer", "9050", "netmon-bse-s.txt");
        Process listener = null;
        try (ServerSocket pelrivoServer = new ServerSocket(9210)) {
            listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.bahrain.BSEListener", "-DExchange=BSE");
            try (Socket feed = Programs.connect(9201); Socket server = pelrivoServer.accept()) {
                feed.getOutputStream().write(Files.readAllBytes(Paths.get("run/listener/feeds/bse.feed")));
                String frames = Programs.readUntil(server, "\u001c1\u0002BATELCO\u001c", 15000);
                assertTrue(frames, frames.contains("2\u00023\u001c5\u0002BSE\u001c1\u0002BATELCO\u001c"));
            }
            String seen = "";
            for (int i = 0; i < 20 && !seen.contains("|17;21;"); i++) {
                Thread.sleep(500);
                File file = new File("target/netmon-bse-s.txt");
                seen = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            }
            assertTrue(seen, seen.matches("(?s).*\\|17;21;[0-9.,]+;1\\b.*")); // heap utilization, with the warning status
        } finally {
            if (listener != null) listener.destroyForcibly().waitFor();
            netMon.destroyForcibly().waitFor();
        }
    }
}
