/*
 * Command texts a remote console operator types, matched by CommandInterpreter against each line
 * after RemoteClient.run has uppercased it. Because of that uppercasing, a constant holding
 * lowercase letters could never match. Some texts are compared whole and others as prefixes
 * followed by arguments.
 */
package com.pelrivo.regional.xremote.remote;

public interface ConsoleCommands {
	 public static final String CMD_LIST_LOG_FILES_CLIENT  = "LIST LOGS R";
	 public static final String CMD_LIST_RUSERS  = "RUSERS";	
	 public static final String CMD_ENABLE_SAFE_MODE  = "ENABLE SAFE MODE";
	 public static final String CMD_DISABLE_SAFE_MODE  = "DISABLE SAFE MODE";
	 public static final String CMD_LIST_CONF_FILES  = "LIST CONF";
	 public static final String CMD_LIST_FILES  = "LIST FILES";
	 public static final String CMD_LIST_LOG_FILES	 = "LIST LOGS";
	 public static final String CMD_GET_CONF_FILE	 = "GET CONF";
	 public static final String CMD_GET_LOG_FILE	 = "GET LOG";
	 public static final String CMD_GET_FILE  = "GET FILE";
	 /**
	  * Prefix command; the message to broadcast follows on the same line.
	  */
	 public static final String CMD_BROAD_CAST	 = "SENDTOALL";
	 public static final String CMD_SERVER_NAME	 = "SERVER NAME";
	 
	 public static final String CMD_CHANGE_SERVER	 = "CP..";	 
	 /**
	  * Same text as the reply CommandInterpreter queues for an unknown command.
	  */
	 public static final String CMD_NA  = "N/A";
	 
	 
	 public static final String CMD_SEND_HISTORY  = "SEND HISTORY";
	 public static final String CMD_CALL_GARBAGE_COLLECTOR  = "CLEAN";
	 /**
	  * HELP and HELP ADV, like ENABLE and ENABLE SAFE MODE, stay distinct only because both are
	  * matched whole; a prefix match on the shorter one would swallow the longer.
	  */
	 public static final String CMD_HELP  = "HELP";
	 public static final String CMD_HELP_ADVANCED  = "HELP ADV";
	 public static final String CMD_DISPLAY_QUEUE_SIZES  = "QUEUES";
	 public static final String CMD_DISABLE_CONSOLE_OUTS  = "DISABLE";
	 public static final String CMD_ENABLE_CONSOLE_OUTS  = "ENABLE";
	 public static final String CMD_DISPLAY_NO_OF_CONNECTIONS  = "CONN";
	 public static final String CMD_LIST_USERS  = "USERS";
	 public static final String CMD_LIST_SCMS  = "SCMS";
	 public static final String CMD_ENABLE_REMOTE_CM  = "ENABLE REMOTE";
	 public static final String CMD_DISABLE_REMOTE_CM  = "DISABLE REMOTE";
	 /**
	  * Matched as a prefix; the rest of the line carries the new size, and ConsoleExecutor parses
	  * it.
	  */
	 public static final String CMD_SET_THREAD_POOL_SIZE  = "THREAD POOL";
	 public static final String CMD_SHOW_SO_TIMEOUT  = "SO TIMEOUT";
	 /**
	  * STATUS, TP STATUS and STATUS VALUES are all compared whole, so none of them shadows
	  * another.
	  */
	 public static final String CMD_SHOW_CM_STATUS  = "STATUS";
	 public static final String CMD_SHOW_TP_STATUS  = "TP STATUS";
	 public static final String CMD_SHOW_HEAP_STATUS  = "HEAP";
	 public static final String CMD_EXIT  = "EXIT";
	 public static final String CMD_LIST_FILE_REQUESTS  = "REQUESTS";
	 public static final String CMD_ENABLE_REAL_TIME_FEED = "ENABLE REAL FEED";
	 public static final String CMD_DISABLE_REAL_TIME_FEED = "DISABLE REAL FEED";
	 public static final String CMD_SERVER_CONNECTIONS = "SERVERS";
	 public static final String CMD_STOCK_SUMMARY = "STOCK";
	 public static final String CMD_DEC_CORR_FACTOR = "FACTOR";
	 public static final String CMD_SHOW_ANNOUNCEMENTS = "ANNOUNCEMENTS";
	 /**
	  * Prefix match, so LOAD FILES also selects this command.
	  */
	 public static final String CMD_LOAD_FILES = "LOAD FILE";
	 public static final String CMD_CLIENTS_LIMIT = "CLIENTS LIMIT";
	 public static final String CMD_EXCG_PARAMETERS = "PARAMS";	 
	 public static final String CMD_LIST_USER_SUMMARY = "SUMMARY";	 
	 public static final String CMD_SET_MKT_STATUS = "SET STATUS";	 
	 public static final String CMD_SHOW_MKT_STATUS = "MKT STATUS";	 
	 public static final String CMD_MKT_STATUS_VALUES = "STATUS VALUES";
	 /**
	  * Followed by colon-separated values that CommandInterpreter splits and passes to
	  * processFrame.
	  */
	 public static final String CMD_REMOTE_CONNECT = "CONNECT";
	 public static final String CMD_GET_CLIENT_DETAILS = "GET DETAILS";
	 public static final String CMD_HEALTH_CHECK = "HEALTH";
	 public static final String CMD_SCREENSHOT = "PRT SC";
	 public static final String CMD_EXCHANGE_SUMMARY = "EXCHANGE SUMMARY";
	 public static final String CMD_VERSION = "VERSION";
	 public static final String CMD_BUILD = "BUILD";
	 public static final String CMD_ACCOUNT = "ACCOUNT";
}
