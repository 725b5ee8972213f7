/*
 * Appends timestamped lines and stack traces to a daily file whose name is the given prefix plus
 * dd-MM-yyyy.txt. Each write opens the file in append mode and closes it again.
 * addToLogFile(String) recomputes the name first, so its messages move to the new day's file.
 */
package com.pelrivo.regional.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
    private String					sURL = null;
    private DataOutputStream		outLog;
    private String					sFile;

    public LogFile(String URL){
        sURL=URL;
        createLogFile();
    }
    /**
     * Creates the file if it is absent, deletes the log dated thirty days earlier and writes a
     * restart banner.
     */
    private void createLogFile(){
        sFile=sURL+getFileName();
        try{
            outLog=new DataOutputStream(new FileOutputStream(sFile, true));
            outLog.close();
        }catch(Exception ee)	{ }
		deleteFile(sURL+getOldLogFileName());
        addToLogFile("####################################################################################");
        addToLogFile("Server Restarted...");
    }
    /**
     * Uses the file name computed last, so a trace written after midnight goes to the previous
     * day's file until a string message is logged.
     */
    public void addToLogFile(Exception e){
    	PrintWriter oPrintWriter;
    	try{
    		oPrintWriter = new PrintWriter(new DataOutputStream(new FileOutputStream(sFile,true)));
    		e.printStackTrace(oPrintWriter);
    		oPrintWriter.close();
    	}catch(Exception ioe) {  }
    	oPrintWriter = null;
    }
    public void addToLogFile(String message){
        sFile=sURL+getFileName();
        Date date = new Date(System.currentTimeMillis());
        PrintStream printLog=null;
        try{
            printLog=new PrintStream(new DataOutputStream(new FileOutputStream(sFile, true)));
            printLog.println(message + "," + date.toString());
            printLog.close();
        }catch(Exception ioe) {  }
        date=null;
        printLog=null;
    }
    public String getFileName(){
        SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");
        return formatter.format(new Date()) + ".txt";
    }
    public String getOldLogFileName(){
        SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");
        // The long literals matter: 30 days is 2,592,000,000 ms, which is above the int maximum of
        // 2,147,483,647.
        return formatter.format(new Date(System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L)) + ".txt";
    }
    public void deleteFile(String f){
        try{
			File file=new File(f);
			file.delete();
        }catch(Exception e){}
    }
    public void close(){
        try{outLog.close();}catch(Exception e){}
    }
}
