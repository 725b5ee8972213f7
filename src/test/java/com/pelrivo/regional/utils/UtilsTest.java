package com.pelrivo.regional.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void unicodePairsAreInverseAndSurviveTheLineProtocol() throws Exception {
        String text = "\u0627\u0644\u0633\u0648\u0642 a\\u0041 \n\u0002\u001c\u0019 end";
        String unicode = UnicodeToNative.getUnicodeString(text);
        String compressed = UnicodeToNative.getCompressedUnicodeString(text);
        for (String travelled : new String[]{unicode, compressed}) {
            for (char c : travelled.toCharArray()) {
                assertFalse("control character in " + travelled, c < 0x20 || c >= 0x7f);
            }
        }
        assertEquals(text, UnicodeToNative.getNativeString(unicode));
        assertEquals(unicode, UnicodeToNative.getUnicodeString(UnicodeToNative.getNativeString(unicode)));
        assertEquals(text, UnicodeToNative.getNativeStringFromCompressed(compressed));
        assertNull(UnicodeToNative.getUnicodeString(null));
        assertNull(UnicodeToNative.getNativeStringFromCompressed(null));
    }

    @Test
    public void smartPropertiesLoadsAnMsfFile() throws Exception {
        File msf = File.createTempFile("vr-", ".msf");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(msf))) {
            out.write("VERSION=2.5\nBUILD_DATE=2026-12-01\n".getBytes("8859_1"));
        }
        SmartProperties properties = new SmartProperties("=");
        properties.loadCompressed(msf.getPath());
        assertEquals("2.5", properties.getProperty("VERSION"));
        msf.delete();
    }

    @Test
    public void queueRemovesByIndexAndIgnoresMissingItems() {
        PelrivoQueue queue = new PelrivoQueue();
        queue.add("a");
        queue.add("b");
        queue.remove(queue.contains("x"));
        queue.remove(queue.contains("a"));
        assertEquals(1, queue.size());
        assertEquals("b", queue.pop());
        assertNull(queue.pop());
    }
}
