/*
 * Models a REST API description whose tag and path setters accept typed objects or raw maps, so
 * parsed JSON becomes typed Tag and Path lists. Operations are not stored but gathered from the
 * paths on demand. marshall renders the object as JSON through GloopJsonMarshaller, and clone
 * builds a copy with its own info, external documentation and media-type lists.
 */
package io.toro.gloop.api.rest

import groovy.transform.CompileStatic
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder
import io.toro.gloop.api.Api
import io.toro.gloop.util.GloopJsonMarshaller

@Builder(excludes = "operations,filename,enabled")
@ToString(includeNames = true)
@EqualsAndHashCode
public class RestApi extends Api implements Cloneable {

    Info info = new Info()

    String basePath

    List<String> consumes = []

    List<String> produces = []

    List<Path> paths = []

    List<Tag> tags = []

    ExternalDocumentation externalDocumentation = new ExternalDocumentation()

    public void setTags(def tags) {
        def tempTags = []
        tags.each { t ->
            if (t instanceof Tag) {
                tempTags << t
            } else if (t instanceof Map) {
                tempTags << new Tag(t)
            } else {
                throw new IllegalArgumentException("Don't know how to unmarshall tag object of class ${t.getClass()}")
            }
        }
        this.tags = tempTags
    }

    public void setPaths(def paths) {

        def tempPaths = []

        // A map passed here is walked entry by entry, so {"/pets": {...}} yields a Path built from
        // the inner map with path set to "/pets"; that inner map is changed in place.
        paths.each { path ->
            if (path instanceof Path) {
                tempPaths << path
            } else if (path instanceof Map) {
                tempPaths << new Path(path)
            } else if (path instanceof Map.Entry) {
                // an entry keyed by its path: the key goes into the value map
                path.value.put('path', path.key)
                tempPaths << new Path(path.value)

            } else {
                throw new IllegalArgumentException("Don't know how to unmarshall path object of class ${path.getClass()}")
            }



        }

        // Assigned only after every element converts, so an unsupported element throws and leaves
        // the old paths untouched.
        this.paths = tempPaths

    }

    @CompileStatic
    public List<Operation> getOperations() {
        List<Operation> ops = []
        // A null path list gives an empty result; otherwise operations come out in path order.
        if (paths != null) {
            paths.each { ops.addAll(it.getOperations()) }
        }
        return ops
    }

    @Override
    @CompileStatic
    public String marshall() {
        return GloopJsonMarshaller.asJson(this)
    }

    @Override
    @CompileStatic
    public RestApi clone() {
        RestApi restApi = (RestApi) super.clone()

        restApi.basePath = this.basePath

        if (this.info != null) {
            restApi.info = this.info.clone()
        }
        restApi.externalDocumentation = this.externalDocumentation?.clone()
        // New lists, so changing media types on the copy leaves this object's lists alone.
        restApi.consumes = new ArrayList<>(this.consumes)

        restApi.produces = new ArrayList<>(this.produces)

        this.tags.each { t ->
            restApi.tags << t.clone()
        }

        this.paths.each { p ->
            restApi.paths << p.clone()
        }

        return restApi
    }

}
