/*
 * Wraps another cursor so its records can be read more than once. Before the first reset, each
 * record pulled through nextRecord is appended to an in-memory list, and hasNext and size answer
 * from the wrapped cursor while getValue reads the list's tail. The first reset drains what is
 * left of the wrapped cursor into the list and closes it. From then on, reads walk the list with a
 * list iterator that each later reset recreates from the start. One lock guards the switch between
 * the two modes and the list.
 */
package io.toro.gloop.cursor;

import io.toro.gloop.common.Resettable;
import io.toro.gloop.object.cursor.GloopCursor;
import io.toro.gloop.object.cursor.GloopCursorIterator;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

public final class CachingGloopCursor implements GloopCursor, Resettable {
    private final GloopCursor delegate;
    /**
     * Every record read so far, in read order; it only grows before the first reset and is the
     * whole record sequence afterwards.
     */
    private final LinkedList list;
    private final ReentrantLock lock;
    /**
     * Once set by reset it never goes back to false, so it selects replay-from-list over
     * read-through-delegate for the cursor's remaining life.
     */
    private boolean wasReset;
    /**
     * Null until the first reset; the replay branches of hasNext and nextRecord rely on reset
     * having set it.
     */
    private ListIterator listIterator;
    private Object currentValue;

    public CachingGloopCursor(GloopCursor delegate) {
        if(delegate == null)
            throw new IllegalArgumentException("'cursor' must be provided");
        this.delegate = delegate;
        list = new LinkedList();
        lock = new ReentrantLock();
        wasReset = false;
    }


    @Override
    public boolean hasNext() {
        lock.lock();

        try {
            if(wasReset)
                return listIterator.hasNext();

            // shares cursor
            else
                return delegate.hasNext();
        }

        finally {
            lock.unlock();
        }
    }

    @Override
    public void nextRecord() {
        lock.lock();

        try {
            // In replay mode the list tail is no longer the current record, so the record is kept
            // in currentValue for getValue.
            if(wasReset)
                currentValue = listIterator.next();

            // shares cursor
            else {
                delegate.nextRecord();
                // Caching right after advancing keeps the newest record at the list tail, which is
                // what getValue returns before a reset.
                list.add(delegate.getValue());
            }
        }

        finally {
            lock.unlock();
        }
    }

    @Override
    public final void setValue(Object value) {
        throw new UnsupportedOperationException("This cursor is read-only");
    }

    @Override
    public final Object getValue() {
        if(wasReset)
            return currentValue;
        // Before any reset the last cached record is the current one; before the first nextRecord
        // the list is empty and peekLast gives null.
        return list.peekLast();
    }

    @Override
    public void append() {
        throw new UnsupportedOperationException("This cursor is read-only");
    }

    @Override
    public long size() {
        lock.lock();

        try {
            // After a reset the list holds every record, so its count is exact.
            if(wasReset)
                return list.size();

            else
                // can't know size for sure
                return delegate.size();
        }

        finally {
            lock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public Iterator iterator() {
        lock.lock();

        try {
            // Replay goes over an unmodifiable view, so callers of the iterator cannot change the
            // cache.
            if(wasReset)
                return cachedRecordIterator();

            // reads through this cursor, so the records are cached too
            else
                return new GloopCursorIterator(this, false);
        }

        finally {
            lock.unlock();
        }
    }

    // ---------- Resettable ----------

    @Override
    public void reset() {
        lock.lock();

        try {
            if(wasReset)
                listIterator = cachedRecordIterator();

            else {
                wasReset = true;

                // Attempt to read from input cursor.
                // It's possible that the cursor has already
                // been closed, etc.
                try {
                    // Records read before the reset are already in the list, so draining the rest
                    // leaves the full sequence in order; an exception stops the drain and keeps
                    // what was read up to then.
                    while(delegate.hasNext()) {
                        delegate.nextRecord();
                        list.add(delegate.getValue());
                    }
                }
                // Cursor has been closed: ignore
                catch(Exception e) {}

                listIterator = cachedRecordIterator();

                try {
                    // After the drain the delegate is no longer read, so it is closed here and a
                    // close failure is ignored.
                    delegate.close();
                }
                catch(IOException e) {}
            }
        }
        finally {
            lock.unlock();
        }
    }

    private ListIterator cachedRecordIterator() {
        return Collections.unmodifiableList(list).listIterator();
    }
}
