/*
 * Converts a ZonedDateTime into a java.util.Date, LocalDateTime or OffsetDateTime. convertTo
 * chooses one private helper by target class and returns null for other inputs.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime

class ZonedDateTimeConverter implements GloopObjectConverter {

  @Override
  boolean supports(Class from, Class to) {
    if (ZonedDateTime.isAssignableFrom(from)) {
      if (Date.isAssignableFrom(to) || LocalDateTime.isAssignableFrom(to)) {
        return true
      }
      if (OffsetDateTime.isAssignableFrom(to)) {
        return true
      }
    }
    false
  }

  @Override
  def convertTo(def from, Class to) {
    if(from instanceof ZonedDateTime) {
      if (Date.isAssignableFrom(to)) {
        return convertToDate(from)
      }
      if (LocalDateTime.isAssignableFrom(to)) {
        return convertToLocalDateTime(from)
      }
      if (OffsetDateTime.isAssignableFrom(to)) {
        return convertToOffsetDateTime(from)
      }
    }
    return null
  }

  private Date convertToDate(ZonedDateTime zonedDateTime) {
    zonedDateTime.toDate()
  }

  private LocalDateTime convertToLocalDateTime(ZonedDateTime zonedDateTime) {
    // Drops the zone and keeps the wall-clock fields, so 10:30 in a +02:00 zone becomes 10:30 with
    // no offset.
    zonedDateTime.toLocalDateTime()
  }

  private OffsetDateTime convertToOffsetDateTime(ZonedDateTime zonedDateTime) {
    // Keeps the same instant and pins the zone's offset at that instant, losing the zone's rules.
    zonedDateTime.toOffsetDateTime()
  }
}
