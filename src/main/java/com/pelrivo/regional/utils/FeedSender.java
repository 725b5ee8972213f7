package com.pelrivo.regional.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.ProgressMonitorInputStream;

public class FeedSender
{

	ServerSocket	server	= null;

	String			g_sFile;
	String			g_sIP;
	String			g_sType;
	int				g_iPort;
	long			g_lDelay;
	
	ProgressMonitorInputStream 	g_oIn;
	DataOutputStream			g_oOut;
	Socket						g_oSocket;

	public FeedSender(long lDelay, String sIP, int iPort, String sType, String sFile, int loop)
	{
		try
		{
			g_lDelay = lDelay;
			g_sFile  = sFile;
			g_sIP    = sIP;
			g_sType  = sType;
			g_iPort  = iPort;

			while(true)
			{
				openFile();
		
				if (g_sType.equals("-s"))
					openServerSocket();
				else
					openClientSocket();
						
				sendData();
				if (loop != 1)
					break;
				closeFile();
				closeSocket();
				sleepThread(60000);
			}
		}
		catch (Exception e)
		{
		}
	}


	private void closeFile()
	{
		try
		{
			System.out.println("Closing File "+g_sFile);
			g_oIn.close();
		}
		catch (Exception e)
		{
		}	
	}		

	private void closeSocket()
	{
		try
		{
			System.out.println("Closing Socket "+g_sFile);
			g_oSocket.close();
		}
		catch (Exception e)
		{
		}	
	}	
	
	private void openFile()
		throws Exception
	{
		System.out.println("Opening "+g_sFile);
		g_oIn = new ProgressMonitorInputStream(null,g_sFile,new FileInputStream(g_sFile));
	}

	private void openClientSocket()
		throws Exception
	{
		g_oSocket 	= new Socket(g_sIP,g_iPort);
		g_oOut 		= new DataOutputStream(g_oSocket.getOutputStream());					
	}
	
	private void openServerSocket()
		throws Exception
	{		
		try 
		{
			if (server==null)
				server = new ServerSocket(g_iPort);

			g_oSocket	= server.accept();
			g_oOut 		= new DataOutputStream( g_oSocket.getOutputStream() );					
		} 
		catch (Exception ioe)
		{
			System.out.println(ioe.toString());
		}		
	}
	
	private void sendData()
	{
		try
		{
			byte[] data = new byte[100];
			int i = 0;
			System.out.println("-- Sending Data --\u0007 ");
			while( (i = g_oIn.read(data)) > 0)               // read from file
			{
				g_oOut.write(data,0,i);               // send to socket
				sleepThread(g_lDelay);
			}
			System.out.println("-- End of Data --\u0007 ");
			pause();
		}
		catch (Exception e)
		{
			System.out.println("-- End of Data with an error--\u0007 ");
			pause();
		}
	}

	private void pause()
	{
		try
		{
			// Keeps the link up until the operator presses Enter.
			System.out.println("Press Enter to continue");
			new BufferedReader(new InputStreamReader(System.in)).readLine();
		}
		catch (Exception e)
		{
		}
	}
	
	private void sleepThread(long iTime)
	{
		try
		{
			Thread.sleep(iTime);		
		}
		catch (Exception e)
		{
		}
	}

	public static void main(String []sArgs)
	{
		try
		{
			if (sArgs.length > 5)
				new FeedSender(Long.parseLong(sArgs[0]),sArgs[1],Integer.parseInt(sArgs[2]),sArgs[3],sArgs[4],Integer.parseInt(sArgs[5]));
			else
			{
				System.out.println("Usage: Suimulate <delay> <ip> <port> <type> < file>");
				System.out.println("Delay: Delay in milli seconds");
				System.out.println("Type : -s For Server Socket");
				System.out.println("       -c For Client Socket");
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			System.out.println("Usage: Suimulate <delay> <ip> <port> <type> < file>");
			System.out.println("Delay: Delay in milli seconds");
			System.out.println("Type : -s For Server Socket");
			System.out.println("       -c For Client Socket");
		}
	}
}
