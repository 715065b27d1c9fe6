/*
 * Holds a Date-typed property with XML type and attribute settings. Text input is parsed against a
 * configurable list of SimpleDateFormat patterns before the inherited conversion is tried.
 */
package io.toro.gloop.object.property

import java.sql.Time
import java.sql.Timestamp
import java.text.SimpleDateFormat

class GloopDate extends GloopObject<Date> implements GloopObjectXmlType, XmlAttributable
{
	String xmlType = "dateTime"
	List<String> dateFormats = new ArrayList<String>()
	boolean xmlAttribute

	GloopDate()
	{
		super(Date)
	}

	GloopDate( String name )
	{
		this(name, null)
	}

	GloopDate( String name, Object value )
	{
		super(name, value, Date)
	}

	// Clears the current list in place and then copies the array in order; a null array leaves the
	// list empty.
	void setDateFormats( String... formats )
	{
		this.dateFormats.clear()
		if( formats != null )
			for( format in formats )
				this.dateFormats.add(format)
	}

	// Keeps a reference to the given list rather than a copy, so later changes to that list change
	// which patterns are tried.
	void setDateFormats( List<String> dateFormats )
	{
		this.dateFormats = dateFormats
	}

	protected Date convertValue( Object input ) throws Exception
	{
		// Try each configured format first; fall back to the default conversion if none matches
		if( input instanceof CharSequence && this.dateFormats != null )
			for( format in this.dateFormats )
				// The first pattern that parses wins; a parse failure is swallowed and the next
				// pattern is tried.
				try { return new SimpleDateFormat(format as String).parse(input.toString()) } catch( Exception ignored ) {}

		Date d = super.convertValue(input)
		// java.sql Time and Timestamp results are rewrapped as plain Date objects holding the same
		// millisecond value.
		if( d instanceof Time )
			return new Date(d.getTime())
		else if( d instanceof Timestamp )
			return new Date(d.getTime())
		else
			return d
	}

	Object clone()
	{
		GloopDate clone = super.clone()
		clone.setXmlType(this.xmlType)
		clone.setXmlAttribute(this.xmlAttribute)
		// A copy, so setting formats on the clone leaves this property's patterns alone
		clone.setDateFormats(this.dateFormats == null ? null : new ArrayList<String>(this.dateFormats))
		return clone
	}
}
