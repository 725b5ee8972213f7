package com.pelrivo.regional.remote.fileData;

import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Splitter {
	
	public static List<RemoteFileDataImpl> spiltFile(byte[] fileData, String fileId, int depth, int chunkSize, int msgId, String clientId) throws IOException {
		List<byte[]> chunks = new ArrayList<byte[]>();
		ByteArrayInputStream bin = new ByteArrayInputStream(fileData);
		int partId = 0; 
		while (bin.available() >= 1){ 			
			int available = bin.available();
			byte[] chunk;
			if (available>chunkSize){
				chunk = new byte[chunkSize];
			} else {
				chunk = new byte[available];
			}
			bin.read(chunk);	
			chunks.add(chunk);
		}
		return getRemoteFileDataEliments(chunks,fileData.length, fileId, depth, chunkSize, msgId, clientId);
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
