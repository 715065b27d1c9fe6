/*
 * Describes one named, typed parameter of an operation, with Groovy-generated builder, cloning,
 * equality and toString; its type can be set as the enum or by a constant's name.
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
class OperationParameter {
    String name
    OperationParameterType type
    String description

    boolean deprecated

    OperationParameter() {
    }

    OperationParameter(String name, OperationParameterType type, String description) {
        this.name = name
        this.type = type
        this.description = description
    }

    /**
     * Leaves type null and deprecated false.
     */
    OperationParameter(String name, String description) {
        this.name = name
        this.description = description
    }

    /**
     * A String must exactly match an OperationParameterType constant name, since Enum.valueOf is
     * case-sensitive and throws IllegalArgumentException otherwise.
     */
    void setType(Object type) {
        if (type instanceof OperationParameterType) {
            this.type = type
        }
        else if (type instanceof String) {
            this.type = Enum.valueOf(OperationParameterType, type)
        } else {
            throw new IllegalArgumentException("Don't know how to convert ${type} of type ${type.getClass().getName()} to an OperationParameterType")
        }
    }
}
