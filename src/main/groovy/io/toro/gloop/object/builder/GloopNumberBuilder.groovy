/*
 * Abstract base that limits the built type to GloopNumber subclasses for the numeric builders.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopNumber

abstract class GloopNumberBuilder<T extends GloopNumberBuilder, C extends GloopNumber> extends GloopChoicesObjectBuilder<T, C>{

	protected GloopNumberBuilder() {}

}
