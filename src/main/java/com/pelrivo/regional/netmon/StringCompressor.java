/*
 * Compresses text with java.util.zip.Deflater at best compression and returns the zlib-wrapped
 * bytes as a String, mapping each byte to one char through ISO-8859-1 so every byte value survives
 * the conversion.
 */
package com.pelrivo.regional.netmon;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

public class StringCompressor {


    public static String getCompressedString(String unCompressedString) {
        // getBytes uses the platform default charset, so the compressed bytes depend on it.
        byte[] input = unCompressedString.getBytes();
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(input);
        compresser.finish();
        ByteArrayOutputStream inputBaos = new ByteArrayOutputStream();
        byte[] output = new byte[1024];
        int compressedDataLength = 0;
        while (!compresser.finished()) {
            System.out.print("*");
            compressedDataLength = compresser.deflate(output);
            inputBaos.write(output, 0, compressedDataLength);
        }
        input = null;
        compresser = null;
        output = null;
        return new String(inputBaos.toByteArray(), StandardCharsets.ISO_8859_1);
    }


    public static String getDecompressedString(String compressedString) {
        return "";
    }
}
