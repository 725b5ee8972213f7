package com.pelrivo.regional.remote.fileData;

import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class RemoteFileDataStore {

	private static RemoteFileDataStore self;
	private Hashtable<String, RemoteFileDataImpl[]> chunckStore;

	private RemoteFileDataStore() {
		chunckStore = new Hashtable<String, RemoteFileDataImpl[]>();
	}

	public static RemoteFileDataStore getInstance() {
		if (self == null) {
			self = new RemoteFileDataStore();
		}
		return self;
	}

	public void add(RemoteFileDataImpl remoteFileData) {
		String key = remoteFileData.getFileId();
		RemoteFileDataImpl[] chuncks = chunckStore.get(key);
		if (chuncks == null) {
			chuncks = new RemoteFileDataImpl[remoteFileData.getNoOfChunks()];
			chunckStore.put(key, chuncks);
		}
		chuncks[remoteFileData.getPartId()] = remoteFileData;
		for (int i = 0; i < chuncks.length; i++) {
			if (chuncks[i] == null) {
				return;
			}
		}
		chunckStore.remove(key);
		try {
			// The file id comes from the remote side, so only its name is used and the file stays in the working folder.
			Joiner.join(chuncks, new File(key).getName(), 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
