/*
 * Library form of the chunk splitter: chop cuts a file into fixed-size pieces and stores each one
 * as a separate zip archive under ./logs, and glue unzips them back into one file. Both public
 * entry points set the chunk size (8192 or 1024 bytes), clear the count so valChopParams derives
 * it from the file length, and return the number of chunks written, or -1 for glue, a failed check
 * or an I/O error. Steps hand data over through static fields, so call order matters and each call
 * overwrites the values of the previous one.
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
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class FileManagerNew {

	static String sFileName;
	static String sControlFile;
	static int iNumChunks;
	static long lSizeChunks;
	static long lFileSize;
	static File file;
	static String sERRSIZE = "Invalid size or number.";

	public static int manipulateFile(String operation, String fileName) {
		// For a 20000-byte file, 20000 / 8192 = 2, and since 2 * 8192 = 16384 < 20000 the count is
		// raised to 3.
		lSizeChunks = 8192;
		// chunk count is derived from the fixed chunk size
		iNumChunks = 0;
		sFileName = fileName;
		int chunks = -1;
		try {
			if (operation.equalsIgnoreCase("chop") && valChopParams()) {
				writeCtrl();
				chunks = chopFile();
			} else if (operation.equalsIgnoreCase("glue") && valGlueParams()) {
				// readCtrl replaces the file name and chunk size set above with the values stored
				// by the last chop, so glue ignores the fileName argument and rebuilds the file
				// under the stored name.
				readCtrl();
				glueFile();
			}
		} catch (IOException ioe) {
			System.out.println("\nError: " + ioe);
		}

		return chunks;
	}


	public static int manipulateFileNew(String operation, String fileName) {
		// With 1024-byte chunks a 3000-byte file gives 3000 / 1024 = 2, raised to 3 since 2048 <
		// 3000.
		lSizeChunks = 1024;
		// chunk count is derived from the fixed chunk size
		iNumChunks = 0;
		sFileName = fileName;
		int chunks = -1;
		try {
			if (operation.equalsIgnoreCase("chop") && valChopParams()) {
				writeCtrl();
				chunks = chopFileNew();
			} else if (operation.equalsIgnoreCase("glue") && valGlueParams()) {
				readCtrl();
				glueFile();
			}
		} catch (IOException ioe) {
			System.out.println("\nError: " + ioe);
		}

		return chunks;
	}

	private static boolean readCtrl() throws IOException {
		// Always opens chop.control in the working directory, the same fixed name writeCtrl
		// writes; field order and types must match writeCtrl.
		DataInputStream dis = new DataInputStream(new FileInputStream("chop.control"));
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
			// Rebuilds the names chopFile writes: for report.txt, chunk 1 is ./logs/report-1.zip.
			sChunkName = "./logs/" + sFileName.replaceAll(".txt", " ").trim() + "-" + (iIndex + 1) + ".zip";

			// prepare input stream from the chunk file
			ZipInputStream fis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sChunkName)));
			// Moves the stream to the archive's first entry, which holds the chunk's bytes; reads
			// then return decompressed data until that entry ends.
			fis.getNextEntry();

			System.out.print(".");
			lReadTillNow = 0;
			// Stops at the stored chunk size or when the entry ends, which for the last chunk
			// usually comes first.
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
		sControlFile = "chop.control";
		file = new File(sControlFile);
		if (!file.exists() || !file.canRead()) {
			System.out.println("Error accessing control file " + sControlFile);
			return false;
		}
		return true;
	}

	private static void glueUsage() {
		System.out.println("FileManager glue [control file name]");
	}

	private static boolean writeCtrl() throws IOException {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream("chop.control"));
		dos.writeUTF(sFileName);
		dos.writeInt(iNumChunks);
		dos.writeLong(lSizeChunks);
		dos.writeLong(lFileSize);
		dos.close();
		return true;
	}

	private static int chopFile() throws IOException {
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
		String sChunkName;
		byte aData[] = new byte[4096];
		int iToRead;
		int iReadNow;
		long lReadTillNow;

		for (int iIndex = 0; iIndex < iNumChunks; iIndex++) {
			// The .txt match is replaced with a space and trimmed off, so report.txt becomes
			// report and chunk 1 is named report-1.zip.
			String tempFileName = sFileName.replaceAll(".txt", " ").trim();
			tempFileName = tempFileName + "-" + (iIndex + 1) + ".zip";
			sChunkName = tempFileName;

			String dumpDir = "./logs";

			// Creates or truncates the archive in ./logs; that directory must already exist,
			// otherwise the open throws an IOException that the entry point catches, leaving its
			// result -1.
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dumpDir + "/" + sChunkName, false));
			ZipOutputStream zout = new ZipOutputStream(fos);
			zout.setLevel(Deflater.BEST_COMPRESSION);
			zout.setMethod(ZipOutputStream.DEFLATED);
			// Each archive holds one entry, named like the archive itself and compressed at the
			// highest Deflater level.
			zout.putNextEntry(new ZipEntry(sChunkName));

			System.out.print(".");
			lReadTillNow = 0;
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
					zout.write(aData, 0, iReadNow);
				}
				lReadTillNow = lReadTillNow + (long) iReadNow;
			}
			// Closing the zip stream finishes the entry and the archive and also closes the
			// underlying file stream.
			zout.close();
		}
		fis.close();
		System.out.println("\nDone.");
		return iNumChunks;
	}


	/**
	 * Same body as chopFile; only the chunk size chosen by manipulateFileNew differs.
	 */
	private static int chopFileNew() throws IOException {
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
		String sChunkName;
		byte aData[] = new byte[4096];
		int iToRead;
		int iReadNow;
		long lReadTillNow;

		for (int iIndex = 0; iIndex < iNumChunks; iIndex++) {
			String tempFileName = sFileName.replaceAll(".txt", " ").trim();
			tempFileName = tempFileName + "-" + (iIndex + 1) + ".zip";
			sChunkName = tempFileName;

			String dumpDir = "./logs";

			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dumpDir + "/" + sChunkName, false));
			ZipOutputStream zout = new ZipOutputStream(fos);
			zout.setLevel(Deflater.BEST_COMPRESSION);
			zout.setMethod(ZipOutputStream.DEFLATED);
			zout.putNextEntry(new ZipEntry(sChunkName));

			System.out.print(".");
			lReadTillNow = 0;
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
					zout.write(aData, 0, iReadNow);
				}
				lReadTillNow = lReadTillNow + (long) iReadNow;
			}
			zout.close();
		}
		fis.close();
		System.out.println("\nDone.");
		return iNumChunks;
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
			// Ceiling division; the int count times the long size is computed as a long.
			iNumChunks = (int) (lFileSize / lSizeChunks);
			if ((iNumChunks * lSizeChunks) < lFileSize) {
				iNumChunks++;
			}
			System.out.println("Number of chunks: " + iNumChunks);
		} else {
			lSizeChunks = lFileSize / iNumChunks;
			if ((iNumChunks * lSizeChunks) < lFileSize) {
				lSizeChunks++;
			}
			System.out.println("Chunk size: " + lSizeChunks);
		}
		return true;
	}

	private static void chopUsage() {
		System.out.println("FileManager chop < file name> <-nNumber_of_chunks | -sChunk_size(bytes)>");
	}

}
