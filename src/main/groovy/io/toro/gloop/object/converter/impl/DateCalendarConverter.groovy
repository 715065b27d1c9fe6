/*
 * Converts strings, numbers, Calendars and Dates into java.util.Date, Calendar, the java.sql date
 * types or epoch milliseconds. getDate first reduces any source to one java.util.Date. For strings
 * it tries a fixed chain of parsers, and the first one that succeeds wins. convertTo then reshapes
 * that Date into the requested target.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter

import java.sql.Time
import java.sql.Timestamp
import java.text.SimpleDateFormat

import javax.xml.bind.DatatypeConverter

import org.apache.groovy.json.internal.Dates

@CompileStatic
class DateCalendarConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        return (CharSequence.isAssignableFrom(from) || Number.isAssignableFrom(from) || Calendar.isAssignableFrom(from) || Date.isAssignableFrom(from) ||
                java.sql.Date.isAssignableFrom(from)) && (Date.isAssignableFrom(to) || Calendar.isAssignableFrom(to) || Timestamp.isAssignableFrom(to) ||
                Time.isAssignableFrom(to) || java.sql.Date.isAssignableFrom(to) || Long.isAssignableFrom(to))
    }

    @Override
    def convertTo(def from, Class to) {
        Date d = getDate(from, to)
        // A null date yields null instead of a target object.
        if (d == null) return null
        if (Calendar.isAssignableFrom(to)) {
            GregorianCalendar c = new GregorianCalendar()
            c.setTime(d)
            return c
        }
        // Timestamp, Time and java.sql.Date all extend java.util.Date, so each of them is tested
        // before the plain Date fallback at the end.
        if (Timestamp.isAssignableFrom(to)) {
            return new Timestamp(d.getTime())
        }
        if (Time.isAssignableFrom(to)) {
            return new Time(d.getTime())
        }
        if (java.sql.Date.isAssignableFrom(to)) {
            return new java.sql.Date(d.getTime())
        }
        if (Long.isAssignableFrom(to)) {
            // Returns epoch milliseconds. For example, a Number source of 1500 comes back as
            // 1500L.
            return d.getTime()
        }
        return d
    }

    /**
     * Strings go through a fixed sequence of attempts, and each failed attempt swallows its
     * exception and falls through to the next. Numbers are read as epoch milliseconds.
     */
    Date getDate(def from, Class to) {
        if (from instanceof CharSequence) {
            char[] chars = from as char[]
            // The quick ISO check gates the JSON-date parser, the full ISO 8601 parser and the
            // offset pattern below.
            if (Dates.isISO8601QuickCheck(chars, 0, chars.length)) {
                if (Dates.isJsonDate(chars, 0, chars.length)) {
                    return Dates.fromJsonDate(chars, 0, chars.length)
                }
                if (Dates.isISO8601(chars, 0, chars.length)) {
                    return Dates.fromISO8601(chars, 0, chars.length)
                }
                try {
                    def dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") // ISO 8601 with offset
                    return dateFormat.parse(from.toString())
                } catch (ignored) {
                    // fine
                }
            }
            // The literal strings now and now() give the current time.
            if ("now".equals(from) || "now()".equals(from)) {
                return new Date()
            }
            // Plain digits are read as epoch milliseconds. For example, "1500" becomes 1.5 seconds
            // after the epoch.
            try {
                // timestamp w/o formatting
                return new Date(Long.parseLong(from.toString()))
            } catch (ignored) {
                // fine
            }
            // The three DatatypeConverter calls try the XML Schema date, dateTime and time lexical
            // forms in turn.
            try {
                // date checking
                return DatatypeConverter.parseDate(from.toString()).getTime()
            } catch (ignored) {
                // not a date
            }
            try {
                // date checking
                return DatatypeConverter.parseDateTime(from.toString()).getTime()
            } catch (ignored) {
                // not a date
            }
            try {
                // date checking
                return DatatypeConverter.parseTime(from.toString()).getTime()
            } catch (ignored) {
                // not a date
            }
            try {
                // Matches the output of Date.toString and is parsed using the default locale.
                def dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")  // Default Date format
                return dateFormat.parse(from.toString())
            } catch (ignored) {
                // fine
            }
            try {
                def dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S") // SIMPLE
                return dateFormat.parse(from.toString())
            } catch (ignored) {
                // The numeric retry runs only after the last pattern has failed.
                if (from.toString().isNumber()) {
                    return new Date(new Long(from.toString()).longValue())
                }
            }
        } else if (from instanceof Number) {
            // Any Number is truncated to a long and read as epoch milliseconds.
            return new Date(((Number) from).longValue())
        } else if (from instanceof Calendar) {
            return ((Calendar) from).getTime()
        } else if (from instanceof Date) {
            return (Date) from
        } else if (from instanceof java.sql.Date) {
            return new Date(((java.sql.Date) from).getTime())
        }
        // A string that every parser rejects ends up here, as does any other unsupported source
        // type.
        throw new ClassCastException("Can't cast class ${from.getClass().getName()} with value '${from}' of type ${from.getClass().getName()} to $to. " +
                "If this happens often, consider using a GloopDate as the target and configure it's dateFormats property")
    }
}
