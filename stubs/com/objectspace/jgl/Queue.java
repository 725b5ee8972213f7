/*
 * Stand-in for the Queue of the JGL collections library (com.objectspace.jgl), which no registry
 * serves. Only the members the project calls: a first-in first-out queue shared between threads.
 */
package com.objectspace.jgl;

import java.util.LinkedList;

public class Queue {
    private final LinkedList<Object> list = new LinkedList<Object>();

    /** Appends at the tail. */
    public synchronized Object add(Object item) {
        list.addLast(item);
        return null;
    }

    /** Appends at the tail. */
    public synchronized void push(Object item) {
        list.addLast(item);
    }

    /** Removes and returns the head, or null when empty. */
    public synchronized Object pop() {
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized int size() {
        return list.size();
    }
}
