package com.pelrivo.regional;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Test agent (-javaagent:probe.jar=port) of a program started with its status window. It only
 * reads and works the program's own windows; on its port it answers, a line each:
 * TEXT (the title and texts of each showing window, menus included), MENU File/Exit (fires that
 * menu item), BUTTON OK (clicks that button) and FIELD n text (types into the n-th text field).
 */
public class WindowProbe {

    public static void premain(String port) {
        Thread thread = new Thread(() -> serve(Integer.parseInt(port)));
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(int port) {
        try (ServerSocket server = new ServerSocket(port)) {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    for (String line; (line = in.readLine()) != null; ) {
                        out.println(answer(line.split(" ", 2)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String answer(String[] command) throws Exception {
        StringBuilder text = new StringBuilder();
        int[] field = {command[0].equals("FIELD") ? Integer.parseInt(command[1].split(" ")[0]) : -1};
        for (Window window : Window.getWindows()) {
            if (!window.isShowing()) continue;
            String title = window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : "";
            text.append('[').append(title).append("] ");
            if (window instanceof Frame && ((Frame) window).getMenuBar() != null) {
                for (int i = 0; i < ((Frame) window).getMenuBar().getMenuCount(); i++) {
                    walk(((Frame) window).getMenuBar().getMenu(i), "", command, text);
                }
            }
            walk(window, command, text, field);
        }
        return text.toString().replace('\n', ' ');
    }

    private static void walk(MenuItem item, String path, String[] command, StringBuilder text) {
        path = path + item.getLabel();
        text.append(path).append(" | ");
        if (item instanceof Menu) {
            for (int i = 0; i < ((Menu) item).getItemCount(); i++) walk(((Menu) item).getItem(i), path + "/", command, text);
        } else if (command[0].equals("MENU") && command[1].equals(path)) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        }
    }

    private static void walk(Component c, String[] command, StringBuilder text, int[] field) {
        String s = c instanceof Label ? ((Label) c).getText() : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof Button ? ((Button) c).getLabel()
                : c instanceof TextComponent ? ((TextComponent) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
        if (s != null) text.append(s.trim()).append(" | ");
        if (command[0].equals("BUTTON") && command[1].equals(s)) {
            if (c instanceof AbstractButton) EventQueue.invokeLater(((AbstractButton) c)::doClick);
            else Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, s));
        }
        if (c instanceof JTextComponent && field[0]-- == 0) {
            String value = command[1].substring(command[1].indexOf(' ') + 1);
            EventQueue.invokeLater(() -> ((JTextComponent) c).setText(value));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) walk(child, command, text, field);
        }
    }
}
