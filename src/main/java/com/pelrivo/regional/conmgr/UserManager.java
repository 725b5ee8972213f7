package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class UserManager extends Thread {

	private static Hashtable<String, com.pelrivo.regional.system.StringBuilder> killableClients = new Hashtable<String, com.pelrivo.regional.system.StringBuilder>();
	
	public UserManager() {
		setPriority(7);
		start();
	}
	
	public void run() {
		ThreadCounter.count ++;
		boolean isActive = true;
		int counter = 0;
		while (isActive) {
			try {
				if(!Settings.isRemoteCM){
					killUsers(Settings.serverName);
					counter++;
					// users of the remote CMs
			        Object[] remoteCMs = (Pelrivo.getSharedInstance().getServer().getRemoteCMClientList()).toArray();
					for(int i=0;i<remoteCMs.length;i++){
						killUsers(((Client)remoteCMs[i]).sRootID);
					}
					// resend all recorded kills on every third pass
					if(counter%3 == 0){
						killRecordedAllUsers();
						counter = 0;
					}
				}				
			} catch (Exception e) {
				// do nothing
			}
			sleepMe();
		}
		ThreadCounter.count --;
	}
	
	public static void killUsers(String server) {
		ResultSet results = null;
		Hashtable<String, com.pelrivo.regional.system.StringBuilder> tempKillableClients = new Hashtable<String, com.pelrivo.regional.system.StringBuilder>();
		CallableStatement call = null;
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		try {
			if(Settings.isOracleSMMDB){
				call = Pelrivo.getSharedInstance().getServer().getSMMDB().getCallableStatement("{call sp_smm_get_mk_for_killed_users(?,?)}");
				call.setString(1, server);
				call.registerOutParameter(2, -10); // cursor
				results = call.executeQuery();
				results = (ResultSet) call.getObject(2);
			} else {
				call = Pelrivo.getSharedInstance().getServer().getSMMDB().getCallableStatement("{call SMM_Get_Mark_For_Killed_Users_New(?)}");
				call.setString(1, server);
				results = call.executeQuery();
			}
			while (results.next()) {
				String sSession = results.getString("SESSION_ID");
				String sPath = null;
				try {
					sPath = results.getString("PATH");
				} catch (SQLException e) {
					// field does not exist : Do nothing
				}
				if(killableClients.get(sSession)==null){
					sBuilder = new com.pelrivo.regional.system.StringBuilder();
					sBuilder.append(Short.valueOf((short) 74));
					sBuilder.append("\u0002");
					sBuilder.append(sSession);
					sBuilder.append("\u0002");
					sBuilder.append(server);
					if (sPath != null) {
						sBuilder.append("\u0002");
						sBuilder.append(sPath);
					}
					FromServer.getFrameQueue().add(new ServerMessage(1, sBuilder.toString()));
					if(tempKillableClients.size()<1000){
						tempKillableClients.put(sSession,sBuilder);
					}
				}
				sBuilder = null;
			}
			killableClients = tempKillableClients;
			results.close();
		} catch (Exception e) {
			LogManager.addToServerLog("Error at Kill Users in UserManager " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (results != null) {
					results.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (call != null) {
					call.close();
				}
			} catch (SQLException e) {
			}
		}
		call = null;
		results = null;
		tempKillableClients = null;
		String sSession = null;
	}

public static void killRecordedAllUsers() {
	com.pelrivo.regional.system.StringBuilder sBuilder = null;
	Enumeration<String> enumerate = null;
	String sSession;
	try {
		enumerate = killableClients.keys();
		while (enumerate.hasMoreElements()) {
			try{
		        sSession = enumerate.nextElement();
		        if(sSession!=null){
		            sBuilder = killableClients.get(sSession);       
			        FromServer.getFrameQueue().add(new ServerMessage(1, sBuilder.toString()));
				    killableClients.remove(sSession);
		            sBuilder = null;		            
		        }
		        sSession = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	} catch (Exception e) {
		LogManager.addToServerLog("Error at Kill Users in UserManager " + e.getMessage());
		e.printStackTrace();
	}
	enumerate = null;
	sSession = null;
}


	public static void removeKillableSession(String sSessionID) {
		try {
			killableClients.remove(sSessionID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getNoOfKillableUsersRegistered() {
		try {
			return killableClients.size();
		} catch (Exception e) {
			return 0;
		}
	}
	
	private void sleepMe() {
		try { sleep(10000L); } catch (Exception e) {}
	}
	
}
