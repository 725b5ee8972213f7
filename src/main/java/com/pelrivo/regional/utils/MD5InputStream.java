package com.pelrivo.regional.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Input stream that keeps the MD5 digest of every byte read through it.
 */
public class MD5InputStream extends FilterInputStream {
    private final MessageDigest digest;

    public MD5InputStream(InputStream in) throws NoSuchAlgorithmException {
        super(in);
        digest = MessageDigest.getInstance("MD5");
    }

    public int read() throws IOException {
        int value = in.read();
        if (value != -1) {
            digest.update((byte) value);
        }
        return value;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = in.read(buffer, offset, length);
        if (count > 0) {
            digest.update(buffer, offset, count);
        }
        return count;
    }

    /**
     * Returns the MD5 of the bytes read so far as lower-case hex.
     */
    public String getHashString() throws CloneNotSupportedException {
        byte[] hash = ((MessageDigest) digest.clone()).digest();
        java.lang.StringBuilder hex = new java.lang.StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
