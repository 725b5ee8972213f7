package com.pelrivo.regional.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a compressed settings file (.msf): the properties text compressed in GZIP format.
 */
public class Decompress {
    private String fileName;
    private ByteArrayOutputStream out;

    /**
     * Registers the file to read and returns the buffer that decompress fills.
     */
    public ByteArrayOutputStream setFiles(String fileName) {
        this.fileName = fileName;
        out = new ByteArrayOutputStream();
        return out;
    }

    public void decompress() throws IOException {
        InputStream in = new GZIPInputStream(new FileInputStream(fileName));
        byte[] buffer = new byte[1024];
        try {
            int iCount = in.read(buffer);
            while (iCount != -1) {
                out.write(buffer, 0, iCount);
                iCount = in.read(buffer);
            }
        } finally {
            in.close();
        }
    }
}
