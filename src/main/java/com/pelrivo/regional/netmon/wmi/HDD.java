/*
 * Holds one disk's drive, name, capacity and free space, plus an error level with a countdown
 * trigger. Changes are tracked per field, so getHDDFrame sends only the fields marked since the
 * last frame, and reset marks all four again.
 */
package com.pelrivo.regional.netmon.wmi;

public class HDD {
	private String drive;		
	private double capacity;		
	private double freeSpace;		
	private String name;			
    
    private boolean onError;
    private int errorLevel;
    private int triggerLevel;
    
    private final ComputerData parent;
    
    private boolean isName;
    private boolean isCapacity;
    private boolean isFreeSpace;
    private boolean isDrive;
    /**
     * @param parent
     * @param drive
     * @param name
     * @param capacity
     */
    public HDD(final ComputerData parent, final String drive, final String name, final double capacity) {
    	this.parent = parent;
        this.capacity = capacity;
        this.isCapacity = true;
        this.name = name;
        this.isName = true;
        this.drive = drive;
        this.isDrive = true;
    }
    
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the capacity
	 */
	public double getCapacity() {
		return capacity;
	}
	
	public String getDrive() {
		return drive;
	}
	
	public double getFreeSpace() {
		return freeSpace;
	}
	
	/**
	 * Only a differing value is marked; repeating the stored free space adds nothing to the next
	 * frame.
	 */
	public void setFreeSpace(final double freeSpace) {
		if(this.freeSpace != freeSpace) {
			this.freeSpace = freeSpace;
			this.isFreeSpace = true;
		}
	}
	
	public boolean isOnError() {
		return onError;
	}
	
	public int getErrorLevel() {
		return errorLevel;
	}
	
	/**
	 * Starts the trigger countdown at the error level. decTriggerLevel lowers it by one per call
	 * with no floor, and clearError returns both to 0 and drops onError.
	 */
	public void setErrorLevel(final int errorLevel) {
		this.errorLevel = errorLevel;
		triggerLevel = errorLevel;
		onError = true;
	}
	
	public void clearError() {
		errorLevel = 0;
		triggerLevel = 0;
        onError = false;   
	}

	
	public int getTriggerLevel() {
		return triggerLevel;
	}
	
	public void decTriggerLevel() {
		triggerLevel--;
	}
	
	/**
	 * Tags are A drive, B name, C capacity and D free space, each after a separator character. The
	 * same letters carry other fields in the CPU and computer frames, so a reader must know which
	 * component a frame belongs to.
	 */
	public String getHDDFrame() {
        final StringBuilder sb = new StringBuilder();
        if(isDrive) {
            sb.append("\u0019");
            sb.append('A');
            sb.append(getDrive());        
            isDrive = false;
        }
        if(isName) {
            sb.append("\u0019");
            sb.append('B');
            sb.append(getName());        
            isName = false;
        }
        if(isCapacity) {
            sb.append("\u0019");
            sb.append('C');
            sb.append(getCapacity());        
            isCapacity = false;
        }
        if(isFreeSpace) {
            sb.append("\u0019");
            sb.append('D');
            sb.append(getFreeSpace());        
            isFreeSpace = false;
        }
        return sb.toString();
    }

    public void reset() {
        isCapacity = true;
        isFreeSpace = true;
        isName = true;
        isDrive = true;
    }
}
