package com.pelrivo.regional.listener;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class ListenerTest {

    @Test
    public void dfmFeedReachesADownstreamServer() throws Exception {
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        try (ServerSocket exchange = new ServerSocket(9200)) {
            Process listener = Programs.start("run/listener", "com.pelrivo.regional.listener.Listener");
            try (Socket feedSocket = exchange.accept()) {
                try (Socket refused = Programs.connect(9100)) {
                    String early = Programs.readUntil(refused, "30", 1500);
                    assertTrue(early, early.isEmpty()); // nothing from the feed yet
                }
                new DataOutputStream(feedSocket.getOutputStream()).write(feed, 0, 4 + 32);
                String reply = "";
                for (int i = 0; i < 20 && reply.isEmpty(); i++) { // accepted once the first feed bytes are read
                    Thread.sleep(500);
                    Socket dm = Programs.connect(9100);
                    dm.getOutputStream().write(("20\u0002DM1\u001c22\u0002*\u001c23\u00029.0\u001c24\u00023\u001c25\u0002x"
                            + "\u001c33\u0002DFM\n").getBytes());
                    reply = Programs.readUntil(dm, "\n", 3000);
                    if (reply.isEmpty()) {
                        dm.close();
                        continue;
                    }
                    assertTrue(reply, reply.startsWith("30\u00021\u001c") && reply.contains("33\u0002DFM,D"));
                    feedSocket.getOutputStream().write(feed, 4 + 32, feed.length - 4 - 32);
                    String frames = Programs.readUntil(dm, "\u001c1\u0002DIB", 10000);
                    assertTrue(frames, frames.contains("2\u00023\u001c5\u0002DFM\u001c1\u0002EMAAR"));
                    assertTrue(frames, frames.contains("2\u00025\u001c6\u0002D\u001c5\u0002DFM\u001c3\u0002\u0019A2"));
                    dm.close();
                }
                assertTrue(reply.startsWith("30"));
            } finally {
                listener.destroyForcibly().waitFor();
            }
        }
    }
}
