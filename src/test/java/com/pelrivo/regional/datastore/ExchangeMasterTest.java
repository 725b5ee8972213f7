package com.pelrivo.regional.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import org.junit.Test;

public class ExchangeMasterTest {

    @Test
    public void exchangeMasterIsReadFromMariaDB() {
        new LogManager(false);
        Settings.PriceDatabaseDriver = "org.mariadb.jdbc.Driver";
        Settings.priceDBURL = "jdbc:mariadb://127.0.0.1:3306/pelrivo";
        Settings.priceDBUser = "root";
        Settings.priceDBPassword = "";
        Pelrivo.getSharedInstance().setServer(new PelrivoServer());
        MarketDataStore mds = MarketDataStore.getSharedInstance();
        mds.loadExchangeDetails();
        assertTrue(mds.getExchangeDetails("TDWL").startsWith("TDWL,Saudi Stock Exchange"));
        assertEquals(Integer.valueOf(1), mds.getDecCorrFactors().get("DFM"));
    }
}
