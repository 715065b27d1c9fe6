/*
 * Collects gloop model records into an in-memory legacy Excel (.xls, HSSF) workbook, one row per
 * record, and writes that workbook to the output stream only on close. Each append writes the
 * current record, and on the very first call it can first write a header row of property aliases.
 * It then replaces the current record with a fresh clone of the model template. Nested model
 * properties are not written; they trigger a warning and leave their column empty. Because nothing
 * is written until close, the whole workbook stays in memory until then.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.AbstractOutputCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.StepUtils

import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.CreationHelper
import org.apache.poi.ss.usermodel.RichTextString
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ExcelOutputCursor extends AbstractOutputCursor {

    private static Logger logger = LoggerFactory.getLogger(ExcelOutputCursor)

    OutputStream outputStream
    boolean writeHeader = false
    Workbook workbook
    CreationHelper creationHelper
    Sheet sheet
    CellStyle dateStyle

    ExcelOutputCursor(final OutputStream outputStream, final GloopModel referenceModel,
                      final boolean writeHeader,
                      final GloopExecutionContext context) {
        super(referenceModel, context)
        assert outputStream != null
        this.outputStream = outputStream
        this.writeHeader = writeHeader
        // HSSF writes the binary .xls format, which limits each sheet to 65536 rows; this is why
        // append starts new sheets.
        workbook = new HSSFWorkbook()
        creationHelper = workbook.creationHelper
        // Date cells share one date-formatted style, so they read back as dates, not numbers.
        dateStyle = workbook.createCellStyle()
        dateStyle.dataFormat = creationHelper.createDataFormat().getFormat('yyyy-mm-dd hh:mm:ss')
    }

    @Override
    void append() {
        // start a new sheet every 65535 rows
        if (size % 65535 == 0) {
            // The sheet is null until the first append, and size 0 always passes this check, so a
            // sheet exists before any row is created.
            sheet = workbook.createSheet()
        }
        // The header row takes row 0 and increments size, so data rows start at index 1 on the
        // first sheet.
        if (size == 0 && writeHeader && currentValue != null) {
            Row row = sheet.createRow((int) size++)
            currentValue.gloopProperties.eachWithIndex {
                GloopObject gloopObject, int index ->
                    if (gloopObject instanceof GloopModel) {
                        if (context != null) {
                            // The column index is still consumed, so a model property leaves a
                            // blank cell at its position.
                            context.warnOnce(null, logger, "excelContainsModel", "FlatFileOutputCursor can not write gloop model properties at " + "${((AbstractGloopStep) context.stepFromStack)?.fileAndLineNumber}")
                        }
                    } else {
                        Cell cell = row.createCell(index)
                        String val = gloopObject.alias
                        if (StringUtils.isNotBlank(gloopObject.outputExpression)) {
                            // If the output expression sets "xls" in this binding, that value
                            // replaces the script's return value.
                            LinkedHashMap binding = [cell: cell, row: row, sheet: sheet, workbook: workbook, val: val, creationHelper: creationHelper,
                                                     type: "xls", gloopObject: gloopObject, header: true]
                            val = StepUtils.eval(binding, gloopObject.outputExpression, "${gloopObject.pathName}ExcelOutputScript")
                            if (binding.containsKey("xls")) {
                                val = binding["xls"]
                            }
                        }
                        cell.setCellValue(val)
                    }
            }
        }
        if (currentValue != null) {
            Row row = sheet.createRow((int) (size++ % 65535))
            currentValue.gloopProperties.eachWithIndex {
                GloopObject gloopObject, int index ->
                    if (gloopObject instanceof GloopModel) {
                        if (context != null) {
                            context.warnOnce(null, logger, "excelContainsModel", "FlatFileOutputCursor can not write gloop model properties at " + "${((AbstractGloopStep) context.stepFromStack)?.fileAndLineNumber}")
                        }
                    } else {
                        Cell cell = row.createCell(index)
                        LinkedHashMap binding = [cell: cell, row: row, sheet: sheet, workbook: workbook, creationHelper: creationHelper,
                                                 header: false]
                        // The binding lets the property's formatting write into the cell directly;
                        // a value stored under "xls" takes precedence over the returned one.
                        Object val = gloopObject.getFormattedValue("xls", binding)
                        if (binding.containsKey("xls")) {
                            val = binding["xls"]
                        }
                        // A null value leaves the created cell empty.
                        if (val != null) {
                            // Typed setters let Excel store booleans, dates and doubles natively;
                            // any other type is written as text, so an Integer 5 becomes the
                            // string "5".
                            if (val instanceof Boolean) {
                                cell.setCellValue((Boolean) val)
                            } else if (val instanceof Calendar) {
                                cell.setCellValue((Calendar) val)
                                cell.cellStyle = dateStyle
                            } else if (val instanceof Date) {
                                cell.setCellValue((Date) val)
                                cell.cellStyle = dateStyle
                            } else if (val instanceof Double) {
                                cell.setCellValue((Double) val)
                            } else if (val instanceof RichTextString) {
                                cell.setCellValue((RichTextString) val)
                            } else if (val instanceof String) {
                                cell.setCellValue((String) val)
                            } else if (val != null) {
                                cell.setCellValue(val.toString())
                            }
                        }
                    }
            }
        }
        // Each append ends with a fresh template clone, even when nothing was written, so the next
        // record never carries over the previous record's values.
        currentValue = (GloopModel) modelTemplate.clone()
    }

    @Override
    void close() throws IOException {
        // The stopped flag makes repeated close calls do nothing after the first one. An exception
        // from write or flush propagates after the workbook and the stream are closed, while
        // failures when closing them are swallowed.
        if (!stopped) {
            stopped = true
            try {
                workbook.write(outputStream)
                outputStream.flush()
            } finally {
                IOUtils.closeQuietly(workbook)
                IOUtils.closeQuietly(outputStream)
            }
        }
    }
}
