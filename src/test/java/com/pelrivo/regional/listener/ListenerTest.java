package com.pelrivo.regional.listener;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/** Each feed family through its connector and processor, out to a server logged in downstream. */
@RunWith(Parameterized.class)
public class ListenerTest {

    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> families() {
        return Arrays.asList(new Object[][]{
                {"dfm", "DFM,D,AED", "", true}, {"adsm", "ADSM,A,AED", "", true}, {"qatar", "QATAR,Q,QAR", "", true}, {"bse", "BSE,B,BHD", "", true},
                {"tdwl", "TDWL,T,SAR", "", false}, {"kse", "KSE,K,KWD", "ADD_ODD_LOT_DETAILS_TO_REGULAR_MARKET=0", false},
                {"msm", "MSM,M,OMR", "", false}, {"difx", "DIFX,F,USD", "", false}, {"cse", "CSE,L,MAD", "", false},
                {"ase", "ASE,E,JOD", "", false}, {"dgcx", "DGCX,G,USD", "", false},
                {"ijsx", "IJSX,U,IDR", "", false}});
    }

    private final String family;
    private final String exchange;
    private final String extraSettings;
    private final boolean lengthPrefixed;

    public ListenerTest(String family, String exchange, String extraSettings, boolean lengthPrefixed) {
        this.family = family;
        this.exchange = exchange;
        this.extraSettings = extraSettings;
        this.lengthPrefixed = lengthPrefixed;
    }

    @Test
    public void feedReachesADownstreamServer() throws Exception {
        File run = new File("target/run-" + family);
        new File(run, "config").mkdirs();
        String settings = new String(Files.readAllBytes(Paths.get("run/listener/config/listener.ini"))).replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0")
                .replace("EXCHANGE=DFM,D,AED", "EXCHANGE=" + exchange);
        Files.write(new File(run, "config/listener.ini").toPath(), (settings + extraSettings + "\n").getBytes());
        Files.copy(Paths.get("run/listener/config/symbolmap.db"), new File(run, "config/symbolmap.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        byte[] feed = Files.readAllBytes(Paths.get("run/listener/feeds/" + family + ".feed"));
        int first = lengthPrefixed ? 4 + ((feed[2] & 0xff) << 8 | (feed[3] & 0xff)) : 1;
        try (ServerSocket exchangeFeed = new ServerSocket(9200)) {
            Process listener = Programs.start(run.getPath(), "com.pelrivo.regional.listener.Listener");
            try (Socket feedSocket = exchangeFeed.accept()) {
                OutputStream out = feedSocket.getOutputStream();
                try (Socket refused = Programs.connect(9100)) {
                    assertTrue(Programs.readUntil(refused, "30", 1000).isEmpty()); // the feed has sent nothing yet
                }
                out.write(feed, 0, first);
                String frames = "";
                for (int i = 0; i < 20 && !frames.startsWith("30"); i++) { // accepted once feed bytes are read
                    Thread.sleep(300);
                    try (Socket dm = Programs.connect(9100)) {
                        dm.getOutputStream().write(("20\u0002DM1\u001c22\u0002*\u001c23\u00029.0\u001c24\u00023\u001c25\u0002x"
                                + "\u001c33\u0002" + exchange.split(",")[0] + "\n").getBytes());
                        frames = Programs.readUntil(dm, "\n", 3000);
                        if (frames.startsWith("30")) {
                            Thread.sleep(500);
                            out.write(feed, first, feed.length - first);
                            frames += Programs.readUntil(dm, "\u00022\u001c", 8000);
                            if (family.equals("kse")) { // an announcement heading at 13:15:30 local, then its one row
                                out.write("$NI|104|=?N|1|0|1|0|Rights issue|x|00\n$NN|105|=?N|1|1|Rights issue text|00\n".getBytes());
                                frames += Programs.readUntil(dm, "Rights issue", 5000);
                            }
                        }
                    }
                }
                assertTrue(frames, frames.startsWith("30\u00021\u001c") && frames.contains("33\u0002" + exchange.split(",")[0]));
                assertTrue(frames, frames.contains("2\u00023\u001c")); // stock
                assertTrue(frames, frames.contains("2\u000210\u001c")); // trade
                assertTrue(frames, frames.contains("\u0019A2")); // market open
                String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
                assertTrue(frames, !family.equals("kse") || frames.contains("\u0019B" + today + "1015")); // today's date, GMT time
            } finally {
                listener.destroyForcibly().waitFor();
            }
        }
    }
}
