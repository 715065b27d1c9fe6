/*
 * Holds a mutable tree node whose named child properties sit in an insertion-ordered map. Its
 * value is either itself (a populated single object), a collection of entry models when it is an
 * array, a cursor, or null. A model may carry a reference string, which is resolved lazily through
 * its own resolver or the global provider; the first time properties are read or written, the
 * resolved model's properties are merged in ahead of the local ones. A metaclass registered once
 * per class turns Groovy property reads into get calls and assignments into put calls. Incoming
 * objects, maps and models are copied in through convertValue. Unknown property names can be
 * added, created on put or removed only when allowExtraProperties is true; otherwise they raise
 * exceptions.
 */
package io.toro.gloop.object.property

import groovy.json.JsonSlurper

import io.toro.gloop.exception.GloopException
import io.toro.gloop.exception.GloopModelNotFoundException
import io.toro.gloop.exception.GloopValidationException
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.GloopParent
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.object.cursor.GloopCursor
import io.toro.gloop.resolver.GloopResolver
import io.toro.gloop.resolver.GloopResolverProvider

import org.apache.commons.lang3.StringUtils

/**
 * A GloopModel is a tree structure which represents a data model. It has a name and contains any number of [GloopObject]s.
 * These objects can have a single value or an array of values. A [GloopModel] can also be an array, meaning the entire structure
 * can be duplicated as an array. Confused? Think of it this way, a model can have properties and be a normal object with getters & setters
 * and a value. It can also have 0 or more values. If it has a single value holding the same data type or even the same model, it can be
 * an array of that model.
 *
 * Let's think of a booking model containing a user and a flight.
 * ```
 * Booking{ // this is our normal model, has properties and only 1
 *     user {
 *         name
 *     }
 *     flight[] { // an array of flights
 *         flight{ // flight is a model
 *             destination
 *             departingTimestamp
 *         }
 *     }
 * }
 * ```
 *
 * But what if we make this an array of bookings?
 *
 * ```
 * Booking[]{ // now this is an array of bookings, think of it like every value is now it's own booking structure
 *     user {
 *         name
 *     }
 *     flight[] { // an array of flights
 *         flight{ // flight is a model
 *             destination
 *             departingTimestamp
 *         }
 *     }
 * }
 * ```
 *
 * The beauty of this model being an array is it's essentially a collection of models.
 *
 * We now have a booking with a user and 1 to many flights inside for this collection of bookings.
 */
public class GloopModel extends GloopObject implements GloopParent<GloopObject> {

    /**
     * Controls whether addProperty, put, remove and convertValue may add or drop names not already
     * in metaData; when false, unknown names throw MissingPropertyException.
     */
    boolean allowExtraProperties = false

    /**
     * Maps property name to property object. Iteration order is the property order used for
     * listing, docs and index-based insertion; after a reference merge, inherited names come
     * first.
     */
    private LinkedHashMap<String, GloopObject> metaData = new LinkedHashMap<>()
    /**
     * Name passed to a resolver's resolveModel; setReference turns blank values into null.
     */
    String reference
    String inputType
    /**
     * Cache for the resolved reference; filled by checkReferenceModel, resolveModel or
     * setReferenceModel and only looked up again while it is null.
     */
    private GloopModel referenceModel
    /**
     * Guards populateReferenceModelData so the merge runs once; setReference resets it.
     */
    private boolean populatedReferenceModelData = false
    /**
     * Used for lazy reference lookups in place of the global provider, and pushed down to child
     * models by setResolver, addProperty and addChild.
     */
    GloopResolver resolver

    static {
        // Runs at class load, so every instance gets the delegating metaclass before any dynamic
        // property access.
        setMetaClass()
    }
    /**
     * Starts as optional with a null value; setValue(null) on a fresh non-array model only walks
     * the still empty property list.
     */
    public GloopModel() {
        super(GloopModel.class)
        setRequired(false)
        setValue(null)
    }
    public GloopModel(boolean allowExtraProperties) {
        this()
        this.allowExtraProperties = allowExtraProperties
    }
    public GloopModel(String name) {
        this()
        setName(name)
    }
    public GloopModel(String name, boolean allowExtraProperties) {
        this(name)
        this.allowExtraProperties = allowExtraProperties
    }
    /**
     * setGloopProperties does not check allowExtraProperties, so this constructor accepts any
     * names even though the flag is still false at this point.
     */
    public GloopModel(String name, LinkedList<GloopObject> gloopProperties) {
        this(name)
        setGloopProperties(gloopProperties)
    }
    public GloopModel(String name, LinkedList<GloopObject> gloopProperties, boolean allowExtraProperties) {
        this(name, gloopProperties)
        this.allowExtraProperties = allowExtraProperties
    }

    /**
     * Wraps whatever metaclass Groovy already has for the class, so only getProperty and
     * setProperty change and all other dispatch stays as before.
     */
    private static void setMetaClass() {
        // do this in a static block as it only needs to be done once
        GroovySystem.getMetaClassRegistry().setMetaClass(GloopModel.class, new DelegatingMetaClass(GroovySystem.getMetaClassRegistry().getMetaClass(GloopModel.class)) {
            @Override
            Object getProperty(Object object, String property) {
                // properties is a special groovy property and we want to get it as usual
                if (property == "properties") return object.getProperties()

                GloopModel model = (GloopModel) object
                // The lookup uses the sanitised name; when it differs from the requested one, both
                // are shown in the error to make the mismatch visible.
                def propName = GloopObjectUtils.sanitiseObjectName(property)

                // lazy load the GloopProperties if possible
                model.getGloopProperties()

                if (model.metaData.containsKey(propName)) {
                    // Goes through get, so child models come back as models and simple properties
                    // as their values.
                    return model.get(propName)
                } else {
                    if (propName.equals(property)) {
                        throw new MissingPropertyException(
                                "Property ${property} does not exist at path ${model.getPathName()}. Available properties ${model.metaData.keySet()}")
                    } else {
                        throw new MissingPropertyException(
                                "Property ${property} (${propName}) does not exist at path ${model.getPathName()}. Available properties ${model.metaData.keySet()}")
                    }
                }
            }

            @Override
            void setProperty(Object object, String property, Object newValue) {
                ((GloopModel)object).put(property, newValue)
            }
        })
    }

    boolean getAllowExtraProperties() {
        return allowExtraProperties
    }

    /**
     * Each entry goes through addProperty, so on a model without extra properties the first entry
     * throws.
     */
    void addProperties(List<GloopObject> gloopProperties) {
        if (gloopProperties) {
            Boolean foundNotNull = false
            gloopProperties.each {
                addProperty(it)
                if (it.getValue() != null) {
                    foundNotNull = true
                }
            }
            // an empty array model gets the properties as a new entry if any of them has a value
            if (getArray() && size() == 0 && foundNotNull) {
                this << new GloopModel(getName(), gloopProperties as LinkedList)
            }
        }
    }

    /**
     * getGloopProperties(false) drops names the reference model also has, so this is true when the
     * model only points at another model and defines nothing of its own.
     */
    boolean isPlainReferenceModel() {
        !StringUtils.isBlank(getReference()) && getGloopProperties(false).isEmpty()
    }

    /**
     * Example: 'user$Gloop' becomes 'user'; [0..-7] cuts the six-character suffix.
     */
    boolean hasProperty(String name) {
        if (!name) return false

        // gloop name optimisation
        if (name && name.endsWith('$Gloop')) {
            name = name[0..-7] // strip out the $Gloop ending
        }

        // Reference resolution is only triggered when the name is not found locally, so hits on
        // local names avoid a resolver call.
        if (!metaData.containsKey(name)) {
            getGloopProperties()
        }
        metaData.containsKey(name)
    }

    /**
     * Returns a clone list of the gloopProperties in this GloopModel.
     * The returned List is for reading purposes only as changing it
     * will not change the gloop object. Use [GloopModel#addProperty]
     * to change this model's properties
     *
     * @return the properties of this model
     */
    LinkedList<GloopObject> getGloopProperties(boolean getReferenceProperties = true) {
        // With the default true, the reference is resolved and merged first, so the list includes
        // inherited properties.
        if (getReferenceProperties) {
            checkReferenceModel()
            populateReferenceModelData()
        }
        // Local-only view, used by clone, setArray and the doc string. Example: reference has a
        // and b, merged map has a, b and c, so the result is [c]. If the reference is not loaded,
        // every entry is returned. The list is new, but its elements are the live property
        // objects.
        if (getReferenceProperties == false && referenceModel != null) {
            LinkedList props = new LinkedList<GloopObject>()
            metaData.each { entry ->
                if (getReferenceModel().hasProperty(entry.key) == false) {
                    props << entry.getValue()
                }
            }
            props
        } else if (metaData != null) {
            new LinkedList<GloopObject>(metaData.values())
        } else {
            new LinkedList<GloopObject>()
        }
    }

    public <T extends GloopObject> T getGloopProperty(String propertyName) {
        // Returns the property object rather than its value and does no '$Gloop' stripping; a
        // missing name gives null.
        populateReferenceModelData()
        return metaData.get(propertyName)
    }

    List<GloopObject> getReferenceProperties() {
        GloopModel referenceModel = getReferenceModel()
        // Returns the reference model's own merged list, or an empty list when there is no
        // reference or it could not be resolved.
        return referenceModel ? referenceModel.getGloopProperties(true) : Collections.emptyList()
    }

    GloopModel getReferenceModel() {
        checkReferenceModel()
        return this.referenceModel
    }

    void setReference(String reference) {
        // Clearing drops the cached model too; a non-blank value keeps any cached referenceModel,
        // because checkReferenceModel only resolves while that cache is null.
        if (reference == null || reference.trim().length() == 0) {
            this.reference = null
            this.referenceModel = null
        } else {
            this.reference = reference
        }
        // Forces the next property access to merge again with whatever reference model is then
        // cached.
        populatedReferenceModelData = false
    }

    private void checkReferenceModel() {
        if (getReference() != null && referenceModel == null) {
            // An instance resolver is also handed to the resolved model, so that model's own lazy
            // lookups use the same resolver; the provider branch leaves the resolver unset.
            if (this.resolver != null) {
                referenceModel = resolver.resolveModel(reference)
                referenceModel?.setResolver(this.resolver)
            } else {
                referenceModel = GloopResolverProvider.get().resolveModel(reference)
            }
        }
    }

    /**
     * Resolve this GloopModel reference to another GloopModel. It returns the GloopModel it originated from
     * not any resolved model. It stores the resolved model in [GloopModel#getReferenceModel]
     * @param resolver the resolver used to get info on the GloopModel's reference
     * @return this GloopModel
     */
    GloopModel resolveModel(GloopResolver resolver) {
        // Starts with an empty cache, so each top-level call resolves the whole reference chain
        // afresh.
        return resolveModel([:], resolver)
    }

    /**
     * Resolves the reference of this model if it has one, and then the references of the resolved models recursively.
     * Models that are already in resolvedModels are taken from there instead of being resolved again
     * @param resolver the resolver used to get info on the references
     * @return this model
     */
    GloopModel resolveModel(Map resolvedModels, GloopResolver resolver) {
        // The map acts both as a cache and as a cycle guard: a name is stored before the recursive
        // call. For A -> B -> A, the inner A is found in the map and the walk stops. A null result
        // is stored too, so an unresolvable name is not retried in the same call. Only the
        // reference chain is followed, not child properties.
        if (reference != null) {
            referenceModel = resolvedModels.get(reference)
            if (!resolvedModels.containsKey(reference)) {
                referenceModel = resolver.resolveModel(reference)
            }
            if (!resolvedModels.containsKey(reference)) {
                resolvedModels.put(reference, referenceModel)
                referenceModel?.resolveModel(resolvedModels, resolver)
            }
        }
        this
    }

    /**
     * Resolves if needed; false only when a reference is set but nothing came back. A model
     * without a reference counts as existing.
     */
    boolean referenceExists() throws GloopModelNotFoundException {
        checkReferenceModel()
        if (getReference() != null && referenceModel == null) {
            return false
        }
        true
    }

    /**
     * Determine if the GloopModel is referencing another [GloopModel]
     * @return true if reference != null
     */
    boolean isReference() {
        // Groovy truth on the string, so null or empty yields false.
        return reference
    }

    /**
     * Determine if the GloopModel is referencing another [GloopModel]
     * and that GloopModel exists and has been resolved
     * @return true if isReference() == true and getReferenceModel() != null
     */
    boolean isReferenceModelLoaded() {
        // Reads the cache only and never triggers resolution.
        return referenceModel != null
    }

    /**
     * Does not reset populatedReferenceModelData, so if a merge already ran, the new model's
     * properties are not merged until setReference is called again.
     */
    void setReferenceModel(GloopModel referenceModel) {
        this.referenceModel = referenceModel
    }

    /**
     * Return a new GloopModel with just a reference to this GloopModel and a name if this GloopModel
     * has a name or a name extracted from the reference String.
     * @see GloopModel#getNameFromReference(java.lang.String)
     *
     * @param reference the reference to this GloopModel
     * @return a GloopModel for a model which references this GloopModel
     */
    GloopModel asReference(String reference, GloopResolver resolver) {
        // The new model is not populated; it holds only a name and the reference.
        GloopModel model = new GloopModel()
        if (getName()) {
            model.setName(getName())
        } else {
            model.setName(getNameFromReference(reference))
        }
        model.setReference(reference)
        // The map is seeded with reference -> this, so resolveModel takes this instance from the
        // map instead of calling the resolver for that name, and does not recurse into it.
        return model.resolveModel([(reference): this], resolver)
    }

    static String getNameFromReference(String reference) {
        // Takes the last dot-separated token, e.g. 'models.travel.Booking' gives 'Booking'; a null
        // reference gives null.
        reference?.tokenize('.')?.last()
    }

    void setResolver(GloopResolver resolver) {
        this.resolver = resolver
        // Only reaches child models currently in metaData, recursively; the reference model and
        // array entry values are not updated here.
        metaData.values().each { GloopObject obj ->
            if (obj instanceof GloopModel) {
                ((GloopModel)obj).setResolver(resolver)
            }
        }
    }

    private void populateReferenceModelData() {
        checkReferenceModel()
        if (referenceModel != null && populatedReferenceModelData == false) {
            // Merges the reference model's own chain first, so deeper inherited properties end up
            // in its map before it is copied.
            referenceModel.populateReferenceModelData()
            // Inherited names keep their order at the front; local-only names follow. Example:
            // reference {a, b}, local {b=5, c} gives {a, b, c}, where b is the reference model's
            // object now holding 5. The copy is of the map only, so those objects stay shared with
            // the reference model.
            LinkedHashMap<String, GloopObject> tempMetaData = new LinkedHashMap<>(referenceModel.metaData)
            metaData.each { entry ->
                if (tempMetaData.containsKey(entry.key) == false) {
                    tempMetaData.put(entry.key, entry.value)
                } else {
                    tempMetaData.get(entry.key).setValue(entry.value.getValue())
                }
            }
            // Every merged property, including the shared inherited objects, now reports this
            // model as its parent.
            tempMetaData.each { entry -> entry.value.setParent(this) }
            metaData = tempMetaData
            populatedReferenceModelData = true
        }
    }

    @Override
    public void setArray(boolean array) {
        // Without this early return, a repeated setArray(true) on a populated model would copy it
        // into another entry.
        if (array == super.isArray()) {
            return
        }
        // Turns a populated, optional single model into an array whose first entry holds the
        // current data. Example: User{name='Ann'} becomes User[] with one entry User{name='Ann'},
        // and this model's name goes back to its default.
        if (array && !super.isArray() && getValue() == this && !isRequired()) {
            // Flagged as an array first; the value is then treated as a collection from which this
            // model is swapped out for the copy.
            super.setArray(array)
            GloopModel otherModel = new GloopModel()
            otherModel.setName(getName())
            otherModel.setNamespaceUri(getNamespaceUri())
            otherModel.setRequired(getRequired())
            otherModel.setAllowNull(getAllowNull())
            otherModel.setMinArraySize(getMinArraySize())
            otherModel.setMaxArraySize(getMaxArraySize())
            otherModel.setDefaultValue(getDefaultValue())
            otherModel.setComments(getComments())
            otherModel.setValidationExpression(getValidationExpression())
            otherModel.setOutputExpression(getOutputExpression())
            otherModel.setAllowExtraProperties(allowExtraProperties)
            // The copy gets the same reference and merges it before properties are added, so the
            // puts below find inherited names even when extra properties are off.
            otherModel.setReference(reference)
            otherModel.checkReferenceModel()
            otherModel.populateReferenceModelData()
            LinkedList otherProperties = new LinkedList<>()
            // Only local-only properties are cloned; inherited ones arrive through the reference
            // merge on the copy.
            getGloopProperties(false).each { otherProperties << it.clone() }
            otherModel.setGloopProperties(otherProperties)

            // Moves current values into the copy and resets this model's non-null properties to
            // their defaults, so this model stays an empty template for entries.
            getGloopProperties().each { GloopObject property ->
                otherModel.put(property.getName(), property.getValue())
                if (property.getValue() != null) {
                    property.setValue(property.getDefaultValue())
                }
            }

            ((Collection) getValue()).remove(this)
            ((Collection) getValue()).add(otherModel)
        } else {
            super.setArray(array)
        }
    }

    public void setValue(Object value) {
        // The reference is resolved before conversion, so the superclass setter works with the
        // inherited properties available.
        if (value != null) {
            checkReferenceModel()
            super.setValue(value)
        } else {
            if (value == null) {
                // An array set to null gets a fresh empty list rather than null, so code iterating
                // the value does not need a null check.
                if (getArray() == true) {
                    super.setValue(new ArrayList<>())
                } else {
                    // For a single model, the stored value is left as it was and only the children
                    // are cleared. Child models that already report null are skipped, to avoid
                    // walking their subtrees.
                    for (GloopObject gloopObject : getGloopProperties()) {
                        if (gloopObject instanceof GloopModel) {
                            if (((GloopModel)gloopObject).isNullValue() == false) {
                                gloopObject.setValue(null)
                            }
                        } else {
                            gloopObject.setValue(null)
                        }
                    }
                }
            }
        }
    }

    @Override
    void setDefaultValue(Object defaultValue) {
        checkReferenceModel()
        super.setDefaultValue(defaultValue)
    }

    /**
     * Or one GloopModel with another. It takes both GloopModels and creates a new GloopModel with all the unique properties of each combined.
     * If a GloopModel has the same property name in both models, the property from orModel wins.
     * @param orModel The GloopModel to make the OR
     * @return a new GloopModel with the unique properties from this and orModel. If the same property is in both, the one from orModel is used
     */
    GloopModel or(GloopModel orModel) {
        // getGloopProperties returns a new list, so addAll does not alter this model. The
        // constructor puts entries by name, so a later same-named property replaces the earlier
        // one but keeps its position. Example: {a, b} or {b', c} gives {a, b', c}. Property
        // objects are shared and get reparented to the new model.
        LinkedList orProperties = getGloopProperties()
        orProperties.addAll(orModel.getGloopProperties())
        new GloopModel(getName(), orProperties)
    }

    /**
     * AND one GloopModel with another. It takes both GloopModels and creates a new GloopModel with all the united properties of each combined.
     * The model returned will only contain properties with the same name from both GloopModels. If a GloopModel has the same property name in both models,
     * the property from the first or left hand GloopModel wins.
     * @param andModel The GloopModel to make the AND
     * @return a new GloopModel with the common/united properties from this and andModel. If the same property is in both, the one from this model is used
     */
    GloopModel and(GloopModel andModel) {
        LinkedList andProperties = new LinkedList<>()
        // Order follows andModel, and objects come from this model's map as it stands, without a
        // reference merge. Example: this {a, b, c} and {c, a} gives {c, a} with this model's
        // objects.
        andModel.getGloopProperties().each { metaData.containsKey(it.name) ? andProperties.add(metaData.get(it.name)) : null }
        new GloopModel(getName(), andProperties)
    }

    /**
     * XOR one GloopModel with another. It takes both GloopModels and creates a new GloopModel with all the exclusive properties of each combined.
     * The model returned will only contain properties uniquely found in both GloopModels and not with the same name.
     * @param xorModel The GloopModel to make the XOR
     * @return a new GloopModel with the exclusive properties from this and xorModel
     */
    GloopModel xor(GloopModel xorModel) {
        LinkedList xorProperties = new LinkedList<>()
        // Names only in xorModel come first, then names only in this. Example: this {a, b} xor {b,
        // c} gives {c, a}.
        xorModel.getGloopProperties().each { metaData.containsKey(it.name) == false ? xorProperties.add(it) : null }
        getGloopProperties().each { xorModel.metaData.containsKey(it.name) == false ? xorProperties.add(it) : null }
        new GloopModel(getName(), xorProperties)
    }

    void clear() {
        // Only the property map is emptied. The merged flag stays set, so inherited properties are
        // not merged back in until setReference is called.
        metaData.clear()
    }

    /**
     * Adds a new property to this GloopModel. If allowExtraProperties is set to true and this GloopModel is an array, all values in this GloopModel will also get this property added.
     *
     * If index > -1, it will try to add the GloopModel to the List of [GloopObject]s in index "index"
     * If index < 0, It will be added to the end
     * @param newProperty
     * @param index the index to add in
     */
    void addProperty(GloopObject newProperty, int index = -1) {
        // A name that already exists is ignored without error. A null property on an
        // extra-properties model does nothing, because instanceof is false for null.
        if (newProperty instanceof GloopObject && allowExtraProperties) {
            if (!metaData.containsKey(newProperty.getName())) {
                if (newProperty instanceof GloopModel) {
                    if (resolver != null) {
                        ((GloopModel)newProperty).setResolver(resolver)
                    }
                }
                // The map is rebuilt from a list so the property can be inserted at a position.
                // Example: [a, b, c] with index 1 gives [a, new, b, c]; an out-of-range index
                // appends.
                LinkedList<GloopObject> _gloopProperties = new LinkedList<GloopObject>(metaData.values())
                if (index > -1 && index < _gloopProperties.size()) {
                    _gloopProperties.add(index, newProperty)
                } else {
                    _gloopProperties << newProperty
                }
                metaData.clear()
                for (GloopObject prop : _gloopProperties) {
                    metaData.put(prop.name, prop)
                }

                // Array entries are switched to allow extra properties and given the same property
                // object. The setParent below runs last, so that shared object ends up with this
                // model as its parent.
                if (super.isArray() == true && getValue() instanceof Collection) {
                    for (Object model : (Collection)getValue()) {
                        // we need to allow extra properties because if you add to an array model, you likely want it on all the entries
                        ((GloopModel)model).setAllowExtraProperties(true)
                        ((GloopModel)model).addProperty(newProperty, index)
                    }
                }
                newProperty.setParent(this)
                // If our value is not null, it has been setValue(<something>) so we must be some kind of value model
                // but if we allow extra properties and have metadata, we could still be changing our value if we were User obj - User.name.first
                if (!(newProperty instanceof GloopModel) && newProperty.getValue() != null && !getArray()) {
                    super.setValue(this)
                }
            }
        } else if (allowExtraProperties == false) {
            // Merged first so the error lists inherited names too.
            populateReferenceModelData()
            throw new MissingPropertyException(
                    "Attempted to add a property to ${this.getPathName()}" +
                            " with an unknown property called ${newProperty.getName()}, available properties ${metaData.keySet()}")
        }
    }

    public Object getValue() {
        Object val = super.getValue()
        // A required model never reads as null: arrays get a new empty list (not stored) and
        // single models return themselves.
        if (val == null && getRequired()) {
            if (isArray()) {
                return new ArrayList<>()
            } else {
                return this
            }
        } else if (val == null) {
            // Called for its side effect: if any descendant holds data, the value is promoted to
            // this, and the reread below returns it.
            isNullValue()
        }
        super.getValue()
    }

    boolean isNullValue() {
        if (super.getValue() != null) {
            return false
        }
        // A fresh list per call, so reference cycles are walked only once per check.
        ArrayList checkedReferences = new ArrayList<String>()
        boolean result = isModelNullValue(checkedReferences)
        if (result == false && super.getValue() == null) {
            super.setValue(this)
        }
        return result
    }

    Object parseVal(Object val) throws IllegalArgumentException {
        // Lets a model take itself as its value, as the populated marker requires, without going
        // through superclass parsing.
        if (val == this) {
            return val
        }
        return super.parseVal(val)
    }

    final boolean isModelNullValue(List checkedReferences) {
        Object superValue = super.getValue()
        // A non-empty entry collection counts as data, whatever the entries contain.
        if (getArray() && superValue != null &&
                superValue instanceof Collection && ((Collection)superValue).isEmpty() == false) {
            return false
        }

        if (superValue instanceof GloopCursor) {
            // A cursor-backed model is null only when no further records are available.
            return ! ((GloopCursor)superValue).hasNext()
        }

        // Each reference name is checked at most once per walk, so A -> B -> A does not recurse
        // forever.
        if (reference != null && !checkedReferences.contains(reference)) {
            checkReferenceModel()
            checkedReferences << reference
            if (referenceModel != null && referenceModel.isModelNullValue(checkedReferences) == false) {
                return false
            }
        }

        GloopModel tempVal = (GloopModel) super.getValue()
        if (tempVal == null) {
            tempVal = this
        }
        // The first child holding data ends the search. Example: User{name=null,
        // address{city='X'}} finds address, so the result is false.
        GloopObject childWithData = tempVal.metaData.values().find { GloopObject gloopObject ->
            gloopObject instanceof GloopModel ? ! ((GloopModel)gloopObject).isModelNullValue(checkedReferences) : ! gloopObject.isNullValue()
        }
        return childWithData == null
    }

    /**
     * Sets the gloopProperties on the GloopModel. The given value is converted with GloopObjectUtils.from; collections
     * are added entry by entry and every GloopObject is added as a property with this GloopModel as its parent.
     * If this GloopModel is an array, the properties are also set on each of its entries.
     *
     * @param gloopProperties a collection, map or GloopObject to add as properties to this GloopModel
     */
    void setGloopProperties(Object gloopProperties) {
        // Collections recurse item by item; a GloopObject is put by name, so a same-named property
        // replaces the old one. allowExtraProperties is not checked here.
        Object result = GloopObjectUtils.from(gloopProperties)

        if (result instanceof Collection) {
            for (def item : (Collection)result) {
                setGloopProperties(item)
            }
        } else if (result instanceof GloopObject) {
            GloopObject gloopObject = (GloopObject) result
            metaData.put(gloopObject.getName(), gloopObject)
            gloopObject.setParent(this)
            // If our value is not null, it has been setValue(<something>) so we must be some kind of value model
            // but if we allow extra properties and have metadata, we could still be changing our value if we were User obj - User.name.first
            if (!(gloopObject instanceof GloopModel) && (gloopObject.getRawValue() != null || gloopObject.getRawDefaultValue() != null) && !getArray()) {
                super.setValue(this)
            }
        } else if (result != null) {
            // A null conversion result is ignored; any other non-property result is rejected.
            throw new Exception("Don't know how to add a ${result}")
        }
        // Array entries receive the same properties, so entries keep matching the template's
        // shape.
        if (isArray() == true && getValue() instanceof Collection) {
            for (def model : (Collection)getValue()) {
                ((GloopModel)model).setGloopProperties(result)
            }
        }
    }

    public Class getTypeClass() {
        return GloopModel
    }
    /**
     * The type name reported for models.
     */
    public String getType() {
        return 'model'
    }

    GloopObject getPropertyWithAlias(String alias) {
        // Returns the first property whose alias matches, or null.
        return metaData.values().find { GloopObject gloopObject ->
            return gloopObject.getAlias() != null && gloopObject.getAlias().equals(alias)
        }
    }

    /**
     * Works the same way as this.put(key, val) but looks up the key as an alias. If you don't put a property with an alias (name), e.g
     * using putWithAlias(keyasAlias, value) the key is also matched against the name of the
     * property
     * @param alias the alias to set the property with
     * @param val the value for the property with an alias of [alias]
     */
    Object putWithAlias(String alias, Object val) {
        GloopObject object = getPropertyWithAlias(alias)
        // An alias match wins; otherwise the given string is treated as a property name, so put
        // may still throw for unknown names.
        if (object != null) return put(object.getName(), val)
        return put(alias, val)
    }

    Object get(Object key) {
        checkReferenceModel()
        populateReferenceModelData()
        // The null check comes after resolution, so even a null key triggers the reference lookup.
        String tempKey = key
        if (tempKey == null) {
            return null
        }

        // gloop name optimisation
        if (tempKey.endsWith('$Gloop')) {
            tempKey = tempKey[0..-7] // strip out the $Gloop ending
        }

        GloopModel target = this

        // A populated single model has itself as its value; a value holding another model
        // redirects the lookup to that model.
        if (getValue() instanceof GloopModel) {
            target = (GloopModel) getValue()
        }

        // check contents
        if (! allowExtraProperties && ! target.metaData.containsKey(tempKey)) {
            // On strict models a missing name returns null here rather than throwing.
            return null
        }

        if (!(key instanceof String)) {
            throw new IllegalAccessException("Key must be a string")
        }

        // An array fans the lookup out to every entry. Example: Booking[] with two entries and
        // get('user') returns a list of two user models.
        if (getArray() == true && getValue() instanceof Collection) {
            LinkedList temp = new LinkedList<>()
            for (GloopModel val : (Collection<GloopModel>)getValue()) {
                temp << val.get(key)
            }
            return temp
        }
        GloopObject o = target.metaData[tempKey]
        // Child models, and any key with the '$Gloop' suffix, return the property object; other
        // properties return their value.
        if (o instanceof GloopModel || key.toString().endsWith('$Gloop')) {
            return o
        }
        if (o) {
            return o.getValue()
        }
        if (o == null) {
            // Falls back to the untrimmed key in this model's own map and caches the hit in the
            // target's map.
            GloopObject temp = metaData[key]
            if (temp != null) {
                target.metaData[tempKey] = temp
                return temp.getValue()
            }
        }
        if (! allowExtraProperties) {
            populateReferenceModelData()
            throw new MissingPropertyException(
                    "Attempted to get a property from ${this.getPathName()} called" +
                        " ${key},"+
                        " available properties\n                            ${ metaData.keySet() }")
        }
        return null
    }

    /**
     * Sets the value of a property. This function fails if you specify an unknown property and allowExtraProperties = false.
     * @param key property to add to or change
     * @param value value to set on a property
     * @return the old value of the key property, or the new property if it had to be added
     */
    Object put(String key, Object value) {
        checkReferenceModel()
        populateReferenceModelData()
        // An array model writes only to its first entry. When the collection is empty, a non-array
        // clone is appended and receives the value.
        def target = getValue()
        if (target instanceof Collection) {
            target = target[0]
            if (target == null) {
                target = clone()
                target.setArray(false)
                ((Collection) getValue()).add(target)
            }
            return target.put(key, value)
        }

        if (! allowExtraProperties && ! metaData.containsKey(key)) {
            populateReferenceModelData()
            throw new MissingPropertyException(
                    "Attempted to add a property to ${this.getPathName()}" +
                    " with an unknown property called ${key},"+
                    " available properties ${metaData.keySet()}")
        }
        if (metaData.containsKey(key)) {
            GloopObject gloopObject = metaData[key]

            // it's already null, no need to change
            if (value == null && gloopObject.getValue() == null) {
                return null
            }
            def oldVal = gloopObject.getValue()
            try {
                gloopObject.setValue(value)
            } catch (Exception ex) {
                // Conversion failures surface as GloopException with the property name; existing
                // GloopExceptions pass through unchanged.
                if (ex instanceof GloopException) {
                    throw ex
                }
                throw new GloopException("Error setting field value for property '${key}'", ex)
            }
            // A simple property that now holds a value promotes a single model to populated.
            if (! (gloopObject instanceof GloopModel) && gloopObject.getValue() != null && ! getArray()) {
                super.setValue(this)
            }
            return oldVal
        } else if (allowExtraProperties) {
            // Builds the property object from the value. Unlike addProperty, no parent or resolver
            // is set on it here, and the new object is returned instead of an old value.
            GloopObject gloopObject = GloopObjectUtils.buildGloopObject(key, value)
            metaData[key] = gloopObject
            if (! (gloopObject instanceof GloopModel) && gloopObject.getValue() != null && ! getArray()) {
                super.setValue(this)
            }
            metaData[key] = gloopObject
            gloopObject
        } else {
            throw new Exception("what do i do here?")
        }
    }

    Object remove(Object key) {
        // Returns the removed property object. Strict models always throw, with a message saying
        // whether the name existed.
        if (allowExtraProperties == true && metaData.containsKey(key)) {
            return metaData.remove(key)
        } else if (metaData.containsKey(key)) {
            throw new UnsupportedOperationException("Not allowed to remove property ${key} from ${this.getPathName()}. If you would like to remove" +
                    "properies from this model, set allowExtraProperties to true")
        } else {
            throw new UnsupportedOperationException("Attempt at removing property ${key} from ${this.getPathName()}. This model does not contain the " +
                    "property you're trying to remove")
        }
    }

    Set<String> keySet() {
        // Merges first, then returns the map's live key view, with inherited names first.
        getGloopProperties()
        return metaData.keySet()
    }

    @Override
    protected Object convertValue(Object other) throws Exception {
        // Merged before matching, so inherited names count as known properties.
        populateReferenceModelData()

        if (other == this) {
            return other
        } else if (other instanceof GloopObject) {
            GloopObject otherObj = (GloopObject) other
            if (otherObj instanceof GloopModel) {
                GloopModel gloopModel = (GloopModel) otherObj

                // if other is a list but this isn't, take the first other value
                if (getArray() == false && gloopModel.isArray() == true) {
                    // A single model takes the first entry of an array source, converted
                    // recursively, or null when the source is empty.
                    return gloopModel.size() > 0 ? convertValue(((Collection)gloopModel.getValue())[0]) : null
                }

                // index tracks the source position, so extra properties are inserted where they
                // appear in the source and the source order is roughly kept.
                int index = 0
                for (Object o : gloopModel.getGloopProperties()) {
                    GloopObject prop = (GloopObject) o
                    if (metaData.containsKey(prop.getName()) == false) {
                        if (allowExtraProperties == true) {
                            GloopObject object = (GloopObject) prop.clone()
                            addProperty(object, index)

                            // Each array entry gets its own clone, so entries do not share the new
                            // property object.
                            if (getArray() == true) {
                                for (GloopModel val : getValue()) {
                                    object = (GloopObject) prop.clone()
                                    val.addProperty(object, -1)
                                }
                            }
                        } else {
                            throw new MissingPropertyException(
                                    "Attempted to add a property to 'allowExtraProperties = false' model at " +
                                            "${this.getPathName()} called ${prop.getName()}," +
                                            " available properties ${metaData.keySet()}")
                        }
                    }
                    ++index
                }

                // For an array model, data goes into a fresh single clone that is returned; the
                // array's own properties stay as the template.
                GloopModel arrayEntry = this
                if (getArray()) {
                    arrayEntry = (GloopModel) clone()
                    arrayEntry.setArray(false)
                    arrayEntry.populateReferenceModelData()
                }

                if (gloopModel.getValue() instanceof GloopCursor) {
                    GloopCursor cursor = (GloopCursor)gloopModel.getValue()
                    // Loads the first record if the cursor has none yet, so the copy reads real
                    // data.
                    if (cursor.getValue() == null && cursor.hasNext()) {
                        cursor.nextRecord() // force a record fetch from the cursor if the cursor has no record loaded
                    }
                    gloopModel = (GloopModel)cursor.getValue()
                }
                for (Map.Entry entry : metaData.entrySet()) {
                    GloopObject otherProp = gloopModel.metaData.get(entry.key)
                    // When the source property is an array and this one is not, extra-properties
                    // models switch it, the clone's copy and every entry's copy to arrays.
                    if (otherProp?.isArray() == true && otherProp.isArray() != ((GloopObject)entry.value).isArray() && allowExtraProperties == true) {
                        ((GloopObject)entry.value).setArray(true)
                        if (arrayEntry != this) {
                            arrayEntry.metaData.get(entry.key).setArray(true)
                        }

                        if (getArray() == true) {
                            for (Object item : (Collection)getValue()) {
                                GloopModel val = (GloopModel) item
                                val.metaData[entry.key].setArray(true)
                            }
                        }
                    }
                    if (otherProp != null) {
                        // A model arriving where a simple property sits replaces that property on
                        // extra models; on strict models only a GloopObjectObject property takes
                        // it, as its value.
                        if (otherProp instanceof GloopModel && ! (arrayEntry.metaData.get(entry.key) instanceof GloopModel)) {
                            if (allowExtraProperties == true) {
                                arrayEntry.metaData.put(entry.key, otherProp)
                            } else {
                                if (arrayEntry.metaData.get(entry.key) instanceof GloopObjectObject)
                                    arrayEntry.metaData.get(entry.key).setValue(otherProp)
                            }
                        } else {
                            arrayEntry.metaData.get(entry.key).setValue(otherProp.getValue())
                        }
                    } else {
                        // Names missing from the source are nulled, so the result reflects only
                        // the source's data.
                        arrayEntry.metaData.get(entry.key).setValue(null)
                    }
                }

                arrayEntry
            } else {
                // A simple object with the same name as an extra model is wrapped as the '$'
                // property. Example: a 'price' value converted into model 'price' gives price{$:
                // value}.
                if (otherObj.getName().equals(this.getName()) && allowExtraProperties == true) {
                    GloopModel parent = this

                    if (this.isArray()) {
                        parent = (GloopModel) this.clone()
                        parent.setArray(false)
                    }

                    if (this.hasProperty('$')) {
                        parent.put('$', otherObj.getValue())
                        return parent
                    } else if (allowExtraProperties == true) {
                        GloopObject newProperty = (GloopObject) otherObj.clone()
                        newProperty.setName('$')
                        newProperty.setValue(otherObj.getValue())
                        parent.setGloopProperties(newProperty)
                        return parent
                    } else {
                        throwClassCastException other
                        return null
                    }
                } else {
                    populateReferenceModelData()
                    // A mismatched name, or a strict model, cannot take a simple object.
                    throw new MissingPropertyException(
                            "Attempted to add a property to ${this.getPathName()}" +
                                    " with an unknown property called ${otherObj.getName()}," +
                                    " available properties ${metaData.keySet()}")
                }
            }
        } else {
            // Anything that is not a GloopObject is converted to a model by the converter manager,
            // keeps this model's namespace, and then goes through the model branch above.
            GloopModel tempModel = (GloopModel) GloopObjectConverterManager.convert(other, getTypeClass())
            tempModel.setNamespaceUri(getNamespaceUri())
            convertValue(tempModel)
        }
    }

    @Override
    void removeChild(GloopObject child) {
        // Matches with Groovy ==, which calls equals; only the first matching entry is removed.
        Map.Entry entry = metaData.find { Map.Entry it -> it.value == child }
        if (entry) {
            metaData.remove(entry.key)
        }
    }

    void addChildren(List<GloopObject> children) {
        children.each { addChild(it) }
    }

    /**
     * No allowExtraProperties check. When the name already exists, the map keeps the first
     * position the name appears at and the last object with that name in the rebuilt list.
     */
    void addChild(GloopObject child, int index = -1) {
        if (child instanceof GloopModel) {
            if (resolver != null) {
                ((GloopModel)child).setResolver(resolver)
            }
        }
        LinkedList<GloopObject> _gloopProperties = new LinkedList<GloopObject>(metaData.values())
        if (index > -1 && index < _gloopProperties.size()) {
            _gloopProperties.add(index, child)
        } else {
            _gloopProperties.add(child)
        }
        metaData.clear()
        child.setParent(this)
        for (GloopObject prop : _gloopProperties) {
            metaData.put(prop.name, prop)
        }
    }

    @Override
    void remove(int index) {
        checkReferenceModel()
        LinkedList<GloopObject> _gloopProperties = getGloopProperties(false)
        // Indexes count inherited properties first. Indexes inside that range are ignored; others
        // are reduced by the reference model's property count and applied to the local properties.
        // An out-of-range index makes LinkedList throw.
        if (referenceModel != null) {
            int superPropertiesCount = referenceModel.getGloopProperties().size()
            if (index < superPropertiesCount) {
                // do nothing, you can't remove sub-model properties
                return
            }
            index -= superPropertiesCount
        }
        GloopObject o = _gloopProperties.remove(index)
        if (o) {
            metaData.remove(o.getName())
        }
    }

    @Override
    List<GloopObject> children() {
        checkReferenceModel()
        populateReferenceModelData()
        // A copy of the merged values, so callers cannot change the map through it.
        new LinkedList<GloopObject>(metaData.values())
    }

    @Override
    boolean allowsChildren() {
        return true
    }

    @Override
    void setParent(Object parent) {
        // Non-GloopObject parents are ignored without error.
        if (parent instanceof GloopObject) {
            super.setParent((GloopObject) parent)
        }
    }

    @Override
    protected void validateValue() throws GloopValidationException {
        super.validateValue()
        if (!getArray()) {
            // A nullable model with no raw value skips its children.
            if (getAllowNull() && getRawValue() == null) {
                return
            }
            for (Object property : getGloopProperties()) {
                property.validate()
            }
        } else {
            // Arrays validate each entry model rather than the template's properties.
            for (Object entry : getValue()) {
                ((GloopModel)entry).validate()
            }
        }
    }

    @Override
    String treeString() {
        String output = super.treeString()
        checkReferenceModel()
        output
    }

    @Override
    String treeSuffix() {
        // Uses only the cached model, without resolving. Example: reference 'a.B' shows 'a.B' when
        // loaded, and 'a.B not found' otherwise.
        if (reference != null && reference.trim().length() > 0) {
            if (referenceModel != null) {
                return reference
            }
            return "${ reference } not found"
        } else {
            return null
        }
    }

    @Override
    String getGloopDocString(int indent = 0) {
        String output = ''
        // Two spaces per level of depth.
        if (indent > 0) {
            0.upto(indent-1) {
                output += '  '
            }
        }
        // Header form is name[#reference][[]][*]:comments:false, e.g. 'Booking#a.B[]*' for an
        // array of extra-properties models referencing 'a.B'.
        String tempName = escapeGloopDocParameter(getName())
        if (reference) {
            tempName += '#'+reference
        }
        if (getArray()) {
            tempName += '[]'
        }
        if (allowExtraProperties) {
            tempName += '*'
        }
        output += "${tempName}:"
        output += ((getComments() != null ? escapeGloopDocParameter(getComments()) : '') + ':')
        output += ((getAllowNull() == false ? 'false' : '') + ':')
        // Trailing empty fields are trimmed. Example: no comments and allowNull true gives
        // 'User::', cut to 'User'. An escaped '\:' stops the trimming.
        while (output.toString().endsWith(':') && !output.toString().endsWith('\\:')) {
            output = output.toString()[0..-2]
        }
        output += '{\n'
        // Only local-only properties are written; inherited ones stay implied by the '#reference'
        // part of the header.
        getGloopProperties(false).each { GloopObject it ->
            output += it.getGloopDocString(indent+1)
        }
        if (indent > 0) {
            0.upto(indent-1) {
                output += '  '
            }
        }
        output += '}\n'

        return output
    }

    @Override
    String asJson(boolean includeNulls, boolean includeRoot = true) {
        return GloopObjectUtils.toJson(this, includeNulls, includeRoot)
    }

    @Override
    String getFilename() {
        return getName() + '.model'
    }

    static GloopModel unmarshall(String json, GloopResolver resolver = null) throws GloopException {
        try {
            // The JSON must parse to an object, or the cast fails and is wrapped. With a resolver,
            // the reference chain is resolved up front.
            GloopModel model = (GloopModel) GloopObjectUtils.from(new JsonSlurper().parseText(json) as Map)
            return resolver ? model.resolveModel(resolver) : model
        } catch (Exception e) {
            // Callers always see a GloopException, whatever failed.
            throw e instanceof GloopException ? e : new GloopException(e)
        }
    }

    static GloopModel unmarshall(File file, GloopResolver resolver = null) {
        // Each overload reads the whole source as text and delegates to the String version.
        return unmarshall(file.getText(), resolver)
    }

    static GloopModel unmarshall(InputStream json, GloopResolver resolver = null) {
        return unmarshall(json.getText(), resolver)
    }

    static GloopModel unmarshall(Reader json, GloopResolver resolver = null) {
        return unmarshall(json.getText(), resolver)
    }

    static GloopModel unmarshall(URL url, GloopResolver resolver = null) {
        return unmarshall(url.getText(), resolver)
    }

    @Override
    public String toString() {
        // getValue may promote the value to this, so a model with any data prints as a block with
        // one property per line; anything else prints as 'name = value'.
        if (getValue() == this) {
            String output = getName()
            if (getArray() == true) {
                output += '[]'
            }
            output += '{\n'
            getGloopProperties().each {
                output += it.toString()+'\n'
            }
            output += '}'

            return output
        }
        return "${getName()} = ${getValue()}"
    }

    @Override
    public Object clone() {
        GloopModel gloopModel = (GloopModel) super.clone()

        gloopModel.setAllowExtraProperties(allowExtraProperties)

        // setReference also clears the merged flag, so the clone merges inherited properties from
        // its reference when first accessed.
        if (reference != null) {
            gloopModel.setReference(reference)
        }

        LinkedList otherProperties = new LinkedList<>()
        // Only local-only properties are deep-cloned; inherited ones come back through that later
        // merge.
        for (GloopObject gloopObject : getGloopProperties(false)) {
            otherProperties.add(gloopObject.clone())
        }

        gloopModel.setGloopProperties(otherProperties)

        gloopModel
    }

    /**
     * This function clones with a reference model.
     * @return our clone of this model with a reference model too
     */
    GloopModel cloneWithReference() {
        GloopModel gloopModel = (GloopModel) clone()
        // Copies the already resolved reference model so the clone needs no resolver call; nothing
        // extra is copied when the reference was never resolved.
        if (reference != null && referenceModel != null) {
            gloopModel.setReferenceModel((GloopModel)referenceModel.clone())
        }

        return gloopModel
    }
}
