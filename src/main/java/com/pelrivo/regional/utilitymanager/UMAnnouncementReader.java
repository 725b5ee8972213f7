/*
 * Polls announcements for every exchange that any connected UM client subscribes to, in two
 * languages, and queues each one as a type-11 client message. Each ten-second pass first merges
 * client exchanges into exchangeList, then for each exchange loads that exchange's saved ID and
 * timestamp per language into the shared fields, runs either the top-announcements read (ID 0) or
 * the update read, and saves the results back. The read methods take the watermarks from those
 * shared fields and raise them as a side effect, so the fields must hold the current exchange's
 * values before each read is called.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class UMAnnouncementReader extends Thread {
    /**
     * Per-language watermarks sent to the update procedure; -1 is one millisecond before the
     * epoch. They hold the exchange being polled; each exchange keeps its own between passes.
     */
    public long lastUpdatedTime_EN = -1L;
    public long lastUpdatedTime_AR = -1L;
    /**
     * Saved per-exchange watermarks keyed by exchange code; a missing key is treated as -1.
     */
    private Hashtable<String, Long> updatedTimes_EN = new Hashtable<String, Long>();
    private Hashtable<String, Long> updatedTimes_AR = new Hashtable<String, Long>();
    /**
     * Renders announcement times as yyyyMMddHHmm, so a time of 14:05 yields digits ending in 1405.
     */
    private SimpleDateFormat formatter = null;
    /**
     * Exchange codes stored as both key and value; entries are only ever added, so an exchange
     * stays polled after its clients leave.
     */
    private Hashtable<String, String> exchangeList = null;
    /**
     * A value of 0 means the top announcements have not been read yet for that language and the
     * exchange being polled.
     */
    long lastAnnouncemnetID_EN = 0;
    long lastAnnouncemnetID_AR = 0;
    /**
     * Per-exchange highest announcement ID returned for each language, saved after every pass,
     * including 0 when a top read found nothing.
     */
    private Hashtable<String, Long> announcementIDs_EN = new Hashtable<String, Long>();
    private Hashtable<String, Long> announcementIDs_AR = new Hashtable<String, Long>();

    public UMAnnouncementReader() {
        formatter = new SimpleDateFormat("yyyyMMddHHmm");
        exchangeList = new Hashtable<String, String>();
        // MAX_PRIORITY - 2 is 8 on the 1 to 10 scale; start comes last so run finds the formatter
        // and exchange map already created.
        this.setPriority(Thread.MAX_PRIORITY - 2);
        start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        while (isActive) {
            // An exception is logged and the loop keeps going; the ten-second sleep is skipped
            // after a failure, so the next pass starts at once.
            try {
                readAnnouncements();
                // The pause runs once per pass, after all exchanges, not between exchanges.
                sleepThread(10000);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.addToServerLog("<AnnouncementReader-run> " + e.getMessage());
            }
        }
        ThreadCounter.count--;
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone, as SimpleDateFormat does unless
     * given another.
     */
    private String getDateTime(long lDate) {
        return formatter.format(new Date(lDate));
    }

    private void readAnnouncements() {
        // collect the exchanges of all connected clients
        for (UMClient umClient : UMClientStore.getInstance().getClientStore()) {
            Enumeration enu = umClient.exchanges.elements();
            while (enu.hasMoreElements()) {
                String nextExc = (String) enu.nextElement();
                // Hashtable.contains tests values, not keys; because each key equals its value,
                // this matches a key check.
                if (!exchangeList.contains(nextExc)) {
                    exchangeList.put(nextExc, nextExc);
                }
            }


        }


        // first pass loads the top announcements, later passes only the updates
        Enumeration en = exchangeList.elements();
        // Each exchange gets two procedure calls per pass, one per language, run in sequence.
        while (en.hasMoreElements()) {
            String exchange = (String) en.nextElement();
            System.out.println("UM:" + exchange);
            // Each exchange keeps its own ID per language: an exchange with no ID yet gets the top
            // read, and later passes get updates after the ID its previous call returned.
            Long storedID_EN = announcementIDs_EN.get(exchange);
            // A stored ID of 0, left when a top read returned no rows, sends the exchange back to
            // the top read on the next pass.
            lastAnnouncemnetID_EN = (storedID_EN == null) ? 0 : storedID_EN;
            Long storedID_AR = announcementIDs_AR.get(exchange);
            lastAnnouncemnetID_AR = (storedID_AR == null) ? 0 : storedID_AR;
            // The timestamp bounds are kept per exchange too, so a newer row of one exchange hides
            // no older update of another.
            Long storedTime_EN = updatedTimes_EN.get(exchange);
            lastUpdatedTime_EN = (storedTime_EN == null) ? -1L : storedTime_EN;
            Long storedTime_AR = updatedTimes_AR.get(exchange);
            lastUpdatedTime_AR = (storedTime_AR == null) ? -1L : storedTime_AR;
            // Worked case: on an exchange's first pass no ID is stored, so the top read runs and
            // returns, say, 120; the next pass loads 120 and calls the update read with it, which
            // returns 120 again when no row has a higher ID.
            if (lastAnnouncemnetID_EN == 0) {
                lastAnnouncemnetID_EN = readTop15Announcements(exchange, Settings.LANG_1_ID);
            } else {
                lastAnnouncemnetID_EN = readAnnouncementUpdates(exchange, lastAnnouncemnetID_EN, Settings.LANG_1_ID);
            }
            if (lastAnnouncemnetID_AR == 0) {
                lastAnnouncemnetID_AR = readTop15Announcements(exchange, Settings.LANG_2_ID);
            } else {
                lastAnnouncemnetID_AR = readAnnouncementUpdates(exchange, lastAnnouncemnetID_AR, Settings.LANG_2_ID);
            }
            // Without these saves the next pass would reload 0 and -1 and repeat the top read for
            // this exchange.
            announcementIDs_EN.put(exchange, lastAnnouncemnetID_EN);
            announcementIDs_AR.put(exchange, lastAnnouncemnetID_AR);
            // The read methods raised the shared watermarks while reading rows, so these store the
            // advanced values.
            updatedTimes_EN.put(exchange, lastUpdatedTime_EN);
            updatedTimes_AR.put(exchange, lastUpdatedTime_AR);
        }
        en = null;

    }

    /**
     * Reads announcements for one exchange after prevAnnId and the current language's watermark,
     * queues each, and returns the highest ID among rows read before any failure, never less than
     * prevAnnId.
     */
    private long readAnnouncementUpdates(String exchange, long prevAnnId, String language) {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        java.sql.ResultSet rs;
        long timeStamp = -1;
        Announcement announcement = null;
        long annSerial = prevAnnId;
        int count = 0;
        String symbol;
        String sHeadLine = null;
        String sMessage = null;
        String sCompanyName = null;
        String sCompanyCode = null;
        try {
            CallableStatement call = dbconnector.getCallableStatement("{call ESP_READ_ANNOUNCEMENT_UPDATES_WITH_BODY(?,?,?)}");
            call.setString(1, exchange);
            call.setLong(2, prevAnnId);
            // The language picks which shared watermark bounds the query; any value other than
            // LANG_1_ID uses the second-language one.
            if (language.equalsIgnoreCase(Settings.LANG_1_ID)) {
                call.setTimestamp(3, new Timestamp(lastUpdatedTime_EN));
            } else {
                call.setTimestamp(3, new Timestamp(lastUpdatedTime_AR));
            }
            rs = call.executeQuery();
            while (rs.next()) {
                symbol = rs.getString("SYMBOL");
                // A null symbol becomes a single space so the message never carries a null symbol.
                symbol = (symbol == null) ? " " : symbol;
                announcement = new Announcement(exchange);
                announcement.symbol = symbol;
                announcement.language = language;
                // The first language prefers the _1 columns and falls back to the matching _2
                // column whenever the preferred value is null or only whitespace; the fallback
                // itself may still be null.
                if (language.equalsIgnoreCase(Settings.LANG_1_ID)) {
                    sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                    if ((sHeadLine == null) || (sHeadLine.trim().length() == 0)) {
                        announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                    } else {
                        announcement.headLine = sHeadLine;
                    }
                    sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                    if ((sMessage == null) || (sMessage.trim().length() == 0)) {
                        announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                    } else {
                        announcement.message = sMessage;
                    }
                    sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                    if ((sCompanyName == null) || (sCompanyName.trim().length() == 0)) {
                        announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                    } else {
                        announcement.companyName = sCompanyName;
                    }
                    sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                    if ((sCompanyCode == null) || (sCompanyCode.trim().length() == 0)) {
                        announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                    } else {
                        announcement.companyCode = sCompanyCode;
                    }
                    // Raises the first-language watermark by maximum; a null TIMESTAMP throws and
                    // ends the whole read through the catch below.
                    timeStamp = rs.getTimestamp("TIMESTAMP").getTime();
                    if (timeStamp > lastUpdatedTime_EN) {
                        lastUpdatedTime_EN = timeStamp;
                    }
                } else {
                    // The second language mirrors the branch above with _2 preferred over _1.
                    sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                    if ((sHeadLine == null) || (sHeadLine.trim().length() == 0)) {
                        announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                    } else {
                        announcement.headLine = sHeadLine;
                    }
                    sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                    // BODY_3 is appended to BODY_2, so "ab" and "cd" give "abcd"; when BODY_2 is
                    // null, BODY_3 is used alone.
                    String sBody3 = UnicodeToNative.getUnicodeString(rs.getString("BODY_3"));
                    if (sBody3 != null) {
                        sMessage = (sMessage == null) ? sBody3 : sMessage + sBody3;
                    }
                    // BODY_1 is used only when the joined text is null or blank.
                    if ((sMessage == null) || (sMessage.trim().length() == 0)) {
                        announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                    } else {
                        announcement.message = sMessage;
                    }
                    sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                    if ((sCompanyName == null) || (sCompanyName.trim().length() == 0)) {
                        announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                    } else {
                        announcement.companyName = sCompanyName;
                    }
                    sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                    if ((sCompanyCode == null) || (sCompanyCode.trim().length() == 0)) {
                        announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                    } else {
                        announcement.companyCode = sCompanyCode;
                    }

                    timeStamp = rs.getTimestamp("TIMESTAMP").getTime();
                    if (timeStamp > lastUpdatedTime_AR) {
                        lastUpdatedTime_AR = timeStamp;
                    }
                }
                // A missing or unreadable TIME falls back to the current clock rather than
                // dropping the row.
                try {
                    announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
                } catch (Exception e) {
                    announcement.announcementTime = getDateTime(System.currentTimeMillis());
                }
                announcement.url = rs.getString("URL");
                announcement.announcementNo = rs.getInt("ID");
                announcement.refCode = rs.getString("REF_CODE");
                // Tracks the highest ID, so rows in any order still yield the maximum; IDs are
                // read as int and widened to long.
                if (annSerial < announcement.announcementNo) {

                    annSerial = announcement.announcementNo;
                }
                // Queued as each row is read, so rows handled before a failure are already sent
                // even though the error path resets count.
                ToClients.getSharedInstance().add(new ClientMessage(11, exchange, announcement.symbol, announcement.getFrame(), 0));
                // Shared frame counter, bumped once per queued announcement.
                PelrivoServer.FRAME_RECIEVED++;
                announcement = null;
                count++;


            }
        }

        catch (Exception e) {
            LogManager.addToServerLog("<AnnouncementReader-readAnnouncementUpdates> Error : " + e.getMessage());
            e.printStackTrace();
            // Resetting count only suppresses the summary log below; annSerial keeps any IDs
            // already seen and is still returned.
            count = 0;
        }

        if (count > 0) {
            LogManager.addToServerLog("<AnnouncementReader-readAnnouncementUpdates> No Of Ann Extracted: " + count + " Ex:" + exchange + " Language:" + language + " Serial:" + annSerial);
        }
        return annSerial;
    }


    /**
     * Handles rows exactly as the update read does, but takes the rows the top-announcements
     * procedure returns for the exchange, with no ID or time bound, starts its serial at 0 and
     * returns the highest ID read, or 0 if none.
     */
    private long readTop15Announcements(String exchange, String language) {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        java.sql.ResultSet rs;
        Announcement announcement;
        String symbol;
        String sHeadLine = null;
        String sMessage = null;
        String sCompanyName = null;
        String sCompanyCode = null;
        long timeStamp = -1;
        long annSerial = 0;
        int count = 0;
        try {
            // No watermark is passed here, yet the loop still raises the shared watermarks, so
            // later update reads for this exchange start from the newest row returned here.
            CallableStatement call = dbconnector.getCallableStatement("{call ESP_READ_TOP_ANNOUNCEMENTS_WITH_BODY (?)}");
            call.setString(1, exchange);
            rs = call.executeQuery();
            while (rs.next()) {
                symbol = rs.getString("SYMBOL");
                symbol = (symbol == null) ? " " : symbol;
                announcement = new Announcement(exchange);
                announcement.symbol = symbol;
                announcement.language = language;
                if (language.equalsIgnoreCase(Settings.LANG_1_ID)) {
                    sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                    if ((sHeadLine == null) || (sHeadLine.trim().length() == 0)) {
                        announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                    } else {
                        announcement.headLine = sHeadLine;
                    }
                    sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                    if ((sMessage == null) || (sMessage.trim().length() == 0)) {
                        announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                    } else {
                        announcement.message = sMessage;
                    }
                    sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                    if ((sCompanyName == null) || (sCompanyName.trim().length() == 0)) {
                        announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                    } else {
                        announcement.companyName = sCompanyName;
                    }
                    sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                    if ((sCompanyCode == null) || (sCompanyCode.trim().length() == 0)) {
                        announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                    } else {
                        announcement.companyCode = sCompanyCode;
                    }

                    timeStamp = rs.getTimestamp("TIMESTAMP").getTime();
                    if (timeStamp > lastUpdatedTime_EN) {
                        lastUpdatedTime_EN = timeStamp;
                    }
                } else {
                    sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                    if ((sHeadLine == null) || (sHeadLine.trim().length() == 0)) {
                        announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                    } else {
                        announcement.headLine = sHeadLine;
                    }
                    sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                    String sBody3 = UnicodeToNative.getUnicodeString(rs.getString("BODY_3"));
                    if (sBody3 != null) {
                        sMessage = (sMessage == null) ? sBody3 : sMessage + sBody3;
                    }
                    if ((sMessage == null) || (sMessage.trim().length() == 0)) {
                        announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                    } else {
                        announcement.message = sMessage;
                    }
                    sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                    if ((sCompanyName == null) || (sCompanyName.trim().length() == 0)) {
                        announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                    } else {
                        announcement.companyName = sCompanyName;
                    }
                    sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                    if ((sCompanyCode == null) || (sCompanyCode.trim().length() == 0)) {
                        announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                    } else {
                        announcement.companyCode = sCompanyCode;
                    }
                    // Second-language rows raise only the second-language watermark.
                    timeStamp = rs.getTimestamp("TIMESTAMP").getTime();
                    if (timeStamp > lastUpdatedTime_AR) {
                        lastUpdatedTime_AR = timeStamp;
                    }
                }
                try {
                    announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
                } catch (Exception e) {
                    announcement.announcementTime = getDateTime(System.currentTimeMillis());
                }
                announcement.url = rs.getString("URL");
                announcement.announcementNo = rs.getInt("ID");
                announcement.refCode = rs.getString("REF_CODE");
                if (annSerial < announcement.announcementNo)
                    annSerial = announcement.announcementNo;
                ToClients.getSharedInstance().add(new ClientMessage(11, exchange, announcement.symbol,
                        announcement.getFrame(), 0));
                PelrivoServer.FRAME_RECIEVED++;
                announcement = null;
                count++;


            }
        } catch (Exception e) {
            LogManager.addToServerLog("<AnnouncementReader-readTop15Announcements> Error : " + e.getMessage());
            e.printStackTrace();
            // A failure before any row leaves annSerial at 0, so the next pass retries the top
            // read for this exchange.
            count = 0;
        }
        if (count > 0) {
            LogManager.addToServerLog("<AnnouncementReader-readTop15Announcements> No Of Ann Extracted: " + count + " Ex:" + exchange + " Lang:" + language + " Serial:" + annSerial);
        }
        return annSerial;
    }

    /**
     * An interrupt only ends this sleep early and is swallowed, so polling keeps running.
     */
    private void sleepThread(int i) {
        try {
            Thread.sleep(i);
        } catch (Exception e) {
        }
    }
}
