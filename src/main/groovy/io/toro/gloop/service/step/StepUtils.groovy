/*
 * Evaluates Groovy script text against a map binding. The script's variables live in that same
 * map, so a script can leave values in it for the caller. Compiled scripts are kept by their text,
 * so an expression run once per record is compiled once.
 */
package io.toro.gloop.service.step

import java.util.concurrent.ConcurrentHashMap

import org.codehaus.groovy.runtime.InvokerHelper

class StepUtils {

    private static final Map<String, Class<Script>> scripts = new ConcurrentHashMap<>()

    static Object eval(Map binding, String script, String name = 'GloopScript') {
        Class<Script> scriptClass = scripts.computeIfAbsent(script) {
            new GroovyClassLoader(StepUtils.classLoader).parseClass(script, name.replaceAll(/\W/, '_') + '.groovy')
        }
        return InvokerHelper.createScript(scriptClass, new Binding(binding)).run()
    }
}
