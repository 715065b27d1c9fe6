/*
 * Iterates a cursor's records: each next moves the cursor to its next record and returns it. With
 * closeAtEnd the cursor is closed once no record is left.
 */
package io.toro.gloop.object.cursor

class GloopCursorIterator implements Iterator {

    private final GloopCursor cursor
    private final boolean closeAtEnd

    GloopCursorIterator(GloopCursor cursor, boolean closeAtEnd) {
        this.cursor = cursor
        this.closeAtEnd = closeAtEnd
    }

    @Override
    boolean hasNext() {
        boolean hasNext = cursor.hasNext()
        if (!hasNext && closeAtEnd) {
            cursor.close()
        }
        return hasNext
    }

    @Override
    Object next() {
        if (!cursor.hasNext()) {
            throw new NoSuchElementException()
        }
        cursor.nextRecord()
        return cursor.getValue()
    }
}
