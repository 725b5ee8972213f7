/*
 * Provides a console test client for the remote listener. The constructor connects and starts a
 * thread that sends each stdin line, upper-cased, to the server. main starts a second thread that
 * loops on readLine and prints each reply. readLine uses the first byte of a reply to pick a
 * reader: readZip, readZipHeader, readRemoteFile, or a plain text line.
 */
package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.utils.TypeConvert;
import com.pelrivo.regional.xremote.remote.fileData.RemoteFileDataStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TestClient extends Thread{

    Socket socket = null;
    private DataInputStream din;
    OutputStream out = null;
    InputStream in = null;

    /**
     * If the connection fails, the error is printed and the thread still starts, with out and in
     * left null.
     */
    public TestClient(String ip, int port)  {
        try {
            socket =  new Socket(ip, port);
            out = socket.getOutputStream();
            in = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.start();
    }

    public void run() {
        System.out.println("<ConsoleListener> Thread starting");
        String sCommand = null;
        String result = null;
        din = new DataInputStream(System.in);
        while (true) {
            try {
                sCommand = din.readLine();
                if (sCommand != null) {
                	sCommand = sCommand.toUpperCase();
                    System.out.println("OUT >> " + sCommand);
                    out.write((sCommand+"\n").getBytes());
                    out.flush();
                }
                // Sends at most one command per second.
                this.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first byte selects the reply kind. 'Z' is a length-prefixed zip, and 'z' is a text line
     * whose marker is not included. 'R' is a chunk of a file sent up a CONNECT path, which
     * readRemoteFile joins. Anything else is a line returned without its newline. End of
     * stream throws IOException. Each byte becomes one char, so multi-byte text is not decoded.
     */
    public String readLine() throws Exception {
        StringBuilder buffer = new StringBuilder();
        int i = in.read();
        if (i == -1) throw new IOException();
        char ch = (char)i;
        if (ch == 'Z') return readZip();
        if (ch == 'z') return readZipHeader();
        if (ch == 'R') return readRemoteFile();
        buffer = new StringBuilder(64);
        // The first character was read before this loop, so it becomes the first character of the
        // line. A '\r' sent before the newline stays in the result.
        while (ch != '\n') {
            buffer.append(ch);
            i = in.read();
            if (i == -1) throw new IOException();
            if (in == null) throw new IOException();
            ch = (char)i;
        }
        return buffer.toString();
    }

    public String readZip()  throws Exception {
        byte[] data = new byte[4];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) in.read();
        }

        // A size of 0 returns null, so the printing thread in main prints nothing for that reply.
        int size = TypeConvert.byteArrayToInt(data, 0, 4);
        if (size == 0) return null;
        if (size < 0) throw new IOException("Invalid zip size: " + size);
        ByteArrayOutputStream dataOut = new ByteArrayOutputStream(Math.min(size, 1000));

        byte[] btempData = new byte[1000];
        int readcount = 0;
        int iValue = 0;
        int count = 0;

        while(true) {
            // Reads in pieces of up to 1000 bytes until the remaining count falls below 1000, then
            // sizes the buffer to what is left. A short read just goes round again. For example,
            // with size 2500 and full reads, two 1000-byte reads are followed by one 500-byte
            // read.
            if ((size - readcount) >= 1000) {
                iValue = in.read(btempData);
                if (iValue == -1) throw new Exception("IO Stream disconnected.");
                dataOut.write(btempData, 0, iValue);
                readcount = readcount + iValue;
                if (readcount == size) break;

            } else {
                if (readcount == size) break;

                btempData = new byte[size - readcount];
                iValue = in.read(btempData);
                if (iValue == -1) throw new Exception("IO Stream disconnected.");
                dataOut.write(btempData, 0, iValue);
                readcount = readcount + iValue;
                if (readcount == size) break;
            }
            count++;
            // Pauses 10 ms after every 10 pieces read.
            if (count >= 10){
                this.sleep(10);
                count = 0;
            }
        }

        data = dataOut.toByteArray();

        char rs = ((char)30);
        StringBuilder sFrame = new StringBuilder();
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        ZipInputStream zipInStream = new ZipInputStream(bin);
        ZipEntry oEntry = null;
        try {
            // Only the first zip entry is read, and every byte with value 30 is left out of the
            // text. An unzip error is printed, and whatever text was built so far is returned.
            oEntry = zipInStream.getNextEntry();
            if (oEntry != null) {
                while (true) {
                    iValue = zipInStream.read();
                    if (iValue == -1) break;
                    if (iValue != rs) {
                        sFrame.append((char)iValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sFrame.toString();
    }

    /**
     * An 'R' chunk of a file sent up a CONNECT path: two 4-byte lengths, the header and the body.
     * RemoteFileDataStore joins the chunks into the working-folder file named by the file id's name;
     * the last chunk returns the text of the file's first zip entry, the others null.
     */
    public String readRemoteFile() throws Exception {
        DataInputStream data = new DataInputStream(in);
        // DataInputStream reads each length as a big-endian 4-byte int.
        int headerLength = data.readInt();
        int bodyLength = data.readInt();
        byte[] frame = new byte[headerLength + bodyLength];
        data.readFully(frame);
        RemoteFileDataImpl chunk = new RemoteFileDataImpl(headerLength, bodyLength, frame);
        // RemoteFileDataStore writes the file under the file id's name alone, in the working folder.
        File file = new File(new File(chunk.getFileId()).getName());
        // Part 0 deletes any earlier file of the same name, so a new transfer does not read
        // leftover data.
        if (chunk.getPartId() == 0) file.delete();
        RemoteFileDataStore.getInstance().add(chunk);
        if (!file.exists()) return null;
        StringBuilder sFrame = new StringBuilder();
        ZipInputStream zipInStream = new ZipInputStream(new FileInputStream(file));
        // Only the first entry is read, and each byte becomes one char without decoding.
        zipInStream.getNextEntry();
        int iValue = zipInStream.read();
        while (iValue != -1) {
            sFrame.append((char)iValue);
            iValue = zipInStream.read();
        }
        zipInStream.close();
        return sFrame.toString();
    }

    /**
     * Called after the 'z' marker has been read. Reads up to the newline, which is not included in
     * the result.
     */
    public String readZipHeader()  throws Exception {
        StringBuilder buffer = new StringBuilder(64);
        if (in == null) throw new IOException();
        int i = in.read();
        if (i == -1) throw new IOException();
        char ch = (char)i;
        while (ch != '\n') {
            buffer.append(ch);
            i = in.read();
            if (i == -1) throw new IOException();
            ch = (char)i;
        }
        return buffer.toString();
    }

    public static void main(String[] args)  throws Exception {
        String ip = args[0];
        if (ip == null) System.out.println("invalid args");
        int port;
        try {
            // A missing or non-numeric port falls back to 9020, the listener's default.
            port = Integer.parseInt(args[1]);
        } catch (Exception e){
            port = 9020;
            e.printStackTrace();
        }
        final TestClient testClient = new TestClient(ip, port);
        Thread t = new Thread(){
            public void run(){
                while(true){
                	String result = null;
                    try {
                        result = testClient.readLine();
                        if (result != null) {
                            System.out.println("IN << " + result);
                        }
                    } catch (Exception e) {
                        try {
                            this.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }
}
