/*
 * Base of the cursors that write records. The current value starts as a clone of the model
 * template; callers fill it, or set another model, and call append. size counts the records
 * appended, and stopped marks a closed cursor.
 */
package io.toro.gloop.object.cursor

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.property.GloopModel

abstract class AbstractOutputCursor implements GloopCursor {

    GloopModel modelTemplate
    GloopExecutionContext context
    GloopModel currentValue
    long size = 0
    boolean stopped = false

    AbstractOutputCursor(GloopModel modelTemplate, GloopExecutionContext context) {
        this.modelTemplate = modelTemplate
        this.context = context
        this.currentValue = (GloopModel) modelTemplate?.clone()
    }

    @Override
    boolean hasNext() {
        return false
    }

    @Override
    void nextRecord() {
        throw new UnsupportedOperationException("${getClass().simpleName} is write-only")
    }

    @Override
    Object getValue() {
        return currentValue
    }

    /**
     * A model becomes the current value as it is; anything else is converted into a clone of the
     * template.
     */
    @Override
    void setValue(Object value) {
        if (value == null || value instanceof GloopModel) {
            currentValue = (GloopModel) value
        } else {
            currentValue = (GloopModel) modelTemplate.clone()
            currentValue.setValue(value)
        }
    }

    @Override
    long size() {
        return size
    }

    @Override
    Iterator iterator() {
        return Collections.emptyIterator()
    }
}
