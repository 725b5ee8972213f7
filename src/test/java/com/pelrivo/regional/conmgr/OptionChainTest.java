package com.pelrivo.regional.conmgr;

import static com.pelrivo.regional.Programs.sql;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.Programs;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** Option chains (112) and option symbol search (216) of a connection manager with a data reader for OPRA, the options of NYSE and NSDQ. */
public class OptionChainTest {

    @Test
    public void optionChainsComeFromTheDataReaderAndTheirSymbolsAreSearched() throws Exception {
        File run = new File("target/optionscm/config");
        run.mkdirs();
        Files.write(new File(run, "conmanager.ini").toPath(), new String(Files.readAllBytes(Paths.get("run/conmanager/config/conmanager.ini")))
                .replace("NET_MON_ENABLED=1", "NET_MON_ENABLED=0").replace("DATAREADER_CONNECTIONS=0", "DATAREADER_CONNECTIONS=1\nDATAREADER_IP_0=127.0.0.1\n"
                        + "DATAREADER_PORT_0=9310\nDATAREADER_DESC_0=OPRA_READER\nDATAREADER_EXCHANGE_0=OPRA,1").getBytes());
        sql("DELETE FROM ESP_EXCHANGEMASTER WHERE EXCHANGE IN ('NYSE', 'OPRA')");
        sql("INSERT INTO ESP_EXCHANGEMASTER (EXCHANGE, EXCHANGECODE, DESCRIPTION, PARAMETERS, ISDEFAULTS, LAST_EOD_DATE, LAST_ACTIVE_DATE) VALUES "
                + "('NYSE', 'N', 'New York Stock Exchange', 'NYSE,New York Stock Exchange,USD,1', 0, '2026-12-13', '2026-12-14'), "
                + "('OPRA', 'O', 'US Options', 'OPRA,US Options,USD,1', 0, '2026-12-13', '2026-12-14')");
        ConnectionManagerTest.addSubscriber("OLGA", "OLGAPW");
        Process reader = Programs.start("run/conmanager", "com.pelrivo.stub.OptionsDataReader", "9310", "options.csv");
        Process connectionManager = Programs.start("target/optionscm", "com.pelrivo.regional.conmgr.ConnectionManager");
        try (Socket client = Programs.login(9006, "20\u0002olga\u001c21\u0002olgapw" + ConnectionManagerTest.LOGIN);
                Socket backlog = Programs.login(9005, "22\u0002x\u001c24\u00021")) {
            client.getOutputStream().write("112\u0002NYSE\u0019IBM\u00190\u00190\u00190\u0019202612\n112\u0002NYSE\u0019NOSUCH\u00190\u00190\u00190\u0019202612\n".getBytes());
            String chain = Programs.readUntil(client, "\u0019e150|", 10000);
            assertTrue(chain, chain.contains("2\u0002112\u001c6\u0002O\u001c5\u0002OPRA\u001c1\u0002IBM\u001c10\u00020\u001c3\u0002\u0019hNYSE\u0019g0\u0019C202612\u0019c202612,202701"
                    + "\u0019e150|IBM261218P150|IBM261218C150,160|IBM261218P160|IBM261218C160\u0019"));
            assertFalse(chain, chain.contains("NOSUCH")); // the data reader has no options for it
            backlog.getOutputStream().write("216\u0002NYSE\u0019IBM\u0019202612\u0019160\u00191\n216\u0002NYSE\u0019IBM\u0019202612\u0019160\u00190\n216\u0002NYSE\u0019IBM\u0019202612\u0019999\u00191\n".getBytes());
            String found = Programs.readUntil(backlog, "\u0019999\u00191\n", 5000);
            assertTrue(found, found.contains("216\u0002NYSE\u0019IBM\u0019202612\u0019160\u00191\u0019OPRA\u0019IBM261218C160\u001910\u0019\n")); // call
            assertTrue(found, found.contains("216\u0002NYSE\u0019IBM\u0019202612\u0019160\u00190\u0019OPRA\u0019IBM261218P160\u001910\u0019\n")); // put
            assertTrue(found, found.contains("216\u0002NYSE\u0019IBM\u0019202612\u0019999\u00191\n")); // no such strike
        } finally {
            connectionManager.destroyForcibly().waitFor();
            reader.destroyForcibly().waitFor();
            sql("DELETE FROM ESP_EXCHANGEMASTER WHERE EXCHANGE IN ('NYSE', 'OPRA')");
        }
    }
}
