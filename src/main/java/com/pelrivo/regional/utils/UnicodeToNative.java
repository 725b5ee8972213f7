package com.pelrivo.regional.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Converts text between its native form (the plain Java and database string) and the forms it
 * travels in inside the line protocol.
 * <ul>
 * <li>Unicode form: every character below U+0020, from U+007F up, and the backslash itself is
 * written as the escape backslash-u followed by four hex digits; all other characters stand as
 * they are. It holds no line feed and no control separator.</li>
 * <li>Compressed unicode form, for long text: the UTF-8 bytes of the native text compressed with
 * Deflate and written in Base64.</li>
 * </ul>
 * Each pair is inverse; null gives null.
 */
public class UnicodeToNative {

    public static String getUnicodeString(String nativeText) {
        if (nativeText == null) {
            return null;
        }
        java.lang.StringBuilder sb = new java.lang.StringBuilder(nativeText.length());
        for (int i = 0; i < nativeText.length(); i++) {
            char c = nativeText.charAt(i);
            if (c < 0x20 || c >= 0x7F || c == '\\') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getNativeString(String unicodeText) {
        if (unicodeText == null) {
            return null;
        }
        java.lang.StringBuilder sb = new java.lang.StringBuilder(unicodeText.length());
        int i = 0;
        while (i < unicodeText.length()) {
            char c = unicodeText.charAt(i);
            if (c == '\\' && i + 6 <= unicodeText.length() && unicodeText.charAt(i + 1) == 'u'
                    && unicodeText.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(unicodeText.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    public static String getCompressedUnicodeString(String nativeText) {
        if (nativeText == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(nativeText.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public static String getNativeStringFromCompressed(String compressedText) throws Exception {
        if (compressedText == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getDecoder().decode(compressedText));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsInput()) {
                throw new java.util.zip.DataFormatException("truncated text");
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toString(StandardCharsets.UTF_8);
    }
}
