/*
 * Holds one processor's speed and load and turns them into a delta frame. Setters mark a field as
 * changed only when its value differs. getCPUFrame writes just the marked fields and clears their
 * marks, and reset marks both again so the next frame carries everything.
 */
package com.pelrivo.regional.netmon.wmi;

public class CPU {
	private String speed;		
	private float load;			
	private int errorLevel;
	private int triggerLevel;
	
	private final ComputerData parent;
	
	private boolean isSpeed;
	private boolean isLoad;
	/**
     * Constructor
     * @param parent
     * @param speed
     */
	public CPU(final ComputerData parent, final String speed) {
		this.parent = parent;
		this.speed = speed;
		this.isSpeed = true;
	}
	
	public float getLoad() {
		return load;
	}

	public void setLoad(final float load) {		
		if(this.load != load) {
			this.load = load;
			this.isLoad = true;
		}
	}

	public void setSpeed(final String speed) {
		// The comparison ignores letter case, so a speed that differs only in case is not marked
		// for sending.
		if(!this.speed.equalsIgnoreCase(speed)) {
			this.speed = speed;
			this.isSpeed = true;
		}
	}
	
	public String getSpeed() {
		return speed;
	}
	
	public void clearError() {
		errorLevel = 0;
		triggerLevel = 0;	
	}

	public int getTriggerLevel() {
		return triggerLevel;
	}
	
	public void decTriggerLevel() {
		triggerLevel--;
	}
	
	public String getCPUFrame() {
        final StringBuilder sb = new StringBuilder();
        // Each field written is a separator character, a one-letter tag (B speed, C load) and the
        // value as text.
        if(isSpeed) {
            sb.append("\u0019");
            sb.append('B');
            sb.append(getSpeed());        
            isSpeed = false;
        }
        if(isLoad) {
            sb.append("\u0019");
            sb.append('C');
            sb.append(getLoad());        
            isLoad = false;
        }
        return sb.toString();
    }

    public void reset() {
        isLoad = true;
        isSpeed = true;
    }
}
