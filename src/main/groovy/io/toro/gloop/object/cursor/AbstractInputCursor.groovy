/*
 * Base of the cursors that read records; subclasses supply the reading, and iteration goes
 * through the cursor's own hasNext and nextRecord.
 */
package io.toro.gloop.object.cursor

abstract class AbstractInputCursor implements GloopCursor {

    @Override
    Iterator iterator() {
        return new GloopCursorIterator(this, false)
    }
}
