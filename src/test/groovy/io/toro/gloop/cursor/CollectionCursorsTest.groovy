/*
 * Tests of the cursors over records already in memory: a collection cursor rewinds on reset, and
 * a caching cursor replays every record of its delegate after a reset, even ones read before it.
 */
package io.toro.gloop.cursor

import io.toro.gloop.cursor.flatfile.PlainFlatFileInputCursor
import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.GloopCursor

import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse

/**
 * Uses a plain collection cursor, a caching cursor over it, and a caching cursor over a
 * stream-backed flat-file cursor. Closing the execution context ends a cursor for good.
 */
class CollectionCursorsTest {

    /**
     * Walks with nextRecord then getValue until hasNext is false, so the cursor is left at its
     * end.
     */
    static List readAll(GloopCursor cursor) {
        List records = []
        while (cursor.hasNext()) {
            cursor.nextRecord()
            records << cursor.getValue()
        }
        return records
    }

    @Test
    void collectionCursorRereadsTheSameRecordsAfterReset() {
        CollectionGloopCursor cursor = new CollectionGloopCursor(['a', 'b', 'c'])
        assertEquals(['a', 'b', 'c'], readAll(cursor))
        cursor.reset()
        assertEquals(['a', 'b', 'c'], readAll(cursor))
        assertEquals(3L, cursor.size())

        // Once the context that registered the cursor is closed, reset no longer rewinds it.
        GloopExecutionContext context = new GloopExecutionContext()
        context.addCloseable(cursor)
        context.close()
        cursor.reset()
        assertFalse(cursor.hasNext())
    }

    @Test
    void cachingCursorReplaysEveryDelegateRecordAfterEachReset() {
        CollectionGloopCursor delegate = new CollectionGloopCursor(['a', 'b', 'c'])
        CachingGloopCursor cursor = new CachingGloopCursor(delegate)
        cursor.nextRecord()
        assertEquals('a', cursor.getValue())

        // After the reset the delegate is already exhausted. The caching cursor has drained what
        // was left into its cache, and the replay still starts with 'a', which was read before the
        // reset.
        cursor.reset()
        assertFalse(delegate.hasNext())
        assertEquals(['a', 'b', 'c'], readAll(cursor))
        assertEquals(3L, cursor.size())
        cursor.reset()
        assertEquals(['a', 'b', 'c'], readAll(cursor))
        assertEquals(['a', 'b', 'c'], cursor.iterator().collect())

        // This stream-backed delegate can be read only once, yet the cache lets both the iterator
        // pass and the readAll pass see 'a' and 'b'.
        cursor = new CachingGloopCursor(new PlainFlatFileInputCursor(new ByteArrayInputStream('a|b'.bytes), null, /\|/, null))
        assertEquals(['a', 'b'], cursor.iterator().collect())
        cursor.reset()
        assertEquals(['a', 'b'], readAll(cursor))
    }
}
