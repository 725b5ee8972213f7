package com.pelrivo.regional.system;

/**
 * Mutable text buffer used to build frames; behaves as java.lang.StringBuilder for the members
 * the code calls.
 */
public class StringBuilder {
    private final java.lang.StringBuilder buffer;

    public StringBuilder() {
        buffer = new java.lang.StringBuilder();
    }

    public StringBuilder(int capacity) {
        buffer = new java.lang.StringBuilder(capacity);
    }

    public StringBuilder(String text) {
        buffer = new java.lang.StringBuilder(text);
    }

    public StringBuilder append(String text) {
        buffer.append(text);
        return this;
    }

    public StringBuilder append(char c) {
        buffer.append(c);
        return this;
    }

    public StringBuilder append(int i) {
        buffer.append(i);
        return this;
    }

    public StringBuilder append(long l) {
        buffer.append(l);
        return this;
    }

    public StringBuilder append(float f) {
        buffer.append(f);
        return this;
    }

    public StringBuilder append(double d) {
        buffer.append(d);
        return this;
    }

    public StringBuilder append(boolean b) {
        buffer.append(b);
        return this;
    }

    public StringBuilder append(Object o) {
        buffer.append(o);
        return this;
    }

    public StringBuilder delete(int start, int end) {
        buffer.delete(start, end);
        return this;
    }

    public StringBuilder deleteCharAt(int index) {
        buffer.deleteCharAt(index);
        return this;
    }

    public int length() {
        return buffer.length();
    }

    public String substring(int start, int end) {
        return buffer.substring(start, end);
    }

    public String toString() {
        return buffer.toString();
    }
}
