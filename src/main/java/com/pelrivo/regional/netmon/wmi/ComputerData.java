/*
 * Aggregates one computer's name, address, memory figures, processors and disks, and tracks error
 * state for them. The CPU and HDD arrays are sized at construction but start with empty slots that
 * setCpu and setHdd fill; methods that walk or index them expect those slots to be filled. Like
 * its children, it keeps a changed mark per field. getComputerData emits and clears the marked
 * fields, and reset re-marks every field here and in each child so a full snapshot follows.
 */
package com.pelrivo.regional.netmon.wmi;

public class ComputerData {
	private String name;
    private String ip;		
    private int memory;		
    private int freeMemory;
    private float avgCPULoad;
    
    private CPU[] cpu;
    private HDD[] hdd;
    
    private long nextErrorTime;
    
    private boolean onError;
    
    private boolean memError;
    private int memErrorLevel;
    
    private boolean hddError;
       
    private boolean cpuError;
    private int cpuErrorCounter;
    
    private boolean queryByIP;
    
    private boolean isIp;	
    private boolean isName;
    private boolean isTotalMemory;
    private boolean isNoCPUs;
    private boolean isNoHDDs;
    private boolean isFreeMem;
    /**
     * Constructor
     * @param ip
     * @param memory
     * @param name
     * @param CPUs
     * @param HDDs
     */
    public ComputerData(final String ip, final int memory, final String name, final int CPUs, final int HDDs) {
    	this.ip = ip;
    	this.isIp = true;
        this.memory = memory;
        this.isTotalMemory = true;
        this.name = name;
        this.isName = true;
        this.cpu = new CPU[CPUs];
        this.isNoCPUs = true;
        this.hdd = new HDD[HDDs];
        this.isNoHDDs = true;
    }
    
    public void clearError() {
         nextErrorTime = System.currentTimeMillis() + 1120;
    }

    /**
     * Returns the live array, so callers see and change the same CPU objects this instance holds.
     */
    public CPU[] getCpu() {
		return cpu;
	}

	public void setCpu(final int index, final String cpuSpeed) {
		this.cpu[index] = new CPU(this, cpuSpeed);
	}

	public int getFreeMemory() {
		return freeMemory;
	}
	
	public void setFreeMemory(final int freeMemory) {		
		if(this.freeMemory != freeMemory) {
			this.freeMemory = freeMemory;
			this.isFreeMem = true;
		}
	}
	
	/**
	 * Stores one CPU's load and averages all slots only when the last index is written, so the
	 * average reflects a round once its last CPU is set. Example: two CPUs with loads 20 and 35;
	 * writing index 1 gives 55 / 2 = 27.5.
	 */
	public void setCPULoad(final int index, final float load) {
		cpu[index].setLoad(load);
		if(index == (cpu.length-1)) {
            float cpuload = 0;
            for(int i=0; i<cpu.length; i++) {
                cpuload +=cpu[i].getLoad();
            }
            setAvgCPULoad(cpuload / cpu.length);
        }
	}

	public float getAvgCPULoad() {
		return avgCPULoad;
	}

	/**
	 * Truncates toward zero to one decimal place: 37.26 becomes 372.6, then 372, then 37.2. The
	 * average has no changed mark, and getComputerData does not emit it.
	 */
	public void setAvgCPULoad(final float avgCPULoad) {
		this.avgCPULoad = (int)(avgCPULoad*10) / 10.0f;		
	}
		
	public void resetCPUErrorCounter() {
		cpuErrorCounter = 0;		
	}
	
	public void incCPUErrorCounter() {
		cpuErrorCounter++;
	}

	public int getCPUErrorCounter() {
		return cpuErrorCounter;
	}

	public boolean isQueryByIP() {
		return queryByIP;
	}

	public void setQueryByIP(final boolean queryByIP) {
		this.queryByIP = queryByIP;
	}

	/**
	 * Marks a memory error only when the level changes, so repeating the current level leaves
	 * memError as it is. clearMemError resets the level to 0, so the next nonzero level marks the
	 * error again.
	 */
	public void setMemError(final int level) {
		if(memErrorLevel != level) {
			memError = true;
			memErrorLevel = level;
		}
	}
	
	public void clearMemError() {
		memError = false;
		memErrorLevel = 0;			
	}
	
	public HDD[] getHdd() {
		return hdd;
	}

	public void setHdd(final int index, final String drive, final String name, final double capacity) {
		this.hdd[index] = new HDD(this, drive, name, capacity);
	}
	
	
	/**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip the ip to set
     */
    public void setIp(final String ip) {
        this.ip = ip;
    }

    /**
	 * @return the memory
	 */
	public int getMemory() {
		return memory;
	}

	/**
	 * @param memory the memory to set
	 */
	public void setMemory(final int memory) {
		this.memory = memory;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}
	
	
    /**
     * @return the onError
     */
    public boolean isOnError() {
        return onError;
    }

    /**
     * @param onError the onError to set
     */
    public void setOnError(final boolean onError) {
        this.onError = onError;
    }

    public boolean isCpuError() {
        return cpuError;
    }

    public boolean isHddError() {
        return hddError;
    }
        
    /**
     * Clears only the chosen disk's own error state; the aggregate hddError flag is cleared
     * separately by clearHddErrors.
     */
    public void clearHddError(final int index) {
    	hdd[index].clearError();
    }
    
    public void clearHddErrors() {
    	hddError = false;
    }
    
    public boolean isMemError() {
        return memError;
    }
    
    public void clearCPUError(final int index) {
    	cpu[index].clearError();
    }
    
    public void clearCpuErrors() {
    	cpuError = false;
    }
    
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
				
		sb.append("\n\tPC");
		sb.append("\n\t\tNo. of CPU(s)\t");
		sb.append(cpu.length);
		sb.append("\n\t\tNo. of HDD(s)\t");
		sb.append(hdd.length);
		
		return sb.toString();
	}
	
	/**
	 * Builds one COM element with fixed attribute ids: 100 for memory and 101 for free memory.
	 * Each disk gets 140 plus its index, so the third disk is 142. The CPU average gets 130, and
	 * each CPU gets 131 plus its index, so the second CPU, labelled CPU 2, is 132. Every disk slot
	 * must be filled, since each one's drive is read.
	 */
	public String toXML() {
        String xmlStr = "";
        xmlStr = "<COM de='" + name + "' id='COM:" + ip + "' type='DTMGR'>" +  
        		
                "<att de='Memory' id='100' />" + 
                "<att de='Free Mem' id='101' />";
        
        String hddStr = "";
        for(int i=0; i<hdd.length; i++) {
            hddStr += "<att de='HDD " + hdd[i].getDrive()+ "' id='" + (140+i) + "' />";
        }
        String cpuStr = "";
        hddStr += "<att de='CPU (Avg)' id='130' />";
        for(int i=0; i<cpu.length; i++) {
            hddStr += "<att de='CPU " + (i + 1)+ "' id='" + (131+i) + "' />";
        }
      
        return xmlStr + cpuStr + hddStr + "</COM>";
    }
	
	/**
	 * Each emitted field is a separator character, a one-letter tag (A name, D total memory, E
	 * free memory, C CPU count, B disk count) and the value. Fields not marked since the last call
	 * are left out, so a call with nothing changed returns an empty string.
	 */
	public String getComputerData() {
        final StringBuilder sb = new StringBuilder();
        
        if(isName) {
            sb.append("\u0019");
            sb.append('A');
            sb.append(getName());        
            isName = false;
        }
        if(isTotalMemory) {
            sb.append("\u0019");
            sb.append('D');
            sb.append(getMemory());        
            isTotalMemory = false;
        }
        if(isFreeMem) {
            sb.append("\u0019");
            sb.append('E');
            sb.append(getFreeMemory());        
            isFreeMem = false;
        }
        if(isNoCPUs) {
            sb.append("\u0019");
            sb.append('C');
            sb.append(getCpu().length);        
            isNoCPUs = false;
        }
        if(isNoHDDs) {
            sb.append("\u0019");
            sb.append('B');
            sb.append(getHdd().length);        
            isNoHDDs = false;
        }
        
        return sb.toString();
    }

    
    /**
     * Null slots are skipped, so reset can be called before every CPU and disk has been set.
     */
    public void reset() {
        isFreeMem = true;	
        isName = true;
        isNoCPUs = true;
        isNoHDDs = true;
        isTotalMemory = true;
        isIp = true;
        
        if(cpu != null) {
            for(int i=0; i < cpu.length; i++) {
                if(cpu[i] != null) {
                    cpu[i].reset();
                }            
            }
        }
        if(hdd != null) {
            for(int i=0; i < hdd.length; i++) {
                if(hdd[i] != null) {
                    hdd[i].reset();
                }            
            }
        }
    }

    /**
     * Out-of-range indexes are ignored here, unlike the other indexed setters, which index the
     * array directly.
     */
    public void setHddFreeSpace(final int index, final double hddFreeSpace) {
        if(index >= 0 && index < hdd.length) {
            hdd[index].setFreeSpace(hddFreeSpace);
        }
    }

}
