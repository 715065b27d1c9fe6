/*
 * Pairs a response header name with an output name; Groovy transforms generate the builder, named
 * toString, deep-ish clone, and value-based equals and hashCode over both fields.
 */
package io.toro.gloop.api.rest

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

@Builder
@ToString(includeNames = true)
@AutoClone
@EqualsAndHashCode
class OperationResponseHeader implements Cloneable {
    String headerName
    String outputName

    OperationResponseHeader() {}

    OperationResponseHeader(String headerName, String outputName) {
        this.headerName = headerName
        this.outputName = outputName
    }
}
