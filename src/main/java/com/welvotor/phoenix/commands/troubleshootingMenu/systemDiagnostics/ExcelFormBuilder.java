/*
 * Builds a legacy .xls (HSSF) workbook cell by cell through a cursor that only moves forward.
 * addSheet starts a sheet. row() moves to the next row and resets the column, and each header,
 * label or add call creates the cell to the right of the previous one. Calls must come in order: a
 * sheet before any row, and a row before any cell, or an UnsupportedOperationException is thrown.
 * Each default style is created lazily, once per builder, and shared by every cell that uses it.
 * autoSizeColumns and getWorkbook finish the job once the sheets are filled.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

@SuppressWarnings({"MagicConstant", "unused"})
public class ExcelFormBuilder {
    // Excel number-format pattern for the date overloads; "AM/PM" selects a 12-hour clock in Excel
    // syntax.
    private static final String DATE_FORMAT = "MMMM d, yyyy / h:mm:ss AM/PM";

    private final Workbook workbook = new HSSFWorkbook();
    private CellStyle defaultHeaderStyle = null;
    private CellStyle defaultLabelStyle = null;
    private CellStyle defaultCellStyle = null;
    private Sheet currentSheet;
    private Row currentRow;
    // Zero-based indices of the last created row and cell, where -1 means none yet, so the
    // pre-increments in row() and the cell methods put the first row and first cell at index 0.
    private int row = -1, col = -1;

    // Returns -1 until row() has been called on the current sheet.
    public int getCurrentRow() {
        return row;
    }

    // Returns -1 right after row(), until a cell is added.
    public int getCurrentCol() {

        return col;
    }

    public Sheet addSheet(String title) {
        currentSheet = workbook.createSheet(title);
        // Clearing the row forces a row() call on the new sheet before any cell, so cells cannot
        // land on the previous sheet's row; the row index restarts so the first row is 0.
        currentRow = null;
        row = -1;
        return currentSheet;
    }

    public Cell addHeader(String header) {
        return addHeader(header, getDefaultHeaderStyle());
    }

    public Cell addHeader(String header, CellStyle cellStyle) {
        if (currentRow == null) {
            throw new UnsupportedOperationException("Cannot add header before creating a row");
        }
        // The header takes the next free column: the first header after row() goes to column 0.
        Cell cell = currentRow.createCell(++col);
        cell.setCellStyle(cellStyle);
        header = stipHtml(header);
        cell.setCellValue(header);
        return cell;

    }

    // Adds a label and merges it across spanx columns. Example: with col at 1 and spanx 3, the
    // label lands in column 2, columns 2 to 4 are merged, and col becomes 4, so the next cell goes
    // to column 5. A spanx of 1 leaves a single-cell region.
    public Cell addLabel(String label, int spanx) {
        Cell cell = addLabel(label, getDefaultLabelStyle());
        spanx--;
        // Uses the row and column of the cell just created, so this must stay after the addLabel
        // call.
        currentSheet.addMergedRegion(new CellRangeAddress(this.row, this.row, this.col, this.col + spanx));
        this.col += spanx;
        return cell;
    }

    public Cell addLabel(String label) {
        return addLabel(label, getDefaultLabelStyle());
    }

    public Cell addLabel(String label, CellStyle cellStyle) {
        if (currentRow == null) {
            throw new UnsupportedOperationException("Cannot add header before creating a row");
        }
        Cell cell = currentRow.createCell(++col);
        cell.setCellStyle(cellStyle);
        label = stipHtml(label);
        // "Name" becomes "Name:", while "Name:" stays unchanged.
        if (!label.endsWith(":"))
            label = label + ":";
        cell.setCellValue(label);
        return cell;

    }

    /**
     * use default cell style
     */

    public Cell add(Boolean value) {
        return add(value, getDefaultCellStyle());
    }

    public Cell add(Calendar value) {
        return add(value, getDefaultCellStyle());
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(Date value) {
        return add(value, getDefaultCellStyle());
    }

    public Cell add(Double value) {
        return add(value, getDefaultCellStyle());
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(RichTextString value) {
        return add(value, getDefaultCellStyle());
    }

    public Cell add(String value) {
        return add(value, getDefaultCellStyle());
    }

    // Chosen only when the static type matches none of the specific overloads above; the value is
    // then written as its string form.
    public Cell add(Object value) {
        return add(value, getDefaultCellStyle());
    }

    /**
     * Supplied cell style
     */

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(Boolean value, CellStyle cellStyle) {
        Cell cell = createCell(cellStyle);
        cell.setCellValue(value);
        return cell;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(Calendar value, CellStyle cellStyle) {
        CreationHelper createHelper = workbook.getCreationHelper();
        // Sets the date format on a copy of the style passed in, so other cells sharing that style
        // keep their own format.
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.cloneStyleFrom(cellStyle);
        // getFormat returns the workbook's index for this pattern and adds the pattern to the
        // workbook if it is not there yet.
        dateStyle.setDataFormat(createHelper.createDataFormat().getFormat(DATE_FORMAT));
        Cell cell = createCell(dateStyle);
        cell.setCellValue(value);
        return cell;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(Date value, CellStyle cellStyle) {
        CreationHelper createHelper = workbook.getCreationHelper();
        // Same as the Calendar overload: the data format is set on a copy of the supplied style.
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.cloneStyleFrom(cellStyle);
        dateStyle.setDataFormat(createHelper.createDataFormat().getFormat(DATE_FORMAT));
        Cell cell = createCell(dateStyle);
        cell.setCellValue(value);
        return cell;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(Double value, CellStyle cellStyle) {
        Cell cell = createCell(cellStyle);
        cell.setCellValue(value);
        return cell;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(RichTextString value, CellStyle cellStyle) {
        Cell cell = createCell(cellStyle);
        // Unlike the String overload, rich text is written as given, without HTML stripping.
        cell.setCellValue(value);
        return cell;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Cell add(String value, CellStyle cellStyle) {
        Cell cell = createCell(cellStyle);
        // Tags are removed before writing, so "<b>OK</b>" is stored as "OK".
        cell.setCellValue(stipHtml(value));
        return cell;
    }

    public Cell add(Object value, CellStyle cellStyle) {
        // String.valueOf turns a null into the text "null" and anything else into its toString
        // result.
        return add(String.valueOf(value), cellStyle);
    }

    // Shared by every add overload: checks that a row exists, moves the column cursor one step and
    // applies the style.
    private Cell createCell(CellStyle cellStyle) {
        if (currentRow == null) {
            throw new UnsupportedOperationException("Cannot add cell before creating a row");
        }
        Cell cell = currentRow.createCell(++col);
        cell.setCellStyle(cellStyle);
        return cell;
    }

    public void row() {
        if (currentSheet == null) {
            throw new UnsupportedOperationException("Cannot add row before creating a sheet");
        }
        // The first call on a sheet creates row 0; each call resets col so the row's first cell
        // goes to column 0.
        currentRow = currentSheet.createRow(++row);
        col = -1;
    }

    @SuppressWarnings("WeakerAccess")
    public CellStyle createDefaultHeaderStyle() {
        // Each call adds a new style and font to the workbook; getDefaultHeaderStyle caches one so
        // repeated headers share it.
        CellStyle style = workbook.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        Font font = workbook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        font.setUnderline(Font.U_SINGLE);
        style.setFont(font);
        return style;
    }

    private CellStyle getDefaultHeaderStyle() {
        if (defaultHeaderStyle == null) {
            defaultHeaderStyle = createDefaultHeaderStyle();
        }
        return defaultHeaderStyle;
    }


    // Setting null makes the next header call create a fresh default style.
    public void setDefaultHeaderStyle(CellStyle headerStyle) {
        this.defaultHeaderStyle = headerStyle;
    }

    @SuppressWarnings("WeakerAccess")
    public CellStyle createDefaultLabelStyle() {
        CellStyle style = workbook.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        Font font = workbook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;

    }

    private CellStyle getDefaultLabelStyle() {
        if (defaultLabelStyle == null) {
            defaultLabelStyle = createDefaultLabelStyle();
        }
        return defaultLabelStyle;
    }

    public void setDefaultLabelStyle(CellStyle headerStyle) {
        this.defaultLabelStyle = headerStyle;
    }

    @SuppressWarnings("WeakerAccess")
    public CellStyle createDefaultCellStyle() {
        CellStyle style = workbook.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        // Wrapping lets long values break onto several lines in the cell instead of running into
        // neighbouring columns.
        style.setWrapText(true);
        return style;
    }

    private CellStyle getDefaultCellStyle() {
        if (defaultCellStyle == null) {
            defaultCellStyle = createDefaultCellStyle();
        }
        return defaultCellStyle;
    }

    public void setDefaultCellStyle(CellStyle cellStyle) {
        this.defaultCellStyle = cellStyle;
    }

    // Sizes every column used by any row on every sheet, so it belongs after all cells are added.
    // A column is resized once for each row that has a cell in it.
    public void autoSizeColumns(boolean useMergedCells) {
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet sheet = workbook.getSheetAt(i);
            for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                // getLastCellNum is one past the last cell, hence the strict bound; a row with no
                // cells gives -1 for both ends and the loop is skipped.
                for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
                    sheet.autoSizeColumn(c, useMergedCells);
                }
            }
        }
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    private String stipHtml(String input) {
        // Removes only tags that contain no whitespace: "<br/>" goes, but "<font color=red>"
        // stays, because the pattern allows no spaces.
        return input.replaceAll("<\\S*?>", "");
    }
}
