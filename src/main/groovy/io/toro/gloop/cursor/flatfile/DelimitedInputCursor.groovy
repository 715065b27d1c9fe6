/*
 * Reads delimited text from a stream as a forward-only cursor that yields one Gloop model per
 * record. The constructor builds a Commons CSV parser from the given format options and, when a
 * model template is given, collects its property names as column headers; without one, the first
 * record read defines a template of string fields named field0, field1 and so on. hasNext skips
 * records before firstRow, and nextRecord clones the template and fills its properties by column
 * position. The cursor registers itself with the context, and closing it stops all further
 * reading.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.exception.GloopException
import io.toro.gloop.object.cursor.AbstractInputCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.GloopString
import io.toro.gloop.service.step.AbstractGloopStep

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.commons.csv.CSVRecord
import org.apache.commons.io.IOUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DelimitedInputCursor extends AbstractInputCursor {

	private static Logger logger = LoggerFactory.getLogger(DelimitedInputCursor.class)

	BufferedReader reader
	boolean stopped = false
	CSVParser csvParser
	Iterator<CSVRecord> iterator
	GloopModel modelTemplate

	GloopModel currentRow
	GloopExecutionContext context
	int currentRowNumber = 1
	int firstRow = 1

	DelimitedInputCursor(InputStream inputStream, String charSet, char delimiter, Character quoteCharacter, Character commentCharacter, Character escapeCharacter, int firstRow, boolean ignoreSurroundingSpaces,
						 boolean allowMissingColumnNames, boolean ignoreEmptyLines, String nullString, GloopModel modelTemplate, String recordSeparator, GloopExecutionContext context) {

		// A null charset falls back to the platform default charset of InputStreamReader.
		if (charSet != null) {
			this.reader = new BufferedReader(new InputStreamReader(inputStream, charSet))
		} else {
			this.reader = new BufferedReader(new InputStreamReader(inputStream))
		}
		this.modelTemplate = modelTemplate
		this.context = context
		this.firstRow = firstRow


		// Make sure model template and allowExtraProperties are aligned
		if (modelTemplate != null && modelTemplate.allowExtraProperties != allowMissingColumnNames) {
			// This changes the caller's template object itself, not a copy.
			modelTemplate.allowExtraProperties = allowMissingColumnNames
		}
		LinkedList fieldNames = new LinkedList<>()
		if (modelTemplate != null) {
			modelTemplate.gloopProperties.each {GloopObject prop ->
				fieldNames << prop.name
			}
		} else {
			AbstractGloopStep step
			// The step is looked up only to report its location in the warning; with no step on
			// the stack the message ends in "null".
			context?.warnOnce(null, logger, "delimitedInputNoModel", "DelimitedInputCursor has no model template value. Fields will be automatically generated at " + "${(step = (AbstractGloopStep)context?.stepFromStack) != null ? step.fileAndLineNumber : null}")
		}


		CSVFormat csvFormat = CSVFormat.DEFAULT
			.withDelimiter(delimiter)
			.withQuote(quoteCharacter)
			.withCommentMarker(commentCharacter)
			.withEscape(escapeCharacter)
			.withIgnoreSurroundingSpaces(ignoreSurroundingSpaces)
			.withAllowMissingColumnNames(allowMissingColumnNames)
			.withIgnoreEmptyLines(ignoreEmptyLines)
			.withNullString(nullString)
			.withRecordSeparator(recordSeparator)

		if (!fieldNames.isEmpty()) {
			csvFormat = csvFormat.withHeader((String[])fieldNames.toArray(new String[0]))
		}

		csvParser = csvFormat.parse(this.reader)

		this.iterator = csvParser.iterator()
		if (context != null) {
			// Registering with the context lets the cursor be closed along with the context even
			// when the caller never calls close.
			context.addCloseable(this)
		}
	}

	@Override
	boolean hasNext() {
		// Make sure we're reading the first row if we can
		if (stopped) {
			return false
		}
		// Row numbers are 1-based: with firstRow 3 and currentRowNumber 1, two records are
		// discarded and the third comes next. The skip happens once, because the counter then
		// stays at or above firstRow.
		while (this.currentRowNumber < this.firstRow && iterator.hasNext()) {
			iterator.next()
			this.currentRowNumber++
		}
		return iterator.hasNext() && !stopped
	}

	@Override
	void nextRecord() {
		// When no record remains, currentRow keeps its previous value.
		if (hasNext()) {
			CSVRecord csvRecord = iterator.next()
			this.currentRowNumber++
			if (modelTemplate == null) {
				// In the absence of a modelTemplate, let's create a model template based on our data
				modelTemplate = new GloopModel("delimitedRow")
				// The column count of the generated template comes from the first record read
				// only.
				csvRecord.eachWithIndex {String entry, int i ->
					modelTemplate.addChild(new GloopString("field${i}"))
				}
			}
			// Now that we know we have a model Template, let's populate the record we're on with data from the parser
			currentRow = (GloopModel)modelTemplate.clone()
			// Values are matched by position, not by header name; a shorter record leaves trailing
			// properties null, and extra columns are dropped.
			currentRow.gloopProperties.eachWithIndex { GloopObject gs, int index ->
				if (index < csvRecord.size()) {
					gs.setValue(csvRecord.get(index))
				} else {
					gs.setValue(null)
				}

			}
		}
	}

	@Override
	Object getValue() {
		return currentRow
	}

	@Override
	void setValue(Object value) {
		// This only replaces the row held in memory; nothing is written back to the stream.
		if (value instanceof GloopModel) {
			currentRow = (GloopModel)value
		} else {
			throw new GloopException(context, this.getClass().name + " only accepts gloop models as the value")
		}
	}

	@Override
	void append() {
		// nothing
	}

	/**
	 * -1 marks the size as unknown, since records are parsed lazily from the stream.
	 */
	@Override
	long size() {
		// We don't know the size...
		return -1
	}

	@Override
	void close() throws IOException {
		// The stopped flag makes close take effect only once and makes hasNext return false from
		// then on.
		if (!this.stopped) {
			this.stopped = true
			IOUtils.closeQuietly(this.csvParser)
			IOUtils.closeQuietly(this.reader)
		}
	}
}
