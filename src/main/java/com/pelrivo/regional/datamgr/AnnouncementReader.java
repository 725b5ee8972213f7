/*
 * Polls the price database on a background thread and turns announcement rows into frames on the
 * FromServer frame queue. Each pass walks every exchange data store and, for each of the two
 * languages, either runs a top-announcements read (when the stored announcement ID is 0) or an
 * update read that asks only for rows after the stored ID and timestamp. The highest announcement
 * ID goes back into the ExchangeDataStore, and the newest timestamp goes into a per-exchange
 * table. The timestamp fields are loaded from those tables before the two reads and stored back
 * after them, so the read methods depend on that order. Settings.isOracleDriver picks the
 * procedure family: the Oracle calls return a cursor as an out parameter and use the TIMESTAMP_A
 * column, while the others return the result set directly and use TIMESTAMP.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
   Reads announcements from the price database and queues them as frames
 */
public class AnnouncementReader extends Thread {

   /**
    * Newest announcement timestamp seen per language, or -1 before any row. It is sent as the
    * lower bound to the update procedures. It holds the value of the exchange being read; each
    * exchange keeps its own between passes in the tables below.
    */
   public long lastUpdatedTime_EN = -1;   
   public long lastUpdatedTime_AR = -1;
   /**
    * Keyed by exchange code; written at the end of each exchange's pass and read back at the start
    * of its next pass.
    */
   private Hashtable<String, Long> updatedTimes_EN = new Hashtable<String, Long>();
   private Hashtable<String, Long> updatedTimes_AR = new Hashtable<String, Long>();
   /**
    * Shared by every announcement built on this thread; dates come out at minute precision as
    * yyyyMMddHHmm.
    */
   private SimpleDateFormat  formatter = null;

   /**
    * Creating the reader starts polling at once, at three steps above normal thread priority.
    */
   public AnnouncementReader() {
      super();
      formatter = new SimpleDateFormat("yyyyMMddHHmm");
      this.setPriority(Thread.NORM_PRIORITY + 3);
      start();
   }

   /**
    * Loops without end: one full read of all exchanges, then a sleep of Settings.annReaderInterval
    * milliseconds; an exception is logged and the loop goes on without that pass's sleep.
    */
   public void run() {
      // Counts this thread as live in the shared thread counter for as long as run executes.
      ThreadCounter.count++; 
      boolean isActive = true;
      while(isActive) {
    	  try {
    		  readAnnouncements();
    		  sleepThread(Settings.annReaderInterval);
    	  } catch(Exception e) {
    		  e.printStackTrace();
    		  LogManager.addToServerLog("<AnnouncementReader-run> "+e.getMessage());
    	  }
      }	
      ThreadCounter.count--;   
   }
   
   /**
    * Formats epoch milliseconds in the default time zone; seconds are dropped, so 12:34:59 and
    * 12:34:00 give the same string.
    */
   private String getDateTime(long lDate) {      
	   return formatter.format(new Date(lDate));
   }
  
   /** 
    * Read the announcements of every exchange and queue them as frames
    */   
   private void readAnnouncements() {
      long lastAnnouncemnetID_EN;
      long lastAnnouncemnetID_AR;
      // Exchanges are read one after another on this thread; null entries are skipped.
      Enumeration en = MarketDataStore.getSharedInstance().getExchangeDataStores().elements();
      ExchangeDataStore eds = null;
      while (en.hasMoreElements()) {
    	  eds = (ExchangeDataStore) en.nextElement();
    	  if (eds == null) continue;
    	  // Each exchange has its own timestamp bound, so a newer row of one exchange hides no older
    	  // update of another.
    	  Long storedTime_EN = updatedTimes_EN.get(eds.exchange);
    	  // An exchange not yet seen starts at -1, which reaches the procedure as a Timestamp one
    	  // millisecond before the epoch.
    	  lastUpdatedTime_EN = (storedTime_EN == null) ? -1 : storedTime_EN;
    	  Long storedTime_AR = updatedTimes_AR.get(eds.exchange);
    	  lastUpdatedTime_AR = (storedTime_AR == null) ? -1 : storedTime_AR;
    	  lastAnnouncemnetID_EN = eds.lastAnnouncemnetID_EN;
         
    	  /**Retreive Announcements for EN*/
    	  if (lastAnnouncemnetID_EN == 0) {
    		  lastAnnouncemnetID_EN = readTop15Announcements(eds.exchange, Settings.LANG_1_ID);
    		  eds.lastAnnouncemnetID_EN = lastAnnouncemnetID_EN;
    	  } else {
    		  // The update read starts its running maximum at the previous ID, so the stored ID
    		  // never goes down, even when no rows come back.
    		  lastAnnouncemnetID_EN = readAnnouncementUpdates(eds.exchange, eds.lastAnnouncemnetID_EN, Settings.LANG_1_ID);
    		  eds.lastAnnouncemnetID_EN = lastAnnouncemnetID_EN;
    	  }
    	  
    	  lastAnnouncemnetID_AR = eds.lastAnnouncemnetID_AR;
    	  /**Retreive Announcements for AR*/
    	  if (lastAnnouncemnetID_AR == 0) {
    		  lastAnnouncemnetID_AR = readTop15Announcements(eds.exchange, Settings.LANG_2_ID);
    		  eds.lastAnnouncemnetID_AR = lastAnnouncemnetID_AR;
    	  } else {
    		  lastAnnouncemnetID_AR = readAnnouncementUpdates(eds.exchange, eds.lastAnnouncemnetID_AR, Settings.LANG_2_ID);
    		  eds.lastAnnouncemnetID_AR = lastAnnouncemnetID_AR;
    	  }    	  
    	  // Stored after both languages are read, so the next pass for this exchange sends the
    	  // newest timestamps seen here.
    	  updatedTimes_EN.put(eds.exchange, lastUpdatedTime_EN);
    	  updatedTimes_AR.put(eds.exchange, lastUpdatedTime_AR);
      }//~while
      eds = null;
      en = null;
   }
   
   /**
    * Runs the update procedure for one exchange and language with the last announcement ID and
    * that language's timestamp bound, queues one frame per row, and returns the highest ID seen,
    * starting from prevAnnId. If an exception ends the loop, frames already queued stay queued and
    * the highest ID reached so far is still returned; resetting count only suppresses the summary
    * log.
    */
   private long readAnnouncementUpdates(String exchange, long prevAnnId, String language) {
      DBConnector dbconnector = 	Pelrivo.getSharedInstance().getServer().getPriceDB();
      CallableStatement call = null; 
      ResultSet rs = null;
      Announcement announcement = null;
      long timeStamp = -1;
      long annSerial;
      annSerial = prevAnnId;
      int count = 0; 
      String sHeadLine = null;
      String sMessage = null;
      String sCompanyName = null;
      String sCompanyCode = null;            
      String timeStampColoumn = null;
      try {
    	 if (Settings.isOracleDriver) {
    	    call = dbconnector.getCallableStatement("{call SP_READ_ANN_UPD_WITH_BODY(?,?,?,?)}");
            call.setString(1, exchange);
            call.setLong(2,prevAnnId);
            // The language is matched against LANG_1_ID ignoring case; any other language uses the
            // Arabic timestamp bound.
            if (language.equalsIgnoreCase(Settings.LANG_1_ID))
            	call.setTimestamp(3,new Timestamp(lastUpdatedTime_EN));
            else
            	call.setTimestamp(3,new Timestamp(lastUpdatedTime_AR));
            // -10: Oracle cursor type
            call.registerOutParameter(4,-10);
            // The rows arrive through the cursor registered as parameter 4, not through the
            // executeQuery return value.
            call.executeQuery();  
            rs = (ResultSet)call.getObject(4);
            timeStampColoumn = "TIMESTAMP_A";
    	 } else {
    		call = dbconnector.getCallableStatement("{call ESP_READ_ANNOUNCEMENT_UPDATES_WITH_BODY(?,?,?)}");
            call.setString(1, exchange);
            call.setLong(2,prevAnnId);
            if (language.equalsIgnoreCase(Settings.LANG_1_ID))
            	call.setTimestamp(3,new Timestamp(lastUpdatedTime_EN));
            else
            	call.setTimestamp(3,new Timestamp(lastUpdatedTime_AR));
            rs = call.executeQuery();
            timeStampColoumn = "TIMESTAMP";
    	 }
    	
         String symbol;
         // Each row becomes its own Announcement and frame; nothing is batched.
         while(rs.next()) {
            symbol = rs.getString("SYMBOL");
            // A null symbol becomes a single space, so the frame always carries a non-null symbol.
            if (symbol == null)
               symbol = " ";
            announcement = new Announcement(exchange);
            announcement.symbol = symbol;
            announcement.language = language;
            // Language 1 takes the columns ending in _1 and falls back to the _2 column when the
            // value is null or only whitespace; the other branch prefers _2 and falls back to _1.
            if (language.equalsIgnoreCase(Settings.LANG_1_ID)) {
                   sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                   if (sHeadLine == null || sHeadLine.trim().length() == 0)                	  
                	   announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                   else
                  	   announcement.headLine = sHeadLine;
                   sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                   if (sMessage == null || sMessage.trim().length() == 0)
                	   announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                   else
                	   announcement.message = sMessage;
                   sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                   if (sCompanyName == null || sCompanyName.trim().length() == 0)
                	   announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                   else
                	   announcement.companyName = sCompanyName;
                   sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                   if (sCompanyCode == null || sCompanyCode.trim().length() == 0)
                	   announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                   else
                	   announcement.companyCode = sCompanyCode;
                   // A null timestamp column throws here and ends the read for this call.
                   timeStamp = rs.getTimestamp(timeStampColoumn).getTime();
                   // The bound only moves forward: with a bound of 1000, a row stamped 900 leaves
                   // it at 1000 and a row stamped 1200 raises it to 1200.
                   if (timeStamp > lastUpdatedTime_EN)
                       lastUpdatedTime_EN = timeStamp;
            } else { 
                   sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                   if (sHeadLine == null || sHeadLine.trim().length() == 0)  
                	   announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                   else
                  	   announcement.headLine = sHeadLine;
                   
                   sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                   // BODY_3 is appended to BODY_2, so "ab" and "cd" give "abcd", and BODY_3 is
                   // used alone when BODY_2 is null; BODY_1 is used only when the joined text is
                   // null or blank.
                   String sBody3 = UnicodeToNative.getUnicodeString(rs.getString("BODY_3"));
                   if (sBody3 != null)
                       sMessage = (sMessage == null) ? sBody3 : sMessage + sBody3;
                   if (sMessage == null || sMessage.trim().length() == 0)
                	   announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                   else
                	   announcement.message = sMessage;
                   sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                   if (sCompanyName == null || sCompanyName.trim().length() == 0)
                	   announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                   else
                	   announcement.companyName = sCompanyName;
                   sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                   if (sCompanyCode == null || sCompanyCode.trim().length() == 0)
                	   announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                   else
                	   announcement.companyCode = sCompanyCode;
                   timeStamp = rs.getTimestamp(timeStampColoumn).getTime();
                   if (timeStamp > lastUpdatedTime_AR)
                       lastUpdatedTime_AR = timeStamp;
            }
            
            // When TIME is null or cannot be read, the announcement is stamped with the current
            // clock time instead.
            if (announcement.exchange.equalsIgnoreCase("CASE")) {
           	 try {
           		announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
	           	} catch (Exception e) {
	           		announcement.announcementTime = getDateTime(System.currentTimeMillis());
	           	}
            } else {
           	 try {
           		 announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
	           	} catch (Exception e) {
	           		announcement.announcementTime = getDateTime(System.currentTimeMillis());
	           	}
            }
            announcement.url = rs.getString("URL");
               
            // annSerial keeps the maximum, so the result does not depend on row order: with
            // prevAnnId 39 and rows 42, 40, 45 it returns 45.
            announcement.announcementNo = rs.getInt("ID");
            announcement.refCode = rs.getString("REF_CODE");            
            if (annSerial < announcement.announcementNo)
            	annSerial = announcement.announcementNo;
            
            // Frames are queued as each row is read, and each one raises the server's
            // received-frame counter.
            FromServer.getFrameQueue().add(new ServerMessage(1, announcement.getFrame())); 
            PelrivoServer.FRAME_RECIEVED++;
            announcement = null;
            count++; 
         }
         
      } catch (Exception e) {
    	  LogManager.addToServerLog("<AnnouncementReader-readAnnouncementUpdates> Error : "+e.getMessage());
    	  e.printStackTrace();
         // Only the success log below depends on count.
         count = 0;
      } finally {
         // Each close is wrapped on its own, so a null result set or statement left by a failed
         // call cannot stop the other close.
         try {rs.close();} catch (Exception e){}         
         try {call.close();}catch(Exception e){}
         dbconnector = null;         
         call = null;
      }
      
      // Logs only when at least one row was queued and no exception occurred.
      if (count > 0) {
   	   LogManager.addToServerLog("<AnnouncementReader-readAnnouncementUpdates> No Of Ann Extracted: "+count+ " Ex:"+exchange+" Language:"+language+" Serial:"+annSerial);
      }
      return annSerial;
   }
   	   
   /**
    * Same row-to-frame mapping as the update read, but the procedure gets only the exchange, so
    * how many rows come back is decided by the database. annSerial starts at 0, so an empty or
    * failed read returns 0 and readAnnouncements keeps the exchange on the top read.
    */
   private long readTop15Announcements(String exchange, String language) {      
      DBConnector dbconnector = 	Pelrivo.getSharedInstance().getServer().getPriceDB();
      CallableStatement call = null; 
      ResultSet rs = null;
      Announcement announcement = null;
      String sHeadLine = null;
      String sMessage = null;
      String sCompanyName = null;
      String sCompanyCode = null;
      long timeStamp = -1;
      long annSerial = 0;
      int count = 0;      
      String timeStampColoumn = null;
      try {
    	if (Settings.isOracleDriver) {
    		// On Oracle the result cursor comes back as out parameter 2.
    		call = dbconnector.getCallableStatement("{call SP_READ_TOP_ANN_WITH_BODY (?,?)}");
            call.setString(1, exchange);            
            // -10: Oracle cursor type
            call.registerOutParameter(2,-10);
            call.executeQuery();  
            rs = (ResultSet)call.getObject(2);
            timeStampColoumn = "TIMESTAMP_A";
    	} else {
    		call = dbconnector.getCallableStatement("{call ESP_READ_TOP_ANNOUNCEMENTS_WITH_BODY (?)}");
            call.setString(1, exchange);
            rs = call.executeQuery(); 
            timeStampColoumn = "TIMESTAMP";
    	}
    	
         String symbol;
         while(rs.next()) {
            symbol = rs.getString("SYMBOL");
            if (symbol == null)
               symbol = " ";
            
            announcement = new Announcement(exchange);
            announcement.symbol = symbol;
            announcement.language = language;
            
            // Column preference and fallbacks match the update read, as does the BODY_3 joining in
            // the second-language branch.
            if (language.equalsIgnoreCase(Settings.LANG_1_ID)) {
                   sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                   if (sHeadLine == null || sHeadLine.trim().length() == 0)                	  
                	   announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                   else
                  	   announcement.headLine = sHeadLine;
                   sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                   if (sMessage == null || sMessage.trim().length() == 0)
                	   announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                   else
                	   announcement.message = sMessage;
                   sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                   if (sCompanyName == null || sCompanyName.trim().length() == 0)
                	   announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                   else
                	   announcement.companyName = sCompanyName;
                   sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                   if (sCompanyCode == null || sCompanyCode.trim().length() == 0)
                	   announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                   else
                	   announcement.companyCode = sCompanyCode;
                   // The timestamps raise the same per-language bounds that readAnnouncements then
                   // stores for this exchange.
                   timeStamp = rs.getTimestamp(timeStampColoumn).getTime();
                   if (timeStamp > lastUpdatedTime_EN)
                       lastUpdatedTime_EN = timeStamp;
            } else { 
                   sHeadLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_2"));
                   if (sHeadLine == null || sHeadLine.trim().length() == 0)  
                	   announcement.headLine = UnicodeToNative.getUnicodeString(rs.getString("HEADING_1"));
                   else
                  	   announcement.headLine = sHeadLine;
                   
                   sMessage = UnicodeToNative.getUnicodeString(rs.getString("BODY_2"));
                   String sBody3 = UnicodeToNative.getUnicodeString(rs.getString("BODY_3"));
                   if (sBody3 != null)
                       sMessage = (sMessage == null) ? sBody3 : sMessage + sBody3;
                   if (sMessage == null || sMessage.trim().length() == 0)
                	   announcement.message = UnicodeToNative.getUnicodeString(rs.getString("BODY_1"));
                   else
                	   announcement.message = sMessage;
                   sCompanyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_2"));
                   if (sCompanyName == null || sCompanyName.trim().length() == 0)
                	   announcement.companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME_1"));
                   else
                	   announcement.companyName = sCompanyName;
                   sCompanyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_2"));
                   if (sCompanyCode == null || sCompanyCode.trim().length() == 0)
                	   announcement.companyCode = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_CODE_1"));
                   else
                	   announcement.companyCode = sCompanyCode;
                   timeStamp = rs.getTimestamp(timeStampColoumn).getTime();
                   if (timeStamp > lastUpdatedTime_AR)
                       lastUpdatedTime_AR = timeStamp;
            }
            // A missing or unreadable TIME value falls back to the current clock time.
            if (announcement.exchange.equalsIgnoreCase("CASE")) {
           	 try {
           		announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
	           	} catch (Exception e) {
	           		announcement.announcementTime = getDateTime(System.currentTimeMillis());
	           	}
            } else {
           	 try {
           		 announcement.announcementTime = getDateTime(rs.getTimestamp("TIME").getTime());
	           	} catch (Exception e) {
	           		announcement.announcementTime = getDateTime(System.currentTimeMillis());
	           	}
            }
            announcement.url = rs.getString("URL");
            announcement.announcementNo = rs.getInt("ID");
            announcement.refCode = rs.getString("REF_CODE");
            // Tracks the largest ID among the returned rows; this becomes the starting ID for
            // later update reads.
            if (annSerial < announcement.announcementNo)
            	annSerial = announcement.announcementNo;
            
            // Each frame is queued at once, so rows read before a failure have already been sent
            // on.
            FromServer.getFrameQueue().add(new ServerMessage(1, announcement.getFrame())); 
            PelrivoServer.FRAME_RECIEVED++;
            announcement = null;
            count++; 
         }
         
      } catch (Exception e) {
    	  LogManager.addToServerLog("<AnnouncementReader-readTop15Announcements> Error : "+e.getMessage());
    	  e.printStackTrace();
         count = 0;
      } finally {         
         try {rs.close();} catch (Exception e){}         
         try {call.close();}catch(Exception e){}
         dbconnector = null;         
         call = null;
      }

      if (count > 0) {
    	   LogManager.addToServerLog("<AnnouncementReader-readTop15Announcements> No Of Ann Extracted: "+count+ " Ex:"+exchange+" Lang:"+language+" Serial:"+annSerial);
      }
      return annSerial;
   }
   
   /**
    * An interrupt or any other exception ends the sleep early and is ignored, so the next pass
    * begins at once.
    */
   private void sleepThread(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {}
   }
}
