/*
 * Tests of the streaming XML input cursor: one record per element named in nodeNames, read through
 * XmlMethods or over a caller's XMLStreamReader.
 */
package io.toro.gloop.cursor.xml

import io.toro.gloop.XmlMethods
import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.GloopCursor
import io.toro.gloop.object.property.GloopModel

import javax.xml.stream.XMLInputFactory

import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

/**
 * Each record is a model with nodeName and cursorRecord. Text-only elements give strings,
 * attributes become fields, and repeated children become lists or array models. Named elements
 * nested in a record stay inside it.
 */
class GloopStreamReaderTest {

    /**
     * The Database element has text only, while the ProteinEntry elements carry an id attribute
     * and repeated accession and reference children.
     */
    static final String XML = '''<?xml version="1.0" encoding="UTF-8"?>
<ProteinDatabase id="PIR">
  <Database>PIR-PSD</Database>
  <ProteinEntry id="CCHU">
    <header><uid>CCHU</uid><accession>A31764</accession><accession>A05013</accession></header>
    <reference><refinfo refid="R1"><year>1967</year></refinfo></reference>
    <reference><refinfo refid="R2"><year>1978</year></refinfo></reference>
  </ProteinEntry>
  <ProteinEntry id="CCCZ">
    <protein><name>cytochrome c2</name></protein>
  </ProteinEntry>
</ProteinDatabase>'''

    static List<GloopModel> readAll(GloopCursor cursor) {
        List<GloopModel> records = []
        while (cursor.hasNext()) {
            cursor.nextRecord()
            records << (GloopModel) cursor.getValue()
        }
        return records
    }

    /**
     * Repeated text-only accession elements come out as a list of strings. Repeated reference
     * elements with children come out as one array model.
     */
    static void checkProteinRecords(List<GloopModel> records) {
        assertEquals(['Database', 'ProteinEntry', 'ProteinEntry'], records*.get('nodeName'))
        assertEquals('PIR-PSD', records[0].get('cursorRecord'))
        GloopModel first = (GloopModel) records[1].get('cursorRecord')
        assertEquals('CCHU', first.get('id'))
        assertEquals('CCHU', first.header.uid)
        assertEquals(['A31764', 'A05013'], first.header.accession)
        GloopModel references = (GloopModel) first.get('reference')
        assertTrue(references.isArray())
        assertEquals(['R1', 'R2'], references.getValue().collect { it.refinfo.refid })
        GloopModel second = (GloopModel) records[2].get('cursorRecord')
        assertEquals('CCCZ', second.get('id'))
        assertEquals('cytochrome c2', ((GloopModel) second.protein).get('name'))
    }

    @Test
    void readsOneRecordPerNamedElementAndClosesAtTheEnd() {
        boolean closed = false
        InputStream input = new ByteArrayInputStream(XML.getBytes('UTF-8')) {
            @Override
            void close() { closed = true }
        }
        GloopCursor cursor = XmlMethods.getInputCursorFromInputStream(input, 'UTF-8',
                ['Database', 'ProteinEntry'], new GloopExecutionContext())

        checkProteinRecords(readAll(cursor))
        // The cursor closed the input stream itself once it read past the last record.
        assertTrue(closed)
        assertFalse(cursor.hasNext())
    }

    @Test
    void readsRecordsOverAnXmlStreamReader() {
        GloopExecutionContext context = new GloopExecutionContext()
        // A caller-made XMLStreamReader can also be read, with the same records as the stream
        // path.
        GloopStreamReader cursor = new GloopStreamReader(['Database', 'ProteinEntry'],
                XMLInputFactory.newFactory().createXMLStreamReader(new StringReader(XML)), context)

        checkProteinRecords(readAll(cursor))
    }

    @Test
    void namedElementsInsideARecordStayInItAndOthersAreSkipped() {
        // The b inside skip is still a record. The inner b stays as a field of the outer b rather
        // than becoming a record of its own, and the c outside every b is ignored.
        String xml = '<a><skip><b>1</b></skip><b><c>2</c><b>3</b></b><c>4</c></a>'
        List<GloopModel> records = readAll(XmlMethods.getInputCursorFromInputStream(
                new ByteArrayInputStream(xml.getBytes('UTF-8')), null, ['b'], null))

        assertEquals(['b', 'b'], records*.get('nodeName'))
        assertEquals('1', records[0].get('cursorRecord'))
        GloopModel nested = (GloopModel) records[1].get('cursorRecord')
        assertEquals('2', nested.c)
        assertEquals('3', nested.b)
    }

    @Test
    void aDocumentWithoutNamedElementsHasNoRecords() {
        GloopCursor cursor = XmlMethods.getInputCursorFromInputStream(
                new ByteArrayInputStream('<a><b>1</b></a>'.getBytes('UTF-8')), null, ['x'], null)
        // When no element matches, the first hasNext is already false.
        assertFalse(cursor.hasNext())
    }
}
