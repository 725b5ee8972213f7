package com.pelrivo.regional.netmon;

import com.pelrivo.regional.netmon.wmi.ComputerData;
import com.pelrivo.regional.netmon.wmi.HealthMon;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.DataDisintegrator;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetMonConnectorNew extends Thread {

    private static NetMonConnectorNew instance = null;   // Singleton instance
    private String netMonIP = null;
    private int netMonPort;
    private int netMonInterval;
    private boolean isActive = false;
    private boolean isConneted = false;
    private boolean resetComponent = true;
    private Hashtable componentTable = null;
    private String componentID;
    private long MetaDataTime = 5 * 60 * 1000;
    private long MetaDataUpdatedTime = 5 * 60 * 1000;
    private Socket cSocket = null;
    private InputStream in = null;
    private OutputStream out = null;
    private String myIPS = "";
    private boolean isWMIQueryEnabled = false;

    public static NetMonConnectorNew getInstance() {
        if (instance == null) {
            instance = new NetMonConnectorNew();
        }
        return instance;
    }

    private NetMonConnectorNew() {
        componentTable = new Hashtable();
    }

    public void init(String component) {
        isActive = true;
        myIPS = Settings.getString("MY_IP");

        if (!Settings.isRemoteServer) {

            netMonInterval = Settings.getInt("NETMON_UPDATE_FREQUENCY");
            MetaDataTime = Settings.getInt("NETMON_META_UPDATE_FREQUENCY") * 1000 * 60;

            Settings.heapThreshold = Settings.getInt("HEAP_THRESHOLD_PCT") / (float) 100;
            isWMIQueryEnabled = (Settings.getInt("WMI_QUERY_ENABLED") == 1);
            netMonIP = Settings.getString("NET_MON_IP");
            netMonPort = Settings.getInt("NET_MON_PORT");

            Settings.netMonIP = netMonIP;
            Settings.netMonPort = netMonPort;

        } else {
            netMonInterval = 20;
            Settings.heapThreshold = 0.8f;
            isWMIQueryEnabled = true;
        }
        Settings.netMonInterval = netMonInterval;
        Settings.componentIP = getComponentIP();
        setComponent(loadXML(component));
        connect();
        new ServerStatusNew(); 
        if (isWMIQueryEnabled) {            
            HealthMon.getInstance();
        }
        start();
    }

    public void run() {
        int counter = -1;
        
        while (isActive) {
            if (!Settings.isRemoteServer) {
                counter++;
                try {
                    Enumeration enu = componentTable.elements();
                    while (enu.hasMoreElements()) {
                        NetMonComponent comp = (NetMonComponent) enu.nextElement();
                        if ((comp.getId().equalsIgnoreCase(componentID) || comp.getLastUpdated() + (30 * 1000) > System.currentTimeMillis())) { // only the local component or ones updated within the last 30 secs
                            if (counter >= netMonInterval || resetComponent) {
                                if (resetComponent) {
                                    comp.resetAll();
                                }
                                write(comp.getMetaData());
                                comp.setMetaSent(true);
                                write(comp.getInitialData());
                                comp.setMetaToBeSent(false);
                                write(comp.getComponentData());
                                write(comp.getConnectionData());
                                write(comp.getTerminalData());
                                write(comp.getComputerData());
                            }
                            write(comp.getMktData());
                        }
                    }
                    if (counter >= netMonInterval) {
                        counter = 0;                        
                    }
                } catch (Exception ee) {
                    closeSocket();
                    System.out.println("Trying to connect NetMon Server");                    
                }
                resetComponent = false;
                sleepThread(1000L);

                if (!isConneted) {
                    connect();
                }
            } else {
                counter++;
                String frame = null;
                String[] lines = null;
                Enumeration enu = componentTable.elements();
                while (enu.hasMoreElements()) {
                    NetMonComponent comp = (NetMonComponent) enu.nextElement();
                    if (counter >= netMonInterval || resetComponent) {
                        if (resetComponent) {
                            comp.resetAll();
                        }
                        frame = comp.getMetaData();
                        if (frame != null && frame.length() > 1) {
                            ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + frame + "\u001c");
                        }

                        frame = comp.getInitialData();
                        if (frame != null && frame.length() > 1) {
                            ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + frame + "\u001c");
                        }
                        comp.setMetaToBeSent(false);

                        frame = comp.getComponentData();
                        if (frame != null && frame.length() > 1) {
                            ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + frame + "\u001c");
                        }

                        frame = comp.getConnectionData();
                        lines = frame.split("\n");
                        for (int i = 0; i < lines.length; i++) {
                            if (lines[i] != null && lines[i].length() > 1) {
                                ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + lines[i] + "\u001c");
                            }
                        }
                        lines = null;
                        frame = null;

                        frame = comp.getComputerData();
                        lines = frame.split("\n");
                        for (int i = 0; i < lines.length; i++) {
                            if (lines[i] != null && lines[i].length() > 1) {
                                ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + lines[i] + "\u001c");                              
                            }
                        }
                        lines = null;
                        frame = null;

                    }
                    frame = comp.getMktData();

                    lines = frame.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i] != null && lines[i].length() > 1) {
                            ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + lines[i] + "\u001c");
                        }
                    }
                    lines = null;
                    frame = null;
                }
                if (counter >= netMonInterval) {
                    counter = 0;                   
                }
                resetComponent = false;

                lines = null;
                frame = null;
                sleepThread(1000L);
            }

        }
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private void write(String data) throws IOException {
        if (data != null && !data.equals(""))
            out.write(data.getBytes());        
    }

    private void closeSocket() {
        try {
            cSocket.close();
            isConneted = false;
        } catch (Exception ex) {
        }
    }

    private void connect() {
        if (!Settings.isRemoteServer) {
            try {
                System.out.println("Connecting to NetMon server at " + netMonIP + ":" + netMonPort);
                cSocket = new Socket(netMonIP, netMonPort);
                in = cSocket.getInputStream();
                out = cSocket.getOutputStream();             
                System.out.println("Netmon Server Connected !!");
                isConneted = true;
                resetComponent = true;
            } catch (IOException ex) {
                isConneted = false;
            }
        } else {
            System.out.println("Not connecting to socket, since a remote server");
            isConneted = true;
            resetComponent = true;
        }
    }

    public void setComponent(String xml) {
        NetMonComponent comp = new NetMonComponent();
        comp.setXml(xml);
        comp.setIp(getComponentIP());
        comp.setMainCMID(Settings.serverName);
        comp.setVersion(Pelrivo.VERSION);
        comp.setBuildDate(Pelrivo.BUILD_DATE);
        comp.setLastUpdated(System.currentTimeMillis());
        componentTable.put(comp.getId(), comp);
        componentID = comp.getId();
    }

    private String getComponentIP() {
        String[] ips = myIPS.split(",");
        return ips[0];
    }

    private String loadXML(String component) {
        DataInputStream in = null;
        com.pelrivo.regional.system.StringBuilder xml = null;
        String data = null;
        try {
            xml = new com.pelrivo.regional.system.StringBuilder(1000);
            in = new DataInputStream(new FileInputStream("./netmon/" + component + ".xml"));
        
            while (true) {
                data = in.readLine();
                if (data != null) {
                    xml.append(data);
                    data = null;
                } else {                   
                    in.close();
                    in = null;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        in = null;
        data = null;
        return xml.toString();
    }

    public NetMonComponent getLocalComponent() {
        // Listeners on the older NetMonConnector have no component id, and so no local component.
        if (componentID == null) {
            return null;
        }
        return (NetMonComponent) componentTable.get(componentID);
    }

    public void processNetMonFrame(String frame) {

        String[] tokens = frame.split("\u001d");
        int tag = 0;
        DataDisintegrator ds = new DataDisintegrator("\u0003");
        
        for (int i = 0; i < tokens.length; i++) {
            ds.setData(tokens[i]);
            try {
                tag = Integer.parseInt(ds.getTag().trim());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                continue;
            }
            String value = ds.getData();
            switch (tag) {
                case 2:
                    processMetaData(value, frame);
                    break;
                case 3:
                    processComponentData(value, frame);
                    break;
                case 4:
                    processConnectionData(value, frame);
                    break;
                case 5:
                    processMktsData(value, frame);
                    break;
                case 6:
                    processTerminalData(value, frame);
                    break;
                case 7:
                    processComputerData(value, frame);
                    break;
                case 8:
                    processHDDData(value, frame);
                    break;
                case 9:
                    processCPUData(value, frame);
                    break;                    
                default:
                    break;
            }
        }
    }

    private void processHDDData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processHDDData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }
    
    private void processCPUData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processCPUData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    private void processComputerData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processComputerData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    private void processMetaData(String cmpId, String frame) {
        NetMonComponent comp = new NetMonComponent();

        String xml = frame.split("\u001d")[1].split("\u0003")[1];
        comp.setXml(xml);
        comp.setMainCMID(Settings.serverName);
        comp.setLastUpdated(System.currentTimeMillis());
        componentTable.put(cmpId, comp);

    }

    private void processComponentData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processCompData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    private void processConnectionData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processConnData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    private void processMktsData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processMktsData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    private void processTerminalData(String cmpId, String frame) {
        NetMonComponent comp = (NetMonComponent) componentTable.get(cmpId.trim());
        if (comp != null) {
            comp.processTermData(frame);
            comp.setLastUpdated(System.currentTimeMillis());
        }
    }

    public void setMetaToBeSent() {
        NetMonComponent localCmp = getLocalComponent();
        if (localCmp != null) {
            localCmp.setMetaToBeSent(true);
            resetComponent = true;
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public void sendTerminalData() {
        String frame = this.getLocalComponent().getTerminalData();
        if (frame != null && frame.length() > 1) {
            ToServer.getRealTimeRequestQueue().add("93" + "\u0002" + frame + "\u001c");
        }

    }
    public void setLocalComputer(ComputerData localComputer){
        this.getLocalComponent().setComputer(localComputer);
    }
}
