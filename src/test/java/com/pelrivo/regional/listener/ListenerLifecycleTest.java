package com.pelrivo.regional.listener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Auto-close, feed watchdog, console, dump on shutdown and reload at start, on the DFM feed. */
public class ListenerLifecycleTest {

    @Test
    public void theFeedsFramesWaitForADataManagerThatHasLoggedIn() throws Exception {
        File run = new File("target/run-held");
        new File(run, "config").mkdirs();
        Files.write(new File(run, "config/listener.ini").toPath(), new String(Files.readAllBytes(Paths.get("run/listener/config/listener.ini")))
                .replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0").getBytes());
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            Process listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.Listener");
            try (Socket feedSocket = exchangeFeed.accept()) {
                feedSocket.getOutputStream().write(feed, 0, 36);
                Thread.sleep(2000);
                feedSocket.getOutputStream().write(feed, 36, feed.length - 36);
                Thread.sleep(2000);
                // a connection that has not logged in is there while the frames wait
                try (Socket idle = Programs.connect(9100); Socket dm = Programs.connect(9100)) {
                    Thread.sleep(1000);
                    dm.getOutputStream().write("20\u0002DM1\u001c22\u0002*\u001c24\u00023\u001c33\u0002DFM\n".getBytes());
                    String frames = Programs.readUntil(dm, "\u001c1\u0002DIB\u001c", 5000);
                    assertTrue(frames, frames.contains("\u0019A2") && frames.contains("\u001c1\u0002EMAAR\u001c") && frames.contains("\u001c1\u0002DIB\u001c"));
                }
            } finally {
                listener.destroyForcibly().waitFor();
            }
        }
    }

    @Test
    public void marketClosesWatchdogReconnectsConsoleAnswersAndStoresSurviveARestart() throws Exception {
        File run = new File("target/run-lifecycle");
        new File(run, "config").mkdirs();
        String settings = new String(Files.readAllBytes(Paths.get("run/listener/config/listener.ini"))).replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0")
                .replace("OPEN_TIMEOUT=300", "OPEN_TIMEOUT=3");
        // no auto-close in the first run: a close sent while the watchdog reconnects is undone by the new feed's open status
        Files.write(new File(run, "config/listener.ini").toPath(), settings.getBytes());
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/dfm.feed"));
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            Process listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.Listener");
            try {
                exchangeFeed.setSoTimeout(30000);
                java.io.OutputStream first = exchangeFeed.accept().getOutputStream();
                first.write(feed, 0, 36); // the market status frame makes the exchange's store, which takes a moment
                Thread.sleep(2000);
                first.write(feed, 36, feed.length - 36);
                // the feed stays silent past OPEN_TIMEOUT while the market is open: the watchdog reconnects
                final Socket feedSocket = exchangeFeed.accept();
                feedSocket.getOutputStream().write(feed);
                Thread heartbeat = new Thread(() -> {
                    try {
                        for (int seq = 10; !feedSocket.isClosed(); seq++) {
                            byte[] frame = ("1=" + seq).getBytes();
                            feedSocket.getOutputStream().write(new byte[]{0, 0, 0, (byte) frame.length});
                            feedSocket.getOutputStream().write(frame);
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        // feed closed
                    }
                });
                heartbeat.start();
                listener.getOutputStream().write("STOCK DFM EMAAR\n".getBytes());
                listener.getOutputStream().flush();
                Thread.sleep(2500);
                String out = new String(Files.readAllBytes(new File(run, "run.out").toPath()));
                assertTrue(out, out.contains("Stock Details for DFM, EMAAR") && out.contains("Price = 8.25"));
                feedSocket.close();
            } finally {
                listener.destroy(); // the shutdown hook dumps the stores
                listener.waitFor(30, TimeUnit.SECONDS);
            }
            assertTrue(new File(run, "2_eds.dat").exists() && new File(run, "9100_eds.dat").exists());
            Files.write(new File(run, "config/listener.ini").toPath(), (settings + "EXCHANGE_CLOSE_TIME=00:00\n").getBytes());
            listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.Listener");
            try {
                // the listener takes a DataManager once its feed has sent a frame: each feed connection
                // (the first run's last reconnect may still wait in the backlog) gets a heartbeat
                new Thread(() -> {
                    try {
                        while (true) exchangeFeed.accept().getOutputStream().write(new byte[]{0, 0, 0, 4, '1', '=', '9', '9'});
                    } catch (Exception e) {
                        // feed closed
                    }
                }).start();
                String frames = "";
                for (int i = 0; i < 20 && !frames.startsWith("30"); i++) {
                    Thread.sleep(300);
                    Socket dm = Programs.connect(9100);
                    dm.getOutputStream().write("20\u0002DM1\u001c22\u0002*\u001c24\u00023\u001c33\u0002DFM\n".getBytes());
                    frames = Programs.readUntil(dm, "\n", 2000);
                    if (frames.startsWith("30")) {
                        frames += Programs.readUntil(dm, "\u0019A3", 25000); // AutoCloseTimer
                    }
                }
                assertTrue(frames, frames.contains("\u0019A3"));
                assertFalse(new File(run, "9100_eds.dat").exists()); // read back and deleted
                listener.getOutputStream().write("STOCK DFM EMAAR\n".getBytes());
                listener.getOutputStream().flush();
                Thread.sleep(2500);
                String out = new String(Files.readAllBytes(new File(run, "run.out").toPath()));
                assertTrue(out, out.contains("Stock Details for DFM, EMAAR"));
            } finally {
                listener.destroyForcibly().waitFor();
            }
        }
    }
}
