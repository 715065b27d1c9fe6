/*
 * Models a server as a URL and description, passed to the superclass, plus named variables; Groovy
 * transforms add a builder, cloning, equality and toString.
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
class Server extends ExternalDocumentation implements Cloneable{

    /**
     * Empty by default; the three-argument constructor replaces it with the caller's map.
     */
    Map<String, ServerVariable> variables = [:]

    Server() {}

    Server(String url, String description) {
        super(url, description)
    }

    Server(String url, String description, Map<String, ServerVariable> variables){
        super(url, description)
        this.variables = variables
    }
}
