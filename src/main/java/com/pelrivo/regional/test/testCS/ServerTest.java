package com.pelrivo.regional.test.testCS;

public class ServerTest {
    public ServerTest(){

    }

    public static void main(String[] args){
        // Both constructors start their own threads, so main returns while they keep running.
        Server server = new Server();

        // Creating the Processor
        TerminalProcessor terminalProcessor = new TerminalProcessor();

    }
}
