/*
 * Models a REST API tag of name, description and external documentation, with generated builder,
 * clone, equality and string support.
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
class Tag extends RestApiObject
{
  String name
  String description
  // Starts as an empty object; the three-argument constructor replaces it, even with null.
  ExternalDocumentation externalDocumentation = new ExternalDocumentation()

  Tag()
  {
  }

  Tag(final String name, final String description, final ExternalDocumentation externalDocumentation)
  {
    this.name = name
    this.description = description
    this.externalDocumentation = externalDocumentation
  }

  // A tag is truthy when any of its values is set
  boolean asBoolean()
  {
    // Reads the field directly, skipping any getter.
    return asBoolean(
      this.name,
      this.description
    ) || this.@externalDocumentation.asBoolean()
  }
}
