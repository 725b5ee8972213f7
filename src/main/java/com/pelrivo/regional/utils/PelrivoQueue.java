package com.pelrivo.regional.utils;

import java.util.LinkedList;

/**
 * Unbounded first-in first-out queue shared between a producer and a polling consumer thread.
 * pop returns null when empty; contains returns the index of the item, -1 when absent.
 */
public class PelrivoQueue {
    private final LinkedList<Object> list = new LinkedList<Object>();

    public synchronized void add(Object item) {
        list.addLast(item);
    }

    public synchronized Object pop() {
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized void clear() {
        list.clear();
    }

    public synchronized int contains(Object item) {
        return list.indexOf(item);
    }

    public synchronized void remove(int index) {
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }
}
