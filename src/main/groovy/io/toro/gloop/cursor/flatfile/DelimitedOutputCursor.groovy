/*
 * Writes records as delimited text through a commons-csv printer built from the constructor's
 * delimiter, quote, escape, null-string, separator and charset settings. Each append call writes
 * the current model's properties as one record, then resets the current value to a fresh clone of
 * the model template. When writeHeader is set, the first append writes a header row of property
 * aliases before the first record. Nested model properties are skipped with a one-time warning.
 * Close must be called to flush and release the stream.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.AbstractOutputCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.StepUtils

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter
import org.apache.commons.csv.QuoteMode
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * An output cursor used to write delimited records, such as tab, pipe, comma
 * and etc. separated values.
 */
class DelimitedOutputCursor extends AbstractOutputCursor {

	private static Logger logger = LoggerFactory.getLogger(DelimitedOutputCursor.class)

	boolean writeHeader = false
	CSVPrinter csvPrinter

	/**
	 * Format settings handed to each property's getFormattedValue so values are formatted to match
	 * the output format.
	 */
	Map params

	DelimitedOutputCursor(OutputStream outputStream, String charSet, char delimiter, Character quoteCharacter, String quoteMode, 
		Character escapeCharacter, String nullString, 
		GloopModel referenceModel, String recordSeparator, boolean writeHeader, GloopExecutionContext context) {
		
		super(referenceModel, context)

		assert outputStream != null

		CSVFormat csvFormat = CSVFormat.DEFAULT.
						withDelimiter(delimiter).
						withQuote(quoteCharacter).
						withEscape(escapeCharacter).
						withNullString(nullString).
						withRecordSeparator(recordSeparator)

		params = ["delimiter":delimiter, "quoteCharacter":quoteCharacter,"quoteMode":quoteMode, 
						"escapeCharacter":escapeCharacter, "nullString":nullString, 
						"recordSeparator":recordSeparator]

		// Matching is exact and case-sensitive, so "minimal" or a null mode falls through to ALL.
		if('Minimal'.equals(quoteMode)) {
			csvFormat = csvFormat.withQuoteMode(QuoteMode.MINIMAL)
		} else if('Non-Numeric'.equals(quoteMode)) {
			csvFormat = csvFormat.withQuoteMode(QuoteMode.NON_NUMERIC)
		} else if('None'.equals(quoteMode)) {
			csvFormat = csvFormat.withQuoteMode(QuoteMode.NONE)
		} else {
			csvFormat = csvFormat.withQuoteMode(QuoteMode.ALL)
		}

		this.writeHeader = writeHeader

		if(charSet != null) {
			csvPrinter = new CSVPrinter(new OutputStreamWriter(outputStream, charSet), csvFormat)
		} else {
			csvPrinter = new CSVPrinter(new OutputStreamWriter(outputStream), csvFormat)
		}
	}

	
	@Override
	void append() {

		List values = new LinkedList()

		// The header is written only while size is still zero, so it appears once, before the
		// first record.
		if(size == 0 && writeHeader && currentValue != null) {
			currentValue.getGloopProperties().each { GloopObject gloopObject ->

				if(gloopObject instanceof GloopModel) {

					if(context != null) {
						AbstractGloopStep step = null
						context.warnOnce(null, logger, "flatFileContainsModel", "FlatFileOutputCursor can not write gloop model properties at"
							+ " ${(step = context.getStepFromStack()) != null ? step.fileAndLineNumber : null}")
					}
					// Returning from the each closure skips only this property; the rest of the
					// row is still collected.
					return null
				}

				String alias = gloopObject.alias

				// An output expression can rewrite the header text, and a 'csv' entry it leaves in
				// the binding takes precedence over the script's result.
				if(StringUtils.isNotBlank(gloopObject.getOutputExpression())) {
					def binding = ['val':alias, 'header':true, 'type':'txt', 'gloopObject':gloopObject]
					alias = StepUtils.eval(binding, gloopObject.getOutputExpression(), "${gloopObject.getPathName()}DelimitedFileOutputScript")

					if(binding.containsKey('csv')) {
						alias = binding['csv']
					}
				}

				values << alias
			}

			csvPrinter.printRecord(values)
			// The same list is reused for the data row, so the header values must be cleared
			// first.
			values.clear()
		}
		
		// Counts every append call, including ones where currentValue is null and no record is
		// written.
		this.size++

		if(currentValue != null) {
			currentValue.getGloopProperties().each { GloopObject gloopObject ->

				if(gloopObject instanceof GloopModel) {

					if(context != null) {
						AbstractGloopStep step = null
						context.warnOnce(null, logger, "flatFileContainsModel", "FlatFileOutputCursor can not write gloop model properties at "
							+ "${(step = context.getStepFromStack()) != null ? step.fileAndLineNumber : null}")
					}
					return null
				}

				values << (gloopObject.getFormattedValue('csv', params))
			}

			csvPrinter.printRecord(values)
		}

		// Gives the next append a blank record to fill.
		this.currentValue = modelTemplate.clone()
	}

	@Override
	void close() throws IOException {
		
		// The stopped flag keeps repeated close calls from closing the printer twice; closeQuietly
		// suppresses IOExceptions raised while closing.
		if(!stopped) {
			this.stopped = true
			IOUtils.closeQuietly(csvPrinter)
		}
	}
}
