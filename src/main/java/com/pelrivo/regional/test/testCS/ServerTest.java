package com.pelrivo.regional.test.testCS;

public class ServerTest {
    public ServerTest(){

    }

    public static void main(String[] args){
        // Both constructors start their own threads, so main returns while they keep running.
        // The server is the shared instance, which the processor takes too, so only one binds the port.
        Server server = Server.getInstance();

        // Creating the Processor
        TerminalProcessor terminalProcessor = new TerminalProcessor();

    }
}
