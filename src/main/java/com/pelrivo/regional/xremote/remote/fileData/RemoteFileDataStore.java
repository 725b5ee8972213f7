package com.pelrivo.regional.xremote.remote.fileData;

import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class RemoteFileDataStore {
    private static RemoteFileDataStore self = null;
    private Hashtable<String, RemoteFileDataImpl[]> chunckStore = new Hashtable<String, RemoteFileDataImpl[]>();

    private RemoteFileDataStore() {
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
        if (chuncks == null || chuncks.length != remoteFileData.getNoOfChunks()) {
            chuncks = new RemoteFileDataImpl[remoteFileData.getNoOfChunks()];
            chunckStore.put(key, chuncks);
        }
        chuncks[remoteFileData.getPartId()] = remoteFileData;
        //now checking if all chunks received
        for (int i = 0; i < chuncks.length; i++) {
            if (chuncks[i] == null)
                return;
        }
        //now all chunks are received
        chunckStore.remove(key);
        try {
            // The file id comes from the remote side, so only its name is used and the file stays in the working folder.
            Joiner.join(chuncks, new File(key).getName(), 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
