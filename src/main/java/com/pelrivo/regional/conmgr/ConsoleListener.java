/*
 * Runs a background thread that reads administrator commands from standard input, one line at a
 * time, and acts on them for the running server. Each line is upper-cased and compared against the
 * command words held in the fields. Commands without arguments must match exactly. Commands with
 * arguments are matched by prefix and split on single spaces into positional tokens. Most commands
 * print status taken from shared singletons such as the market data store, client store, queues
 * and thread pool manager; others write straight into static fields of Settings or TPManager,
 * which the rest of the server reads. Private helpers do the lookups and printing for the larger
 * commands.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.threadpool.TPManager;
import com.pelrivo.regional.utils.LogManager;

import java.io.DataInputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.Enumeration;
import java.util.List;

/**
 * Thread subclass that owns the console. The constructor starts it, so creating an instance is all
 * that is needed to begin listening; no other method is called from outside.
 */
public class ConsoleListener extends Thread{
	
	/**
	 * Command words. Input is upper-cased before comparison, so these must stay upper-case to
	 * match anything. The help screens print these same fields, so changing one changes both what
	 * is accepted and what help shows.
	 */
	private String CMD_SEND_HISTORY = "SEND HISTORY";
	private String CMD_CALL_GARBAGE_COLLECTOR = "CLEAN";
	private String CMD_HELP = "HELP";
	private String CMD_HELP_ADVANCED = "HELP ADV";
	private String CMD_DISPLAY_QUEUE_SIZES = "QUEUES";
	private String CMD_DISABLE_CONSOLE_OUTS = "DISABLE";	
	private String CMD_ENABLE_CONSOLE_OUTS = "ENABLE";	
	private String CMD_DISPLAY_NO_OF_CONNECTIONS = "CONN";
	private String CMD_LIST_USERS = "USERS";
	private String CMD_LIST_SCMS = "SCMS";
	private String CMD_ENABLE_REMOTE_CM = "ENABLE REMOTE";
	private String CMD_DISABLE_REMOTE_CM = "DISABLE REMOTE";
	private String CMD_SET_THREAD_POOL_SIZE = "THREAD POOL";
	private String CMD_SHOW_SO_TIMEOUT = "SO TIMEOUT";
	private String CMD_SHOW_CM_STATUS = "STATUS";
	private String CMD_SHOW_TP_STATUS = "TP STATUS";
	private String CMD_SHOW_HEAP_STATUS = "HEAP";
	private String CMD_EXIT = "EXIT";
	private String CMD_LIST_FILES = "FILES";
	private String CMD_LIST_FILE_REQUESTS = "REQUESTS";
	private String CMD_ENABLE_REAL_TIME_FEED = "ENABLE REAL FEED";
	private String CMD_DISABLE_REAL_TIME_FEED = "DISABLE REAL FEED";
	private String CMD_SERVER_CONNECTIONS = "SERVERS";
	private String CMD_STOCK_SUMMARY = "STOCK" ;
	private String CMD_DEC_CORR_FACTOR = "FACTOR";
	private String CMD_SHOW_ANNOUNCEMENTS = "ANNOUNCEMENTS";
	private String CMD_LOAD_FILES = "LOAD FILE";
	private String CMD_CLIENTS_LIMIT = "CLIENTS LIMIT";
	private String CMD_EXCG_PARAMETERS = "PARAMS";
	private String CMD_LIST_USER_SUMMARY = "SUMMARY";
	private String CMD_SET_MKT_STATUS = "SET STATUS";
	private String CMD_SHOW_MKT_STATUS = "MKT STATUS";
	private String CMD_MKT_STATUS_VALUES = "STATUS VALUES";
	private String CMD_LIST_UPDATES = "UPDATES";
	private String CMD_VERSION = "VERSION";
	private String CMD_INVESTOR = "INVESTOR";
	private String CMD_BOARD = "GET BOARD";
	private String CMD_SET_FILE_DOWNLOAD = "SET FD";
	private String CMD_GET_FILE_DOWNLOAD_STATUS = "GET FD STATUS";
	private String CMD_PROCESS_DELAY = "PROCESS DELAY";
	
	/**
	 * Prefix for the per-exchange board dump; the exchange is the second space-separated token
	 * because the command is a single word.
	 */
	private String CMD_DM_BOARD = "EDSBOARD";
	

	/**
	 * Wraps System.in and is created inside run, so it is read only on the listener thread. That
	 * includes the second read that confirms an exit.
	 */
	private DataInputStream in;
	
	/**
	 * Field initialisers have already assigned every command word when start() runs here, so the
	 * thread can never see an unset command.
	 */
	public ConsoleListener(){
		start();
	}

	/**
	 * Loops forever: read one line, pass it through the if-else chain, then sleep one second. Each
	 * branch handles its own argument errors; anything that escapes reaches the outer catch at the
	 * bottom.
	 */
	public void run(){
		System.out.println("<ConsoleListener> Thread starting");
		String sCommand = null;
		String[] commands = null;
		in = new DataInputStream(System.in);
		while (true){
			try{
				// readLine returns null at end of input. The null check then skips dispatch, and
				// the loop keeps polling once a second instead of spinning.
				sCommand = in.readLine();				
				if(sCommand != null){
					// Upper-casing once here is why every comparison below uses upper-case words.
					// It is also why exchange codes, symbols and other arguments reach the helpers
					// in upper case.
					sCommand = sCommand.toUpperCase();
					if (sCommand.equals(CMD_SEND_HISTORY)) {
						MarketDataStore.getSharedInstance().sendHistoryFileList();
					}
					else if (sCommand.equals(CMD_DISPLAY_QUEUE_SIZES)){
						System.out.println("\n<ConsoleListener> Available Queue Sizes");
						System.out.println("\tServer Request Queues (ToServer)");
						// Each size is read separately while other threads keep using the queues,
						// so the figures are momentary values rather than one consistent snapshot.
						System.out.println("\t\tReal Time Request Queue = " + ToServer.getRealTimeRequestQueue().size());
						System.out.println("\t\tSec RT Request Queue    = " + ToServer.getSecRealTimeRequestQueue().size());
						System.out.println("\t\tBacklog Request Queue   = " + ToServer.getBacklogRequestQueue().size());
						System.out.println("\t\tSec BL Request Queue    = " + ToServer.getSecBacklogRequestQueue().size());
						System.out.println("\t\tAuthentication Queue    = " + ToServer.getAuthRequestQueue().size());
						System.out.println("\t\tAlertMessages Queue     = " + ToServer.getAlertQueue().size());
						System.out.println("\t\tNetmon Messages Queue   = " + ToServer.getNetMonQueue().size());

						System.out.println("\tServer Response Queues (FromServer)");
						System.out.println("\t\tReal Time Frames Queue  = " + FromServer.getFrameQueue().size());
						System.out.println("\t\tReal Time Zip Queue     = " + FromServer.getRealTimeZipQueue().size());
						System.out.println("\t\tBacklog Zip Queue       = " + FromServer.getBacklogZipQueue().size());
						
						System.out.println("\n\tClient Output Queues (ToClients)");
						System.out.println("\t\tDefault Client Output Queue = " + ToClients.getSharedInstance().size());
						System.out.println("");
					}
					else if (sCommand.equals(CMD_ENABLE_CONSOLE_OUTS)){
						System.out.println("<ConsoleListener> Console Outputs Enabled");
						Settings.isConsoleOutEnabled = true;
					}
					else if (sCommand.equals(CMD_DISABLE_CONSOLE_OUTS)){
						System.out.println("<ConsoleListener> Console Outputs Disabled");
						Settings.isConsoleOutEnabled = false;
					}
					else if (sCommand.equals(CMD_LIST_USERS)){
						System.out.println("<ConsoleListener> Listing connected users");
						ClientStore.getSharedInstance().printClientList();
					}
					else if (sCommand.equals(CMD_LIST_SCMS)){
						System.out.println("<ConsoleListener> Listing connected SCMs");
						ClientStore.getSharedInstance().printSCMList();
					}
					else if (sCommand.equals(CMD_DISPLAY_NO_OF_CONNECTIONS)){
						System.out.println("<ConsoleListener> No of Connections");						
						System.out.println("\tNo of Users                   = " + ClientStore.getSharedInstance().size());
						System.out.println("\tNo of BackLog Connections     = " + ClientStore.getNoOfBackLogConnections());						
					}
					else if(sCommand.equals(CMD_HELP)){
						System.out.println("");	
						System.out.println("<ConsoleListener> Supported Commands");
						System.out.println("\tDisplay Help                          = " + CMD_HELP + " / help");
						System.out.println("\tCall Garbage Collector                = " + CMD_CALL_GARBAGE_COLLECTOR + " / clean");
						System.out.println("\tEnable Console Outputs                = " + CMD_ENABLE_CONSOLE_OUTS + " / enable");
						System.out.println("\tDisable Console Outputs               = " + CMD_DISABLE_CONSOLE_OUTS + " / disable");						
						System.out.println("\tDisplay No of Connections             = " + CMD_LIST_USERS + " / users");
						System.out.println("\tDisplay Heap Status                   = " + CMD_SHOW_HEAP_STATUS + " / heap");						
						System.out.println("\tShut Down Server                      = " + CMD_EXIT  + " / exit");
						if (Settings.server == 5){
							System.out.println("\tDisplay CM Status                     = " + CMD_SHOW_CM_STATUS + " / status");
							System.out.println("\tEnable Remote CM Mode (Only for CMs)  = " + CMD_ENABLE_REMOTE_CM + " / enable remote");
							System.out.println("\tDisable Remote CM Mode (Only for CMs) = " + CMD_DISABLE_REMOTE_CM + " / disable remote");
						}
						
						System.out.println("");
						
					}
					else if(sCommand.equals(CMD_HELP_ADVANCED)){
						System.out.println("");	
						System.out.println("<ConsoleListener> Advanced Help Mode - Supported Commands");
						System.out.println("\tDisplay Help                          = " + CMD_HELP + " / help");
						System.out.println("\tDisplay Advanced Help                 = " + CMD_HELP_ADVANCED + " / help adv");
						System.out.println("\tCall Garbage Collector                = " + CMD_CALL_GARBAGE_COLLECTOR + " / clean");
						System.out.println("\tEnable Console Outputs                = " + CMD_ENABLE_CONSOLE_OUTS + " / enable");
						System.out.println("\tDisable Console Outputs               = " + CMD_DISABLE_CONSOLE_OUTS + " / disable");
						System.out.println("\tDisplay No of Connections             = " + CMD_DISPLAY_NO_OF_CONNECTIONS + " / conn");
						System.out.println("\tDisplay Connected Users               = " + CMD_LIST_USERS + " / users");
						System.out.println("\tDisplay Market Status                 = " + CMD_SHOW_MKT_STATUS + " <EXCHANGE> / mkt status <exchange>");
						System.out.println("\tDisplay Market Status Values          = " + CMD_MKT_STATUS_VALUES + " / status values");
						
						
						if ((Settings.server == 5) || (Settings.server == 8)){
							System.out.println("\tDisplay Connected SCMs                = " + CMD_LIST_SCMS + " / scms");
							System.out.println("\tDisplay Socket Timeout Detail         = " + CMD_SHOW_SO_TIMEOUT + " / so timeout");
							System.out.println("\tDisplay Thread Pool Details           = " + CMD_SHOW_TP_STATUS + " / tp status");
							System.out.println("\tSet Thread Pool Size                  = " + CMD_SET_THREAD_POOL_SIZE + " / thread pool");
						}
						else if(Settings.server == 3){
							System.out.println("\tSet Market Status Manually            = " + CMD_SET_MKT_STATUS + " <EXCHANGE> <STATUS> / set status <exchange> <status>");
						}
						System.out.println("\tDisplay System Queue Details          = " + CMD_DISPLAY_QUEUE_SIZES + " / queues");	
						System.out.println("\tDisplay Heap Status                   = " + CMD_SHOW_HEAP_STATUS + " / heap");						
						System.out.println("\tShut Down Server                      = " + CMD_EXIT  + " / exit");						
						if (Settings.server == 5){
							System.out.println("\tDisplay CM Status                     = " + CMD_SHOW_CM_STATUS + " / status");
							System.out.println("\tEnable Remote CM Mode (Only for CMs)  = " + CMD_ENABLE_REMOTE_CM + " / enable remote");
							System.out.println("\tDisable Remote CM Mode (Only for CMs) = " + CMD_DISABLE_REMOTE_CM + " / disable remote");
							System.out.println("\tSend History Files to Clients         = " + CMD_SEND_HISTORY + " / show history");
						}
						if(Settings.server == 2){
							System.out.println("\tListener Feed Status");
							System.out.println("\tEnable Real Time Feed   = " + CMD_ENABLE_REAL_TIME_FEED + " / enable real feed");
							System.out.println("\tDisable Real Time Feed  = " + CMD_DISABLE_REAL_TIME_FEED + " / disable real feed");
						}
						
						System.out.println("");
					}
					else if (sCommand.startsWith(CMD_SET_THREAD_POOL_SIZE)){						
						System.out.println("<ConsoleListener> Set Thread Pool SIze - Current Pool Size = " + TPManager.MAXIMUM_ALLOWABLE_THREADS);
						int newSize = -1;
						commands = sCommand.split("\\ ");						
						try {
							newSize = Integer.parseInt(commands[2]);
						} catch (Exception ex) {
							newSize = -1;
						}
						if (newSize > 0) {
							TPManager.MAXIMUM_ALLOWABLE_THREADS = newSize;
							System.out.println("<ConsoleListener> New Thread Pool SIze = " + TPManager.MAXIMUM_ALLOWABLE_THREADS);
						}
					}
					else if (sCommand.startsWith(CMD_SHOW_SO_TIMEOUT)){						
						System.out.println("<ConsoleListener> Set Socket Timeout (Used for Thread Pooling) - Current So Timeout = " + Settings.CLIENT_SO_TIMEOUT);
						int newSize = -1;
						commands = sCommand.split("\\ ");						
						try {
							newSize = Integer.parseInt(commands[2]);
						} catch (Exception ex) {
							newSize = -1;
						}
						if (newSize > 0) {							
							Settings.CLIENT_SO_TIMEOUT = newSize;
							System.out.println("<ConsoleListener> New Socket Timeout Value = " + Settings.CLIENT_SO_TIMEOUT);
						}
					}					
					else if(sCommand.equals(CMD_SHOW_ANNOUNCEMENTS)){
						System.out.println("<ConsoleListener> Existing Announcement Details");
						MarketDataStore.getSharedInstance().displayAnnouncementDetails();
					}
					else if(sCommand.equals(CMD_EXCG_PARAMETERS)){
						System.out.println("<ConsoleListener> Current Exchange Parameters");
						MarketDataStore.getSharedInstance().displayExchangeDetails();
					}					
					else if(sCommand.equals(CMD_SERVER_CONNECTIONS)){
						System.out.println("<ConsoleListener> Server Connection Details");
						Pelrivo.getSharedInstance().displayConnections();
					}
					else if (sCommand.equals(CMD_ENABLE_REMOTE_CM)){
						System.out.println("<ConsoleListener> Enable Remote CM Functionality");
						Settings.isRemoteCM = true;
					}
					else if (sCommand.equals(CMD_DISABLE_REMOTE_CM)){
						System.out.println("<ConsoleListener> Disable Remote CM Functionality");
						Settings.isRemoteCM = false;
					}
					else if(sCommand.equals(CMD_ENABLE_REAL_TIME_FEED)){
						System.out.println("<ConsoleListener> Enable Real Time Feed");
						Settings.isRealTimeFeed = true;
					}
					else if(sCommand.equals(CMD_DISABLE_REAL_TIME_FEED)){
						System.out.println("<ConsoleListener> Disable Real Time Feed");
						Settings.isRealTimeFeed= false;
					}					
					else if(sCommand.equals(CMD_EXIT)){
						System.out.print("<ConsoleListener> Confirm Exit (y/n) = ");
						sCommand = in.readLine();
						if (sCommand.equalsIgnoreCase("y")){
							LogManager.addToServerLog("SERVER EXIT FROM CONSOLE ADMIN");
							LogManager.closeServerLog();
							LogManager.closeClientLog();
							LogManager.closeDBLog();
							System.exit(0);
						}
					}
					else if(sCommand.equals(CMD_SHOW_TP_STATUS)){
						System.out.println("<ConsoleListener> Thread Pool Status");
						if (Settings.isThreadPoolingEnabled){
							TPManager.getSharedInstance().displayStatus();
						}
						else{
							System.out.println("\tThread Pooling is not active");
						}
					}
					else if (sCommand.equals(CMD_SHOW_CM_STATUS)) {
						System.out
								.println("");
						System.out
								.println("----------------------------------------------------------------------------");
						System.out.println("<ConsoleListener> Connection Manager Status");
						MarketDataStore.getSharedInstance().displayExistingExchanges();
						if (Settings.server == 5){
							if (Settings.isRemoteCM){
								System.out.println("\tAuthentication Mode = Working as Remote CM and connected to " + Pelrivo.getSharedInstance().serverAConnector.IP);
							}
							else{
								System.out.println("\tAuthentication Mode = Central CM with Local Authentition enabled");
							}
						}
						if (Settings.server == 8){
							if (Settings.isConnectedToLocalAuthServer){
								System.out.println("\tAuthentication Mode = Primary : Local Authentication Server; Secondary = Central CM"); 
							}
							else{
								System.out.println("\tAuthentication Mode = Using Central CM at " + Pelrivo.getSharedInstance().serverRConnector.IP);
							}
						}
						
						System.out.println("\tSafe Mode Triggerred              = " + Settings.isSafeModeTriggerred);
						System.out
								.println("\tThread Pooling Enabled            = "
										+ Settings.isThreadPoolingEnabled);
						System.out
								.println("\t\tMaximum Allowable Threads       = "
										+ TPManager.MAXIMUM_ALLOWABLE_THREADS);
						System.out
								.println("\t\tMaximum Connections per a Thread= "
										+ TPManager.MAXIMUM_CONNECTIONS_PER_THREAD);
						System.out
								.println("\t\tMaximum reads in a single try   = "
										+ TPManager.MAX_NO_OF_FRAMES_READ_IN_ONE_TRY);
						System.out
								.println("\t\tMaximum writes in a single try  = "
										+ TPManager.MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY);
						System.out
								.println("\tNo of Registered Killable Sessions= "
										+ UserManager
												.getNoOfKillableUsersRegistered());
						System.out
								.println("\tSocket Timeout (milli seconds)    = "
										+ Settings.CLIENT_SO_TIMEOUT);

						System.out
								.println("----------------------------------------------------------------------------");
					}
					else if (sCommand.equals(CMD_SHOW_HEAP_STATUS)){
						displayHeapStatus();
					}
					else if (sCommand.equals(CMD_CALL_GARBAGE_COLLECTOR)) {
						System.out.println("<ConsoleListener> Garbage Collector Activating");
						System.gc();
						System.gc();
						System.gc();
						System.out.println("<ConsoleListener> Garbage Collection Finished");
					}
					else if (sCommand.toUpperCase().startsWith(CMD_LOAD_FILES)) {
						try {
							String[] data = sCommand.split(" ");
							loadFiles(data[2]);
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : LOAD FILE <Exchange> ");
						}
					} 
					else if(sCommand.toUpperCase().startsWith(CMD_DM_BOARD)){
						try {
							System.out.println("Command : " + sCommand + ';');
							String[] data = sCommand.split(" ");
							displayBoardSummary(data[1]);
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : EDSBOARD <Exchange> ");
						}
					}
					else if(sCommand.toUpperCase().startsWith(CMD_CLIENTS_LIMIT)){
						try {
							
							String[] data = sCommand.split(" ");
							String limit = "";
							try {
								limit = data[2];
							}
							catch(Exception ex){
								System.out.println("");
								System.out.println("Current clients limit is " + Settings.clientsLimitSize);	
								System.out.println("");
								continue;
							}
							
							setClientsLimit(limit);
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : CLIENTS LIMIT <New Limit> ");
						}
					}
					
					else if (sCommand.toUpperCase().startsWith(CMD_STOCK_SUMMARY)){
						try { 
							System.out.println("Command =" + sCommand + ';');
							String[] data = sCommand.split(" ");
							displayStockSummary(data[1], data[2]);
							
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : STOCK <Exchange> <Symbol>");
						}
					}
					else if (sCommand.toUpperCase().startsWith(CMD_DEC_CORR_FACTOR)){
						try { 
							
							System.out.println("Command =" + sCommand + ';');
							String[] data = sCommand.split(" ");
							if(data[1].trim().equalsIgnoreCase("ALL"))
							{
								// Each key of the exchange store map goes to the single-exchange
								// helper. That helper catches its own errors, so one bad entry
								// does not stop the rest of the listing.
								Enumeration exchanges = MarketDataStore.getSharedInstance().getExchangeDataStores().keys();
								while(exchanges.hasMoreElements()){
									displayDecCorrFactor((String)exchanges.nextElement());
								}
								
							}
							else if(data[1].trim().equalsIgnoreCase("MDS")){
							
								System.out.println("Decimal Correction Factor values in Market Data Store : " + MarketDataStore.getSharedInstance().getDecCorrFactors().toString());
							}
							else if(data.length > 2){
								displayDecCorrFactor(data[1].trim(), data[2].trim());
							}
							else {
								displayDecCorrFactor(data[1].trim());
							}
							
							
						} catch (Exception ex) {
							
							System.out.println("Invalid format; try again; Usage : FACTOR <Exchange> / ALL");
						}
					}
					else if (sCommand.toUpperCase().startsWith(CMD_LIST_FILE_REQUESTS)){
						FileRegistry.getInstance().displayQueuedFileRequests();
					}
					else if (sCommand.toUpperCase().startsWith(CMD_LIST_FILES)){
						String sExcg = null;
						try{							
							sExcg = sCommand.split(" ")[1];
						}
						catch(Exception ex){
							sExcg = "*";
						}
						
						FileRegistry.getInstance().displayFiles(sExcg);
					}
					else if (sCommand.equals(CMD_LIST_USER_SUMMARY)){
						ClientStore.getSharedInstance().printUserSummary(true);
					}
					else if (sCommand.startsWith(CMD_SHOW_MKT_STATUS)){
						String sExcg = null;
						try{
							sExcg = sCommand.split(" ")[2];
							System.out.println("");
							System.out.println("----------------------------------------------------------------------------");
							System.out.println("<ConsoleListener> Market Status " + sExcg);
							MarketDataStore.getSharedInstance().displayExchangeSummary(sExcg);							
						}
						catch(Exception ex){
							System.out.println("Invalid format; try again; Usage : MKT STATUS <Exchange>");
						}						
					}
					else if (sCommand.equals(CMD_MKT_STATUS_VALUES)){
						showMarketStatusValues();
					}
					else if (sCommand.startsWith(CMD_SET_MKT_STATUS)){
						if (Settings.server == 3){
							String sExcg = null;
							int iStatus = -1;
							try{
								sExcg = sCommand.split(" ")[2];
								iStatus = Integer.parseInt(sCommand.split(" ")[3]);
								// accepted values are those listed by showMarketStatusValues()
								if ((iStatus == 3) || (iStatus == 2) || (iStatus == 4) || (iStatus == 1)){
									System.out.println("");
									System.out.println("<ConsoleListener> Set Market Status " + sExcg + " To " + iStatus);
									// The summary is printed again after the change so the
									// operator sees what the store now holds for that exchange.
									MarketDataStore.getSharedInstance().changeMarketStatus(sExcg, iStatus);	
									System.out.println("");
									System.out.println("Updated Market Status for "  + sExcg);
									MarketDataStore.getSharedInstance().displayExchangeSummary(sExcg);									
								}
								else{
									System.out.println("Invalid Market Status; Please Refer Following Values");
									showMarketStatusValues();
								}								
							}
							catch(Exception ex){
								System.out.println("Invalid format; try again; Usage : SET STATUS <Exchange> <Status(integer value)>");
							}							
						}						
					}
					else if(sCommand.startsWith(CMD_LIST_UPDATES)){
						int prodType = -1;
						try{							
							prodType = Integer.parseInt(sCommand.split(" ")[1]);
							AutoupdatesLoader.printAutoUpdates(prodType);							
						}
						catch(Exception ex){							
							System.out.println("Invalid format; try again; Usage : UPDATES <Product Type>");
						}						
					}
					else if (sCommand.equalsIgnoreCase(CMD_VERSION)){
						System.out.println("Running Version : " + Pelrivo.VERSION);
						System.out.println("Build Date      : " + Pelrivo.BUILD_DATE);
					}
					else if (sCommand.toUpperCase().startsWith(CMD_INVESTOR)){ 
						try {
							
							System.out.println("Command =" + sCommand + ';');
							String[] data = sCommand.split(" ");
							displayInvestSummary(data[1], data[2]);
							
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : INVESTOR <Exchange> <InvestorType>");
						}
					}
					else if (sCommand.toUpperCase().startsWith(CMD_SET_FILE_DOWNLOAD)) {
						try {
							System.out.println("Command =" + sCommand + ';');
							String[] data = sCommand.split(" ");
								//check for enabling command
							if (data[2].equalsIgnoreCase("1") || data[2].equalsIgnoreCase("TRUE") || data[2].equalsIgnoreCase("ENABLE")) {
								Settings.enableFileDownloadDuringSession = true;
							} 
							//check for disabling command
							else if (data[2].equalsIgnoreCase("0") || data[2].equalsIgnoreCase("FALSE") || data[2].equalsIgnoreCase("DISABLE")) {
								Settings.enableFileDownloadDuringSession = false;
								Settings.exchangeForMarketSessionCheck = data[3].toUpperCase();
							} else {
								throw new Exception("Invalid Param");
							}
						} catch (Exception ex) {
							System.out.println("Invalid format; try again; Usage : SET FD <1/0> <Main Exchange> {1 - enable, 0 - disable}");
						}

					}
					else if (sCommand.toUpperCase().startsWith(CMD_GET_FILE_DOWNLOAD_STATUS)){
						System.out.println("Main Exchange for Checking session [" + Settings.exchangeForMarketSessionCheck + "]");
						System.out.println("File Download During Session status [" + Settings.enableFileDownloadDuringSession + "]");
					}
					else if (sCommand.toUpperCase().startsWith(CMD_PROCESS_DELAY)) {
						boolean isDumpToLog = false;
						try{
							String[] data = sCommand.split(" ");
							if(data[2].equalsIgnoreCase("DUMP")){
								isDumpToLog = true;
							}
						}catch (Exception e) {
							//no parameters given
						}
						System.out.println(FrameAnalyser.getProcessDelays(isDumpToLog));
					}
				}
				// One pause per pass, after any command has been handled. This also paces polling
				// once input has ended.
				sleep(1000);				
			}
			catch (Exception ex){
				ex.printStackTrace();
			}			
		}	
	}

	/**
	 * Parses the trimmed text, so " 250 " becomes 250. A non-number prints an error and leaves the
	 * limit unchanged. Any integer, including zero or a negative number, is stored.
	 */
	private void setClientsLimit(String limit) {
		int iLimit = 0;
		try {
			iLimit = Integer.parseInt(limit.trim());
		}
		catch(NumberFormatException ne){
			System.out.println("Invalid new clients limit : " + limit);
			return;
		}
		
		System.out.println("Current clients limit is " + Settings.clientsLimitSize);
		Settings.clientsLimitSize = iLimit;
		System.out.println("New clients limit set to " + Settings.clientsLimitSize);
		System.out.println("");

				
	}

	/**
	 * Looks up the store by the trimmed exchange code; an unknown code does nothing and prints
	 * nothing. History is loaded before the file list is sent, so clients of that exchange get a
	 * list that reflects the reload.
	 */
	private void loadFiles(String exchange) {
		try {
			ExchangeDataStore eds=MarketDataStore.getSharedInstance().getExchangeDataStore(exchange.trim());
			if(eds!=null){
				eds.loadHistory();
				MarketDataStore.getSharedInstance().sendHistoryFileList(exchange);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Walks every JVM memory pool, prints its init, used, committed and max sizes in MiB, and sums
	 * them into heap and non-heap totals. Dividing by 1048576 (1024 × 1024) converts bytes, so
	 * 52428800 used bytes prints as 50.0. MemoryUsage reports -1 for init or max when they are
	 * undefined; such a pool shows -0.0, and the -1 is added into its total.
	 */
	private void displayHeapStatus() {
		System.out.println("");	
		System.out.println("<ConsoleListener> Heap Status");
		try{

			double totHInit = 0;
			double totHCommit = 0;
			double totHUsed = 0;
			double totHMax = 0;
			double totMInit = 0;
			double totMCommit = 0;
			double totMUsed = 0;
			double totMMax = 0;
			List<MemoryPoolMXBean> mpools = ManagementFactory.getMemoryPoolMXBeans();
			
			System.out.printf("---------------------------------------\n\r");
			System.out.printf("Name            init  used  comitd  max\n\r");
			System.out.printf("---------------------------------------\n\r");
			for (MemoryPoolMXBean mp : mpools) {
				System.out.printf("%-14s %5.1f %5.1f %5.1f %6.1f\n\r", 
						mp.getName(),
						(double)mp.getUsage().getInit()/1048576,
						(double)mp.getUsage().getUsed()/1048576,
						(double)mp.getUsage().getCommitted()/1048576,
						(double)mp.getUsage().getMax()/1048576);

				// Pools of type HEAP go into the heap totals; every other pool type is counted as
				// non-heap.
				if (mp.getType() == MemoryType.HEAP)
				{
					totHInit += mp.getUsage().getInit();
					totHUsed += mp.getUsage().getUsed();
					totHCommit += mp.getUsage().getCommitted();
					totHMax += mp.getUsage().getMax();
				}
				else
				{
					totMInit += mp.getUsage().getInit();
					totMUsed += mp.getUsage().getUsed();
					totMCommit += mp.getUsage().getCommitted();
					totMMax += mp.getUsage().getMax();
				}
			}
			System.out.printf("---------------------------------------\n\r");
			System.out.printf("%-14s %5.1f %5.1f %5.1f %6.1f\n\r",
					"Total Heap",
					totHInit/1048576,
					totHUsed/1048576,
					totHCommit/1048576,
					totHMax/1048576);

			System.out.printf("%-14s %5.1f %5.1f %5.1f %6.1f\n\r",
					"Total NonHeap",
					totMInit/1048576,
					totMUsed/1048576,
					totMCommit/1048576,
					totMMax/1048576);
			
			System.out.printf("---------------------------------------\n\r");

		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		
		System.out.println("");
	}

	/**
	 * Any exception, such as one raised when a lookup finds nothing, is swallowed. In that case
	 * the operator sees nothing beyond the echoed command line.
	 */
	private void displayStockSummary(String exchange, String symbol) {
		try {
			
			Stock stock = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).getStockObject(symbol);
			System.out.println("Stock Details for " + exchange + ", " + symbol);
			System.out.println("\tPrice = " + stock.tradePrice + ", Best Bid = " +  stock.bestBidPrice +", Best Bid Qty = " + stock.bestBidQuantity);
			System.out.println("\tQty = " + stock.lastTradeQuantity + ", Best Offer = " +  stock.bestAskPrice +", Best Offer Qty = " + stock.bestAskQuantity);
			System.out.println("");
		} 
		catch (Exception e) {
		}
	}
	/**
	 * A null investor prints "Investor not found". A failure in the exchange lookup throws before
	 * the header line and is swallowed, so nothing is printed.
	 */
	private void displayInvestSummary(String exchange, String symbol) {
		try {
			
			Investor invest = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).getInvestor(symbol);
			System.out.println("Invest Details for " + exchange + ", " + symbol);
			if(invest !=null){
				System.out.println(invest.getString());
			}
			else {
				System.out.println("Investor not found");
			}
			
		} 
		catch (Exception e) {
		}
	}
	/**
	 * Prints each board's toString; a null string prints "Board not found". Exceptions are
	 * swallowed silently.
	 */
	private void displayBoardSummary(String exchange) {
		try {
			
			Board[] boardsOnEDS = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).getBoards();

			System.out.println("EDS Board Details for " + exchange);
			for (Board board : boardsOnEDS) {
				String boardDetails = board.toString();
				if(boardDetails !=null){
					System.out.println(boardDetails);
				}
				else {
					System.out.println("Board not found");
				}
			}
			
		} 
		catch (Exception e) {
		}
	}
	/**
	 * Reads the exchange store's excgDecimalCorrFactor field directly. Any failure, such as an
	 * unknown exchange, prints the invalid-exchange message.
	 */
	private void displayDecCorrFactor(String exchange) {
		try {
			int decCorrFactor = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).excgDecimalCorrFactor;
			System.out.println("Decimal Correction Factor for " + exchange + " [ " + decCorrFactor + "]");
			System.out.println("");
		
			
		} 
		catch (Exception e) {
			System.out.println("Invalid exchange [" + exchange + "]");
		}
	}
	/**
	 * Prints the stock object's own factor next to the value the store returns for the same
	 * symbol, so the two can be compared. Any failure, including an unknown symbol, prints the
	 * invalid-exchange message.
	 */
	private void displayDecCorrFactor(String exchange, String symbol) {
		try {
			Stock stock = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).getStockObject(symbol);
			System.out.println("Decimal Correction Factor for " + exchange + " : " + symbol + " [ " + stock.decimalCorrFactor + "]");
			int decCorrFactor = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange).getDecimalCorrectionFactor(symbol);
			System.out.println("Decimal Correction Factor in store for  " + exchange + " : " + symbol + " [ " + decCorrFactor + "]");
			System.out.println("");
		
			
		} 
		catch (Exception e) {
			System.out.println("Invalid exchange [" + exchange + "]");
		}
	}
	
	/**
	 * Lists the status codes that SET STATUS accepts. They are printed in the order 1, 2, 4, 3
	 * rather than numerically.
	 */
	private void showMarketStatusValues() {
		System.out.println("");
		System.out.println("----------------------------------------------------------------------------");
		System.out.println("<ConsoleListener> Market Status Values");
		System.out.println("");
		System.out.println("\t 1 - Pre Open");
		System.out.println("\t 2 - Open");
		System.out.println("\t 4 - Pre Close");
		System.out.println("\t 3 - Closed");
		System.out.println("");
		
	}

}
