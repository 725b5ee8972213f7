/*
 * Stand-in for the NetMon server (an outside program that monitors and commands the servers).
 * It accepts the servers' connections, keeps each frame they send by appending
 * "<address> <frame>" to a file and printing it, and sends every line typed on its stdin (a
 * command such as "101;127.0.0.1;9001;CM1") to all connected servers.
 *
 * Usage: NetMonServer <port> <file>
 */
package com.pelrivo.stub;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetMonServer {
    private static final List<Socket> servers = new CopyOnWriteArrayList<Socket>();

    public static void main(String[] args) throws Exception {
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]));
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = listener.accept();
                    servers.add(socket);
                    new Thread(() -> read(socket, args[1])).start();
                }
            } catch (Exception e) {
                // listener closed
            }
        }).start();
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
        String command;
        while ((command = commands.readLine()) != null) {
            for (Socket socket : servers) {
                try {
                    socket.getOutputStream().write((command + "\n").getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    servers.remove(socket);
                }
            }
        }
    }

    private static void read(Socket socket, String file) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"))) {
            String frame;
            while ((frame = in.readLine()) != null) {
                synchronized (NetMonServer.class) {
                    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                        out.println(socket.getRemoteSocketAddress() + " " + frame);
                    }
                }
                System.out.println(frame);
            }
        } catch (Exception e) {
            // connection closed
        }
        servers.remove(socket);
    }
}
