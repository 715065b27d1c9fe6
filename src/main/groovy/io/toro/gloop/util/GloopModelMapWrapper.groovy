/*
 * A live Map view of a model: reads and writes go straight to the model's properties, and child
 * models are seen as maps too, an array of models as a list of maps of its entries.
 */
package io.toro.gloop.util

import groovy.transform.CompileStatic

import io.toro.gloop.object.property.GloopModel

@CompileStatic
class GloopModelMapWrapper extends AbstractMap<String, Object> {

    private final GloopModel model

    GloopModelMapWrapper(GloopModel model) {
        this.model = model
    }

    @Override
    Set<Map.Entry<String, Object>> entrySet() {
        Set<Map.Entry<String, Object>> entries = new LinkedHashSet<>()
        for (String key : model.keySet()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<String, Object>(key, get(key)))
        }
        return entries
    }

    @Override
    Object get(Object key) {
        Object value = model.hasProperty((String) key) ? model.get(key) : null
        if (value instanceof GloopModel && ((GloopModel) value).getArray()) {
            return ((Collection) ((GloopModel) value).getValue()).collect { new GloopModelMapWrapper((GloopModel) it) }
        }
        return value instanceof GloopModel ? new GloopModelMapWrapper((GloopModel) value) : value
    }

    @Override
    boolean containsKey(Object key) {
        return model.hasProperty((String) key)
    }

    @Override
    Object put(String key, Object value) {
        return model.put(key, value)
    }

    @Override
    Object remove(Object key) {
        return model.remove(key)
    }
}
