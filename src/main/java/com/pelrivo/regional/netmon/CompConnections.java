/*
 * Describes one network connection by ip, port, type, status and an optional server name. getFrame
 * writes it as a wire record of tagged fields, and toString writes it as a readable line. The
 * updated flag is only stored and returned here.
 */
package com.pelrivo.regional.netmon;

public class CompConnections {

    private String ip;
    private int port;
    private int type;
    private int status;
    private String serverName;
    private boolean updated;

    /**
     * Leaves ip and serverName null and every int 0. getFrame then writes the text "null" for the
     * ip.
     */
    public CompConnections(){

    }

    public CompConnections(String ip, int port, int type, int status){
        this.ip = ip;
        this.port = port;
        this.type = type;
        this.status = status;
    }

    public String getFrame(){
        StringBuilder sb = new StringBuilder();
        sb.append("\u0019"); sb.append('A'); sb.append(ip);
        sb.append("\u0019"); sb.append('B'); sb.append(port);
        sb.append("\u0019"); sb.append('C'); sb.append(type);
        sb.append("\u0019"); sb.append('D'); sb.append(status);

        if (serverName != null){
            sb.append("\u0019"); sb.append('E'); sb.append(serverName);
        }

        return sb.toString();
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getServerName() {
        return serverName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(ip); sb.append(":"); sb.append(port); sb.append(" ");
        // Type 0 prints SC and type 1 prints SS. Status 0 prints DOWN and status 1 prints OK. Any
        // other value prints N/A.
        switch(type){
            case 0 : sb.append("SC"); break;
            case 1 : sb.append("SS"); break;
            default: sb.append("N/A");
        }
        sb.append(" ");
        switch(status){
            case 0: sb.append("DOWN"); break;
            case 1: sb.append("OK"); break;
            default: sb.append("N/A");
        }
        sb.append(" ");
        // Unlike getFrame, this does not skip a null serverName, which appears as "null".
        sb.append(serverName);

        return sb.toString();
    }
}
