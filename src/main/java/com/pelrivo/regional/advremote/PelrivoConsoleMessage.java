package com.pelrivo.regional.advremote;

import com.pelrivo.regional.system.StringBuilder;

public class PelrivoConsoleMessage {
    public static final int RESULT_CODE_SUCCESS   = 0;
    public static final int RESULT_CODE_NO_CLIENT = 1;

    public int     depth;
    public String  path;
    public String  result;
    public int     command;
    public int     resultCode;
    public int     rMsgID;
    public String  remoteCmd;
    public String  remoteLatter;
    public String  remoteClientID;
    public String ZipFile= null;

    public static final char BATE_DEPTH      = 'B';
    public static final char BATE_PATH       = 'C';
    public static final char BATE_COMMAND    = 'D';
    public static final char BATE_RESULT     = 'E';
    public static final char BATE_RESULT_CODE= 'F';
    public static final char BATE_TYPE       = 'G';
    public static final char BATE_MSG_ID     = 'H';
    public static final char BATE_LATTER_CMD = 'I';
    public static final char BATE_ZIP_FILE   = 'J';
    public static final char BATE_CLIENT_ID  = 'K';

    public PelrivoConsoleMessage() {
    }

    public PelrivoConsoleMessage(String remoteCmd, int remoteCmdID, String cmdlatter, int rMsgID, int depth, int resultCode, String rCmd, String zip, String clientID) {

        this.path        = remoteCmd;
        this.command     = remoteCmdID;
        this.result      = cmdlatter;
        this.rMsgID      = rMsgID;
        this.depth       = depth;
        this.resultCode  = resultCode;
        this.remoteCmd   = rCmd;
        this.ZipFile     = zip;
        this.remoteClientID = clientID;

    }


    public void processFrame(String mubConsoleMsgFrame) {
        if (mubConsoleMsgFrame == null)
            return;
        String[] frame = mubConsoleMsgFrame.split("\u0019");
        if (frame == null)
            return;
        for (int i = 0; i < frame.length; i++) {

            if (frame[i] != null && frame[i].length() > 1) {
                switch (frame[i].charAt(0)) {

                    case BATE_DEPTH:
                        this.depth = Integer.parseInt(frame[i].substring(1));
                        break;

                    case BATE_PATH:
                        this.path = frame[i].substring(1);
                        break;

                    case BATE_COMMAND:
                        this.command = Integer.parseInt(frame[i].substring(1));
                        break;

                    case BATE_RESULT:
                        this.result = frame[i].substring(1);
                        break;

                    case BATE_RESULT_CODE:
                        this.resultCode = Integer.parseInt(frame[i].substring(1));
                        break;

                    case BATE_MSG_ID:
                        this.rMsgID = Integer.parseInt(frame[i].substring(1));
                        break;

                    case BATE_LATTER_CMD:
                        this.remoteCmd = frame[i].substring(1);

                        break;
                    case BATE_ZIP_FILE:
                        System.out.println("<ProcessFrame>frame.length = "+mubConsoleMsgFrame.toString().length());
                        System.out.println("<ProcessFrame>frame= " + mubConsoleMsgFrame.toString());
                        this.ZipFile = frame[i].substring(1);
                        System.out.println("<ProcessFrame>ZipFile length = "+ZipFile.length());
                        break;
                    case BATE_CLIENT_ID:
                        this.remoteClientID = frame[i].substring(1);
                		break;
                }

            }
        }

    }


    public String getFrame() {
        StringBuilder msg = new StringBuilder();

        msg.append((short)12);
        msg.append("\u0002");

        if (this.path != null) {
            msg.append("\u0019");
            msg.append(BATE_PATH);
            msg.append(this.path);
        }
        if (this.command != -1) {
            msg.append("\u0019");
            msg.append(BATE_COMMAND);
            msg.append(this.command);
        }
        if (this.depth != -1) {
            msg.append("\u0019");
            msg.append(BATE_DEPTH);
            msg.append(this.depth);
        }
        if (this.result != null) {
            msg.append("\u0019");
            msg.append(BATE_RESULT);
            msg.append(this.result);
        }
        if (this.resultCode != -1) {
            msg.append("\u0019");
            msg.append(BATE_RESULT_CODE);
            msg.append(this.resultCode);
        }
        if (this.rMsgID != -1) {
            msg.append("\u0019");
            msg.append(BATE_MSG_ID);
            msg.append(this.rMsgID);
        }
        if (this.remoteCmd != null) {
            msg.append("\u0019");
            msg.append(BATE_LATTER_CMD);
            msg.append(remoteCmd);
        }
        if (this.ZipFile != null) {
            msg.append("\u0019");
            msg.append(BATE_ZIP_FILE);
            msg.append(ZipFile);
        }
        if(this.remoteClientID != null){	
            msg.append("\u0019");
            msg.append(BATE_CLIENT_ID);
            msg.append(remoteClientID);
        }
        return msg.toString();
    }

    public String getNextHop(){
        if(this.path == null)
            return null;
        String hop = null;

        int seperatorIndex = this.path.indexOf('%');
        if(seperatorIndex > 0){
            hop = this.path.substring(0, seperatorIndex);
            this.path = this.path.substring(seperatorIndex + 1, this.path.length());
        }else if(this.path.length()>0){
            hop = path;
            path = "";
        }

        return hop;
    }


    public void increaseDepth(){
        this.depth ++;
    }

    public void decreaseDepth(){
        this.depth --;
    }

    
    public void setResultCodeNoClient(){
        this.resultCode = PelrivoConsoleMessage.RESULT_CODE_NO_CLIENT;
    }
}
