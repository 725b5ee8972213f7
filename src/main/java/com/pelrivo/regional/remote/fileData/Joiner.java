package com.pelrivo.regional.remote.fileData;

import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Joiner {
	public static void join(RemoteFileDataImpl[] chunks, String path,
			int chunkSize) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "rw");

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
