/*
 * Polls the content database for news every ten seconds on its own thread and feeds new items into
 * the shared NewsStore. It first creates one list per distinct provider. On each pass it calls a
 * stored procedure for each provider, passing the newest news ID held for that provider and the
 * latest read time seen so far. It then hands the returned rows to the store in reverse order. The
 * constructor starts the thread.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.News;
import com.pelrivo.regional.datastore.NewsStore;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public class UMNewsReader extends Thread {

    /**
     * Minute-precision pattern that gives a 12-digit year-to-minute string.
     */
    SimpleDateFormat formatter = null;
    /**
     * Highest LASTREADTIME seen in milliseconds, shared by every provider and never lowered. It
     * starts at 0, so the first query gets the epoch timestamp.
     */
    long lastReadTime = 0;    

    public UMNewsReader() {
        formatter = new SimpleDateFormat("yyyyMMddHHmm");
        setPriority(Thread.NORM_PRIORITY + 3);
        start();        
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            createNewsStores();
            while (isActive) {
                // readNews reads only the providers' lists, so a provider query that failed or found
                // none is tried again on the next pass.
                if (NewsStore.getSharedInstance().newsStore.isEmpty()) {
                    createNewsStores();
                }
                readNews();                
                // Ten seconds between passes.
                sleepThread(10000);
            }
        } catch (Exception e) {
        }
        // Reached only when an exception leaves the loop, because isActive is never set to false.
        ThreadCounter.count--;
    }

    private String getDateTime(long lDate) {
        return formatter.format(new Date(lDate));
    }

    /**
     * Creates a store list for each provider name found in ESP_NEWS. On any failure it logs the
     * message and leaves the store unchanged, so the next pass tries again.
     */
    private void createNewsStores() {
        DBConnector dbconnector = null;
        Statement stmt = null;
        ResultSet rs = null;
        dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        try {
            stmt = dbconnector.getConnection().createStatement();
            rs = stmt.executeQuery("Select Distinct NEWSPROVIDER from ESP_NEWS");
            while (rs.next()) {
                NewsStore.getSharedInstance().createNewsList(rs.getString("NEWSPROVIDER"));
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<UMNewsReader> Error reading the news providers : " + e.getMessage());
        } finally {
            try {
                // If getting the connection or statement threw, stmt is null here and that
                // exception is swallowed. Closing the statement also closes its result set.
                stmt.close();
            } catch (Exception e) {
            }
        }
        dbconnector = null;
        stmt = null;
        rs = null;
    }

    private void readNews() {
        DBConnector dbconnector = null;
        Enumeration keys = null;
        String newsProvider = null;
        ArrayList newsList = null;
        int sequence = 0;
        CallableStatement call = null;
        ResultSet rs = null;
        dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        // The provider names are the keys of the store's map.
        keys = NewsStore.getSharedInstance().newsStore.keys();

        News news = null;
        while (keys.hasMoreElements()) {
            try {
                newsProvider = (String) keys.nextElement();
                if (newsProvider == null) {
                    continue;
                }
                // The last item's ID becomes sequence: a list ending with newsID "1057" gives
                // 1057, and an empty list gives 0.
                newsList = NewsStore.getSharedInstance().newsStore.get(newsProvider.toUpperCase());
                if (newsList.size() > 0) {
                    sequence = Integer.parseInt(((News) newsList.get(newsList.size() - 1)).newsID);
                } else {
                    sequence = 0;
                }
            } catch (Exception e) {
            }
            // A fresh list for each provider collects only this pass's rows.
            newsList = new ArrayList<News>();
            try {
                // The parameters are the provider name, its last known news ID and the highest
                // read time so far.
                call = dbconnector.getCallableStatement("{call VAS_REG_READ_NEWS(?,?,?)}");
                call.setString(1, newsProvider);
                call.setInt(2, sequence);
                call.setTimestamp(3, new Timestamp(lastReadTime));
                rs = call.executeQuery();
                while (rs.next()) {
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
                    // A row flagged IS_DELETED = 1 becomes message type 1; otherwise messageType
                    // keeps the News default.
                    if (rs.getInt("IS_DELETED") == 1) {
                        news.messageType = 1;
                    }
                    // Because lastReadTime is one field, raising it here also changes the
                    // timestamp sent for providers queried later in the same pass.
                    if (lastReadTime < rs.getTimestamp("LASTREADTIME").getTime()) {
                        lastReadTime = rs.getTimestamp("LASTREADTIME").getTime();
                    }
                    // Inserting at index 0 reverses the row order: rows A, B, C reach the store as
                    // C, B, A.
                    newsList.add(0, news);
                }
            } catch (Exception e) {
            }
            // The store is filled after the query, so if reading fails partway, the rows read
            // before the failure are still added.
            for (int i = 0; i < newsList.size(); i++) {
                news = (News) newsList.get(i);
                if (news != null) {
                    NewsStore.getSharedInstance().addNews(news, true);
                }
            }
        }
        dbconnector = null;
        keys = null;
        newsProvider = null;
        newsList = null;
        call = null;
        rs = null;
        news = null;
    }

    /**
     * An interrupted sleep is ignored and the loop carries on.
     */
    private void sleepThread(int t) {
        try {
            sleep(t);
        } catch (Exception e) {
        }
    }
}
