/*
 * Adapts an output destination (an OutputStream, Writer, PrintStream or File) into another
 * writable type by wrapping it, not by copying data. supports checks the pair of classes by
 * subtype tests, and convertTo then picks a wrapper from the source's runtime type.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import org.apache.commons.io.output.WriterOutputStream

class OutputStreamConverter implements GloopObjectConverter {

  List<Class> fromTypes = [OutputStream, Writer, PrintStream, File]
  List<Class> types = [OutputStream, Writer, PrintStream]


  @Override
  boolean supports(Class from, Class to) {
    // find returns the matching class or null, and Groovy truth turns that into a boolean; the
    // target class must be a subtype of one of the listed types.
    boolean foundFrom = fromTypes.find {it.isAssignableFrom(from)}
    if (!foundFrom) {
      return false
    }
    types.find {it.isAssignableFrom(to)}
  }

  @Override
  def convertTo(def from, Class to) {

    // A PrintStream is an OutputStream, so PrintStream sources also land here; any target other
    // than a Writer gets a PrintStream wrapper.
    if (from instanceof OutputStream) {
      if (Writer.isAssignableFrom(to)) {
        return new OutputStreamWriter((OutputStream) from)
      } else {
        return new PrintStream((OutputStream) from)
      }
    }

    if (from instanceof Writer) {
      if (to.isAssignableFrom(WriterOutputStream)) {
        return new WriterOutputStream((Writer) from)
      } else {
        return new PrintStream(new WriterOutputStream((Writer) from))
      }
    }

    if (from instanceof PrintStream) {
      return new OutputStreamWriter((OutputStream) from)
    }

    // FileWriter and FileOutputStream create the file or truncate an existing one, so converting a
    // File discards its earlier content.
    if (from instanceof File) {
      if (Writer.isAssignableFrom(to)) {
        return new FileWriter((File) from)
      } else if (to.isAssignableFrom(FileOutputStream)) {
        return new FileOutputStream((File) from)
      }
      return new PrintStream(new FileOutputStream((File) from))
    }

    throw new ClassCastException("Can't convert object ${from} of type ${from.getClass()} to ${to}")
  }
}
