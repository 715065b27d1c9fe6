/*
 * Holds one REST path entry: its path string, summary, description and an optional Operation for
 * each HTTP method. Constructors or the generated builder fill the fields. getOperations turns the
 * eight method fields into a list, and AutoClone and EqualsAndHashCode act on the declared
 * properties.
 */
package io.toro.gloop.api.rest

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

/**
 * The operations property is excluded because no field backs it; getOperations derives it from the
 * eight method fields.
 */
@Builder(excludes = "operations")
@ToString(includeNames = true)
@AutoClone
@EqualsAndHashCode
class Path implements Cloneable {

    String path
    String summary
    String description
    Operation get
    Operation put
    Operation post
    Operation delete
    Operation options
    Operation head
    Operation patch
    Operation trace

    Path() {
    }

    Path(String pathValue) {
        path = pathValue
    }

    Path(String pathValue,
         String summaryValue,
         String descriptionValue) {

        path = pathValue
        summary = summaryValue
        description = descriptionValue
    }

    Path(String pathValue,
         String summaryValue,
         String descriptionValue,
         Operation getValue,
         Operation putValue,
         Operation postValue,
         Operation deleteValue,
         Operation optionsValue,
         Operation headValue,
         Operation patchValue,
         Operation traceValue) {

        path = pathValue
        summary = summaryValue
        description = descriptionValue
        get = getValue
        put = putValue
        post = postValue
        delete = deleteValue
        options = optionsValue
        head = headValue
        patch = patchValue
        trace = traceValue
    }

    /**
     * Adds the non-null operations in the fixed order get, put, post, delete, options, head,
     * patch, trace, whatever order they were set in; for example, only post and get set gives
     * [get, post], and none set gives an empty list.
     */
    List<Operation> getOperations() {
        List ops = []
        if (get != null) {
            ops << get
        }
        if (put != null) {
            ops << put
        }
        if (post != null) {
            ops << post
        }
        if (delete != null) {
            ops << delete
        }
        if (options != null) {
            ops << options
        }
        if (head != null) {
            ops << head
        }
        if (patch != null) {
            ops << patch
        }
        if (trace != null) {
            ops << trace
        }

        ops
    }
}
