/*
 * Command-line tool that splits a file into numbered chunk files or joins them back, keeping the
 * split parameters in a small binary control file. main runs a parse step and a check step, and
 * only if both return true the I/O steps, because the && chain short-circuits. Steps hand data
 * over through static fields: chop parses the name and a count or a size, derives the other from
 * the file length and opens the file object set by the check, writes chop.control, then copies
 * bytes; glue reads the fields back from a control file and concatenates the chunks in order.
 */
package com.pelrivo.regional.xremote.filemanager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileManager {

	static String sFileName;
	static String sControlFile;
	/**
	 * Chop arguments set one of the count and the size and leave the other 0; valChopParams
	 * computes the missing one.
	 */
	static int iNumChunks;
	static long lSizeChunks;
	static long lFileSize;
	static File file;
	static String sERRSIZE = "Invalid size or number.";

	public static void main(String[] args) {
		if (args.length > 0) {
			// Drops the command word so the parse methods see only their own arguments.
			String[] newArgs = new String[args.length - 1];
			for (int iIndex = 1; iIndex < args.length; iIndex++) {
				newArgs[iIndex - 1] = args[iIndex];
			}
			try {
				if (args[0].equalsIgnoreCase("chop") && getChopParams(newArgs) && valChopParams()) {
					writeCtrl();
					chopFile();
				} else if (args[0].equalsIgnoreCase("glue") && getGlueParams(newArgs) && valGlueParams()) {
					readCtrl();
					glueFile();
				}
			} catch (IOException ioe) {
				System.out.println("\nError: " + ioe);
			}
		} else {
			System.out.println("Usage:");
			chopUsage();
			glueUsage();
		}
	}

	/**
	 * Reads the same fields in the same order and types as writeCtrl writes them (UTF name, int
	 * count, long chunk size, long file size); a change to one must be mirrored in the other.
	 */
	private static boolean readCtrl() throws IOException {
		DataInputStream dis = new DataInputStream(new FileInputStream(sControlFile));
		sFileName = dis.readUTF();
		iNumChunks = dis.readInt();
		lSizeChunks = dis.readLong();
		lFileSize = dis.readLong();
		dis.close();
		return true;
	}

	private static boolean glueFile() throws IOException {

		// create one file from the chunks
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(sFileName));

		byte aData[] = new byte[4096];
		String sChunkName;
		int iToRead;
		int iReadNow;
		long lReadTillNow;

		System.out.println("Glued file: " + sFileName);
		System.out.println("File size: " + lFileSize + " bytes");
		System.out.println("Number of chunks: " + iNumChunks);
		System.out.println("Size of each chunk: " + lSizeChunks);

		for (int iIndex = 0; iIndex < iNumChunks; iIndex++) {
			// Chunk names are the stored file name plus .1, .2 and so on, as chopFile creates
			// them.
			sChunkName = sFileName + "." + (iIndex + 1);

			// prepare input stream from the chunk file
			BufferedInputStream fis = new BufferedInputStream(new FileInputStream(sChunkName));

			System.out.print(".");
			lReadTillNow = 0;
			// Copies until the stored chunk size is reached or the chunk ends; the last chunk is
			// usually shorter and stops at EOF.
			while (lReadTillNow < lSizeChunks) {
				if ((lSizeChunks - lReadTillNow) > (long) aData.length) {
					// more to read than one buffer length
					iToRead = aData.length;
				} else {
					// less to read than one buffer length
					iToRead = (int) (lSizeChunks - lReadTillNow);
				}

				iReadNow = fis.read(aData, 0, iToRead);
				if (-1 == iReadNow) {
					// EOF got before number of bytes read
					break;
				} else if (0 != iReadNow) {
					fos.write(aData, 0, iReadNow);
				}
				lReadTillNow = lReadTillNow + (long) iReadNow;
			}
			fis.close();
		}
		fos.close();
		System.out.println("\nDone.");
		return true;
	}

	private static boolean valGlueParams() {
		file = new File(sControlFile);
		if (!file.exists() || !file.canRead()) {
			System.out.println("Error accessing control file " + sControlFile);
			return false;
		}
		return true;
	}

	private static boolean getGlueParams(String[] args) {
		if (2 > args.length) {
			// No argument selects chop.control in the working directory, where writeCtrl always
			// writes; one argument names another control file.
			System.out.println("Control file: " + (sControlFile = (1 == args.length) ? args[0] : "chop.control"));
			return true;
		} else {
			System.out.println("Incorrect command line.\nOnly one parameter expected.");
			glueUsage();
			return false;
		}
	}

	private static void glueUsage() {
		System.out.println("FileManager glue [control file name]");
	}

	private static boolean writeCtrl() throws IOException {
		// The name is fixed, so each chop replaces the control file of the previous chop.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream("chop.control"));
		dos.writeUTF(sFileName);
		dos.writeInt(iNumChunks);
		dos.writeLong(lSizeChunks);
		dos.writeLong(lFileSize);
		dos.close();
		return true;
	}

	private static boolean chopFile() throws IOException {
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
		String sChunkName;
		byte aData[] = new byte[4096];
		int iToRead;
		int iReadNow;
		long lReadTillNow;

		for (int iIndex = 0; iIndex < iNumChunks; iIndex++) {
			sChunkName = sFileName + "." + (iIndex + 1);
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(sChunkName));
			System.out.print(".");
			lReadTillNow = 0;
			while (lReadTillNow < lSizeChunks) {
				// Each read asks for at most 4096 bytes and never more than remains in the current
				// chunk, so one chunk never takes bytes meant for the next.
				if ((lSizeChunks - lReadTillNow) > (long) aData.length) {
					// more to read than one buffer length
					iToRead = aData.length;
				} else {
					// less to read than one buffer length
					iToRead = (int) (lSizeChunks - lReadTillNow);
				}

				iReadNow = fis.read(aData, 0, iToRead);
				if (-1 == iReadNow) {
					// EOF got before number of bytes read
					break;
				} else if (0 != iReadNow) {
					fos.write(aData, 0, iReadNow);
				}
				lReadTillNow = lReadTillNow + (long) iReadNow;
			}
			fos.close();
		}
		fis.close();
		System.out.println("\nDone.");
		return true;
	}

	private static boolean valChopParams() {
		file = new File(sFileName);
		if (!file.exists() || !file.canRead()) {
			System.out.println("Error accessing file " + sFileName);
			return false;
		}
		lFileSize = file.length();
		System.out.println("File size: " + lFileSize + " bytes");

		// test file for size
		if (0 >= lFileSize) {
			System.out.println("No need to chop!");
			return false;
		}

		// calc the number of chunks or chunk size
		if (0 == iNumChunks) {
			// Ceiling division: 10000 bytes with -s4096 gives 10000 / 4096 = 2, and 2 * 4096 =
			// 8192 < 10000 raises it to 3 chunks, the last holding 1808 bytes.
			iNumChunks = (int) (lFileSize / lSizeChunks);
			if ((iNumChunks * lSizeChunks) < lFileSize) {
				iNumChunks++;
			}
			System.out.println("Number of chunks: " + iNumChunks);
		} else {
			// Same rounding for a given count: -n3 on 10000 bytes gives 3333, and 3 * 3333 = 9999
			// < 10000 raises the size to 3334.
			lSizeChunks = lFileSize / iNumChunks;
			if ((iNumChunks * lSizeChunks) < lFileSize) {
				lSizeChunks++;
			}
			System.out.println("Chunk size: " + lSizeChunks);
		}
		return true;
	}

	private static boolean getChopParams(String[] args) {
		if (2 != args.length) {
			chopUsage();
			return false;
		} else {
			System.out.println("File: " + (sFileName = args[0]));
			// The option needs a two-letter prefix and at least one more character, such as -n4 or
			// -s1024.
			if (3 > args[1].length()) {
				System.out.println(sERRSIZE);
				chopUsage();
				return false;
			}
			try {
				if (args[1].startsWith("-n") || args[1].startsWith("-N")) {
					// number of chunks specified
					iNumChunks = Integer.parseInt(args[1].substring(2));
					lSizeChunks = 0;
					System.out.println("Number of chunks: " + iNumChunks);
				} else {
					// chunk size specified
					if (args[1].startsWith("-s") || args[1].startsWith("-S")) {
						lSizeChunks = Long.parseLong(args[1].substring(2));
						iNumChunks = 0;
						System.out.println("Size of each chunk: " + lSizeChunks);
					}
				}
			} catch (NumberFormatException ne) {
				System.out.println(sERRSIZE);
				chopUsage();
				return false;
			}
			// Accepts a positive chunk size or more than one chunk; -n1, -n0 and -s0 all fail
			// here.
			if (0 < lSizeChunks || 1 < iNumChunks) {
				return true;
			} else {
				System.out.println(sERRSIZE);
				chopUsage();
				return false;
			}
		}
	}

	private static void chopUsage() {
		System.out.println("FileManager chop < file name> <-nNumber_of_chunks | -sChunk_size(bytes)>");
	}

}
