/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

/**
 * A variant holding a Java value: empty, a string (BSTR, possibly null) or a boolean.
 */
public class COMVariant {
    private Object value;

    public COMVariant(int type) {
    }

    public COMVariant(int type, int value) {
    }

    public COMVariant(String value) {
        this.value = value;
    }

    public COMVariant(boolean value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    public void free() {
        value = null;
    }

    public COMVariant freeOnGC() {
        return this;
    }

    public String asBSTR() {
        return (String) value;
    }
}
