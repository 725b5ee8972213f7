/*
 * Runs a background thread that polls the local machine through the WMI COM object and keeps a
 * ComputerData snapshot up to date. The first poll builds the snapshot from a full query,
 * including CPU speeds and disk details, and passes it to NetMonConnectorNew. Later polls refresh
 * free memory, disk free space and CPU loads in that same object. stopService shares the object
 * lock with each poll, so the COM object is not released in the middle of one.
 */
package com.pelrivo.regional.netmon.wmi;

import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Settings;
import com.neva.COMClassObject;
import com.neva.COMException;
import com.neva.GUID;

/**
 * Query Computer details ...
 * 
 *
 */
public class HealthMon extends Thread {
    private static HealthMon instance   = null;
    private volatile boolean  active    = false;
    private IWMIQuery query             = null;
    private boolean  initialQuery       = false;
    private ComputerData computerData    = null;
	private long queryInterval		 	= 10000;
    
	/**
	 * Created on the first call, which also starts the polling thread from the constructor.
	 */
	public static HealthMon getInstance() {
        if(instance == null) {
            instance = new HealthMon();
        }
        return instance;
    }
    
    /**
     * Constructor
     */
    private HealthMon() {
        loadSettings();
        active = true;
        initialQuery = true;
        start();
    }
    
    private void loadSettings() {
    	if(!(Settings.isRemoteServer)){
        // The setting is read as seconds, so 30 gives a 30000 ms interval.
        queryInterval = Settings.getInt("WMI_QUERY_INTERVAL") * 1000;   
    	} else {
    		queryInterval = 15000 ;
    	}
    }
    
    @Override
    public void run() {
		while(active) {
            sleepThread(queryInterval); 
            queryComputer();            
        }
	}

    private synchronized void queryComputer() {
        // Checked again under the lock, so a poll that waited on stopService does not touch the
        // released COM object.
        if(!active) {
            return;
        }
        if(initialQuery) {
            queryInitialInfo();
            initialQuery = false;
        } else {
            queryInfo();
        }
    }
    
    private void queryInfo() {
        initCom();
        try {
            // The later query returns free memory on the first line and one load per CPU after it;
            // for example, three lines give two CPU loads.
            final String[] computerInfo = query.GetComputerInfo("127.0.0.1", false).split("\r\n");
            final String[] hddInfo = query.GetDiskInfo("127.0.0.1").split("\r\n");
            
            if(computerData == null) {
                initialQuery = true;            // Unable to initialize Computer Data.
                return;
            }
            if(computerInfo == null || hddInfo == null) {
                return;
            }
            
            computerData.setFreeMemory(Integer.parseInt(computerInfo[0]));
            for(int i=0; i <hddInfo.length && i < computerData.getHdd().length; i++) {
                final String[] hddData = hddInfo[i].split("\t");
                // Field 3 of each tab-separated disk line is the free space, truncated to two
                // decimals: 12.345 times 100 is 1234.5, cast to 1234, then divided to 12.34.
                computerData.getHdd()[i].setFreeSpace((int)(Double.parseDouble(hddData[3]) * 100) / 1/ 100.0);
            }
            for(int i=0; i < computerInfo.length - 1; i++) {
                computerData.setCPULoad(i, Integer.parseInt(computerInfo[i + 1]));
            }
            computerData.setOnError(false);
        } catch (COMException e) {            
            e.printStackTrace();
        }
    }
    
    private void queryInitialInfo() { 
        initCom();
        try {
            // Computer info: name, free memory, total memory, then speed/load pairs per CPU
            final String[] computerInfo = query.GetComputerInfo("127.0.0.1", true).split("\r\n");
            final String[] hddInfo = query.GetDiskInfo("127.0.0.1").split("\r\n");
            // The CPU count is the lines after the first three divided by two. Seven lines give
            // two CPUs, with speeds at 3 and 5 and loads at 4 and 6.
            computerData = new ComputerData(Settings.componentIP, Integer.parseInt(computerInfo[2]), computerInfo[0], (computerInfo.length-3)/2, hddInfo.length);
            computerData.setFreeMemory(Integer.parseInt(computerInfo[1]));
            for(int i=0; i <hddInfo.length; i++) {
                final String[] hddData = hddInfo[i].split("\t");
                // Disk lines carry drive, name, capacity and free space in tab-separated fields 0
                // to 3; capacity gets the same two-decimal truncation as free space.
                computerData.setHdd(i, hddData[0], hddData[1], (int)(Double.parseDouble(hddData[2]) * 100) / 1/ 100.0);
                computerData.getHdd()[i].setFreeSpace((int)(Double.parseDouble(hddData[3]) * 100) / 1/ 100.0);
            }
            for(int i=0; i < ((computerInfo.length - 3)/2); i++) {
                computerData.setCpu(i, computerInfo[(i*2) + 3]);
                computerData.setCPULoad(i, Integer.parseInt(computerInfo[(i*2) + 4]));
            }

            NetMonConnectorNew.getInstance().setLocalComputer(computerData);
        } catch (COMException e) {            
            e.printStackTrace();
        }
        
    }
    
    public void initCom() {
        try {
            // An object left from an earlier poll is released and COM uninitialized before a fresh
            // initialize and create, so each poll starts from a new instance. Any failure is only
            // printed.
            if(query != null) {
                query.Release();
                COMClassObject.CoUninitialize();
                query = null;
            }
            COMClassObject.CoInitialize();
            final GUID guid = GUID.CLSIDFromProgID("WMIInterface.WMIQuery");
            query = new IWMIQuery();
            query.CoCreateInstance(guid, 1);     // in-process server
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
    
    public synchronized void stopService() {
        active = false;
        try {
            query.Release();
            COMClassObject.CoUninitialize();
            query = null;
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
        
    private void sleepThread(final long mills) {
        try {
            // An interrupt only cuts this sleep short; the loop keeps running until active is
            // false.
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    } 

    public ComputerData getComputer() {
        return computerData;
    }
    
}
