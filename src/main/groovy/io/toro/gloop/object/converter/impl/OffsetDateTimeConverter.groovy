/*
 * Converts an OffsetDateTime into a Date, LocalDateTime or ZonedDateTime. supports accepts only
 * those source and target pairs. convertTo dispatches to one private helper per target and returns
 * null for any other input.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime

class OffsetDateTimeConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        if(OffsetDateTime.isAssignableFrom(from)) {
            return Date.isAssignableFrom(to) || LocalDateTime.isAssignableFrom(to) || ZonedDateTime.isAssignableFrom(to)
        }
        return false
    }

    @Override
    Object convertTo(Object from, Class to) {
        if (from instanceof OffsetDateTime) {
            // Date subclasses also match this check, but the result is always a plain Date.
            if (Date.isAssignableFrom(to)) {
                return convertToDate((OffsetDateTime) from)
            } else if (LocalDateTime.isAssignableFrom(to)) {
                return convertToLocalDateTime((OffsetDateTime) from)
            } else if (ZonedDateTime.isAssignableFrom(to)) {
                return convertToZonedDateTime((OffsetDateTime) from)
            }
        }
        return null
    }

    private Date convertToDate(OffsetDateTime offsetDateTime) {
        // Keeps the same instant, so the offset is folded into the epoch time.
        return offsetDateTime.toDate()
    }

    private LocalDateTime convertToLocalDateTime(OffsetDateTime offsetDateTime) {
        // Drops the offset and keeps the wall-clock fields, e.g. 10:00+02:00 becomes 10:00 with no
        // zone.
        return offsetDateTime.toLocalDateTime()
    }

    private ZonedDateTime convertToZonedDateTime(OffsetDateTime offsetDateTime) {
        // The zone of the result is the fixed offset itself, not a region with daylight-saving
        // rules.
        return offsetDateTime.toZonedDateTime()
    }

}
