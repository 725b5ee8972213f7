/*
 * Holds one exchange's market status, trade count and database trade count. getFrame renders them
 * as a frame of tagged fields, and toString as tab-separated text. Each setter also raises its own
 * is* flag. The three-argument constructor raises the first two flags, and resetStatus raises all
 * three and marks the object updated.
 */
package com.pelrivo.regional.netmon;

public class MktStatusObj {

    private String exchange;
    private int mktStatus;
    private int noOfTrades;
    private int noOfTradesDB;
    private boolean updated;

    /**
     * These flags record which values have been assigned, either by a setter, the constructor or
     * resetStatus.
     */
    private boolean isMktStatus;
    private boolean isNoOfTrades;
    private boolean isNoOfTradesDB;

    /**
     * noOfTradesDB stays 0 and its flag stays false until setNoOfTradesDB is called.
     */
    public MktStatusObj(String exchange, int marketStatus, int noOfTrades){
        this.exchange = exchange;
        this.mktStatus = marketStatus;
        this.noOfTrades = noOfTrades;

        isMktStatus = true;
        isNoOfTrades = true;
    }

    public MktStatusObj() {

    }

    public String getExchange() {
        return exchange;
    }

    public int getMktStatus() {
        return mktStatus;
    }

    public int getNoOfTrades() {
        return noOfTrades;
    }

    public int getNoOfTradesDB() {
        return noOfTradesDB;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setMktStatus(int mktStatus) {
        this.mktStatus = mktStatus;
        isMktStatus = true;
    }

    public void setNoOfTrades(int noOfTrades) {
        this.noOfTrades = noOfTrades;
        isNoOfTrades = true;
    }

    public void setNoOfTradesDB(int noOfTradesDB) {
        this.noOfTradesDB = noOfTradesDB;
        isNoOfTradesDB = true;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getFrame() {
        StringBuilder sb = new StringBuilder();

        sb.append("\u0019"); sb.append('A'); sb.append(exchange);
        sb.append("\u0019"); sb.append('B'); sb.append(mktStatus);
        sb.append("\u0019"); sb.append('C'); sb.append(noOfTrades);
        sb.append("\u0019"); sb.append('D'); sb.append(noOfTradesDB);

        return sb.toString();
    }

    /**
     * Raises the flags and sets updated without changing any stored value.
     */
    public void resetStatus() {
        isMktStatus = true;
        isNoOfTrades = true;
        isNoOfTradesDB = true;
        setUpdated(true);
    }

    /**
     * Uses the same field order as getFrame, with tabs in place of tags.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
       return  sb.append(exchange).append("\t")
               .append(mktStatus).append("\t")
               .append(noOfTrades).append("\t")
               .append(noOfTradesDB).toString();
    }
}
