/*
 * Describes one REST operation response (status code, body, description, header text and mock
 * data) as a cloneable value compared by its properties and built by constructors or a generated
 * builder.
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
class OperationResponse {

    String body
    String description
    String headers
    int code
    MockData responseBodyMockData
    MockData headersMockData

    /**
     * Leaves code at 0 and every other property null.
     */
    OperationResponse() {}

    OperationResponse(int code) {
        this.code = code
    }

    /**
     * Both mock data fields stay null here.
     */
    OperationResponse(int code, String body, String description, String headers) {
        this.code = code
        this.body = body
        this.description = description
        this.headers = headers
    }

}
