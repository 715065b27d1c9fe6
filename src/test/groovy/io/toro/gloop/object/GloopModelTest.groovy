/*
 * These tests pin down how builder-made GloopModels behave. They cover property access by key or
 * alias, union, intersection and difference of models, validation with path-named errors, the
 * doc-string format and the JSON round trip. The shared order() fixture feeds both the doc-string
 * test and the marshalling test, so changing it changes the expected strings in both. Values given
 * in loose forms, such as the string '3' or a list of maps, come back converted to the declared
 * type.
 */
package io.toro.gloop.object

import groovy.test.GroovyAssert
import io.toro.gloop.exception.GloopValidationException
import io.toro.gloop.object.builder.GloopByteBuilder
import io.toro.gloop.object.builder.GloopCharBuilder
import io.toro.gloop.object.builder.GloopDateBuilder
import io.toro.gloop.object.builder.GloopIntegerBuilder
import io.toro.gloop.object.builder.GloopModelBuilder
import io.toro.gloop.object.builder.GloopStringBuilder
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopInteger
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopString
import org.junit.Test

class GloopModelTest {

    /**
     * This fixture holds a choice-limited string with comments, a required int array and a nested
     * model that forbids null. The expected doc string and the expected JSON depend on exactly
     * this shape.
     */
    private static GloopModel order() {
        GloopModelBuilder.New('Order',
                GloopStringBuilder.New('size').choices('S', 'M').comments('shirt size'),
                GloopIntegerBuilder.New('qty').array(true).required(true),
                GloopModelBuilder.New('buyer', GloopStringBuilder.New('email')).allowNull(false)).build()
    }

    @Test
    void buildersMakeModelsWhoseValuesAreReadAndWrittenAsProperties() {
        GloopModel booking = GloopModelBuilder.New('Booking',
                GloopStringBuilder.New('guest name'),
                GloopIntegerBuilder.New('nights'),
                GloopStringBuilder.New('tags').array(true),
                GloopModelBuilder.New('flights', GloopStringBuilder.New('to')).array(true)).build()
        booking.guest_name = 'Ann'
        // The string '3' is stored as the integer 3, as the next assert reads it back.
        booking.nights = '3'
        booking.tags = ['a']
        // getGloopProperty returns the property object itself, and << appends to its array value,
        // so tags becomes [a, b].
        booking.getGloopProperty('tags') << 'b'
        // Each map becomes one child model of the array, so flights.to spreads over the children
        // to give ['MNL', 'SFO'].
        booking.flights = [[to: 'MNL'], [to: 'SFO']]

        assert booking.guest_name == 'Ann' && booking.nights == 3 && booking.tags == ['a', 'b']
        assert booking.flights.to == ['MNL', 'SFO']
        assert booking.getGloopProperty('guest_name').getAlias() == 'guest name'
        // toString prints one 'key = value' line per property. Each child model is printed under
        // its property name 'flights', not under the model name.
        assert booking.toString() == 'Booking{\nguest_name = Ann\nnights = 3\ntags = [a, b]\n' +
                'flights = [flights{\nto = MNL\n}, flights{\nto = SFO\n}]\n}'
    }

    @Test
    void orAndXorCombineTheProperties() {
        GloopModel a = GloopModelBuilder.New('A', GloopStringBuilder.New('x'), GloopStringBuilder.New('y')).build()
        GloopModel b = GloopModelBuilder.New('B', GloopStringBuilder.New('y'), GloopStringBuilder.New('z')).build()
        def ay = a.getGloopProperty('y'), by = b.getGloopProperty('y')

        // For the shared key 'y', | keeps b's property and & keeps a's. ^ keeps only the keys in
        // one model, listing b's 'z' before a's 'x'.
        GloopModel or = a | b, and = a & b, xor = a ^ b
        assert or.keySet() as List == ['x', 'y', 'z'] && or.getGloopProperty('y').is(by)
        assert and.keySet() as List == ['y'] && and.getGloopProperty('y').is(ay)
        assert xor.keySet() as List == ['z', 'x']
    }

    @Test
    void brokenRulesRaiseValidationErrorsNamingThePath() {
        GloopModel form = GloopModelBuilder.New('Form',
                GloopStringBuilder.New('id').required(true),
                GloopStringBuilder.New('size').choices('S', 'M'),
                GloopIntegerBuilder.New('qty').max(5),
                GloopCharBuilder.New('grade').min('A' as Character).max('C' as Character),
                GloopByteBuilder.New('flag').min(0 as Byte).max(1 as Byte),
                GloopStringBuilder.New('code').minLength(2).maxLength(3)).build()
        form.size = 'S'
        // The message starts with the model name, a dot and the key, here 'Form.id '. Setting a
        // valid size does not stop the missing required id from failing validate.
        assert GroovyAssert.shouldFail(GloopValidationException) { form.validate() }.message.startsWith('Form.id ')

        form.id = 'x'
        form.validate()
        // Every bad value throws as soon as it is assigned, not only on validate. The qty limit is
        // 5, so 6 fails. Code must be 2 to 3 characters long, so both 'abcd' (4) and 'a' (1) fail.
        // Each key is reset to null afterwards, and the final validate passing shows that null
        // breaks none of these non-required rules.
        [['size', 'L'], ['qty', 6], ['grade', 'D'], ['flag', 2], ['code', 'abcd'], ['code', 'a']].each { String key, Object bad ->
            def error = GroovyAssert.shouldFail(GloopValidationException) { form[key] = bad }
            assert error.message.startsWith("Form.${key} ")
            form[key] = null
        }
        form.validate()

        GloopString sizes = GloopStringBuilder.New('sizes').array(true).build()
        sizes.addChoice('S')
        // On an array, a choice is checked against each item, so ['S'] is accepted.
        sizes.value = ['S']
        GloopDate day = GloopDateBuilder.New('day').build()
        day.setDateFormats('yyyy')
        // Changing the clone's formats leaves the original's list as ['yyyy'], so a clone does not
        // share that list.
        day.clone().setDateFormats('dd/MM/yyyy')
        assert day.dateFormats == ['yyyy']
    }

    @Test
    void childModelsHoldingDataAreValidatedFromTheParent() {
        GloopModel booking = GloopModelBuilder.New('Booking',
                GloopModelBuilder.New('address', GloopIntegerBuilder.New('zip'), GloopStringBuilder.New('city').required(true)),
                GloopModelBuilder.New('legs', GloopStringBuilder.New('from'), GloopStringBuilder.New('to').required(true)).array(true)).build()
        // Both children are empty here, so city's required rule is not yet enforced; it fails only
        // once zip gives address some data.
        booking.validate()
        booking.address.zip = 6000
        assert GroovyAssert.shouldFail(GloopValidationException) { booking.validate() }.message.contains('city')
        booking.address.city = 'Cebu'
        booking.legs = [[to: 'MNL'], [from: 'CEB']]
        // Only the second leg lacks 'to', and that one element is enough to fail the whole
        // booking.
        assert GroovyAssert.shouldFail(GloopValidationException) { booking.validate() }.message.contains('to')
    }

    @Test
    void docStringListsNestedArrayAndChoiceProperties() {
        // Each line is colon-separated fields, with empty fields kept. Arrays get '[]' on the
        // name, choices appear in brackets, and nested properties indent two spaces inside braces.
        assert order().getGloopDocString() == '''Order{
  size:string:shirt size::::[S,M]
  qty[]:int::::true
  buyer::false{
    email:string
  }
}
'''
        // Commas and colons inside a choice are backslash-escaped, so 'a,b' stays one choice and
        // is not split into two.
        assert GloopStringBuilder.New('c').choices('a,b', 'c:d').build().getGloopDocString() == 'c:string:::::[a\\,b,c\\:d]\n'
    }

    @Test
    void marshalledDefinitionUnmarshallsToTheSameAndDataWritesAsJson() {
        GloopModel model = order()
        String json = model.marshall()
        GloopModel copy = GloopModel.unmarshall(json)

        // Marshalling the unmarshalled copy gives the identical string. The qty property keeps
        // both its integer type and its array flag.
        assert copy.marshall() == json
        assert copy.getGloopProperty('qty') instanceof GloopInteger && copy.getGloopProperty('qty').isArray()
        model.size = 'S'
        // The mixed items are converted one by one, so '2' is stored as 2.
        model.qty = [1, '2']
        // With true, properties that are null are still written, as "buyer":null. With false they
        // are left out.
        assert model.asJson(true) == '{"Order":{"size":"S","qty":[1,2],"buyer":null}}'
        assert model.asJson(false) == '{"Order":{"size":"S","qty":[1,2]}}'
    }
}
