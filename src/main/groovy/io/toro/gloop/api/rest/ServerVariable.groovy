/*
 * Holds one server variable's allowed values, default value and description, all set together by
 * its only constructor.
 */
package io.toro.gloop.api.rest

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

@Builder
@ToString(includeNames = true)
@EqualsAndHashCode
class ServerVariable {
    /**
     * This empty list is always replaced by whatever the constructor receives.
     */
    List<String> enumVals = new ArrayList<>()
    String defaultVal
    String description

    ServerVariable(List<String> enumVals, String defaultVal, String description) {
        this.enumVals = enumVals
        this.defaultVal = defaultVal
        this.description = description
    }
}
