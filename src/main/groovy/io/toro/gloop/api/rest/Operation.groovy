/*
 * Models one REST API operation as a mutable Groovy bean holding metadata, parameters, responses
 * and flags, with generated toString, equals and hashCode over its properties. The parameter and
 * response setters turn loosely typed input into OperationParameter and OperationResponse objects,
 * so callers can pass typed objects or raw maps. operationId is an alias that reads and writes
 * operationLocation. clone builds a new instance and clones the nested parameters, responses, body
 * parameter and external documentation one by one, with its own media-type lists.
 */
package io.toro.gloop.api.rest

import groovy.transform.CompileStatic
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

@ToString(includeNames = true)
@EqualsAndHashCode
class Operation implements Cloneable {
    Set<String> tags = []
    String summary
    String description
    List<String> consumes = []
    List<String> produces = []
    ExternalDocumentation externalDocumentation = new ExternalDocumentation()
    List<OperationParameter> parameters = []
    OperationParameter bodyParameter
    List<OperationResponse> responses = []
    boolean deprecated
    String operationType
    String operationLocation
    String responseCodeField
    /**
     * Operations start enabled, and the full constructor also defaults enabled to true.
     */
    boolean enabled = true
    boolean mock

    Operation() {}

    Operation(String summary, String description) {
        this.summary = summary
        this.description = description
    }

    /**
     * Null parameters or responses keep the empty default lists, while null tags or
     * externalDocumentation replace their defaults with null.
     */
    Operation(String summary,
              String description,
              Set<String> tags,
              ExternalDocumentation externalDocumentation,
              List<OperationParameter> parameters,
              OperationParameter bodyParameter,
              List<OperationResponse> responses,
              boolean deprecated,
              String operationType,
              String operationLocation,
              String responseCodeField,
              boolean enabled = true) {
        this.tags = tags
        this.summary = summary
        this.description = description
        this.externalDocumentation = externalDocumentation
        if (parameters != null) this.parameters = parameters
        this.bodyParameter = bodyParameter
        if (responses != null) this.responses = responses
        this.deprecated = deprecated
        this.operationType = operationType
        this.operationLocation = operationLocation
        this.responseCodeField = responseCodeField
        this.enabled = enabled
    }

    /**
     * Each element is kept as an OperationParameter or built from a Map; any other type throws
     * IllegalArgumentException, and the field is left unchanged because the new list is assigned
     * only after every element converts.
     */
    void setParameters(List parameters) {
        List<OperationParameter> tempParameters = []
        parameters.each { parameter ->
            if (parameter instanceof OperationParameter) {
                tempParameters << parameter
                /* Add any more Class types here with an Else IF. */
            } else if (parameter instanceof Map) {
                tempParameters << new OperationParameter(parameter)
            } else {
                throw new IllegalArgumentException("Don't know how to unmarshall parameter object of class ${parameter.getClass()}")
            }
        }
        this.parameters = tempParameters
    }

    /**
     * The argument is untyped so a Map keyed by status code can be passed, whose each then walks
     * its entries.
     */
    void setResponses(responses) {
        List<OperationResponse> tempResponses = []
        responses.each { response ->
            if (response instanceof OperationResponse) {
                tempResponses << response
                /* Add any more Class types here with an Else IF. */
            } else if (response instanceof Map) {
                tempResponses << new OperationResponse(response)
            } else if (response instanceof Map.Entry) {
                // For an entry with key "404" and a map value, code 404 is put into that value
                // map, changing the caller's map, before conversion; a non-numeric key makes
                // parseInt throw NumberFormatException.
                response.value.put("code", Integer.parseInt(response.key))
                tempResponses << new OperationResponse(response.value)
            } else {
                throw new IllegalArgumentException("Don't know how to unmarshall response object of class ${response.getClass()}")
            }
        }
        this.responses = tempResponses
    }

    /**
     * Pass through to operationLocation.
     * @return operationLocation
     */
    String getOperationId() {
        return operationLocation
    }

    /**
     * Set operationLocation
     * @param operationId
     */
    void setOperationId(String operationId) {
        this.operationLocation = operationId
    }

    /**
     * Clones the operation, copying its parameters, responses, body parameter, external documentation
     * and media types.
     */
    @Override
    @CompileStatic
    Operation clone() {
        // The two-argument constructor leaves empty parameter and response lists, which the loops
        // below fill with clones.
        Operation operation = new Operation(summary, description)
        // Tags are passed by reference, so the clone and the original share one set.
        operation.setTags(tags)
        operation.setBodyParameter(bodyParameter?.clone())
        if (externalDocumentation != null) operation.setExternalDocumentation(externalDocumentation?.clone())
        if (parameters != null) parameters.each { p -> operation.getParameters() << p.clone() }
        if (responses != null) responses.each { r -> operation.getResponses() << r.clone() }
        operation.setDeprecated(deprecated)
        operation.setOperationLocation(operationLocation)
        operation.setOperationType(operationType)
        operation.setResponseCodeField(responseCodeField)
        operation.setEnabled(enabled)
        if (consumes != null) operation.setConsumes(new ArrayList<>(consumes))
        if (produces != null) operation.setProduces(new ArrayList<>(produces))
        operation.setMock(mock)
        return operation
    }

    /**
     * Returns a new builder on every call.
     */
    static OperationBuilder builder() {
        return new OperationBuilder()
    }
}
