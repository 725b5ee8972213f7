/*
 * A Properties subclass whose load parses key/value text using a separator character chosen by the
 * caller in place of '='; ':' is still accepted. Blank lines and lines whose first non-blank
 * character is '#' or '!' are skipped. loadCompressed decompresses a file into memory through
 * Decompress and passes the bytes to the same load, so both entry points share one parser. Pairs
 * go into the inherited table by put, so a repeated key keeps its last value.
 */
package com.pelrivo.regional.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SmartProperties extends Properties {

    /**
     * Ends a key, and is skipped once before the value.
     */
    char g_cSeperator;

    /**
     * Only the first character is used, so "=;" selects '='; an empty string throws
     * ArrayIndexOutOfBoundsException.
     */
    public SmartProperties(String sSeperator) {
        super();
        g_cSeperator = sSeperator.toCharArray()[0];
    }

    /**
     * setFiles supplies the output buffer before decompress() runs, and its bytes are read only
     * after that call returns.
     */
    public synchronized void loadCompressed(String fileName) throws IOException {
        Decompress decompress = new Decompress();
        ByteArrayOutputStream out = decompress.setFiles(fileName);
        decompress.decompress();
        load(new ByteArrayInputStream(out.toByteArray()));
        decompress = null;
    }

    /**
     * Bytes are decoded as ISO-8859-1, so each byte becomes one char. One buffer starts at 80
     * chars and doubles whenever it is full; it is reused for each key and then for each value.
     */
    public synchronized void load(InputStream inStream) throws IOException {

        int buflen = 80;
        char[] buf = new char[buflen];

        int bufindx = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(inStream, "8859_1"));

        // Read the next key/value pair from the stream
        int ch;
        loop:
        for (ch = in.read(); true; ch = in.read()) {
            // Skip whitespace
            while ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t')) {
                ch = in.read();
            }

            if (ch < 0) {
                break loop; // EOF
            }
            // Ignore comment lines
            if ((ch == '#') || (ch == '!')) {
                do {
                    ch = in.read();
                }
                while (ch >= 0 && ch != '\n' && ch != '\r');
                continue;
            }

            // Read the key
            bufindx = 0;
            // Spaces do not end a key and no escapes are processed here, so "my key = v" yields
            // the key "my key" once the trailing blanks are dropped below.
            while ((ch >= 0) && (ch != g_cSeperator) && (ch != '\t') && (ch != '\n') && (ch != '\r')) {
                if (bufindx >= buflen) {
                    buflen *= 2;
                    char[] nbuf = new char[buflen];
                    System.arraycopy(buf, 0, nbuf, 0, buf.length);
                    buf = nbuf;
                }
                buf[bufindx++] = (char) ch;

                ch = in.read();
            }

            while ((bufindx > 0) && (buf[bufindx - 1] == ' ')) {
                bufindx--;
            }

            // Skip whitespace between key and separator
            while ((ch == ' ') || (ch == '\t')) {
                ch = in.read();
            }
            // If the next character is the separator or a ':', skip it
            if ((ch == g_cSeperator || (ch == ':'))) {
                ch = in.read();
            }

            while ((ch == ' ') || (ch == '\t')) {
                ch = in.read();
            }

            String key = new String(buf, 0, bufindx);

            // Now read the value
            bufindx = 0;
            // A value runs to the end of its line unless a backslash before the line break
            // continues it on the next line.
            while ((ch >= 0) && (ch != '\n') && (ch != '\r')) {
                int next = 0;

                // If its a '\', then process possible escape sequence
                if (ch == '\\') {
                    ch = in.read(); // read char after backslash
                    switch (ch) {
                        case '\r':
                            // Return escaped with a backslash; unless a newline
                            // or blank follows, go on with the character read
                            ch = in.read();
                            if ((ch != '\n') && (ch != ' ') && (ch != '\t')) {
                                continue;
                            }
                            // fall through
                        case '\n':
                            // Newline escaped with a backslash
                            // Continue reading the next line, skipping its leading whitespace
                            while (((ch = in.read()) == ' ') || (ch == '\t'));
                            continue;
                        case 'n':
                            // Escape that repesents a newline
                            // Replace with a newline
                            ch = '\n';
                            next = in.read();
                            break;
                        case 'r':
                            // Escape that repesents a return
                            // Replace with a return
                            ch = '\r';
                            next = in.read();
                            break;
                        case 't':
                            // Escape that repesents a tab
                            // Replace with a tab
                            ch = '\t';
                            next = in.read();
                            break;
                        case 'u':
                            // Next 4 characters represent a unicode
                            // Escape sequence. Replace with the
                            // character
                            while ((ch = in.read()) == 'u');
                            int d = 0;
                            for (int i = 0; i < 4; i++, ch = next) {
                                next = in.read();
                                switch (ch) {
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9':
                                        d = (d << 4) + ch - '0';
                                        break;
                                    case 'A':
                                    case 'B':
                                    case 'C':
                                    case 'D':
                                    case 'E':
                                    case 'F':
                                        d = (d << 4) + 10 + ch - 'A';
                                        break;
                                    case 'a':
                                    case 'b':
                                    case 'c':
                                    case 'd':
                                    case 'e':
                                    case 'f':
                                        d = (d << 4) + 10 + ch - 'a';
                                        break;
                                    default:
                                        i = 4;
                                }
                            }
                            ch = d;
                            break;
                        default:
                            // Any other escaped character is taken as is
                            next = in.read();
                            break;
                    }
                } else {
                    next = in.read();
                }
                /* Normal next character in property value */
                if (bufindx >= buflen) {
                    buflen *= 2;
                    char[] nbuf = new char[buflen];
                    System.arraycopy(buf, 0, nbuf, 0, buf.length);
                    buf = nbuf;
                }
                buf[bufindx++] = (char) ch;

                // Every branch has already read one character ahead into next; for a u escape this
                // is the character after the hex digits.
                ch = next;
            }
            String val = new String(buf, 0, bufindx);
            // put replaces any earlier value stored under the same key.
            put(key, val);
        }
    }
}
