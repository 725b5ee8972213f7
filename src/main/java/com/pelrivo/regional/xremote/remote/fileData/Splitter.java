package com.pelrivo.regional.xremote.remote.fileData;

import com.pelrivo.regional.xremote.remote.RemoteFileDataImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Splitter {

    public static List<RemoteFileDataImpl> spiltFile(byte[] fileData, String fileId, int depth, int chunkSize, int msgId, String clientId) throws IOException {
        List<byte[]> chunks = new ArrayList<byte[]>();
        byte[] temp;
        int partId = 0;
        ByteArrayInputStream bin = new ByteArrayInputStream(fileData);

        while (true) {
            int available = bin.available();
            if (available < 1) {
                break;
            }
            if (available > chunkSize)
                temp = new byte[chunkSize];
            else
                temp = new byte[available];

            bin.read(temp);
            chunks.add(temp);
        }

        return getRemoteFileDataEliments(chunks, fileData.length, fileId, depth, chunkSize, msgId, clientId);
    }

    private static List<RemoteFileDataImpl> getRemoteFileDataEliments(List<byte[]> chunks, int length, String fileId, int depth, int chunkSize, int msgId, String clientId) {
        List<RemoteFileDataImpl> remoteFileDatas = new ArrayList<RemoteFileDataImpl>();
        for (int i = 0; i < chunks.size(); i++) {
            byte[] chunk = chunks.get(i);
            remoteFileDatas.add(new RemoteFileDataImpl(fileId, depth, i, chunk, msgId, clientId, chunks.size(), length));
        }
        return remoteFileDatas;
    }
}
