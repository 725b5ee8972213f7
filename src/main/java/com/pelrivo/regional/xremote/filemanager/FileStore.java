/*
 * Thread subclass whose init and run methods both do nothing.
 */
package com.pelrivo.regional.xremote.filemanager;

public class FileStore extends Thread {

	public void init() {
	}

	@Override
	public void run() {
	}

}
