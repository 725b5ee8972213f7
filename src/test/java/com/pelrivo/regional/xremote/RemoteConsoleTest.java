package com.pelrivo.regional.xremote;

import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;

/** TestClient typed commands against a connection manager's remote console. */
public class RemoteConsoleTest {

    @Test
    public void typedCommandsFilesAndExitAnswerFromTestClient() throws Exception {
        Process cm = Programs.start("run/conmanager", "com.pelrivo.regional.conmgr.ConnectionManager");
        File run = new File("target/run-testclient");
        run.mkdirs();
        try {
            Programs.connect(9020).close();
            Process client = Programs.start(run.getPath(), "com.pelrivo.regional.xremote.remote.TestClient", "127.0.0.1", "9020");
            OutputStream in = client.getOutputStream();
            for (String command : new String[]{"help", "queues", "conn", "server name", "stock DFM X", "factor all",
                    "status values", "clients limit 77", "list logs", "list conf", "get conf conmanager.ini",
                    "get log nosuch.txt", "health", "whatever", "exit", "n"}) {
                in.write((command + "\n").getBytes());
                in.flush();
                Thread.sleep(1100); // TestClient sends at most one line a second
            }
            Thread.sleep(1500);
            client.destroyForcibly().waitFor();
            String out = new String(Files.readAllBytes(new File(run, "run.out").toPath()));
            assertTrue(out, out.contains("IN << Server CM1 (type 5)"));
            assertTrue(out, out.contains("IN << <ConsoleListener> Supported Commands"));
            assertTrue(out, out.contains("Real Time Request Queue = "));
            assertTrue(out, out.contains("No of BackLog Connections     = 0"));
            assertTrue(out, out.contains("\t 4 - Pre Close"));
            assertTrue(out, out.contains("New clients limit set to 77"));
            assertTrue(out, out.contains("conmanager.ini"));
            assertTrue(out, out.contains("CM_ID=CM1")); // the zipped config file, unpacked by TestClient
            assertTrue(out, out.contains("IN << File not found : NOSUCH.TXT"));
            assertTrue(out, out.contains("IN << OS = Linux"));
            assertTrue(out, out.contains("IN << N/A"));
            assertTrue(out, out.contains("Confirm Exit (y/n)"));
        } finally {
            cm.destroyForcibly().waitFor();
        }
    }
}
