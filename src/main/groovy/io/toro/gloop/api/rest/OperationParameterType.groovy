/*
 * The places a REST operation parameter can be taken from.
 */
package io.toro.gloop.api.rest

enum OperationParameterType {
    QUERY, HEADER, PATH, COOKIE, FORM, BODY
}
