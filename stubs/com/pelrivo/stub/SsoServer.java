/*
 * Stand-in for the SSO decryption server (an outside sign-in service) that the connection manager's
 * SSOConnector asks. Each request is one line: type 0x02 institution 0x02 token 0x02 institution prefix.
 * An institution's token here is its plain text in Base64; the reply is "1" 0x02 plain text, or "0" 0x02
 * for a token it cannot decode.
 *
 * Usage: SsoServer <port>
 */
package com.pelrivo.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

public class SsoServer {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            }
        }
    }

    private static void answer(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                OutputStream out = socket.getOutputStream()) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] request = line.split("\u0002", -1);
                String reply;
                try {
                    reply = "1\u0002" + new String(Base64.getDecoder().decode(request[2]), "ISO-8859-1");
                } catch (Exception e) {
                    reply = "0\u0002";
                }
                System.out.println("SSO " + line + " -> " + reply);
                out.write((reply + "\n").getBytes("ISO-8859-1"));
                out.flush();
            }
        } catch (Exception e) {
            // connection closed
        }
    }
}
