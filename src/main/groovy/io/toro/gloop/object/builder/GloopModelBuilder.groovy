/*
 * Assembles a GloopModel from child properties, which are either ready GloopObjects or builders
 * that are built as they are added. The allowExtraProperties flag lives on the builder and is
 * copied onto the model only inside build, so the model does not carry it until build runs. The
 * named factories call New(name) and then add the properties in the order given.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject

class GloopModelBuilder extends GloopObjectBuilder<GloopModelBuilder, GloopModel> {

	boolean allowExtraProperties = false

	private GloopModelBuilder() {}

	static GloopModelBuilder New() {
		return new GloopModelBuilder().use(new GloopModel())
	}

	static GloopModelBuilder New(GloopObject... gloopObjects) {
		return new GloopModelBuilder().use(new GloopModel()).properties(gloopObjects)
	}

	static GloopModelBuilder New(GloopObjectBuilder... gloopObjectBuilders) {
		return new GloopModelBuilder().use(new GloopModel()).properties(gloopObjectBuilders)
	}

	static GloopModelBuilder New(String name) {
		return new GloopModelBuilder().use(new GloopModel(name, true))
	}

	static GloopModelBuilder New(String name, GloopObject... gloopObjects) {
		return New(name).properties(gloopObjects)
	}

	static GloopModelBuilder New(String name, GloopObjectBuilder... gloopObjectBuilders) {
		return New(name).properties(gloopObjectBuilders)
	}

	GloopModelBuilder allowExtraProperties(boolean allowExtraProperties){
		this.allowExtraProperties = allowExtraProperties
		return this
	}

	GloopModelBuilder reference(String reference) {
		object.reference = reference
		return this
	}

	GloopModelBuilder referenceModel(GloopModel referenceModel) {
		object.referenceModel = referenceModel
		return this
	}

	GloopModelBuilder referenceModel(GloopModelBuilder referenceModelBuilder) {
		// The referenced builder is built at once, so a later allowExtraProperties call on that
		// builder reaches the referenced model only if it is built again.
		return referenceModel(referenceModelBuilder.build())
	}

	GloopModelBuilder property(GloopObject gloopObject) {
		object.addChild(gloopObject)
		return this
	}

	GloopModelBuilder property(GloopObjectBuilder gloopObjectBuilder) {
		return property(gloopObjectBuilder.build())
	}

	GloopModelBuilder properties(List<GloopObject> gloopObjects) {
		object.addChildren(gloopObjects)
		return this
	}

	GloopModelBuilder properties(GloopObject... gloopObjects) {
		object.addChildren(Arrays.asList(gloopObjects))
		return this
	}

	GloopModelBuilder properties(GloopObjectBuilder... gloopObjectBuilders) {
		// Each builder is built and added in turn, so the children keep the argument order.
		gloopObjectBuilders.each { GloopObjectBuilder gloopObjectBuilder ->
			property(gloopObjectBuilder)
		}
		return this
	}

	@Override
	GloopModel build() {
		GloopModel model = super.build()
		// The flag is written on every call, and the base build returns the same instance, so
		// building twice yields one model carrying the latest flag.
		model.allowExtraProperties = allowExtraProperties
		return model
	}

}
