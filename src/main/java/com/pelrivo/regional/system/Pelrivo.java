/*
 * Holds process-wide state for a server: a lazily created shared instance that carries the message
 * server object, a set of ServerConnector references and a table of connectors keyed by name.
 * Static helpers launch local batch scripts for auto-update or restart, chosen by Settings values.
 * Another helper loads the build and version strings from a compressed properties file over the
 * compiled-in defaults. displayConnections reports the authentication state of each table entry.
 * setServer must be called before code that reads getServer, such as SSOConnector, uses the server
 * object.
 */
package com.pelrivo.regional.system;

import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.utils.SmartProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Pelrivo {

    /**
     * Backing field for getSharedInstance; it stays null until the first call.
     */
    private static Pelrivo self = null;
    public static String BUILD_DATE = "2013-06-05";
    public static String VERSION = "DFNSVR_EGY_X_9.70.001.008";
    public static String EXCHANGE = null;

    /* Actual Message Server object */
    private PelrivoServer serverObject = null;

    /*
    References for the Connected Servers. */
    public ServerConnector serverRConnector = null;
    public ServerConnector serverBConnector = null;
    public ServerConnector serverAConnector = null;
    public ServerConnector serverAlrtConnector = null;
    public ServerConnector serverUtilityConnector = null;
    public ServerConnector [] serverConnectors = null;
    public ServerConnector serverRSecConnector = null;
    public ServerConnector serverBSecConnector = null;
    public ServerConnector serverSmartAlrtConnector = null;
    /**
     * Expected to map String names to ServerConnector values, because displayConnections casts
     * both keys and values to those types.
     */
    public Hashtable serverConnectorTable = new Hashtable();

    public Pelrivo() {
        // Replaces the table already made by the field initializer with another empty one.
        serverConnectorTable = new Hashtable();
    }

    public Hashtable getServerConnectorTable(){
        return serverConnectorTable;
    }

    public static Pelrivo getSharedInstance() {
        // The object is created on the first call without locking; each later call returns that
        // same object.
        if (self == null) {
            self = new Pelrivo();
        }
        return self;
    }

    /** Sets the Message Server object
     * @param s The PelrivoServer object
     */
    public void setServer(PelrivoServer s) {
        serverObject = s;
    }

    /** Returns the Message Server object
     * @return <code>PelrivoServer</code> Represents the server object
     */
    public PelrivoServer getServer() {
        return serverObject;
    }

    public static void runSCMAutoUpdate(){
        // Any failure from exec is swallowed, so the caller gets no sign that the script did not
        // start.
        try{
            // Windows only
            if (Settings.OS == 0){
                Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/autoupdate/PROCESS_UPDATE.bat\"");
            }
        }catch(Exception e){}
    }

    public static void runRestart(){

        try{
            // Windows only
            if(Settings.OS == 0){
                // Only the codes listed here launch a script, and codes 5 and 6 share one; any
                // other code does nothing.
                switch (Settings.server){
                    case 2 :
                        Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/analyser.bat\"");
                        break;
                    case 3 :
                        Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/datamanager.bat\"");
                        break;
                    case 8 :
                        Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/scm.bat\"");
                        break;
                    case 5 :
                    case 6 :
                        Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/cm.bat\"");
                        break;
                    case 9 :
                        Runtime.getRuntime().exec("start \"" +  System.getProperties().get("user.dir") + "/dbmanager.bat\"");
                        break;
                }
            }
        }catch(Exception e){}

    }

    /* This method is used to print the status of the active connections
       @return String showing the status of the Active Connection */
    public String displayConnections(){
        String sItem = null;
        StringBuilder sBuff = new StringBuilder();
        try{
            Enumeration enumerate = serverConnectorTable.keys();
            while(enumerate.hasMoreElements()){
                sItem = (String)enumerate.nextElement();
                // Each entry adds a new line such as "Server Conn = name, Status = true" from
                // isAuthenticated. A non-String key or a non-ServerConnector value throws
                // ClassCastException, which ends the loop and keeps the lines gathered so far.
                sBuff.append("\n\tServer Conn = ").append(sItem + ", Status = "). append(((ServerConnector)serverConnectorTable.get(sItem)).isAuthenticated());
                sItem = null;
            }
            enumerate = null;
        }catch(Exception e){
            e.printStackTrace();
        }

        // The same text is printed to standard output and returned.
        System.out.println(sBuff.toString());
        return sBuff.toString();
    }

    public static void loadVersionData() {
        try {
            SmartProperties versionData = new SmartProperties("=");
            // Keys are separated from values by '='; if loading throws, both static fields keep
            // their earlier values.
            versionData.loadCompressed("./config/vr.msf");
            BUILD_DATE = versionData.getProperty("BUILD_DATE");
            VERSION = versionData.getProperty("VERSION");
        } catch (IOException e) {
            System.out.println("IOException occured : " + e);
        } catch (Exception e) {
            System.out.println("Exception occured : " + e);
        }
    }

}
