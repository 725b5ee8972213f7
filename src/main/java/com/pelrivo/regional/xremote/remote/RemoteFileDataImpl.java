package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.utils.TypeConvert;

public class RemoteFileDataImpl implements RemoteFileData {

    private String fileId;
    private String rClientId;
    private int msgId;
    private int noOfChunks;
    private int depth;
    private int partId;
    private int size;
    private byte[] body;//the body of the remote file

    public RemoteFileDataImpl(String fileId, int depth, int partId, byte[] body, int msgId, String rClientId, int noOfChunks, int size) {
        this.fileId = fileId;
        this.depth = depth;
        this.partId = partId;
        this.body = body;
        this.msgId = msgId;
        this.rClientId = rClientId;
        this.noOfChunks = noOfChunks;
        this.size = size;
    }

    /**
     * frame holds only header bytes followed by body bytes, without the 9-byte prefix that
     * getframe writes.
     */
    public RemoteFileDataImpl(int headerLength, int bodyLength, byte[] frame) {
        processFrame(headerLength, bodyLength, frame);
    }

    public String getFileId() {
        return fileId;
    }

    public String getrClientId() {
        return rClientId;
    }

    public int getDepth() {
        return depth;
    }

    public int getPartId() {
        return partId;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getNoOfChunks() {
        return noOfChunks;
    }

    public int getSize() {
        return size;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * No bounds are checked, so depth can become negative.
     */
    public void increaseDepth(){
        depth ++;
    }
    public void decreaseDepth(){
        depth --;
    }

    public void processFrame(int headerLength, int bodyLength, byte[] frame) {
        // The sum is taken as long so that two large lengths cannot overflow int and slip past the
        // check. For example, header 40 and body 1000 need a frame of at least 1040 bytes; extra
        // trailing bytes are ignored.
        if (frame == null || headerLength < 0 || bodyLength < 0
                || (long) headerLength + (long) bodyLength > frame.length) {
            throw new IllegalArgumentException("Invalid frame lengths: header=" + headerLength + ", body=" + bodyLength);
        }
        byte[] header = new byte[headerLength];
        byte[] body = new byte[bodyLength];

        System.arraycopy(frame, 0, header, 0, headerLength);
        System.arraycopy(frame, headerLength, body, 0, bodyLength);
        processHeader(header);
        setBody(body);
    }

    private void processHeader(byte[] header) {

        // getHeader starts with a separator, so the first split part is empty and the length check
        // skips it. A field holding only its tag is also skipped, so that member keeps its
        // previous value. A null fileId is written as "Anull" and comes back as the string "null".
        // Unknown tags are ignored, and a non-numeric number field throws NumberFormatException.
        String[] headerInfo = new String(header).split("\u0019");
        for (int i = 0; i < headerInfo.length; i++) {
            if(headerInfo[i]!=null&& headerInfo[i].length()>1){
                char tag = headerInfo[i].charAt(0);
                switch (tag) {
                    case RemoteFileData.BATE_FILE_ID: {
                        fileId = headerInfo[i].substring(1);
                        break;
                    }
                    case RemoteFileData.BATE_DEPTH: {
                        depth = Integer.parseInt(headerInfo[i].substring(1));
                        break;
                    }
                    case RemoteFileData.BATE_PART_ID: {
                        partId = Integer.parseInt(headerInfo[i].substring(1));
                        break;
                    }
                    case RemoteFileData.BATE_MESSAGE_ID: {
                        msgId = Integer.parseInt(headerInfo[i].substring(1));
                        break;
                    }
                    case RemoteFileData.BATE_CLIENT_ID: {
                        rClientId = headerInfo[i].substring(1);
                        break;
                    }
                    case RemoteFileData.BATE_NOOF_CHUNKS: {
                        noOfChunks = Integer.parseInt(headerInfo[i].substring(1));
                        break;
                    }
                     case RemoteFileData.BATE_FILE_SIZE: {
                        size = Integer.parseInt(headerInfo[i].substring(1));
                        break;
                    }
                }
            }
        }
    }

    /**
     * body must be set, or body.length throws NullPointerException. For a 30-byte header and a
     * 100-byte body the frame is 9 + 30 + 100 = 139 bytes.
     */
    public byte[] getframe() {
        byte[] header = getHeader();
        byte[] frame = new byte[HEADER_OFFSET + header.length + body.length];

        System.arraycopy(header, 0, frame, HEADER_OFFSET, header.length);
        System.arraycopy(body, 0, frame, HEADER_OFFSET + header.length, body.length);
        byte[] headerLength = TypeConvert.asByteArray(header.length);
        byte[] bodyLength = TypeConvert.asByteArray(body.length);
        // With 4-byte lengths, bytes 1 to 4 hold the header length and bytes 5 to 8 the body
        // length, filling the 9-byte HEADER_OFFSET. TestClient reads these back with readInt.
        System.arraycopy(REMOTE_FILE_TYPE.getBytes(), 0, frame, 0, 1);
        System.arraycopy(headerLength, 0, frame, 1, headerLength.length);
        System.arraycopy(bodyLength, 0, frame, headerLength.length + 1, bodyLength.length);
        return frame;
    }

    private byte[] getHeader() {
        StringBuffer frame = new StringBuffer();

        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_FILE_ID);
        frame.append(fileId);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_DEPTH);
        frame.append(depth);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_PART_ID);
        frame.append(partId);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_MESSAGE_ID);
        frame.append(msgId);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_CLIENT_ID);
        frame.append(rClientId);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_NOOF_CHUNKS);
        frame.append(noOfChunks);
        frame.append('\u0019');
        frame.append(RemoteFileData.BATE_FILE_SIZE);
        frame.append(size);

        // Uses the platform default charset, as does new String(header) in processHeader, so both
        // ends must share it for non-ASCII IDs.
        return frame.toString().getBytes();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("fileId : ");
        sb.append(fileId);
        sb.append(" depth : ");
        sb.append(depth);
        sb.append(" partId : ");
        sb.append(partId);
        sb.append(" msgId : ");
        sb.append(msgId);
        sb.append(" rClientId : ");
        sb.append(rClientId);
        sb.append(" noOfChunks : ");
        sb.append(noOfChunks);
        sb.append(" size : ");
        sb.append(size);
        return sb.toString();
    }
}
