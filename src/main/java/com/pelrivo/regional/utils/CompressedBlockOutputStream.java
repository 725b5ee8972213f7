/*
 * Buffers written bytes into fixed-size blocks and sends each block to the wrapped stream as a
 * four-byte header plus a payload. The payload is the deflated bytes when deflate makes the block
 * smaller, and the raw bytes otherwise. Every write path fills inBuf and then calls
 * compressAndSend, which flush and close also call, so a partly filled block goes out at those
 * points too.
 */
package com.pelrivo.regional.utils;

import com.pelrivo.regional.system.Settings;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class CompressedBlockOutputStream extends FilterOutputStream{
    private byte[] inBuf=null;
    private byte[] outBuf=null;
    private short len=0;
    private Deflater deflater=null;

    public CompressedBlockOutputStream(OutputStream os,int size) throws IOException {
        this(os,size,Deflater.BEST_COMPRESSION,Deflater.DEFAULT_STRATEGY);
    }
    public CompressedBlockOutputStream(OutputStream os,int size,int level,int strategy) throws IOException {
        super(os);
        inBuf=new byte[size];
        // The 64 spare bytes give deflate room for input that does not compress and comes out
        // longer than it went in.
        outBuf=new byte[size+64];
        deflater = new Deflater(level,false);
    }

    /**
     * The header is the compressed size (high byte, then low byte) followed by the raw length, and
     * a compressed size of zero marks a raw block. For example, 1000 bytes deflated to 400 produce
     * 0x01 0x90 0x03 0xE8 followed by 400 bytes, and the printed ratio is 60%.
     */
    protected void compressAndSend() throws IOException{
        if(len>0){
            deflater.setInput(inBuf,0,len);
            // finish() makes deflate emit a complete stream for this block alone, so each block
            // can be inflated independently of the others.
            deflater.finish();
            short size = (short)deflater.deflate(outBuf);
            boolean doCompress = (len>size) ? true : false;
            if(Settings.statEnbaled){
                System.out.println("========================================");
                System.out.println("Actual size in bytes : "+len);
                System.out.println("Compressed size in bytes : "+size);
                System.out.println("Compression : "+doCompress);
                if(doCompress){
                    double inte = size;
                    inte /= len;
                    double rat = 100;
                    rat -= inte*100;
                    System.out.println("Ratio : "+Math.abs(rat)+"%");
                }
                System.out.println("========================================");
                System.out.println("");
            }
            if(doCompress){
                out.write( (size>>8)&0xff );
                out.write( (size)&0xff );
                out.write( (len>>8)&0xff );
                out.write( (len>>0)&0xff );
                out.write(outBuf,0,size);
            }else{
                out.write( 0 );
                out.write( 0 );
                out.write( (len>>8)&0xff );
                out.write( (len>>0)&0xff );
                out.write(inBuf,0,len);
            }
            len=0;
            // reset lets the same Deflater begin a fresh stream for the next block.
            deflater.reset();
        }
    }
    public void flushQueue(){
        try{
            out.flush();
        }catch(Exception e){
            System.out.println(e);
        }
    }
    public void write(int b) throws IOException {
        inBuf[len++]=(byte)b;
        if(len==inBuf.length)
            compressAndSend();
    }
    /**
     * While the request is larger than the free space, this copies enough to fill the buffer and
     * sends that full block. It then copies the remainder and sends it at once, so every call ends
     * a block.
     */
    public void write(byte[] b,int boff,int blen) throws IOException {
        while (len+blen > inBuf.length) {
            int tocopy = inBuf.length-len;
            System.arraycopy(b,boff,inBuf,len,tocopy);
            len+=tocopy;
            compressAndSend();
            boff=boff+tocopy;
            blen=blen-tocopy;
        }
        System.arraycopy(b,boff,inBuf,len,blen);
        len=(short)(len+blen);
        compressAndSend();
    }
    public void write(byte[] b) throws IOException {
        write(b,0,b.length);
    }
    public void flush() throws IOException {
        compressAndSend();
        out.flush();
    }
    public void close() throws IOException {
        compressAndSend();
        out.close();
    }
}
