/*
 * Describes the identity of an exposed REST API: its title, description, terms of service,
 * version, and nested contact and license records. Groovy transforms supply the builder, toString,
 * cloning and property-based equality. asBoolean combines the string fields with the truth of the
 * nested records.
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
class Info
    extends RestApiObject
implements Cloneable
{

    //
    // Properties

    /**
     * The title of the application.
     */
    String                          title

    /**
     * A short description of the application.
     */
    String                          description

    /**
     * The Terms of Service for the API.
     */
    String                          termsOfService

    /**
     * The contact information for the exposed API.
     */
    Contact                         contact             = new Contact()

    /**
     * The license information for the exposed API.
     */
    License                         license             = new License()

    /**
     * Provides the version of the application API (not to be confused with the specification version).
     */
    String version = '1.0.0-SNAPSHOT'



    //
    // Constructors

    /**
     * Create a new, empty Info object
     */
    Info () {
    }



    /**
     * Create a new Info object
     */
    Info (String title,
          String description,
          String termsOfService,
          String version
    ) {
        // Every argument is assigned even when null, so a null version replaces the
        // '1.0.0-SNAPSHOT' default; this order is title, description, termsOfService, version.
        this.title = title
        this.description = description
        this.termsOfService = termsOfService
        this.version = version
    }



    /**
     * Create a new Info object
     */
    Info (String title,
          String version,
          String description,
          String termsOfService,
          License license,
          Contact contact
    ) {
        // Unlike the four-argument form, version comes second; license and contact replace the
        // default empty instances and may be null.
        this.title = title
        this.version = version
        this.description = description
        this.termsOfService = termsOfService
        this.license = license
        this.contact = contact
    }



    //
    // Methods

    boolean asBoolean() {
        // String fields go through the inherited asBoolean overload, while safe navigation makes a
        // null contact or license count as false rather than throwing; short-circuiting skips them
        // once the strings are truthy.
        return asBoolean (
            title,
            description,
            termsOfService,
            version
        ) || contact?.asBoolean() || license?.asBoolean()
    }
}
