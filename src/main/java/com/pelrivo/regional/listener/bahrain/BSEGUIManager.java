/*
 * GUI thread: an init failure is ignored, then after show() the heap and client figures are
 * refreshed every five seconds without end.
 */
package com.pelrivo.regional.listener.bahrain;

import com.pelrivo.regional.listener.GUIManager;
import com.pelrivo.regional.system.ThreadCounter;

public class BSEGUIManager extends GUIManager{

	public BSEGUIManager() {
		super();
	}
	
	public BSEGUIManager(int connections){
		super(connections, "PELRIVO");
	}

	public void run (){
		ThreadCounter.count ++;
		try{
			init();
		}catch(Exception ex){}
		show();
		while (true){
			setHeap();
			setClients();
			sleepThread(5000);
		}
	}

	private void sleepThread (int i){
		try {
			Thread.sleep(i);
		}catch(Exception ex){}
	}

}
