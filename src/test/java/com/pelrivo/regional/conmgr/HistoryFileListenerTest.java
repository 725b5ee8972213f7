package com.pelrivo.regional.conmgr;

import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The history-file listener of a connection manager, which reads the exchange master once at start and then every ten minutes. */
public class HistoryFileListenerTest {

    @BeforeClass
    public static void startTheServers() throws Exception {
        ConnectionManagerTest.startTheServers();
    }

    @AfterClass
    public static void stopTheServers() throws Exception {
        ConnectionManagerTest.stopTheServers();
    }

    @Test
    public void aNewArchiveIsLoadedAndItsFileListPushedToTheClients() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("20261214"));
            out.write("EMAAR,20261214,8.10,8.25,8.05,8.20,1200000\n".getBytes());
        }
        ConnectionManagerTest.addSubscriber("HANK", "HANKPW");
        try (Socket client = Programs.login(9006, "20\u0002hank\u001c21\u0002hankpw" + ConnectionManagerTest.LOGIN)) {
            sql("INSERT INTO HIS_TRANSACTION_ZIP (TYPE, NAME, EXCHANGE, ZIPFILE, ZIPFILESIZE, UPDATEDTIME) VALUES (1, '20261214.zip', 'DFM', ?, ?, NOW())",
                    zip.toByteArray(), zip.size());
            sql("UPDATE ESP_EXCHANGEMASTER SET ARCHIVE_GEN_STATUS = '1', ARCHIVE_GEN_TIME = NOW() WHERE EXCHANGE = 'DFM'"); // a new archive
            String frames = "";
            for (int i = 0; i < 150 && !frames.contains("500\u0002DFM"); i++) {
                client.getOutputStream().write("0\u0002ping\n".getBytes()); // keeps the client past CLIENT_TIME_OUT
                frames = Programs.readFrames(client, 5000);
            }
            assertTrue(frames, frames.contains("500\u0002DFM\u0019") && frames.contains("\u001951,20261214.zip," + zip.size()));
            assertTrue(new File("run/conmanager/zipfiles/archives/dfm/20261214.zip").length() == zip.size());
        } finally {
            sql("UPDATE ESP_EXCHANGEMASTER SET ARCHIVE_GEN_STATUS = '0', ARCHIVE_GEN_TIME = NULL WHERE EXCHANGE = 'DFM'");
            sql("DELETE FROM HIS_TRANSACTION_ZIP WHERE TYPE = 1");
            new File("run/conmanager/zipfiles/archives/dfm/20261214.zip").delete();
        }
    }

    @Test
    public void aTruncatedArchiveEndsItsExtractor() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("20261214.csv"));
            for (int i = 0; i < 2000; i++) out.write(("EMAAR,20261214," + i + ",8.25,8.05,8.20,1200000\n").getBytes());
        }
        File cut = new File("target/cut.zip");
        Files.write(cut.toPath(), Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        FileExtarctor extractor = new FileExtarctor("target/extracts", "DFM", null, cut);
        extractor.join(10000);
        assertTrue(!extractor.isAlive());
    }
}
