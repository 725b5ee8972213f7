package com.pelrivo.regional.netmon;

import nanoxml.XMLElement;
import com.pelrivo.regional.netmon.wmi.CPU;
import com.pelrivo.regional.netmon.wmi.ComputerData;
import com.pelrivo.regional.netmon.wmi.HDD;
import com.pelrivo.regional.utils.DataDisintegrator;

import java.util.Enumeration;
import java.util.Hashtable;

public class NetMonComponent {

	private long lastUpdated;
	private boolean componentDown;
	private int type;
	private String id;
	private String ip;
	private String machineName;
	private String mainCMID;

	// XML meta data of the component
	private String xml;
	private boolean isXml;

	private String maxHeap;
	private boolean isMaxHeap;

	private String heapAlloc;
	private boolean isHeapAlloc;

	private String heapUtil;
	private boolean isHeapUtil;

	private int noClients;
	private boolean isNoClients;

	private int inQueueSize;
	private boolean isInQueueSize;

	private int outQueueSize;
	private boolean isOutQueueSize;

	private int frameReceived;
	private boolean isFrameReceived;

	private int noOfTWs;
	private boolean isNoOfTWs;

	private int noOfSCMs;
	private boolean isNoOfSCMs;

	private int noOfPelrivoNet;
	private boolean isNoOfPelrivoNet;

	private int noOfOMSDCs;
	private boolean isNoOfOMSDCs;

	private int noOfProPlus;
	private boolean isNoOfProPlus;

	private int noOfOtherUsers;
	private boolean isNoOfOtherUsers;

	private String version;
	private boolean isVersion;

	private String buildDate;
	private boolean isBuildDate;

	private Hashtable connections;
	private Hashtable markets;
	
	//only used if the component is a terminal
	private TerminalData terminal;
	
	//if component info is available
	private ComputerData computer;
	
	private boolean isMetaSent = false;
	

	public NetMonComponent () {
		connections = new Hashtable();
		markets = new Hashtable();
		componentDown = false;
	}

	public void setLastUpdated (long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public long getLastUpdated () {
		return lastUpdated;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public void setXml(String xml) {
		this.xml = xml;
		populateData();
		isXml = true;
	}

	private void populateData () {
		XMLElement xe = null;
		XMLElement temp = new XMLElement();
		temp.parseString(xml);
		type = Integer.parseInt(temp.getStringAttribute("type").trim());
		id = temp.getStringAttribute("cmpid").trim();
		Enumeration en = temp.enumerateChildren();
		String childId = null;
		while (en.hasMoreElements()) {
			xe = (XMLElement)en.nextElement();
			String key = xe.getName();
			if (key.equalsIgnoreCase("att")) {
				childId = xe.getStringAttribute("id").trim();
				if (childId.equalsIgnoreCase("0")) {
					machineName = xe.getStringAttribute("de").trim();
					break;
				}
			}
			xe = null;
		}
		childId = null;
	}

	public void setMaxHeap(String maxHeap) {
		if (this.maxHeap != null) {
			if (!this.maxHeap.equalsIgnoreCase(maxHeap)) {
				this.maxHeap = maxHeap;
				isMaxHeap = true;
			} 
		} else {
			this.maxHeap = maxHeap;
			isMaxHeap = true;
		}
	}

	public void setHeapAlloc(String heapAlloc) {
		if (this.heapAlloc != null) {
			if (!this.heapAlloc.equalsIgnoreCase(heapAlloc)) {
				this.heapAlloc = heapAlloc;
				isHeapAlloc = true;
			} 
		} else {
			this.heapAlloc = heapAlloc;
			isHeapAlloc = true;
		}
	}

	public void setHeapUtil(String heapUtil) {
		if (this.heapUtil != null) {
			if (!this.heapUtil.equalsIgnoreCase(heapUtil)) {
				this.heapUtil = heapUtil;
				isHeapUtil = true;
			}
		} else {
			this.heapUtil = heapUtil;
			isHeapUtil = true;
		}
	}

	public void setNoClients(int noClients) {
		if (this.noClients != noClients) {
			this.noClients = noClients;
			isNoClients = true;
		}
	}

	public void setInQueueSize(int inQueueSize) {
		if (this.inQueueSize != inQueueSize) {
			this.inQueueSize = inQueueSize;
			isInQueueSize = true;
		}
	}

	public void setOutQueueSize(int outQueueSize) {
		if (this.outQueueSize != outQueueSize) {
			this.outQueueSize = outQueueSize;
			isOutQueueSize = true;
		}
	}

	public void setFrameReceived(int frameReceived) {
		if (this.frameReceived != frameReceived) {
			this.frameReceived = frameReceived;
			isFrameReceived = true;
		}
	}

	public void setNoOfTWs (int noOfTWs) {
		if (this.noOfTWs != noOfTWs) {
			this.noOfTWs = noOfTWs;
			isNoOfTWs = true;
		}
	}

	public void setNoOfSCMs (int noOfSCMs) {
		if (this.noOfSCMs != noOfSCMs) {
			this.noOfSCMs = noOfSCMs;
			isNoOfSCMs = true;
		}
	}

	public void setNoOfPelrivoNet (int noOfPelrivoNet) {
		if (this.noOfPelrivoNet != noOfPelrivoNet) {
			this.noOfPelrivoNet = noOfPelrivoNet;
			isNoOfPelrivoNet = true;
		}
	}

	public void setNoOfOMSDCs (int noOfOMSDC) {
		if (this.noOfOMSDCs != noOfOMSDC) {
			this.noOfOMSDCs = noOfOMSDC;
			isNoOfOMSDCs = true;
		}
	}

	public void setNoOfProPlus (int noOfProPlus) {
		if (this.noOfProPlus != noOfProPlus) {
			this.noOfProPlus = noOfProPlus;
			isNoOfProPlus = true;
		}
	}

	public void setNoOfOtherUsers (int noOfOtherUsers) {
		if (this.noOfOtherUsers != noOfOtherUsers) {
			this.noOfOtherUsers = noOfOtherUsers;
			isNoOfOtherUsers = true;
		}
	}

	public String getId() {
		return id;
	}

	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMktData() {
		if(!isMetaSent)
			return "";
		
		StringBuilder sb = new StringBuilder();
		MktStatusObj mkt = null;
		Enumeration elements = markets.elements();
		while (elements.hasMoreElements()) {
			mkt	= (MktStatusObj)elements.nextElement();
			if (mkt.isUpdated()) {
				sb.append(5)
				  .append("\u0003")
				  .append(id)
				  .append("\u001d")
				  .append(34)
				  .append("\u0003")
				  .append(mkt.getFrame())
				  .append("\n");
				  mkt.setUpdated(false);
			}
		}
		return sb.toString();
	}

	public String getConnectionData() {

		StringBuilder sb = new StringBuilder();
		CompConnections conn	= null;

		Enumeration elements = connections.elements();
		while (elements.hasMoreElements()) {
			conn	= (CompConnections)elements.nextElement();
			if (conn.isUpdated()) {
				sb.append(4)
				  .append("\u0003")
				  .append(id)
				  .append("\u001d")
				  .append(34)
				  .append("\u0003")
				  .append(conn.getFrame())
				  .append("\n");
				  conn.setUpdated(false);
			}
		}
		return sb.toString();
	}

	public String getMetaData() {
		StringBuilder sb = new StringBuilder();
		if (isXml) {
			sb.append(2)
			  .append("\u0003")
			  .append(id)
			  .append("\u001d")
			  .append(34)
			  .append("\u0003")
			  .append(xml)
			  .append("\n");
			  return sb.toString();
		} else {
			return "";
		}
	}

	public String getComponentData () {
		StringBuilder sb = new StringBuilder();
		if (isMaxHeap) {
			sb.append("\u0019")
			  .append('A')
			  .append(maxHeap);
			isMaxHeap	= false;
		}
		if (isFrameReceived) {
			sb.append("\u0019")
			  .append('B')
			  .append(frameReceived);
			isFrameReceived = false;
		}
		if (isHeapAlloc) {
			sb.append("\u0019")
			  .append('C')
			  .append(heapAlloc);
			isHeapAlloc = false;
		}
		if (isHeapUtil) {
			sb.append("\u0019")
			  .append('D')
			  .append(heapUtil);
			isHeapUtil = false;
		}
		if (isInQueueSize) {
			sb.append("\u0019")
			  .append('E')
			  .append(inQueueSize);
			isInQueueSize = false;
		}
		if (isNoClients) {
			sb.append("\u0019")
			  .append('F')
			  .append(noClients);
			isNoClients = false;
		}
		if (isOutQueueSize) {
			sb.append("\u0019")
			  .append('G')
			  .append(outQueueSize);
			isOutQueueSize = false;
		}
		if (isNoOfSCMs) {
			sb.append("\u0019")
			  .append('I')
			  .append(noOfSCMs);
			isNoOfSCMs	= false;
		}
		if(isNoOfTWs)
		{
			sb.append("\u0019")
				.append('J')
				.append(noOfTWs);
			isNoOfTWs	= false;
		}
		if (isNoOfPelrivoNet) {
			sb.append("\u0019")
			  .append('O')
			  .append(noOfPelrivoNet);	
			isNoOfPelrivoNet	= false;
		}
		if (isNoOfOMSDCs) {
			sb.append("\u0019")
			  .append('Q')
			  .append(noOfOMSDCs);
			isNoOfOMSDCs	= false;
		}
		if (isNoOfProPlus) {
			sb.append("\u0019")
			  .append('R')
			  .append(noOfProPlus);
			isNoOfProPlus	= false;
		}		
		if (isNoOfOtherUsers) {
			sb.append("\u0019")
			  .append('P')
			  .append(noOfOtherUsers);
			isNoOfOtherUsers	= false;
		}
		
		StringBuilder sbHeader = new StringBuilder();
		if(sb.length() > 1)
		{
			sbHeader.append(3)
					.append("\u0003")
					.append(id)
					.append("\u001d")
					.append(34)
					.append("\u0003")
					.append(sb.toString())
					.append("\n");
		}
		sb = null;
		return sbHeader.toString();
	}

	public void setMetaToBeSent (boolean set) {
		isXml = set;
	}

	public void setConnectionInfo (String ip, int port, int type, int status) {
		String key = ip + port + type;
		CompConnections cc = (CompConnections)connections.get(key);
		if (cc == null) {
			cc = new CompConnections(ip, port, type, status);
			cc.setUpdated(true);
			connections.put(key, cc);
		} else {
			if (cc.getType() != type) {
				cc.setType(type);
				cc.setUpdated(true);
			}
			if (cc.getStatus() != status) {
				cc.setStatus(status);
				cc.setUpdated(true);
			}
		}
		key	= null;
	}

	public void setConnectionInfo (String ip, int port, int type, int status, String serverName) {
		String key = ip + port + type;
		CompConnections cc = (CompConnections)connections.get(key);
		if (cc == null) {
			cc = new CompConnections(ip, port, type, status);
			cc.setServerName(serverName);
			cc.setUpdated(true);
			connections.put(key, cc);
		} else {
			if (cc.getType() != type) {
				cc.setType(type);
				cc.setUpdated(true);
			}
			if (cc.getStatus() != status) {
				cc.setStatus(status);
				cc.setUpdated(true);
			}
			if(!cc.getServerName().equalsIgnoreCase(serverName))
			{
				cc.setServerName(serverName);
				cc.setUpdated(true);
			}
		}
	}
	
	public void setMktInfo (String exchange, int marketStatus, int noOfTrades) {
		MktStatusObj mkt = (MktStatusObj)markets.get(exchange);
		if (mkt == null) {
			mkt = new MktStatusObj(exchange, marketStatus, noOfTrades);
			mkt.setUpdated(true);
			markets.put(exchange, mkt);
		} else {
			if (mkt.getMktStatus() != marketStatus) {
				mkt.setMktStatus(marketStatus);
				mkt.setUpdated(true);

			}
			if (mkt.getNoOfTrades() != noOfTrades) {
				mkt.setNoOfTrades(noOfTrades);
				mkt.setUpdated(true);
			}
		}
	}

	public void processCompData (String data) {
		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;
		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");
		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;
			char tag = arrKeyValue[i].charAt(0);
			switch (tag) {
			case 'A' : maxHeap = arrKeyValue[i].substring(1); isMaxHeap = true; break;
			case 'B' : frameReceived = getInt(arrKeyValue[i].substring(1));  isFrameReceived = true; break;
			case 'C' : heapAlloc = arrKeyValue[i].substring(1); isHeapAlloc = true; break;
			case 'D' : heapUtil = arrKeyValue[i].substring(1); isHeapUtil = true; break;
			case 'E' : inQueueSize = getInt(arrKeyValue[i].substring(1)); isInQueueSize = true; break;
			case 'F' : noClients = getInt(arrKeyValue[i].substring(1)); isNoClients = true; break;
			case 'G' : outQueueSize = getInt(arrKeyValue[i].substring(1)); isOutQueueSize = true; break;
			case 'H' : ip = arrKeyValue[i].substring(1); break;
			case 'I' : noOfSCMs = getInt(arrKeyValue[i].substring(1)); isNoOfSCMs = true; break;
			case 'J' : noOfTWs= getInt(arrKeyValue[i].substring(1)); isNoOfTWs = true; break;
			case 'K' : type = getInt(arrKeyValue[i].substring(1)); break;
			case 'M' : version = arrKeyValue[i].substring(1); isVersion = true; break;
			case 'N' : buildDate = arrKeyValue[i].substring(1); isBuildDate = true; break;
			case 'O' : noOfPelrivoNet = getInt(arrKeyValue[i].substring(1)); isNoOfPelrivoNet = true; break;
			case 'P' : noOfOtherUsers = getInt(arrKeyValue[i].substring(1)); isNoOfOtherUsers = true; break;
			case 'Q' : noOfOMSDCs = getInt(arrKeyValue[i].substring(1)); isNoOfOMSDCs = true; break;
			case 'R' : noOfProPlus = getInt(arrKeyValue[i].substring(1)); isNoOfProPlus = true; break;
			}
		}
	}

	public void processConnData (String data) {
		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;
		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");
		CompConnections tmpConn = new CompConnections();
		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;
			char tag = arrKeyValue[i].charAt(0);
			switch (tag) {
			case 'A' : tmpConn.setIp(arrKeyValue[i].substring(1)); break;
			case 'B' : tmpConn.setPort(getInt(arrKeyValue[i].substring(1))); break;
			case 'C' : tmpConn.setType(getInt(arrKeyValue[i].substring(1))); break;
			case 'D' : tmpConn.setStatus(getInt(arrKeyValue[i].substring(1))); break;
			case 'E' : tmpConn.setServerName(arrKeyValue[i].substring(1)); break;
			}
		}
		tmpConn.setUpdated(true);
		CompConnections conn = (CompConnections)connections.put(tmpConn.getIp() + tmpConn.getPort() + tmpConn.getType(), tmpConn);
		if (conn != null)
			conn	= null;
	}

	public void processMktsData (String data) {
		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;
		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");
		MktStatusObj tmpMarket = new MktStatusObj();
		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;
			char tag = arrKeyValue[i].charAt(0);
			switch (tag) {
			case 'A' : tmpMarket.setExchange(arrKeyValue[i].substring(1)); break;
			case 'B' : tmpMarket.setMktStatus(getInt(arrKeyValue[i].substring(1))); break;
			case 'C' : tmpMarket.setNoOfTrades(getInt(arrKeyValue[i].substring(1))); break;
			case 'D' : tmpMarket.setNoOfTradesDB(getInt(arrKeyValue[i].substring(1))); break;
			}
		}
		tmpMarket.setUpdated(true);
		MktStatusObj market = (MktStatusObj)markets.put(tmpMarket.getExchange(), tmpMarket);
		if (market != null)
			market = null;
	}

	public void resetAll () {
		isXml = true;
		isMaxHeap = true;
		isFrameReceived = true;
		isHeapAlloc = true;
		isHeapUtil = true;
		isInQueueSize = true;
		isNoClients = true;
		isOutQueueSize = true;
		isNoOfSCMs = true;
		isNoOfPelrivoNet = true;
		isNoOfOMSDCs = true;
		isNoOfProPlus = true;
		isNoOfOtherUsers = true;
		isNoOfTWs = true;

		CompConnections conn = null;
		Enumeration elements = connections.elements();
		while (elements.hasMoreElements()) {
			conn = (CompConnections)elements.nextElement();
			conn.setUpdated(true);
		}
		conn = null;
		elements = null;
		MktStatusObj mkt = null;
		elements = markets.elements();
		while (elements.hasMoreElements()) {
			mkt = (MktStatusObj)elements.nextElement();
			mkt.resetStatus();
		}
		mkt = null;
		elements = null;
		if (terminal != null)
			terminal.reset();
		if (computer != null)
			computer.reset();
	}

	public String getInitialData () {
		StringBuilder sb = new StringBuilder();
		if (isXml) {
			sb.append(3)				// Frame type
			  .append("\u0003")
			  .append(id)				// Component ID
			  .append("\u001d")
			  .append(34)
			  .append("\u0003")
			  .append("\u0019")
			  .append('H')
			  .append(ip)					// IP
			  .append("\u0019")
			  .append('K')
			  .append(type)				// Component type
			  .append("\u0019")
			  .append('L')
			  .append(mainCMID)
			  .append("\u0019")
			  .append('M')
			  .append(version)				// Version
			  .append("\u0019")
			  .append('N')
			  .append(buildDate)			// Build date
			  .append("\n");
			return sb.toString();
		} else {
			return "";
		}
	}
	
	//Convert string to integer
	private int getInt (String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("Component [")
		  .append(id)
		  .append("]")
		  .append("\n------------------------")
		  .append("\n\tIP\t\t")
		  .append(ip)
		  .append("\n\tMachine name\t")
		  .append(machineName)
		  .append("\n\tMax heap\t")
		  .append(maxHeap)
		  .append("\n\tHeap alloc.\t")
		  .append(heapAlloc)
		  .append("\n\tHeap util.\t")
		  .append(heapUtil)
		  .append("\n\tNo. cliets\t")
		  .append(noClients)
		  .append("\n\tIn queue\t")
		  .append(inQueueSize)
		  .append("\n\tOut queue\t")
		  .append(outQueueSize)
		  .append("\n\tFrame rece.\t")
		  .append(frameReceived)
		  .append("\n\tConnection(s)\n\t\t");
		CompConnections conn = null;
		Enumeration elements = connections.elements();
		while (elements.hasMoreElements()) {
			conn = (CompConnections)elements.nextElement();
			sb.append(conn.toString())
			  .append("\n\t\t");
		}
		sb.append("\n\tMarket(s)\n\t\t");
		MktStatusObj mkt = null;
		elements = markets.elements();
		while (elements.hasMoreElements()) {
			mkt = (MktStatusObj)elements.nextElement();
			sb.append(mkt.toString())
			  .append("\n\t\t");
		}
		
		if(computer != null){
		sb.append(computer.toString());
		}

		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Returns a reference to the terminal data, creating it if needed
	 * @return the terminal data of this component
	 */
	public TerminalData getTerminal(){
		if(terminal == null){
			terminal = new TerminalData();
		}
		return terminal;
	}
	
	public void setComponentDownStatus() {
		componentDown = true;
	}

	public boolean isComponentDown() {
		return componentDown;
	}
	
	public String getStatus() {
		if (componentDown) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(3)
				.append("\u0003")
				.append(id)
				.append("\u001d")
				.append(34)
				.append("\u0003")
				.append("I")
				.append('1')
				.append("\n");
				return buffer.toString();
		} else {
			return "";
		}
	}

	public void processTermData(String data){
		if(terminal == null)
			terminal = new TerminalData();

		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;

		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");

		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;
			char tag = arrKeyValue[i].charAt(0);
			switch(tag){

			case 'A': terminal.setDb(getInt(arrKeyValue[i].substring(1))); break;
			case 'B': terminal.setDtm(getInt(arrKeyValue[i].substring(1))); break;
			case 'C': terminal.setDtmIp(arrKeyValue[i].substring(1)); break;
			case 'D': terminal.setNoOfScms(getInt(arrKeyValue[i].substring(1))); break;
			case 'E': terminal.setNoOfTWs(getInt(arrKeyValue[i].substring(1))); break;
			case 'F': terminal.setScmList(arrKeyValue[i].substring(1)); break;
			case 'G': terminal.setTwList(arrKeyValue[i].substring(1)); break;
			}
		}

	}
	
	public String getTerminalData(){
		StringBuilder sb = new StringBuilder();
		if(terminal != null){
			String termData = terminal.getFrame();
			if(termData != null && termData.length() > 1){
				sb.append(6)	// Frame type for terminal data
				  .append("\u0003")
				  .append(id)				// Component ID
				  .append("\u001d")
				  .append(34)
				  .append("\u0003")
				  .append(termData)
				  .append("\n");
			}
		}

		return sb.toString();
	}

	public String getMainCMID() {
		return mainCMID;
	}

	public void setMainCMID(String mainCMID) {
		this.mainCMID = mainCMID;
	}

	public String getComputerData() {
		StringBuilder sb = new StringBuilder();
		CPU[] cpus = null;
		HDD[] hdds = null;

		if(computer != null){

			String frame = computer.getComputerData();
			if(frame != null && frame.length() > 1){
				sb.append(7)
				  .append("\u0003")
				  .append(id)
				  .append("\u001d")
				  .append(34)
				  .append("\u0003")
				  .append(frame)
				  .append("\n");
			}

			frame = null;

			cpus = computer.getCpu();
			if( cpus != null){

				for(int index = 0; index < cpus.length;index++){
					if(cpus[index] != null){
						frame = cpus[index].getCPUFrame();
						if(frame != null && frame.length() > 1){
							sb.append(9)
							  .append("\u0003")
							  .append(id)
							  .append("\u001d")
							  .append(34)
							  .append("\u0003")
							  .append("\u0019")
							  .append('A')
							  .append(index)
							  .append(frame)
							  .append("\n");
						}
						frame = null;
					}
				}
			}
			cpus = null;

			hdds = computer.getHdd();
			if(hdds != null){
				for(int index = 0; index < hdds.length;index++){
					if(hdds[index] != null){
						frame = hdds[index].getHDDFrame();
						if(frame != null && frame.length() > 1){
							sb.append(8)
							  .append("\u0003")
							  .append(id)
							  .append("\u001d")
							  .append(34)
							  .append("\u0003")
							  .append("\u0019")
							  .append('E')
							  .append(index)
							  .append(frame)
							  .append("\n");
						}
						frame = null;
					}
				}
			}
			hdds = null;
		}
		return sb.toString();
	}

	public void setComputer(ComputerData localComputer) {
		this.computer = localComputer;
	}

	public void processComputerData(String data){

		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;

		String ip                = null;
		String osName            = null;
		int cpuCount             = -1;
		int hddCount             = -1;
		int totalMemory          = -1;
		int freeMemory           = -1;

		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");

		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;

			char tag = arrKeyValue[i].charAt(0);
			switch(tag){
				case 'A' : osName= arrKeyValue[i].substring(1); break;
				case 'B' : hddCount = getInt(arrKeyValue[i].substring(1)); break;
				case 'C' : cpuCount = getInt(arrKeyValue[i].substring(1)); break;
				case 'D' : totalMemory = getInt(arrKeyValue[i].substring(1)); break;
				case 'E' : freeMemory = getInt(arrKeyValue[i].substring(1)); break;
			}
		}

		if(computer == null){
			if(totalMemory != -1 && osName != null && cpuCount != -1 && hddCount != -1 ){
				computer = new ComputerData(this.ip, totalMemory, osName, cpuCount, hddCount);
				computer.setFreeMemory(freeMemory);
			}
		} else {
			computer.setFreeMemory(freeMemory);
		}

	}

	public void processCPUData(String data){
			String[] key2Values = data.split("\u001d");
			DataDisintegrator di = new DataDisintegrator("\u0003");
			if (key2Values.length <= 1)
				return;

			int cpuID = -1;
			String cpuSpeed = null;
			float cpuLoad = -1;

			di.setData(key2Values[1]);
			String[] arrKeyValue = di.getData().split("\u0019");

			for (int i = 0; i < arrKeyValue.length; i++) {
				if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
					continue;

				char tag = arrKeyValue[i].charAt(0);
				switch(tag){
					case 'A' : cpuID = getInt(arrKeyValue[i].substring(1)); break;
					case 'B' : cpuSpeed = arrKeyValue[i].substring(1); break;
					case 'C' : cpuLoad = getFloat(arrKeyValue[i].substring(1)); break;
				}
			}

			if(computer != null){
				if(cpuID != -1 && cpuSpeed != null){
					computer.setCpu(cpuID, cpuSpeed);
				}
				if(cpuID != -1 && cpuLoad != -1){
					computer.setCPULoad(cpuID, cpuLoad);
				}
			}
	}

	private float getFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void processHDDData(String data){
		String[] key2Values = data.split("\u001d");
		DataDisintegrator di = new DataDisintegrator("\u0003");
		if (key2Values.length <= 1)
			return;

		int hddID = -1;
		String hddDrive = null;
		String hddLabel = "";
		double hddCapacity = -1;
		double hddFreeSpace = -1;

		di.setData(key2Values[1]);
		String[] arrKeyValue = di.getData().split("\u0019");

		for (int i = 0; i < arrKeyValue.length; i++) {
			if (arrKeyValue[i] == null || arrKeyValue[i].length() <= 1)
				continue;

			char tag = arrKeyValue[i].charAt(0);
			switch(tag){
				case 'A' : hddDrive = arrKeyValue[i].substring(1); break;
				case 'B' : hddLabel = arrKeyValue[i].substring(1); break;
				case 'C' : hddCapacity = getDouble(arrKeyValue[i].substring(1)); break;
				case 'D' : hddFreeSpace = getDouble(arrKeyValue[i].substring(1)); break;
				case 'E' : hddID = getInt(arrKeyValue[i].substring(1)); break;
			}
		}

		if( computer != null){
			if(hddID != -1 && hddDrive != null && hddLabel != null && hddCapacity != -1){
				computer.setHdd(hddID, hddDrive, hddLabel, hddCapacity);
			}
			if(hddID != -1 && hddFreeSpace != -1){
				computer.setHddFreeSpace(hddID, hddFreeSpace);
			}
		}

	}

	private double getDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void setDBMktInfo(String exchange, int noOfTrades){

		MktStatusObj mkt = (MktStatusObj)markets.get(exchange);

		if (mkt != null) {
			if(mkt.getNoOfTradesDB() != noOfTrades){
				mkt.setNoOfTradesDB(noOfTrades);
				mkt.setUpdated(true);
			}
		}

	}

	public void setMetaSent(boolean metaSent) {
		this.isMetaSent = metaSent;
	}

}
