package com.pelrivo.regional.utils;

/**
 * The remote console's out queue: the same first-in first-out queue as PelrivoQueue.
 */
public class Queue extends PelrivoQueue {

    public void push(Object item) {
        add(item);
    }
}
