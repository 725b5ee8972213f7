/*
 * Stand-in for the international upstream price server (an outside server) that the intl
 * connection manager logs in to. Frames are ESC (27), fields ended by 25, the record by 26.
 * Realtime port: 84 login (answered 84 with status 98 = 'b', a key and a session id), 74 exchange
 * list, 100 (each exchange: 100 and its quotes, type 0), 81 symbol validation, 45 symbol search
 * (answered on the backlog connection of the same login). Backlog port: 84 with the key, answered
 * by a 103 record holding the day's trades; a wrong key is closed.
 * The quotes file has a line per symbol: exchange code,exchange,symbol,currency,bid,bid quantity,
 * ask,ask quantity,last,last quantity,description.
 *
 * Usage: IntlPriceServer <realtime port> <backlog port> <quotes file>
 */
package com.pelrivo.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IntlPriceServer {

    private static final List<String[]> quotes = new ArrayList<>();
    private static final Map<String, OutputStream> backlogs = new ConcurrentHashMap<>(); // by login key

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[2]))) {
            if (!line.isEmpty() && !line.startsWith("#")) quotes.add(line.split(",", -1));
        }
        ServerSocket backlog = new ServerSocket(Integer.parseInt(args[1]));
        new Thread(() -> accept(backlog, false)).start();
        accept(new ServerSocket(Integer.parseInt(args[0])), true);
    }

    private static void accept(ServerSocket server, boolean realtime) {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, realtime)).start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void serve(Socket socket, boolean realtime) {
        String key = null;
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (String[] frame; (frame = read(in)) != null; ) {
                System.out.println((realtime ? "RT " : "BL ") + String.join("|", frame));
                if (!realtime) { // the backlog login: the key of a realtime login
                    if (!frame[0].equals("84") || frame.length < 2 || !backlogs.containsKey(frame[1])) return;
                    key = frame[1];
                    backlogs.put(key, out);
                    StringBuilder trades = new StringBuilder();
                    for (String[] q : quotes) trades.append(q[1]).append(',').append(q[2]).append(',').append(q[8]).append(',').append(q[9]).append('\n');
                    byte[] data = trades.toString().getBytes("ISO-8859-1");
                    write(out, "103\u0019TRADES\u0019" + data.length + "\u0019");
                    out.write(data);
                    continue;
                }
                switch (frame[0]) {
                    case "84":
                        if (frame.length < 2 || frame[1].isEmpty()) {
                            write(out, "84\u00190\u001a");
                            return;
                        }
                        key = UUID.randomUUID().toString();
                        backlogs.put(key, new ByteArrayOutputStream()); // until the backlog connection logs in
                        write(out, "84\u0019" + (int) 'b' + "\u0019" + key + "\u0019" + UUID.randomUUID() + "\u001a");
                        break;
                    case "74":
                        Map<String, String> exchanges = new LinkedHashMap<>();
                        for (String[] q : quotes) exchanges.put(q[0], q[1]);
                        StringBuilder list = new StringBuilder();
                        exchanges.forEach((code, name) -> list.append(list.length() > 0 ? "|" : "").append(code).append('|').append(name));
                        write(out, "74\u0019" + list + "\u001a");
                        break;
                    case "100":
                        java.util.Set<String> initialized = new java.util.HashSet<>();
                        for (String[] q : quotes) {
                            if (initialized.add(q[0])) write(out, "100\u0019" + q[0] + "\u001a");
                            write(out, "0\u0019" + q[0] + "\u0019" + q[2] + "\u0019A" + q[3] + "\u0019D" + q[6] + "\u0019E" + q[7]
                                    + "\u0019F" + q[4] + "\u0019G" + q[5] + "\u0019H" + q[8] + "\u0019I" + q[9] + "\u001a");
                        }
                        break;
                    case "81": // symbol, request id
                        StringBuilder found = new StringBuilder("81\u0019" + frame[2] + "\u0019" + frame[1]);
                        for (String[] q : quotes) {
                            if (q[2].equalsIgnoreCase(frame[1])) found.append("\u00190\u0019").append(q[1]).append('\u0019').append(q[10]).append("\u0019\u0019");
                        }
                        write(out, found + "\u001a");
                        break;
                    case "45": // request id, ..., keyword (field 5)
                        StringBuilder result = new StringBuilder("45\u0019" + frame[1] + "\u00190");
                        for (String[] q : quotes) {
                            if (!frame[5].isEmpty() && (q[2] + " " + q[10]).toUpperCase().contains(frame[5].toUpperCase())) {
                                result.append('\u0019').append(q[1]).append('\u0018').append(q[2]).append('\u0018').append(q[10]).append("\u0018\u0018\u00180");
                            }
                        }
                        write(backlogs.get(key), result + "\u001a");
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            if (key != null && !realtime) backlogs.remove(key);
        }
    }

    /** Reads one frame (ESC ... 26) and returns its fields; null at the end of the stream. */
    private static String[] read(InputStream in) throws Exception {
        int b;
        while ((b = in.read()) != 27) {
            if (b < 0) return null;
        }
        StringBuilder frame = new StringBuilder();
        while ((b = in.read()) != 26) {
            if (b < 0) return null;
            frame.append((char) b);
        }
        return frame.toString().split("\u0019", -1);
    }

    private static void write(OutputStream out, String frame) throws Exception {
        synchronized (out) {
            out.write(("\u001b" + frame).getBytes("ISO-8859-1"));
            out.flush();
        }
    }
}
