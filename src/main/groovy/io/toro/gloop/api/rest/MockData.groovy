/*
 * Mock content that an operation response gives back in place of a real call: the content and
 * its media type.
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
class MockData {
    String contentType
    String content
}
