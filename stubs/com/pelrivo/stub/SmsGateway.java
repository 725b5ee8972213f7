/*
 * Stand-in for the SMS gateway (an outside service) that the alert manager's SMSSender writes to.
 * It accepts connections, reads each gateway frame ESC "SMS" 0x19 mobile 0x19 text 0x1A, keeps it
 * by appending "mobile<TAB>text" to a file and prints it.
 *
 * Usage: SmsGateway <port> <file>
 */
package com.pelrivo.stub;

import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class SmsGateway {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> read(socket, args[1])).start();
            }
        }
    }

    private static void read(Socket socket, String file) {
        try (InputStream in = socket.getInputStream()) {
            StringBuilder frame = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) {
                if (b == 0x1b) {
                    frame.setLength(0);
                } else if (b == 0x1a) {
                    String[] fields = frame.toString().split("\u0019", 3);
                    if (fields.length == 3 && fields[0].equals("SMS")) {
                        synchronized (SmsGateway.class) {
                            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                                out.println(fields[1] + "\t" + fields[2]);
                            }
                        }
                        System.out.println("SMS to " + fields[1] + ": " + fields[2]);
                    }
                } else {
                    frame.append((char) b);
                }
            }
        } catch (Exception e) {
            // connection closed
        }
    }
}
