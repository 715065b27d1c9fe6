/*
 * Base class for properties whose values can be limited to an ordered set of allowed choices. Each
 * choice passes through `parseVal` before it is stored, and for array properties its parsed result
 * is flattened into the set. Each `setValue` runs `validateValue` straight away, so subclass
 * checks run on every assignment. A null value, the `allowOtherValues` flag, or an empty choice
 * set skips the choice check. `getGloopDocString` adds a choices column to the parent's doc line,
 * and `clone` copies the choices and both flags.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException

public abstract class GloopChoicesObject<T> extends GloopObject<T> implements XmlAttributable {
  /**
   * The insertion-ordered set drops duplicate choices and fixes the order in which the doc string
   * lists them.
   */
  private Set<T> choices = new LinkedHashSet<T>()
  boolean allowOtherValues = false
  boolean xmlAttribute

  GloopChoicesObject() {
  }

  GloopChoicesObject(Class typeClass) {
    super(typeClass)
  }

  GloopChoicesObject(String name, def value, Class typeClass) {
    super(name, value, typeClass)
  }

  public void setChoices(Collection<T> choices) {
    // Replaces the choices rather than adding to them, so a null or empty collection leaves no
    // choices and turns off the check.
    this.choices.clear()
    if(choices)
      choices.each { choice ->
        if (array) {
          this.choices.addAll(parseVal(choice))
        } else
          this.choices << parseVal(choice)
      }
  }

  public void addChoice(T choice) {
    if(choices == null) {
      choices = []
    }
    if (array)
      choices.addAll(parseVal(choice))
    else
      choices << parseVal(choice)
  }

  @Override
  protected void validateValue() throws GloopValidationException {
    super.validateValue()
    def val = getValue()
    // When the value is null or `allowOtherValues` is set, no element is checked at all.
    if (val == null || allowOtherValues)
      return
    if (!getArray()) {
      if (choices != null && !choices.isEmpty() && !choices.contains(val))
        throw new GloopValidationException("${getPathName()} cannnot not be ${val}. Valid choices are ${choices}")
    } else if (choices != null && !choices.isEmpty()) {
      val.eachWithIndex { it, int index ->
        if (!choices.contains(it))
          throw new GloopValidationException("${getPathName()}[${index}] cannot not be ${it}. Valid choices are ${choices}")
      }
    }
  }

  @Override
  public void setValue(def value) {
    super.setValue(value)
    // `validateValue` is polymorphic, so a subclass such as `GloopChar` also applies its own
    // bounds here.
    validateValue()
  }

  public Set<T> getChoices() {
    return choices
  }

  @Override
  String getGloopDocString(int indent) {
    // The parent's last character is dropped here, and a newline is added back on return.
    String output = super.getGloopDocString(indent)[0..-2]
    if (choices && choices.size() > 0) {
      // pad with separators until the choices column is reached
      while ((output + "blah").split(":").length < 7)
        output += ":"
      // The choices are written as a bracketed, comma-separated list, such as "[a,b]", and a
      // trailing "*" marks that other values are allowed.
      output = output + "[" + escapeGloopDocParameter(choices[0].toString())
      choices.eachWithIndex { choice, index ->
        if (index > 0) {
          output += ",${this?.escapeGloopDocParameter(choice.toString())}"
        }
      }
      output += "]"
      if (allowOtherValues)
        output += "*"
    }
    return output + "\n"
  }

  @Override
  Object clone() {
    GloopChoicesObject gloopChoicesObject = super.clone()
    gloopChoicesObject.xmlAttribute = xmlAttribute
    // A fresh list is passed, so the copy gets its own set, and `setChoices` runs each choice
    // through `parseVal` again.
    gloopChoicesObject.setChoices(new ArrayList<T>(getChoices()))
    gloopChoicesObject.allowOtherValues = allowOtherValues
    return gloopChoicesObject
  }

  @Override
  String getGloopDocString() {
    return getGloopDocString(0)
  }
}
