/*
 * Tests the REST API model: RestApi built from parsed JSON, its clone and JSON form, and
 * operations made through OperationBuilder.
 */
package io.toro.gloop.api.rest

import static org.junit.Assert.assertThrows
import static io.toro.gloop.api.rest.OperationParameterType.PATH
import static io.toro.gloop.api.rest.OperationParameterType.QUERY

import groovy.json.JsonSlurper
import org.junit.Test

/**
 * Setting tags, paths or responses accepts parsed maps and model objects mixed in one list. A bad
 * element makes the setter throw and keep the old value. A clone shares no lists with its source,
 * and marshall fills in defaults.
 */
class RestApiTest {

    @Test
    void buildsPathsAndTagsFromParsedMaps() {
        def json = new JsonSlurper().parseText('''{"tags": [{"name": "pets"}], "paths": {
            "/pets": {"post": {"summary": "add"}, "get": {"summary": "list"}},
            "/owners": {"get": {"summary": "owners"}}}}''')
        RestApi api = new RestApi()
        api.tags = json.tags
        api.paths = json.paths
        assert api.tags*.name == ['pets']
        assert api.paths*.path == ['/pets', '/owners']
        // Under /pets, post comes first in the JSON but the expected order has get first, so
        // operations follow a fixed method order within each path rather than the map's order.
        assert api.operations*.summary == ['list', 'add', 'owners']

        // Maps and Path objects can be mixed. /b has no operations, so only /a adds a summary.
        api.paths = [[path: '/a', get: [summary: 'a']], new Path('/b')]
        assert api.paths*.path == ['/a', '/b'] && api.operations*.summary == ['a']
        // The 'x' element is neither a map nor a Path. The next assertion shows that the failed
        // set leaves the earlier paths untouched, including the valid /c entry that came before
        // it.
        assertThrows(IllegalArgumentException) { api.paths = [[path: '/c'], 'x'] }
        assert api.paths*.path == ['/a', '/b']
        assertThrows(IllegalArgumentException) { api.tags = [new Tag(name: 't'), 1] }
        assert api.tags*.name == ['pets']
    }

    @Test
    void cloneIsIndependentAndMarshallReadsBack() {
        RestApi api = new RestApi(filename: 'pets.json', basePath: '/v1', consumes: ['application/json'],
                externalDocumentation: new ExternalDocumentation('http://docs', 'docs'))
        api.tags = [[name: 't']]
        // Paths may also come as a map keyed by path text, and parameter types as enum-name
        // strings.
        api.paths = ['/pets': [get: [summary: 'list', consumes: ['text/csv'], mock: true, parameters: [[name: 'limit', type: 'QUERY']],
                                     responses: ['200': [description: 'ok']]]]]

        RestApi copy = api.clone()
        assert copy == api && copy.filename == 'pets.json'
        // Every change below goes through the copy: its lists, a nested operation's parameters and
        // its paths. The original must show none of them.
        copy.consumes << 'text/plain'
        copy.tags << new Tag(name: 'u')
        copy.paths[0].get.parameters.clear()
        copy.paths << new Path('/more')
        assert api.consumes == ['application/json'] && api.tags*.name == ['t']
        assert api.paths*.path == ['/pets'] && api.operations[0].parameters*.name == ['limit']

        def json = new JsonSlurper().parseText(api.marshall())
        assert json.basePath == '/v1' && json.tags*.name == ['t']
        assert json.paths*.path == ['/pets']
        assert json.operations*.summary == ['list']
        def get = json.paths[0].get
        // The marshalled parameter gains deprecated: false. The response keyed by the string '200'
        // comes back with the number 200 as its code.
        assert get.parameters == [[name: 'limit', type: 'QUERY', deprecated: false]]
        assert get.responses.collect { [it.code, it.description] } == [[200, 'ok']]
    }

    @Test
    void builderBuildsOperationWithParametersAndResponses() {
        Operation op = Operation.builder()
            .summary('get pet')
            .parameters([new OperationParameter('id', PATH, 'pet id'), [name: 'q', type: 'QUERY']])
            .responses([new OperationResponse(200), [code: 500, description: 'error']])
            .build()
        // Builder defaults: enabled is true, tags is an empty list, and externalDocumentation is
        // an object, not null.
        assert op.summary == 'get pet' && op.enabled && op.tags.empty && op.externalDocumentation != null
        assert op.parameters.collect { [it.name, it.type] } == [['id', PATH], ['q', QUERY]]
        assert op.responses*.code == [200, 500]

        // A map keyed by code strings replaces the whole response list.
        op.responses = ['404': [description: 'missing']]
        assert op.responses.collect { [it.code, it.description] } == [[404, 'missing']]
        // A type string must match the enum name exactly, so lowercase 'query' is rejected. The
        // failed set on the next line leaves the parameters as they were.
        assertThrows(IllegalArgumentException) { new OperationParameter(name: 'x', type: 'query') }
        assertThrows(IllegalArgumentException) { op.parameters = [[name: 'x', type: 'NOPE']] }
        assert op.parameters*.name == ['id', 'q']
    }
}
