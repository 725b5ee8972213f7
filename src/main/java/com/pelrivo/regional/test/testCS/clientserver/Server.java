/*
 * Runs a one-client text server on port 8002 that echoes each decoded line back to the client.
 * main decodes the wire escapes of each line and loads the bytes into the shared static
 * inputStream, which readLine and its helpers then consume. A first byte of 'Z' starts a
 * length-prefixed zip payload, 'z' a header line, and any other byte a plain line. The static
 * isZipFile and log_name carry state from one line to the next, so a zip entry name read once
 * changes where later "######" lines are logged.
 */
package com.pelrivo.regional.test.testCS.clientserver;

import com.pelrivo.regional.utils.TypeConvert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Server {
	private static boolean isZipFile = false;
	private static String log_name = "Log_file.txt";
	private static ByteArrayInputStream inputStream;

	public static void main(String[] args) {

		ServerSocket echoServer = null;
		String line;
		DataInputStream is;
		PrintStream os;
		Socket clientSocket = null;

		try {
			echoServer = new ServerSocket(8002);

		} catch (IOException e) {
			System.out.println(e);
		}

		try {
			clientSocket = echoServer.accept();
			is = new DataInputStream(clientSocket.getInputStream());
			os = new PrintStream(clientSocket.getOutputStream());
			line = null;
			while (true) {
				System.out.println("$");
				line = is.readLine();
				if (line == null) {
					break;
				}

				// ';' and "%r" stand in for line feed and carriage return on the wire, "%s" and "%p"
				// for the payload's own ';' and '%'
				line = line.replaceAll(";", "\n");
				line = line.replaceAll("%r", "\r");
				line = line.replaceAll("%s", ";");
				line = line.replaceAll("%p", "%");

				byte[] data;

				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so binary zip bytes
				// after a 'Z' survive the String round trip.
				data = line.getBytes("ISO-8859-1");

				inputStream = new ByteArrayInputStream(data);
				try {
					// If no ';' gave a trailing '\n', readLine hits the end of the bytes and
					// throws; line then keeps the decoded text, which is echoed instead.
					line = readLine();
					getBackZip(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
				os.println(line);
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Passes the text to the log writer under the current log_name, which an earlier 'Z' frame may
	 * have set.
	 */
	private static void getBackZip(String result) {

		if (result.contains("######")) {
			isZipFile = true;
			MyFileWriter.writeLog(result, log_name);
		}
	}

	public void writeFileToClient(byte[] bytes) throws Exception {

	}

	/**
	 * Reads only from inputStream, so main must assign it first.
	 */
	public static String readLine() throws Exception {

		StringBuilder buffer = new StringBuilder();

		int i = inputStream.read();
		if (i == -1) {
			throw new IOException();
		}
		char ch = (char) i;
		if (ch == 'Z') {
			isZipFile = true;
			return readZip();
		} else if (ch == 'z') {
			isZipFile = true;
			return readZipHeader();

		} else {
			isZipFile = false;
			buffer = new StringBuilder(64);
			while ((ch != '\n')) {
				buffer.append(ch);
				i = inputStream.read();
				if (i == -1) {
					throw new IOException();
				}
				ch = (char) i;
				if (inputStream == null) {
					throw new IOException();
				}
			}

			return buffer.toString();
		}

	}

	/**
	 * Called after the 'Z' byte. The loop copies in chunks of at most 1000 bytes because read may
	 * return fewer than asked; for a size of 2500 it asks for 1000, 1000, then 500.
	 */
	public static String readZip() throws Exception {
		// 4-byte length prefix of the zipped payload
		byte[] data = new byte[4];

		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) inputStream.read();
		}

		int size = TypeConvert.byteArrayToInt(data, 0, 4);

		if (size == 0) {
			return null;
		}
		if (size < 0) {
			throw new Exception("IO Stream disconnected.");
		}
		data = new byte[size];
		byte[] tempData = null;
		tempData = new byte[1000];

		int readcount = 0;
		int count = 0;

		while (true) {
			if ((size - readcount) >= 1000) {
				int iValue = inputStream.read(tempData);
				if (iValue == -1) {
					throw new Exception("IO Stream disconnected.");
				}
				for (int i = 0; i < iValue; i++) {
					data[readcount + i] = tempData[i];
				}

				readcount = readcount + iValue;

				if (readcount == size) {
					break;
				}
				count++;

			} else if (readcount != size) {
				tempData = new byte[size - readcount];

				int iValue = inputStream.read(tempData);

				if (iValue == -1) {
					throw new Exception("IO Stream disconnected.");
				}
				for (int i = 0; i < iValue; i++) {
					data[readcount + i] = tempData[i];
				}

				readcount = readcount + iValue;

				if (readcount == size) {
					break;
				}
				count++;
			} else {
				break;
			}

		}
		char recordSeparator = "\u001e".charAt(0);

		StringBuilder sFrame = new StringBuilder();

		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		ZipInputStream zipInStream = new ZipInputStream(bin);
		ZipEntry oEntry = null;

		// Only the first entry is decompressed, and each 0x1E record-separator byte in it is
		// dropped.
		try {
			oEntry = zipInStream.getNextEntry();

			if (oEntry != null) {
				log_name = entryFileName(oEntry.getName(), log_name);

				while (true) {
					int iValue = zipInStream.read();
					if (iValue == -1) {
						zipInStream.close();
						break;
					}
					if (iValue != recordSeparator) {
						sFrame.append((char) iValue);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Zip read errror  = " + e);
		}

		return sFrame.toString();
	}

	/**
	 * Keeps only the last path part, so "dir/out.txt" gives "out.txt", while an empty name, "." or
	 * ".." leaves the current name unchanged.
	 */
	private static String entryFileName(String entryName, String current) {
		String name = new File(entryName).getName();
		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
			return current;
		}
		return name;
	}

	/**
	 * Called after the 'z' byte; returns the text up to, but not including, the next '\n'.
	 */
	public static String readZipHeader() throws Exception {
		StringBuilder buffer = new StringBuilder(64);

		if (inputStream == null) {
			throw new IOException();
		}
		int i = inputStream.read();
		if (i == -1) {
			throw new IOException();
		}
		char ch = (char) i;

		while ((ch != '\n')) {
			buffer.append(ch);
			i = inputStream.read();
			if (i == -1) {
				throw new IOException();
			}
			ch = (char) i;
		}

		return buffer.toString();
	}

}
