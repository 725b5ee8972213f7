package com.pelrivo.regional.test.testCS;

public class DataReaderTest {
    public DataReaderTest(){

    }
    public static void main(String[] args){
       // The constructor starts the reader thread, which keeps the JVM running after main returns.
       // -DServerIP points the reader at another server.
       DataReader xdr = new DataReader("testuser","PASSWORD",System.getProperty("ServerIP", "192.168.0.70"),8003);
    }
}
