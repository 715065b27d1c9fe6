/*
 * Streams appended records as JSON to a writer built from the destination. The first append writes
 * the opening text (an optional leading comma, an optional quoted property name, an optional "[")
 * and raises the indent. Every append writes a separating comma after the first record, then the
 * current value through GloopJsonOutput.asJson. close writes the closing "]" and "}" when flagged,
 * flushes, and closes the writer if allowed. The flags let the output be a fragment, for example a
 * named array inside an object whose opening brace this class never writes.
 */
package io.toro.gloop.cursor.json;

import groovy.util.IndentPrinter;

import io.toro.gloop.cursor.GloopOutputCursorUtils;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.GloopJsonOutput;
import io.toro.gloop.object.cursor.AbstractOutputCursor;
import io.toro.gloop.object.property.GloopModel;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.HashSet;

import org.apache.commons.io.IOUtils;

public class GloopJsonOutputCursor extends AbstractOutputCursor {
    private boolean prettyPrint;
    private boolean printCommaAtStart;
    private boolean printStartArrayBracket;
    private boolean printEndArrayBracket;
    private boolean printEndDocumentBrace;
    private String name;
    /**
     * Holds the Writer made from the constructor's destination, not the original object.
     */
    private Object destination;
    private boolean closeDestination;

    private IndentPrinter printer;

    public GloopJsonOutputCursor(boolean prettyPrint, boolean printCommaAtStart, boolean printStartArrayBracket,
                                 boolean printEndArrayBracket, boolean printEndDocumentBrace, String name, String indent,
                                 boolean closeDestination, Object destination, GloopExecutionContext context) {
        super(new GloopModel(true), context);

        this.prettyPrint = prettyPrint;
        this.printCommaAtStart = printCommaAtStart;
        this.printStartArrayBracket = printStartArrayBracket;
        this.printEndArrayBracket = printEndArrayBracket;
        this.printEndDocumentBrace = printEndDocumentBrace;
        this.name = name;
        // A File or Path gets a writer of the cursor's own, which only the cursor can close.
        this.closeDestination = closeDestination || destination instanceof File || destination instanceof Path;

        Writer writer;
        try {
            writer = GloopOutputCursorUtils.toWriter(destination);
        }
        catch(IOException e) {
            // The IOException from building the writer is rethrown unchecked because the
            // constructor declares no checked exceptions.
            throw new RuntimeException(e);
        }

        if(!prettyPrint)
            indent = "";
        // use a IndentPrinter for control over indentation, cursor opens/closes, commas, etc
        this.destination = writer;
        // The third argument makes println write a newline only when pretty printing; with
        // autoIndent false, indentation appears only where printIndent is called explicitly.
        printer = new IndentPrinter(writer, indent, prettyPrint, false);
    }

    public boolean getPrettyPrint() {
        return prettyPrint;
    }
    public boolean isPrettyPrint() {
        return prettyPrint;
    }
    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public boolean getPrintCommaAtStart() {
        return printCommaAtStart;
    }
    public boolean isPrintCommaAtStart() {
        return printCommaAtStart;
    }
    public void setPrintCommaAtStart(boolean printCommaAtStart) {
        this.printCommaAtStart = printCommaAtStart;
    }

    public boolean getPrintStartArrayBracket() {
        return printStartArrayBracket;
    }
    public boolean isPrintStartArrayBracket() {
        return printStartArrayBracket;
    }
    public void setPrintStartArrayBracket(boolean printStartArrayBracket) {
        this.printStartArrayBracket = printStartArrayBracket;
    }

    public boolean getPrintEndArrayBracket() {
        return printEndArrayBracket;
    }
    public boolean isPrintEndArrayBracket() {
        return printEndArrayBracket;
    }
    public void setPrintEndArrayBracket(boolean printEndArrayBracket) {
        this.printEndArrayBracket = printEndArrayBracket;
    }

    public boolean getPrintEndDocumentBrace() {
        return printEndDocumentBrace;
    }
    public boolean isPrintEndDocumentBrace() {
        return printEndDocumentBrace;
    }
    public void setPrintEndDocumentBrace(boolean printEndDocumentBrace) {
        this.printEndDocumentBrace = printEndDocumentBrace;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Object getDestination() {
        return destination;
    }
    public void setDestination(Object destination) {
        // This replaces only the field: the printer keeps writing to the writer it was built on,
        // while close tests and closes this new object.
        this.destination = destination;
    }

    public boolean getCloseDestination() {
        return closeDestination;
    }
    public boolean isCloseDestination() {
        return closeDestination;
    }
    public void setCloseDestination(boolean closeDestination) {
        this.closeDestination = closeDestination;
    }

    public IndentPrinter getPrinter() {
        return printer;
    }
    public void setPrinter(IndentPrinter printer) {
        this.printer = printer;
    }

    // ---------- AbstractOutputCursor ----------
    @Override
    public void append() {
        // The size counts appends, so a size of 1 marks the first record.
        setSize(getSize()+1);

        if(getSize() == 1L) {
            // The leading comma lets this output follow content already written into the same
            // enclosing object.
            if(printCommaAtStart) {
                printer.print(",");
                if(prettyPrint)
                    printer.printIndent();
                if(prettyPrint)
                    printer.println();
            }

            // same indent level as object elements
            if(prettyPrint)
                printer.printIndent();

            // named property
            if(name != null) {
                printer.print("\"");
                printer.print(name);
                printer.print("\"");
                printer.print(":");
                if(prettyPrint)
                    printer.print(" ");
            }

            if(printStartArrayBracket)
                printer.print("[");
            // The indent is raised once here and lowered again in close.
            printer.incrementIndent();
        }

        // A comma goes before every record except the first; for example, with name "items", a
        // start bracket, no pretty printing and records A and B, the output so far is
        // "items":[A,B.
        if(getSize() > 1L)
            printer.print(",");
        if(prettyPrint)
            printer.print("\n");
        // Each record is serialized with a fresh set.
        GloopJsonOutput.asJson(getValue(), printer,false, false,
                new HashSet(), prettyPrint);
    }


    @Override
    public void close() throws IOException {
        // The stopped flag makes any later close a no-op.
        if(!getStopped()) {
            setStopped(true);
            // "[" is written only by the first append, so with zero records neither bracket
            // appears.
            if(getSize() > 0L && printEndArrayBracket) {
                if(prettyPrint) {
                    printer.print("\n");
                    printer.decrementIndent();
                    printer.printIndent();
                }
                printer.print("]");
            }
            if(printEndDocumentBrace) {
                printer.decrementIndent();
                if (prettyPrint)
                    printer.print("\n");
                printer.print("}\n");
            }
            // The flush runs before the optional close so buffered text reaches the target even
            // when the destination is left open.
            printer.flush();
            // The constructor always stores a Writer here, so the Closeable test can only fail
            // after setDestination.
            if(destination instanceof Closeable && closeDestination) {
                IOUtils.closeQuietly((Closeable) destination);
            }

        }
    }
}
