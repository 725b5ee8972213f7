package com.pelrivo.regional.test.datatransfer;

import com.pelrivo.regional.remote.RemoteFileDataImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Splitter {

	public static List<RemoteFileDataImpl> spiltFile(byte[] fileData, String fileId, int depth, int chunkSize) throws IOException {
		List<RemoteFileDataImpl> chunks = new ArrayList<RemoteFileDataImpl>();
		ByteArrayInputStream bin = new ByteArrayInputStream(fileData);
		int partId = 0; 
		while (true){ 			
			int available = bin.available();
			if (available<1){
				break;
			}
			byte[] chunk;
			if (available>chunkSize){
				chunk = new byte[chunkSize];
			} else {
				chunk = new byte[available];
			}
			bin.read(chunk);	
		}
		return chunks;
	}	
}
