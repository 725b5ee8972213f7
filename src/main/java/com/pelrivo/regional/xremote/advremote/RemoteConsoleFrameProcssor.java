package com.pelrivo.regional.xremote.advremote;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.xremote.remote.CommandInterpreter;
import com.pelrivo.regional.xremote.remote.ConsoleCommands;
import com.pelrivo.regional.xremote.remote.RemoteClient;
import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;
import com.pelrivo.regional.xremote.remote.fileData.FileDataRequest;
import com.pelrivo.regional.xremote.remote.fileData.RemoteFileDataPusher;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

/**
 * Multi-hop remote console jobs (tag 13 frames). At the origin, CONNECT path:command starts a job
 * down the path of client ids; a server the path ends at runs the command and sends the reply
 * up; the reply reaches the waiting console user through RemotePusher. A result travels in
 * Base64, which holds no line feed or 0x19 and leaves the reply's own letters as they are.
 */
public class RemoteConsoleFrameProcssor implements RemoteConsoleManager, ConsoleCommands {

    /**
     * Collects the lines a command replies, in place of a console connection.
     */
    private static class ReplyCollector extends RemoteClient {
        private final StringBuilder reply = new StringBuilder();
        private PelrivoConsoleMessage job;

        public void addToQ(Object msg) {
            if (msg instanceof String) {
                reply.append(reply.length() > 0 ? "\n" : "").append((String) msg);
            }
        }

        public void write(String data) {
            addToQ(data);
        }

        /**
         * A file the command sends (GET LOG, GET CONF) goes back up the path whole, as the R chunk
         * frames of RemoteFileDataPusher, which deletes the file once read.
         */
        public void writeZip(int length, byte[] data, String from, int type, String sExchange) {
            if (length <= 0) return;
            try {
                String name = "remote-" + job.rMsgID + ".zip";
                Files.write(Paths.get(name), data);
                RemoteFileDataPusher.getInstance().add(new FileDataRequest(name, job.remoteClientID, job.rMsgID, job.depth));
                addToQ("File sent : " + name);
            } catch (Exception e) {
                addToQ("File could not be sent : " + e.getMessage());
            }
        }
    }

    /**
     * CONNECT data: data[0] is the path of client ids separated by '|', the rest the command to
     * run at its end.
     */
    public void processFrame(final RemoteClient client, final String[] hldData) {
        if (hldData.length < 2) {
            client.addToQ("Usage : CONNECT <client id|client id...>:<command>");
            return;
        }
        String command = String.join(":", Arrays.copyOfRange(hldData, 1, hldData.length)).trim();
        PelrivoConsoleMessage msg = new PelrivoConsoleMessage(hldData[0].trim(), 0, null, -1, -1, -1, command, null,
                client.getClientID());
        RemoteConsoleExecuter.addTomsgOutTable(msg, 0);
    }

    /**
     * Sends a new job to the first client of its path; a missing client is answered at once.
     */
    public void sendToClient(final PelrivoConsoleMessage msg) {
        String clientId = msg.getNextHop();
        Client client = clientId == null ? null : ClientStore.getSharedInstance().get(clientId);
        if (client == null) {
            msg.setResultCodeNoClient();
            processRemoteConsolReply(msg);
            return;
        }
        msg.depth = 1;
        client.write(msg.getFrame());
    }

    /**
     * The job has reached its target: runs the command here and sends the result back.
     */
    public void processRemoteConsoleMessage(PelrivoConsoleMessage cmd) {
        ReplyCollector collector = new ReplyCollector();
        collector.job = cmd;
        new CommandInterpreter(collector).interpreteCommands(cmd.remoteCmd == null ? "" : cmd.remoteCmd.toUpperCase());
        cmd.result = Base64.getEncoder().encodeToString(collector.reply.toString().getBytes(StandardCharsets.UTF_8));
        cmd.resultCode = PelrivoConsoleMessage.RESULT_CODE_SUCCESS;
        sendReply(cmd.getFrame());
    }

    public void sendReply(String cmd) {
        ToServer.getRealTimeRequestQueue().add(cmd);
    }

    /**
     * A reply at its origin: file text is joined by RemoteConsoleExecuter, other replies go to
     * the console user through RemotePusher.
     */
    public void processRemoteConsolReply(PelrivoConsoleMessage cmd) {
        try {
            if (cmd.ZipFile != null) {
                RemoteConsoleExecuter.reasembleZip(cmd.ZipFile);
                if (RemoteConsoleExecuter.isFileEssembled) {
                    RemoteConsoleListener.getSharedInstance().sendToSelectedClient(cmd.remoteClientID,
                            RemoteConsoleExecuter.essambledFile);
                    RemoteConsoleExecuter.isFileEssembled = false;
                    RemoteConsoleExecuter.clearEssembleFile();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cmd.result != null) {
            cmd.result = new String(Base64.getDecoder().decode(cmd.result), StandardCharsets.UTF_8);
        }
        RemotePusher.setMessage(cmd);
    }

    public void processFileClientRequest(RemoteFileDataImpl fileData) {
        RemoteConsoleExecuter.addToFileOutTable(fileData);
    }
}
