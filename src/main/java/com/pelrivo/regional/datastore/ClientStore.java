package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.utils.LogManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ClientStore {

    private static long AUTH_MESSAGE_ID = System.currentTimeMillis();

    private ArrayList<Client> clients = null;
    private Hashtable<String, Client> clientTable = null;
    private Hashtable<String, Client> bkLogClientTable = null;
    public static int noOfBackLogConnections = 0;
    public static int noOfSCMConnections = 0;

    private static ClientStore self = null;

    public ClientStore() {
        clients = new ArrayList<Client>();
        clientTable = new Hashtable<String, Client>();
        bkLogClientTable = new Hashtable<String, Client>();
    }

    public int size() {
        return clients.size();
    }

    public synchronized void add(Client oClient) {
        clients.add(oClient);
    }

    public synchronized boolean hasAuthenticatedClient() {
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).isAuthenticated()) {
                return true;
            }
        }
        return false;
    }

    public void add(String sKey, Client oClient) {
        clientTable.put(sKey, oClient);
    }

    public void addBkLogCLient(String sKey, Client oClient) {
        bkLogClientTable.put(sKey, oClient);
    }

    public void increaseSCMCount() {
        noOfSCMConnections++;
    }

    public Client remove(String sKey) {

        return clientTable.remove(sKey);
    }

    public Hashtable<String, Client> getClientList() {
        if (clientTable != null) {
            return clientTable;
        }
        return null;
    }

    public Client get(String sKey) {
        return clientTable.get(sKey);
    }

    public Client getKillingClient(String sKey) {
        return clientTable.get(sKey);
    }

    public Client getBkLogClient(String sKey) {
        return bkLogClientTable.get(sKey);
    }

    public void removeBkLogClient(String sKey) {
        try {
            bkLogClientTable.remove(sKey);
        } catch (Exception e) {
        }
    }

    public synchronized void remove(Client oClient) {
        try {
            clients.remove(oClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (oClient.sSessionID != null) {
                clientTable.remove(oClient.sSessionID);
            }

            if (oClient.sLoginName != null) {
                clientTable.remove(oClient.sLoginName);
            }

            if (oClient.sMessageID != null) {
                clientTable.remove(oClient.sMessageID);
            }

            if (oClient.iLoginID > 0) {
                clientTable.remove("" + oClient.iLoginID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oClient.iClientType == 8) {
            if (noOfSCMConnections > 0) {
                noOfSCMConnections--;
            }
        }
    }

    public static ClientStore getSharedInstance() {
        if (self == null) {
            self = new ClientStore();
        }
        return self;
    }

    public static synchronized String getAuthMessageID() {
        long lTime = System.currentTimeMillis();
        if (lTime > AUTH_MESSAGE_ID) {
            AUTH_MESSAGE_ID = lTime;
        } else {
            AUTH_MESSAGE_ID += 1;
        }
        return "" + AUTH_MESSAGE_ID;
    }

    public ArrayList<Client> getClients() {
        return clients;
    }

    public void killAllClients() {
        Object[] oArr = clients.toArray();
        Client oClient = null;
        for (int i = 0; i < oArr.length; i++) {
            oClient = (Client) oArr[i];
            if (oClient != null) {
                oClient.close("Server Connection Down..");
                oClient = null;
            }
        }
        oClient = null;
        oArr = null;
        try {
            clientTable.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getOutQueueSize() {
        int iSize = 0;
        Client oClient = null;
        for (int i = 0; i < clients.size(); i++) {
            oClient = clients.get(i);
            if (oClient != null) {
                iSize += oClient.getOutBoxSize();
                oClient = null;
            }
        }
        oClient = null;
        return iSize;
    }

    public static int getNoOfBackLogConnections() {
        return noOfBackLogConnections;
    }

    public static void increaseNoOfBackLogConnections() {
        noOfBackLogConnections++;
    }

    public static void decreaseNoOfBackLogConnections() {
        if (noOfBackLogConnections > 0) {
            noOfBackLogConnections--;
        }
    }

    public Client getPriceConnection(String sUserName) {
        try {
            return clientTable.get(sUserName);
        } catch (Exception e) {
            return null;
        }
    }

    public String printClientList() {
        StringBuilder sBuff = new StringBuilder();
        StringBuilder oBuffer = new StringBuilder();
        Client client = null;

        String prifix = "<USER LIST> ";
        if (clients.size() < 100) {
            prifix = "";
            oBuffer.append("User List \n");

        } else {
            oBuffer.append("\nClient List too large Number of clients[").append(clients.size()).append("] ").append("Added to the Client log with the tag ").append(prifix);
        }

        for (int i = 0; i < clients.size(); i++) {
            try {
                client = clients.get(i);
                sBuff.append("\n\t").append(prifix).append("User = ").append(client.sLoginName).append(", Session = ").append(client.sSessionID).append(", Login Time = ").append(client.loginTime).append(", Fast Queue Size = ").append(client.getFastOutBoxSize()).append(", Queue Size = ").append(client.getOutBoxSize()).append(", Version = ").append(client.sVersion);
                client = null;
            } catch (Exception e) {
            }
        }

        if (clients.size() < 100) {
            oBuffer.append(sBuff);
        } else {
            LogManager.addToClientLog(sBuff.toString());
        }

        System.out.println(oBuffer.toString());

        return sBuff.toString();
    }

    public String printSCMList() {
        StringBuilder sBuff = new StringBuilder();
        Client client = null;
        int iCount = 0;
        for (int i = 0; i < clients.size(); i++) {
            try {
                client = clients.get(i);
                if ((iCount < 100) && (client.iClientType == 8)) {
                    iCount++;
                    sBuff.append("\n\tSCM = ").append(client.sLoginName).append(", Session = ").append(client.sSessionID).append(", Login Time = ").append(client.loginTime);
                    client = null;
                    continue;
                } else if (iCount > 100) {
                    sBuff.append("\nClient List too large ").append(clients.size());
                }
                client = null;

            } catch (Exception e) {
            }
        }
        System.out.println(sBuff.toString());
        return sBuff.toString();
    }

    public int getNoOfProUsers() {
        return getClients().size() - noOfSCMConnections;
    }

    public int getNoOfSCMUsers() {
        return noOfSCMConnections;
    }

    public int[] getNoOfTWsSCMs() {
        int clientSizes[] = new int[6];
        int tws = 0;
        int scms = 0;
        int pelrivoNet = 0;
        int dealerClients = 0;
        int proPlus = 0;
        int others = 0;

        Client oClient = null;
        for (int i = 0; i < clients.size(); i++) {
            oClient = clients.get(i);

            if ((oClient.getClientType() == 1) || (oClient.getClientType() == 30)) {
                tws++;
            } else if (oClient.getClientType() == 8) {
                scms++;
            } else if (oClient.getClientType() == 16) {
                pelrivoNet++;
            } else if (oClient.getClientType() == 25) {
                dealerClients++;
            } else if (oClient.getClientType() == 18) {
                proPlus++;
            } else {
                others++;
            }
        }

        clientSizes[0] = tws;
        clientSizes[1] = scms;
        clientSizes[2] = pelrivoNet;
        clientSizes[3] = dealerClients;
        clientSizes[4] = proPlus;
        clientSizes[5] = others;

        return clientSizes;
    }

    public void requestNetMonData() {
        Client oClient = null;
        for (int i = 0; i < clients.size(); i++) {
            oClient = clients.get(i);

            if (oClient.getClientType() == 8) {
                oClient.addToOutBox("95\u0002" + oClient.getLoginName() + "\u001c");
            }
        }
    }

    public String printUserSummary(boolean console_Listener) {

        StringBuilder sBuff = new StringBuilder();

        int tws = 0;
        int scms = 0;
        int pelrivoNet = 0;
        int others = 0;
        int omsDC = 0;
        int proPlus = 0;

        Client oClient = null;
        for (int i = 0; i < clients.size(); i++) {
            oClient = clients.get(i);

            if ((oClient.getClientType() == 1) || (oClient.getClientType() == 30)) {
                tws++;
            } else if (oClient.getClientType() == 8) {
                scms++;
            } else if (oClient.getClientType() == 16) {
                pelrivoNet++;
            } else if (oClient.getClientType() == 25) {
                omsDC++;
            } else if (oClient.getClientType() == 18) {
                proPlus++;
            } else {
                others++;
            }
        }

        sBuff.append("\nConnected Users");
        sBuff.append("\n\tTrade Stations        : ").append(tws);

        sBuff.append("\n\tSCMs                  : ").append(scms);
        sBuff.append("\n\tPelrivo Net          : ").append(pelrivoNet);
        sBuff.append("\n\tOMS Dealer Clients    : ").append(omsDC);
        sBuff.append("\n\tPro Plus              : ").append(proPlus);
        sBuff.append("\n\tOthers                : ").append(others);

        if (console_Listener) {
            System.out.println(sBuff.toString());
        }
        return sBuff.toString();
    }
}
