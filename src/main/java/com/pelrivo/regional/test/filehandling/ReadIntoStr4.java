package com.pelrivo.regional.test.filehandling;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipInputStream;

public class ReadIntoStr4 {

	public static void main(String argv[]) {

		try {
			ZipInputStream file = new ZipInputStream(new FileInputStream("logs.zip"));
			
			long begin = System.currentTimeMillis();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (file.getNextEntry() != null) {
				int n;
				while ((n = file.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			}
			file.close();
			byte[] b = out.toByteArray();
			String result = new String (b);

			long tcalc = System.currentTimeMillis() - begin;
			System.out.println("Compute time: " + tcalc + " ms for "
					+ result.length() + " bytes.");

			FileOutputStream fout = new FileOutputStream("myTest.");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
