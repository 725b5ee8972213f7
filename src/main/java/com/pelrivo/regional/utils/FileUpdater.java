/*
 * Reads all of x.txt in one call, then writes its first 10 KiB and the whole content again to
 * y.txt. Any exception is silently dropped.
 */
package com.pelrivo.regional.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUpdater
{
	public static void main(String [] sArg)
	{
		try
		{
			FileInputStream fin = new FileInputStream("x.txt");
			FileOutputStream fout = new  FileOutputStream("y.txt",false);
			byte  [] 		data = new byte [fin.available()];
			fin.read(data);
			fout.write(data,0,10*1024);
			fout.write(data);
			fin.close();
			fout.close();
		}
		catch (Exception e)
		{
		}
	}
}
