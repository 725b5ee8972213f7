package com.pelrivo.regional.xremote.remote.fileData;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class RemoteFileDataPusher extends Thread {
    private static RemoteFileDataPusher self = null;
    private static int fileId = 1;
    // run() polls this list while other threads add to it.
    List<FileDataRequest> files = Collections.synchronizedList(new ArrayList<FileDataRequest>());
    private Hashtable<String, List<RemoteFileDataImpl>> chunkStore = new Hashtable<String, List<RemoteFileDataImpl>>();

    private RemoteFileDataPusher() {
        start();
    }

    public static RemoteFileDataPusher getInstance() {
        if (self == null)
            self = new RemoteFileDataPusher();
        return self;
    }

    public void add(FileDataRequest fileData) {
        files.add(fileData);
    }


    @Override
    public void run() {
        while (true) {
            if (files.size() > 0) {
                processFileRequest(files.remove(0));
            }
        }
    }

    private void processFileRequest(FileDataRequest fileDataRequest) {
        try {
            byte[] fileData = readFile(fileDataRequest.getFileName());
            File delFile = new File(fileDataRequest.getFileName());
            delFile.delete();

            String fileId = getUniqueId();
            List<RemoteFileDataImpl> fileChunks = Splitter.spiltFile(fileData, fileDataRequest.getFileName(),
                    fileDataRequest.getDepth(), 1024, fileDataRequest.getRemoteMessageId(), fileDataRequest.getRemoteClientId());
            chunkStore.put(fileId, fileChunks);
            sendList(fileChunks);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendList(List<RemoteFileDataImpl> fileChunks) {
        for (int i = 0; i < fileChunks.size(); i++) {
            RemoteFileDataImpl remoteFileData = fileChunks.get(i);
            ToServer.getBacklogRequestQueue().add(remoteFileData.getframe());
        }
    }

    private String getUniqueId() {
        return String.valueOf(fileId++);
    }


    private byte[] readFile(String sPath) throws IOException {

        FileInputStream fin = new FileInputStream(sPath);
        int filesize = fin.available();
        byte[] data = new byte[filesize];
        filesize = fin.read(data);
        fin.close();
        fin = null;

        return data;
    }

}
