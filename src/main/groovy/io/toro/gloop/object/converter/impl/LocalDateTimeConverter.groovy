/*
 * Turns a LocalDateTime into a Date, a ZonedDateTime or an OffsetDateTime. The zone given at
 * construction, or the system default when none is given, is used for all three results. supports
 * and convertTo test the same targets in the same order, so a target type that matches Date takes
 * the Date path first.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

class LocalDateTimeConverter implements GloopObjectConverter {

    private final ZoneId zoneId

    LocalDateTimeConverter() {
        this (ZoneId.systemDefault())
    }

    LocalDateTimeConverter(ZoneId zoneId) {
        // A null zone is rejected at construction with a NullPointerException that carries this
        // message.
        this.zoneId = Objects.requireNonNull(zoneId, "zoneId is null")
    }

    @Override
    boolean supports(Class from, Class to) {
        if (!LocalDateTime.isAssignableFrom(from)) {
            return false
        }

        if (Date.isAssignableFrom(to)) {
            return true
        }

        if (ZonedDateTime.isAssignableFrom(to)) {
            return true
        }

        if (OffsetDateTime.isAssignableFrom(to)) {
            return true
        }
        return false
    }

    @Override
    Object convertTo(Object from, Class to) {
        // A value that is not a LocalDateTime, or a target that none of the three branches match,
        // yields null instead of an exception.
        if (!(from instanceof LocalDateTime)) {
            return null
        }

        if (Date.isAssignableFrom(to)) {
            return convertToDate(from)
        }

        if (ZonedDateTime.isAssignableFrom(to)) {
            return convertToZonedDateTime(from)
        }

        if (OffsetDateTime.isAssignableFrom(to)) {
            return convertToOffsetDateTime(from)
        }

        return null
    }

    private Date convertToDate(LocalDateTime localDateTime) {
        Date.from(localDateTime.atZone(zoneId).toInstant())
    }

    private ZonedDateTime convertToZonedDateTime(LocalDateTime localDateTime) {
        localDateTime.atZone(zoneId)
    }

    private OffsetDateTime convertToOffsetDateTime(LocalDateTime localDateTime) {
        localDateTime.atZone(zoneId).toOffsetDateTime()
    }
}
