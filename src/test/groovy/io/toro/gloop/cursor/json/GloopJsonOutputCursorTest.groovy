/*
 * Tests of the JSON output cursor: appended models come out as the elements of one JSON array.
 */
package io.toro.gloop.cursor.json

import groovy.json.JsonSlurper

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.builder.GloopIntegerBuilder
import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.property.GloopModel

import org.junit.Test

import static org.junit.Assert.assertEquals

/**
 * Three person models are appended and the written text is parsed back. It is read as a bare array
 * or, when a name is given, as that named field of an object.
 */
class GloopJsonOutputCursorTest {

    /**
     * Each call closes the cursor twice, and the output must still parse, so the second close
     * writes nothing more.
     */
    static String write(boolean prettyPrint, String name, boolean printEndDocumentBrace) {
        StringWriter writer = new StringWriter()
        GloopJsonOutputCursor cursor = new GloopJsonOutputCursor(prettyPrint, false, true, true,
                printEndDocumentBrace, name, '  ', true, writer, new GloopExecutionContext())
        [['ann', 30], ['bob', 41], ['cy', 7]].each { String person, int age ->
            GloopModel record = GloopModelBuilder.New('person',
                    GloopStringBuilder.New('name'), GloopIntegerBuilder.New('age')).build()
            record.put('name', person)
            record.put('age', age)
            cursor.setValue(record)
            cursor.append()
        }
        cursor.close()
        cursor.close()
        return writer.toString()
    }

    static final List PEOPLE = [[name: 'ann', age: 30], [name: 'bob', age: 41], [name: 'cy', age: 7]]

    @Test
    void appendedRecordsFormOneJsonArray() {
        assertEquals(PEOPLE, new JsonSlurper().parseText(write(false, null, false)))
        assertEquals(PEOPLE, new JsonSlurper().parseText(write(true, null, false)))
        // The named form writes the field name, the array and the closing brace but no opening
        // brace, so the test adds '{' itself.
        assertEquals([people: PEOPLE], new JsonSlurper().parseText('{' + write(true, 'people', true)))
    }
}
