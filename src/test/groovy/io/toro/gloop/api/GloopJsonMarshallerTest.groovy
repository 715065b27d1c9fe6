/*
 * Tests that GloopJsonMarshaller uses the marshaller registered last among those that handle a
 * class, including one registered again for the same class.
 */
package io.toro.gloop.api

import io.toro.gloop.util.GloopJsonMarshaller
import org.junit.Test

class GloopJsonMarshallerTest {

    static class Base { String name }
    static class Sub extends Base {}

    @Test
    void newestRegistrationWins() {
        assert GloopJsonMarshaller.asJson(new Sub(name: 's')) == '{"name":"s"}'
        GloopJsonMarshaller.registerMarshaller(Sub) { Sub s -> 'sub' }
        GloopJsonMarshaller.registerMarshallers([(Base): { Base b -> 'base' }, (Sub): { Sub s -> 'sub2' }])
        assert GloopJsonMarshaller.asJson([new Sub(), new Base()]) == '["sub2","base"]'
        GloopJsonMarshaller.registerMarshaller(Base) { Base b -> [base: b.name] }
        assert GloopJsonMarshaller.asJson([new Sub(name: 's'), new Base(name: 'b')]) == '[{"base":"s"},{"base":"b"}]'
    }
}
