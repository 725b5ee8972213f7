package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.ServerConnector;

/**
 * This class holds a zip of frames and the trade server connector
 */
public class ZipTransferObject {

    /**
     * Both fields start null, and nothing here checks that they are set.
     */
    public byte[] zipData = null;
    public ServerConnector serverConn = null;
}
