package com.pelrivo.regional.common;

/**
 * An exchange code paired with a request string for FileRegistry. The exchange decides which
 * server queue receives the request.
 */
public class FileRequest {

    public String sExchange            = null;
    public String sRequest             = null;

    public FileRequest(String exch, String req) {
        this.sExchange = exch;
        this.sRequest = req;
    }

    /**
     * @return the sExchange
     */
    public String getSExchange() {
        return sExchange;
    }

    /**
     * @return the sRequest
     */
    public String getSRequest() {
        return sRequest;
    }

    /**
     * @param exchange
     *            the sExchange to set
     */
    public void setSExchange(String exchange) {
        sExchange = exchange;
    }

    /**
     * @param request
     *            the sRequest to set
     */
    public void setSRequest(String request) {
        sRequest = request;
    }

}
