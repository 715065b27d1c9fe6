/*
 * Carries the API contact's name, URL and email. Groovy transforms supply the builder, toString,
 * clone, equals and hashCode, and truth tests pass the three fields to the inherited asBoolean.
 */
package io.toro.gloop.api.rest

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

/**
 * Contact information for the exposed API.
 */
@Builder
@ToString(includeNames = true)
@AutoClone
@EqualsAndHashCode
class Contact extends RestApiObject implements Cloneable {

    String name
    String url
    String email

    /** Default constructor for POJO. */
    Contact() {
    }

    /**
     * Constructor with full parameter list.
     * @param name the identifying name of the contact person/organisation.
     * @param url the URL pointing to the contact information.
     * @param email the email address of the contact person/organisation.
     */
    Contact(String name, String url, String email) {
        this.name = name
        this.url = url
        this.email = email
    }

    /**
     * Groovy calls this for if and ?: tests, so a Contact's truth depends on its fields rather
     * than on mere non-null.
     */
    boolean asBoolean() {
        asBoolean(name, url, email)
    }

}
