package com.pelrivo.regional.terminal;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.Message;
import com.pelrivo.regional.conmgr.ConnectionManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServerInterface {

    private static ServerInterface instance;

    public ServerInterface() {

    }

    public static synchronized ServerInterface getSharedInstance() {
        if (instance == null)
            instance = new ServerInterface();
        return instance;
    }

    public synchronized void processCommand(String command) {
        try {
            String[] commandData = command.split(";");

            if (commandData[0].equals("KICK")) {
                if (!commandData[1].trim().equals("")) {
                    ConnectionManager.getFrameQueue().add("417\u0002" + UnicodeToNative.getNativeString(commandData[1]));
                }
            } else if (commandData[0].equals("KICKSCM")) {
                if (!commandData[1].trim().equals("")) {
                    ConnectionManager.getFrameQueue().add("417\u0002" + UnicodeToNative.getNativeString(commandData[1]));
                }
            } else if (commandData[0].equals("RESTARTSCM")) {
                if (!commandData[1].trim().equals("")) {
                    ConnectionManager.getFrameQueue().add("418\u0002" + UnicodeToNative.getNativeString(commandData[1]));
                }
            } else if (commandData[0].equals("DTM_IP")) {
                if (!commandData[1].trim().equals("")) {

                }
            } else if (commandData[0].equals("UMSG")) {
                if (!commandData[1].trim().equals("") || !commandData[2].trim().equals("")) {
                    StringBuffer message = new StringBuffer();
                    message.append(180);
                    message.append("\u0002");
                    message.append(System.currentTimeMillis());
                    message.append("|");
                    message.append(commandData[3]);
                    message.append("|EN=");
                    message.append(commandData[1]);
                    message.append("|AR=");
                    message.append(commandData[2]);
                    if (commandData[4] != null && !commandData[4].trim().equals("")) {
                        message.append("|URL=");
                        message.append(UnicodeToNative.getNativeString(commandData[4]));
                    }
                    sendMessage(message.toString(), commandData[5]);
                    message = null;
                }
            } else if (commandData[0].equals("BMSG")) {
                if (!commandData[1].trim().equals("") || !commandData[2].trim().equals("")) {
                    StringBuffer message = new StringBuffer();
                    message.append(getExpireDate(commandData[5], commandData[6]));
                    message.append("|");
                    message.append(System.currentTimeMillis());
                    message.append("|");
                    message.append(commandData[4]);
                    message.append("|EN=");
                    message.append(commandData[1]);
                    message.append("|AR=");
                    message.append(commandData[2]);
                    if (commandData[3] != null && !commandData[3].trim().equals("")) {
                        message.append("|URL=");
                        message.append(UnicodeToNative.getNativeString(commandData[3]));
                    }
                    try {
                        message.append("\u0019" + commandData[7]);
                        if (commandData[8] != null && !commandData[8].trim().equals("") && !commandData[8].trim().equalsIgnoreCase("ALL")) {
                            message.append("\u0019" + UnicodeToNative.getNativeString(commandData[8]));
                        }
                        else {
                            message.append("\u0019ALL");
                        }
                    } catch (Exception e) {
                    }
                    message = null;
                }
            } else if (commandData[0].equals("LOGS")) {
                if (!commandData[1].trim().equals("")) {
                    String scmID = UnicodeToNative.getNativeString(commandData[1]);
                    String serialNumber = commandData[2];
                    Message message = new Message("421\u0002" + scmID + ";" + serialNumber,
                            "421\u0002" + scmID + ";" + serialNumber);
                    message.setUserGroupBitSet((byte) 127);
                    message.setType((byte) 32);
                    ConnectionManager.getMessageQueue().add(message);
                    scmID = null;
                    message = null;
                }
            } else if (commandData[0].equals("FILE")) {
                if (!commandData[1].trim().equals("")) {
                    String scmID = UnicodeToNative.getNativeString(commandData[1]);
                    String fileName = commandData[2];
                    String serialNumber = commandData[3];
                    Message message = new Message("422\u0002" + scmID + ";" + fileName + ";" + serialNumber,
                            "422\u0002" + scmID + ";" + fileName + ";" + serialNumber);
                    message.setUserGroupBitSet((byte) 127);
                    message.setType((byte) 32);
                    ConnectionManager.getMessageQueue().add(message);
                    scmID = null;
                    message = null;
                }
            } else if (commandData[0].equals("LOADHISTORY")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExpireDate(String time, String frequency) {
        long longDate = 0;
        try {
            int count = Integer.parseInt(UnicodeToNative.getNativeString(time));
            if (frequency.equals("D"))
                longDate = count * 86400000L;
            else if (frequency.equals("H"))
                longDate = count * 3600000L;
            else if (frequency.equals("M"))
                longDate = count * 60000L;
        } catch (Exception err) {
        }
        return "" + longDate;
    }

    private synchronized void sendMessage(String msg, String id) {
        Hashtable clientList = ConnectionManager.getClientList();
        int serialNumber = Integer.parseInt(id);
        Enumeration enumeration = clientList.elements();
        Message message = null;
        Client clientInstance = null;

        while (enumeration.hasMoreElements()) {
            if ((clientInstance = (Client) enumeration.nextElement()).getSerialNumber() == serialNumber) {
                message = new Message(msg, msg);
                message.setUserGroupBitSet((byte) 127);
                message.setType((byte) 64);
                message = null;
                break;
            }
            clientInstance = null;
        }
        clientList = null;
        enumeration = null;
    }
}
