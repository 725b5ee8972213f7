package com.pelrivo.regional.netmon;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;

public class NetMonDataReader extends Thread {

    public NetMonDataReader() {
        this.start();
    }

    public void run() {
        System.out.println("NetMon DataReader Thread started...");
        String sFrame = null;
        while (true) {
            try {
                sFrame = readLine();            
                analyseTerminalRequest(sFrame);
                sFrame=null;
                sleepThread(1000L);
            } catch (Exception ex) {
                sleepThread(1000L);
            }
        }
    }

    private void sleepThread(long miliSec) {
        try {
            Thread.sleep(miliSec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void analyseTerminalRequest(String request) {
        byte requestType = 0;
        String[] record = null;
        if (request != null) {
            try {
                record = request.split(";");
                requestType = Byte.parseByte(record[0].trim());
                switch (requestType) {
                    case NetMonConstants.COMPONENT_RESTART:
                        LogManager.addToServerLog("Component restart request received ");
                        restartComponent(record[1]);
                        break;
                    case NetMonConstants.COMPONENT_RECONNECT:

                        if (record[3].trim().equalsIgnoreCase(Settings.serverName)) {
                            LogManager.addToServerLog("Reconnecting Connection " + record[1] + ":" + record[2]);
                            ((ServerConnector) Pelrivo.getSharedInstance().getServerConnectorTable().get(record[1] + ":" + record[2]))
                                    .close("COMPONENT_RECONNECT request from Net Mon Server");
                        }
                        break;
                    case NetMonConstants.BROADCAST_MESSAGE:
                        if (Settings.isConsoleOutEnabled) {
                            System.out.println("Broadcast message received");
                        }
                        setBroadcastMsg(record[1]);
                        break;
                    case NetMonConstants.KICK_USER:
                        LogManager.addToServerLog("Kick user request received [" + record[1] + "]");
                        removeClient(record[1].trim());
                        break;
                    case NetMonConstants.TERMINAL_SCM_REQUEST:
                        System.out.println("SCM Terminal data requested for " + record[1].trim());
                        sendRequestToSCM(record[1].trim());
                        break;
                   default:
                        break;

                }

            } catch (Exception ex) {
            }
        }

        requestType = 0;
        record = null;
    }

    private void sendRequestToSCM(String scmId) {
            com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
            sb.append(Short.valueOf((short) 94));
            sb.append("\u0002");
            sb.append(scmId);                    
            FromServer.getFrameQueue().add(new ServerMessage(1, sb.toString()));
    }
    private void restartComponent(String compId) {
        StringBuffer sb = new StringBuffer();
        sb.append(89);
        sb.append("\u0002");
        sb.append(compId);

        FromServer.getFrameQueue().add(new ServerMessage(1, sb.toString()));
    }

    private void setBroadcastMsg(String message) {
        String[] msgData = message.split("\\|", -1);
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder(64);
        sb.append("85" + "\u0002");
        sb.append(msgData[0] + "\u0019");
        if (msgData[1] != null) {
            sb.append(msgData[1] + "\u0019");
        } else {
            sb.append("\u0019");
        }
        if (msgData[2] != null) {
            sb.append(msgData[2] + "\u0019");
        } else {
            sb.append("\u0019");
        }
        sb.append(msgData[3] + "\u0019");
        if (msgData[4] != null) {
            sb.append(msgData[4] + "\u0019");
        } else {
            sb.append("\u0019");
        }
        sb.append(msgData[5] + "\u0019");

        FromServer.getFrameQueue().add(new ServerMessage(1, sb.toString()));
        msgData = null;
    }

    private void removeClient(String loginName) {
        Client client = ClientStore.getSharedInstance().get(loginName);
        if (client != null) {
            ClientStore.getSharedInstance().remove(client);
            client.close("Admin Kick from NetMon");
        } else {
            System.out.println("<NetMonDataReader>Client is null");
        }
    }

    public String readLine() throws Exception {

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        int count = 0;

        try {
            if (NetMonConnectorNew.getInstance().getInputStream() != null) {
                i = NetMonConnectorNew.getInstance().getInputStream().read();
                if (i != -1) {
                    char ch = (char) i;
                    while (ch != '\n') {
                        count++;
                        buffer.append(ch);
                        i = NetMonConnectorNew.getInstance().getInputStream().read();
                        ch = (char) i;
                        if (i != -1) {
                            if (NetMonConnectorNew.getInstance().getInputStream() == null) {
                                throw new IOException();
                            }
                        } else {
                            throw new IOException();
                        }
                    }
                } else {
                    throw new IOException();
                }
            } else {
                throw new IOException();
            }
        } catch (Exception ioe) {
            throw ioe;
        }
        return buffer.toString();
    }
}
