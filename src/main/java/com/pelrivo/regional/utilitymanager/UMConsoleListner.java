/*
 * Reads commands from standard input on its own thread, which the constructor starts, and answers
 * on standard output. USERS prints the connected client list and anything else gets a refusal.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UMConsoleListner extends Thread {
    
    BufferedReader consoleInput = new BufferedReader(new InputStreamReader(System.in));
    public static final String CMD_USERS="USERS";
    
    public UMConsoleListner() {
        this.start();
        LogManager.addToServerLog("UMConsoleListner Started...");
    }

    @Override
    public void run() {
        while (true){
            try {
                // The input is trimmed and upper-cased first, so " users " still matches USERS.
                String command = consoleInput.readLine().trim().toUpperCase();
                processCommand(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }    

    private void processCommand(String command) {
        if (command.equalsIgnoreCase(CMD_USERS)){
            System.out.println(UMClientStore.getInstance().getClientList());
        }
        else {
            System.out.println("Sorry No such command defined");
        }
    }     
}
