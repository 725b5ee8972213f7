/*
 * Holds one alert's fields and converts them to and from a tagged text frame. processFrame reads
 * an array of entries whose first character is a one-letter tag and whose remainder is the value.
 * toString writes the fields back as tag, value and a 0x19 separator, in tag order A to T,
 * skipping any field that holds the value its check treats as unset. getResponseFormat wraps that
 * text with a 68 prefix, a 0x02 marker and a trailing newline. Parsing only overwrites fields
 * whose tags appear, so values from earlier calls or setters are kept.
 */
package com.pelrivo.regional.alertmanager.alert;

public class AlertDataFrame {



    /**
     * Boxed, yet toString compares it with -1 by unboxing, so setExecutionType must not be given
     * null.
     */
    private Short executionType = (short) -1;  //A
    private String clientAlertId = null;    //B
    private int serverAlertId = 0;     //C
    private String type = null;     //D
    private String symbol = null;     //E
    private int instrumentType = -1;      //F
    private String marketCode = null;  //G
    private String exchange = null;   //H
    private String loginId = null;      //I
    private String condition = null;   //J
    /**
     * Filled by both the K and the V tag, so whichever of those comes later in the array wins;
     * toString always writes it back under K.
     */
    private short notifyMethod = -1;    //K
    private String triggeredDate = null; //L
    private int expiratrionDate = -1;    //M
    /**
     * Parsed from only the character right after the tag, and a blank space counts as unset when
     * toString builds the frame.
     */
    private char alertStatus = ' ';     //N
    private char amendCancelStatus = ' '; //O
    private short messageShown = 0; //P
    private String insertDate = null;   //Q
    private String triggeredResponse = null;    //R
    private String errorMessage = null;     //S
    private String audioFileName = null;    //T
	/**
	 * Neither read by processFrame nor written by toString, so it travels only through its
	 * accessors.
	 */
	private String CMID = null;


    public void setPath(String path) {
        this.path = path;
    }

    public String getPath(){
        return path;
    }

    /**
     * Like CMID, kept only through setPath and getPath and never part of the frame text.
     */
    private String path = null;
    

    public Short getExecutionType() {
        return executionType;
    }

    public void setExecutionType(Short executionType) {
        this.executionType = executionType;
    }

    public String getClientAlertId() {
        return clientAlertId;
    }

    public void setClientAlertId(String clientAlertId) {
        this.clientAlertId = clientAlertId;
    }

    public int getServerAlertId() {
        return serverAlertId;
    }

    public void setServerAlertId(int serverAlertId) {
        this.serverAlertId = serverAlertId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(int instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public short getNotifyMethod() {
        return notifyMethod;
    }

    public void setNotifyMethod(short notifyMethod) {
        this.notifyMethod = notifyMethod;
    }

    public String getTriggeredDate() {
        return triggeredDate;
    }

    public void setTriggeredDate(String triggeredDate) {
        this.triggeredDate = triggeredDate;
    }

    public int getExpiratrionDate() {
        return expiratrionDate;
    }

    public void setExpiratrionDate(int expiratrionDate) {
        this.expiratrionDate = expiratrionDate;
    }

    public char getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(char alertStatus) {
        this.alertStatus = alertStatus;
    }

    public char getAmendCancelStatus() {
        return amendCancelStatus;
    }

    public void setAmendCancelStatus(char amendCancelStatus) {
        this.amendCancelStatus = amendCancelStatus;
    }

    public short getMessageShown() {
        return messageShown;
    }

    public void setMessageShown(short messageShown) {
        this.messageShown = messageShown;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public String getTriggeredResponse() {
        return triggeredResponse;
    }

    public void setTriggeredResponse(String triggeredResponse) {
        this.triggeredResponse = triggeredResponse;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

	public String getCMID() {
		return CMID;
	}

	public void setCMID(String CMID) {
		this.CMID = CMID;
	}

    /**
     * Walks data in order and switches on each entry's first character. Entries that are null or
     * only one character long are skipped, unknown tags fall to the empty default, and a later
     * entry with the same tag overwrites an earlier one; a null array changes nothing. For example
     * {"A2", "Babc", "N", "NXY"} sets executionType 2 and clientAlertId "abc", skips "N", and sets
     * alertStatus to 'X'.
     */
    public void processFrame(String []data) throws Exception {
        if(data == null) return;
        for(int i=0;i<data.length;i++){
            //process Frame
            if(data[i]!=null && data[i].length()>1){
                char tag = data[i].charAt(0);
                
                switch(tag){
                    case 'A':
                        // Numeric tags A, C, F, K, M, P and V go through parseShort or parseInt,
                        // so a non-numeric or out-of-range value such as "A40000" (above the short
                        // maximum of 32767) throws NumberFormatException. Fields set by earlier
                        // entries in the same call stay changed.
                        executionType = Short.parseShort(data[i].substring(1));
                        break;
                    case 'B':
                        clientAlertId = data[i].substring(1);
                        break;
                    case 'C':
                        serverAlertId = Integer.parseInt(data[i].substring(1));
                        break;
                    case 'D':
                        type = data[i].substring(1);
                        break;
                    case 'E':
                        symbol = data[i].substring(1);
                        break;
                    case 'F':
                        instrumentType = Integer.parseInt(data[i].substring(1));
                        break;
                    case 'G':
                        marketCode = data[i].substring(1);
                        break;
                    case 'H':
                        exchange = data[i].substring(1);
                        break;
                    case 'I':
                        loginId = data[i].substring(1);
                        break;
                    case 'J':
                        condition = data[i].substring(1);
                        break;
                    case 'K':
                        notifyMethod = Short.parseShort(data[i].substring(1));
                        break;
                    case 'L':
                        triggeredDate = data[i].substring(1);
                        break;
                    case 'M':
                        expiratrionDate = Integer.parseInt(data[i].substring(1));
                        break;
                    case 'N':
                        // charAt(1) keeps only the first character after the tag; for "NXY" the Y
                        // is dropped.
                        alertStatus = data[i].charAt(1);
                        break;
                    case 'O':
                        amendCancelStatus = data[i].charAt(1);
                        break;
                    case 'P':
                        messageShown = Short.parseShort(data[i].substring(1));
                        break;
                    case 'Q':
                        insertDate = data[i].substring(1);
                        break;
                    case 'R':
                        triggeredResponse =data[i].substring(1);
                        break;
                    case 'S':
                        errorMessage = data[i].substring(1);
                        break;
                    case 'T':
                        audioFileName = data[i].substring(1);
                        break;
                    case 'V':
                        // V is a second tag for the same field as K and is parsed the same way.
                        notifyMethod =Short.parseShort( data[i].substring(1));
                        break;
                    default:
                }

            }
        }
    }

    public String getResponseFormat() {
        StringBuffer stringBuffer = new StringBuffer();
        // append(68) writes the two digits "6" and "8", not the character 'D'. A frame whose
        // toString is "A2<0x19>Babc<0x19>" becomes "68<0x02>A2<0x19>Babc<0x19>" followed by a
        // newline.
        stringBuffer.append(68).append((char)0x02).append(toString()).append("\n");
        return stringBuffer.toString();
    }
    
    /**
     * Emits fields in fixed tag order, each followed by 0x19, including the last one. V, CMID and
     * path are never written. A non-null empty string is still emitted as its bare tag, for
     * example "B<0x19>", and processFrame would skip such a one-character entry on the way back
     * in.
     */
    public String toString(){
        StringBuffer stringBuffer = new StringBuffer();
        if(executionType!=-1){
            stringBuffer.append('A').append(executionType).append((char)0x19);
        }
        if(clientAlertId!=null){
            stringBuffer.append('B').append(clientAlertId).append((char)0x19);
        }
        if(serverAlertId!=-1){
            stringBuffer.append('C').append(serverAlertId).append((char)0x19);
        }
        if(type!=null){
            stringBuffer.append('D').append(type).append((char)0x19);
        }
        if(symbol!=null){
            stringBuffer.append('E').append(symbol).append((char)0x19);
        }
        if(instrumentType!=-1){
            stringBuffer.append('F').append(instrumentType).append((char)0x19);
        }
        if(marketCode!=null){
            stringBuffer.append('G').append(marketCode).append((char)0x19);
        }
        if(exchange!=null){
            stringBuffer.append('H').append(exchange).append((char)0x19);
        }
        if(loginId!=null){
            stringBuffer.append('I').append(loginId).append((char)0x19);
        }
        if(condition!=null){
            stringBuffer.append('J').append(condition).append((char)0x19);
        }
        // notifyMethod is written under K even when it was read from a V entry.
        if(notifyMethod!=-1){
            stringBuffer.append('K').append(notifyMethod).append((char)0x19);
        }
        if(triggeredDate!=null){
            stringBuffer.append('L').append(triggeredDate).append((char)0x19);
        }
        if(expiratrionDate!=-1){
            stringBuffer.append('M').append(expiratrionDate).append((char)0x19);
        }
        if(alertStatus!=' '){
            stringBuffer.append('N').append(alertStatus).append((char)0x19);
        }
        if(amendCancelStatus!=' '){
            stringBuffer.append('O').append(amendCancelStatus).append((char)0x19);
        }
        if(messageShown!=-1){
            stringBuffer.append('P').append(messageShown).append((char)0x19);
        }
        if(insertDate!=null){
            stringBuffer.append('Q').append(insertDate).append((char)0x19);
        }
        if(triggeredResponse!=null){
            stringBuffer.append('R').append(triggeredResponse).append((char)0x19);
        }
        if(errorMessage!=null){
            stringBuffer.append('S').append(errorMessage).append((char)0x19);
        }
        if(audioFileName!=null){
            stringBuffer.append('T').append(audioFileName).append((char)0x19);
        }

        return stringBuffer.toString();
    }
}
