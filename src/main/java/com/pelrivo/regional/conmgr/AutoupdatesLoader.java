package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.MD5InputStream;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Title: Auto Update Loader</p>
 * <p>Description: Loads auto update files from esp database and send to client</p>
 *
 **/

public class AutoupdatesLoader extends Thread {

    public static Hashtable<Integer, Hashtable<String, String>> hashlist = new Hashtable<Integer, Hashtable<String, String>>(); // key = Product Type
    public static Hashtable<Integer, Hashtable<String, Integer>> updatesList = new Hashtable<Integer, Hashtable<String, Integer>>(); // key = Product Type
    public static Hashtable<Integer, String> pathList = new Hashtable<Integer, String>();
    public static Hashtable<Integer, Hashtable<String, String>> versionHashList = new Hashtable<Integer, Hashtable<String, String>>();

    /**
     * Constructor method
     */
    public AutoupdatesLoader() {

        loadProductTypesFromDB();
        loadAutoUpdatesFromFiles();
        setPriority(Thread.NORM_PRIORITY + 3);                                                                         //setting thrad priority to high
        start();
    }

    /**
     * Method for handing thread operations
     **/
    @Override
    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {

            while ((isActive)) {

                loadAutoUpdatesFromDB();
                sleepThread(900000);                                                                              //sleeping the thread for 15 minutes
            }
        } catch (Exception ex) {
        }
        ThreadCounter.count--;
    }

    //loads all product types and their update sub dir names from the DB

    private void loadProductTypesFromDB() {

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        ResultSet rs = null;

        String filePath = null;
        int prodType = -1;

        try {
            if (Settings.isOraclePriceDB) {                                                                            //cheking for oracle DB
                call = dbConnector.getCallableStatement("{call SP_GET_APP_FILE_PATHS(?)}");
                call.registerOutParameter(1, -10);                                                                     //oracle cursor type
                call.executeQuery();
                rs = (ResultSet) call.getObject(1);                                                                    //reading cursor from SP

            } else {
                call = dbConnector.getCallableStatement("{call ESP_GET_APP_FILE_PATHS()}");                            //creating callable statement object
                rs = call.executeQuery();                                                                              //executing
            }

            while (rs.next()) {
                try {
                    prodType = rs.getInt("PRODUCT_TYPE");
                    filePath = rs.getString("FILE_PATH");
                    pathList.put(prodType, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                call.close();
            } catch (Exception e) {
            }
            rs = null;
            dbConnector = null;
            call = null;
        }
    }

    private void loadAutoUpdatesFromFiles() {

        Enumeration<Integer> en = pathList.keys();
        Hashtable<String, Integer> productUpdates = null;
        Hashtable<String, String> productHashes = null;
        File file;
        String[] files;
        FileInputStream fin;
        DataInputStream din;
        String hash;

        while (en.hasMoreElements()) {
            int productType = en.nextElement();
            String dir = pathList.get(productType);

            try {
                file = new File("./productupdates/" + dir);
                files = file.list();
                for (int i = 0; i < files.length; i++) {
                    try {
                        fin = new FileInputStream("./productupdates/" + dir + "/" + files[i] + "/updates.dat");
                        int size = fin.available();

                        if (size > 0) {
                            productUpdates = updatesList.get(productType);
                            if (productUpdates == null) {
                                productUpdates = new Hashtable<String, Integer>();
                            }
                            productUpdates.put(files[i], size);
                            updatesList.put(productType, productUpdates);
                        }

                        din = new DataInputStream(new FileInputStream("./productupdates/" + dir + "/" + files[i] + "/hash.dll"));
                        hash = din.readLine();
                        if (hash != null) {
                            productHashes = hashlist.get(productType);
                            if (productHashes == null) {
                                productHashes = new Hashtable<String, String>();
                            }
                            productHashes.put(files[i], hash);
                            hashlist.put(productType, productHashes);
                        }
                    } catch (Exception ee) {
                    }

                }
            } catch (Exception e) {
            }
        }

        file = null;
        files = null;
        fin = null;
        din = null;
        hash = null;

    }

    //checks the auto update file list in the DB and loads files whose size changed

    private void loadAutoUpdatesFromDB() {

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        ResultSet rs = null;

        String version = null;
        int size = -1;
        int prevsize = -1;
        int prodType = -1;

        try {
            if (Settings.isOraclePriceDB) {                                                                            //cheking for oracle DB
                call = dbConnector.getCallableStatement("{call SP_GET_APP_FILE_LIST(?)}");
                call.registerOutParameter(1, -10);                                                                     //oracle cursor type
                call.executeQuery();
                rs = (ResultSet) call.getObject(1);                                                                    //reading cursor from SP

            } else {
                call = dbConnector.getCallableStatement("{call ESP_GET_APP_FILE_LIST()}");                            //creating callable statement object
                rs = call.executeQuery();                                                                              //executing
            }

            while (rs.next()) {
                try {
                    prodType = rs.getInt("APP_ID");
                    version = rs.getString("VERSION");
                    size = rs.getInt("FILE_SIZE");

                    try {
                        prevsize = updatesList.get(prodType).get(version);
                    } catch (Exception e) {
                        prevsize = 0;
                    }

                    if ((prevsize != 0) && (size == prevsize)) {
                        continue;
                    } else {
                        LogManager.addToServerLog("Loads [size <> Prev Size] " + prevsize + " : " + size);
                    }

                    loadAutoupdateFile(prodType, version, size);
                } catch (Exception e) {
                }
            }

        } catch (Exception ex) {
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                call.close();
            } catch (Exception e) {
            }
        }

        dbConnector = null;
        rs = null;
        version = null;
        call = null;
    }

    //loads each auto update file from ESP_APP_FILES table and saves in the file system

    private void loadAutoupdateFile(int prodType, String version, int size) {

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        InputStream is = null;
        FileOutputStream fout = null;
        int bytesRead = 0;
        byte[] data = null;
        String hash = null;
        String subDir = null;
        Hashtable<String, String> hashData = null;
        Hashtable<String, Integer> fileData = null;

        subDir = pathList.get(prodType);
        if (subDir == null) return;

        try {
            LogManager.addToServerLog("loadAutoupdateFile : " + prodType + " : " + version);
            stmt = dbConnector.getConnection().prepareStatement("Select APPFILE from ESP_APP_FILES WHERE PRODUCT_ID = ? AND VERSION = ?");
            stmt.setInt(1, prodType);
            stmt.setString(2, version);
            rs = stmt.executeQuery();
            if (rs.next()) {
                is = rs.getBinaryStream(1);

                try {
                    fout = new FileOutputStream("./productupdates/" + subDir + "/" + version + "/updates.dat", false);
                } catch (Exception e) {
                    File file = new File("./productupdates/" + subDir + "/" + version);
                    file.mkdirs();
                    fout = new FileOutputStream("./productupdates/" + subDir + "/" + version + "/updates.dat", false);
                }

                if (is != null) {
                    data = new byte[1024];
                    while ((bytesRead = is.read(data)) != -1) {
                        fout.write(data, 0, bytesRead);
                        data = null;
                        data = new byte[1024];
                    }
                    data = null;
                }
                fout.close();
                is = null;
                fout = null;

                LogManager.addToServerLog("Auto Update Sub Dirs' : " + subDir);

                hash = getMD5String("./productupdates/" + subDir + "/" + version + "/updates.dat");
                if (hash != null) {

                    fout = new FileOutputStream("./productupdates/" + subDir + "/" + version + "/hash.dll", false);
                    fout.write((hash.toUpperCase() + "\n").getBytes());
                    fout.close();

                    hashData = hashlist.get(prodType);
                    if (hashData == null) {
                        hashData = new Hashtable<String, String>();
                        hashData.put(version, hash);
                        hashlist.put(prodType, hashData);
                    } else {
                        hashData.put(version, hash);
                    }
                    fileData = updatesList.get(prodType);
                    if (fileData == null) {
                        fileData = new Hashtable<String, Integer>();
                        fileData.put(version, size);
                        updatesList.put(prodType, fileData);
                    } else {
                        fileData.put(version, size);
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                rs.close();
                stmt.close();
            } catch (Exception e) {
            }
        }

        dbConnector = null;
        stmt = null;
        rs = null;
        is = null;
        fout = null;
        data = null;
        hash = null;
    }

    /**
     * Method for handling thread sleeping
     */
    private void sleepThread(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception ex) {
        }
    }

    private static String getMD5String(String sFile) {
        MD5InputStream md5InputStream;
        String md5;
        int value;

        try {
            md5InputStream = new MD5InputStream(new FileInputStream(sFile));
            do {
                value = md5InputStream.read();
            } while (value != -1);
            md5 = md5InputStream.getHashString();

            md5InputStream.close();
            md5InputStream = null;
        } catch (Exception e) {
            md5InputStream = null;
            md5 = null;

            return null;
        }

        return md5;
    }

    public static void printAutoUpdates(int prodType) {
        Hashtable<String, Integer> ht1 = updatesList.get(prodType);
        Enumeration<String> en;
        String version = null;
        int size = 0;

        System.out.println("Auto Update files for product type : " + prodType);
        System.out.println("---------------------------------------------------");
        System.out.println("\tVersion\t Size");
        System.out.println("---------------------------------------------------");

        if (ht1 != null) {
            en = ht1.keys();
            while (en.hasMoreElements()) {
                version = en.nextElement();
                size = ht1.get(version);
                System.out.println("\t" + version + "\t " + size);
            }
            en = null;
        }

        version = null;
        ht1 = null;
    }

    public static String getUpdateHash(int productType, String version) {
        String hash = null;

        try {
            if ((productType != -1) && (version != null)) {
                hash = hashlist.get(productType).get(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static void downloadAutoupdate(String data) {
        String[] s = data.split("\u0019");
        String updateVersion = s[0];
        String updateHash = s[1];
        String oldHash = null;
        Hashtable<String, String> versionList = null;
        DataInputStream din;
        String cHash = null;
        String subDir = null;
        int prodType = -1;

        try {
            prodType = Integer.parseInt(s[2]);
        } catch (Exception ex) {
            prodType = 1;
        }

        versionList = versionHashList.get(prodType);
        if (versionList == null) {
            versionList = new Hashtable<String, String>();
            versionList.put(updateVersion, updateHash);
            versionHashList.put(prodType, versionList);
        } else {
            versionList.put(updateVersion, updateHash);
        }

        subDir = pathList.get(prodType);
        try {
            din = new DataInputStream(new FileInputStream("./productupdates/" + subDir + "/" + updateVersion + "/" + "hash.dll"));
            cHash = din.readLine();
            din.close();
        } catch (Exception e) {
            cHash = null;
        }

        if ((cHash == null) || (!cHash.equals(updateHash))) {
            LogManager.addToServerLog("Requesting auto update file : Type= " + prodType + " Version= " + updateVersion + " cHash = " + cHash);
            ToServer.getBacklogRequestQueue().add("514\u0002" + updateVersion + "\u0019" + 0 + "\u0019" + prodType);
        }

        s = null;
        updateVersion = null;
        updateHash = null;
        oldHash = null;
        data = null;
        cHash = null;
        din = null;
    }

    public static void sendAutoUpdate(Client client, String[] sData, int fileType, int prodType) {

        String version = sData[0];
        int offset = Integer.parseInt(sData[1]);
        String subDir = null;
        String from = null;
        FileInputStream fin;
        byte[] data;
        byte[] senddata;
        int size;
        String sFrame = null;

        try {

            if (sData.length > 2) prodType = Integer.parseInt(sData[2]);
            subDir = pathList.get(prodType);
            File updateFile = new File("./productupdates/" + subDir + "/" + version + "/updates.dat");
            if (!isInsideDir(new File("./productupdates/" + subDir), updateFile)) {
                throw new IOException("Invalid auto update version : " + version);
            }
            fin = new FileInputStream(updateFile);
            size = fin.available();
            data = new byte[size];
            senddata = new byte[size - offset];
            fin.read(data);
            fin.close();

            for (int i = 0; i < senddata.length; i++) {
                senddata[i] = data[i + offset];
            }

            sFrame = "z" + fileType + "\u0002" + senddata.length + "\u0019" + version + "\u0019" + subDir + "\u0019" + prodType;
            client.writeZip(senddata.length, senddata, from + version, fileType, null, (client.getClientType() == 8), sFrame);
            client.writeZip(0, null, from, fileType, null);
        } catch (Exception e) {
            client.writeZip(0, null, from, fileType, null);
            e.printStackTrace();
        }

        fin = null;
        data = null;
        senddata = null;
        sFrame = null;
        version = null;
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    public static void saveUpdateFile(byte[] data) {
        Hashtable<String, String> versionHash = null;
        String subDir = null;
        String updateVersion = null;
        String updateHash = null;
        FileOutputStream fout;
        int pos = -1;
        String hash;

        try {
            versionHash = versionHashList.get(Settings.zipFileProdType);
            updateVersion = Settings.zipFileVersion;
            if (versionHash != null) {
                updateHash = versionHash.get(updateVersion);
            }
        } catch (Exception ex) {
        }

        subDir = Settings.zipFilePath;

        try {
            LogManager.addToServerLog("Auto Update File Save : Version= " + Settings.zipFileVersion + " Dir= " + Settings.zipFilePath + " Size= " + Settings.zipFileLength);

            try {
                fout = new FileOutputStream("./productupdates/" + subDir + "/" + updateVersion + "/updates.dat", false);
            } catch (Exception e) {
                File file = new File("./productupdates/" + subDir + "/" + updateVersion);
                file.mkdirs();
                fout = new FileOutputStream("./productupdates/" + subDir + "/" + updateVersion + "/updates.dat", false);
            }

            fout.write(data);
            fout.close();
            fout = null;

            hash = getMD5String("./productupdates/" + subDir + "/" + updateVersion + "/updates.dat");

            if ((hash != null) && hash.equalsIgnoreCase(updateHash)) {

                fout = new FileOutputStream("./productupdates/" + subDir + "/" + updateVersion + "/hash.dll", false);
                fout.write((hash.toUpperCase() + "\n").getBytes());
                fout.close();

            } else {

                try {
                    File f = new File("./productupdates/" + subDir + "/" + updateVersion + "/updates.dat");
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    File f = new File("./productupdates/" + subDir + "/" + updateVersion + "/hash.dll");
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    File f = new File("./productupdates/" + subDir + "/" + updateVersion);
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("Error Saving Auto Update File : Version= " + Settings.zipFileVersion + " Dir= " + Settings.zipFilePath + " Size= " + Settings.zipFileLength + " Error : " + e);
        }

        fout = null;

        hash = null;
        data = null;
        updateVersion = null;
        updateHash = null;
    }

    public static void loadInitialPaths() {
        try {
            //default update paths per product type
            pathList.put(1, "tw");
            pathList.put(8, "scm");
            pathList.put(18, "pronet");
            pathList.put(30, "twv9");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoUpdatePaths(String sData) {

        String[] sPaths = sData.split("\\|");
        int productType = 0;
        String filePath = null;

        try {
            if (sPaths.length > 0) {
                for (int i = 0; i < sPaths.length; i++) {
                    String[] sFields = sPaths[i].split(",");
                    productType = Integer.parseInt(sFields[0]);
                    filePath = sFields[1];

                    if (filePath != null) pathList.put(productType, filePath);
                }
            }
        } catch (Exception e) {
            LogManager.addToClientLog("Exception in setting auto update file paths : " + e.toString());
        }

        String[] sFields = null;
        sPaths = null;
    }

    public static String getAutoUpdatePathList() {

        String sFrame = null;
        int productType = 0;
        String filePath = null;
        Enumeration en = null;

        try {
            if (pathList.size() > 0) {
                sFrame = "";

                en = pathList.keys();
                while (en.hasMoreElements()) {
                    productType = (Integer) en.nextElement();
                    filePath = pathList.get(productType);

                    sFrame += productType + "," + filePath + "|";
                }
            }
        } catch (Exception e) {
            LogManager.addToClientLog("Exception in getting auto update file paths : " + e.toString());
        }

        en = null;

        return sFrame;
    }
}
