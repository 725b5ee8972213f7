package com.pelrivo.regional.test.filehandling;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CopyCharacters {

    /**
     * Replaces all new-line characters with '@'.
     * @param fileName
     * @throws IOException
     */
    public void fileNewLinereplacer(String fileName) throws IOException {
        FileReader inputStream = null;
        FileWriter outputStream = null;
        try {
            inputStream = new FileReader(fileName);
            StringBuilder content = new StringBuilder();

            int c;
            while ((c = inputStream.read()) != -1) {
                if ((char)c == '\n'){
                    c = (int)'@';
                }
                content.append((char) c);
            }
            inputStream.close();
            outputStream = new FileWriter(fileName);
            outputStream.write(content.toString());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public static String fileNewLinereplacerNew(final String fileName) throws IOException {
        BufferedReader inputStream = null;
        BufferedWriter outputStream = null;
        String dumpDir = "./Images/";
        String sourceDir = "./logs/";

        try {
            inputStream = new BufferedReader(new FileReader(fileName));
            outputStream = new BufferedWriter(new FileWriter("copiedFile.txt"));

            String str;
            while ((str = inputStream.readLine())!=null) {

                str = str.replaceAll("\\n","");
                str += "**";

                outputStream.write(str);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }

        return fileName;
    }
    public static void main(String[] args) throws IOException {
        final CopyCharacters fcc = new CopyCharacters();
        final String fileName = fileNewLinereplacerNew("SCM-C-18-04-2008.txt");
        System.out.println("Done..");
    }

}
