/*
 * Holds a single character, or an array of characters, that can be limited to a set of choices and
 * to optional inclusive bounds `min` and `max`. `validateValue` first runs the parent's choice
 * check, then tests either the single value or each element against the bounds. `convertValue`
 * uses the parent's conversion, and if that fails it keeps only the first character of the input's
 * text. `clone` copies the bounds onto the parent's copy.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException

public class GloopChar extends GloopChoicesObject<Character> {
  Character max
  Character min

  GloopChar() {
    super(Character)
  }

  GloopChar(String name) {
    this(name, null)
  }

  GloopChar(String name, def value) {
    super(name, value, Character)
  }

  @Override
  protected void validateValue() throws GloopValidationException {
    super.validateValue()
    if (!getArray()) {
      Character result = getValue()
      // The bounds are inclusive: with `max` 'f', the value 'f' passes and 'g' fails.
      if (max != null && result > max)
        throw new GloopValidationException("${getPathName()} cannot not be ${result}. Value must be < ${max}")
      if (min != null && result != null && result < min)
        throw new GloopValidationException("${getPathName()} cannot not be ${result}. Value must be > ${min}")
    } else {
      // The first element that fails stops validation, and its index is added to the path in the
      // message.
      getValue().eachWithIndex { Character result, int index ->
        if (max != null && result > max)
          throw new GloopValidationException("${getPathName()}[${index}] cannot not be ${result}. Value must be < ${max}")
        if (min != null && result < min)
          throw new GloopValidationException("${getPathName()}[${index}] cannot not be ${result}. Value must be > ${min}")
      }
    }
  }

  @Override
  protected Character convertValue(def input) throws Exception {
    try {
      return super.convertValue(input)
    } catch (all) {
      // If the parent conversion fails, the first character of the input's text is kept, so "abc"
      // becomes 'a'.
      if (input && input.toString().length() > 0)
        return new Character(input.toString()[0] as char)
      if (input && input.toString().length() == 0)
        return null
      throwClassCastException(input)
      return null
    }
  }

  @Override
  Object clone() {
    // The parent clone copies choices and flags, so only the bounds are copied here.
    GloopChar copy = super.clone()
    copy.min = min
    copy.max = max
    return copy
  }
}
