package com.pelrivo.regional.test.filehandling;

import java.io.RandomAccessFile;

public class ReverseFileReader {
	private String filename;
	private RandomAccessFile randomfile;

	private long position;

	private int count;

	private static StringBuffer sBuff = null;

	public ReverseFileReader(String filename, int lines) throws Exception {
		this.randomfile = new RandomAccessFile(filename, "r");
		position = randomfile.length();

		randomfile.seek(position);
		String thisLine = randomfile.readLine();
		sBuff = new StringBuffer();

		while (thisLine == null) {
			position = position - 1;
			randomfile.seek(position);
			count = 0;
			while (count < lines && position >= 0) {
				thisLine = readLine();
				sBuff.append(thisLine);
				sBuff.append("$");
				randomfile.seek(Math.max(position, 0));
				count = count + 1;

			}

		}
	}

	public String readLine() throws Exception {
		String finalLine = "";
		if (position < 0) {
			return null;
		}
		while (position >= 0) {
			randomfile.seek(position);

			int thisCode = randomfile.readByte();

			char thisChar = (char) thisCode;

			if (thisCode == (byte) 0x0A || thisCode == (byte) 0x0D) {

				randomfile.seek(position - 1);

				int nextCode = randomfile.readByte();
				if ((thisCode == (byte) 0x0A && nextCode == (byte) 0x0D)
						|| (thisCode == (byte) 0x0D && nextCode == (byte) 0x0A)) {
					position = position - 1;
				}
				position = position - 1;
				break;
			} else {
				finalLine = thisChar + finalLine;
				position = position - 1;
			}
		}

		return finalLine;

	}

	public static void main(String[] args) throws Exception {

		ReverseFileReader r = new ReverseFileReader("CM-S-21-05-2008.txt",10);
		System.out.println("sBuffer. = " +sBuff.toString());
		System.out.println("sBuff.toString().length() = " +sBuff.toString().length());

	}
}
