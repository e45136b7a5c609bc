package com.dranevan.assetandroid.jni;

import java.util.LinkedList;

/**
 * Keeps the last {@code limit} elements; adding to a full queue drops the oldest.
 */
public class LimitQueue<E> {

    private final int limit;
    private final LinkedList<E> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void add(E e) {
        if (queue.size() >= limit) {
            queue.removeFirst();
        }
        queue.addLast(e);
    }

    public synchronized boolean contains(Object o) {
        return queue.contains(o);
    }
}
