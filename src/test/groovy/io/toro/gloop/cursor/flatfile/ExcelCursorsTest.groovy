/*
 * Tests of the Excel cursors: a sheet written by the output cursor reads back through the input
 * cursor, into a template or into fields made from the cells.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.builder.GloopBooleanBuilder
import io.toro.gloop.object.builder.GloopDateBuilder
import io.toro.gloop.object.builder.GloopDoubleBuilder
import io.toro.gloop.object.builder.GloopIntegerBuilder
import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.property.GloopModel

import org.junit.Test

import static org.junit.Assert.assertEquals

/**
 * A sheet written with a header row reads back into the same template with types kept. Read
 * without a template, cells become fieldN entries. Rows past a sheet's limit continue on the next
 * sheet.
 */
class ExcelCursorsTest {

    static GloopModel template() {
        return GloopModelBuilder.New('row', GloopStringBuilder.New('name'), GloopIntegerBuilder.New('age'),
                GloopDoubleBuilder.New('score'), GloopBooleanBuilder.New('active'), GloopDateBuilder.New('since')).build()
    }

    @Test
    void aWrittenSheetReadsBackWithTheSameValues() {
        ByteArrayOutputStream out = new ByteArrayOutputStream()
        ExcelOutputCursor output = new ExcelOutputCursor(out, template(), true, new GloopExecutionContext())
        Date since = new GregorianCalendar(2020, Calendar.JANUARY, 2, 10, 30).getTime()
        // bob's null score and date leave empty cells, which read back as null.
        [['ann', 30, 2.5d, true, since], ['bob', 41, null, false, null]].each { List values ->
            ['name', 'age', 'score', 'active', 'since'].eachWithIndex { String key, int i -> output.currentValue.put(key, values[i]) }
            output.append()
        }
        output.close()
        byte[] sheet = out.toByteArray()

        ExcelInputCursor input = new ExcelInputCursor(new ByteArrayInputStream(sheet), 1, 1, template(), null)
        // The size of 3 counts the header row along with the two records.
        assertEquals(3L, input.size())
        assertEquals([[name: 'ann', age: 30, score: 2.5d, active: true, since: since],
                      [name: 'bob', age: 41, score: null, active: false, since: null]],
                input.collect { GloopModel row -> row.keySet().collectEntries { [it, row.get(it)] } })

        // With no template and reading from row 0, the first record is the header row itself.
        // Later rows are keyed field0 to field4.
        input = new ExcelInputCursor(new ByteArrayInputStream(sheet), 1, 0, null, null)
        input.nextRecord()
        assertEquals(['name', 'age', 'score', 'active', 'since'], input.getValue().keySet().collect { input.getValue().get(it) })
        input.nextRecord()
        assertEquals(['field0', 'field1', 'field2', 'field3', 'field4'], input.getValue().keySet() as List)
        // Without a template, a numeric cell comes back as a BigDecimal and a date cell as a Date.
        assertEquals([2.5G, since], [input.getValue().get('field2'), input.getValue().get('field4')])
    }

    @Test
    void recordsPastASheetsRowLimitGoOnTheNextSheet() {
        ByteArrayOutputStream out = new ByteArrayOutputStream()
        GloopModel row = GloopModelBuilder.New('row', GloopStringBuilder.New('name')).build()
        ExcelOutputCursor output = new ExcelOutputCursor(out, row, false, null)
        ['a', 'b', 'c'].each { String name ->
            output.currentValue.put('name', name)
            output.append()
            // as if the first sheet were full, then a row left empty on the second
            if (output.size == 1) output.size = 65535
            else if (output.size == 65536) output.size++
        }
        output.close()

        // Faking 65535 rows made 'b' the first row of sheet 2. The extra bump put 'c' at row 2, so
        // the empty row 1 reads as a record whose name is null.
        ExcelInputCursor input = new ExcelInputCursor(new ByteArrayInputStream(out.toByteArray()), 2, 0, row, null)
        assertEquals(['b', null, 'c'], input.collect { GloopModel record -> record.get('name') })
        // position 0 reads every sheet
        input = new ExcelInputCursor(new ByteArrayInputStream(out.toByteArray()), 0, 0, row, null)
        // Across all sheets the size is reported as -1, and the records run from sheet 1's 'a' on.
        assertEquals([-1L, 'a', 'b', null, 'c'], [input.size()] + input.collect { GloopModel record -> record.get('name') })
    }
}
