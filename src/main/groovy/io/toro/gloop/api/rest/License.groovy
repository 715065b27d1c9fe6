/*
 * Holds the name and URL of the license a REST API is published under, with Groovy transforms
 * providing the builder, toString, cloning and property-based equality.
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
class License
    extends RestApiObject
implements Cloneable
{

    /**
     * The name of the license used for the API.
     */
    String name

    /**
     * The URL pointing to the license.
     */
    String                          url



    //
    // Constructors

    /**
     * Create a new, empty License object
     */
    License () {
    }



    /**
     * Create a new License object
     * @param name The name of the license
     * @param url The URL pointing to the license
     */
    License (String name,
             String url
    ) {
        this.name = name
        this.url = url
    }



    //
    // Methods

    boolean asBoolean() {
        // Truth depends only on name and url through the inherited overload; Info's own asBoolean
        // relies on this result.
        return asBoolean (
            name,
            url
        )
    }
}
