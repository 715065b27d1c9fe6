/*
 * Writes each appended record as an XML fragment, one per line, to a writer built from the
 * destination. Before GloopObjectUtils.toXml serializes a record, the record is renamed to the
 * configured element name. The XML header is allowed only for the first record. close marks the
 * cursor stopped and closes the writer only when closing is allowed.
 */
package io.toro.gloop.cursor.xml;

import io.toro.gloop.cursor.GloopOutputCursorUtils;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.cursor.AbstractOutputCursor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class GloopXmlOutputCursor extends AbstractOutputCursor {
    private String elementName;
    private boolean insertHeader;
    private Map declaredNamespaces;
    private boolean includeNamespaces;
    private boolean closeDestination;
    /**
     * Always the writer produced by GloopOutputCursorUtils.toWriter, whatever type of destination
     * was passed in.
     */
    private Writer destination;

    public GloopXmlOutputCursor(String elementName, boolean insertHeader, Map declaredNamespaces,
                                boolean includeNamespaces, String indent, boolean closeDestination,
                                Object destination, GloopExecutionContext context)
            throws IOException {
        super(new GloopModel(true), context);

        this.elementName = elementName;
        this.insertHeader = insertHeader;
        this.declaredNamespaces = declaredNamespaces;
        this.includeNamespaces = includeNamespaces;
        // A File or Path gets a writer of the cursor's own, which only the cursor can close.
        this.closeDestination = closeDestination || destination instanceof File || destination instanceof Path;

        this.destination = GloopOutputCursorUtils.toWriter(destination);
    }

    // ---------- AbstractOutputCursor ----------

    @Override
    public void append() {
        setSize(getSize() + 1);
        // The field itself is cleared, so it stays off for good; for example, with insertHeader
        // true, record 1 gets a header and records 2 and 3 do not.
        if(getSize() > 1L)
            // only print the xml header once
            insertHeader = false;

        // set the element name which determines how the GloopObject
        // will be formatted
        ((GloopObject) getValue()).setName(elementName);

        GloopObjectUtils.toXml((GloopObject) getValue(), destination,
                insertHeader, declaredNamespaces,
                includeNamespaces, false, false
        );

        try {
            // The newline keeps one record per line; a write failure is rethrown unchecked.
            destination.write('\n');
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        // close does not flush, so when closeDestination is false, output held in a buffering
        // writer reaches its target only when the writer's owner flushes or closes it.
        if(!isStopped()) {
            setStopped(true);
            if(closeDestination) {
                IOUtils.closeQuietly(destination);
            }
        }
    }

    // ---------- Specific stuff ----------

    public void setElementName(String elementName) {
        // The name is read on every append, so a change applies only to records appended
        // afterwards.
        this.elementName = elementName;
    }

    public Writer getWriter() {
        // Returns the writer made by toWriter, not the original destination object.
        return destination;
    }
}
