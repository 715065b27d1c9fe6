/*
 * Presents a collection as a read-only cursor. nextRecord steps a private iterator over an
 * unmodifiable view, and getValue returns the element from the last step. close only sets a flag
 * that makes hasNext false and nextRecord throw. reset swaps in a fresh iterator from the start,
 * and size always reports the whole collection whatever the position.
 */
package io.toro.gloop.cursor;

import io.toro.gloop.common.Resettable;
import io.toro.gloop.object.cursor.GloopCursor;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CollectionGloopCursor<T> implements GloopCursor, Resettable {
    private final Collection<T> collection;
    private final ReentrantReadWriteLock lock;
    private final AtomicBoolean closed;

    private Iterator<T> iterator;
    private T currentValue;

    public CollectionGloopCursor(Collection<T> collection) {
        if(collection == null)
            throw new IllegalArgumentException("null collection");
        // The unmodifiable view wraps rather than copies, so changes made through the caller's own
        // reference still show up in this cursor.
        this.collection = Collections.unmodifiableCollection(collection);
        this.lock = new ReentrantReadWriteLock();
        // Works in the constructor because collection is assigned just above; iterator() reads
        // only that field.
        this.iterator = iterator();
        this.closed = new AtomicBoolean(false);
    }

    @Override
    public boolean hasNext() {
        return !closed.get() && iterator.hasNext();
    }

    @Override
    public void nextRecord() {
        if(closed.get())
            throw new IllegalStateException("Cursor is already closed");
        // Once the iterator is exhausted, next throws NoSuchElementException, so callers check
        // hasNext first.
        currentValue = iterator.next();
    }

    @Override
    public void setValue(Object value) {
        throw new UnsupportedOperationException("Read-only cursor");
    }

    @Override
    public T getValue() {
        lock.readLock().lock();
        try {
            return currentValue;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void append() {
        throw new UnsupportedOperationException("Read-only cursor");
    }

    @Override
    public long size() {
        return collection.size();
    }

    @Override
    public void close() throws IOException {
        // compareAndSet makes a repeated close a no-op.
        closed.compareAndSet(false, true);
    }

    @Override
    public Iterator iterator() {
        return collection.iterator();
    }

    @Override
    public void reset() {
        // Leaves the closed flag and currentValue as they are, so a closed cursor stays closed
        // after reset and getValue keeps the old element until the next nextRecord.
        this.iterator = iterator();
    }
}
