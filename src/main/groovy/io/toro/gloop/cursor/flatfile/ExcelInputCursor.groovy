/*
 * Reads an Excel workbook one row at a time through the cursor interface and turns each row into a
 * GloopModel. The constructor opens the workbook, picks the sheet, and sets up a formula evaluator
 * and a formatter. hasNext checks the shared row counter against the sheet's last row. nextRecord
 * reads the row at that counter, advances it and fills currentRow, which getValue returns. Without
 * a model template, fields are built from the cells present; with one, a clone of the template is
 * filled by column position.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.exception.GloopException
import io.toro.gloop.object.cursor.AbstractInputCursor
import io.toro.gloop.object.property.GloopBigDecimal
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.GloopString

import org.apache.commons.io.IOUtils
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.FormulaEvaluator
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.ss.usermodel.WorkbookFactory

class ExcelInputCursor extends AbstractInputCursor {

    boolean stopped = false

    GloopModel modelTemplate

    GloopModel currentRow

    GloopExecutionContext context

    int sheetNumber = 0
    int sheetIndex = 0
    int firstRow = 0

    int currentRowNumber = 0

    InputStream inputStream
    Workbook workbook
    Sheet sheet
    FormulaEvaluator evaluator
    DataFormatter formatter

    ExcelInputCursor(InputStream inputStream, int sheetPosition, int firstRow, GloopModel modelTemplate, GloopExecutionContext context) {
        this.inputStream = inputStream
        // firstRow is used as a 0-based row index without adjustment, so 1 skips row 0, such as a
        // header row.
        this.firstRow = firstRow
        // sheet positions are 1-based
        sheetPosition--
        currentRowNumber = firstRow
        this.modelTemplate = modelTemplate
        this.context = context
        workbook = WorkbookFactory.create inputStream
        // A position of 1 selects index 0, while 0 or any negative position starts at the first
        // sheet and leaves sheetNumber negative, so every sheet is read.
        if (sheetPosition >= 0) {
            sheetNumber = sheetPosition
            sheet = workbook.getSheetAt(sheetNumber)
        } else {
            sheetNumber = sheetPosition
            sheet = workbook.getSheetAt(0)
        }
        evaluator = workbook.getCreationHelper().createFormulaEvaluator()
        formatter = new DataFormatter(true)
    }

    @Override
    boolean hasNext() {
        if (stopped) return false
        // lastRowNum is a 0-based index, so a sheet whose last row index is 9 yields rows up to
        // and including index 9.
        if (currentRowNumber <= sheet.lastRowNum) {
            return true
        } else if (sheetNumber < 0 && sheetIndex != workbook.numberOfSheets - 1) {
            // When sheetNumber is negative, finishing a sheet moves to the next one and restarts
            // at firstRow. The recursive call passes over empty sheets until the last sheet is
            // reached.
            currentRowNumber = firstRow
            sheet = workbook.getSheetAt(++sheetIndex)
            return hasNext()
        }
        return false
    }

    @Override
    void nextRecord() {
        if (hasNext()) {
            // Reading the row and advancing the counter happen in one step, so each call consumes
            // exactly one row index.
            Row row = sheet.getRow(currentRowNumber++)
            if (modelTemplate == null) {
                GloopModel tempRow = new GloopModel("spreadsheetRow")
                // Iterating the row visits only cells that exist, so missing columns get no field,
                // and each name comes from the column index: a number 3.5 in column 2 becomes
                // BigDecimal field2. Blank cells become strings with no value, date-formatted
                // numbers become dates, and formulas become their evaluated result as text.
                row.each { Cell cell ->
                    if (cell == null || cell.cellTypeEnum == CellType.BLANK) tempRow.addChild(new GloopString("field${cell.columnIndex}"))
                    else if (cell.cellTypeEnum == CellType.NUMERIC) {
                        if (DateUtil.isCellDateFormatted(cell)) tempRow.addChild(new GloopDate("field${cell.columnIndex}", cell.dateCellValue))
                        else tempRow.addChild(new GloopBigDecimal("field${cell.columnIndex}", cell.numericCellValue))
                    } else if (cell.cellTypeEnum != CellType.FORMULA)
                        tempRow.addChild(new GloopString("field${cell.columnIndex}", formatter.formatCellValue(cell)))
                    else
                        tempRow.addChild(new GloopString("field${cell.columnIndex}", formatter.formatCellValue(cell, evaluator)))
                }
                currentRow = tempRow
            } else {
                currentRow = (GloopModel) modelTemplate.clone()
                // Template properties are matched to cells by position, and lastCellNum is one
                // past the last cell index. With a four-property template and lastCellNum 2,
                // properties 2 and 3 are set to null, as are all properties of a missing row.
                currentRow.gloopProperties.eachWithIndex { GloopObject gs, int i ->
                    if (row != null && i < row.lastCellNum) {
                        Cell cell = row.getCell i
                        if (cell == null || cell.cellTypeEnum == CellType.BLANK) gs.value = null
                        else if (cell.cellTypeEnum == CellType.NUMERIC) {
                            if (DateUtil.isCellDateFormatted(cell)) gs.value = cell.dateCellValue
                            else gs.value = cell.numericCellValue
                        } else if (cell.cellTypeEnum != CellType.FORMULA)
                            gs.value = formatter.formatCellValue(cell)
                        else
                            gs.value = formatter.formatCellValue(cell, evaluator)
                    } else gs.value = null
                }
            }
        }
    }

    @Override
    Object getValue() { return currentRow }

    @Override
    void setValue(Object value) {
        // Only a GloopModel can become the current row; any other value raises a GloopException
        // carrying the execution context.
        if (!(value instanceof GloopModel))
            throw new GloopException(context, "${this.class.name} only accepts gloop models as the value")
        currentRow = (GloopModel) value
    }

    @Override
    void append() {}

    @Override
    long size() {
        // The count includes rows before firstRow, so lastRowNum 9 reports 10; a negative
        // sheetNumber reports -1.
        if (sheetNumber >= 0) return sheet.lastRowNum + 1
        return -1
    }

    @Override
    void close() throws IOException {
        // The stopped flag makes repeated close calls do nothing and makes hasNext return false
        // afterwards.
        if (!stopped) {
            stopped = true
            IOUtils.closeQuietly workbook
            IOUtils.closeQuietly inputStream
        }
    }
}
