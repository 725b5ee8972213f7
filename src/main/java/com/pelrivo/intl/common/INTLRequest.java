package com.pelrivo.intl.common;

import com.pelrivo.regional.common.Client;

/**
 * This is a wrapper class needed to request unique response id to INTL
 *
 */
public class INTLRequest {

    /**
     * All three fields are public and start as null.
     */
    public String sPrefix = null;
    public String sReqID = null;
    public Client client = null;

      
}
