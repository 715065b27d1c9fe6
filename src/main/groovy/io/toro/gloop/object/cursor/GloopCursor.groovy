/*
 * A forward-only sequence of records: hasNext and nextRecord move through it, getValue gives the
 * current record, and output cursors write the current value with append.
 */
package io.toro.gloop.object.cursor

interface GloopCursor extends Closeable, Iterable {

    boolean hasNext()

    void nextRecord()

    Object getValue()

    void setValue(Object value)

    void append()

    /**
     * The number of records, or -1 when it is not known.
     */
    long size()
}
