/*
 * Runs as a self-starting thread that unpacks each entry of a zip file into its own recompressed
 * single-entry zip under path/exchange, or under path/exchange/fileName. The run method lowercases
 * the base path and sub folder, and extractFile lowercases the exchange. extractFile first removes
 * the target folder, then for each entry builds the new zip in memory and writes it out. It
 * creates any missing folders when the output file cannot be opened. Each output entry is named
 * "data", or is given the base name plus ext when ext is set.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.system.ThreadCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileExtarctor extends Thread {
    public String path = null;         // base path
    public String exchange = null;     // exchange folder name
    public String fileName = null;     // optional sub folder under the exchange folder
    public File file = null;           // extracting file.
    /**
     * Only the five-argument constructor sets this; otherwise each output zip holds a single entry
     * called "data".
     */
    public String ext = null;

    public FileExtarctor(String path, String exchange, String fileName, File file) {
        super();
        this.setName(this.getName() + "-FileExtarctor");
        // NORM_PRIORITY + 3 gives priority 8, above ordinary threads.
        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.path = path;
        this.exchange = exchange;
        this.fileName = fileName;
        this.file = file;
        // start is the last step, so every field is set before run reads it.
        start();
    }

    public FileExtarctor(String path, String exchange, String fileName, File file, String ext) {
        super();
        this.setName(this.getName() + "-FileExtarctor");
        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.path = path;
        this.exchange = exchange;
        this.fileName = fileName;
        this.file = file;
        this.ext = ext;
        start();
    }

    public void run() {
        ThreadCounter.count++;
        String fileNameLower;
        if (fileName != null) {
            fileNameLower = fileName.toLowerCase();
        } else {
            fileNameLower = fileName;
        }
        extractFile(path.toLowerCase(), exchange, fileNameLower, file);
        ThreadCounter.count--;
    }

    private void extractFile(String sPath, String sExchange, String sFile, File file) {
        File f = null;   // existing target to remove
        // With no source file nothing is deleted or extracted.
        if (file == null) {
            return;
        }
        try {
            if (sFile == null) {
                f = new File(sPath + "/" + sExchange.toLowerCase());
            } else {
                f = new File(sPath + "/" + sExchange.toLowerCase() + "/" + sFile);
            }
            // File.delete removes only a file or an empty folder, so a target folder that still
            // has contents stays; any exception is ignored.
            f.delete();
        } catch (Exception e) {
        }

        f = null;

        ZipEntry oEntry = null;                // intialising zip instances
        ZipInputStream zIn = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        FileOutputStream oOut = null;
        byte[] bytData = new byte[1024];

        try {
            zIn = new ZipInputStream(new FileInputStream(file));
            while (true) {
                try {
                    oEntry = zIn.getNextEntry();
                    if (oEntry == null) {
                        break;
                    }
                    byto = new ByteArrayOutputStream();
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(Deflater.BEST_COMPRESSION);
                    zOut.setMethod(ZipOutputStream.DEFLATED);
                    // Directories in the entry name are dropped; for example, "dir/ABC.csv"
                    // becomes "ABC.csv", the first dot is at 3, and the output file is "ABC.zip".
                    String filename = new File(oEntry.getName()).getName();
                    int pos = filename.indexOf(".");
                    // A name with no dot, or starting with one, keeps its name unchanged as the
                    // output file name.
                    if (pos > 0) {
                        filename = filename.substring(0, pos) + ".zip";
                    }
                    if (ext != null) {
                        // With ext set, "ABC.csv" and ext ".txt" give the entry "ABC.txt"; a name
                        // with no dot makes substring(0, -1) throw, and the catch below skips that
                        // entry.
                        zOut.putNextEntry(new ZipEntry(filename.substring(0, pos) + ext));
                    } else {
                        zOut.putNextEntry(new ZipEntry("data"));
                    }
                    try {
                        // Opening usually fails because the folders do not exist yet; the fallback
                        // creates each level and retries once, and leaves oOut null if that also
                        // fails.
                        if (sFile == null) {
                            oOut = new FileOutputStream(sPath + "/" + sExchange.toLowerCase() + "/" + filename, false);
                        } else {
                            oOut = new FileOutputStream(sPath + "/" + sExchange.toLowerCase() + "/" + sFile + "/" + filename, false);
                        }
                    } catch (Exception e) {
                        try {
                            try {
                                file = new File(sPath);
                                file.mkdirs();
                            } catch (Exception ea) {
                            }
                            try {
                                file = new File(sPath + "/" + sExchange.toLowerCase());
                                file.mkdirs();
                            } catch (Exception ea) {
                            }
                            if (sFile != null) {
                                try {
                                    file = new File(sPath + "/" + sExchange.toLowerCase() + "/" + sFile);
                                    file.mkdirs();
                                } catch (Exception ea) {
                                }
                            }
                            if (sFile == null) {
                                oOut = new FileOutputStream(sPath + "/" + sExchange.toLowerCase() + "/" + filename, false);
                            } else {
                                oOut = new FileOutputStream(sPath + "/" + sExchange.toLowerCase() + "/" + sFile + "/" + filename, false);
                            }
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }
                    int i = 0;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not of
                    // the whole archive.
                    while ((i = zIn.read(bytData)) != -1) {
                        zOut.write(bytData, 0, i);
                    }
                    zOut.closeEntry();
                    zOut.flush();
                    // finish must come before toByteArray so that the zip's closing directory is
                    // in byto.
                    zOut.finish();
                    zIn.closeEntry();
                    // bytData now holds this entry's finished zip and is also the read buffer for
                    // later entries, so its size becomes that of this output.
                    bytData = byto.toByteArray();
                    zOut.close();
                    // A null oOut throws here, and the entry is skipped by the catch below.
                    oOut.write(bytData);
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                } catch (Exception ex) {
                    // A failure before an entry is open (a truncated or corrupt archive) would come back on
                    // every later read, so it ends the loop; a failed entry is skipped.
                    if (oEntry == null) {
                        break;
                    }
                    oEntry = null;
                }
                // A 10 ms pause after every entry, including skipped ones.
                sleepThread(10);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e1) {
        }
        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
        }
    }
}
