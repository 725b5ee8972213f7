/*
 * Writes text to files and to a caller's BufferedWriter, swallowing every I/O error. writeLog and
 * writeResultssToFile each create or overwrite the named file; writeResultssToFile also echoes the
 * text to the console and writes two line separators before it. writeLines appends one line to the
 * given writer, optionally followed by two tabs and the current time, and flushes. writeHelp
 * frames a list of commands between two header lines.
 */
package com.pelrivo.regional.test.testCS.clientserver;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

public class MyFileWriter {

    public static String LOGS_SAVING_DIR = "./logs/";

    public MyFileWriter() {

    }

	public static void writeLog(String log,String name){
		try {
			// A plain FileOutputStream truncates an existing file, and the name is used as given,
			// not joined with LOGS_SAVING_DIR.
			FileOutputStream fos = new FileOutputStream(name);
			// Text is encoded with the platform default charset.
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.append(log);
			bw.close();
		}catch (FileNotFoundException e) {
         }catch (IOException e) {
         }
	}
    public static void writeLines(String command, BufferedWriter writer, boolean insertTime) {
        try {
            BufferedWriter bw = writer;
            
            bw.append(command);
            if (insertTime) {
                // Date.toString formats the current time in the default time zone.
                bw.append("\t\t" + new Date(System.currentTimeMillis()).toString());
            }
            bw.newLine();

            // Flushing after every line shows each line at once, while the writer stays open and
            // remains the caller's to close.
            bw.flush();

        } catch (FileNotFoundException e) {
         }catch (IOException e) {
         }
    }

    public static void writeHelp(BufferedWriter writer, ArrayList<String> list){
        writeLines("  ------Available Command List------",writer,false);
        // Each command is indented two spaces to line up under the header.
        for(int i = 0 ; i < list.size() ; i++){
            writeLines("  " + list.get(i),writer,false);
        }
        writeLines("  ---------------------------------",writer,false);


        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    public static void writeResultssToFile(String text, String sFile)
    {
        System.out.println(text);
       try {
			FileOutputStream fos = new FileOutputStream(sFile);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
            // Two line separators go in front of the text.
            bw.newLine();
            bw.newLine();
			bw.append(text);
			bw.close();
		}catch (FileNotFoundException e) {
         }catch (IOException e) {
         }
	}
}
