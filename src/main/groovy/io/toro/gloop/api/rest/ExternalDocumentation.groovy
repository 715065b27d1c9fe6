/*
 * Points to external documentation by URL with a short description. Groovy transforms add a
 * builder, toString, clone, equals and hashCode, and truth tests send both fields to the inherited
 * asBoolean.
 */
package io.toro.gloop.api.rest

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

/**
 * Allows referencing an external resource for extended documentation.
 */
@Builder
@ToString(includeNames = true)
@AutoClone
@EqualsAndHashCode
class ExternalDocumentation extends RestApiObject implements Cloneable {

    /** Default constructor for POJO. */
    ExternalDocumentation() {
    }

    /**
     * Constructor with full parameter list.
     * @param url The URL for the target documentation.
     * @param description A short description of the target documentation.
     */
    ExternalDocumentation(String url, String description) {
        this.url = url
        this.description = description
    }

    /**
     * Groovy truth checks such as if (docs) call this, so the result depends on url and
     * description, not just on the reference being set.
     */
    boolean asBoolean() {
        asBoolean(url, description)
    }

    String url

    String description

}
