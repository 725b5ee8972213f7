package com.pelrivo.regional.xremote.remote.fileData;

import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Joiner {
    public static void join(RemoteFileDataImpl[] chunks, String fileName, int chunkSize) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
        raf.setLength(0);

        for (int i = 0; i < chunks.length; i++) {
            RemoteFileDataImpl remoteFileData = chunks[i];
            byte[] data = remoteFileData.getBody();
            int offset = remoteFileData.getPartId() * chunkSize;
            raf.seek(offset);
            raf.write(data);
        }
        raf.close();
    }

}
