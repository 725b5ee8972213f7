/*
 * Collects the last lines of a text file by scanning bytes backwards from its end with
 * RandomAccessFile, appending each line followed by "$", last line first. readLine reads and moves
 * the static file and position fields that readLinesFromFile sets.
 */
package com.pelrivo.regional.xremote.filemanager;

import java.io.RandomAccessFile;

public class ReadFile {

	private String filename;
	private static RandomAccessFile randomfile;
	private static long position;
	private static int count;
	private static StringBuffer sBuff = null;

	public static String readLinesFromFile(String fileName, int lines) throws Exception {
		randomfile = new RandomAccessFile(fileName, "r");
		position = randomfile.length(); // offsets the record pointer to point to
		// the end of file
		// we use seek() method of RandomAccessFile class
		randomfile.seek(position);
		String thisLine = randomfile.readLine();
		sBuff = new StringBuffer();
		while (thisLine == null) {
			position--;
			randomfile.seek(position);
			for (count = 0; count < lines; count++) {
				thisLine = readLine();
				sBuff.append(thisLine);
				sBuff.append("$");
				if (position < 0)
					break;
				randomfile.seek(position);
			}
		}
		randomfile.close();
		System.out.println("sBuff.toString() = " + sBuff.toString());
		return sBuff.toString();
	}

	public static String readLine() throws Exception {
		String finalLine = "";
		if (position < 0)
			return null;
		while (position >= 0) {
			randomfile.seek(position);
			int thisCode = randomfile.readByte();
			char thisChar = (char) thisCode;
			// A CR or LF ends the line; if the byte before it completes a CRLF or LFCR pair, both
			// bytes are skipped so the pair counts as one break.
			if (thisCode == '\r' || thisCode == '\n') {
				randomfile.seek(position - 1);
				int nextCode = randomfile.readByte();
				if ((thisCode == '\n' && nextCode == '\r')
						|| (thisCode == '\r' && nextCode == '\n')) {
					position--;
				}
				position--;
				break;
			} else {
				finalLine = thisChar + finalLine;
				position--;
			}

		}
		return finalLine;
	}
}
