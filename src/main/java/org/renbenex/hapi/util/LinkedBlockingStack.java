/*
 * Turns LinkedBlockingDeque into last-in-first-out order by sending every insertion method to the
 * head. Because take and poll read from the head, they return the newest element.
 */
package org.renbenex.hapi.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A blocking queue that hands out the newest element first: every insert goes to the head, and
 * take and poll read from the head. MHAsyncTask's pool uses it, so the latest task runs first.
 */
public class LinkedBlockingStack<E> extends LinkedBlockingDeque<E> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(E e) {
        // Always returns true, since addFirst throws rather than returning false when a bounded
        // deque is full.
        addFirst(e);
        return true;
    }

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return offerFirst(e, timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
