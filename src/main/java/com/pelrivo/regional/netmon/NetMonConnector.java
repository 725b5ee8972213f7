/*
 * Background thread that reports this component to a network monitoring server over TCP. init
 * reads settings and copies them into Settings statics, loads the component's XML, opens the
 * socket, creates a ServerStatus and starts the thread. Each pass of run sends metadata when it is
 * due, then every key|value from resourceTable as a newline-ended line. It then sleeps
 * netMonInterval and reconnects if the connection dropped. setData fills the table and has no
 * effect until init has run.
 */
package com.pelrivo.regional.netmon;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetMonConnector extends Thread{

    /**
     * Keeps only the latest value for each key. Entries are never removed here, so every key is
     * resent on every cycle.
     */
    private Hashtable resourceTable = null;
    private static NetMonConnector self = null;
    private String componentId = null;
    private String componentIP = null;
    private String netMonIP = null;
    private int netMonPort;
    private int netMonInterval;
    private String xml;

    private boolean isActive = false;
    private boolean isConneted = false;
    private boolean metatobeSent = false;
    /**
     * MetaDataUpdatedTime starts at 300000, a time long past. The elapsed time on the first pass
     * therefore far exceeds MetaDataTime, so metadata is sent at once.
     */
    private long MetaDataTime = 300000; 			// 5 * 60 * 1000 (5 minutes)
    private long MetaDataUpdatedTime = 300000;

    private Hashtable scmRegister;
    private Socket cSocket = null;
    private InputStream in = null;
    private OutputStream out = null;
    private String myIPS = "";


    private NetMonConnector(){

    }

    /**
     * init also sets self to this, so later callers get the initialised object.
     */
    public static NetMonConnector getSharedInstance(){
        if(self == null){
            self = new NetMonConnector();
        }
        return self;
    }

    /**
     * MY_IP may list several comma-separated addresses, and the first is taken. For example, "a,b"
     * gives "a".
     */
    private void setComponentIP() {
        String ips[] = myIPS.split(",");
        componentIP = ips[0];
    }

    /**
     * Builds a semicolon-separated line of the id, the first IP, fixed values and the full IP
     * list. It already ends in "\n", and write adds another.
     */
    public String getMY_IPs(){
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        sBuilder = new com.pelrivo.regional.system.StringBuilder();
        sBuilder.append(componentId);
        sBuilder.append(";");
        sBuilder.append(componentIP);
        sBuilder.append(";");
        sBuilder.append(Byte.valueOf((byte) 39));
        sBuilder.append("|");
        sBuilder.append(Integer.valueOf(17));
        sBuilder.append(";");
        sBuilder.append(Byte.valueOf((byte) 39));
        sBuilder.append(";");
        sBuilder.append(myIPS);
        sBuilder.append(";");
        sBuilder.append(Byte.valueOf((byte) 0));
        sBuilder.append("\n");

        return sBuilder.toString();
    }

    /**
     * isActive is set before the setup steps, which lets setData store values.
     */
    public void init(String componentId){
        self = this;
        isActive = true;

        try {
            resourceTable = new Hashtable();
            scmRegister = new Hashtable();
            this.componentId = componentId;
            netMonIP = Settings.getString("NET_MON_IP");
            Settings.netMonIP = netMonIP;

            netMonPort = Settings.getInt("NET_MON_PORT");
            Settings.netMonPort = netMonPort;

            // The setting is in seconds and becomes milliseconds, so 5 gives 5000.
            netMonInterval = Settings.getInt("NETMON_UPDATE_FREQUENCY") * 1000;
            // The setting is in minutes and becomes milliseconds, so 5 gives 300000.
            MetaDataTime = Settings.getInt("NETMON_META_UPDATE_FREQUENCY") * 1000 * 60;
            Settings.netMonInterval = netMonInterval;

            myIPS = Settings.getString("MY_IP");
            setComponentIP();

            Settings.componentIP = componentIP;

            // A percent becomes a fraction, so 80 gives 0.8. Integer division is avoided by
            // dividing by 100f.
            Settings.heapThreshold = Settings.getInt("HEAP_THRESHOLD_PCT")/100f;

            xml = loadXML();
        } catch (Exception e) {
            // A failure in any setting stops the process with exit status 0.
            LogManager.addToServerLog("Error Loading Net Mon Settings "+e.toString());
            System.exit(0);
        }
        try {
            if(Settings.isConsoleOutEnabled) System.out.println("Network Monitoring server connector");
            if(Settings.isConsoleOutEnabled) System.out.println("NET_MON_IP : " + netMonIP + "  NET_MON_PORT : " + netMonPort);
            // A failed connect does not stop startup. isConneted stays false, so run reconnects
            // after its first sleep.
            cSocket = new Socket(netMonIP, netMonPort);
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            isConneted = true;
        } catch (Exception ex) {
            isConneted = false;
            ex.printStackTrace();
        }

        new ServerStatus();

        start();
    }

    /**
     * A successful reconnect sets metatobeSent, so metadata and IPs go out again on the new
     * socket. An IOException is only printed, and the next pass retries after another sleep.
     */
    private void reConnect() {
        try {
            if(Settings.isConsoleOutEnabled) System.out.println("Reconnecting to NetMon Server");
            cSocket = new Socket(netMonIP, netMonPort);
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            if(Settings.isConsoleOutEnabled) System.out.println("Netmon Server Connected !!");
            isConneted = true;
            metatobeSent = true;
        } catch(IOException e) {
            System.out.println("Error : "+ e.getMessage());
        }
    }

    /* Load XML Content */
    private String loadXML() {

        // Joins the lines of ./netmon/<componentId>.xml with no separators, since readLine strips
        // line endings. Read errors are swallowed, so a missing file yields whatever was read,
        // possibly nothing.
        DataInputStream in = null;
        com.pelrivo.regional.system.StringBuilder xml = null;
        String data = null;

        try {
            xml = new com.pelrivo.regional.system.StringBuilder(1000);
            in = new DataInputStream(new FileInputStream("./netmon/"+componentId+".xml"));
            while (true) {
                data = in.readLine();
                if (data == null) break;
                xml.append(data);
                data = null;
            }
            in.close();
            in = null;
        } catch (Exception e) {
        }
        in = null;
        data = null;

        return xml.toString();
    }

    public void run(){
        Enumeration ids = null;
        // Counts this thread while it runs, and the count is decremented when the loop exits.
        ThreadCounter.count++;

        try {
            while(isActive){
                try {
                    // Metadata goes out when MetaDataTime has elapsed or right after a reconnect.
                    if(((System.currentTimeMillis() - MetaDataUpdatedTime) > MetaDataTime) || metatobeSent){
                        write(getMetaData());
                        write(getMY_IPs());
                        MetaDataUpdatedTime = System.currentTimeMillis();
                        metatobeSent = false;
                    }

                    // Resource lines are sent only once init has set both the id and the IP.
                    if (componentIP != null && componentId != null){
                        ids = resourceTable.keys();
                        while(ids.hasMoreElements()){
                            String id = (String) ids.nextElement();
                            com.pelrivo.regional.system.StringBuilder data = new com.pelrivo.regional.system.StringBuilder();
                            data.append(id);
                            data.append("|");
                            data.append((String)resourceTable.get(id));
                            // A failed write jumps to the catch below and abandons the remaining
                            // keys for this cycle.
                            write(data.toString());
                            id = null;
                            data = null;
                        }
                        String id = null;
                        com.pelrivo.regional.system.StringBuilder data = null;
                        ids = null;
                    }
                } catch (Exception e) {
                    // closeSocket clears isConneted, so the check after the sleep triggers
                    // reConnect.
                    closeSocket();
                    System.out.println("Trying to reconect to Network Monitoring server");
                }
                sleepThread(netMonInterval);

                if(!isConneted){
                    reConnect();
                }


            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }


    public InputStream getInputStream(){
        return in;
    }

    private void closeSocket(){
        try{
            cSocket.close();
            isConneted = false;
            // Cleared here and set again by a successful reConnect. If close throws, neither flag
            // changes.
            metatobeSent = false;
        }catch(Exception ex){}
    }

    private void sleepThread(int t){
        try{
            Thread.sleep(t);
        }catch(Exception ex){

        }
    }

    /**
     * Produces "componentId:componentIP;XML|" followed by the loaded XML on one line.
     */
    private String getMetaData() {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        sBuilder = new com.pelrivo.regional.system.StringBuilder();
        sBuilder.append(componentId);
        sBuilder.append(":");
        sBuilder.append(componentIP);
        sBuilder.append(";");
        sBuilder.append("XML");
        sBuilder.append("|");
        sBuilder.append(xml);
        return sBuilder.toString();
    }

    /**
     * Does nothing before init. Hashtable rejects a null key or value by throwing, and that is
     * swallowed here.
     */
    public void setData(String key, String data){
        if(isActive){
            try{
                resourceTable.put(key, data);
            }catch(Exception ex){
            }
        }
    }

    /**
     * Each message ends with a newline, and a null message sends nothing. getBytes uses the
     * platform default charset.
     */
    private void write(String data) throws Exception{
        if( data == null ) return;
        data = data + "\n";
        try {
            out.write(data.getBytes());
        } catch (Exception ex) {
            throw ex;
        }
    }

}
