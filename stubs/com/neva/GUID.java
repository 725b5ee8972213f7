/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

/**
 * A class id. CLSIDFromProgID keeps the program id itself as the id.
 */
public class GUID {
    private final String id;

    public GUID(String id) {
        this.id = id;
    }

    public static GUID CLSIDFromProgID(String progId) {
        return new GUID(progId);
    }

    public String toString() {
        return id;
    }
}
