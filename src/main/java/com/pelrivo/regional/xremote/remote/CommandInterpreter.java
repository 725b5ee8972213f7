/*
 * Turns one uppercased console line from a RemoteClient into an action and its replies.
 * RemoteClient.run reads each line, uppercases it and calls interpreteCommands. That method walks
 * an if-else chain over the CMD_ texts, runs the matching ConsoleExecutor or MarketDataStore call
 * and puts text replies on the client's outgoing queue with addToQ. Most commands must match
 * exactly; those that carry arguments are matched by prefix and pass the whole line on for
 * parsing. The EXIT branch reads a further line from the same client, so it blocks its caller
 * until the confirmation arrives.
 */
package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.xremote.advremote.RemoteConsoleFrameProcssor;

import java.util.StringTokenizer;

/**
 * The CMD_ names used unqualified below are not imported here, so they are inherited through the
 * superclass.
 */
public class CommandInterpreter extends RemoteConsoleFrameProcssor {
	
	/**
	 * Separate instance used only by the CONNECT branch; its processFrame receives the owning
	 * client and the colon-split arguments.
	 */
	private RemoteConsoleFrameProcssor frameProceesor  = new RemoteConsoleFrameProcssor();
	/**
	 * Owning connection, set once by the constructor; every reply goes to its outgoing queue, and
	 * EXIT also reads from it directly.
	 */
	private RemoteClient rClient = null;
	
	
	public CommandInterpreter(RemoteClient remoteClient) {
		rClient=remoteClient;
	}
	
	/**
	 * The frame arrives already uppercased and non-blank from RemoteClient.run, so the exact
	 * equals checks work against the uppercase constants. The first match wins. A new command
	 * whose text begins with a prefix tested earlier must go above that branch, or the earlier
	 * branch will take it.
	 */
	public void interpreteCommands(String sFrame) {
		
		String[] commands = null;		
		
			try {
				if (sFrame.equals(CMD_SEND_HISTORY)) {
					rClient.addToQ("History file send starts");
					ConsoleExecutor.sendHistoryFileList();
					rClient.addToQ("History file send completed.");
				 }
				else if (sFrame.equals(CMD_DISPLAY_QUEUE_SIZES)) {
					rClient.addToQ(ConsoleExecutor.displayQueues());
				 }
				else if (sFrame.equals(CMD_ENABLE_CONSOLE_OUTS)) {
					rClient.addToQ("<ConsoleListener> Console Outputs Enabled");
					ConsoleExecutor.enableConsole();
				 }
				else if (sFrame.equals(CMD_DISABLE_CONSOLE_OUTS)) {
					rClient.addToQ("<ConsoleListener> Console Outputs Disabled");
					ConsoleExecutor.disableConsole();
				 }
				else if (sFrame.equals(CMD_LIST_SCMS)) {
					rClient.addToQ("<ConsoleListener> Listing Connected SCMS");				
					rClient.addToQ(ConsoleExecutor.listSCMS());
				 }
				else if (sFrame.equals(CMD_DISPLAY_NO_OF_CONNECTIONS)) {
					rClient.addToQ("<ConsoleListener> No of Connections");				
					rClient.addToQ(ConsoleExecutor.displayConnections());
				 }
				else if (sFrame.equals(CMD_ENABLE_SAFE_MODE)) {
					rClient.addToQ("<ConsoleListener> SAFE MODE Enabled");
					ConsoleExecutor.enableSafeMode();
				 }
				else if (sFrame.equals(CMD_DISABLE_SAFE_MODE)) {
					rClient.addToQ("<ConsoleListener> SAFE MODE Disabled");				
					ConsoleExecutor.disableSafeMode();
				 }
			 
				else if (sFrame.equals(CMD_SHOW_HEAP_STATUS)) {
					// This line goes to the server's standard output, not to the client; only the
					// heap figures are queued.
					System.out.println("<ConsoleListener> Heap Size" );				
					rClient.addToQ(ConsoleExecutor.getHeapStatus());
				 }
				else if (sFrame.equals(CMD_SCREENSHOT)) {
					// Only prints locally; nothing is queued back to the client for this command.
					System.out.println("<ConsoleListener>ScreenShot" );				
				 }
				else if (sFrame.equals(CMD_EXIT)) {
					System.out.print("<ConsoleListener> Confirm Exit (y/n) = ");
					// write sends the prompt on the socket and flushes at once, whereas addToQ
					// only queues it, so the prompt reaches the operator before the blocking read
					// below.
					rClient.write("<ConsoleListener> Confirm Exit (y/n) = ");
					
					// readLine appends to readBuffer, which still holds "EXIT", so it must be
					// replaced first; otherwise the answer would read "EXITy" and never equal "y".
					rClient.readBuffer = new StringBuilder(64);
					sFrame =rClient.readLine();
					
					System.out.print("\nexit read = " + sFrame);
					// The answer skips the uppercasing done in run, hence the case-insensitive
					// check; any other answer, including "n", leaves the branch with no reply
					// queued.
					if (sFrame.equalsIgnoreCase("y")) {						
						LogManager.addToServerLog("SERVER EXIT FROM R CONSOLE ADMIN");
						LogManager.closeServerLog();
						LogManager.closeClientLog();
						rClient.addToQ("EXIT SUCCEEDED...");
					}
				 }
				else if (sFrame.equals(CMD_CALL_GARBAGE_COLLECTOR)) {
					rClient.addToQ("<ConsoleListener> Garbage Collector Activating");				
					ConsoleExecutor.invokeGC();
					rClient.addToQ("<ConsoleListener> Garbage Collection Finished");
				 }
				else if (sFrame.equals(CMD_LIST_USERS)) {
					rClient.addToQ("<ConsoleListener> Listing connected users");
					rClient.addToQ(ConsoleExecutor.getUserList());
				 }
				else if (sFrame.equals(CMD_HELP)) {		
					rClient.addToQ(ConsoleExecutor.getCommandList(false));
				 }
				else if (sFrame.equals(CMD_HELP_ADVANCED)) {
					rClient.addToQ(ConsoleExecutor.getCommandList(true));
				 }
				else if (sFrame.startsWith(CMD_SET_THREAD_POOL_SIZE)) {
					rClient.addToQ("<ConsoleListener> Setting Thread Pool Size..");
					rClient.addToQ(ConsoleExecutor.setThreadPoolSize(sFrame));
				 }
				else if (sFrame.startsWith(CMD_SHOW_SO_TIMEOUT)) {
					
					rClient.addToQ(ConsoleExecutor.setSOTimeouts(sFrame));
				 }
				else if (sFrame.equals(CMD_SHOW_ANNOUNCEMENTS)) {
					rClient.addToQ("<ConsoleListener> Existing Announcement Details");
					rClient.addToQ(ConsoleExecutor.displayAnnouncementDetails());
				 }
				else if (sFrame.equals(CMD_EXCG_PARAMETERS)) {
					rClient.addToQ("<ConsoleListener> Current Exchange Parameters");
					rClient.addToQ(MarketDataStore.getSharedInstance().displayExchangeDetails());
				 }
				else if (sFrame.equals(CMD_ENABLE_REMOTE_CM)) {
					rClient.addToQ("<ConsoleListener> Enable Remote CM Functionality");
					ConsoleExecutor.setRemoteCM(true);
				 }
				else if (sFrame.equals(CMD_DISABLE_REMOTE_CM)) {
					rClient.addToQ("<ConsoleListener> Disable Remote CM Functionality");
					ConsoleExecutor.setRemoteCM(false);
				 }
				else if (sFrame.equals(CMD_ENABLE_REAL_TIME_FEED)) {
					rClient.addToQ("<ConsoleListener> Enable Real Time Feed");
					ConsoleExecutor.setRealTimeFeed(true);
				 }
				else if (sFrame.equals(CMD_DISABLE_REAL_TIME_FEED)) {
					rClient.addToQ("<ConsoleListener> Disable Real Time Feed");
					ConsoleExecutor.setRealTimeFeed(false);
				 }
				else if (sFrame.equals(CMD_SHOW_TP_STATUS)) {
					rClient.addToQ("<ConsoleListener> Thread Pool Status");
					rClient.addToQ(ConsoleExecutor.displayTPStatus());
				 }
				else if (sFrame.equals(CMD_SHOW_CM_STATUS)) {
					rClient.addToQ("<ConsoleListener> CM Status");
					rClient.addToQ(ConsoleExecutor.displayCMStatus());
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_LOAD_FILES)) {
					rClient.addToQ("Loading files");
					ConsoleExecutor.loadFiles(sFrame);
					
					rClient.addToQ("Loading files completed...");
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_CLIENTS_LIMIT)) {
					rClient.addToQ(ConsoleExecutor.setClientLimit(sFrame));
					rClient.addToQ("Client limit was set");
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_STOCK_SUMMARY)) {
					rClient.addToQ("<Console Listener> Stock Summery ");
					rClient.addToQ(ConsoleExecutor.
							displayStkSummary(sFrame));
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_DEC_CORR_FACTOR)) {
					
					rClient.addToQ(ConsoleExecutor.showDecCorFactors(sFrame));
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_LIST_FILE_REQUESTS)) {
					
					rClient.addToQ(ConsoleExecutor.displayQueuedFileRequests());
				 }
				else if (sFrame.toUpperCase().startsWith(CMD_LIST_FILES)) {
					rClient.addToQ(ConsoleExecutor.displayFiles(sFrame));
				 }
				else if (sFrame.equals(CMD_LIST_USER_SUMMARY)) {
					rClient.addToQ(ConsoleExecutor.displayUserSummary(true));
				 }
				else if (sFrame.startsWith(CMD_SHOW_MKT_STATUS)) {
					rClient.addToQ(ConsoleExecutor.displayExcgSummary(sFrame));
				 }
				else if (sFrame.equals(CMD_MKT_STATUS_VALUES)) {
					rClient.addToQ(ConsoleExecutor.showMarketStatusValues());
				 }
				else if (sFrame.startsWith(CMD_SET_MKT_STATUS)) {
					rClient.addToQ(ConsoleExecutor.setMktStatus(sFrame));					
				 }
				else if (sFrame.equals(CMD_LIST_RUSERS)) {
					rClient.addToQ("<ConsoleListener> Listing connected remote users");
					rClient.addToQ(ConsoleExecutor.getRemoteUsers());
				 }
				else if (sFrame.equals(CMD_LIST_LOG_FILES)) {
					rClient.addToQ("<ConsoleListener> Listing Log files");
					rClient.addToQ(ConsoleExecutor.getLogFileList());
				 }
				else if (sFrame.equals(CMD_LIST_CONF_FILES)) {
					rClient.addToQ("<ConsoleListener> Listing Config files");
					rClient.addToQ(ConsoleExecutor.getConfigFileList());
				 }
				else if (sFrame.startsWith(CMD_GET_LOG_FILE)) {					
					String fileName = ConsoleExecutor.getCommandLater(sFrame, CMD_GET_LOG_FILE);
					ConsoleExecutor.sendPropertyFile(rClient, fileName);
				}
				else if (sFrame.startsWith(CMD_GET_CONF_FILE)) {					
					String fileName = ConsoleExecutor.getCommandLater(sFrame, CMD_GET_CONF_FILE);
					ConsoleExecutor.sendPropertyFile(rClient, fileName);
				}
				else if (sFrame.startsWith(CMD_BROAD_CAST)) {					
					String msg = ConsoleExecutor.getCommandLater(sFrame, CMD_BROAD_CAST);
					ConsoleExecutor.sendMessagesToAll(rClient,msg);
				}  
				else if (sFrame.equals(CMD_SERVER_NAME)) {
					rClient.addToQ(ConsoleExecutor.getServerName());
				}    
				else if (sFrame.equals(CMD_SERVER_CONNECTIONS)) {
					rClient.addToQ("<ConsoleListener> Server Connection Details");
					rClient.addToQ(ConsoleExecutor.getServers());
				}    
				else if (sFrame.startsWith(CMD_REMOTE_CONNECT)) {
					// The remainder given by getCommandLater is split on ':', so a remainder of
					// "A:B:C" yields the three values A, B and C for processFrame; no reply is
					// queued here.
					String values = ConsoleExecutor.getCommandLater(sFrame, CMD_REMOTE_CONNECT);           
		            String[] data = values.split(":");
		            frameProceesor.processFrame(rClient, data);
		            
				}
				else if (sFrame.equals(CMD_HEALTH_CHECK)) {					
					String status =ConsoleExecutor.getHealthCheck();
					rClient.addToQ(status);
				}
				else{
					// Any unmatched frame gets "N/A", the same text as CMD_NA.
					rClient.addToQ("N/A");
				}
			}catch(Exception e){
				e.printStackTrace();
			}	
	}

	/**
	 * Lets other code queue a message for this interpreter's client without holding the
	 * RemoteClient itself.
	 */
	public void addToClientQ(String msg){
		rClient.addToQ(msg);
	}
	
	/**
	 * Returns the last '|'-separated token: "a|b|c" gives "c". When there is no token, as with
	 * "||", the initial single space is returned.
	 */
	private String getPath(String path) {
		String dest = " ";
		
		StringTokenizer tokens = new StringTokenizer(path, "|");
		while (tokens.hasMoreTokens()) {
			dest = tokens.nextToken();
		}
		
		
		return dest;
	}
}
