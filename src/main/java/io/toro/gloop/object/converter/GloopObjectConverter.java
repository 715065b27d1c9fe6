package io.toro.gloop.object.converter;

/**
 * Converts values of one class into another; GloopObjectConverterManager asks each registered
 * converter in turn whether it supports a pair of classes.
 */
public interface GloopObjectConverter {
    boolean supports(Class from, Class to);

    Object convertTo(Object from, Class to) throws Exception;
}
