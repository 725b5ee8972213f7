package com.pelrivo.regional.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.utils.LogManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class LoginFrameTest {

    @Test
    public void serverLoginFrameIsParsedAndTheReplyAccepted() throws Exception {
        new LogManager(false);
        Settings.serverName = "AM1";
        Settings.sessionID = "S1";
        Settings.serverVersion = "9.0";
        String loginFrame = AlertManager.getSharedInstance().getAuthenticationString();

        // this side answers as a listener: neither authenticating nor remote
        Settings.isAuthenticatingServer = false;
        Settings.isRemoteServer = false;
        Pelrivo.getSharedInstance().setServer(new PelrivoServer());
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             Socket peer = new Socket("127.0.0.1", server.getLocalPort())) {
            Client client = new Client(server.accept(), "REAL_TIME", 30000, 1, false);
            peer.getOutputStream().write((loginFrame + "\n").getBytes());
            String reply = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
            assertEquals("AM1", client.sLoginName);
            assertEquals(13, client.getClientType());
            assertTrue(reply, new PelrivoServer().isAuthenticated(reply));
            assertTrue(reply.contains("32\u0002Authentication Succesful... Connected Live!"));
            client.close("test done");
        }
    }
}
