/*
 * Reads XML as a stream of records: a StAX reader over the input is wrapped in a GloopStreamFilter
 * built from nodeNames, and this class delegates every reader call to the filtered reader. Each
 * nextRecord runs an identity transform from the current reader position into a DOM, converts that
 * DOM into Gloop objects with parseNode, and wraps the result in a model holding the filter's
 * current node name and the record. hasNext closes the cursor once the filtered reader reports no
 * more events, and close runs only once. When a context is given, the reader registers with it as
 * a closeable.
 */
package io.toro.gloop.cursor.xml;

import io.toro.gloop.XmlMethods;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.cursor.GloopCursor;
import io.toro.gloop.object.cursor.GloopCursorIterator;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

import org.apache.commons.io.IOUtils;

public class GloopStreamReader extends StreamReaderDelegate implements GloopCursor {

    List<String> nodeNames;
    /**
     * Created once per reader and reused for every record's transform.
     */
    javax.xml.transform.Transformer tformer = null;
    GloopObject currentObj;
    boolean stopped = false;
    Reader reader = null;
    InputStream inputStream = null;
    GloopExecutionContext context;
    GloopStreamFilter filter;

    public GloopStreamReader(List<String> nodeNames, String fileName, String encoding,
                             GloopExecutionContext context)
            throws FileNotFoundException, XMLStreamException, javax.xml.transform.TransformerConfigurationException {
        // The FileInputStream opened here is held by the delegated constructor and closed by
        // close.
        this(nodeNames, new FileInputStream(fileName), encoding, context);
    }
    public GloopStreamReader(List<String> nodeNames, InputStream inputStream, String encoding,
                             GloopExecutionContext context)
            throws XMLStreamException, javax.xml.transform.TransformerConfigurationException {
        this.tformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        this.nodeNames = new ArrayList<>(nodeNames);
        // no exclusion of whitespace
        XMLInputFactory inFactory = XMLInputFactory.newFactory();
        // do not resolve external entities
        inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        this.inputStream = inputStream;
        XMLStreamReader xmlReader;
        // A given encoding overrides the factory's own detection from the document's declaration
        // or byte order mark.
        if (encoding != null)
            xmlReader = inFactory.createXMLStreamReader(inputStream, encoding);
        else
            xmlReader = inFactory.createXMLStreamReader(inputStream);
        this.filter = new GloopStreamFilter(nodeNames);
        xmlReader = inFactory.createFilteredReader(xmlReader, filter);
        // After setParent every inherited call (hasNext, next, close) goes to the filtered reader,
        // so the transform in nextRecord consumes only events the filter passes.
        super.setParent(xmlReader);
        if (context != null) {
            // Registering lets the context close the reader and its stream.
            context.addCloseable(this);
        }
        this.context = context;
    }

    public GloopStreamReader(List<String> nodeNames, XMLStreamReader xml, GloopExecutionContext context)
            throws XMLStreamException, javax.xml.transform.TransformerConfigurationException {
        this.tformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        this.nodeNames = new ArrayList<>(nodeNames);
        this.filter = new GloopStreamFilter(nodeNames);
        // This constructor keeps no stream of its own, so close only closes the reader chain built
        // on the caller's reader.
        super.setParent(XMLInputFactory.newFactory().createFilteredReader(xml, filter));
        if (context != null) {
            context.addCloseable(this);
        }
        this.context = context;
    }

    @Override
    public void nextRecord() {
        // StAXSource reads events through this cursor, so the transform consumes the record from
        // the current position; its constructor rejects a reader that is not at a start-document
        // or start-element event.
        javax.xml.transform.Source src = new javax.xml.transform.stax.StAXSource(this);
        javax.xml.transform.dom.DOMResult res = new javax.xml.transform.dom.DOMResult();
        try {
            tformer.transform(src, res);
        } catch (javax.xml.transform.TransformerException e) {
           // Transform failures are rethrown unchecked.
           throw new RuntimeException(e);
        }
        // The DOMResult holds a Document, so parseNode takes its document branch and returns the
        // property named after the filter's current node name.
        GloopObject cursorModel = parseNode(res.getNode());
        cursorModel.setName("cursorRecord");
        GloopModel model = GloopModelBuilder.New("xmlCursorModel")
                .properties(new GloopString("nodeName"), cursorModel)
                .build();
        // The resulting model has two properties: nodeName and the record under the name
        // cursorRecord.
        model.put("nodeName", filter.getCurrentNodeName());
        this.currentObj = model;
    }

    @Override
    public void append() {
        // no op
    }

    @Override
    public long size() {
        // -1 stands for an unknown count, since the record total is known only after reading to
        // the end.
        return -1L;
    }

    @Override
    public void close() {
        // The stopped flag guards against a second close, including the one hasNext triggers at
        // end of input.
        if(!stopped) {
            stopped = true;
            try {
                // Closing a StAX reader does not close its input source, so the stream is closed
                // separately below.
                super.close();
            } catch (Exception e) {
                // Ignore
            }
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public boolean hasNext() {
        if (stopped)
            return false;

        boolean result = false;
        try {
            result = super.hasNext();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
        // Reaching the end closes the cursor at once; any later hasNext returns false through the
        // stopped check.
        if (!result)
            close();

        return result;
    }

    @Override
    public GloopObject getValue() {
        return currentObj;
    }

    @Override
    public void setValue(Object value) {
        // Only a GloopModel is accepted; nextRecord normally sets currentObj itself.
        if (!(value instanceof GloopModel)) {
            throw new RuntimeException(this.getClass().getName()+ " only accepts gloop models as the value");
        }
        this.currentObj = (GloopModel) value;
    }

    /**
     * Attribute and element leaves become strings. Any other empty node, such as an empty text
     * node, gives null and is dropped.
     */
    private GloopObject parseNode(org.w3c.dom.Node node) {
        // A node with neither children nor attributes is a leaf; text nodes never have children,
        // so whitespace between elements always lands here.
        if (!node.hasChildNodes() && !node.hasAttributes()) {
            if (node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
                return new GloopString(node.getLocalName(), node.getTextContent());
            }
            if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                return new GloopString(node.getLocalName(), node.getTextContent());
            }
            return null;
        } else {
            // An element whose only child is text collapses to a string; for example <id>7</id>
            // becomes the string property id = "7", named with getNodeName, so any prefix stays in
            // the name.
            if (node.getChildNodes().getLength() == 1 &&
                    node.getFirstChild() instanceof org.w3c.dom.Text){
                return new GloopString(node.getNodeName(), node.getTextContent());
            } else {
                String name = node.getLocalName();
                // Nodes built without namespace information have a null local name; the document
                // node, for example, falls back to "#document".
                if(name == null)
                    name = node.getNodeName();
                GloopModel model = new GloopModel(name , true);
                if (node.hasAttributes()) {
                    org.w3c.dom.NamedNodeMap attributes = node.getAttributes();
                    // Attributes become properties of the model before any child elements are
                    // added.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        GloopObject obj = parseNode(attributes.item(i));
                        if (obj != null) {
                            model.addProperty(obj);
                        }
                    }
                }

                org.w3c.dom.NodeList childNodes = node.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    GloopObject obj = parseNode(childNodes.item(i));
                    if (obj != null) {
                        // The first child with a given name is added as a plain property; a later
                        // one with the same name turns that property into an array and appends to
                        // it; for example <r><i>1</i><i>2</i></r> marks i as an array and appends
                        // "2".
                        GloopObject existingNode = (GloopObject) model.get(obj.getName() + "$Gloop");
                        if (existingNode != null) {
                            if (!existingNode.isArray()) {
                                existingNode.setArray(true);
                            }
                            // A nested model is appended whole, while a string repeat appends only
                            // its value.
                            if (existingNode instanceof GloopModel) {
                                existingNode.leftShift(obj);
                            } else {
                                existingNode.leftShift(obj.getValue());
                            }
                        } else {
                            model.setGloopProperties(obj);
                        }
                    }

                }
                if (node.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE){
                    // For the document node, the record is the child stored under the current node
                    // name rather than a wrapper model; it is null if no such child was built.
                    return (GloopObject)model.get(filter.getCurrentNodeName() + "$Gloop");
                } else {
                    return model;
                }
            }

        }
    }

    @Override
    public Iterator iterator() {
        return new GloopCursorIterator(this, false);
    }

    /**
     * Timing harness: reads a local XML file through XmlMethods, prints progress every 1000
     * records, then prints the elapsed milliseconds and the record count.
     */
    public static void main(String[] args) throws FileNotFoundException{
        long start = System.currentTimeMillis();
        GloopCursor gc = XmlMethods.getInputCursorFromInputStream(new FileInputStream(
                "/Users/sampleuser/Downloads/psd7003.xml"),
                "UTF-8",
                java.util.Arrays.asList("Database", "ProteinEntry"),
                new GloopExecutionContext());
        int counter = 0;
        while (gc.hasNext()) {
            gc.nextRecord();
            GloopObject gloopObject = ((GloopObject) gc.getValue());

            counter++;
            if (counter%1000 == 0) {
                System.out.println(new java.util.Date() + " processed " + counter);
            }
        }
        long time = (System.currentTimeMillis() - start);
        System.out.println("Took "+ time + " to process " + counter);
    }
}
