/*
 * Entry points for reading XML: a streaming cursor that yields one record per element named in
 * nodeNames.
 */
package io.toro.gloop

import io.toro.gloop.cursor.xml.GloopStreamReader
import io.toro.gloop.engine.GloopExecutionContext

class XmlMethods {

    /**
     * A cursor over the stream; a null encoding lets the parser detect it from the document.
     */
    static GloopStreamReader getInputCursorFromInputStream(InputStream inputStream, String encoding,
                                                           List<String> nodeNames, GloopExecutionContext context) {
        return new GloopStreamReader(nodeNames, inputStream, encoding, context)
    }
}
