/*
 * Keeps one LogFile per log kind in a static table under keys such as SERVER_LOG, and runs a
 * background thread that watches for a date change. When the dd-MM-yyyy date changes, the thread
 * deletes files in ./logs older than a month and then zips each remaining file into ./logs/backup.
 * The create methods must run before the matching add or close methods, which do nothing while
 * their key is missing. Constructing an instance starts the thread at once.
 */
package com.pelrivo.regional.utils;

import com.pelrivo.regional.system.ThreadCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogManager extends Thread{

    /**
     * Shared by every instance and every static call; calling a create method again for the same
     * key replaces the earlier LogFile.
     */
    private static Hashtable logFiles = new Hashtable();
    /**
     * Starts as "*", which never equals a formatted date; the constructor sets it to today's date
     * before starting the thread.
     */
    private static String sToday="*";
    private static boolean isLinuxVersion=false;
    public LogManager(boolean isLinux){
        isLinuxVersion = isLinux;
        sToday=getToday();
        // This gives priority 7, the normal priority of 5 plus 2.
        setPriority(Thread.NORM_PRIORITY+2);
        start();
    }
    public String getToday(){
		SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");
		return formatter.format(new Date());
    }
    public void run(){
    	// The shared counter is raised while this loop runs and lowered after it ends.
    	ThreadCounter.count++;
        boolean isActive = true;
        try{
			while(isActive){
	            // Checked once a minute, so the rollover work runs within about a minute of the
	            // date change. Old files are deleted before zipping so that expired logs are not
	            // backed up, and sToday is updated only after both steps.
	            if(!sToday.equals(getToday())){
        	        deleteOldLogs();
					backupLogs();
					sToday=getToday();
	            }
	            sleepThread(60000);
			}
        }catch(Exception e){}
	    ThreadCounter.count--;
    }
    public void deleteOldLogs(){
    	// The threshold is the current time minus one calendar month, compared with each file's
    	// last-modified time.
    	Calendar threshold=Calendar.getInstance();
    	threshold.add(Calendar.MONTH,-1);
    	long thresholdDate=threshold.getTime().getTime();
    	try{
	    	File logPath=new File("./logs");
	    	File []files=logPath.listFiles();
	    	// listFiles returns null when ./logs is missing or is not a directory.
	    	if(files!=null){
		    	for(int i=0;i<files.length;i++)
		    		if(files[i].lastModified()<thresholdDate)
		    			files[i].delete();
	    	}
	    	files=null;
	    	logPath=null;
    	}catch(Exception e){}
    	threshold=null;
    }
    private void sleepThread(int t){
        try{ Thread.sleep(t); }catch(Exception e){}
    }
	/**
	 * Any exception stops the remaining files without notice, and the finish line is still
	 * printed.
	 */
	public void backupLogs(){
		System.out.println("Start Zipping Log Files : "+new Date());
		File sLogDir, sBkupDir;
		File []files;
		try{
			sLogDir = new File("./logs");
			sBkupDir = new File("./logs/backup");
			// Empties the backup folder. When the folder does not exist, listFiles returns null,
			// files.length throws, and the catch creates the folder instead.
			try{
				files = sBkupDir.listFiles();
				for(int i=0;i<files.length;i++)
					files[i].delete();
			}catch(Exception e){
				sBkupDir = new File("./logs/backup");
				sBkupDir.mkdirs();
			}
			files = sLogDir.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].isDirectory())
					continue;
				FileInputStream fin = new FileInputStream(files[i]);
				// replaceAll takes a regular expression, so the dot matches any character; a file
				// named app-S-log.txt becomes app-S-log.zip.
				String sFile = files[i].getName().replaceAll(".txt",".zip");
				FileOutputStream fout = new FileOutputStream("./logs/backup/"+sFile,false);
				ZipOutputStream zout = new ZipOutputStream(fout);
				zout.setLevel(Deflater.BEST_COMPRESSION);
				zout.setMethod(ZipOutputStream.DEFLATED);
				zout.putNextEntry(new ZipEntry(files[i].getName()));
				// Reads in 64 KiB chunks, with the total taken from available(); a 150 KiB file
				// gives two full chunks and then a final 22 KiB chunk.
				int size=fin.available();
				while(size > 64*1024){
					byte []data = new byte[64*1024];
					fin.read(data);
					zout.write(data);
					size-=64*1024;
				}
				byte []data = new byte[size];
				fin.read(data);
				zout.write(data);
				// closeEntry and finish write the entry and archive trailers before the stream is
				// closed.
				zout.closeEntry();
				zout.flush();
				zout.finish();
				zout.close();
				fout.close();
				data = null;
				fin = null;
				fout = null;
				zout = null;
			}
		}catch(Exception e){}
		sLogDir = null;
		sBkupDir = null;
		files = null;
		byte []data = null;
		String sFile = null;
		FileInputStream fin = null;
		FileOutputStream fout = null;
		ZipOutputStream zout = null;
		System.out.println("Finish Zipping Log Files : "+new Date());
	}
////////////////////////////// Create Methods //////////////////////////////////////////////////////
    public static void createServerLogFile(String sPrefix){
        // The prefix becomes ./logs/<sPrefix>-S-, to which LogFile appends the date and .txt.
        logFiles.put("SERVER_LOG", new LogFile("./logs/"+sPrefix+"-S-"));
    }
    public static void createClientLogFile(String sPrefix){
        logFiles.put("CLIENT_LOG", new LogFile("./logs/"+sPrefix+"-C-"));
    }
    public static void createFileLogFile(String sPrefix){
        logFiles.put("FILE_LOG", new LogFile("./logs/"+sPrefix+"-F-"));
    }
    public static void createReqLogFile(String sPrefix){
        logFiles.put("REQ_LOG", new LogFile("./logs/"+sPrefix+"-REQ-"));
    }
    public static void createDBLogFile(String sPrefix){
        logFiles.put("DB_LOG", new LogFile("./logs/"+sPrefix+"-DB-"));
    }
    public static void createDefaultClientsLogFile(String sPrefix){
        logFiles.put("DEFAULT_LOG", new LogFile("./logs/"+sPrefix+"-DEFAULT-"));
    }
    public static void createInLogFile(String sPrefix){
        logFiles.put("IN_LOG", new LogFile("./logs/"+sPrefix+"-IN-"));
    }
    public static void createOutLogFile(String sPrefix){
        logFiles.put("OUT_LOG", new LogFile("./logs/"+sPrefix+"-OUT-"));
    }
    public static void createSSOLogFile(String sPrefix){
        logFiles.put("SSO_LOG", new LogFile("./logs/"+sPrefix+"-SSO-"));
    }
////////////////////////////// Add to Log file Methods //////////////////////////////////////////////////////
    public static void addToServerLog(String logMessage){
        // The message is silently dropped when createServerLogFile has not run.
        LogFile log=(LogFile)logFiles.get("SERVER_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToServerLog(Exception e){
        LogFile log=(LogFile)logFiles.get("SERVER_LOG");
        if(log!=null)
            log.addToLogFile(e);
    }
    public static void addToClientLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("CLIENT_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToFileLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("FILE_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToFileLog(Exception e){
        LogFile log=(LogFile)logFiles.get("FILE_LOG");
        if(log!=null)
            log.addToLogFile(e);
    }
    public static void addToSSOLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("SSO_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToDBLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("DB_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToDefaultClientsLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("DEFAULT_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToInLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("IN_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToOutLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("OUT_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
    public static void addToReqLog(String logMessage){
        LogFile log=(LogFile)logFiles.get("REQ_LOG");
        if(log!=null)
            log.addToLogFile(logMessage);
    }
///////////////////////////  Close Methods//////////////////////////////////////////////////////////
    public static void closeReqLog(){
        LogFile log=(LogFile)logFiles.get("REQ_LOG");
        if(log!=null)
            log.close();
    }
    public static void closeServerLog(){
        LogFile log=(LogFile)logFiles.get("SERVER_LOG");
        if(log!=null)
            log.close();
    }
    public static void closeClientLog(){
        LogFile log=(LogFile)logFiles.get("CLIENT_LOG");
        if(log!=null)
            log.close();
    }
    /**
     * Closes the DEFAULT_LOG file as well as DB_LOG.
     */
    public static void closeDBLog(){
        LogFile log=(LogFile)logFiles.get("DB_LOG");
        if(log!=null)
            log.close();
        log=(LogFile)logFiles.get("DEFAULT_LOG");
        if(log!=null)
            log.close();
    }
    public static void closeInLog(){
        LogFile log=(LogFile)logFiles.get("IN_LOG");
        if(log!=null)
            log.close();
    }
    public static void closeOutLog(){
        LogFile log=(LogFile)logFiles.get("OUT_LOG");
        if(log!=null)
            log.close();
    }
    /**
     * Returns the listFiles result as is, which is null when path is not a directory or the
     * listing fails.
     */
    public static File[] getLogFileList(String path) throws Exception{
    	File logPath=new File(path);
    	File []files=logPath.listFiles();
    	return files;
    }
}
