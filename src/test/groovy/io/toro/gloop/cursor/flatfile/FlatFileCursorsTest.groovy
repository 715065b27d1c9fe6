/*
 * Tests of the text flat-file cursors: delimited and fixed-width records read into and written
 * from models, and plain records split by the record separator.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.builder.GloopIntegerBuilder
import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.cursor.AbstractOutputCursor
import io.toro.gloop.object.property.GloopModel

import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertThrows

/**
 * Records are built from the person template, which has a name string and an age integer, and
 * compared as plain maps. A closed execution context ends the cursors registered with it.
 */
class FlatFileCursorsTest {

    /**
     * Only age can carry an output expression. A null expression leaves the values as they are.
     */
    static GloopModel person(String ageOutputExpression = null) {
        return GloopModelBuilder.New('person', GloopStringBuilder.New('name'),
                GloopIntegerBuilder.New('age').outputExpression(ageOutputExpression)).build()
    }

    static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes('UTF-8'))
    }

    static List<Map> rows(Iterable cursor) {
        return cursor.collect { GloopModel row -> row.keySet().collectEntries { [it, row.get(it)] } }
    }

    /**
     * Appends ann/30 and bob/41, closes the cursor so everything is flushed, and returns what was
     * written, decoded as UTF-8.
     */
    static String write(AbstractOutputCursor cursor, ByteArrayOutputStream out) {
        [['ann', 30], ['bob', 41]].each { String name, int age ->
            cursor.currentValue.put('name', name)
            cursor.currentValue.put('age', age)
            cursor.append()
        }
        cursor.close()
        return out.toString('UTF-8')
    }

    static DelimitedInputCursor delimitedInput(String csv, GloopModel template, GloopExecutionContext context) {
        return new DelimitedInputCursor(stream(csv), 'UTF-8', ',' as char, '"' as Character, null, null, 2,
                false, false, true, null, template, '\n', context)
    }

    @Test
    void delimitedInputReadsRecordsAfterTheHeaderWithOrWithoutATemplate() {
        String csv = 'name,age\nann,30\n"b,ob",41\n'
        GloopExecutionContext context = new GloopExecutionContext()
        // The quoted "b,ob" keeps its comma, and with a template the age text becomes an Integer.
        assertEquals([[name: 'ann', age: 30], [name: 'b,ob', age: 41]], rows(delimitedInput(csv, person(), context)))

        PrintStream err = System.err
        ByteArrayOutputStream log = new ByteArrayOutputStream()
        System.setErr(new PrintStream(log, true))
        try {
            // Without a template, fields are named by position and values stay strings.
            assertEquals([[field0: 'ann', field1: '30'], [field0: 'b,ob', field1: '41']],
                    rows(delimitedInput(csv, null, context)))
            delimitedInput(csv, null, context)
        } finally {
            System.setErr(err)
        }
        // Two template-less cursors were built on one context, yet the warning appears once.
        assertEquals(1, log.toString().count('has no model template'))
        // A template-less cursor also works with no context at all.
        assertEquals([field0: 'ann', field1: '30'], rows(delimitedInput(csv, null, null))[0])

        DelimitedInputCursor open = delimitedInput(csv, person(), context)
        context.close()
        assertFalse(open.hasNext())
    }

    @Test
    void delimitedOutputWritesAHeaderAndAppliesOutputExpressions() {
        ByteArrayOutputStream out = new ByteArrayOutputStream()
        DelimitedOutputCursor cursor = new DelimitedOutputCursor(out, 'UTF-8', ',' as char, '"' as Character,
                'Minimal', null, null, person('val instanceof String ? val.toUpperCase() : val * 2'), '\n', true,
                new GloopExecutionContext())
        // The header shows AGE, so the expression also runs on the header text through its String
        // branch. Values go through its other branch, 30 * 2 = 60.
        assertEquals('name,AGE\nann,60\nbob,82\n', write(cursor, out))
        // The size counts records only, not the header line.
        assertEquals(2L, cursor.size())
    }

    @Test
    void fixedWidthOutputPadsJustifiesAndCutsColumns() {
        ByteArrayOutputStream out = new ByteArrayOutputStream()
        FixedWidthOutputCursor cursor = new FixedWidthOutputCursor(out, 'UTF-8', '\n', person(), [5, 4] as int[],
                '*' as char, true, true, new GloopExecutionContext())
        // Widths 5 and 4 with '*' padding: 'ann' becomes 'ann**' and 30 becomes '30**'. The header
        // line is written too, and no separator follows the last record.
        assertEquals('name*age*\nann**30**\nbob**41**', write(cursor, out))

        out = new ByteArrayOutputStream()
        cursor = new FixedWidthOutputCursor(out, 'UTF-8', '\n', person(), [2, 4] as int[], ' ' as char, false,
                false, null)
        // Values longer than their column are cut, so 'ann' becomes 'an'. The two false flags give
        // no header line here.
        assertEquals('an  30\nbo  41', write(cursor, out))

        OutputStream full = new OutputStream() { void write(int b) { throw new IOException('full') } }
        cursor = new FixedWidthOutputCursor(full, 'UTF-8', '\n', person(), [2, 4] as int[], ' ' as char, false, false, null)
        // Every write fails on this stream, and the IOException reaches the caller instead of
        // being swallowed.
        assertThrows(IOException) { write(cursor, out) }
    }

    @Test
    void fixedWidthInputCutsColumnsAndStripsPadding() {
        GloopExecutionContext context = new GloopExecutionContext()
        FixedWidthInputCursor cursor = new FixedWidthInputCursor(stream('name*age*\nann**30**\nbob**41**'), 'UTF-8',
                '\n', '*' as char, true, [5, 4] as int[], 2, person(), context)
        // Reading starts after the header line; the '*' padding is stripped and the age converts
        // to an Integer.
        assertEquals([[name: 'ann', age: 30], [name: 'bob', age: 41]], rows(cursor))

        cursor = new FixedWidthInputCursor(stream('ab cd\nef'), 'UTF-8', '\n', ' ' as char, true, [3, 3] as int[],
                1, null, context)
        // The short line 'ef' has no second column, so field1 is null; the space padding after
        // 'ab' is stripped.
        assertEquals([[field0: 'ab', field1: 'cd'], [field0: 'ef', field1: null]], rows(cursor))

        cursor = new FixedWidthInputCursor(stream('000100'), 'UTF-8', '\n', '0' as char, false, [6] as int[], 1,
                null, context)
        // With false and '0' as padding, only the leading zeros come off, and the trailing zeros
        // of '000100' stay.
        assertEquals([[field0: '100']], rows(cursor))
    }

    @Test
    void plainInputSplitsOnTheRecordSeparatorUntilTheContextClosesIt() {
        GloopExecutionContext context = new GloopExecutionContext()
        // The empty text between the two separators is kept as a record, and nothing follows the
        // final separator.
        assertEquals(['a', 'b c', ''], new PlainFlatFileInputCursor(stream('a|b c||'), 'UTF-8', /\|/, context).collect())

        PlainFlatFileInputCursor cursor = new PlainFlatFileInputCursor(stream('a|b'), null, /\|/, context)
        context.close()
        assertFalse(cursor.hasNext())
    }
}
