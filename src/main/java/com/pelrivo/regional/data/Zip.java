package com.pelrivo.regional.data;

/**
 * Sends data in chunks of at most 1024 bytes; e.g. length 2500 with bytesSent 2048 gives a final
 * chunk of 452.
 */
public class Zip {
   public int size;
   public int type;
   public byte data[] = null;
   public String sFileName = null;
   public String scmPrefix = null;
   public boolean isHeaderSent = false;
   public int bytesSent;

/**
 * gets the size of the next chunk to send to the client
 * @return 		the chunk size
 */
   public int getNextChunkSize() {
      int chunkSize = 1024;
	   
      if (data == null)
         return 0;
      if ((data.length - bytesSent) > chunkSize)
         return chunkSize;
      else
         return (data.length - bytesSent);
         
   }

   public boolean isZipCompleted() {
	   return (bytesSent >= size);
   }
}
