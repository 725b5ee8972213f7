/*
 * Stand-in for the data reader of the derivative exchange OPRA (an outside price server) that the
 * connection manager's DATAREADER connection logs in to. Lines ended by LF, fields tag 0x02 value
 * joined by 0x1C. The login (tag 20 = the server id) is answered 30=1, or 30=0 without an id; a
 * heartbeat "0" 0x02 millis is echoed; an option chain request
 * 112 0x02 exchange 0x19 symbol 0x19 instrument 0x19 chain type 0x19 view type 0x19 month
 * is answered by the OPRA option list frame of that symbol and month (the symbol's first month if it
 * has none in the month asked), with the list "strike|put|call,..." and the symbol's months. A symbol
 * with no options is not answered.
 * The options file has a line per strike: base exchange,symbol,month,strike,put symbol,call symbol.
 *
 * Usage: OptionsDataReader <port> <options file>
 */
package com.pelrivo.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class OptionsDataReader {

    private static final List<String[]> options = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.isEmpty() && !line.startsWith("#")) options.add(line.split(",", -1));
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                OutputStream out = socket.getOutputStream()) {
            String line = in.readLine();
            boolean loggedIn = line != null && line.matches("(.*\u001c)?20\u0002[^\u001c]+.*");
            System.out.println("LOGIN " + line + " -> " + (loggedIn ? 1 : 0));
            out.write((loggedIn ? "30\u00021\n" : "30\u00020\n").getBytes("ISO-8859-1"));
            while (loggedIn && (line = in.readLine()) != null) {
                String reply = line.startsWith("0\u0002") ? line : line.startsWith("112\u0002") ? optionList(line.substring(4).split("\u0019", -1)) : null;
                System.out.println(line + " -> " + reply);
                if (reply != null) out.write((reply + "\n").getBytes("ISO-8859-1"));
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    private static String optionList(String[] request) {
        TreeSet<String> months = new TreeSet<>();
        for (String[] option : options) {
            if (option[0].equals(request[0]) && option[1].equals(request[1])) months.add(option[2]);
        }
        if (months.isEmpty()) return null;
        String month = months.contains(request[5]) ? request[5] : months.first();
        StringBuilder list = new StringBuilder();
        for (String[] option : options) {
            if (option[0].equals(request[0]) && option[1].equals(request[1]) && option[2].equals(month)) {
                list.append(list.length() == 0 ? "" : ",").append(option[3]).append('|').append(option[4]).append('|').append(option[5]);
            }
        }
        return "2\u0002112\u001c5\u0002OPRA\u001c1\u0002" + request[1] + "\u001c10\u0002" + request[2] + "\u001c3\u0002\u0019h" + request[0]
                + "\u0019g" + request[3] + "\u0019C" + month + "\u0019c" + String.join(",", months) + "\u0019e" + list + "\u0019D" + request[4]
                + "\u0019i" + request[5] + "\u0019j" + request[2];
    }
}
