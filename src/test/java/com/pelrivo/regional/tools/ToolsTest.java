package com.pelrivo.regional.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivo.regional.Programs;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** The tools and the small programs of regional.test, each run through its own main. */
public class ToolsTest {

    private static final File DIR = new File("target/run-tools");

    private static String run(String mainClass, String... args) throws Exception {
        DIR.mkdirs();
        Process p = Programs.start(DIR.getPath(), mainClass, args);
        p.waitFor();
        return new String(Files.readAllBytes(new File(DIR, "run.out").toPath()));
    }

    private static File file(String name, byte[] content) throws Exception {
        DIR.mkdirs();
        File f = new File(DIR, name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void feedSenderReplaysAFileToASocketAndHoldsItUntilEnter() throws Exception {
        byte[] data = Files.readAllBytes(new File("run/listener/feeds/tdwl.feed").toPath());
        file("replay.feed", data);
        try (ServerSocket listener = new ServerSocket(9210)) {
            Process sender = Programs.start(DIR.getPath(), "com.pelrivo.regional.utils.FeedSender",
                    "-Djava.awt.headless=true", "1", "127.0.0.1", "9210", "-c", "replay.feed", "0");
            try (Socket socket = listener.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] received = new byte[data.length];
                in.readFully(received);
                assertArrayEquals(data, received);
                socket.setSoTimeout(2000);
                try {
                    in.read();
                    fail("the link closed before Enter");
                } catch (SocketTimeoutException held) {
                    // the link stays up until the operator presses Enter
                }
                sender.getOutputStream().write('\n');
                sender.getOutputStream().flush();
                socket.setSoTimeout(10000);
                assertEquals(-1, in.read());
            }
            sender.waitFor();
        }
        assertTrue(run("com.pelrivo.regional.utils.FeedSender").contains("Usage"));
    }

    @Test
    public void fileManagerChopsByCountAndBySizeAndGluesBackWhole() throws Exception {
        byte[] data = new byte[10000];
        new java.util.Random(3).nextBytes(data);
        for (String option : new String[]{"-n3", "-s4096"}) {
            file("report.dat", data);
            run("com.pelrivo.regional.xremote.filemanager.FileManager", "chop", "report.dat", option);
            new File(DIR, "report.dat").delete();
            run("com.pelrivo.regional.xremote.filemanager.FileManager", "glue");
            assertArrayEquals(option, data, Files.readAllBytes(new File(DIR, "report.dat").toPath()));
        }
        assertTrue(run("com.pelrivo.regional.xremote.filemanager.FileManager", "chop", "report.dat", "-x").contains("FileManager chop <"));
    }

    @Test
    public void fileUpdaterWritesTheFirst10KThenTheWholeFile() throws Exception {
        byte[] x = new byte[12000];
        for (int i = 0; i < x.length; i++) x[i] = (byte) ('a' + i % 26);
        file("x.txt", x);
        run("com.pelrivo.regional.utils.FileUpdater");
        byte[] y = Files.readAllBytes(new File(DIR, "y.txt").toPath());
        assertEquals(10240 + 12000, y.length);
        assertEquals(x[10239], y[10239]);
        assertEquals(x[0], y[10240]);
    }

    @Test
    public void smallProgramsPrintWhatTheyCompute() throws Exception {
        String out = run("com.pelrivo.regional.test.DuplicateTest");
        assertTrue(out, out.contains(" green occurs 4 times") && out.contains("   red occurs 2 times"));
        assertTrue(run("com.pelrivo.regional.test.StringTest").contains("s = Hi"));
    }

    @Test
    public void fileHandlingProgramsReadTheFilesTheyName() throws Exception {
        file("SCM-C-18-04-2008.txt", "one\ntwo\n".getBytes());
        assertTrue(run("com.pelrivo.regional.test.filehandling.CopyCharacters").contains("Done.."));
        assertEquals("one**two**", new String(Files.readAllBytes(new File(DIR, "copiedFile.txt").toPath())));

        StringBuilder log = new StringBuilder();
        for (int i = 1; i <= 12; i++) log.append("line ").append(i).append('\n');
        file("CM-S-21-05-2008.txt", log.toString().getBytes());
        String out = run("com.pelrivo.regional.test.filehandling.ReverseFileReader");
        assertTrue(out, out.contains("sBuffer. = $line 12$line 11$"));

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(DIR, "logs.zip")))) {
            zip.putNextEntry(new ZipEntry("log.txt"));
            zip.write("zipped log".getBytes());
        }
        assertTrue(run("com.pelrivo.regional.test.filehandling.ReadIntoStr4").contains("Compute time:"));
        assertTrue(new File(DIR, "myTest.").exists());
    }

    @Test
    public void testClientsAreAnsweredByTheirServers() throws Exception {
        File reader = new File(DIR, "reader");
        File sender = new File(DIR, "sender");
        new File(sender, "Images").mkdirs();
        new File(sender, "logs").mkdirs();
        Files.write(new File(sender, "logs/TEST18-04-2008.txt").toPath(), "Ok line one\nsecond line\n".getBytes());
        Process serverTest = Programs.start(DIR.getPath(), "com.pelrivo.regional.test.testCS.ServerTest");
        Process dataReader = Programs.start(reader.getPath(), "com.pelrivo.regional.test.testCS.DataReaderTest", "-DServerIP=127.0.0.1");
        try {
            String out = "";
            for (int i = 0; i < 50 && !out.contains("sData = Hello"); i++) {
                Thread.sleep(200);
                out = new String(Files.readAllBytes(new File(reader, "run.out").toPath()));
            }
            assertTrue(out, out.contains("sData = Hello"));
            // The echo server takes one client. A ';' or '%' byte of the zip is turned into a line
            // break on the wire and spoils that try, so the client is run again with a fresh server.
            for (int i = 0; i < 3 && !out.contains("Server: Ok line one**second line**"); i++) {
                Process echo = Programs.start(new File(DIR, "echo").getPath(), "com.pelrivo.regional.test.testCS.clientserver.Server");
                Thread.sleep(1000);
                Process client = Programs.start(sender.getPath(), "com.pelrivo.regional.test.testCS.clientserver.Client", "-DServerIP=127.0.0.1");
                client.waitFor(15, TimeUnit.SECONDS);
                client.destroyForcibly().waitFor();
                echo.destroyForcibly().waitFor();
                out = new String(Files.readAllBytes(new File(sender, "run.out").toPath()));
            }
            assertTrue(out, out.contains("Server: Ok line one**second line**"));
        } finally {
            serverTest.destroyForcibly().waitFor();
            dataReader.destroyForcibly().waitFor();
        }
    }
}
