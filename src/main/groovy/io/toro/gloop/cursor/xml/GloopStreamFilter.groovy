/*
 * The StAX filter GloopStreamReader reads through. It passes the start of an element whose local
 * name is one of the node names and every event inside that element up to its end, and nothing
 * else, so each record is one such element. The current node name is set when a record's end is
 * passed: the transform in GloopStreamReader.nextRecord reads one event past the record, onto the
 * next record's start, before the name is asked for, so the name still belongs to the record just
 * copied.
 */
package io.toro.gloop.cursor.xml

import javax.xml.stream.StreamFilter
import javax.xml.stream.XMLStreamReader

class GloopStreamFilter implements StreamFilter {

    private final List<String> nodeNames
    private int depth = 0
    private String currentNodeName

    GloopStreamFilter(List<String> nodeNames) {
        this.nodeNames = new ArrayList<>(nodeNames)
    }

    @Override
    boolean accept(XMLStreamReader reader) {
        if (depth == 0) {
            if (reader.isStartElement() && nodeNames.contains(reader.getLocalName())) {
                depth = 1
                return true
            }
            return false
        }
        if (reader.isStartElement()) {
            depth++
        } else if (reader.isEndElement() && --depth == 0) {
            currentNodeName = reader.getLocalName()
        }
        return true
    }

    String getCurrentNodeName() {
        return currentNodeName
    }
}
