/*
 * Runs as a command-line client that sends one log file to a server on port 8002 and waits for an
 * acknowledgement. main connects, gets the data from getRemoteFile, then writes "Z", the length
 * encoded by TypeConvert.asByteArray and the escaped file text ended by '\n'. It then prints
 * server lines until one contains "Ok". getRemoteFile first calls prepareRemoteFile, which finds
 * the name in ./logs. A file of 1 to 99999 bytes goes to zippingLogsTest, which copies it into
 * ./Images with its lines joined by "**" and zips the copy there; a larger or empty file goes to
 * FileManagerNew's "chop". getRemoteFile then loads the .zip from ./Images. The streams are static
 * fields filled in by main.
 */
package com.pelrivo.regional.test.testCS.clientserver;

import com.pelrivo.regional.xremote.filemanager.FileManagerNew;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.TypeConvert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Client {

    private static DataOutputStream os = null;
    private static DataInputStream is = null;

    public static void main(String[] args) {

        // Initialize sockets and input/output streams
        Socket smtpSocket = null;

        try {
            // -DServerIP points the client at another server.
            smtpSocket = new Socket(System.getProperty("ServerIP", "192.168.0.70"), 8002);
            // open i/o streams for this socket
            os = new DataOutputStream(smtpSocket.getOutputStream());
            is = new DataInputStream(smtpSocket.getInputStream());
        } catch (UnknownHostException e) {
            System.err.println("Don't know about host: hostname");
        } catch (IOException e) {
            System.err.println("Couldn't get I/O for the connection to: hostname");
        }

        // The socket and both streams must exist; if the connect failed, main ends after printing
        // the error.
        if (smtpSocket != null && os != null && is != null) {
            try {
                // getRemoteFile returns null when the zip cannot be read. Nothing is sent then, the
                // connection is closed and main returns.
                byte[] clientFile = getRemoteFile("TEST18-04-2008.txt");
                if (clientFile == null) {
                    System.err.println("No file to send");
                    os.close();
                    is.close();
                    smtpSocket.close();
                    return;
                }
                int length = clientFile.length;
                System.out.println("length = " + length);
                try {
                    // ISO-8859-1 maps each byte 0..255 to the char of the same value and back, so
                    // the getBytes("ISO-8859-1") below restores every byte the escaping leaves
                    // alone.
                    String toStrFile = new String(clientFile, "ISO-8859-1"); /* charSet options: iso-8859-1, US-ASCII */
                    // The payload's own '%' and ';' become "%p" and "%s" first, then newlines become
                    // ';' and carriage returns "%r", so the payload has no line break, the single '\n'
                    // appended ends the frame and the server can restore every byte. For example,
                    // "a\r\nb;" becomes "a%r;b%s\n".
                    toStrFile = toStrFile.replaceAll("%", "%p");
                    toStrFile = toStrFile.replaceAll(";", "%s");
                    toStrFile = toStrFile.replaceAll("\n", ";");
                    toStrFile = toStrFile.replaceAll("\r", "%r");
                    toStrFile = toStrFile + "\n";
                    System.out.println("clientFile = " + clientFile);

                    // Sent as: "Z", the length as int, then the file content
                    if (clientFile != null && !clientFile.equals("")) {
                        os.write("Z".getBytes());
                    }
                    // This is the payload's length before the replacements, which the server undoes
                    // before it reads the count.
                    os.write(TypeConvert.asByteArray(length));

                    //Sends file data to server
                    os.write(toStrFile.getBytes("ISO-8859-1"));

                    os.flush();
                } catch (Exception e) {
                }

                String responseLine;
                // DataInputStream.readLine turns each byte into one char up to a line end and
                // returns null at end of stream, which also ends the wait.
                while ((responseLine = is.readLine()) != null) {
                    System.out.println("Server: " + responseLine);
                    // Any line containing "Ok" anywhere, e.g. "Ok 200" or "NotOk", stops the wait.
                    if (responseLine.indexOf("Ok") != -1) {
                        break;
                    }
                }

                os.close();
                is.close();
                smtpSocket.close();
            } catch (UnknownHostException e) {
                System.err.println("Trying to connect to unknown host: " + e);
            } catch (IOException e) {
                System.err.println("IOException:  " + e);
            }
        }
    }

    public static byte[] getRemoteFile(String fileName) {
        int chunks = -1;
        // The chunk count is only printed; the load below runs whether or not a zip was made.
        chunks = prepareRemoteFile(fileName);
        System.out.println("<CE>getRemoteFile>>chunks = " + chunks);
        byte[] file = null;
        try {
            // replaceAll treats ".txt" as a regex in which '.' matches any character, e.g.
            // "log.txt" becomes "log.zip". loadFile returns null instead of throwing when the file
            // cannot be read.
            file = loadFile("./Images/" + fileName.replaceAll(".txt", ".zip"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static int prepareRemoteFile(String fileName) {
        // Stays -1 unless a file is chopped, including when the small-file zip path runs.
        int chunks = -1;

        try {
            System.out.println("<CE>fileName = " + fileName);
            File sLogDir = new File("./logs");
            // listFiles returns null when ./logs is not a readable directory. files.length then
            // throws NullPointerException, which is caught below, and the result stays -1.
            File[] files = sLogDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Names are compared trimmed and case-insensitively, and every matching entry is
                // processed.
                if (files[i].getName().trim().equalsIgnoreCase(fileName.trim())) {
                    File file = files[i];
                    long size = file.length();
                    System.out.println("file.length() = " + file.length());
                    // Only 0 < size < 100000 is zipped here, e.g. 5000 bytes. 0 bytes, or 100000
                    // bytes and more, go to chop, which gets only the file name and whose return
                    // value becomes the result.
                    if (size < 100000L && size > 0) {
                        System.out.println("<prepareRemoteFile> size<10000");
                        zippingLogsTest(file);
                    } else {
                        chunks = FileManagerNew.manipulateFile("chop", file.getName());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("<CE>prepareRemoteFile error");
            e.printStackTrace();
        }
        fileName = null;
        return chunks;
    }

    public static void zippingLogsTest(File file) {
        System.out.println("Start Zipping Log File : " + new Date());
        String dumpDir = null;
        String sourceDir = null;
        String dumpfile = null;
        File sLogDir;
        String tempFileName = null;
        FileInputStream fin;
        byte[] data;
        String sFile;
        FileOutputStream fout;
        ZipOutputStream zout;

        try {
            sourceDir = "./logs";
            dumpDir = "./Images";
            dumpfile = file.getName().trim();
            if (Settings.isConsoleOutEnabled) {
                System.out.println("dumpDir = " + dumpDir + ", dumpFile = " + dumpfile);
            }
            sLogDir = new File(sourceDir);
            // Writes a line-joined copy to ./Images under the same name and returns that name,
            // which the next line reads back.
            tempFileName = fileNewLinereplacerNew(file.getName());
            fin = new FileInputStream(dumpDir + "/" + tempFileName);
            // Same regex rename as in getRemoteFile, e.g. "x.txt" gives "x.zip". The zip lands
            // next to the copy in ./Images and overwrites any earlier one.
            sFile = tempFileName.replaceAll(".txt", ".zip");
            fout = new FileOutputStream(dumpDir + "/" + sFile, false); //seting append to false, i.e. overwrite
            zout = new ZipOutputStream(fout);
            // Level 9 is the strongest deflate compression.
            zout.setLevel(9);
            zout.setMethod(ZipOutputStream.DEFLATED);
            // The zip entry keeps the log file's own name.
            zout.putNextEntry(new ZipEntry(file.getName()));
            // available() on a freshly opened FileInputStream is used as the file size. The loop
            // copies 65536-byte blocks and then the tail, so 70000 bytes give one full block and a
            // 4464-byte tail.
            int size = fin.available();
            while (size > 65536) {
                data = new byte[65536];
                fin.read(data);
                zout.write(data);
                size = size - 65536;
            }
            System.out.println("<zippingLogsTest> Zipped size = " + size);
            data = new byte[size];
            fin.read(data);
            zout.write(data);
            // closeEntry and finish complete the entry and write the zip directory before the
            // streams close.
            zout.closeEntry();
            zout.flush();
            zout.finish();
            zout.close();
            fout.close();
            tempFileName = null;
            data = null;
            fin = null;
            fout = null;
            zout = null;
        } catch (Exception e) {
        }
        sLogDir = null;
        file = null;
        data = null;
        sFile = null;
        fin = null;
        fout = null;
        zout = null;
        dumpDir = null;
        dumpfile = null;
        if (Settings.isConsoleOutEnabled) {
            System.out.println("Finish Zipping log File : " + new Date());
        }
    }

    /**
     * Reads the file in 1024-char blocks using the default charset and appends only the numRead
     * chars of each block, so the returned String holds the whole file.
     */
    public static String readFileAsString(String fileName) throws IOException {
        System.out.println("<readFileAsString>fileName = " + fileName);
        BufferedReader inputStream = null;
        StringBuffer fileData = new StringBuffer(1000);
        inputStream = new BufferedReader(new FileReader(fileName));
        String data = null;
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = inputStream.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        inputStream.close();
        return fileData.toString();
    }


    public static String fileNewLinereplacerNew(String fileName) throws IOException {

        BufferedReader inputStream = null;
        BufferedWriter outputStream = null;
        String dumpDir = "./Images/";
        String sourceDir = "./logs/";

        try {
            // readLine strips the '\n', '\r' or "\r\n" ending from each line, and "**" takes its
            // place, so "a\r\nb\n" becomes "a**b**" on one line.
            inputStream = new BufferedReader(new FileReader(sourceDir + fileName));
            // FileWriter overwrites any earlier copy. The finally block closes, and so flushes,
            // both files even on error, and the IOException still reaches zippingLogsTest.
            outputStream = new BufferedWriter(new FileWriter(dumpDir + fileName));

            String str;
            while ((str = inputStream.readLine()) != null) {
                String str2 = str + "**";
                str2 = str2.replaceAll("\n", "");
                str2 = str2.replaceAll("\r", "");
                outputStream.write(str2);
                str2 = null;
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // The name is returned unchanged; the copy is at ./Images/ plus that name.
        return fileName;
    }

    public static byte[] loadFile(String sPath) {
        System.out.println("sPath = " + sPath);
        FileInputStream fin;
        byte[] data;
        int filesize;
        try {
            fin = new FileInputStream(sPath);
            // The buffer is sized from available(), the bytes left in the freshly opened file.
            filesize = (int) (fin.available());
            data = new byte[filesize];
            filesize = fin.read(data);
            fin.close();
        } catch (Exception e) {
            // On any failure, such as a missing zip, the result is null, which main reports as "No
            // file to send".
            data = null;
            filesize = 0;
            e.printStackTrace();
        }
        fin = null;
        return data;
    }
}
