/*
 * Holds one remote console command or its reply as public fields and converts it to and from a
 * text frame. getFrame writes a fixed header, then each set field as a separator, a tag letter and
 * the value text. processFrame splits such a frame on the same separator and fills fields from the
 * tags it recognises. The path field is a '|'-delimited list of client IDs that getNextHop
 * consumes one hop per call, shortening path in place, while increaseDepth and decreaseDepth
 * adjust the hop count.
 */
package com.pelrivo.regional.xremote.advremote;

public class PelrivoConsoleMessage {

	/**
	 * Values written into resultCode; setResultCodeNoClient stores RESULT_CODE_NO_CLIENT.
	 */
	public static final int RESULT_CODE_SUCCESS    = 0;
    public static final int RESULT_CODE_NO_CLIENT  = 1;
    /**
     * Represents the number of hops this command uses in it's trip.
     */
    public int      depth;

    /**
     * represents the path the command will take, path is series of Client IDs to
     * follow delimited by the '|' character.
     */
    public String   path;

    /**
     * Represents the Command to be executed by the Pelrivo console.
     */
    public int   command;

    /**
     * If the executed command resulted in a result to be displayed to the user
     * then the result would be held in this field.
     */
    public String   result;

    /**
     * This field is used as an indicator as to the success of the command.
     */
    public int       resultCode;

    /**
     * Unique ID used to tag the message in the outgoing message table so that
     * a reply can be tied to the sending of the message.
     */
    public int    rMsgID;

    public String   remoteCmd;

    public String   ZipFile;

    public String   remoteClientID;
    public String   remoteLatter;

    /**
     * Each field in a frame starts with one of these letters, followed by its value text.
     * BATE_TYPE is declared but is neither written by getFrame nor read by processFrame.
     */
    public static final char BATE_DEPTH           = 'B';
    public static final char BATE_PATH            = 'C';
    public static final char BATE_COMMAND         = 'D';
    public static final char BATE_RESULT          = 'E';
    public static final char BATE_RESULT_CODE     = 'F';
    public static final char BATE_TYPE            = 'G';
    public static final char BATE_MSG_ID          = 'H';
    public static final char BATE_LATTER_CMD      = 'I';
    public static final char BATE_ZIP_FILE        = 'J';
    public static final char BATE_CLIENT_ID       = 'K';

    public PelrivoConsoleMessage() {
    }

    /**
     * The argument order differs from the field order: later fills remoteCmd, ZipFiles fills
     * ZipFile, and remoteLatter is left unset. Passing -1 for depth or resultCode keeps those
     * fields out of getFrame's output.
     */
    public PelrivoConsoleMessage(String path, int command, String result,int rMsgID, int depth, int resultCode, String later,String ZipFiles, String remoteClientID) {
        this.path = path;
        this.command = command;
        this.result = result;
        this.rMsgID = rMsgID;
        this.depth = depth;
        this.resultCode = resultCode;
        this.remoteCmd = later;
        this.ZipFile = ZipFiles;
        this.remoteClientID = remoteClientID;
    }


    /**
     * Overwrites only the fields whose tags appear in frame and leaves all others as they were, so
     * one object can absorb several frames. Numeric tags go through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException after the fields before it have already been
     * set.
     */
    public void processFrame(String frame) {

        if (frame == null) {
            return;
        }

        System.out.println("<MCM> frame = " + frame.toString());
        System.out.println("frame.length() = "+frame.length());

        String[] data = frame.split("\u0019");

        if (data == null) {
            return;
        }

        for (int i = 0; i < data.length; i++) {

            if (data[i] == null) {
                continue;
            }

            // A one-character piece is a tag with no value and is skipped. An empty value sent by
            // getFrame therefore arrives as a bare tag and does not reach the field; for example,
            // "E" alone leaves result unchanged.
            if (data[i].length() <= 1) {
                continue;
            }

            // first character of each field is its tag
            char tag = data[i].charAt(0);

            // Tags not handled here, such as BATE_TYPE, are ignored.
            switch (tag) {

                case BATE_COMMAND: {
                    this.command = Integer.parseInt(data[i].substring(1));
                    break;
                }

                case BATE_MSG_ID: {
                    this.rMsgID = Integer.parseInt(data[i].substring(1));
                    break;
                }

                case BATE_RESULT: {
                    this.result = (data[i].substring(1));
                    break;
                }

                case BATE_PATH: {
                    this.path = (data[i].substring(1));
                    break;
                }

                case BATE_ZIP_FILE: {
                    this.ZipFile = data[i].substring(1);
                    break;
                }

                case BATE_DEPTH: {
                    this.depth = Integer.parseInt(data[i].substring(1));
                    break;
                }

                case BATE_CLIENT_ID: {
                    this.remoteClientID =(data[i].substring(1));
                    break;
                }

                case BATE_RESULT_CODE: {
                    this.resultCode = Integer.parseInt(data[i].substring(1));
                    break;
                }

                case BATE_LATTER_CMD: {
                    this.remoteCmd = data[i].substring(1);
                }
            }
        }
    }

    /**
     * Object fields are omitted when null and int fields when -1. An object made with the
     * no-argument constructor has its ints at 0, so command, depth, resultCode and rMsgID are all
     * written. remoteLatter is never written.
     */
    public String getFrame() {

        com.pelrivo.regional.system.StringBuilder msg = new com.pelrivo.regional.system.StringBuilder();
        // This header of the value 13 and the \002 character comes before every field.
        msg.append(Short.valueOf((short) 13));
        msg.append("\002");

        if (path != null) {
            msg.append("\031");
            msg.append(BATE_PATH);
            msg.append(this.path);
        }

        if (command != -1) {
            msg.append("\031");
            msg.append(BATE_COMMAND);
            msg.append(this.command);
        }

        if (depth != -1) {
            msg.append("\031");
            msg.append(BATE_DEPTH);
            msg.append(this.depth);
        }

        if (result != null) {
            msg.append("\031");
            msg.append(BATE_RESULT);
            msg.append(this.result);
        }

        if (resultCode != -1) {
            msg.append("\031");
            msg.append(BATE_RESULT_CODE);
            msg.append(this.resultCode);
        }

        if (rMsgID != -1) {
            msg.append("\031");
            msg.append(BATE_MSG_ID);
            msg.append(this.rMsgID);
        }
        if (remoteCmd != null) {
            msg.append("\031");
            msg.append(BATE_LATTER_CMD);
            msg.append(this.remoteCmd);
        }
        if(ZipFile!=null){
            msg.append("\031");
            msg.append(BATE_ZIP_FILE);
            msg.append(this.ZipFile);
        }

        if(remoteClientID !=null){
            msg.append("\031");
            msg.append(BATE_CLIENT_ID);
            msg.append(this.remoteClientID);
        }

        System.out.println("<getFrame>msg.toString() = " + msg.toString());
        return msg.toString();
    }

    /**
     * Each call returns the first hop and cuts it off path. Example: "A|B|C" returns "A" and
     * leaves "B|C", then "B" leaving "C", then "C" leaving "", and after that null. A path that
     * starts with '|' gives index 0, which falls to the else branch and returns the whole string.
     */
    public String getNextHop() {
        if (path == null) {
            return null;
        }
        int seperatorIndex = -1;
        String hop = null;
        System.out.println("<get Next Hop >path = "+path);
        seperatorIndex = path.indexOf('|');
        if (seperatorIndex > 0) {
            hop = path.substring(0, seperatorIndex);
            path = path.substring(seperatorIndex + 1, path.length());
        } else if (path.length() > 0) {
            hop = path;
            path = "";
        }
        return hop;
    }

    /**
     * No bounds are checked; a depth brought to -1 by decreaseDepth is left out of getFrame's
     * output, just like an unset value.
     */
    public void increaseDepth() {
        depth++;
    }

    public void decreaseDepth() {
        depth--;
    }

    public void setResultCodeNoClient() {
        this.resultCode = RESULT_CODE_NO_CLIENT;
    }


}
