package com.pelrivo.regional.remote.fileData;

public class FileDataRequest {
	private String fileName;
	private String remoteClientId;
	private int RemoteMessageId;
	private int depth;

	public FileDataRequest(String fileName, String remoteClientId,
			int remoteMessageId, int depth) {
		this.fileName = fileName;
		this.remoteClientId = remoteClientId;
		this.RemoteMessageId = remoteMessageId;
		this.depth = depth;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRemoteClientId() {
		return remoteClientId;
	}

	public int getRemoteMessageId() {
		return RemoteMessageId;
	}

	public int getDepth() {
		return depth;
	}
}
