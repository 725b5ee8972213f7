package com.pelrivo.regional.utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

/**
 * Debug window of the listener's status window: lists the live threads and the heap, refreshed
 * on demand.
 */
public class Debug extends Frame {
    private final TextArea text = new TextArea(25, 80);

    public Debug() {
        super("Debug");
        Button refresh = new Button("Refresh");
        refresh.addActionListener(e -> refresh());
        add(text, BorderLayout.CENTER);
        add(refresh, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        refresh();
        pack();
    }

    private void refresh() {
        Runtime runtime = Runtime.getRuntime();
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("Heap total ").append(runtime.totalMemory()).append(" free ").append(runtime.freeMemory()).append('\n');
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            sb.append(entry.getKey().getName()).append(" ").append(entry.getKey().getState()).append('\n');
        }
        text.setText(sb.toString());
    }
}
