/*
 * Tests of the XML output cursor: each appended record is written as one element named after the
 * cursor's element name, with the XML header before the first record only when asked.
 */
package io.toro.gloop.cursor.xml

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopString

import javax.xml.parsers.DocumentBuilderFactory

import org.junit.Test
import org.w3c.dom.Element

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

/**
 * Each test drives one cursor through two appended records and parses what it wrote, so a passing
 * run fixes the shape of every element and where the header may appear.
 */
class GloopXmlOutputCursorTest {

    /**
     * The 'id' string is flagged as an XML attribute, so it lands on the element's start tag, not
     * in a child. 'tag' is an array, so each list item becomes its own repeated child. The model's
     * own name 'anything' never shows in the output, because the tests expect every element to be
     * named 'entry' after the cursor.
     */
    static GloopModel record(String id, List<String> tags) {
        GloopModel model = new GloopModel('anything', true)
        GloopString idAttribute = new GloopString('id', id)
        idAttribute.xmlAttribute = true
        model.addProperty(idAttribute)
        model.addProperty(new GloopString('name', "protein ${id}"))
        GloopString tag = new GloopString('tag')
        tag.setArray(true)
        tag.setValue(tags)
        model.addProperty(tag)
        return model
    }

    /**
     * Returns the text of every descendant with that tag, in document order. A name with no
     * matches gives an empty list, not null.
     */
    static List<String> texts(Element element, String name) {
        def nodes = element.getElementsByTagName(name)
        return (0..<nodes.getLength()).collect { nodes.item(it).getTextContent() }
    }

    /**
     * Both records go through one cursor, and close runs before the writer is read. The 'entry'
     * argument is the element name the tests check, and insertHeader decides whether the '<?xml'
     * declaration is written.
     */
    static String write(boolean insertHeader) {
        StringWriter out = new StringWriter()
        GloopXmlOutputCursor cursor = new GloopXmlOutputCursor('entry', insertHeader, null, false, null, false,
                out, new GloopExecutionContext())
        cursor.setValue(record('A1', ['x', 'y']))
        cursor.append()
        cursor.setValue(record('B2', ['z']))
        cursor.append()
        cursor.close()
        return out.toString()
    }

    @Test
    void appendedRecordsComeOutAsElementsWithTheHeaderOnce() {
        String xml = write(true)
        assertTrue(xml.startsWith('<?xml'))
        // Two appends still give exactly one declaration, so the header belongs to the first
        // record only.
        assertEquals(1, xml.count('<?xml'))

        // Each record is one line; each must parse on its own as an "entry" document.
        List<Element> entries = xml.readLines().findAll { it.trim() }.collect {
            // Exactly two entries are expected, so the declaration must share a line with the
            // first record. There the parser takes it as that small document's own declaration.
            // Blank lines were already dropped by the trim filter.
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(it.getBytes('UTF-8'))).getDocumentElement()
        }
        assertEquals(['entry', 'entry'], entries*.getTagName())
        assertEquals(['A1', 'B2'], entries*.getAttribute('id'))
        assertEquals('protein A1', texts(entries[0], 'name')[0])
        assertEquals(['x', 'y'], texts(entries[0], 'tag'))
        assertEquals(['z'], texts(entries[1], 'tag'))
    }

    @Test
    void noHeaderUnlessAsked() {
        String xml = write(false)
        assertFalse(xml.contains('<?xml'))
        // Without the header, output starts straight at the first element, and its id already sits
        // on the start tag.
        assertTrue(xml.startsWith('<entry id="A1">'))
    }
}
