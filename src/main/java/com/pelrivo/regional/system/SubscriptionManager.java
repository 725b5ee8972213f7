package com.pelrivo.regional.system;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.conmgr.AutoupdatesLoader;
import com.pelrivo.regional.conmgr.SessionUpdater;
import com.pelrivo.regional.conmgr.UserManager;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.listener.SharedMethods;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.utils.DataDisintegrator;
import org.apache.commons.codec.binary.Hex;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.NativeMethods;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SubscriptionManager {
    private static SubscriptionManager self = null;
	
    private static long MILLIS_FOR_DAY = (long)24 * 60 * 60 * 1000;
    private static long SESSION_ID  =0;
    private SimpleDateFormat formatter;
    private Hashtable<String, String> hmOMSTimeStamp;
    private long lnOMSTimeStampOld = 0 ;
    private long lnOMSTimeStampNew = 0 ;
    
    public SubscriptionManager() {
    	formatter = new SimpleDateFormat("yyyyMMdd");
    	hmOMSTimeStamp = new Hashtable<String, String>();
    }
    
    public static SubscriptionManager getSharedInstance() {
        if (self == null)
            self = new SubscriptionManager();
        return self;
    }

    public int isValidSession(String sSessionID) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;
        int result = 0 ;

        try {
            call = dbConnector.getCallableStatement("{call SMM_IS_VALID_SESSION(?,?)}");
            call.setString(1, sSessionID);
            call.registerOutParameter(2, java.sql.Types.INTEGER);
            call.execute();
            result = call.getInt(2);
        } catch (Exception e) {
            result = 0;
        } finally {
            try {
                call.close();
            } catch (Exception e) {
            }

            dbConnector = null;
            call = null;
        }
        return result;
    }

    public void authenticateINTLClient(String sFrame, Client client, boolean isDirect) {

        synchronized (self) {

            DataDisintegrator ds = new DataDisintegrator("\u0002");
            String sLoginName = null;
            String sPassword = null;
            String sSessionID = null;
            int iClientType = 0 ;
            String sVersion = null;
            String sEnvInfo = null;
            String sPrefix = "";
            String sLanguage = "";
            String sIP = null;
            String sPath = null;
            String sMessageID = null;
            int iServerID = 0 ;
            int iCountryCode =0;
            int iLoginID = 0;

            int iTag;
            String[] tokens;
            String sValue;
            int iConnectionPath = 0;

            try {
                tokens = sFrame.split("\u001c");
                for (int i = 0; i < tokens.length; i++) {
                    try {
                        ds.setDataWithoutTrim(tokens[i]);
                        iTag = Integer.parseInt(ds.getTag());
                        sValue = ds.getData();
                        switch (iTag) {
                            case 7:
                                sPrefix = sPrefix + 7 + "\u0002" + sValue + "\u001c";
                                break;
                            case 20:
                                sLoginName = UnicodeToNative.getNativeString(NativeMethods.decrypt(sValue));
                                break;
                            case 21:
                                sPassword = UnicodeToNative.getNativeString(NativeMethods.decrypt(sValue));
                                break;
                            case 22:
                                sSessionID = sValue;
                                break;
                            case 23:
                                sVersion = sValue;
                                break;
                            case 24:
                                iClientType = Byte.parseByte(sValue);
                                break;
                            case 25:
                                sEnvInfo = sValue;
                                break;
                            case 26:
                                sLanguage = sValue;
                                break;
                            case 27:
                                iServerID = Integer.parseInt(sValue);
                                break;
                            case 28:
                                sPath = sValue;
                                break;
                            case 29:
                                sIP = sValue;
                                break;
                            case 35:
                                iLoginID = Integer.parseInt(sValue);
                                break;
                            case 100:
                                iCountryCode = Integer.parseInt(sValue);
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                // nulls will be passed
            }

            if (isDirect) {
                client.sLoginName = sLoginName;
                client.sPassword = sPassword;
                client.sSessionID = sSessionID;
                client.sVersion = sVersion;
                client.iClientType = iClientType;
                client.sEnvInfo = sEnvInfo;
                client.iCountryCode = iCountryCode;
                client.iLoginID = iLoginID;
                if(Settings.serverPath == null){
                    sPath = Settings.serverName;
                }else{
                    sPath = Settings.serverPath+"|"+Settings.serverName;
                }
                sIP = client.getInetAddress();
                iServerID = Settings.serverLoginID;
            }

            if (Settings.isAuthenticatingServer) {
                if (isDirect) {

                    String sOutFrame = pelrivoIntlAuthentication(sSessionID, client.iClientType);
                    client.write(sOutFrame);
                    client.processAuthenticationResponse(sOutFrame.split("\u001c"), iConnectionPath);
                } else {

                    String sOutFrame = sPrefix + pelrivoIntlAuthentication(sSessionID, client.iClientType);
                    client.write(sOutFrame);
                }
            } else if (Settings.isRemoteServer) {

                if (isDirect) {
                    sFrame = sFrame + "\u001c" + 27 + "\u0002" + iServerID + "\u001c" + 29 + "\u0002" + sIP;
                    if (sPath != null) {
                        sFrame = sFrame + "\u001c" + 28 + "\u0002" + sPath;
                    }
                }

                if (client.sMessageID == null)
                    client.sMessageID = ClientStore.getAuthMessageID();
                ClientStore.getSharedInstance().add(client.sMessageID, client);
                ToServer.getRealTimeRequestQueue().add ("7\u0002" + client.sMessageID + "\u001c" + sFrame);
            } else {

                String sOutFrame = "";
                client.write(sOutFrame);
                client.processAuthenticationResponse(sOutFrame.split("\u001c"), iConnectionPath);
            }

            tokens = null;
            ds = null;
            sValue = null;
            String sOutFrame = null;
            sLoginName = null;
            sPassword = null;
            sSessionID = null;
            sVersion = null;
            sEnvInfo = null;
            sPrefix = null;
            sLanguage = null;
            sIP = null;
            sPath = null;
            sMessageID = null;
        }
    }

    public void authenticate(String sFrame, Client client, boolean isDirect) {

        synchronized (client) {

            DataDisintegrator ds = new DataDisintegrator("\u0002");
            String sLoginName = null;
            String sPassword = null;
            String sSessionID = null;
            int iClientType = 0 ;
            String sVersion = null;
            String sEnvInfo = null;
            String sPrefix = "";
            String sLanguage = null;
            String sIP = null;
            String sPath = null;
            boolean isNewAuthReq = false;
            boolean isSSOEnabled = false;
            boolean isSafeModeSSOUser = false;
            boolean isClientCompressionSupports = false;
            int iServerID = 0 ;
            int iCountryCode =0;
            int iLoginID = 0;
            int iAuthReqVersion = -1;
            int iInstitutionID = 0;
            String sSSOInstID = null;
            String sRootID = null;
            String sMessageID = null;
            String sTWVersion = null;
            StringBuilder sBuff = null;
            int iTag;
            String[] tokens;
            String sValue;
            String sOutFrame;
            boolean isProCompatibleAdvUser = false;
            int iConnectionPath = 1;

            try {
                tokens = sFrame.split("\u001c");
                for (int i = 0; i < tokens.length; i++) {
                    try {
                        ds.setDataWithoutTrim(tokens[i]);
                        iTag = Integer.parseInt(ds.getTag());
                        sValue = ds.getData();
                        switch (iTag) {
                            case 7:
                                sBuff = new StringBuilder();
                                sBuff.append(sPrefix);
                                sBuff.append(7);
                                sBuff.append("\u0002");
                                sBuff.append(sValue);
                                sBuff.append("\u001c");
                                sPrefix = sBuff.toString();
                                sBuff = null;
                                break;
                            case 20:
                                sLoginName = UnicodeToNative.getNativeString(NativeMethods.decrypt(sValue));
                                break;
                            case 21:
                            	if(sValue!=null && !sValue.equals(""))//for empty values
                            		sPassword = UnicodeToNative.getNativeString(NativeMethods.decrypt(sValue));
                                break;
                            case 9:
                                try {
                                    isSSOEnabled = Integer.parseInt(sValue) == 1;
                                }catch(Exception e) {
                                    isSSOEnabled = false;
                                }
                                break;
                            case 22:
                                sSessionID = sValue;
                                break;
                            case 23:
                                sVersion = sValue;
                                break;
                            case 24:
                                iClientType = Byte.parseByte(sValue);
                                break;
                            case 25:
                                sEnvInfo = sValue;
                                break;
                            case 26:
                                sLanguage = sValue;
                                break;
                            case 27:
                                iServerID = Integer.parseInt(sValue);
                                break;
                            case 28:
                                sPath = sValue;
                                break;
                            case 29:
                                sIP = sValue;
                                break;
                            case 33:
                                client.setExistingExchanges(sValue);
                                break;
                            case 35:
                                iLoginID = Integer.parseInt(sValue);
                                break;
                            case 100:
                                iCountryCode = Integer.parseInt(sValue);
                                break;
                            case 150:
                                isNewAuthReq = true;
                                try {
                                    iAuthReqVersion = Integer.parseInt(sValue);
                                }catch(Exception e) {
                                    iAuthReqVersion = -1;
                                }                                
                                break;
                            case 92:
                                try {
                                    sSSOInstID = sValue;
                                    iInstitutionID = Integer.parseInt(sSSOInstID);
                                }catch(Exception e) {
                                    //ignore
                                }
                                break;
                            case 102:
                                iConnectionPath = Integer.parseInt(sValue);
                                break;
                            case 103:
                                isClientCompressionSupports = Integer.parseInt(sValue) ==1;
                                client.isCompressionSupportedUser = isClientCompressionSupports;
                                break;
                            case 123:
                                client.isNewsEnabledonDMBridge = Integer.parseInt(sValue) ==1;
                                LogManager.addToClientLog("<SM> News Enable Status : " + client.sLoginName +
                                                          " " + sValue);
                                break;
                            case 124:
                                client.isAnnsEnabledonDMBridge = Integer.parseInt(sValue) ==1;
                                LogManager.addToClientLog("<SM> Anns Enable Status : " + client.sLoginName +
                                                          " " + sValue);
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // nulls will be passed
            }
            
       
            switch (iClientType) {
                case 1:
                case 13:
                case 15:
                case 16:
                case 18:
                case 22:
                case 25:
                case 30:
                    if(isDirect){
                        client.isProCompatiblePriceUser = true;
                    }
                    break;
            }
            
            switch (iClientType) {
                case 1:
                case 18:
                case 25:
                case 30:
                    if(isDirect){
                        client.isProCompatibleAdvUser = true;
                    }
                    isProCompatibleAdvUser = true;
                    break;
            }

            if (isDirect) {
                client.sLoginName = sLoginName;
                client.sPassword = sPassword;
                client.sSessionID = sSessionID;
                client.sVersion = sVersion;
                try {
                        if (iClientType == 1 || iClientType == 30) {
                            sTWVersion = sVersion.substring(0, 8);
                        }
                    }catch(Exception e){
                        sTWVersion = sVersion;
                    }
                client.iClientType = iClientType;

                if ((iClientType == 1 || iClientType == 30) && sTWVersion.compareTo(Settings.TRADE_ENABLED_VERSIONS_START_WITH) >= 0) {
                    client.isTradeEnabled = true;
                }
                if ((iClientType == 1 || iClientType == 30) && sTWVersion.compareTo(Settings.HISTORY_ENABLED_VERSIONS_START_WITH) >= 0) {
                    client.isHistoryEnabledDuringMktOpen = true;
                }
                
                if ((iClientType == 8) && sVersion.compareTo(Settings.SUBS_BASED_SCMS_START_WITH) >= 0) {
                    client.isSubscriptionBasedSCM = true;
                }
                
                if (iClientType == 15) {
                    client.iClientType = 1;
                    client.isNetPlusUser = true;
                }
                client.sEnvInfo = sEnvInfo;
                client.iCountryCode = iCountryCode;
                client.iLoginID = iLoginID;

                if(iClientType == 6) {
                    client.sRootID = client.sLoginName;
                } else {
                    if(Settings.serverPath == null){
                        sPath = Settings.serverName;
                    }else{
                        sPath = Settings.serverPath+"|"+Settings.serverName;
                    }
                    
                }
                sIP = client.getInetAddress();
                iServerID = Settings.serverLoginID;

            }

            if (client.sLoginName == null) {
                if(client.iClientType == 16) {
                    client.sLoginName = "MNetUser";
                }
                client.close("LOGIN NAME IS NOT AVAILABLE; Type = " + client.iClientType + ", Login ID = " + client.iLoginID);
                return;
            }
            
            if(client.iClientType == 6) {
                sRootID = client.sRootID;
            } else {
                sRootID = Settings.serverName;    
            }

            if (Settings.isRemoteCM || Settings.isConnectedToLocalAuthServer) {
                if (Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {

                    if (isDirect) {

                        sBuff = new StringBuilder();
                        sBuff.append(sFrame);
                        sBuff.append("\u001c");
                        sBuff.append(27);
                        sBuff.append("\u0002");
                        sBuff.append(iServerID);
                        sBuff.append("\u001c");
                        sBuff.append(29);
                        sBuff.append("\u0002");
                        sBuff.append(sIP);
                        sFrame = sBuff.toString();
                        sBuff = null;

                        if (sPath != null) {
                            sBuff = new StringBuilder();
                            sBuff.append(sFrame);
                            sBuff.append("\u001c");
                            sBuff.append(28);
                            sBuff.append("\u0002");
                            sBuff.append(sPath);
                            sFrame = sBuff.toString();
                            sBuff = null;
                        }
                    }

                    if (client.sMessageID == null)
                        client.sMessageID = ClientStore.getAuthMessageID();
                    ClientStore.getSharedInstance().add (client.sMessageID, client);
                    
                    sBuff = new StringBuilder();
                    sBuff.append(7);
                    sBuff.append("\u0002");
                    sBuff.append(client.sMessageID);
                    sBuff.append("\u001c");
                    sBuff.append(sFrame);
                    ToServer.getAuthRequestQueue().add(sBuff.toString());
                    sBuff = null;
                    return;
                } else {
                    if (Settings.server != 8 && !Settings.isRemoteCM) {
                        LogManager.addToServerLog("<SM> Auth connection not authenticated...");
                    } else {
                        
                        LogManager.addToServerLog("Client Authenticated in Safe Mode since LocalAuth Server is not connected");
                        StringBuilder sAuthFrame = new StringBuilder();
                        if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                            sAuthFrame.append(150);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                            sAuthFrame.append("\u001c");
                        }
                        sAuthFrame.append(30);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(2);
                        sAuthFrame.append("\u001c");

                        if (sPath != null) {
                            sAuthFrame.append(28);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(sPath);
                            sAuthFrame.append("\u001c");
                        }
                        sAuthFrame.append(32);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(" ");//remove user message
                        sAuthFrame.append("\u001c");
                        sAuthFrame.append(31);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append("0");
                        sAuthFrame.append("\u001c");
                        sAuthFrame.append(20);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(sLoginName);
                        sAuthFrame.append("\u001c");
                        
                        if(isClientCompressionSupports && Settings.isCompressionSupportEnabled) {
                            sAuthFrame.append(103);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(1);
                            sAuthFrame.append("\u001c");
                        }

                        client.writeAuthenticateFrame(sAuthFrame.toString());
                        client.processAuthenticationResponse(sAuthFrame.toString().split("\u001c"), iConnectionPath);
                        LogManager.addToClientLog("Safe Mode Triggerred since LocalAuth Server is not connected..");
                        
                    }
                }
            }
            
            
            if (Settings.isAuthenticatingServer) {

                try {

                    if (isDirect) {
                        String sAuthResult;

                        if (isProCompatibleAdvUser) {
                            if (isSSOEnabled) {
                                if(iInstitutionID == 1){
                                    sLoginName = SSOConnector.getSharedInstance().decrypt(1, iInstitutionID, sLoginName);
                                    sAuthResult = authenticateMProCompatibleUser(sLoginName, sPassword, iServerID, sVersion, sPath, sEnvInfo, sIP, sLanguage, iClientType, sSessionID, sRootID , client, isSSOEnabled, iAuthReqVersion, iConnectionPath, sSSOInstID);
                                    if (iClientType == 1)
                                        LogManager.addToClientLog("\tAuthenticate TW : " + sAuthResult);
                                    else if (iClientType == 30)
                                        LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sAuthResult);
                                    else if (iClientType == 25)
                                        LogManager.addToClientLog("\tAuthenticate PELRIVO_OMS_CLIENT : " + sAuthResult);
                                    else if (iClientType == 18) //PRO PLUS
                                        LogManager.addToClientLog("\tAuthenticate PRO_PLUS : " + sAuthResult);
                                } else if (iInstitutionID == 2) {
                                    String sPriceLoginID = null ;
                                    String sOMSTimeStamp = null ;
                                    String sTRSSessionID = null ;
                                    sLoginName = SSOConnector.getSharedInstance().decrypt(3, iInstitutionID, sLoginName);
                                    StringTokenizer stSSOMub = new StringTokenizer(sLoginName,"\u0002");
                                    while(stSSOMub.hasMoreTokens()) {
                                        sPriceLoginID = stSSOMub.nextToken();
                                        sOMSTimeStamp = stSSOMub.nextToken();
                                        sTRSSessionID = stSSOMub.nextToken();
                                    }
                                    
                                    try {
                                        if(hmOMSTimeStamp.containsKey(sPriceLoginID)) {
                                            lnOMSTimeStampOld = Long.parseLong( hmOMSTimeStamp.get(sPriceLoginID));
                                        }else {
                                            lnOMSTimeStampOld = 0 ;
                                        }
                                    } catch (NumberFormatException nfe) {
                                    }
                                        
                                        lnOMSTimeStampNew = Long.parseLong(sOMSTimeStamp);
                                        if(lnOMSTimeStampNew < lnOMSTimeStampOld) {
                                            client.close("IsDirect User Already Logged; Type = " + client.iClientType + ", Login ID = " + client.iLoginID);
                                            return;
                                        }
                                    sAuthResult = authenticateMProCompatibleUser(sPriceLoginID, sPriceLoginID, iServerID, sVersion, sPath, sEnvInfo, sIP, sLanguage, iClientType, sSessionID, sRootID , client, isSSOEnabled, iAuthReqVersion, 3, sSSOInstID);
                                    
                                    hmOMSTimeStamp.put(sPriceLoginID, sOMSTimeStamp);
                                    
                                    if (iClientType == 1)
                                        LogManager.addToClientLog("\tAuthenticate TW : " + sAuthResult);
                                    else if (iClientType == 30)
                                        LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sAuthResult);
                                    else if (iClientType == 25)
                                        LogManager.addToClientLog("\tAuthenticate PELRIVO_OMS_CLIENT : " + sAuthResult);
                                    else if (iClientType == 18) //PRO PLUS
                                        LogManager.addToClientLog("\tAuthenticate PRO_PLUS : " + sAuthResult);
                                } else {
                                    String[] sTempSess = sLoginName.split("\u0002"); 
                                    sSessionID = sTempSess[0];
                                    isSafeModeSSOUser = SharedMethods.getIntValue(sTempSess[1], 0) == 1;
                                    sLoginName = sTempSess[2];
                                    sAuthResult = authenticateMProCompatibleSSOUser(sLoginName, sSessionID, sPath, client, isSafeModeSSOUser, iServerID, sIP, sRootID, sLanguage, iAuthReqVersion, sSSOInstID, iClientType, sVersion);
                                    sTempSess = null;
                                }
                                LogManager.addToSSOLog("<SSO> Login = " + sLoginName  + ", Institution = " + iInstitutionID + ", SessID = " + sSessionID + ", Safe Mode = " + isSafeModeSSOUser);
                                
                            } else {
                                sAuthResult = authenticateMProCompatibleUser(sLoginName, sPassword, iServerID,
                                                                             sVersion, sPath, sEnvInfo, sIP,
                                                                             sLanguage, iClientType, sSessionID, sRootID , client, isSSOEnabled, iAuthReqVersion, iConnectionPath, sSSOInstID);
                                if (iClientType == 1)
                                    LogManager.addToClientLog("\tAuthenticate TW : " + sAuthResult);
                                else if (iClientType == 30)
                                    LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sAuthResult);
                                else if (iClientType == 25)
                                    LogManager.addToClientLog("\tAuthenticate PELRIVO_OMS_CLIENT : " + sAuthResult);
                                else if (iClientType == 18) //PRO PLUS
                                    LogManager.addToClientLog("\tAuthenticate PRO_PLUS : " + sAuthResult);
                            }
                       } else if (iClientType == 15) { // Net | Net Plus Users

                                sAuthResult = pelrivoNetPlusAuthentication(sLoginName, sPassword, sSessionID, sPath);

                                LogManager.addToClientLog("\tAuthenticate NET PLUS : " + sAuthResult);
                            } else if (iClientType == 16) { // Net | Net Plus Users

                                // Net users' login, password and session are checked the same way as Net Plus users'.
                                sAuthResult = pelrivoNetPlusAuthentication(sLoginName, sPassword, sSessionID, sPath);

                                LogManager.addToClientLog("\tAuthenticate Pelrivo NET : " + sAuthResult);
                            } else if (iClientType == 6) {

                                sAuthResult = pelrivoServerAuthentication(sLoginName, 0, sVersion, sPath, sEnvInfo,
                                                                           sIP, sSessionID, sRootID);
                                LogManager.addToClientLog("\tAuthenticate Remote CM : " + sAuthResult);
                            } else if (iClientType == 22) {

                                sAuthResult = pelrivoIntlAuthentication(sSessionID, iClientType);
                                LogManager.addToClientLog("\tAuthenticate Symbol Driven CM : " + sAuthResult);
                            } else {

                                sAuthResult = pelrivoServerAuthentication(sLoginName, iServerID, sVersion, sPath,
                                                                           sEnvInfo, sIP, sSessionID, sRootID );
                                client.isSubscriptionBasedSCM = isSubscriptionBaseSCM(sLoginName);
                                LogManager.addToClientLog("\tAuthenticate SCM : " + sAuthResult);
                            }
                        
                            if(isClientCompressionSupports && Settings.isCompressionSupportEnabled) {
                            sAuthResult = sAuthResult + 103 + "\u0002" + 1 + "\u001c";
                        }

                        client.writeAuthenticateFrame(sAuthResult);
                        client.processAuthenticationResponse(sAuthResult.split("\u001c"), iConnectionPath);
                        if(!client.isConnected()) {
                            userLogout(getSessionID(sAuthResult.split("\u001c")), iClientType, getLoginID(sAuthResult.split("\u001c")));
                        }
                    } else {
                        //indirect user
                        
                        if (isProCompatibleAdvUser) {
                            if (isSSOEnabled) {
                                if (iInstitutionID == 1) {
                                    sLoginName = SSOConnector.getSharedInstance().decrypt(1, iInstitutionID, sLoginName);
                                    sOutFrame = sPrefix + authenticateMProCompatibleUser(sLoginName, sPassword,
                                                                                         iServerID, sVersion, sPath,
                                                                                         sEnvInfo, sIP, sLanguage,
                                                                                         iClientType, sSessionID,
                                                                                         sRootID , client, isSSOEnabled, iAuthReqVersion, iConnectionPath, sSSOInstID);
                                    if (iClientType == 1)
                                        LogManager.addToClientLog("\tAuthenticate TW : " + sOutFrame);
                                    else if (iClientType == 30)
                                        LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sOutFrame);
                                    else if (iClientType == 25)
                                        LogManager.addToClientLog("\tAuthenticate PELRIVO_OMS_CLIENT : " + sOutFrame);
                                    else if (iClientType == 18) //PRO PLUS
                                        LogManager.addToClientLog("\tAuthenticate PRO_PLUS : " + sOutFrame);
                                } else if (iInstitutionID == 2) {
                                    String sPriceLoginID = null ;
                                    String sOMSTimeStamp = null ;
                                    String sTRSSessionID = null ;
                                    sLoginName = SSOConnector.getSharedInstance().decrypt(3, iInstitutionID, sLoginName);
                                    StringTokenizer stSSOMub = new StringTokenizer(sLoginName,"\u0002");
                                    while(stSSOMub.hasMoreTokens()) {
                                        sPriceLoginID = stSSOMub.nextToken();
                                        sOMSTimeStamp = stSSOMub.nextToken();
                                        sTRSSessionID = stSSOMub.nextToken();
                                    }
                                    
                                    try {
                                       if(hmOMSTimeStamp.containsKey(sPriceLoginID)) {
                                           lnOMSTimeStampOld = Long.parseLong( hmOMSTimeStamp.get(sPriceLoginID));
                                       }else {
                                           lnOMSTimeStampOld = 0 ;
                                       }
                                   } catch (NumberFormatException nfe) {
                                       nfe.printStackTrace();
                                   }
                                       lnOMSTimeStampNew = Long.parseLong(sOMSTimeStamp);
                                       if(lnOMSTimeStampNew < lnOMSTimeStampOld)
                                           return;
                                   sOutFrame = sPrefix + authenticateMProCompatibleUser(sPriceLoginID, sPriceLoginID, iServerID, sVersion, sPath, sEnvInfo, sIP, sLanguage, iClientType, sSessionID, sRootID , client, isSSOEnabled, iAuthReqVersion, 3, sSSOInstID);
                                   
                                   hmOMSTimeStamp.put(sPriceLoginID, sOMSTimeStamp);
                                   
                                   if (iClientType == 1)
                                       LogManager.addToClientLog("\tAuthenticate TW : " + sOutFrame);
                                   else if (iClientType == 30)
                                       LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sOutFrame);
                                   else if (iClientType == 25)
                                       LogManager.addToClientLog("\tAuthenticate PELRIVO_OMS_CLIENT : " + sOutFrame);
                                   else if (iClientType == 18) //PRO PLUS
                                       LogManager.addToClientLog("\tAuthenticate PRO_PLUS : " + sOutFrame);
                                } else {
                                    String[] sTempSess = sLoginName.split("\u0002");
                                    sSessionID = sTempSess[0];
                                    isSafeModeSSOUser = SharedMethods.getIntValue(sTempSess[1], 0) == 1;                                    
                                    sLoginName = sTempSess[2];
                                    sOutFrame = sPrefix + authenticateMProCompatibleSSOUser(sLoginName, sSessionID, sPath, client, isSafeModeSSOUser, iServerID, sIP, sRootID, sLanguage, iAuthReqVersion, sSSOInstID, iClientType, sVersion);
                                    sTempSess = null;
                                }
                                LogManager.addToSSOLog("<SSO> Login = " + sLoginName  + ", Institution = " + iInstitutionID + ", SessID = " + sSessionID + ", Safe Mode = " + isSafeModeSSOUser);
                            } else {
                                sOutFrame = sPrefix + authenticateMProCompatibleUser(sLoginName, sPassword, iServerID,
                                                                                     sVersion, sPath, sEnvInfo, sIP,
                                                                                     sLanguage, iClientType, sSessionID,
                                                                                     sRootID , client, isSSOEnabled, iAuthReqVersion, iConnectionPath, sSSOInstID);
                                if (iClientType == 1)
                                    LogManager.addToClientLog("\t<Auth : TW> " + sOutFrame );
                                else if (iClientType == 30)
                                    LogManager.addToClientLog("\tAuthenticate TW_V9 : " + sOutFrame);
                                else if (iClientType == 25)
                                    LogManager.addToClientLog("\t<Auth : PELRIVO_OMS_CLIENT> : " + sOutFrame);
                                else if (iClientType == 18) //PRO PLUS
                                    LogManager.addToClientLog("\t<Auth : PRO_PLUS> " + sOutFrame);
                            }
                       } else if (iClientType == 15) { // Net | Net Plus Users
                                sOutFrame = sPrefix + pelrivoNetPlusAuthentication(sLoginName, sPassword,
                                                                                    sSessionID, sPath);
                                LogManager.addToClientLog("\t<Auth : NET PLUS> " + sOutFrame);
                            } else if (iClientType == 16) { // Net | Net Plus Users
                                // Net users' login, password and session are checked the same way as Net Plus users'.
                                sOutFrame = sPrefix + pelrivoNetPlusAuthentication(sLoginName, sPassword,
                                                                                    sSessionID, sPath);
                                LogManager.addToClientLog("\t<Auth : Pelrivo Net> " + sOutFrame);
                            } else if (iClientType == 6) {
                                sOutFrame = pelrivoServerAuthentication(sLoginName, 0, sVersion, sPath, sEnvInfo,
                                                                         sIP, sSessionID, sRootID);
                                LogManager.addToClientLog("\t<Auth : Remote CM> " + sOutFrame);
                            } else if (iClientType == 22) {
                                sOutFrame = pelrivoIntlAuthentication(sSessionID, iClientType);
                                LogManager.addToClientLog("\tAuthenticate Symbol Driven CM : " + sOutFrame);
                            } else {
                                sOutFrame = sPrefix + pelrivoServerAuthentication(sLoginName, iServerID, sVersion, sPath,
                                                                                   sEnvInfo, sIP, sSessionID, sRootID);
                                client.isSubscriptionBasedSCM = isSubscriptionBaseSCM(sLoginName);
                                LogManager.addToClientLog("\t<Auth : SCM> " + sOutFrame );
                            }
                        client.writeAuthenticateFrame(sOutFrame);
                        
                        if(!client.isConnected()) {
                            userLogout(getSessionID(sOutFrame.split("\u001c")), iClientType, getLoginID(sOutFrame.split("\u001c")));
                        }
                    }

                } catch(NewCardUserFoundException e) {                    
                    LogManager.addToClientLog("New Card user Login : " + sLoginName);
                    sendRequestToCardUserAuthentication(isDirect, sFrame, iServerID, sIP, sPath,  client);
                }

            } else {
                if (Settings.isRemoteServer) {
                    if(iClientType == 16){
                        sOutFrame = sPrefix + pelrivoNetAuthentication(sLoginName, sPassword,
                                                                                sSessionID, sPath);
                        LogManager.addToClientLog("\t<Auth From SCM : Pelrivo Net> " + sOutFrame);
                        client.writeAuthenticateFrame(sOutFrame);
                        client.processAuthenticationResponse(sOutFrame.split("\u001c"), iConnectionPath);
                        return;
                    }
                    if (iClientType == 22) {

                        String sAuthResult = pelrivoIntlAuthentication(sSessionID, iClientType);
                        client.write(sAuthResult);
                        client.processAuthenticationResponse(sAuthResult.split("\u001c"), iConnectionPath);
                    
                    }else if (!Pelrivo.getSharedInstance().serverRConnector.isConnected()) {

                        LogManager.addToServerLog("Setting Safe Mode since Primary(CM) Server is not connected");
                        StringBuilder sAuthFrame = new StringBuilder();
                        if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                            sAuthFrame.append(150);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                            sAuthFrame.append("\u001c");
                        }
                        sAuthFrame.append(30);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(2);
                        sAuthFrame.append("\u001c");

                        if (sPath != null) {
                            sAuthFrame.append(28);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(sPath);
                            sAuthFrame.append("\u001c");
                        }
                        sAuthFrame.append(32);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(" ");//remove user message
                        sAuthFrame.append("\u001c");
                        sAuthFrame.append(31);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append("0");
                        sAuthFrame.append("\u001c");
                        sAuthFrame.append(20);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(sLoginName);
                        sAuthFrame.append("\u001c");
                        
                        if(isClientCompressionSupports && Settings.isCompressionSupportEnabled) {
                            sAuthFrame.append(103);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(1);
                            sAuthFrame.append("\u001c");
                        }

                        client.writeAuthenticateFrame(sAuthFrame.toString());
                        client.processAuthenticationResponse(sAuthFrame.toString().split("\u001c"), iConnectionPath);
                        LogManager.addToClientLog("Safe Mode Triggerred since Primary(CM) Server is not connected..");
                    } else {

                        if (isDirect) {

                            sBuff = new StringBuilder();
                            sBuff.append(sFrame);
                            sBuff.append("\u001c");
                            sBuff.append(27);
                            sBuff.append("\u0002");
                            sBuff.append(iServerID);
                            sBuff.append("\u001c");
                            sBuff.append(29);
                            sBuff.append("\u0002");
                            sBuff.append(sIP);
                            sFrame = sBuff.toString();
                            sBuff = null;

                            if (sPath != null) {
                                sFrame = sFrame + "\u001c" + 28 + "\u0002" + sPath;
                            }
                        }

                        if (client.sMessageID == null)
                            client.sMessageID = ClientStore.getAuthMessageID();
                        ClientStore.getSharedInstance().add(client.sMessageID, client);
                        
                        sBuff = new StringBuilder();
                        sBuff.append(7);
                        sBuff.append("\u0002");
                        sBuff.append(client.sMessageID);
                        sBuff.append("\u001c");
                        sBuff.append(sFrame);
                        ToServer.getRealTimeRequestQueue().add(sBuff.toString());
                        sBuff = null;
                        sMessageID = null;
                    }

                } else {

                        sBuff = new StringBuilder();
                        sBuff.append(30);
                        sBuff.append("\u0002");
                        sBuff.append("1");
                        sBuff.append("\u001c");
                        sBuff.append(32);
                        sBuff.append("\u0002");
                        sBuff.append("Authentication Succesful... Connected Live!");
                        sBuff.append("\u001c");
                        sBuff.append(33);
                        sBuff.append("\u0002");
                        sBuff.append(MarketDataStore.getSharedInstance().getExchangeList());

                        client.writeAuthenticateFrame(sBuff.toString());
                        client.processAuthenticationResponse(sBuff.toString().split("\u001c"), iConnectionPath);
                        sBuff = null;
                }
            }


            tokens = null;
            ds = null;
            sValue = null;
            sOutFrame = null;
            sLoginName = null;
            sPassword = null;
            sSessionID = null;
            sVersion = null;
            sEnvInfo = null;
            sPrefix = null;
            sLanguage = null;
            sIP = null;
            sPath = null;
            sRootID = null;
            sMessageID = null;
        }
    }
    
    private boolean isSubscriptionBaseSCM(String sLoginName) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;
        int status = 0 ;
        try {
            call = dbConnector.getCallableStatement("{call SMM_IS_SUBSCRIPTION_BASE_SCM(?,?)}");
            call.setString(1, sLoginName);
            call.registerOutParameter(2, java.sql.Types.INTEGER);
            call.execute();
            try {
                status = call.getInt(2);
            } catch (SQLException e) {
            }
            if(status != 1 ){
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                call.close();
            } catch (Exception e) {
            }
        }
        return true;
    }
    
    
    /**
     * Implementation for authenticating SSO login
     * 
     * @param sLoginName
     * @param sSessionID
     * @param sPath
     * @param clientIn
     * @param isSafeModeSSOUser
     * @param iServerID
     * @param sIP
     * @param sRootID
     * @param sLanguage
     * @param sBillingCode
     * @return
     */
    private String authenticateMProCompatibleSSOUser(String sLoginName, String sSessionID, String sPath,
                                                     Client clientIn, boolean isSafeModeSSOUser, int iServerID,
                                                     String sIP, String sRootID, String sLanguage,
                                                     int iAuthReqVersion, String sBillingCode,
                                                     int userType, String sVersion) {
        StringBuilder sAuthFrame = new StringBuilder();
        DBConnector dbConnector = null;
        CallableStatement call = null;
        String newsSources = null;
        String brokerList = null;
        String windowTypes = null;
        StringBuilder[] exchangeDetails = null;
        String exchangeList = null;
        String twVersion = null;
        String twHash = null;
        String sChatServerIP = null;
        String sExpiredExcgList = null;

        try {
            if (Settings.isSafeModeTriggerred || isSafeModeSSOUser) {
                sAuthFrame = new StringBuilder();
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(2);
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(32);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(" ");//remove user message
                sAuthFrame.append("\u001c");
                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append("0");
                sAuthFrame.append("\u001c");
                sAuthFrame.append(20);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(sLoginName);
                sAuthFrame.append("\u001c");
                
                LogManager.addToClientLog("Safe Mode Triggerred for User = " + sLoginName + ", with Session = " + sSessionID);                
                return sAuthFrame.toString();
            }
            
            dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
            if (Settings.isOracleSMMDB) {
                call = dbConnector.getCallableStatement("{call SP_SMM_VALIDATE_PRO_SSO_SESSION(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call SMM_VALIDATE_PRO_SSO_SESSION(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?)}");
            }
            call.setString(1, sLoginName.toUpperCase());
            call.setString(2, sSessionID);
            call.setInt(3, iServerID);
            call.setString(4, sPath);
            call.setString(5, sIP);
            call.setString(6, sRootID);
            call.registerOutParameter(7, java.sql.Types.INTEGER);
            call.registerOutParameter(8, java.sql.Types.INTEGER);
            call.registerOutParameter(9, java.sql.Types.TIMESTAMP);
            call.registerOutParameter(10, java.sql.Types.VARCHAR);
            call.registerOutParameter(11, java.sql.Types.VARCHAR);
            call.registerOutParameter(12, java.sql.Types.VARCHAR);

            call.registerOutParameter(13, java.sql.Types.INTEGER);
            call.registerOutParameter(14, java.sql.Types.VARCHAR);
            call.registerOutParameter(15, java.sql.Types.VARCHAR);
            call.registerOutParameter(16, java.sql.Types.VARCHAR);
            call.registerOutParameter(17, java.sql.Types.VARCHAR);
            call.registerOutParameter(18, java.sql.Types.VARCHAR);
            call.registerOutParameter(19, java.sql.Types.VARCHAR);
            call.registerOutParameter(20, java.sql.Types.VARCHAR);
            call.registerOutParameter(21, java.sql.Types.INTEGER);
            call.registerOutParameter(22, java.sql.Types.VARCHAR);
            
            call.execute();

            int result = call.getInt(7);
            clientIn.sBillingCode = call.getString(18);

            if (result == 1) {

                    if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                        sAuthFrame.append(150);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                        sAuthFrame.append("\u001c");
                    }
                    
                    exchangeList = call.getString(10);
                    exchangeDetails = processExchangeList(exchangeList.split("\\|"), sLanguage, iAuthReqVersion);

                    sAuthFrame.append(30);
                    sAuthFrame.append("\u0002" + result);
                    sAuthFrame.append("\u001c");

                    sAuthFrame.append(22);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sSessionID);
                    sAuthFrame.append("\u001c");

                    if (call.getString(12) == null) {
                        sAuthFrame.append(32);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(" ");//remove user message
                        sAuthFrame.append("\u001c");

                    } else {
                        sAuthFrame.append(32);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(call.getString(12));
                        sAuthFrame.append("\u001c");
                    }

                    sAuthFrame.append(39);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(exchangeDetails[1].toString());
                    sAuthFrame.append("\u001c");

                    sAuthFrame.append(33);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(exchangeDetails[0].toString());
                    sAuthFrame.append("\u001c");

                    windowTypes = call.getString(11);
                    if(windowTypes != null && !windowTypes.trim().equalsIgnoreCase("null")) {
                        // Send list of window to be allowed
                        sAuthFrame.append(34);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(windowTypes);
                        sAuthFrame.append("\u001c");
                    }

                    sAuthFrame.append(35);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(call.getInt(8));
                    sAuthFrame.append("\u001c");

                    sAuthFrame.append(113);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(clientIn.sBillingCode);
                    sAuthFrame.append("\u001c");

                    if (sPath != null) {
                        sAuthFrame.append(28);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(sPath);
                        sAuthFrame.append("\u001c");
                    }

                    long expireDate = call.getTimestamp(9).getTime();
                    if (expireDate > 0) {
                        sAuthFrame.append(36);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(formatter.format(new java.util.Date(expireDate)));
                        sAuthFrame.append("\u001c");

                        sAuthFrame.append(38);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(getNoOfAvailableDays(expireDate));
                        sAuthFrame.append("\u001c");
                    }

                    //Send list of brokers tobe attached
                    brokerList = call.getString(14);
                    if(brokerList != null && !brokerList.trim().equalsIgnoreCase("null")) {
                        sAuthFrame.append(37);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(brokerList);
                        sAuthFrame.append("\u001c");
                    }
                    
                    //Send PRO version details
                    twVersion = call.getString(16);
                    twVersion = call.getString(16);
                try {
                    twHash = AutoupdatesLoader.getUpdateHash(userType, twVersion);        
                }catch(Exception e){
                    twHash = null;
                }
                    
                    if (twHash != null) {
                        sAuthFrame.append(110);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(twVersion);
                        sAuthFrame.append("\u0019");
                        sAuthFrame.append(twHash);
                        sAuthFrame.append("\u001c");
                    }
                    
                    if(iAuthReqVersion > 0){
                        newsSources = call.getString(22);
                        if (newsSources != null && !newsSources.trim().equalsIgnoreCase("null")) {
                            
                            sAuthFrame.append(119);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(reArrangeNewsProviderList(newsSources));
                            sAuthFrame.append("\u001c");
                        }
                        
                    }else{
                        newsSources = call.getString(17);
                        if (newsSources != null && !newsSources.trim().equalsIgnoreCase("null")) {
                            sAuthFrame.append(112);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(newsSources);
                            sAuthFrame.append("\u001c");
                        }
                    }
                    
                    // Chat server ip and port
                    try {
                        sChatServerIP = call.getString(19);
                        if (sChatServerIP == null) {
                            sChatServerIP = Settings.CHAT_SERVER_IP;
                        }
                    } catch (Exception e) {
                        sChatServerIP = Settings.CHAT_SERVER_IP;
                    }
                    if (sChatServerIP != null) {
                        sAuthFrame.append(93);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(sChatServerIP);
                        sAuthFrame.append(":");
                        sAuthFrame.append(Settings.CHAT_SERVER_PORT);
                        sAuthFrame.append("\u001c");
                    }
                    
                    sAuthFrame.append(114);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM);
                    sAuthFrame.append("\u001c");
                            
                    sAuthFrame.append(116);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.IP_SECONDARY_CONTENT_PROVIDER_CM);
                    sAuthFrame.append("\u001c");
                    
                    sAuthFrame.append(118);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.IP_REGIONAL_CONTENT_PROVIDER_CM);
                    sAuthFrame.append("\u001c");
                    
                    //Send Languages Supports
                    sAuthFrame.append(115);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(MarketDataStore.getSharedInstance().getSupportedLanguages());
                    sAuthFrame.append("\u001c");
                    
                    //Send expiring Exchange List
                    sExpiredExcgList = call.getString(20);
                    if (sExpiredExcgList != null && !sExpiredExcgList.trim().equalsIgnoreCase("null")) {
                        sAuthFrame.append(121);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(sExpiredExcgList);
                        sAuthFrame.append("\u001c");

                    }
                    int userPaymentType = 0;
                    try {
                        userPaymentType = SharedMethods.intValue(call.getString(21));
                    } catch (Exception e) {
                        userPaymentType = 0;
                    }
                    sAuthFrame.append(120);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(userPaymentType);
                    sAuthFrame.append("\u001c");
                    
                    LogManager.addToClientLog("Auth String : " + sAuthFrame.toString());
            } else {
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(result);
                sAuthFrame.append("\u001c");

                if (call.getString(12) == null) {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(" ");//remove user message
                    sAuthFrame.append("\u001c");
                } else {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(call.getString(12));
                    sAuthFrame.append("\u001c");
                }

                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getInt(13));
                sAuthFrame.append("\u001c");
            }
        } catch (SQLException se) {
            se.printStackTrace();
            dbConnector.resetConnection(se.getMessage());
            sAuthFrame = new StringBuilder();
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(2);
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(32);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(" ");//remove user message
                sAuthFrame.append("\u001c");
                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append("0");
                sAuthFrame.append("\u001c");
                
            LogManager.addToClientLog("Server SSO Authentication Error 1 !" + se.getMessage());
        } catch (IOException se) {
            se.printStackTrace();
            dbConnector.resetConnection(se.getMessage());
            sAuthFrame = new StringBuilder();
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(2);
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(32);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(" ");//remove user message
                sAuthFrame.append("\u001c");
                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append("0");
                sAuthFrame.append("\u001c");
                
            LogManager.addToClientLog("Server SSO Authentication Error 2 !" + se.getMessage());
        } catch(Exception e) {
            e.printStackTrace();
            sAuthFrame = new StringBuilder();
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(2);
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(32);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(" ");//remove user message
                sAuthFrame.append("\u001c");
                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append("0");
                sAuthFrame.append("\u001c");
            LogManager.addToClientLog("Server SSO Authentication Error 3 !" + e.getMessage());
        } finally {
            try {
                if (call != null) {
                    call.close();
                }
            } catch (Exception e) {
            }

            dbConnector = null;
            call = null;
        }
        sAuthFrame.append(20);
        sAuthFrame.append("\u0002");
        sAuthFrame.append(sLoginName);
        sAuthFrame.append("\u001c");
        
        newsSources = null;
        brokerList = null;
        windowTypes = null;
        exchangeDetails = null;
        exchangeList = null;
        return sAuthFrame.toString();
    }
    
    /**
     * If card users found, send this request for Authenticate them from remote and get the result
     * @param isDirect
     * @param sFrame
     * @param iServerID
     * @param sIP
     * @param sPath
     * @param client
     */
    private void sendRequestToCardUserAuthentication(boolean isDirect, String sFrame, int iServerID, String sIP,
                                                     String sPath, Client client) {

            if (isDirect) {

                StringBuilder sBuff = new StringBuilder();
                sBuff.append(sFrame);
                sBuff.append("\u001c");
                sBuff.append(27);
                sBuff.append("\u0002");
                sBuff.append(iServerID);
                sBuff.append("\u001c");
                sBuff.append(29);
                sBuff.append("\u0002");
                sBuff.append(sIP);
                sFrame = sBuff.toString();
                sBuff = null;
                if (sPath != null) {
                    sBuff = new StringBuilder();
                    sBuff.append(sFrame);
                    sBuff.append("\u001c");
                    sBuff.append(28);
                    sBuff.append("\u0002");
                    sBuff.append(sPath);
                    sFrame = sBuff.toString();
                    sBuff = null;                    
                }
            }

            if (client.sMessageID == null)
                client.sMessageID = ClientStore.getAuthMessageID();
            ClientStore.getSharedInstance().add (client.sMessageID, client);
            StringBuilder sBuff = new StringBuilder();
            sBuff.append(7);
            sBuff.append("\u0002");
            sBuff.append(client.sMessageID);
            sBuff.append("\u001c");
            sBuff.append(sFrame);
            ToServer.getAuthRequestQueue().add(sBuff.toString());
            sBuff = null;
    }
    
    private String pelrivoNetPlusAuthentication(String sLoginName, String sPass, String sSessionID, String sPath) {

            StringBuilder sAuthFrame = new StringBuilder();
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
            CallableStatement call = null;
            int result = 0 ;
            try {
                call = dbConnector.getCallableStatement("{call NPLUS_IS_VALID_SESSION(?,?,?,?)}");
                call.setString(1, sLoginName.toUpperCase());
                call.setString(2, toMD5String(UnicodeToNative.getUnicodeString(sPass.toUpperCase())));
                call.setString(3, sSessionID);
                call.registerOutParameter(4, java.sql.Types.INTEGER);
                call.execute();
                result = call.getInt(4);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.addToServerLog("Error Authenticating NetPlus user with SessionID " + sSessionID +
                                          " - " + e.toString());
            } finally {
                try {
                    if (call != null)
                        call.close();
                } catch (Exception e) {
                }

                dbConnector = null;
                call = null;
            }
            if (result == 1) {
                    sAuthFrame.append("30\u00021\u001c");
                    sAuthFrame.append("22\u0002" + sSessionID + "\u001c");
                    sAuthFrame.append("32\u0002Authentication Succesful\u001c");
                    if (sPath != null) {
                        sAuthFrame.append("28\u0002" + sPath + "\u001c");
                    }
            } else {

                sAuthFrame.append("30\u00020\u001c");
                sAuthFrame.append("22\u0002" + sSessionID + "\u001c");
                sAuthFrame.append("32\u0002Invalid Session\u001c");
                if (sPath != null) {
                    sAuthFrame.append("28\u0002" + sPath + "\u001c");
                }
            }

            return sAuthFrame.toString();
        }

        private String pelrivoNetPlusAuthentication2(String sLoginName, String sPass, String sSessionID, String sPath) {
            StringBuilder sAuthFrame = new StringBuilder();
                sAuthFrame.append("30\u00021\u001c");
                sAuthFrame.append("22\u0002" + sSessionID + "\u001c");
                sAuthFrame.append("32\u0002Authentication Succesful\u001c");
                if (sPath != null) {
                    sAuthFrame.append("28\u0002" + sPath + "\u001c");
                }
            return sAuthFrame.toString();
    }

    private String pelrivoNetAuthentication(String sLoginName, String sPass, String sSessionID, String sPath) {
        StringBuilder sAuthFrame = new StringBuilder();
            sAuthFrame.append("30\u00021\u001c");
            sAuthFrame.append("22\u0002" + sSessionID + "\u001c");
            sAuthFrame.append("32\u0002Authentication Succesful\u001c");
            if (sPath != null) {
                sAuthFrame.append("28\u0002" + sPath + "\u001c");
            }
        return sAuthFrame.toString();
    }

    public String getSessionID(String[] tokens) {
        DataDisintegrator ds = new DataDisintegrator("\u0002");

        int iTag;
        String sValue;

        for (int i = 0; i < tokens.length; i++) {
            ds.setData(tokens[i]);
            iTag = Integer.parseInt(ds.getTag());
            sValue = ds.getData();
            switch (iTag) {
                case 22:
                    ds = null;
                    return sValue;
            }
        }

        ds = null;
        sValue = null;

        return null;
    }

    public int getLoginID(String[] tokens) {
        DataDisintegrator ds = new DataDisintegrator("\u0002");

        int iTag;
        String sValue;

        for (int i = 0; i < tokens.length; i++) {
            ds.setData(tokens[i]);
            iTag = Integer.parseInt(ds.getTag());
            sValue = ds.getData();
            switch (iTag) {
                case 35:
                    ds = null;
                    return Integer.parseInt(sValue);
            }
        }

        ds = null;
        sValue = null;

        return -1;
    }

    public void userLogout(String sSessionID, int iUserType , int LoginID) {

        if(sSessionID == null || sSessionID.length() < 2) {
            return;
        }

        if(iUserType == 15 || iUserType == 15) {
            return;
        }
        
        if(Settings.isRemoteCM) {
            return ;
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;

        LogManager.addToClientLog("<SubscriptionManager> userLogout : " + sSessionID + 
                                  ", User Type = " + iUserType + ", LoginID = " + LoginID);
        try {
            if (Settings.isOracleSMMDB) {
                call = dbConnector.getCallableStatement("{call SP_SMM_TWR_LOGOUT(?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call SMM_TWR_LOGOUT(?,?)}");
            }
            call.setString(1, sSessionID);
            call.setInt(2, iUserType);
            call.execute();
            UserManager.removeKillableSession(sSessionID);

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("Error Logging out user with SessionID " + sSessionID +
                                      " - " + e.toString());

        } finally {
            try {
                call.close();
            } catch (Exception e) {
            }
        }
        SessionUpdater.getSharedInstance().removeSession(sSessionID);
        dbConnector = null;
        call = null;
    }

    public void userLogoutOld(String sSessionID, int iUserType, int LoginID) {

        Statement stmt = null;
        ResultSet rs = null;
        Client client = null;
        String sql;
        int isScmInt = 0;
        int loginID = 0;

        if (sSessionID == null || sSessionID.length() < 2)
            return;

        // Don't remove NetPlus users
        client = ClientStore.getSharedInstance().get(sSessionID);
        if (client != null && client.isNetPlusUser)
            return;

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();

        try {
            sql = "update S15_USR_SESSIONS set S15_IsValid=0, S15_Logout_Time = getDate() where S15_SESSION_ID = convert(uniqueidentifier,?)";
            PreparedStatement updateStmt = dbConnector.getConnection().prepareStatement(sql);
            stmt = updateStmt;
            updateStmt.setString(1, sSessionID);
            updateStmt.executeQuery();
            if (iUserType == 1) {

                try {

                    stmt = dbConnector.getConnection().createStatement();
                    rs = stmt.executeQuery("Select S15_SESSION_ID, S15_ISSCM, S15_LOGIN_ID from S15_USR_SESSIONS where S15_SCM_ID = " +
                                           LoginID + " and S15_ISVALID = 1");

                    while (rs.next()) {
                        isScmInt = rs.getInt("S15_ISSCM");
                        loginID = rs.getInt("S15_LOGIN_ID");
                        userLogout(rs.getString("S15_SESSION_ID"), rs.getInt("S15_ISSCM"),
                                   rs.getInt("S15_LOGIN_ID"));
                    }
                } catch (Exception e) {
                    LogManager.addToServerLog("SCM : Error Logging out Client with SessionID " +
                                              sSessionID + " - " + e.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("Error Logging out Client with SessionID " + sSessionID + " - " +
                                      e.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }

            dbConnector = null;
        }

        SessionUpdater.getSharedInstance().removeSession(sSessionID);

        client = null;
        stmt = null;
        rs = null;
        sql = null;

    }

    public void logoutAll(String serverName) {
    }

    public String changePassword(String sSessionID, String sOldPassword,
                                 String sNewPassword) {

        sOldPassword = UnicodeToNative.getNativeString(NativeMethods.decrypt(sOldPassword));
        sNewPassword = UnicodeToNative.getNativeString(NativeMethods.decrypt(sNewPassword));

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;
        int result = 0 ;

        try {
            if (Settings.isOracleSMMDB) {
                call = dbConnector.getCallableStatement("{call SP_SMM_UPDATE_PASSWORD(?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call SMM_UPDATE_PASSWORD(?,?,?,?)}");
            }
            call.setString(1, sSessionID);
            call.setString(2, toMD5String(UnicodeToNative.getUnicodeString(sOldPassword.toUpperCase())));
            call.setString(3, toMD5String(UnicodeToNative.getUnicodeString(sNewPassword.toUpperCase())));
            call.registerOutParameter(4, java.sql.Types.INTEGER);
            call.execute();
            result = call.getInt(4);

            return result + "";
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            dbConnector = null;
            call = null;
        }

        return "";
    }

    private StringBuilder[] processExchangeList(String[] exchanges, String sLangID, int iAuthReqVersion) {
        
        StringBuilder[] exchangeDetails = new StringBuilder[2];
        exchangeDetails[0] = null;
        exchangeDetails[1] = new StringBuilder(); 
        exchangeDetails[1].append("SYS");
        exchangeDetails[1].append(",");
        exchangeDetails[1].append(MarketDataStore.getSharedInstance().getExchangeParameters("SYS", sLangID));
        
        for (int i = 0; i < exchanges.length; i++) {
            String[] exchange = exchanges[i].split(",");

            if (exchangeDetails[0] == null) {
                exchangeDetails[0] = new StringBuilder();
                exchangeDetails[0].append(exchanges[i]);
                exchangeDetails[0].append(",");
                exchangeDetails[0].append(processForOldAuthVersion(MarketDataStore.getSharedInstance().getExchangeDetails(exchange[0]), iAuthReqVersion));
            } else {
                exchangeDetails[0].append("|");
                exchangeDetails[0].append(exchanges[i]);
                exchangeDetails[0].append(",");                
                exchangeDetails[0].append(processForOldAuthVersion(MarketDataStore.getSharedInstance().getExchangeDetails(exchange[0]), iAuthReqVersion));
            }
            exchangeDetails[1].append("|");
            exchangeDetails[1].append(exchange[0]);//----- exchange code only
            exchangeDetails[1].append(",");
            exchangeDetails[1].append(MarketDataStore.getSharedInstance().getExchangeParameters(exchange[0], sLangID));
            if(iAuthReqVersion > 0) {
                exchangeDetails[1].append(",");
                exchangeDetails[1].append(MarketDataStore.getSharedInstance().getExchangePropertyParameters(exchange[0], sLangID));
            }
        }
        String[] exchange = null;
        return exchangeDetails;
    }

    private String processForOldAuthVersion(String exchangeDetails, int iAuthReqVersion) {
        StringBuffer sb = new StringBuffer();
        if(iAuthReqVersion > 0) {
            return exchangeDetails;
        }
        if(exchangeDetails != null ) {
            String[] details = exchangeDetails.split("[,]");
            if(details.length <= Constants.NUMBER_OF_PARAMS_FOR_OLD_AUTH_RESPONCE) {
                return exchangeDetails;
            }
            for(int i = 0; i <Constants.NUMBER_OF_PARAMS_FOR_OLD_AUTH_RESPONCE; i++) {
                sb.append(details[i]);
                if(i !=Constants.NUMBER_OF_PARAMS_FOR_OLD_AUTH_RESPONCE -1 ){
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    private String pelrivoIntlAuthentication(String sSessionID, int clientType){

    	StringBuilder sAuthFrame = new StringBuilder();
    	int result = 1 ;
    	sAuthFrame.append("30\u0002" + result + "\u001c");
    	sAuthFrame.append("22\u0002" + sSessionID + "\u001c");

    	try {
	        if(clientType == 22) {
	        	sAuthFrame.append("33\u0002" + MarketDataStore.getSharedInstance().getExchangeList() + "\u001c");
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return sAuthFrame.toString();
    }
    
    
    /**
     * Implementation for authenticating normal PRO TW/Advanced user
     * 
     * @param sLoginName
     * @param sPassword
     * @param iServerID
     * @param sVersion
     * @param sPath
     * @param sUserInfo
     * @param sIP
     * @param sLanguage
     * @param iUserType
     * @param sSessionID
     * @param sRootID
     * @return
     * @throws NewCardUserFoundException 
     */
    private String authenticateMProCompatibleUser(String sLoginName, String sPassword, int iServerID, String sVersion, String sPath, String sUserInfo, String sIP, String sLanguage , int iUserType, String sSessionID, String sRootID , Client clientIn,boolean isSSOEnabled, int iAuthReqVersion,int connPath, String institutionId) throws NewCardUserFoundException {
        StringBuilder sAuthFrame = new StringBuilder();
        DBConnector dbConnector = null;
        CallableStatement call = null;
        String newsSources = null;
        String brokerList = null;
        String windowTypes = null;
        StringBuilder[] exchangeDetails = null;
        String exchangeList = null;
        String twVersion = null;        
        String twHash = null;
        String sChatServerIP = null;
        String sExpiredExcgList = null,  // holds expired/TW Disabled exchange list
        		sInactiveExchList = null, // holds inactive exchange list
        		sInactiveExchMsg = null;

        try {
            
            if (Settings.isSafeModeTriggerred) {
                sAuthFrame = new StringBuilder();
                if(Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(2);
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(32);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(" ");//remove user message
                sAuthFrame.append("\u001c");
                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append("0");
                sAuthFrame.append("\u001c");
                sAuthFrame.append(20);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(sLoginName);
                sAuthFrame.append("\u001c");
                
                LogManager.addToClientLog("Safe Mode Triggerred!");                
                return sAuthFrame.toString();
            }
            
            dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
            if (Settings.isOracleSMMDB) {
                call = dbConnector.getCallableStatement("{call SMM_IS_VALID_TWR_LOGIN_v9(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call SMM_IS_VALID_TWR_LOGIN_v9(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?)}");
            }
            call.setString(1, sLoginName.toUpperCase());
            call.setString(2, toMD5String(UnicodeToNative.getUnicodeString(sPassword.toUpperCase())));
            call.setInt(3, 1);
            call.setInt(4, iServerID);
            call.setString(5, sVersion);
            call.setString(6, sPath);
            call.setString(7, sUserInfo);
            call.setString(8, sIP);
            call.setString(9, sRootID);
            call.setString(10, sLanguage);
            call.setInt(11, iUserType);
            call.setString(12, sSessionID);
            
            call.registerOutParameter(12, java.sql.Types.VARCHAR);
            call.registerOutParameter(13, java.sql.Types.INTEGER);
            call.registerOutParameter(14, java.sql.Types.INTEGER);
            call.registerOutParameter(15, java.sql.Types.TIMESTAMP);
            call.registerOutParameter(16, java.sql.Types.VARCHAR);
            call.registerOutParameter(17, java.sql.Types.VARCHAR);
            call.registerOutParameter(18, java.sql.Types.VARCHAR);
            call.registerOutParameter(19, java.sql.Types.INTEGER);
            call.registerOutParameter(20, java.sql.Types.VARCHAR);
            call.registerOutParameter(21, java.sql.Types.VARCHAR);
            call.registerOutParameter(22, java.sql.Types.VARCHAR);
            call.registerOutParameter(23, java.sql.Types.VARCHAR);
            call.registerOutParameter(24, java.sql.Types.VARCHAR);
            call.registerOutParameter(25, java.sql.Types.VARCHAR);
            call.setBoolean(26, isSSOEnabled);
            call.registerOutParameter(27, java.sql.Types.VARCHAR);
            call.registerOutParameter(28, java.sql.Types.INTEGER);
            call.registerOutParameter(29, java.sql.Types.VARCHAR);           
            call.setInt(30, connPath);            
            call.registerOutParameter(31, java.sql.Types.VARCHAR);
            call.registerOutParameter(32, java.sql.Types.VARCHAR);
            call.setString(33, getEncryptedUserName( sLoginName.toUpperCase() ));
            
            call.execute();
            int result = call.getInt(13);
            clientIn.sBillingCode = call.getString(24);

            sInactiveExchList	= call.getString(31);
            sInactiveExchMsg	= call.getString(32);
            
            if (result == 1) {
               
                    if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                        sAuthFrame.append(150);
                        sAuthFrame.append("\u0002");
                        sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                        sAuthFrame.append("\u001c");
                    }
                    
                    if( sInactiveExchList != null && Settings.CM_CONNECTION_TYPE != 1 ) {
				
				sAuthFrame.append(30);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(0);
				sAuthFrame.append("\u001c");
				
				if (sPath != null) {
					sAuthFrame.append(28);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sPath);
					sAuthFrame.append("\u001c");
				}
				
				sAuthFrame.append(32);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(sInactiveExchMsg);
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(31);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(1);
				sAuthFrame.append("\u001c");
			}
			else
			{
				
				exchangeList		= call.getString(16);
				exchangeDetails		= processExchangeList(exchangeList.split("\\|"), sLanguage, iAuthReqVersion);
				
				sAuthFrame.append(30);
				sAuthFrame.append("\u0002" + result );
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(22);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(call.getString(12));
				sAuthFrame.append("\u001c");
				
				if ( call.getString( 18 ) == null )
				{
					sAuthFrame.append(32);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(" ");        // remove user message
					sAuthFrame.append("\u001c");
					
				}
				else
				{
					sAuthFrame.append(32);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(call.getString( 18 ));
					sAuthFrame.append("\u001c");
				}
				
				sAuthFrame.append(39);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(exchangeDetails[1].toString());
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(33);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(exchangeDetails[0].toString());
				sAuthFrame.append("\u001c");
				
				windowTypes		= call.getString(17);
				
				if ( windowTypes != null
					    && !windowTypes.trim().equalsIgnoreCase( "null" ) )
				{
					// Send list of window to be allowed
					sAuthFrame.append(34);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(windowTypes);
					sAuthFrame.append("\u001c");
				}
				
				sAuthFrame.append(35);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(call.getInt( 14 ));
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(113);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(clientIn.sBillingCode);
				sAuthFrame.append("\u001c");
				
				if (sPath != null ) {
					sAuthFrame.append(28);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sPath);
					sAuthFrame.append("\u001c");
				}
				
				
				long expireDate =
					call.getTimestamp( 15 ).getTime();
				
				if ( expireDate > 0 )
				{
					sAuthFrame.append(36);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(formatter.format( new java.util.Date( expireDate ) ));
					sAuthFrame.append("\u001c");
					
					sAuthFrame.append(38);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(getNoOfAvailableDays( expireDate ));
					sAuthFrame.append("\u001c");
				}
				
				//Send list of brokers tobe attached
				brokerList		= call.getString(20);
				if ( brokerList != null
					    && !brokerList.trim().equalsIgnoreCase( "null" ) )
				{
					sAuthFrame.append(37);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(brokerList);
					sAuthFrame.append("\u001c");
				}
				
				//Send TW version details
				twVersion		= call.getString(22);
                    try {
                        LogManager.addToClientLog("Auth ProCompUser DB : " + iUserType + " : " + twVersion);
                twHash =
						AutoupdatesLoader
							.getUpdateHash( iUserType, twVersion);
                    } catch (Exception e) {
                        twHash = null;
                    }
                
				if (twHash != null)
				{
					sAuthFrame.append(110);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(twVersion);
					sAuthFrame.append("\u0019");
					sAuthFrame.append(twHash);
					sAuthFrame.append("\u001c");
                    LogManager.addToClientLog("twHash :" + twHash);
				}
				
				if(iAuthReqVersion > 0){
					newsSources = call.getString(29);
					if ( newsSources != null
						    && !newsSources.trim().equalsIgnoreCase( "null" ) )
					{
						sAuthFrame.append(119);
						sAuthFrame.append("\u0002");
						sAuthFrame.append(reArrangeNewsProviderList(newsSources));
						sAuthFrame.append("\u001c");
					}
					
				}else {
					newsSources = call.getString(23);
					if ( newsSources != null
						    && !newsSources.trim().equalsIgnoreCase( "null" ) )
					{
						sAuthFrame.append(112);
						sAuthFrame.append("\u0002");
						sAuthFrame.append(newsSources);
						sAuthFrame.append("\u001c");
					}
				}
				
				// Chat server ip and port
				try {
					sChatServerIP	= call.getString(25);
					if ( sChatServerIP == null )
					{
						sChatServerIP = Settings.CHAT_SERVER_IP;
					}
				} catch ( Exception e )
				{
					sChatServerIP = Settings.CHAT_SERVER_IP;
				}
				if ( sChatServerIP != null )
				{
					sAuthFrame.append(93);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sChatServerIP);
					sAuthFrame.append(":");
					sAuthFrame.append(Settings.CHAT_SERVER_PORT);
					sAuthFrame.append("\u001c");
				}
				
				sAuthFrame.append(114);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM);
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(116);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(Settings.IP_SECONDARY_CONTENT_PROVIDER_CM);
				sAuthFrame.append("\u001c");
				
				sAuthFrame.append(118);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(Settings.IP_REGIONAL_CONTENT_PROVIDER_CM);
				sAuthFrame.append("\u001c");
				
				//Send Languages Supports
				sAuthFrame.append(115);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(MarketDataStore.getSharedInstance().getSupportedLanguages());
				sAuthFrame.append("\u001c");
				
				//Send expiring Exchange List
				sExpiredExcgList = call.getString(27);
				if (sExpiredExcgList != null && !sExpiredExcgList.trim().equalsIgnoreCase( "null" ))
				{
					sAuthFrame.append(121);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sExpiredExcgList);
					sAuthFrame.append("\u001c");

				}				
				
				int userPaymentType = 0;
				try {
					userPaymentType = SharedMethods.intValue(call.getString(28));
				}catch (Exception ex){
					userPaymentType = 0;
				}
				
				sAuthFrame.append(120);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(userPaymentType);					
				sAuthFrame.append("\u001c");

				sAuthFrame.append(125);
				sAuthFrame.append("\u0002");				
				sAuthFrame.append(Settings.CM_CONNECTION_TYPE);
				sAuthFrame.append("\u001c");
				
				if( sInactiveExchList != null ) {
					sAuthFrame.append(126);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sInactiveExchList);
					sAuthFrame.append("\u001c");
				}
				
				if( sInactiveExchMsg != null ) {
					sAuthFrame.append(127);
					sAuthFrame.append("\u0002");
					sAuthFrame.append(sInactiveExchMsg);
					sAuthFrame.append("\u001c");
				}
				
				sAuthFrame.append(128);
				sAuthFrame.append("\u0002");
				sAuthFrame.append(Settings.IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM);
				sAuthFrame.append("\u001c");
				
                    LogManager.addToClientLog("Auth String : " + sAuthFrame.toString());
            }
            } else {
                if (result == 2) {
                    throw new NewCardUserFoundException("New Card user found for user [" + sLoginName + "]");
                }
                if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                    sAuthFrame.append(150);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                    sAuthFrame.append("\u001c");
                }
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(result);
                sAuthFrame.append("\u001c");

                if (call.getString(18) == null) {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(" ");//remove user message
                    sAuthFrame.append("\u001c");
                } else {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(call.getString(18));
                    sAuthFrame.append("\u001c");
                }

                sAuthFrame.append(31);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getInt(19));
                sAuthFrame.append("\u001c");
            }

        } catch (SQLException se) {
            se.printStackTrace();
            dbConnector.resetConnection(se.getMessage());
            sAuthFrame = new StringBuilder();
            if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                sAuthFrame.append(150);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(2);
            sAuthFrame.append("\u001c");

            if (sPath != null) {
                sAuthFrame.append(28);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(sPath);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(32);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(" ");//remove user message
            sAuthFrame.append("\u001c");
            sAuthFrame.append(31);
            sAuthFrame.append("\u0002");
            sAuthFrame.append("0");
            sAuthFrame.append("\u001c");
            
            LogManager.addToClientLog("Server Authentication Error 1 !" + se.getMessage());
        } catch (IOException se) {
            se.printStackTrace();
            dbConnector.resetConnection(se.getMessage());
            sAuthFrame = new StringBuilder();
            if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                sAuthFrame.append(150);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(2);
            sAuthFrame.append("\u001c");

            if (sPath != null) {
                sAuthFrame.append(28);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(sPath);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(32);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(" ");//remove user message
            sAuthFrame.append("\u001c");
            sAuthFrame.append(31);
            sAuthFrame.append("\u0002");
            sAuthFrame.append("0");
            sAuthFrame.append("\u001c");
            
            LogManager.addToClientLog("Server Authentication Error 2 !" + se.getMessage());
        } catch (NewCardUserFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            sAuthFrame = new StringBuilder();
            if (Settings.CM_SUPPORTED_AUTH_VERSIONS != null) {
                sAuthFrame.append(150);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(Settings.CM_SUPPORTED_AUTH_VERSIONS);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(2);
            sAuthFrame.append("\u001c");

            if (sPath != null) {
                sAuthFrame.append(28);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(sPath);
                sAuthFrame.append("\u001c");
            }
            sAuthFrame.append(32);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(" ");//remove user message
            sAuthFrame.append("\u001c");
            sAuthFrame.append(31);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(isSSOEnabled ? "0" : "0");
            sAuthFrame.append("\u001c");
            
            LogManager.addToClientLog("Server Authentication Error 3 !" + e.getMessage());
        } finally {
            try {
                if (call != null) {
                    call.close();
                }
            } catch (Exception e) {
            }

            dbConnector = null;
            call = null;
        }
        sAuthFrame.append(20);
        sAuthFrame.append("\u0002");
        sAuthFrame.append(sLoginName);
        sAuthFrame.append("\u001c");
        
        newsSources = null;
        brokerList = null;
        windowTypes = null;
        exchangeDetails = null;
        exchangeList = null;
        sExpiredExcgList = null;
        sInactiveExchList = null;
        sInactiveExchMsg = null;
        
        return sAuthFrame.toString();
    }

    private int getNoOfAvailableDays(long expireDate) {
        int noOfDays = 0;
        long now = System.currentTimeMillis();
        noOfDays = (int)((expireDate - now) / (MILLIS_FOR_DAY));
        return noOfDays;
    }



    public String pelrivoServerAuthentication(String sLoginName, int iServerID, String sVersion, String sPath, String sUserInfo, String sIP, String sSessionID, String sRootID) {
        StringBuilder sAuthFrame = new StringBuilder();
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;
        LogManager.addToClientLog("PelrivoServerAuthentication : " + sLoginName + " " + iServerID + " " + sVersion +
                                  " " + sPath + " " + sUserInfo + " " + sIP + " " + Settings.serverName + " " +
                                  sSessionID);
        try {
            if (Settings.isOracleSMMDB) {
                call = dbConnector.getCallableStatement("{call SP_SMM_IS_VALID_CMR_LOGIN_V9(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call SMM_IS_VALID_CMR_LOGIN_V9(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)}");
            }

            call.setString(1, sLoginName);
            call.setInt(2, 1);
            call.setInt(3, iServerID);
            call.setString(4, sVersion);
            call.setString(5, sPath);
            call.setString(6, sUserInfo);
            call.setString(7, sIP);
            call.setString(8, sRootID);
            call.setString(9, sSessionID);

            call.registerOutParameter(9, java.sql.Types.VARCHAR);
            call.registerOutParameter(10, java.sql.Types.INTEGER);
            call.registerOutParameter(11, java.sql.Types.INTEGER);
            call.registerOutParameter(12, java.sql.Types.VARCHAR);
            call.registerOutParameter(13, java.sql.Types.VARCHAR);
            call.registerOutParameter(14, java.sql.Types.INTEGER);
            call.registerOutParameter(15, java.sql.Types.INTEGER);
            call.registerOutParameter(16, java.sql.Types.VARCHAR);
            call.registerOutParameter(17, java.sql.Types.VARCHAR);
            call.registerOutParameter(18, java.sql.Types.VARCHAR);
            call.registerOutParameter(19, java.sql.Types.VARCHAR);
            call.registerOutParameter(20, java.sql.Types.VARCHAR);
            call.execute();

            int result = call.getInt(10);
            if (result == 1) {
                sAuthFrame.append(30);
                sAuthFrame.append("\u0002" + result);
                sAuthFrame.append("\u001c");

                sAuthFrame.append(22);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getString(9));
                sAuthFrame.append("\u001c");

                if (call.getString(13) == null) {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(" ");//remove user message
                    sAuthFrame.append("\u001c");
                } else {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(call.getString(13));
                    sAuthFrame.append("\u001c");
                }

                String exchangeList = call.getString(12);
                if (exchangeList != null && !exchangeList.trim().equalsIgnoreCase("null") && exchangeList.trim().length() > 1) {
                    sAuthFrame.append(33);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(exchangeList);
                    sAuthFrame.append("\u001c");
                }

                sAuthFrame.append(35);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getInt(11));
                sAuthFrame.append("\u001c");

                sAuthFrame.append(117);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getInt(14));
                sAuthFrame.append("\u001c");

                if (sPath != null) {
                    sAuthFrame.append(28);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(sPath);
                    sAuthFrame.append("\u001c");
                }

                String twVersion = call.getString(17);
                StringBuilder verBuff =new StringBuilder();
                verBuff.append("\u0002");
                try {
                    
                    if (twVersion.indexOf(',') > -1) {//Multiple versions
                        String[] versions = twVersion.split("[|]");
                        for (int i = 0; i < versions.length; i++) {
                            String[] data = versions[i].split("[,]");
                            int clientType = Integer.parseInt(data[0].trim());
                            String twHash = null;
                            try {
                                twHash = AutoupdatesLoader.getUpdateHash(clientType, data[1].trim());                                
                            } catch (Exception e) {
                                twHash = null;
                            }
                            if(twHash != null) {
                                verBuff.append(data[1].trim());
                                verBuff.append("\u0019");
                                verBuff.append(twHash);
                                verBuff.append("\u0019");
                                verBuff.append(clientType);
                                verBuff.append("\u001e");
                                
                                twHash = null;
                            }
                            
                        }
                    } else {//Single version
                        String twHash = null;
                        try {
                            twHash = AutoupdatesLoader.getUpdateHash(1, twVersion);                            
                        } catch (Exception e) {
                            twHash = null;
                        }
                        
                        if (twHash != null) {
                            sAuthFrame.append(110);
                            sAuthFrame.append("\u0002");
                            sAuthFrame.append(twVersion);
                            sAuthFrame.append("\u0019");
                            sAuthFrame.append(twHash);
                            sAuthFrame.append("\u001c");
                        }
                    }
                } catch (Exception e) {
                }
                if(verBuff.toString().indexOf("\u0019") >-1) {
                    sAuthFrame.append(110);
                    sAuthFrame.append(verBuff.toString());
                    sAuthFrame.append("\u001c");
                    
                }
                
                String scmVersion = call.getString(16);
                String scmHash = null;
                try {
                    scmHash = AutoupdatesLoader.getUpdateHash(8, scmVersion);
                } catch (Exception e) {
                    scmHash = null;
                }
                
                if (scmHash != null) {
                    sAuthFrame.append(111);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(scmVersion);
                    sAuthFrame.append("\u0019");
                    sAuthFrame.append(scmHash);
                    sAuthFrame.append("\u0019");
                    sAuthFrame.append(8);
                    sAuthFrame.append("\u001c");
                }

                //Send Languages Supports
                sAuthFrame.append(115);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(MarketDataStore.getSharedInstance().getSupportedLanguages());
                sAuthFrame.append("\u001c");

                //Send Configurations
                String remoteConfigs = call.getString(18);
                if (remoteConfigs != null) {
                    sAuthFrame.append(122);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(remoteConfigs);
                    sAuthFrame.append("\u001c");
                    
                }
                
                sAuthFrame.append(39);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(createExchParamList(exchangeList));
                sAuthFrame.append("\u001c");

                sAuthFrame.append(112);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(call.getString(20));
                sAuthFrame.append("\u001c");

            } else {

                sAuthFrame.append(30);
                sAuthFrame.append("\u0002");
                sAuthFrame.append(result + "\u001c");

                if (call.getString(13) == null) {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append("Server Authentication Failed!");
                    sAuthFrame.append("\u001c");
                    LogManager.addToClientLog("Server Authentication Failed! 1");
                } else {
                    sAuthFrame.append(32);
                    sAuthFrame.append("\u0002");
                    sAuthFrame.append(call.getString(13));
                    sAuthFrame.append("\u001c");
                }


            }

        } catch (SQLException se) {
            dbConnector.resetConnection(se.getMessage());

            sAuthFrame = new StringBuilder();

            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(0);
            sAuthFrame.append("\u001c");
            sAuthFrame.append(32);
            sAuthFrame.append("\u0002");
            sAuthFrame.append("Server Authentication Error !");
            sAuthFrame.append("\u001c");
            
            LogManager.addToClientLog("<CM> Server Authentication Error! 1 " + se.getMessage());
        } catch (IOException se) {
            dbConnector.resetConnection(se.getMessage());

            sAuthFrame = new StringBuilder();

            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(0);
            sAuthFrame.append("\u001c");
            sAuthFrame.append("32\u0002Server Authentication Error !\u001c");
            
            LogManager.addToClientLog("<CM> Server Authentication Error! 2 " + se.getMessage());
        } catch (Exception e) {

            sAuthFrame = new StringBuilder();

            sAuthFrame.append(30);
            sAuthFrame.append("\u0002");
            sAuthFrame.append(0);
            sAuthFrame.append("\u001c");
            sAuthFrame.append(32);
            sAuthFrame.append("\u0002");
            sAuthFrame.append("Client Authentication Error !");
            sAuthFrame.append("\u001c");
            
            LogManager.addToClientLog("<CM> Server Authentication Error! 3 " + e.getMessage());
        } finally {
            try {
                if (call != null)
                    call.close();
            } catch (Exception e) {
            }

            dbConnector = null;
            call = null;
        }

        String exchangeList = null;
        String twVersion = null;
        String twHash = null;
        String scmVersion = null;
        String scmHash = null;
        
        return sAuthFrame.toString();

    }



    public static String toMD5String(String message) {

    	MessageDigest md5;
		byte[] digestMsgByte ;
		StringBuilder verifyMsg ;
		String hexString ;
		try {
			md5 = MessageDigest.getInstance("MD5");
            digestMsgByte = md5.digest(message.getBytes());
            verifyMsg = new StringBuilder();
            for (int i = 0; i < digestMsgByte.length; i++) {
                int hexChar = digestMsgByte[i] & 0xff;
                hexString = Integer.toHexString(hexChar);
                if (hexString.length() == 1) {
                	verifyMsg.append("0");
                	verifyMsg.append(hexString);
                }
                else
                	verifyMsg.append(hexString);
                hexString = null;
            }
            md5 = null;
            digestMsgByte = null;
            hexString = null;
            return verifyMsg.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
		} finally {
			md5 = null;
            digestMsgByte = null;
            hexString = null;
		}
    	return null;
    }

    public void setDDEON(String sSessionID) {
        String sql = "INSERT INTO S34_DDE_MONITOR " +
                     "(S14_SESSION_ID, S14_START_TIME) VALUES ( " +
                     "convert(uniqueidentifier, ?), getDate())";
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        PreparedStatement stmt = null;

        try {
            stmt = dbConnector.getConnection().prepareStatement(sql);
            stmt.setString(1, sSessionID);
            stmt.executeQuery();
        } catch (Exception e) {
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            dbConnector = null;
        }

        stmt = null;
        sql = null;
    }

    public void setDDEOFF(String sSessionID) {
        String sql = "DELETE FROM S34_DDE_MONITOR " +
                     "WHERE S14_SESSION_ID = convert(uniqueidentifier, ?)";

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        PreparedStatement stmt = null;

        try {
            stmt = dbConnector.getConnection().prepareStatement(sql);
            stmt.setString(1, sSessionID);
            stmt.executeQuery();
        } catch (Exception e) {
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            dbConnector = null;
        }

        stmt = null;
        sql = null;
    }
    
    /**
         * Get subscribed exchanges with expire dates. Exchanges are separated by '|' and exchange code is separated by ','.
         * Returns empty string on any errer situation with the DB.
         * @param loginID
         * @return
         */
        public String getExchangeExpiryDates(String loginID){

            StringBuffer sBuffer = new StringBuffer();
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
            CallableStatement call = null;
            ResultSet rs = null;
            long dateTime = -1;
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

            try {
                if (Settings.isOracleSMMDB){
                    call = dbConnector.getCallableStatement("{call SP_SMM_EXCHANGE_LIST(?,?)}");
                    call.setInt(1, Integer.parseInt(loginID));
                    call.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
                    call.executeQuery();
                    rs =(ResultSet) call.getObject(2);

                } else {
                    call = dbConnector.getCallableStatement("{call SMM_EXCHANGE_LIST(?)}");
                    call.setInt(1, Integer.parseInt(loginID));
                    rs = call.executeQuery();
                }
                while(rs.next()){
                    sBuffer.append(rs.getString("EXCHANGECODE"));
                    sBuffer.append(",");
                    dateTime = rs.getTimestamp("EXPIRY_DATE").getTime();
                    if (dateTime > 0) {
                        sBuffer.append(dateFormatter.format(new java.util.Date(dateTime)));
                    }
                    
                    sBuffer.append("|");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The statement, and with it its result set, is closed before the references are dropped.
                try {
                    call.close();
                } catch (Exception e2) {
                }
                dbConnector = null;
                call = null;
                rs = null;
                return "";
            }
            try {
                call.close();
            } catch (Exception e) {
            }
            dbConnector = null;
            call = null;
            rs = null;
            return sBuffer.toString();
        }
        
        /**
         * Get login ID using session ID. 
         * Null will be returned if any error occurs in the db execution.
         * @param sSessionID
         * @return
         */
        public String getUserID( String sSessionID){

            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
            CallableStatement call = null;
            ResultSet rs = null;
            String userId = null;
            
            try{
                call = dbConnector.getCallableStatement("{call SMM_GET_USER_ID(?)}");
                call.setString(1, sSessionID);
                rs = call.executeQuery();
                if (rs.next())
                      userId = rs.getString("S15_LOGIN_ID");
                
            } catch (Exception e) {
                e.printStackTrace();
                // The statement, and with it its result set, is closed before the references are dropped.
                try {
                    call.close();
                } catch (Exception e2) {
                }
                dbConnector = null;
                call = null;
                rs = null;
                return userId;
            }
            try {
                call.close();
            } catch (Exception e) {
            }
            dbConnector = null;
            call = null;
            rs = null;
            return userId;
        }
        /**
         * Return encrypted user name string
         * 
         * @param sUserName user name to be encrypted 
         * @return encrypted user name. Null value will be return if any exeption occured while encrypting.
         */
        private String getEncryptedUserName(String sUserName) {

            String encodeTxt = null;
            try {
                // Get the bytes of the String    
                byte[] plaintext = sUserName.getBytes();
                // Get Key
                Cipher c3des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                SecretKeySpec myKey = new SecretKeySpec(Meta.tdesKeyData, "DESede");
                IvParameterSpec ivspec = new IvParameterSpec(Meta.IV);
                c3des.init(Cipher.ENCRYPT_MODE, myKey, ivspec);
                
                byte[] cipherText = c3des.doFinal(plaintext);
                Hex hex = new Hex();
                encodeTxt = new String(hex.encode(cipherText));
            } catch (Exception e) {                
            }
            return encodeTxt;
        }	
    
	private String createExchParamList(String exchList){
	    StringBuilder sRec  = new StringBuilder();
	    if(exchList == null) {
	        return null;
	    }
	    int iExchPath = 0 ;
	    try {
            String[] exchArray = exchList.split(",");
            String sExch = null ;
            String sExchCode = null;
            
            for (int i = 0; i < exchArray.length; i++) {
                sExch = exchArray[i];
                if(sExch != null) {
                    try {
                        sExchCode = MarketDataStore.getSharedInstance().getExchangeCode(sExch);
                    }catch(Exception e) {
                        
                    }
                    try {
                        iExchPath = MarketDataStore.getSharedInstance().getExchangePath(sExch);
                    }catch(Exception e) {
                        
                    }
                    sRec.append("|");
                    sRec.append(sExch);
                    sRec.append(",");
                    sRec.append(sExchCode);
                    sRec.append(",");
                    sRec.append(iExchPath);
                    sExchCode = null;
                    iExchPath = 0;
                    
                }
                sExch = null;
                
            }
            if(sRec.length() > 1) {
                sRec.deleteCharAt(0);//Remove the left pipe
            }
	    }catch(Exception e) {
	        e.printStackTrace();
	    }
            return sRec.toString();
        }
	
		
	/**
	 * Rebuilds the news provider list: each provider entry keeps its key, gets the
	 * provider's content IP in place of the second field, and keeps the remaining fields.
	 *
	 * @param newsProviders provider entries separated by '|', fields separated by ','
	 * @return the rearranged provider list
	 */
	private String reArrangeNewsProviderList(String newsProviders){
	    StringBuilder sRec  = new StringBuilder();
	    if(newsProviders == null) {
	        return null;
	    }
	    boolean isFirst = true;
	    String ip =null;
	    try {
            String[] provArray = newsProviders.split("\\|");
            
            
            for (int i = 0; i < provArray.length; i++) {
                if(provArray[i] != null) {
                    
                    if(!isFirst) {
                        sRec.append("|");// | - Pipe
                    }
                    
                    String[] params = provArray[i].split(",");
                    
                    if(params[0] != null) {
                        ip = MarketDataStore.getSharedInstance().getNewsContentIP(params[0]);                    
                        sRec.append(params[0]); //Provider
                        sRec.append(",");
                        sRec.append(ip);
                        
                    }
                    // index 1 is skipped; the provider IP takes its place
                    for(int j = 2; j < params.length; j++) {
                        sRec.append(",");
                        sRec.append(params[j]);
                    }
                    params = null;
                }
                isFirst = false;
            }
            provArray = null;
        }catch(Exception e) {}
        return sRec.toString();
    }
	
	
}
