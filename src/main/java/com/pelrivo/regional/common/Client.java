package com.pelrivo.regional.common;

import com.pelrivo.regional.conmgr.AutoupdatesLoader;
import com.pelrivo.regional.conmgr.SessionUpdater;
import com.pelrivo.regional.data.Zip;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.SCMPreferenceStore;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.SubscriptionManager;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.threadpool.TPManager;
import com.pelrivo.regional.utils.CompressedBlockOutputStream;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.TypeConvert;
import com.pelrivo.regional.utils.UnicodeToNative;
import com.pelrivo.regional.xremote.advremote.RemoteConsoleExecuter;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Client extends Thread {

	protected Socket cSocket = null;
	protected InputStream in  = null;
	protected OutputStream out = null;
	protected List<String> outBox = null;
	protected List<String> fastOutBox = null;
	protected List<Zip> bkOutBox = null;
	public int iPath = 0; 		//1 for real path, 2 for backlog path
	protected String sName = null; 
	protected boolean isConnected = false;
	protected int iTimeOut = 0;
	public long lLastUpdated = 0;
	public boolean isCompressionSupportedUser = false;
	
	protected boolean isAuthenticated = false;
	public boolean isSnapshotSend = false;
	public boolean isNetPlusUser = false;
	public boolean isProCompatiblePriceUser = false; // For enabling Pro Compatible Price User
	public boolean isProCompatibleAdvUser = false; // For enabling Pro Compatible Advanced User
	public boolean isNewsEnabledonDMBridge = false;
	public boolean isAnnsEnabledonDMBridge = false;
	public boolean isSubscriptionBasedSCM = false;
	public boolean isTradeEnabled = false;
	public boolean isHistoryEnabledDuringMktOpen = false;
	
	public String sLoginName = null;
	public String sPassword = null;
	public String sSessionID = null; 			// valid for only authenticated clients
	public int iClientType = 0; 			//for authenticated clients this will be used to vary the snapshot responses
	public String sVersion = null;
	public String sLastEODDate = null;
	public String sBillingCode = null;
	public String sEnvInfo = null;
	public String sIP = null;	
	public String sRootID = null;
	public int iCountryCode = 0;
	public int iLoginID = 0;
	public String sMessageID = null ; //for backlog
	public String sClientMessage = "";
	public Hashtable exchangePreferences ;
	public Hashtable symbolPreferences ;
	public Hashtable existingExchanges ;
	public ArrayList<String> sentNewsIdList ;

	protected Object writeSync = new Object();
	protected int lastTradeSequence =0;
	public com.pelrivo.regional.system.StringBuilder readBuffer = null;	
	public long threadID =0;
	
	public static final String LOCK = "XX";
	private static long population = 0;
	public long serialNumber = 0;
	public long loginTime = 0;
	
	private int concurrentconnections=0;
	public int nextWindowSize = 0;	
	public boolean isDataDelayed =false;
	public int  tradeRequestCount =0;

	public Client(){}
	
	public Client(Socket cSocket,String sName,int iTimeOut ,int iConnectionPath,boolean isWeb) {
		
		try{		
			exchangePreferences = new Hashtable();
			symbolPreferences = new Hashtable();
			existingExchanges = new Hashtable();
			sentNewsIdList = new ArrayList<String>();
			
			iPath = iConnectionPath;
			outBox = Collections.synchronizedList(new LinkedList<String>());
			fastOutBox = Collections.synchronizedList(new LinkedList<String>());
			bkOutBox = Collections.synchronizedList(new LinkedList<Zip>());
			this.cSocket = cSocket;
			this.sName = sName;
			this.iTimeOut = iTimeOut;
			lLastUpdated = System.currentTimeMillis();
			synchronized (LOCK) {
				this.serialNumber = Client.population++;
			}
			in = cSocket.getInputStream();
			out = cSocket.getOutputStream();		
			sIP = cSocket.getInetAddress().toString();
			readBuffer = new com.pelrivo.regional.system.StringBuilder(64);
			// This is set before the Sender starts, which stops once it sees a disconnected client.
			isConnected = true;
			if(iPath == 1) { //for real time connection
				ClientStore.getSharedInstance().add(this);
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				loginTime = c.getTimeInMillis();c=null;
				if(Settings.isThreadPoolingEnabled){
					TPManager.getSharedInstance().addToDataReaders(this);
					TPManager.getSharedInstance().addToDataWriters(this);
				}else {
					new Sender(this);
				}

			}else if (iPath == 2) { // for backlog connection
				ClientStore.increaseNoOfBackLogConnections();
			}
			if(iPath == 2 || !Settings.isThreadPoolingEnabled) {
				setPriority(8);
				start();			
			}			
		}catch (Exception e){
			close("Establish Connection Failed! - " + e.toString());			
		}		
	} 
	public void setExistingExchanges(String sFrame){
		if (( Settings.server != 3 ) &&
				( Settings.server != 5 )) {
			return;
		}
		if ((sFrame == null) || (sFrame.length() < 1)){
			return;
		}
		String[] e =  sFrame.split(",");
		for (int i=0 ; i < e.length ; i++){			
			existingExchanges.put(e[i], e[i]);
		}	
		e = null;
	}
	public boolean isRequestedExchange(String exchange){
		return existingExchanges.get(exchange) == null ? false : true;
	}
	public void setLastTradeSequence(int sequence){
		lastTradeSequence = sequence;
	}
	public String getInetAddress(){
		return this.sIP;
	} 
	public boolean isAuthenticated(){
		return isAuthenticated;
	}
	public void setAuthenticated(){
		isAuthenticated = true;	
	}
	/** 
	 * Processes the authentication response tokens and sets the authentication status
	 * @param tokens
	 * @param iConnectionPath
	 */
	public void processAuthenticationResponse(String[] tokens, int iConnectionPath){
		ClientStore.getSharedInstance().remove(this.sSessionID);
		if(getClientType() == 8){
			this.exchangePreferences = null;
		}
		DataDisintegrator ds =  new DataDisintegrator("\u0002");
		boolean authStatus = false;
		for(int i=0; i <tokens.length; i++){
			ds.setData(tokens[i]);
			int iTag = Integer.parseInt(ds.getTag());
			String sValue = ds.getData();
			switch (iTag){
			case 20: // login name
				this.sLoginName = sValue;
				break;
			case 22: // session id
				this.sSessionID = sValue;
				break;
			case 30: // authentication status
				if(Integer.parseInt(sValue) == 1){
					authStatus = true;
				}else if(Integer.parseInt(sValue) == 2){
					authStatus = true;
				} else if(!Settings.isSafeModeTriggerred){
					authStatus = false;
				}else{ 
					authStatus = true; 
				}
				break;
			case 35: // login id
				this.iLoginID = Integer.parseInt(sValue);
				break;
			case 113: // billing code
				this.sBillingCode = sValue;
				break;		
			case 33: // exchange preferences
				if(getClientType() == 8){
					this.exchangePreferences = new Hashtable();
					String [] exchanges = sValue.split(",");
					for(int j=0; j <exchanges.length; j++){
						this.exchangePreferences.put(exchanges[j],exchanges[j]);
					}
				}
				break;
			case 103 : // compression
				try {
					this.out = new CompressedBlockOutputStream(this.out,
							Settings.MAX_COMPRESSED_BUFFER_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
					close("Could not establish the Compressed Out Stream");
				}  
				break;		
			default :
				break;
			}
		}
		if(sSessionID != null){
			ClientStore.getSharedInstance().add(this.sSessionID,this);	
		}
		if(iLoginID > 0){
			ClientStore.getSharedInstance().add(this.iLoginID+"",this);	
		}		
		if(sLoginName != null){
			ClientStore.getSharedInstance().add( this.sLoginName + "",this);
		} 
		if(Settings.isAuthenticatingServer && 
				!Settings.isInternationalServer){
			SessionUpdater.getSharedInstance().addSession(this.sSessionID);
		}
		setAuthenticationStatus(authStatus,iConnectionPath);
		ds = null;
	}
	/** 
	 * Sets the Authentication Status of the client
	 * @param status
	 * @param connectionPath
	 */
	public void setAuthenticationStatus(boolean status, int connectionPath){
		isAuthenticated = status;
		String sOutFrame = null;
		if(isAuthenticated) {
			sOutFrame = MarketDataStore.getSharedInstance().getCurrencyList();
			if (sOutFrame != null) write("57" + "\u0002" + sOutFrame );

			// auto update path list is sent only to client type 8
			if(getClientType() == 8) {
				try {
					sOutFrame = AutoupdatesLoader.getAutoUpdatePathList();
					if(sOutFrame!=null) write("515" + "\u0002" + sOutFrame);
					sOutFrame = null;
				} catch (Exception e) {
					LogManager.addToClientLog("Exception in getting Auto update path list : " + e.toString());
				}				
			}					
			if(this.isProCompatiblePriceUser == false && getClientType() != 6){
				MarketDataStore.getSharedInstance().sendSnapshotZip(this);
			}
			if(getClientType() == 6){
				Pelrivo.getSharedInstance().getServer().getRemoteCMClientList().add(this);
			}else if(getClientType() == 8){
				ClientStore.getSharedInstance().increaseSCMCount();
			}
			isSnapshotSend = true;
			try {
				if(Settings.isThreadPoolingEnabled) {
					if(iPath == 1) {
						this.cSocket.setSoTimeout(Settings.CLIENT_SO_TIMEOUT);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		} else {
			close("Authentication Failed, for " + this.sLoginName);
		}
		sOutFrame = null;
	}
	public boolean isCurrencyRatesUpdatable(Client client,int connectionPath){
		try{
			if(connectionPath != 1){
				return false;
			}
			if(Settings.server == 5 || Settings.server == 8){
				if(this.isProCompatibleAdvUser || client.getClientType() == 8){ 
					return true;
				}else{
					return false;
				}
			}else if(Settings.server == 3){
				if(client.getClientType() == 5 ||
						client.getClientType() == 6){
					return  true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	/** 
	 * Sets the Snapshot send status of the client
	 */
	public void setSnapshotSend(){
		isSnapshotSend = true;
	}
	/** 
	 * Sets the Client Type of the client
	 * @param iType
	 */
	public void setClientType(int iType) {
		iClientType = iType;
	}
	/** 
	 * Returns the Client Type of the client
	 * @return int
	 */
	public int getClientType() {
		return iClientType;
	}
	/** 
	 * Start of Thread
	 */
	public void run () {
	
		String sFrame = null;	
		int count = 0;
		if(iPath == 1) {
			ThreadCounter.clientcount++;
		}else if(iPath == 2) {
			ThreadCounter.clientcount3++;
		}else {
			ThreadCounter.clientcount4++;
		}
		try{
			if(isConnected == true) {
				try{
					readBuffer = new com.pelrivo.regional.system.StringBuilder(64);
					sFrame = readLine();
					if(iPath == 1){
						Pelrivo.getSharedInstance().getServer()
						.authenticateRealtimeConnection(sFrame,this);
					}else if(iPath == 2){
						Pelrivo.getSharedInstance().getServer()
						.authenticateBackLogConnection(sFrame ,this);
					}else{
						close("Invalid Client:");
					}
					sFrame = null;
				}catch (Exception e) {
					close("Client.Read Error 2 - "+ e.toString());
				}					
			}
			while(iPath == 1 && isConnected == true && isAuthenticated==false){ 
				sleepThread(5);
				if(++count >=12000){
					close("Authentication Timeout");
					break;
				}
			}	
			sFrame = null;
			while (this.isConnected == true && isAuthenticated==true) {				
				try{
					readBuffer = new com.pelrivo.regional.system.StringBuilder(64);
					sFrame = readLine();
				}catch (Exception e){
					close("Client.Read Error 1 - "+iPath +", "+sLoginName  +", "+e.toString());
					continue;
				}
				if(iPath == 1){
					Pelrivo.getSharedInstance().getServer()
					.processClientRealTimeRequest(sFrame,this);				
				}else if(iPath == 2){
					Pelrivo.getSharedInstance().getServer()
					.processClientBacklogRequest(sFrame ,this);
				}	
				sFrame = null;
			}
			sFrame = null;
		}catch (Exception e) {
		}		
		if(iPath == 1) {
			ThreadCounter.clientcount--;
		}else if(iPath == 2) {
			ThreadCounter.clientcount3--;
		}else {
			ThreadCounter.clientcount4--;
		}
	} 
	
	public void checkTimer () {
		long now = System.currentTimeMillis();
		if(iClientType == 8){
			if((now - this.lLastUpdated) >= (this.iTimeOut*3)){
				close("Read Time Out " + (now - this.lLastUpdated) + " " + this.sLoginName);
			}
		}else{
			if(isProCompatibleAdvUser){
				if((now - this.lLastUpdated) >= this.iTimeOut){
					close("Read Time Out " + (now - this.lLastUpdated) + " " + this.sLoginName);
				}else if(getOutBoxSize() > Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD ){
					close("<checkTimer> Out Box Size exceeded.  " + this.sLoginName );
				}
			}else{
				if((now - this.lLastUpdated) >= this.iTimeOut){
					close("Read Time Out " + (now - this.lLastUpdated) + " " + this.sLoginName);
				}
			}
		}
	}
	/******* SOCKET METHODS - START **********/
	
	/**
	 * Reads the readBuffer and it returns when <LF> detected
	 * @return
	 * @throws IOException
	 */
	public String readLine() throws Exception {
		char ch = 0;
		int i;
		int count = 0;
		
		try {
			if(in == null) throw new IOException();
			if((i = in.read()) == -1){
				throw new IOException();
			}			 
			ch = (char) i;
			if(ch == 'R'){
				if(!isAuthenticated) throw new IOException("Remote file frame before authentication");
				readRemoteFile();
				return null;
			}
			while(ch != '\n'){
				count++;
				readBuffer.append(ch);
				ch =  (char) in.read();
				if(i == -1){
					throw new IOException();
				}
				if(in==null) throw new IOException();
				if(count > 10000){
					LogManager.addToClientLog("Invalid Frame Recieved " + readBuffer.toString());
					throw new IOException("Invalid Frame Exception");
				}
			}
		} catch (Exception e) {
			throw e;
		}
		lLastUpdated = System.currentTimeMillis();
		return readBuffer.toString();
	}
	
	private void readRemoteFile() throws IOException { 
		byte[] length = new byte[4];
		try{
			for (int i = 0; i < length.length; i++) {
				length[i] = (byte) in.read();
			}
			int headerLength = TypeConvert.byteArrayToInt(length,0,4);
			lLastUpdated = System.currentTimeMillis();
			length = new byte[4];
			for (int i = 0; i < length.length; i++) {
				length[i] = (byte) in.read();
			}
			int bodyLength = TypeConvert.byteArrayToInt(length,0,4);
			lLastUpdated = System.currentTimeMillis(); 
			if (headerLength < 0 || bodyLength < 0 || headerLength > Integer.MAX_VALUE - bodyLength) {
				throw new IOException("Invalid remote file frame length");
			}
			byte[] readData = readFully(headerLength + bodyLength);
			lLastUpdated = System.currentTimeMillis(); 
			RemoteFileDataImpl rfd = new RemoteFileDataImpl(headerLength,bodyLength,readData);
			rfd.decreaseDepth();
			if(rfd.getDepth() > 0){
				ToServer.getBacklogRequestQueue().add(rfd.getframe());
				return ;
			}else{				
				RemoteConsoleExecuter.addToFileOutTable(rfd);
			}
		}catch(IOException ioe){
		}
	}

	private byte[] readFully(int total) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(total, 8192));
		byte[] chunk = new byte[8192];
		int remaining = total;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1) {
				throw new IOException("Unexpected end of remote file frame");
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Adds the Message to the OutBox
	 * 
	 */
	public void addToOutBox(String sMessage) {
		if(isAuthenticated == true && isConnected == true) {
			try { 
				outBox.add(sMessage); 				
				if((iPath == 1)&& isSnapshotSend==true && 
						(iClientType == 1 ||
						 iClientType == 30 ||
						 iClientType == 15 ||
						 iClientType == 25 ||
						 iClientType == 18)){
					if((getOutBoxSize() > Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD )){
						LogManager.addToClientLog("<addToOutBox> Closing client. Exceeded allowed Queue limit =" +
								Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD + " for " + this.sLoginName);
						close("Client queue size too big");
					}
				}else if((iClientType == 8)&& 
						(getOutBoxSize() > (Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD*3) ) ){
					LogManager.addToClientLog("<addToOutBox> Closing client. Exceeded allowed Queue limit =" +
							Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD + " for " + this.sLoginName);
					close("Client queue size too big");
				}					
			} catch(Exception e) {e.printStackTrace();}	
		}		
	}
	public boolean isConnected() {
		return isConnected;
	}
	public void setConnectionStatus(boolean status) {
		this.isConnected = status;
	}
	public int getOutBoxSize(){
		try {
			if(outBox == null) return -1;
			return outBox.size();
		}catch (Exception e){
			return -1;
		}
	}	
	public String popOutBox(){
		try {
			return outBox.remove(0);
		}catch (Exception e){
			return null;
		}
	}
	public int getFastOutBoxSize(){
		try {
			if(fastOutBox == null) return -1;
			return fastOutBox.size();
		}catch (Exception e){
			return -1;
		}
	}	
	public String popFastOutBox(){
		try {
			return fastOutBox.remove(0);
		}catch (Exception e){
			return null;
		}
	}	
	public void addToFastOutBox(String sMessage) {
		try{
			fastOutBox.add(sMessage); 			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	public int getBackLogBoxSize(){
		try {
			if(bkOutBox == null) return -1;
			return bkOutBox.size();
		}catch (Exception e){
			return -1;
		}
	}
	public Zip popBackLogOutBox(){
		try {
			return bkOutBox.remove(0);
		}catch (Exception e){
			return null;
		}
	}
	public void writeSupportMessage(String sPrefix ,String[] sData){
		PreparedStatement pstmt = null;
		try {
			pstmt = Pelrivo.getSharedInstance().getServer()
			.getPriceDB().getConnection().prepareStatement("INSERT INTO ESP_SUPPORT_MAIL( Username,"
					+ "Name,ContactNumber,Email,Category,MessageBody,InsertDate,SendStatus) VALUES(?,?,?,?,?,?,?,?)");
			pstmt.setString(1,UnicodeToNative.getNativeString(sData[0]));
			pstmt.setString(2,UnicodeToNative.getNativeString(sData[1]));
			pstmt.setString(3,UnicodeToNative.getNativeString(sData[2]));
			pstmt.setString(4,UnicodeToNative.getNativeString(sData[3]));
			pstmt.setString(5,UnicodeToNative.getNativeString(sData[4]));
			pstmt.setString(6,UnicodeToNative.getNativeString(sData[5]));
			pstmt.setTimestamp(7,new Timestamp(System.currentTimeMillis()));
			pstmt.setInt(8,0);
			pstmt.executeUpdate();
			this.addToOutBox(sPrefix + 73 + "\u0002" + "1");
		} catch (Exception e) {
			this.addToOutBox(sPrefix + 73 + "\u0002" + "0");
		}finally{
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		pstmt = null;
	}
	/**
	 * Writes the Passed Message to the OutStream
	 * 
	 */
	public void write(String sOutFrame) {
		
		if(sOutFrame==null) return ;
		if(isConnected == true) {
			sOutFrame = sOutFrame+"\n";
			synchronized (writeSync) {
				try { 
					out.write(sOutFrame.getBytes());
					out.flush();  
				}catch (Exception e){
					close("Write Error - " + e.toString());
				}
			}	
		}
	}
	public void writeAuthenticateFrame(String sOutFrame){
		if(sOutFrame==null) return;
		LogManager.addToClientLog(" **** " +sLoginName+" Writing Autheticate Frame "+ sOutFrame);
		if(isConnected == true){
			sOutFrame = sOutFrame+"\n";
			synchronized (writeSync) {
				try { 
					out.write(sOutFrame.getBytes());
					LogManager.addToClientLog(" **** " +sLoginName+" Writing Autheticate Frame Succesful." );
					out.flush();  
				}catch (Exception e){
					close("Write Error - " + e.toString());
				}
			}	
		}else{
			LogManager.addToClientLog(" **** " +sLoginName+" Error writing Autheticate Frame ");
		}
	}
	/**
	 * Flushes the OutputStream
	 * 
	 */
	public void flush() {
		try{
			out.flush();
		}catch (Exception e) { 
			close("Flush Error - " + e.toString());
		}			
	} 
	/**
	 * Close the Client
	 * 
	 */
	public void close (String ex) {
		
		if (in!=null) try { in.close(); }catch (Exception e){}
		in =null;
		if (out!=null) try { out.close(); }catch (Exception e){}	
		out = null;	
		if (cSocket!=null) try { cSocket.close(); }catch (Exception e){}
		if(isConnected == true){
			this.isConnected = false;
			if(this.outBox != null){
				this.outBox.clear();
			}
			this.outBox = null;
			if(this.fastOutBox != null){
				this.fastOutBox.clear();
			}
			this.fastOutBox = null;
			this.bkOutBox = null;	
			if(iPath == 1) {
				if(isAuthenticated){
					LogManager.addToClientLog("RT : Close Connection : " 
							+ sName +" : " +  sLoginName +" : "
							+ sIP +":"+ ex);
				}				
				if( (Settings.isInternationalServer == false ) && sSessionID != null){
					if(getClientType() == 6){
						Pelrivo.getSharedInstance().getServer().getRemoteCMClientList().remove(this);
					}
					if(isProCompatiblePriceUser){
						iClientType=0;
					}else{
						iClientType=1;
					}					
					if(Settings.isRemoteCM){
						if(Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()){
							ToServer.getAuthRequestQueue().add(
									"62" + "\u0002" + this.sSessionID + "\u0019" 
									+ iClientType  + "\u0019" + this.iLoginID );
						}						
					}else if(Settings.isAuthenticatingServer ){//sending by authentication server					
						SubscriptionManager.getSharedInstance().userLogout(this.sSessionID ,iClientType,this.iLoginID);
					}else if(Settings.isRemoteServer){//sending by Remote Server
						if(Settings.isConnectedToLocalAuthServer && 
								Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()){
							ToServer.getAuthRequestQueue().add(
									"62" + "\u0002" + this.sSessionID + "\u0019" 
									+ iClientType  + "\u0019" + this.iLoginID);
						}else{
							ToServer.getRealTimeRequestQueue().add(
									"62" + "\u0002" + this.sSessionID + "\u0019" 
									+ iClientType + "\u0019" + this.iLoginID );
						}					
					}
				}
				ClientStore.getSharedInstance().remove(this); 
				if(Settings.isThreadPoolingEnabled){
					TPManager.getSharedInstance().removeFromDataReaders(this);
					TPManager.getSharedInstance().removeFromDataWriters (this);				
				}				
			} else { 
				ClientStore.decreaseNoOfBackLogConnections();
				ClientStore.getSharedInstance().removeBkLogClient(sMessageID);
			}
			this.isAuthenticated = false;
			this.outBox = null;
			this.fastOutBox = null;
			this.cSocket = null;		
			this.sName = null;
			
		}else{
			if(iPath == 1) {
				ClientStore.getSharedInstance().remove(this); 
				if(Settings.isThreadPoolingEnabled){
					TPManager.getSharedInstance().removeFromDataReaders(this);
					TPManager.getSharedInstance().removeFromDataWriters (this);				
				}
			}else{
				ClientStore.decreaseNoOfBackLogConnections();
			}	
		}		
	}
	
	/******* SOCKET METHODS - END **********/
	/**************UTILITIES**********************/
	/**
	 * 
	 * @param iTime
	 */
	public void sleepThread(int iTime){
		try {
			Thread.sleep(iTime);
		} catch(Exception e){} 
	}
	/** 
	 * Returns the login name of the client
	 * @return String
	 */	
	public String getLoginName() {		
		return this.sLoginName;		
	} 

/******* REALTIME OR BACKLOG REQUEST PROCESSING - START **********/ 
	/** 
	 * Processes the Add Exchange Message and inserts in to exchangePreferences 
	 * accordingly for filtering for each message.
	 */
	public void processAddExchangeRequest(String sValue){		
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Integer.parseInt(data[0]);
		switch (iMsgType){
		case 1: 
			if(isProCompatibleAdvUser){
				if(Settings.isTradeDisableForTWs){
					return;
				}
				this.exchangePreferences.put(sValue, sValue);  
				if(Settings.server == 8 && this.tradeRequestCount <=0 ){
					SCMPreferenceStore.getInstance().addExchangeRequest(sValue);
					this.tradeRequestCount++;
				}
				try {
					MarketDataStore.getSharedInstance().sendTradeSnapShot(data[1],this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(isProCompatiblePriceUser){
				this.exchangePreferences.put(sValue, sValue);	
			}
			break;
		case 17: 
			this.exchangePreferences.put(sValue, sValue);
			break;
		case 27:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)11));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());
			break;
		case 28:
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,1,data[1],null);
			this.exchangePreferences.put(sValue, sValue);
			if(iClientType == 8){
				this.exchangePreferences.put(data[1], data[1]);
			}
			break;
		case 32: 
			String sParam=null;
			MarketDataStore.getSharedInstance().sendSnapshot( this,
					5, data[1],sParam);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)5));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());			
			break;
		case 33:
			try{
				if(data.length > 2){
					MarketDataStore.getSharedInstance().sendSnapshotZip(this,
							16, data[1],data[2]);
				}else{
					MarketDataStore.getSharedInstance().sendSnapshotZip(this,
							16, data[1],null);
				}
			}catch(Exception e){
				e.printStackTrace();
				MarketDataStore.getSharedInstance().sendSnapshotZip(this,
						16, data[1],null);
			}
			break;
		case 34:
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,12,data[1],data[2]);			
			break;	
		case 35:
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,13,data[1],data[2]);				
			break;
		case 38: 
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,18,data[1],data[2]);				
			break;
		case 43:
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,119,data[1],null);				
			break;
		case 128:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Byte.valueOf((byte)28));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			exchangePreferences.put(sBuilder.toString(), sBuilder.toString());
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,122,data[1],null);
			break;
		case 135: 
			if(isProCompatibleAdvUser){
				this.exchangePreferences.put(sValue, sValue);  
				if(Settings.server == 8 && this.tradeRequestCount <=0 ){
					SCMPreferenceStore.getInstance().addExchangeRequest(sValue);
					this.tradeRequestCount++;
				}
				try {
					MarketDataStore.getSharedInstance().sendBoardSnapShot(data[1],this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(isProCompatiblePriceUser){
				this.exchangePreferences.put(sValue, sValue);	
			}
			break;
		default:
			break;
		}		
		sBuilder = null;data =null;
	}
	
	public String getOptionList(String sValue){
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		String sResponse =null;
		int iViewType = 0;
		String sMonth = Constants.getCurrentMonth();
		String sExch = Constants.getDerrivativeExchange(data[0]);
		if (data.length>4) {
			iViewType = Integer.parseInt(data[4]);
			if (data.length > 5) sMonth = data[5];
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)112));
			sBuilder.append("\u0019");
			sBuilder.append(sExch);sBuilder.append("\u0019"); 	//exchange
			sBuilder.append(data[1]); sBuilder.append("\u0019");//symbol
			sBuilder.append(data[2]); sBuilder.append("\u0019"); //instrument type
			sBuilder.append(data[3]); sBuilder.append("\u0019"); // option chain type
			sBuilder.append(iViewType); sBuilder.append("\u0019"); //View type
			sBuilder.append(sMonth);  // month
		}else{
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)112));
			sBuilder.append("\u0019");
			sBuilder.append(sExch);sBuilder.append("\u0019"); 	  //exchange
			sBuilder.append(data[1]); sBuilder.append("\u0019");  //symbol
			sBuilder.append(data[2]); sBuilder.append("\u0019"); //instrument type
			sBuilder.append(data[3]); sBuilder.append("\u0019"); //option chain type
			sBuilder.append(iViewType); sBuilder.append("\u0019"); //View type
			sBuilder.append(sMonth);  // month
		}
		symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
		
		try {
			sResponse = MarketDataStore.getSharedInstance().getOptionList(sExch, sBuilder.toString());
			if (sResponse != null) {
				return sResponse;
			}
			else {
				sendOptionRequest(data[0], data[1], data[2], iViewType,sMonth,data[3]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendOptionRequest(data[0], data[1], data[2], iViewType,sMonth,data[3]);
		}
		sBuilder = null;		 
		return null;
	}
	
	/**
	 * Processes the Add Symbol Requests and inserts the requests in to symbolPreferences
	 * @param sValue
	 */
	public void processAddSymbolRequest( String sValue){		
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Integer.parseInt(data[0]);
		switch (iMsgType){
		case 0:
		case 2:
		case 10:
			MarketDataStore.getSharedInstance().sendSnapshot(
					this,3, data[1],data);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)3));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			if(data.length > 4){
				sBuilder.append("\u0019");
				sBuilder.append(data[4]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());
			break;
		case 1 :
			if(isProCompatibleAdvUser) {
				if(Settings.isTradeDisableForTWs){
					return;
				}
				MarketDataStore.getSharedInstance().sendSnapshot(this,
						2, data[1],data[2]);
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)2));
				sBuilder.append("\u0019");
				sBuilder.append(data[1]);sBuilder.append("\u0019"); 
				sBuilder.append(data[2]);
				if(data.length > 3){
					sBuilder.append("\u0019");
					sBuilder.append(data[3]);
				}
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			}else{
				if(iClientType == 1 ||
						iClientType == 25 ||
						iClientType == 18){
					break;
				}
				MarketDataStore.getSharedInstance().sendSnapshot(this, 2, data[1],data[2]);
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)2));
				sBuilder.append("\u0019");
				sBuilder.append(data[1]);sBuilder.append("\u0019"); 
				sBuilder.append(data[2]);
				if(data.length > 3){
					sBuilder.append("\u0019");
					sBuilder.append(data[3]);
				}
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			}						
			break;
		case 7 :
			 MarketDataStore.getSharedInstance().sendSnapshot(
					this,4, data[1],data[2]);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)4));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());				
			break;
		case 13:
			 MarketDataStore.getSharedInstance().sendSnapshot( this,
					110, data[1],data[2]);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)110));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019"); 
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			break;
		case 14:
			MarketDataStore.getSharedInstance().sendSnapshot(
					this,3, data[1],data);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)3));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}symbolPreferences.put(sBuilder.toString(), sBuilder.toString());
			break;
		case 17:
			if(iPath == 1) {
				MarketDataStore.getSharedInstance().sendSnapshot(this,
						6, data[1],data);
			}
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)6));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019"); 
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			} 
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 29:
			 MarketDataStore.getSharedInstance().sendSnapshot(
					this,7,
					data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)7));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 30:
			 MarketDataStore.getSharedInstance().sendSnapshot(
					this,9,
					data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)9));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 31:
			 MarketDataStore.getSharedInstance().sendSnapshot(
					this,8, data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)8));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 36:
			if(iPath == 2){
				MarketDataStore.getSharedInstance().sendSnapshotZip(this,
						14, data[1],data[2]);
			}	
			break;		
		case 37:
			if(iPath == 2){
				MarketDataStore.getSharedInstance().sendSnapshotZip(this,
						15, data[1],data[2]);
			}	
			break;		
		case 39:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)6));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());		
			break;
		case 40:
			MarketDataStore.getSharedInstance().sendSnapshot(
					this,
					21, data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)21));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 41:
			MarketDataStore.getSharedInstance().sendSnapshotZip(this,
					118, data[1],data[2]);
			break;	
		case 44:
			MarketDataStore.getSharedInstance().sendSnapshot(
					this,
					22, data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)22));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		case 111:
			MarketDataStore.getSharedInstance().sendSnapshot(
					this,
					111, data[1],data[2]);
			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)111));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
			break;
		default:
			break;
		}	
		sBuilder = null;data = null;
	}
	/**
	 *  Processes the Remove Exchange Message and removes from exchangePreferences 
	 * @param sValue
	 */
	public void processRemoveExchangeRequest(String sValue){		
		if(getClientType() == 8){
			exchangePreferences.remove(sValue);
		}else{
			String[] data = sValue.split("\u0019");
			int iMsgType = Integer.parseInt(data[0]);
			switch (iMsgType){
			case 1: 
				exchangePreferences.remove(sValue);
				if(Settings.server == 8){
					SCMPreferenceStore.getInstance().removeExchangeRequest(sValue);
					this.tradeRequestCount--;
				}
				break;
			case 17: 
				exchangePreferences.remove(sValue);
				break;
			case 28: 
				exchangePreferences.remove(sValue);
				break;
			case 32: 
				sValue = "5"+"\u0019"+data[1];
				this.symbolPreferences.remove(sValue);
				break;
			default:
				break;
			}
			data = null;
		}		
	}
	/**
	 * Processes the Remove Symbol Request and removes it from symbolPreferences
	 * @param sValue
	 */
	public void processRemoveSymbolRequest(String sValue  ){
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Integer.parseInt(data[0]);
		switch (iMsgType) {
		case 0:
		case 2:
		case 10:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)3));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			if(data.length > 4){
				sBuilder.append("\u0019");
				sBuilder.append(data[4]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 1:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)2));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 7 :		
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)4));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 13:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)110));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 14:		
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)3));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 17:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)6));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 29:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)7));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());		
			break;
		case 30:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)9));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());		
			break;
		case 31:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)8));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 40:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)21));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 39:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)6));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 44:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)22));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			}
			symbolPreferences.remove(sBuilder.toString());
			break;
		case 111:
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)111));
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			if(data.length > 3){
				sBuilder.append("\u0019");
				sBuilder.append(data[3]);
			} 
			symbolPreferences.remove(sBuilder.toString());
			break;
		default:
			break;
		}
		data = null;
	}
	/** 
	* Processes the Add Bulk Symbol Messages and inserts the respective symbols 
	* in to symbolPreferences which is maintained for each individual client
	*/
	public void processAddBulkSymbolRequest( String sValue){	
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Integer.parseInt(data[0]);	
		String sExchange = data[1];	
		String [] symbolList = data[2].split(",");
		for(int i=0; i <symbolList.length; i++){
			String values[] = symbolList[i].split(":");
			String sSymbol  = values[0].trim();
			int instrumentType = Integer.parseInt(values[1]);
			switch (iMsgType){
			case 0:
			case 2:
			case 10:
				MarketDataStore.getSharedInstance().sendSnapshot(this,
						3, data[1],sSymbol);
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)3));
				sBuilder.append("\u0019");
				sBuilder.append(sExchange);sBuilder.append("\u0019"); 
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);				
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
				break;
			case 7 :				
				MarketDataStore.getSharedInstance().sendSnapshot(
						this,4, sExchange,sSymbol);
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)4));
				sBuilder.append("\u0019"); 
				sBuilder.append(sExchange);sBuilder.append("\u0019"); 
				sBuilder.append(sSymbol); sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());				
				break;
			case 14 :				
				MarketDataStore.getSharedInstance().sendSnapshot(this,
						3, data[1],data);
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)3));
				sBuilder.append("\u0019"); 
				sBuilder.append(sExchange);sBuilder.append("\u0019"); 
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());
				break;
			case 44:
				MarketDataStore.getSharedInstance().sendSnapshot(
						this,
						22, sExchange, sSymbol);
				
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)22));
				sBuilder.append("\u0019");
				sBuilder.append(sExchange);sBuilder.append("\u0019");
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.put(sBuilder.toString(), sBuilder.toString());					
				break;
			default:
				break;
			}
		}
		data = null;sExchange = null;symbolList = null;
	}
	/** 
	* Processes the Remove Bulk Symbol Messages and removes the respective symbols 
	* from symbolPreferences which is maintained for each individual client
	*/
	public void processRemoveBulkSymbolRequest( String sValue){		
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Integer.parseInt(data[0]);	
		String sExchange = data[1];		
		String [] symbolList = data[2].split(",");
		for(int i=0; i <symbolList.length; i++){
			String values[] = symbolList[i].split(":");
			String sSymbol  = values[0].trim();
			int instrumentType = Integer.parseInt(values[1]);
			switch (iMsgType){
			case 0:
			case 2:
			case 10:
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)3));
				sBuilder.append("\u0019");
				sBuilder.append(data[1]);sBuilder.append("\u0019");
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.remove(sBuilder.toString());				
				break;
			case 7 :
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)4));
				sBuilder.append("\u0019"); 
				sBuilder.append(sExchange);sBuilder.append("\u0019");
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.remove(sBuilder.toString());	
				break;
			case 14:
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)3));
				sBuilder.append("\u0019"); 
				sBuilder.append(data[1]);sBuilder.append("\u0019"); 
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.remove(sBuilder.toString());					
				break;
			case 44:
				sBuilder = new com.pelrivo.regional.system.StringBuilder();
				sBuilder.append(Short.valueOf((short)22));
				sBuilder.append("\u0019");
				sBuilder.append(sExchange);sBuilder.append("\u0019");
				sBuilder.append(sSymbol);sBuilder.append("\u0019");
				sBuilder.append(instrumentType);
				symbolPreferences.remove(sBuilder.toString());					
				break;
			default:
				break;
			}
		}
		data = null;sExchange = null;symbolList = null;
	}
	public boolean isExchangePreferred(String sKey){
		return exchangePreferences.get(sKey) == null ? false:true;
	}
	public boolean isSymbolPreferred(String sKey){
		return symbolPreferences.get(sKey) == null ? false:true;
	}
	/** 
	 * Method to write a zip file to client
	 * @param length
	 * @param data
	 * @param from
	 */
	public void writeZip(int length, byte[] data, String from,int type,String sExchange,boolean scm,
			String scmPrefix){
		Zip zipFile =null; 
		if(isConnected) {
			if(isNotPrefferredContent(type)){ 
				return;
			}	
			// queue the zip for the backlog writer threads when they are pooled
			if (Settings.isThreadPoolingEnabled && TPManager.getSharedInstance().isBKWritersThreadPooled()){
				zipFile = new Zip();
				zipFile.sFileName = from;
				zipFile.size = length;
				zipFile.type = type;
				zipFile.data = data;
				if(scm && scmPrefix!=null){
					zipFile.scmPrefix = scmPrefix;
				}				
				bkOutBox.add(zipFile);
				zipFile = null;
				return;
			}			
			if(getClientType() == 8){
				write(scmPrefix);
			}
			synchronized (writeSync) {
				try {
					try{
						if(Settings.server == 3 && 
								iClientType == 3) {
							if (!isRequestedExchange(sExchange)) {
								LogManager.addToClientLog("Not sending Zip "+sLoginName+" "+getClientType()+" "+
										length+", Exchange = "+ sExchange);
								return;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					out.write(("Z").getBytes());
					out.write((TypeConvert.asByteArray(length)));
					if(length > 0) {
						if(isProCompatibleAdvUser){
							writeFileToClient(data);
						}else{
							out.write(data);
						}
						
					}
					out.flush();
					if(Settings.server == 3 ) {
						if(length > 0){
							LogManager.addToClientLog("Send "+from+" to "+sLoginName+" "+
									getClientType()+" "+length);
						}
					}
				}catch (Exception e){
					close("Write Zip Error - " +from + " : "+e.toString());				
				}	
			}
		}
	}
	public void writeZip(int length, byte[] data, String from,int type,String sExchange){
		if(isConnected) {
			if(isNotPrefferredContent(type)){
				return;
			}
			synchronized (writeSync) {
				try {
					try{
						if(Settings.server == 3 && 
								iClientType == 3) {
							if (!isRequestedExchange(sExchange)) {
								LogManager.addToClientLog("Not sending Zip "+sLoginName+" "+getClientType()+" "+
										length+", Exchange = "+ sExchange);
								return;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					out.write(("Z").getBytes());
					out.write((TypeConvert.asByteArray(length)));
					if(length > 0) {
						if(isProCompatibleAdvUser){
							writeFileToClient(data);
						}else{
							out.write(data);
						}
					}
					out.flush();
					if(Settings.server == 3 ) {
						if(length > 0){
							LogManager.addToClientLog("Send "+from+" to "+sLoginName+" "+
									getClientType()+" "+length);
						}
					}
				}catch (Exception e){
					close("Write Zip Error - " +from + " : "+e.toString());				
				}	
			}
		}
	}
	
	public void writeZip(byte[] bArray ,int length,int type){
		
		if(isNotPrefferredContent(type)){ 
			return;
		}	
		synchronized (writeSync) {
			try {
				out.write(("Z").getBytes());
				out.write((TypeConvert.asByteArray(length)));
				if(length > 0) {
					if(isProCompatibleAdvUser){
						writeFileToClient(bArray);
					}else{
						out.write(bArray);
					}
				}
				out.flush();
			}catch (Exception e){
				close("Write Zip Error -  : "+e.toString());	
			}				
		}		
	}
	
	/**
	 * Checks whether the snapshot type is a mandatory file.
	 * 
	 * @param typeIn
	 * @return boolean
	 */
	private boolean isMandatoryFiles(int typeIn){
		switch (typeIn) {
		case 55:
		case 56:
			return true;
		default:
			return false;
		}
	}
	private boolean isNotPrefferredContent(int type){
		if(Settings.isNetPlusCM){
			return false;
		}
		if(this.iClientType == 15 ){
			return true;
		}
		if(this.iClientType == 16){
			switch (type){
			case 27 :
			case 76:
				return false;
			default :
				return true;
			}
		} 
		return false;
	}
	private boolean isNotPrefferredContent(){
		if(this.iClientType == 15 || 
				this.iClientType == 16){
			return true;
		} 
		return false;
	}
	/*
	* Any single file of 1024 bytes or more is sent in chunks
	*/
	public void writeFileToClient(byte[] bArray) throws Exception{
		
		if(isConnected == false) return;
		try {
			int chunkSize = 1024;
			int offset = 0,
			diff = 0;			
			Client clientPriceConn = null;
			if(bArray.length < chunkSize){
				out.write(bArray);
				out.flush();
			}else {
				while( (bArray.length - offset) > chunkSize){					
					out.write(bArray,offset,chunkSize);
					out.flush();
					offset = offset+chunkSize;
					try {
						if(clientPriceConn == null){
							clientPriceConn = ClientStore.getSharedInstance().getPriceConnection(this.sLoginName);		
						}
						if(clientPriceConn != null ){
							if(clientPriceConn.getOutBoxSize() >=  Settings.MAX_PRICE_BUFFER_SIZE){
								while(clientPriceConn.getOutBoxSize() >=  Settings.MAX_PRICE_BUFFER_SIZE){
									sleepMe(10);
								}
							}else{
								sleepMe(2);
							}
						}else{
							sleepMe(2);
						}
					}catch(Exception e){sleepMe(2);}
				}
				diff = (bArray.length - offset);
				out.write(bArray,offset,diff);
				out.flush();
				clientPriceConn = null;
			}
		}catch(Exception e) {
			throw new Exception("writeFileToClient : "+e.toString());
		}		
	}
	private void sleepMe(long millis){
		try {				
			Thread.sleep(millis);
		}catch(InterruptedException ie){}
	}	
	public long getSerialNumber(){
		return this.serialNumber;
	}
	
	public int getConnections(){
	    return this.concurrentconnections;
	}
	public void setConnections(int iNo){
	    this.concurrentconnections=iNo;
	}
	public String getClientVersion(){
		return this.sVersion;
	}	
	/**
	 * Reads the readBuffer and it returns when <LF> detected
	 * @return
	 * @throws IOException
	 */
	public String readLineWithSoTimeOut() throws Exception {
		char ch = 0;
		int i;
		int count = 0;
		
		try {
			if(in == null) throw new IOException();
			if((i = in.read()) == -1){
				throw new IOException();
			}
			ch = (char) i;
			while(ch != '\n'){
				count++;
				readBuffer.append(ch);
				ch =  (char) in.read();
				if(i == -1){
					throw new IOException();
				}
				if(in==null) throw new IOException();
				if(count >30000){
					LogManager.addToClientLog("Invalid Frame Recieved");
					throw new IOException("Invalid Frame Exception");
				}				
			}
		} catch (SocketTimeoutException ste) {
			throw ste;
		}catch (Exception e) {
			throw e;
		}
		lLastUpdated = System.currentTimeMillis();
		return readBuffer.toString();
	}	
	/**
	 * Writes the market time of the requested exchange to the client
	 */
	public void writeExchangeTime(String value){
		int marketTime = 0;
		String mktTime =null;
		StringBuffer sBuff = null;
		String exchange = value.split("\u0002")[0];
		try {
			ExchangeDataStore eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
			if (eds != null) {
				if(eds.getMarket().marketTime == null){
					return;
				}
				mktTime=eds.getMarket().marketTime;
				marketTime = Integer.parseInt(mktTime);
				if(marketTime > 0){
					sBuff = new StringBuffer();	
					sBuff.append(90);
					sBuff.append("\u0002");
					sBuff.append(exchange);sBuff.append("\u0019");
					sBuff.append(mktTime);
					write(sBuff.toString());
					sBuff = null;
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Writes the time lag threshold for the exchange to the client
	 * @param exchange
	 */
	public void writeTimeLagThreshold(String exchange){
		try {
			StringBuffer sBuff = new StringBuffer();
			sBuff.append(91);
			sBuff.append("\u0002");
			sBuff.append(exchange);sBuff.append("\u0019");
			sBuff.append(Settings.LATENCY_DELAY);
			write(sBuff.toString());
			sBuff = null;			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Writes the exchange expiry dates of the login to the client
	 * @param prefix
	 * @param loginID
	 */
	public void writeExchangeExpiryDates(String prefix,String loginID){
		try {
			StringBuffer sBuff = new StringBuffer();
			sBuff.append(prefix);
			sBuff.append(113);
			sBuff.append("\u0002");
			sBuff.append(SubscriptionManager.getSharedInstance().getExchangeExpiryDates(loginID));
			write(sBuff.toString());
			sBuff = null;			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void sendOptionRequest(String exch,String symbol,String insType,int viewType,String month, String chainType){
		StringBuffer sBuff = new StringBuffer(); 
		String sExch = Constants.getDerrivativeExchange(exch);
		sBuff.append(112); 
		sBuff.append("\u0002");
		sBuff.append(exch);sBuff.append("\u0019"); 
		sBuff.append(symbol); sBuff.append("\u0019");
		sBuff.append(insType); sBuff.append("\u0019");
		sBuff.append(chainType); 	sBuff.append("\u0019");
		sBuff.append(viewType); sBuff.append("\u0019");
		sBuff.append(month);	
		int exchPath = MarketDataStore.getSharedInstance().getExchangePath(exch);
		
		if(exchPath != 1){
			if(Settings.server == 5){
				ToServer.getSDRequestQueue(sExch+"|"+Constants.getOptionChainServerType(chainType)).add(sBuff.toString());
				ToServer.getPrefQueues(sExch+"|"+Constants.getOptionChainServerType(chainType)).put(sBuff.toString(),(short)112);
			}else if(Settings.server == 3){
				ToServer.getAnalyserQueue(Constants.getDerrivativeExchange(exch)+"|"+Constants.getOptionChainServerType(chainType)).add(sBuff.toString());
			}else if(Settings.server == 8){
				if(Settings.isConnectedToSecSCM){
					ToServer.getSecRealTimeRequestQueue().add(sBuff.toString());
					ToServer.getPrefQueues("SEC_REALTIME").put(sBuff.toString(),(short)112);
				}else{
					ToServer.getRealTimeRequestQueue().add(sBuff.toString());
					ToServer.getPrefQueues("REALTIME").put(sBuff.toString(),(short)112);
				}							
			}else{
				ToServer.getRealTimeRequestQueue().add(sBuff.toString());
				ToServer.getPrefQueues("REALTIME").put(sBuff.toString(),(short)112);
			}
		}else{
			ToServer.getRealTimeRequestQueue().add(sBuff.toString()); 
		}
		sBuff = null;
	}
	public String getOptionSymbolSearch(String sData ){
		com.pelrivo.regional.system.StringBuilder  sBuilder = new com.pelrivo.regional.system.StringBuilder();
		String[] data = sData.split("\u0019");
		String sExch = Constants.getDerrivativeExchange(data[0]);
		String sBaseSymbol = data[1];
		String sMonth = data[2];
		String sPrice = data[3];
		String	sResponse = null; 
		int iType = Integer.parseInt(data[4].trim());
		int instrType = 0;
		sBuilder.append("216"+"\u0002"+sData);		
		sResponse = MarketDataStore.getSharedInstance().optionSymbolSearch(sExch,sBaseSymbol,sMonth,sPrice,iType);
		if (sResponse != null && !sResponse.equalsIgnoreCase("")) {
			sBuilder.append(sResponse);
		} else {
			try{
				instrType = MarketDataStore.getSharedInstance().getExchangeDataStore(data[0]).getStockObject(sBaseSymbol).instrumentType;
			}catch(Exception e){e.printStackTrace();}			
			this.symbolPreferences.put(sBuilder.toString(), sBuilder.toString());
			try {
				sendOptionRequest(data[0], sBaseSymbol, instrType + "", 0, sMonth,"0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return sBuilder.toString();
	}
	private void sendOptionRequest(String exch,String symbol,String insType,int viewType,String month, String chainType,String refNo){
		StringBuffer sBuff = new StringBuffer(); 
		String sExch = Constants.getDerrivativeExchange(exch);
		sBuff.append(112); 
		sBuff.append("\u0002");
		sBuff.append(exch);sBuff.append("\u0019"); 
		sBuff.append(symbol); sBuff.append("\u0019");
		sBuff.append(insType); sBuff.append("\u0019");
		sBuff.append(chainType); 	sBuff.append("\u0019");
		sBuff.append(viewType); sBuff.append("\u0019");
		sBuff.append(month); sBuff.append("\u0019");
		sBuff.append(refNo);
		
		int exchPath = MarketDataStore.getSharedInstance().getExchangePath(exch);		
		if(exchPath != 1){
			if(Settings.server == 5){
				ToServer.getSDRequestQueue(sExch+"|"+Constants.getOptionChainServerType(chainType)).add(sBuff.toString());
				ToServer.getPrefQueues(sExch+"|"+Constants.getOptionChainServerType(chainType)).put(sBuff.toString(),(short)112);
			}else if(Settings.server == 3){
				ToServer.getAnalyserQueue(Constants.getDerrivativeExchange(exch)+"|"+Constants.getOptionChainServerType(chainType)).add(sBuff.toString());
			}else if(Settings.server == 8){
				if(Settings.isConnectedToSecSCM){
					ToServer.getSecRealTimeRequestQueue().add(sBuff.toString());
					ToServer.getPrefQueues("SEC_REALTIME").put(sBuff.toString(),(short)112);
				}else{
					ToServer.getRealTimeRequestQueue().add(sBuff.toString());
					ToServer.getPrefQueues("REALTIME").put(sBuff.toString(),(short)112);
				}							
			}else{
				ToServer.getRealTimeRequestQueue().add(sBuff.toString());
				ToServer.getPrefQueues("REALTIME").put(sBuff.toString(),(short)112);
			}
		}else{
			ToServer.getRealTimeRequestQueue().add(sBuff.toString()); 
		}
		sBuff = null;
	}
	
	/**
	 * Processes the Add Global Market Requests and inserts the requests in to symbolPreferences
	 * @param sValue
	 */
	public void processAddGlobalMarketRequest( String sValue){		
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		int iMsgType = Constants.getSymbolType(data[2]);
		switch (iMsgType){
		case 0:
			MarketDataStore.getSharedInstance().sendGlobalDataSnapshot(this,
					3, data[0],data);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)217));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[0]);
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			break;
		case 7:
			MarketDataStore.getSharedInstance().sendGlobalDataSnapshot(this,
					4, data[0],data);
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)217));
			sBuilder.append("\u0019");
			sBuilder.append(data[0]);
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			break;
		case 14:
			MarketDataStore.getSharedInstance().sendGlobalDataSnapshot(this,
					106, data[0],data);			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)217));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[0]);
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			break;
		case 44:
			MarketDataStore.getSharedInstance().sendGlobalDataSnapshot(this,
					22, data[0],data);			
			sBuilder = new com.pelrivo.regional.system.StringBuilder();
			sBuilder.append(Short.valueOf((short)217));
			sBuilder.append("\u0019"); 
			sBuilder.append(data[0]);
			sBuilder.append("\u0019");
			sBuilder.append(data[1]);
			sBuilder.append("\u0019");
			sBuilder.append(data[2]);
			symbolPreferences.put(sBuilder.toString(), sBuilder.toString());	
			break;
		default:
			break;
		}	
		sBuilder = null;data = null;
	}
	/**
	 * Processes the Remove Global Market Requests and removes the requests from symbolPreferences
	 * @param sValue
	 */
	public void processRemoveGlobalMarketRequest( String sValue){			
		com.pelrivo.regional.system.StringBuilder sBuilder = null;
		String[] data = sValue.split("\u0019");
		sBuilder = new com.pelrivo.regional.system.StringBuilder();
		sBuilder.append(Short.valueOf((short)217));
		sBuilder.append("\u0019"); 
		sBuilder.append(data[0]);
		sBuilder.append("\u0019");
		sBuilder.append(data[1]);
		sBuilder.append("\u0019");
		sBuilder.append(data[2]);
		symbolPreferences.remove(sBuilder.toString());	
		data = null;
	}
	public void updateNewsIDList(String sID){
		this.sentNewsIdList.add(sID);
	}
	public boolean isNewsSent(String sID){
		return this.sentNewsIdList.contains(sID);
	}
}
