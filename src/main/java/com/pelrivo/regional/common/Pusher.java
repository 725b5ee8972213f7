package com.pelrivo.regional.common;

import com.pelrivo.regional.data.BroadcastMessage;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

public class Pusher extends Thread {

    public Pusher() {
        setPriority(8);
        start();
    }

    public void run() {
        ThreadCounter.count++;

        boolean isActive = true;
        int count = 0;

        while (isActive) {

            try {

                if (ToClients.getSharedInstance().size() > 0) {
                    ClientMessage clientMessage = (ClientMessage) (ToClients.getSharedInstance().pop());
                    pushFrame(clientMessage);
                    count++;
                    if (count >= 60) {
                        count = 0;
                        sleepThread(2);
                    }
                    clientMessage = null;
                } else {
                    sleepThread(5);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sleepThread(5);
            }
        }
        ThreadCounter.count--;
    }

    private void pushFrame(ClientMessage clientMessage) {
        Client client = null;
        try {
            if ((Settings.server == 2) || (Settings.server == 20)) {

                // A connection that has not logged in yet drops the frames it is given, so they are
                // held until a downstream server has logged in.
                while (!ClientStore.getSharedInstance().hasAuthenticatedClient()) {
                    sleepThread(100);
                }
            }

            for (int i = 0; i < ClientStore.getSharedInstance().getClients().size(); i++) {
                try {
                    client = (Client) ClientStore.getSharedInstance().getClients().get(i);
                    if (client != null) {
                        Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                        client = null;
                    }
                } catch (Exception e) {
                    LogManager.addToServerLog("Error 1 @ PUSHER " + e.toString());
                }
            }
        } catch (Exception e) {
            LogManager.addToServerLog("Error 2 @ PUSHER " + e.toString());
        }
        client = null;
    }

    public static void sendSystemMessage(ClientMessage clientMessage) {
        for (int i = 0; i < ClientStore.getSharedInstance().getClients().size(); i++) {

            Client client = (Client) ClientStore.getSharedInstance().getClients().get(i);
            if (client != null) {
                Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
            }
        }
        Client client = null;
    }

    public static void sendToSCM(String sMessage, String sServerID, String sPath) {

        Client client = null;
        String[] pathList = null;

        if ((sPath != null) && (!sPath.equals(""))) {
            pathList = sPath.split("\\|");
        }

        try {
            for (int i = 0; i < ClientStore.getSharedInstance().getClients().size(); i++) {

                client = (Client) ClientStore.getSharedInstance().getClients().get(i);

                if (client != null) {
                    if (client.getClientType() == 6) {
                        if (client.sRootID.equalsIgnoreCase(sServerID)) {
                            client.addToOutBox(sMessage);
                        }
                    } else {
                        if (!client.isProCompatibleAdvUser) {
                            try {
                                if (pathList != null) {
                                    for (int j = 0; j < pathList.length; j++) {
                                        if (pathList[j].equalsIgnoreCase(client.sLoginName)) {
                                            client.addToOutBox(sMessage);
                                            break;
                                        }
                                    }
                                } else {
                                    client.addToOutBox(sMessage);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        client = null;
    }


    public static void sendSystemMessageToTW(ClientMessage clientMessage, BroadcastMessage bm) {

        Client client = null;

        for (int i = 0; i < ClientStore.getSharedInstance().getClients().size(); i++) {
            client = (Client) ClientStore.getSharedInstance().getClients().get(i);
            if (client != null) {
                if (client.isProCompatibleAdvUser) {
                    if (bm.msgType == 1) {
                        if (bm.destComp.equalsIgnoreCase(client.sBillingCode)) {
                            try {
                                Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                if (Settings.server == 5) {
                                    BroadcastMessageListener.getInstance().updateStatus(bm.messageID, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (bm.msgType == 3) {
                        if (bm.destComp.equalsIgnoreCase(client.getLoginName())) {
                            try {
                                Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                if (Settings.server == 5) {
                                    BroadcastMessageListener.getInstance().updateStatus(bm.messageID, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (client.iClientType == 8) {
                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                }
            }
        }
        client = null;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    public static void sendMessageFromAM(String sValue) {

        Client client = null;
        String[] tokens = sValue.split(";");

        if ((tokens == null) || (tokens.length <= 0)) {
            return;
        }

        String clientId = tokens[0].trim();

        ClientMessage clientMessage = null;

        if (clientId.equalsIgnoreCase("*")) {
            String[] msgParts = null;
            for (int i = 1; i < tokens.length; i++) {

                if ((tokens[i].trim() == null) || (tokens[i].trim().equals(""))) {
                    continue;
                }

                msgParts = tokens[i].split("\u0018");
                if ((msgParts == null) || (msgParts.length != 2)) {
                    continue;
                }

                String message = msgParts[0];
                String[] msgMeta = msgParts[1].split("\u0019");

                if ((msgMeta == null) || (msgMeta.length != 2)) {
                    continue;
                }

                int msgType = -1;
                try {
                    msgType = Integer.parseInt(msgMeta[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                String msgDestComp = msgMeta[1].trim();

                StringBuilder sb = new StringBuilder();
                sb.append(Short.valueOf((short) 98));
                sb.append("\u0002");
                sb.append(message);

                Object[] objects;

                switch (msgType) {
                    case 1:
                        objects = ClientStore.getSharedInstance().getClients().toArray();

                        client = null;
                        for (int j = 0; j < objects.length; j++) {
                            client = (Client) objects[j];
                            if (client != null) {
                                if (client.isProCompatibleAdvUser && client.sBillingCode.equalsIgnoreCase(msgDestComp)) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            sb.toString(), 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                } else if (client.iClientType == 8) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            "98\u0002*;" + tokens[i], 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                }
                            }
                        }
                        break;
                    case 2:
                        objects = ClientStore.getSharedInstance().getClients().toArray();

                        client = null;
                        for (int j = 0; j < objects.length; j++) {
                            client = (Client) objects[j];
                            if (client != null) {
                                if (client.iClientType == 8) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            "98\u0002*;" + tokens[i], 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                } else if (client.isProCompatibleAdvUser) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            sb.toString(), 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                }
                            }
                        }
                        break;
                    case 3:
                        objects = ClientStore.getSharedInstance().getClients().toArray();
                        client = null;

                        for (int j = 0; j < objects.length; j++) {
                            client = (Client) objects[j];
                            if (client != null) {
                                if (client.isProCompatibleAdvUser && client.getLoginName().equalsIgnoreCase(msgDestComp)) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            sb.toString(), 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                } else if (client.iClientType == 8) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            "98\u0002*;" + tokens[i], 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                }
                            }
                        }
                        break;
                    case 4:
                        objects = ClientStore.getSharedInstance().getClients().toArray();
                        client = null;

                        for (int j = 0; j < objects.length; j++) {
                            client = (Client) objects[j];
                            if (client != null) {
                                if (Settings.serverName.equalsIgnoreCase(msgDestComp)) {
                                    if (client.isProCompatibleAdvUser) {
                                        clientMessage = new ClientMessage(1, null, null,
                                                sb.toString(), 0);
                                        Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                    } else if (client.iClientType == 8) {
                                        clientMessage = new ClientMessage(1, null, null,
                                                "98\u0002*;" + getMsgForSCM(tokens[i]), 0);
                                        Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                    }
                                } else if (client.iClientType == 8) {
                                    clientMessage = new ClientMessage(1, null, null,
                                            "98\u0002*;" + tokens[i], 0);
                                    Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                                }
                            }
                        }
                        break;
                }
                message = null;
                msgDestComp = null;
                msgMeta = null;
                msgParts = null;
                objects = null;
                client = null;
                sb = null;
            }

        } else {
            client = ClientStore.getSharedInstance().get(clientId);

            if (client != null) {
                String[] msgParts = null;
                StringBuilder sb = new StringBuilder();
                sb.append(Short.valueOf((short) 98));
                sb.append("\u0002");
                for (int i = 1; i < tokens.length; i++) {

                    if ((tokens[i].trim() == null) || (tokens[i].trim().equals(""))) {
                        continue;
                    }
                    msgParts = tokens[i].split("\u0018");
                    if ((msgParts == null) || (msgParts.length != 2)) {
                        continue;
                    }
                    String message = msgParts[0];
                    String[] msgMeta = msgParts[1].split("\u0019");
                    if ((msgMeta == null) || (msgMeta.length != 2)) {
                        continue;
                    }

                    int msgType = -1;
                    try {
                        msgType = Integer.parseInt(msgMeta[0].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    String msgDestComp = msgMeta[1].trim();
                    switch (msgType) {
                        case 1:
                            if (client.sBillingCode.equalsIgnoreCase(msgDestComp)) {
                                sb.append(message);
                                sb.append("\u0018");
                            }
                            break;
                        case 2:
                            sb.append(message);
                            sb.append("\u0018");
                            break;
                        case 3:
                            if (client.getLoginName().equalsIgnoreCase(msgDestComp)) {
                                sb.append(message);
                                sb.append("\u0018");
                            }
                            break;
                        case 4:
                            if (Settings.serverName.equalsIgnoreCase(msgDestComp)) {
                                sb.append(message);
                                sb.append("\u0018");
                            }
                            break;
                    }
                    msgDestComp = null;
                    msgMeta = null;
                    msgParts = null;

                }

                clientMessage = new ClientMessage(1, null, null,
                        sb.toString(), 0);
                Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);


                sb = null;
                msgParts = null;

            } else {
                Object[] objects = ClientStore.getSharedInstance().getClients().toArray();
                client = null;

                for (int i = 0; i < objects.length; i++) {
                    client = (Client) objects[i];
                    if (client != null) {
                        if (client.iClientType == 8) {
                            clientMessage = new ClientMessage(1, null, null,
                                    "98\u0002" + sValue, 0);
                            Pelrivo.getSharedInstance().getServer().addToClientOutBox(client, clientMessage);
                        }
                    }
                }
            }
        }
        clientMessage = null;
        return;
    }

    private static String getMsgForSCM(String originalMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(originalMsg);
        sb.delete(originalMsg.lastIndexOf('\u0018') + 1, originalMsg.length());
        sb.append(Integer.valueOf(2));
        sb.append("\u0019");
        sb.append("*");
        return sb.toString();
    }
}
