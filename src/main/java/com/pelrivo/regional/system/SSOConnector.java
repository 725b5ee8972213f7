/*
 * Forwards messages to an external decryption server over a TCP socket and returns the decoded
 * reply. The constructor loads institution-ID-to-prefix mappings from the price database, starts
 * the thread, then publishes itself for getSharedInstance. The run loop and the synchronized
 * decrypt share the object's lock, and either one reconnects when isConnected is false. Requests
 * and replies are single lines whose fields are separated by char 2.
 */
package com.pelrivo.regional.system;

import com.pelrivo.regional.common.DBConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class SSOConnector extends Thread {
        
        /**
         * Set at the end of the constructor; getSharedInstance returns null until one instance has
         * been built.
         */
        public static SSOConnector self;    
        
        private Socket cSocket =null;
        private  InputStream in =null;
        private  OutputStream out =null;
        private  boolean isConnected;
        private Hashtable hashInstitutions;  
        private boolean isMappingsLoaded;
        
	public SSOConnector(){
        this.cSocket = null;
        this.in = null;
        this.out =null;

        hashInstitutions = new Hashtable();
        loadInstitutionMappings();
        start();
		self =  this;
	}
        
        private void loadInstitutionMappings() {
            // Requires the shared Pelrivo server, with its price database, to be set before
            // construction.
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

            Statement stmt = null;
            ResultSet rs = null;
            
            String sID = null;
            String sPrefix = null;
            
           
            try {
               
                stmt = dbConnector.getConnection().createStatement();
                rs = stmt.executeQuery("SELECT INSTITUTION_ID, INSTITUTION_PREFIX FROM SSO_INSTITUTIONS");
                while(rs.next()) {
                    // Keys are the decimal text of the ID, which matches the sInstituteId + ""
                    // lookup in decrypt.
                    sID = rs.getInt("INSTITUTION_ID") + "";
                    sPrefix = rs.getString("INSTITUTION_PREFIX");
                    
                    if(sID != null && sPrefix != null) {
                        hashInstitutions.put(sID, sPrefix);
                    }
                    
                    sID= null;
                    sPrefix =null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // rs or stmt may still be null if the query failed; the empty catch blocks
                    // absorb the resulting exceptions.
                    rs.close();
                } catch (Exception e) {
                }
                
                try {
                
                    stmt.close();
                } catch (Exception e) {
                }
            }
            dbConnector  = null;
            stmt = null;
            rs = null;
            
            
            
           
            System.out.println("<SSOConnector> SSO Institution Mappings Loaded");  
            // This flag is set whether or not the query succeeded; after a failure the table is
            // empty, so getInstPrefix and decrypt return null for every ID.
            isMappingsLoaded = true;
        }
        
	public static synchronized SSOConnector getSharedInstance(){
		return self;
	}
        
        public void run(){
            while(true){
                
                // Holding the lock while connecting keeps decrypt from using the streams while
                // they are being replaced.
                synchronized(this){
                    if(!isConnected){
                        connect();
    
                    }
                }
                // Checks the connection once a second; the loop never ends.
                sleepMe(1000);
                
            }
        }
        
        public synchronized String decrypt(int sMsgType,int sInstituteId,String sMessage){
            int count = 0;
            String sResponse = null; 
            String institutePrefix = null;
            
            StringBuilder buffer = new StringBuilder("");
            
            if(!isMappingsLoaded) {
                return null;
            }
            
            institutePrefix = getInstPrefix(sInstituteId + "");
            
            if(institutePrefix == null) {
                return null;
            }
            
            // Builds the request; for example, type 3, ID 17, message abc and prefix XY give 3,
            // char 2, 17, char 2, abc, char 2, XY. sendRecieve appends the newline.
            buffer.append(sMsgType) ;
            buffer.append((char)2) ;
            buffer.append(sInstituteId) ;
            buffer.append((char)2) ;
            buffer.append(sMessage) ;
            buffer.append((char)2) ;
            buffer.append(institutePrefix);
            
            
            
            // At most three attempts; a failed send clears isConnected, so the next attempt opens
            // a new socket first.
            while(count < 3){
                    
                    if(!isConnected){
                        connect();
                    }  
                    sResponse = sendRecieve(buffer.toString());
                    if(sResponse != null){
                        break;
                    }
                    count++;
            }
            try{
                
            if(sResponse ==null || sResponse.trim().length() ==0){
                return null;
            }
                int result = 0;
            // The first field of the reply, before the first char 2, is a numeric status, and only
            // 1 counts as success. With no char 2, substring(0, -1) throws and the catch below
            // returns null; a non-numeric status also ends there.
            if (	( result= Integer.parseInt((sResponse.substring(0, sResponse.indexOf((char)2)))))!= 1) {
                return null;
            }
            // Returns everything after the first char 2; for example, a reply of 1, char 2, hello
            // yields hello.
            return sResponse.substring(sResponse.indexOf((char)2)+1);
            }catch( Exception e){e.printStackTrace();}
            return null;
        }  
        
        private String getInstPrefix(String ID) {
            try {
                return (String)hashInstitutions.get(ID);
            } catch (Exception e) {
                return null;
            }
        }
        
	private void connect() {
			// Closes any earlier socket and streams first; on a first connection the fields are
			// null, and the catch blocks in close absorb that.
			close();
		try{
                    if(Settings.isConsoleOutEnabled) System.out.println("<SSOConnector> Connecting to Decryption Server at "+Settings.SSO_SERVER_IP+" & Port "+Settings.SSO_SERVER_PORT);
                    cSocket = new  Socket(Settings.SSO_SERVER_IP,Settings.SSO_SERVER_PORT);
                    in=  this.cSocket.getInputStream();
                    out=  this.cSocket.getOutputStream();
                    isConnected = true;
		}catch (Exception e) {
                        e.printStackTrace();
			isConnected = false;
                }
	}
        
	private void close(){
            if(Settings.isConsoleOutEnabled) System.out.println("<SSOConnector> Closing decryption server connection");
		try{
			in.close();
		}catch(Exception  e){}
		try{
			out.close();
		}catch(Exception  e){}
		try{
			cSocket.close();
		}catch(Exception  e){}
		isConnected = false;
	}
        
        private String sendRecieve(String sMessage){

            if(!isConnected)return null;
                try{
                    // The string is encoded with the platform default charset.
                    out.write((sMessage+"\n").getBytes()); 
                    out.flush();
                    String sResponse = readLine();
                
                    return sResponse;
                }catch(Exception e){
                    if (Settings.isConsoleOutEnabled) System.out.println("<SSOConnector> Decryption server not started");
                    isConnected = false;
                }

            return null;
	}
        
        /**
         * Reads one byte at a time and casts each to a char until '\n', which is dropped while any
         * '\r' is kept. End of stream before the newline throws IOException, which sendRecieve
         * treats as a lost connection.
         */
        private String readLine() throws Exception {
		StringBuilder buffer = new StringBuilder("");
		if(in==null) throw new IOException();
		int i = in.read();
		if(i==-1) throw new IOException();
		char ch = (char) i;
		while(ch!='\n'){
			buffer.append(ch);
                                
			i = in.read();
			// connection closed before the end of the line
			if(i==-1) throw new IOException();
			ch = (char) i;
		}
                
		return buffer.toString();
	}
        
        private void sleepMe(long time){
            try{
                Thread.sleep(time);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
}
