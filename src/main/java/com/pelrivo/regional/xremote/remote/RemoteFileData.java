package com.pelrivo.regional.xremote.remote;

public interface RemoteFileData {


    /**
     * Header text starts at byte 9 of a frame. This leaves 8 bytes for the two length fields after
     * the type byte.
     */
    int HEADER_OFFSET = 9;
    String REMOTE_FILE_TYPE = "R";
    /*Frame Fields*/
    char BATE_FILE_ID       = 'A';     /*File id*/
    char BATE_DEPTH         = 'B';     /*Depth in the chain*/
    char BATE_PART_ID       = 'C';     /*Part ID*/
    char BATE_MESSAGE_ID    = 'D';     /*Message id*/
    char BATE_CLIENT_ID     = 'E';     /*Remote clientId*/
    char BATE_NOOF_CHUNKS    = 'F';     /*Total no of Chunks*/
    char BATE_FILE_SIZE       = 'G';     /*File size*/

}
