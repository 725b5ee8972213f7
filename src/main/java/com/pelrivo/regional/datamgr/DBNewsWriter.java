/*
 * Other threads queue news headlines and raw news body frames here, and one background thread,
 * started when the singleton is first created, writes them into the content database. Each pass of
 * the loop first writes queued headlines through a stored procedure, then applies every queued
 * body as an UPDATE keyed by news id. It pauses 100 ms between items and 2 s between passes. The
 * add methods and the removals in run synchronize on this instance, so the two lists are shared
 * under that lock.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

public class DBNewsWriter extends Thread {
    private static DBNewsWriter instance = null;
    private ArrayList<com.pelrivo.regional.data.News> newsList;
    private ArrayList<String> newsBodyList;
    private boolean isActive = false;

    /**
     * The first call creates the instance, and the constructor also starts the writer thread.
     */
    public static DBNewsWriter getInstance() {
        if (instance == null) instance = new DBNewsWriter();
        return instance;
    }

    private DBNewsWriter() {
        newsList = new ArrayList<com.pelrivo.regional.data.News>();
        newsBodyList = new ArrayList<String>();
        isActive = true;
        setName(getName() + "-DBNewsWriter");
        // The thread is started only after both lists exist, so run never sees a null list.
        this.start();
    }

    public void run() {
        com.pelrivo.regional.data.News news = null;
        int count = 0;
        while (isActive) {
            while (newsList.size() > 0) {
                synchronized (this) {
                    news = newsList.remove(0);
                }
                // update newsheadlines in the DB
                writeNewsHeahlineToDB(news);
                // build the news body request
                sendNewsBodyRequest(news);
                count++;
                // The counter is reset only here, so it carries across passes. After 101 headlines
                // in total, the loop breaks so that queued bodies get a turn before more headlines
                // are written.
                if (count > 100) {
                    count = 0;
                    break;
                }
                sleepThread(100);
            }
            /* write news body to the DB*/
            while (newsBodyList.size() > 0) {
                String body;
                synchronized (this) {
                    body = newsBodyList.remove(0);
                }
                updateNewsBody(body);
                sleepThread(100);
            }
            sleepThread(2000);
        }
    }

    /* Store the news headline in the content DB */
    private void writeNewsHeahlineToDB(com.pelrivo.regional.data.News news) {
        int newsId = -1;
        LogManager.addToServerLog("<NewsStore> News Headline to DB ...." + news.exchange + " " + news.newsID);
        try {
            // A news id that is not numeric after trimming makes the method return before any
            // database work, so that headline is never stored.
            newsId = Integer.parseInt(news.newsID.trim());
        } catch (NumberFormatException ex) {
            return;
        }

        DBConnector dbConnector = com.pelrivo.regional.system.Pelrivo.getSharedInstance().getServer().getContentDB();
        java.sql.CallableStatement call = null;

        try {
            // The driver flag picks the procedure name. Both procedures are bound with the same
            // eight parameters in the order below.
            if (com.pelrivo.regional.system.Settings.isOracleDriver)
                call = dbConnector.getCallableStatement("{call SP_INS_PELRIVO_NEWS(?,?,?,?,?,?,?,?)}");
            else
                call = dbConnector.getCallableStatement("{call ESP_INSERT_PELRIVO_NEWS(?,?,?,?,?,?,?,?)}");

            call.setString(1, news.newsID);
            call.setString(2, news.newsProvider);
            call.setString(3, news.exchange);
            call.setString(4, news.symbol);
            // An unparseable date gives 0 from getLongTime, so the stored timestamp becomes the
            // epoch.
            call.setTimestamp(5, new java.sql.Timestamp(getLongTime(news.newsDate)));
            call.setString(6, news.language);
            call.setString(7, UnicodeToNative.getNativeStringFromCompressed(news.headLine));
            call.setString(8, UnicodeToNative.getNativeStringFromCompressed(news.source));
            call.execute();
            LogManager.addToServerLog("<NewsStore> News updated in DB ...." + news.exchange + " " + news.newsID);
        } catch (Exception e) {
            // A failed insert is only printed, and the queued headline is already gone, so it is
            // not retried.
            e.printStackTrace();
            return;
        } finally {
            try {
                if (call != null) call.close();
            } catch (SQLException sqle) {
            } finally {
                dbConnector = null;
                call = null;
            }
        }
    }

    private long getLongTime(String newsDate) {
        try {
            Calendar cal = Calendar.getInstance();
            // Clearing to zero first leaves the milliseconds at 0, because the six-field set does
            // not touch them.
            cal.setTimeInMillis(0);
            // Fields are read at fixed positions: year 0–3, month 5–6, day 8–9, hour 11–12, minute
            // 14–15, second 17–18. The separator characters between them are not checked. The
            // month is reduced by 1 because Calendar months start at 0. A short or non-numeric
            // string returns 0.
            cal.set(Integer.parseInt(newsDate.substring(0, 4)),
                    Integer.parseInt(newsDate.substring(5, 7)) - 1,
                    Integer.parseInt(newsDate.substring(8, 10)),
                    Integer.parseInt(newsDate.substring(11, 13)),
                    Integer.parseInt(newsDate.substring(14, 16)),
                    Integer.parseInt(newsDate.substring(17, 19)));
            return cal.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

// builds a news body request frame; the frame is not sent
    private void sendNewsBodyRequest(com.pelrivo.regional.data.News news) {
        StringBuilder sb = new StringBuilder();
        // The frame is "79", char 2, the exchange (or four spaces when it is null), char 25, the
        // news id, char 25, the language.
        sb.append(79);
        sb.append((char) 2);
        if (news.exchange == null) {
            sb.append("    ");
        } else {
            sb.append(news.exchange);
        }
        sb.append((char) 25);
        sb.append(news.newsID);
        sb.append((char) 25);
        sb.append(news.language);
        sb = null;
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
        }
    }

    public synchronized void add(com.pelrivo.regional.data.News news) {
        newsList.add(news);
    }

    public void updateNewsBody(String frame) {
        // The frame is split on char 25. Three fields are read as id, another field and the body.
        // With four fields the exchange comes first, so the id is at index 1 and the body at index
        // 3.
        String[] newsData = frame.split((char) 25 + "");

        int newsIdIndex = 0;   // index of the newsID
        int newsBodyIndex = 2; // index of the body

        if (newsData.length == 4) {  //i.e exchange is incuded
            newsIdIndex++;
            newsBodyIndex++;
        }

        int newsId;
        try {
            newsId = Integer.parseInt(newsData[newsIdIndex].trim());
        } catch (NumberFormatException e) {
            return;
        }

        DBConnector dbConnector = com.pelrivo.regional.system.Pelrivo.getSharedInstance().getServer().getContentDB();
        PreparedStatement pStmt = null;
        java.sql.CallableStatement call = null;

        try {
            pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_NEWS SET BODY=? WHERE NEWS_ID=?");
            pStmt.setString(1, UnicodeToNative.getNativeStringFromCompressed(newsData[newsBodyIndex].trim()));
            pStmt.setInt(2, newsId);
            pStmt.executeUpdate();
            // The update is committed explicitly on the shared content connection. On any
            // exception, the error is logged and that body is dropped.
            dbConnector.getConnection().commit();
            try {
                pStmt.close();
            } catch (Exception se) {
            }
        } catch (Exception e) {
            LogManager.addToServerLog(e);
        }
    }

    /**
     * Queued bodies are written only after the current pass finishes its headline batch.
     */
    public synchronized void addNewsBody(String sValue) {
        newsBodyList.add(sValue);
    }
}
