/*
 * Writes a Gloop value as JSON to an IndentPrinter, so streamed output such as a cursor's records
 * can be written one value at a time at the printer's indentation.
 */
package io.toro.gloop.object

import groovy.json.JsonOutput

import io.toro.gloop.object.property.GloopObject

class GloopJsonOutput {

    /**
     * Writes the value (a Gloop object, under its name when includeRoot is true, or a plain value);
     * nulls are left out unless includeNulls, models in visited are not entered again, and a
     * pretty printed value starts each line at the printer's indentation.
     */
    static void asJson(Object value, IndentPrinter printer, boolean includeNulls, boolean includeRoot, Set visited,
                       boolean prettyPrint) {
        Object data = includeRoot && value instanceof GloopObject ?
                GloopObjectUtils.convertGloopObjectToMap(null, (GloopObject) value, includeNulls, visited) :
                GloopObjectUtils.toData(value, includeNulls, visited)
        String json = JsonOutput.toJson(data)
        if (!prettyPrint) {
            printer.print(json)
            return
        }
        JsonOutput.prettyPrint(json).readLines().eachWithIndex { String line, int index ->
            if (index > 0) {
                printer.println()
            }
            printer.printIndent()
            printer.print(line)
        }
    }
}
