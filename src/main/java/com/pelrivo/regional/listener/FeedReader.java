/*
 * Reads lines from an exchange connection on its own thread and appends each non-null line to that
 * exchange's inbound queue in FromExchange, which FeedAnalyzer polls. Lines are read only while
 * the connector reports that it is authenticated; otherwise the thread checks again every second.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.queues.FromExchange;
import com.pelrivo.regional.system.ThreadCounter;

public class FeedReader extends Thread {

	private String sExchange = null;
        protected ServerConnector serverConnector = null;
	
	public FeedReader(ServerConnector server, String exchange) {
		sExchange = exchange;
                serverConnector = server;
		
		setPriority(Thread.NORM_PRIORITY+3);
		start();
	}
	
	public void run()	{
		System.out.println("Reader.run");

		int count = 0;

		ThreadCounter.count++;
		while (true)	{
                        if (serverConnector.isAuthenticated)    {
                            read();
				
                            count++;
                            // The thread pauses 5 ms after every 100 read attempts, counting
                            // failed and null reads as well.
                            if (count % 100 == 0)	{
                                    count = 0;
                                    sleepThread(5);
                            }    
                        }
                        else    {
                            sleepThread(1000);
                        }
		} //while
	}
	
	  public void read() {
		  String sFrame = null;
		  try {
                          sFrame = serverConnector.readLine();
                  } catch (Exception e) {
                          // A read error closes the connector with a reason that names the server
                          // and the exception, and nothing is queued for that attempt.
                          serverConnector.close("Read Error - "+serverConnector.sServerDescription+" - "+e.toString());
                          
		      return;
		  }
		  // A null line is not queued.
		  if (sFrame != null) {
			FromExchange.getInQueue(sExchange).add(sFrame);
		  }
		  sFrame = null;
	  }
	  
	  private void sleepThread(int iTime) {
		    try {
		      sleep(iTime);
		    } catch (Exception e) {
		    }
	  }
}
