/*
 * A background thread that loads the news provider list from the content database once and then
 * polls each provider for news rows at a fixed interval. The constructor starts the thread itself.
 * Each poll passes the provider, the ID of the last news item held for it and a shared read-time
 * mark to a stored procedure. Settings.isOracleContentDB chooses between the cursor-based and
 * plain-result variants of that procedure. Rows become News objects that update the matching
 * stock's news indicator, which queues a frame for clients. Each batch is then added to NewsStore.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.News;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.NewsStore;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public class NewsReader extends Thread {
    SimpleDateFormat formatter = null;
    /**
     * The greatest LASTREADTIME seen in any row, in milliseconds. It starts at 0, so the first
     * pass sends a timestamp of the epoch. It only ever increases.
     */
    long lastReadTime = 0;

    public NewsReader() {
        formatter = new SimpleDateFormat("yyyyMMddHHmm");
        // Fields are set before start is called, so the thread sees the formatter. Priority
        // becomes 8.
        this.setPriority(Thread.NORM_PRIORITY+3);
        start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;

        try {
            // The provider lists are created once. Providers added to the database later are not
            // polled until the thread is restarted.
            createNewsStores();
            while(isActive) {
                try {
                    // Errors in one pass are ignored, so polling continues. The pause between
                    // passes is Settings.newsReaderInterval milliseconds.
                    readNews();
                } catch (Exception e1) {
                }
                sleepThread(Settings.newsReaderInterval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThreadCounter.count--;
    }

    private String getDateTime(long lDate) {
        return formatter.format(new Date(lDate));
    }

    private void createNewsStores() {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;

        try {
            if (Settings.isOracleContentDB) {
                // Oracle returns the providers through a cursor out parameter
                call = dbconnector.getCallableStatement("{call SP_GET_NEWS_PROVIDERS(?)}");
                call.registerOutParameter(1, -10);
                call.executeQuery();
                // In the Oracle branch the result set is read back from out parameter 1 after
                // execution.
                rs = (ResultSet) call.getObject(1);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_NEWS_PROVIDERS()}");
                rs = call.executeQuery();
            }

            // Each NEWSPROVIDER value creates one list in NewsStore, and those lists are what
            // readNews iterates.
            while (rs.next()) {
                NewsStore.getSharedInstance().createNewsList(rs.getString("NEWSPROVIDER"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                call.close();
            } catch (Exception e) {}

            dbconnector = null;
            call = null;
            rs = null;

        }
    }

    private void readNews() {

        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        // Iterates the providers held in NewsStore. Each list is looked up with the upper-cased
        // provider name.
        Enumeration keys = NewsStore.getSharedInstance().newsStore.keys();
        String newsProvider = null;
        ArrayList newsList = null;

        long sequence = 0;
        CallableStatement call = null;
        ResultSet rs = null;
        News news = null;
        // All providers in one pass are queried with the same read-time mark, even though rows
        // advance lastReadTime during the pass. The new value takes effect on the next pass.
        long passReadTime = lastReadTime;


        while (keys.hasMoreElements()) {
            try {
                newsProvider = (String)keys.nextElement();
                if (newsProvider == null) continue;
                newsList = (ArrayList)NewsStore.getSharedInstance().newsStore.get(newsProvider.toUpperCase());
                // continue after the last news item already held for this provider
                if (newsList.size() > 0) {
                    // The ID of the newest held item is parsed as a number and sent as the
                    // sequence. If the last held item has ID "1045", the procedure receives 1045.
                    // An empty list sends 0.
                    sequence = Long.parseLong(((News)newsList.get(newsList.size()-1)).newsID);
                } else {
                    sequence = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh list gathers only this pass's rows for the provider, so the stored list is
            // not modified here.
            newsList = new ArrayList();
            try {
                if (Settings.isOracleContentDB) {
                    call = dbconnector.getCallableStatement("{call SP_READ_NEWS(?,?,?,?)}");
                    call.setString(1, newsProvider);
                    call.setLong(2, sequence);
                    call.setTimestamp(3, new Timestamp(passReadTime));
                    call.registerOutParameter(4,-10);
                    call.executeQuery();
                    rs = (ResultSet) call.getObject(4);
                } else {
                    call = dbconnector.getCallableStatement("{call ESP_READ_NEWS(?,?,?)}");
                    call.setString(1, newsProvider);
                    call.setLong(2, sequence);
                    call.setTimestamp(3, new Timestamp(passReadTime));
                    rs = call.executeQuery();
                }

                while(rs.next()) {
                    news = new News();
                    news.newsProvider = newsProvider;
                    news.symbol = rs.getString("SYMBOL");
                    news.newsID = rs.getString("NEWS_ID");
                    news.newsDate = rs.getString("NEWSDATE");
                    news.language = rs.getString("LANGUAGE");
                    news.exchange = rs.getString("EXCHANGECODE");

                    news.headLine = UnicodeToNative.getCompressedUnicodeString(rs.getString("HEADLINE"));
                    news.keywords = UnicodeToNative.getCompressedUnicodeString(rs.getString("KEYWORDS"));
                    news.source = UnicodeToNative.getCompressedUnicodeString(rs.getString("SOURCE"));
                    // The provider name becomes the category list, which updateNewsIndicators
                    // copies onto the stock's news indicator sources.
                    news.categoriList = news.newsProvider;
                    // An IS_DELETED value of 1 marks the item with message type 1. Other values
                    // leave the News default.
                    if (rs.getInt("IS_DELETED") == 1) {
                        news.messageType = 1;
                    }
                    if (lastReadTime < rs.getTimestamp("LASTREADTIME").getTime()) {
                        lastReadTime = rs.getTimestamp("LASTREADTIME").getTime();
                    }
                    // Inserting at index 0 reverses the row order. Rows read as A, B, C are added
                    // to the store as C, B, A.
                    newsList.add(0, news);
                    // The indicator is updated only when the row has both a symbol and an
                    // exchange.
                    if (news.symbol != null && news.exchange != null
                            && news.categoriList != null) {
                        updateNewsIndicators(news.exchange,news.symbol,news.categoriList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    call.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                call = null;
                rs = null;
            }

            // The batch is stored only after the statement is closed. Null entries are skipped.
            for (int i = 0; i < newsList.size(); i++) {
                news = (News)newsList.get(i);
                if (news == null) continue;
                NewsStore.getSharedInstance().addNews(news, true);
            }
        }
        dbconnector = null;
        keys = null;
        newsProvider = null;
        newsList = null;
        news = null;
    }

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {}
    }

    /**
     * Looks up the exchange's store and the stock by symbol, sets its news indicator sources,
     * builds a frame of type 3 and queues it for clients with the same type. An unknown exchange
     * or symbol does nothing.
     */
    private void updateNewsIndicators(String exchange, String symbol, String categoryList) {
        ExchangeDataStore eds = (ExchangeDataStore)MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
        Stock stock;
        String sOutFrame;
        if (eds != null) {
            try {
            stock = (Stock)eds.getStockList().get(symbol);
            if (stock != null) {
                stock.newsIndicatorSources = categoryList;
                sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    eds.addToClientsQueueOut(3, eds.exchange, stock.symbol, sOutFrame,
                           0, stock.mktCenter, stock.instrumentType);
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stock = null;
        eds = null;
        sOutFrame = null;
    }

}
