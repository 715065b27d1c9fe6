/*
 * Extends the Date conversion to the java.time types LocalDateTime, ZonedDateTime and
 * OffsetDateTime. The parent first turns the source into a java.util.Date, and its instant is then
 * placed in the configured zone.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

@CompileStatic
class DateConverter extends DateCalendarConverter {

    private final ZoneId zoneId

    /**
     * Defaults to the system zone. A null zone is rejected when the converter is built.
     */
    DateConverter(ZoneId zoneId = ZoneId.systemDefault()) {
        this.zoneId = Objects.requireNonNull(zoneId, "zoneId is null")
    }

    @Override
    boolean supports(Class from, Class to) {
        // Reuses the parent's source rules by asking about a Date target.
        boolean supported = super.supports(from, Date.class)
        return (Date.isAssignableFrom(from) || supported) && (LocalDateTime.isAssignableFrom(to) || ZonedDateTime.isAssignableFrom(to)
                || OffsetDateTime.isAssignableFrom(to))
    }

    @Override
    def convertTo(def from, Class to) {
        def date = super.convertTo(from, Date)
        if (LocalDateTime.isAssignableFrom(to)) return convertToLocalDateTime(date as Date)
        if (ZonedDateTime.isAssignableFrom(to)) return convertToZonedDateTime(date as Date)
        if (OffsetDateTime.isAssignableFrom(to)) return convertToOffsetDateTime(date as Date)
        return null
    }

    private LocalDateTime convertToLocalDateTime(Date date) { date.toInstant().atZone(zoneId).toLocalDateTime() }

    private ZonedDateTime convertToZonedDateTime(Date date) { ZonedDateTime.ofInstant(date.toInstant(), zoneId) }

    /**
     * Takes the zone's offset at the date's own instant.
     */
    private OffsetDateTime convertToOffsetDateTime(Date date) { OffsetDateTime.ofInstant(date.toInstant(), zoneId) }

}
