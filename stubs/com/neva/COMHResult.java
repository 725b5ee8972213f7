/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

public class COMHResult {
    private final long value;

    public COMHResult(long value) {
        this.value = value;
    }

    public boolean success() {
        return value == 0;
    }

    public long getValue() {
        return value;
    }
}
