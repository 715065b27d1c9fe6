/*
 * These tests cover how model references are resolved. A reference can name a definition on the
 * class path, or be looked up by a caller-supplied resolver. The tests also cover cyclic
 * references, names that resolve to nothing, wrapping a model with asReference, and converting
 * class-name text into a Class. The stub resolver records each name it is asked for, so the tests
 * check both the results and how many lookups were made.
 */
package io.toro.gloop.resolver

import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.object.property.GloopModel
import org.junit.Test

class GloopResolverTest {

    @Test
    void referenceToAClassPathDefinitionMergesItsPropertiesFirst() {
        // With no provider set, 'io.toro.gloop.resolver.Person' is still found by name on the test
        // class path.
        GloopResolverProvider.set(null)
        GloopModel employee = GloopModelBuilder.New('Employee', GloopStringBuilder.New('company'))
                .reference('io.toro.gloop.resolver.Person').build()

        // The referenced definition's properties come first, followed by the model's own.
        assert employee.keySet() as List == ['first', 'age', 'company']
        employee.age = '40'
        assert employee.age == 40 && employee.getReferenceModel().getName() == 'Person'
        // remove(2) removes by position, so it drops 'company', the third key.
        employee.remove(2)
        assert employee.keySet() as List == ['first', 'age']
    }

    @Test
    void callersResolverResolvesChainsOnceAndAnswersForMissingNames() {
        List<String> asked = []
        // In this map-coerced stub, A references B and B references A, and every other name
        // resolves to null.
        GloopResolver resolver = [resolveModel  : { String name ->
            asked << name
            name in ['A', 'B'] ? GloopModelBuilder.New(name).reference(name == 'A' ? 'B' : 'A').build() : null
        }, getClassLoader: { null }] as GloopResolver

        GloopModel a = GloopModelBuilder.New('A').reference('B').build()
        assert a.resolveModel(resolver).is(a)
        // Each name in the cycle is asked for only once, B then A, and resolveModel returns the
        // same model.
        assert asked == ['B', 'A']
        GloopModel b = a.getReferenceModel()
        // B's reference is A, whose reference is that same B instance, so the cycle is closed with
        // no copies.
        assert b.getName() == 'B' && b.getReferenceModel().getReferenceModel().is(b)

        GloopModel lost = new GloopModel('Lost')
        lost.resolver = resolver
        lost.reference = 'Nowhere'
        assert !lost.referenceExists()
        lost.resolver = null
        lost.reference = 'io.toro.gloop.resolver.Nowhere'
        assert !lost.referenceExists()

        GloopModel base = GloopModelBuilder.New('Base', GloopStringBuilder.New('x')).build()
        // asReference makes no lookup, since asked gains only 'Nowhere'; the given model becomes
        // the reference model as it is.
        GloopModel ref = base.asReference('lib.Base', resolver)
        assert ref.getReference() == 'lib.Base' && ref.getReferenceModel().is(base) && ref.keySet() as List == ['x']
        // The name is taken from the last dotted segment, so 'lib.Thing' gives 'Thing'.
        assert new GloopModel().asReference('lib.Thing', resolver).getName() == 'Thing'
        assert asked == ['B', 'A', 'Nowhere']
    }

    @Test
    void textConvertsToTheClassItNames() {
        // A fully qualified class name as text converts to the Class it names.
        assert GloopObjectConverterManager.convert('java.util.Date', Class) == Date
    }
}
