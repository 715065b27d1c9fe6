/*
 * These tests fix the value-conversion rules shared by typed properties and
 * GloopObjectConverterManager. They cover scalar and array conversion between boxed and primitive
 * forms, bounded integer types taken from the registry, date parsing and time-zone-aware date
 * conversion, two-way conversion between maps and models, and conversion among CLOBs, BLOBs,
 * streams and strings. Property setters convert through the same rules, so the assertions on
 * property values and on direct convert calls back each other up.
 */
package io.toro.gloop.object

import groovy.test.GroovyAssert
import io.toro.gloop.exception.GloopValidationException
import io.toro.gloop.object.builder.GloopIntegerBuilder
import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.object.converter.impl.DateConverter
import io.toro.gloop.object.converter.impl.LocalDateTimeConverter
import io.toro.gloop.object.converter.impl.NumberConverter
import io.toro.gloop.object.converter.impl.OutputStreamConverter
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopInteger
import io.toro.gloop.object.property.GloopLong
import io.toro.gloop.object.property.GloopModel
import org.junit.Test

import java.sql.Blob
import java.sql.Clob
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicInteger
import javax.sql.rowset.serial.SerialClob

class GloopObjectRulesTest {

    @Test
    void valuesAreConvertedToTheTypeItemByItemInArrays() {
        // The string '7' is stored as the int 7, and getValue(String) converts it back out as '7'.
        GloopInteger numbers = new GloopInteger('n', '7')
        assert numbers.getValue() == 7 && numbers.getValue(String) == '7'
        // Making the property an array wraps the existing scalar into a one-item list.
        numbers.setArray(true)
        assert numbers.getValue() == [7]
        // Items are converted one at a time, so 2L becomes an Integer and null stays null in its
        // slot.
        numbers.setValue(['1', 2L, null] as Object[])
        assert numbers.getValue() == [1, 2, null] && numbers.getValue()[1] instanceof Integer
        assert new GloopLong('l', 12.0G).getValue() instanceof Long
        assert GloopObjectConverterManager.convert(3.0d, int) == 3
        // Each double is converted on its own, and 2.5 comes out as 2.
        assert GloopObjectConverterManager.convert([1.0d, 2.5d], int[]) == [1, 2] as int[]
        assert GloopObjectConverterManager.convert(['a'] as Object[], String[]) instanceof String[]
        assert GloopObjectConverterManager.convert([1, 2] as int[], Integer[]) == [1, 2] as Integer[]
        assert GloopObjectConverterManager.convert([1, 2] as Integer[], int[]) instanceof int[]
        // The iterator is drained into a list in order.
        assert GloopObjectConverterManager.convert([1, 2].iterator(), List) == [1, 2]
        // 2 to the 70th is past Long's range, so the converters must keep full precision and not
        // pass through a long.
        BigInteger big = 2G ** 70
        assert GloopObjectConverterManager.convert(big, BigDecimal) == new BigDecimal(big)
        assert new NumberConverter().convertTo(big, BigInteger) == big
        // No converter targets AtomicInteger, so the conversion throws instead of returning null.
        GroovyAssert.shouldFail(UnsupportedOperationException) { GloopObjectConverterManager.convert(5, AtomicInteger) }
        // Both registered types reject 0, because neither range includes zero.
        ['positiveInteger', 'negativeInteger'].each { String type ->
            GloopInteger bounded = GloopObjectRegistry.getRegisteredObjectByType(type, 'b')
            GroovyAssert.shouldFail(GloopValidationException) { bounded.setValue(0) }
        }

        GloopDate date = new GloopDate('d')
        date.setDateFormats('dd/MM/yyyy')
        // The 'dd/MM/yyyy' pattern reads '02/01/2020' as 2 January, not 1 February.
        date.setValue('02/01/2020')
        assert date.getValue() == new GregorianCalendar(2020, Calendar.JANUARY, 2).getTime()

        ZoneId ny = ZoneId.of('America/New_York')
        // January falls in New York standard time (-05:00) and July in daylight time (-04:00). The
        // converters must apply the zone's rule for each instant rather than one fixed offset.
        [LocalDateTime.of(2020, 1, 15, 12, 0), LocalDateTime.of(2020, 7, 15, 12, 0)].each { LocalDateTime local ->
            ZonedDateTime zoned = local.atZone(ny)
            assert new LocalDateTimeConverter(ny).convertTo(local, OffsetDateTime) == zoned.toOffsetDateTime()
            assert new LocalDateTimeConverter(ny).convertTo(local, Date) == Date.from(zoned.toInstant())
            assert new DateConverter(ny).convertTo(Date.from(zoned.toInstant()), OffsetDateTime) == zoned.toOffsetDateTime()
        }
    }

    @Test
    void mapsAndModelsConvertBothWays() {
        GloopModel built = GloopObjectConverterManager.convert([a: 1, b: [c: 'x'], l: [1, 2]], GloopModel)
        // A plain map turns into a model that allows extra properties. The nested map becomes a
        // child model, and the list stays a list.
        assert built.getAllowExtraProperties() && built.a == 1 && built.b.c == 'x' && built.l == [1, 2]
        assert built.asJson(true, false) == '{"a":1,"b":{"c":"x"},"l":[1,2]}'

        GloopModel order = GloopModelBuilder.New('Order', GloopStringBuilder.New('id'),
                GloopModelBuilder.New('items', GloopIntegerBuilder.New('qty')).array(true)).build()
        order.items = [[qty: 1], [qty: 2]]
        // The map is a live view, not a copy: writing id through it changes order, and editing a
        // nested item changes order.items.
        Map view = GloopObjectConverterManager.convert(order, Map)
        view.id = 'o1'
        assert order.id == 'o1' && view.items*.qty == [1, 2]
        view.items[1].qty = 5
        assert order.items.qty == [1, 5]

        GloopModel back = GloopObjectConverterManager.convert(view, GloopModel)
        // Converting the view back rebuilds a model whose JSON matches the original's.
        assert back.asJson(true, false) == order.asJson(true, false)
    }

    @Test
    void contentConvertsToLobsAndStreamsAndBack() {
        Clob clob = GloopObjectConverterManager.convert('hello', Clob)
        assert GloopObjectConverterManager.convert(clob, String) == 'hello'
        assert GloopObjectConverterManager.convert(clob, InputStream).text == 'hello'

        Blob blob = GloopObjectConverterManager.convert(clob, Blob)
        // The bytes from the CLOB-to-BLOB step equal 'hello'.bytes, and converting back to a CLOB
        // restores the same text.
        assert GloopObjectConverterManager.convert(blob, byte[]) == 'hello'.bytes
        Clob again = GloopObjectConverterManager.convert(blob, Clob)
        assert GloopObjectConverterManager.convert(again, Reader).text == 'hello'

        // The non-ASCII character must survive both a direct String conversion and an InputStream
        // read back as text.
        Clob text = new SerialClob('h\u00e9llo'.toCharArray())
        assert GloopObjectConverterManager.convert(text, String) == 'h\u00e9llo'
        assert GloopObjectConverterManager.convert(text, InputStream).text == 'h\u00e9llo'
        // A StringWriter target is wrapped into a PrintStream.
        assert GloopObjectConverterManager.convert(new StringWriter(), PrintStream) instanceof PrintStream
        File file = File.createTempFile('gloop', '.txt')
        file.deleteOnExit()
        def out = new OutputStreamConverter().convertTo(file, PrintStream)
        // The stream is closed right away so the temporary file is not held open.
        out.close()
        assert out instanceof PrintStream
    }
}
