package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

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

/**
 * Builds an HSSF (.xls) workbook one sheet, row and cell at a time, with a cursor of row and
 * column; a sheet must exist before a row and a row before a cell, or
 * UnsupportedOperationException is thrown.
 */
public class ExcelFormBuilder {
	
	private static final String DATE_FORMAT = "MMMM d, yyyy / h:mm:ss AM/PM";
	
	private final Workbook workbook = new HSSFWorkbook();
		
	/** Defines the default header style.  Used as a singleton.  See getDefaultHeaderStyle() and setDefaultHeaderStyle(CellStyle)	 */
	private CellStyle defaultHeaderStyle = null;
	
	/** Defines the default label style.  Used as a singleton.  See getDefaultLabelStyle() and setDefaultLabelStyle(CellStyle)	 */
	private CellStyle defaultLabelStyle = null;
	
	/** Defines the default cell style.  Used as a singleton.  See getDefaultCellStyle() and setDefaultCellStyle(CellStyle)	 */
	private CellStyle defaultCellStyle = null;
	
	/** The current sheet being built */
	private Sheet currentSheet;	
	
	/** The current row being built */
	private Row currentRow;
	
	/** The index of the row being built */
	private int row = -1;
	
	/** The index of the current column in the row being built */
	private int col = -1;
	
	
	/* ************************************************************************
	 * Public interface
	 ***************************************************************************/
	
	/**
	 * Returns the row number of the current row
	 */
	public int getCurrentRow() {
		return row;
	}
	
	/**
	 * Returns the cell number of the current cell
	 */
	public int getCurrentCol() {
		return col;
	}
	
	
	/**
	 * Adds a new sheet and makes it the current one.
	 * 
	 * @param title the sheet title
	 */
	public Sheet addSheet(String title) {
		// Switching sheets resets the row cursor; the column is reset by the next row() call, so
		// cells cannot be added until then.
		currentSheet = workbook.createSheet(title);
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
		// The column index is pre-incremented, so after row() sets it to -1 the first cell lands
		// in column 0.
		final Cell cell = currentRow.createCell(++col);
		
		cell.setCellStyle(cellStyle);
		
		// Tags are removed from the header text before it is stored; a null header throws
		// NullPointerException.
		header = stipHtml(header); 
		
		cell.setCellValue(header);
		
		return cell;
	}

	/**
	 * Adds a label that spans spanx columns by merging cells to the right and advancing the cursor
	 * past them; with spanx 3 and the label in column 2, columns 2 to 4 are merged and the next
	 * cell goes to column 5.
	 */
	public Cell addLabel(String label, int spanx) {
		final Cell cell = addLabel(label, getDefaultLabelStyle());
		
		// After the decrement spanx is the count of extra columns; spanx 1 merges a single cell,
		// and 0 or less gives a range ending before its start.
		spanx--;
		
		currentSheet.addMergedRegion(new CellRangeAddress(row, row, col, col + spanx));
		
		col += spanx;
		
		return cell;
	}
	
	
	/**
	 * Same spanning as addLabel(String, int), but the text keeps its own ending with no colon
	 * added.
	 */
	public Cell addLabelForResources(String label, int spanx) {
		final Cell cell = addLabelForResources(label, getDefaultLabelStyle());
		
		spanx--;
		
		currentSheet.addMergedRegion(new CellRangeAddress(row, row, col, col + spanx));
		
		col += spanx;
		
		return cell;
	}
	
	public Cell addLabel(String label) {
		return addLabel(label, getDefaultLabelStyle());
	}
	
	
	public Cell addLabel(String label, CellStyle cellStyle) {
		if (currentRow == null) {
			throw new UnsupportedOperationException("Cannot add header before creating a row");
		}
		final Cell cell = currentRow.createCell(++col);
		
		cell.setCellStyle(cellStyle);		
		label = stipHtml(label);
		// A colon is appended only when absent, so "Name" and "Name:" both end up as "Name:".
		if (!label.endsWith(":")) {
			label += ":";
		}
		
		cell.setCellValue(label);
		
		return cell;
	}
	
	public Cell addLabelForResources(String label, CellStyle cellStyle) {
		if (currentRow == null) {
			throw new UnsupportedOperationException("Cannot add header before creating a row");
		}
		final Cell cell = currentRow.createCell(++col);
		
		cell.setCellStyle(cellStyle);		
		label = stipHtml(label);
		
		cell.setCellValue(label);
		
		return cell;
	}
	
	
	/**
	 * Add a {@link Boolean} to the current row, cell.
	 * 
	 * @param value the {@link Boolean}
	 * @return the {@link Cell}
	 */
	public Cell add(Boolean value) {
		return add(value, getDefaultCellStyle());
	}

	
	/**
	 * Add a {@link Calendar} to the current row, cell.
	 * 
	 * @param value the {@link Calendar}
	 * @return the {@link Cell}
	 */
	public Cell add(Calendar value) {
		return add(value, getDefaultCellStyle());
	}
	
	
	/**
	 * Add a {@link Date} to the current row, cell.
	 * 
	 * @param value the {@link Date}
	 * @return the {@link Cell}
	 */
	public Cell add(Date value) {
		return add(value, getDefaultCellStyle());
	}
	
	
	/**
	 * Add a {@link Double} to the current row, cell.
	 * 
	 * @param value the {@link Double}
	 * @return the {@link Cell}
	 */
	public Cell add(Double value) {
		return add(value, getDefaultCellStyle());
	}
	
	
	/**
	 * Add a {@link RichTextString} to the current row, cell.
	 * 
	 * @param value the {@link RichTextString}
	 * @return the {@link Cell}
	 */
	public Cell add(RichTextString value) {
		return add(value, getDefaultCellStyle());
	}
	
	
	/**
	 * Add a {@link String} to the current row, cell.
	 * 
	 * @param value the {@link String}
	 * @return the {@link Cell}
	 */
	public Cell add(String value) {
		return add(value, getDefaultCellStyle());
	}
	

	/**
	 * Add an {@link Object}, as its string value, to the current row, cell.
	 * 
	 * @param value the {@link Object}
	 * @return the {@link Cell}
	 */
	public Cell add(Object value) {
		return add(value, getDefaultCellStyle());
	}

	
	/**
	 * Add a {@link Boolean} to the current row, cell.
	 * 
	 * @param value the {@link Boolean}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(Boolean value, CellStyle cellStyle) {
		final Cell cell = createCell(cellStyle);
		
		cell.setCellValue(value);
		
		return cell;
	}
	
	
	/**
	 * Add a {@link Calendar} to the current row, cell.
	 * 
	 * @param value the {@link Calendar}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(Calendar value, CellStyle cellStyle) {
		
		final CreationHelper createHelper = workbook.getCreationHelper();
	    
		// The date format is set on a copy of the passed style, so the default cell style, which
		// every other default add shares, keeps its own format.
		final CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.cloneStyleFrom(cellStyle);
		dateStyle.setDataFormat(createHelper.createDataFormat().getFormat(DATE_FORMAT));

	    final Cell cell = createCell(dateStyle);
	    
	    cell.setCellValue(value);

	    return cell;
	}
	
	
	/**
	 * Add a {@link Date} to the current row, cell.
	 * 
	 * @param value the {@link Date}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(Date value, CellStyle cellStyle) {
		final CreationHelper createHelper = workbook.getCreationHelper();
	    
		// As with Calendar, the date format is set on a copy of the shared style.
		final CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.cloneStyleFrom(cellStyle);
		dateStyle.setDataFormat(createHelper.createDataFormat().getFormat(DATE_FORMAT));

	    final Cell cell = createCell(dateStyle);
	    
	    cell.setCellValue(value);

	    return cell;
	}
	
	
	/**
	 * Add a {@link Double} to the current row, cell.
	 * 
	 * @param value the {@link Double}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(Double value, CellStyle cellStyle) {
		final Cell cell = createCell(cellStyle);
		
		cell.setCellValue(value);
		
		return cell;
	}
	
	
	/**
	 * Add a {@link RichTextString} to the current row, cell.
	 * 
	 * @param value the {@link RichTextString}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(RichTextString value, CellStyle cellStyle) {
		final Cell cell = createCell(cellStyle);
		
		cell.setCellValue(value);
		
		return cell;
	}

	
	/**
	 * Add a {@link String} to the current row, cell.
	 * 
	 * @param value the {@link String}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(String value, CellStyle cellStyle) {
		final Cell cell = createCell(cellStyle);
		
		cell.setCellValue(stipHtml(value));
		
		return cell;
	}
	

	/**
	 * Add an {@link Object}, as its string value, to the current row, cell.
	 * 
	 * @param value the {@link Object}
	 * @param cellStyle the {@link CellStyle}
	 * @return the {@link Cell}
	 */
	public Cell add(Object value, CellStyle cellStyle) {
		// A null value becomes the text "null" rather than an empty cell.
		return add(String.valueOf(value), cellStyle);
	}
	
	private Cell createCell(CellStyle cellStyle) {
		if (currentRow == null) {
			throw new UnsupportedOperationException("Cannot add cell before creating a row");
		}
		final Cell cell = currentRow.createCell(++col);
		
		cell.setCellStyle(cellStyle);
		
		return cell;
	}
	
	/**
	 * Create a new row 
	 */
	public void row() {
		if (currentSheet == null) {
			throw new UnsupportedOperationException("Cannot add row before creating a sheet");
		}

		// Each row is created at the next index, so rows are always consecutive from 0 on a fresh
		// sheet.
		currentRow = currentSheet.createRow(++row);
		col = -1;
	}
	
	
	/**
	 * Creates the default header style.  If desired, a new style can be passed to setDefaultHeaderStyle(CellStyle)
	 * and it will be used as the default header style
	 * 
	 * @return the default header style
	 */
	public CellStyle createDefaultHeaderStyle() {
		final CellStyle style = workbook.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_LEFT);
		style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		final Font f = workbook.createFont();
		f.setBoldweight(Font.BOLDWEIGHT_BOLD);
		f.setUnderline(Font.U_SINGLE);
		style.setFont(f);
		
		return style; 
	}
	
	
	private CellStyle getDefaultHeaderStyle() {
		// Created lazily once per builder and then reused, so all headers share one style object
		// in the workbook.
		if (defaultHeaderStyle  == null) {
			defaultHeaderStyle = createDefaultHeaderStyle();
		}
		
		return defaultHeaderStyle;
	}
	
	
	public void setDefaultHeaderStyle(CellStyle headerStyle) {
		defaultHeaderStyle = headerStyle;
	}
	
	
	
	/**
	 * Creates the default label style.  If desired, a new style can be passed to setDefaultLabelStyle(CellStyle)
	 * and it will be used as the default label style
	 * 
	 * @return the default label style
	 */
	public CellStyle createDefaultLabelStyle() {
		final CellStyle style = workbook.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_LEFT);
		style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		final Font f = workbook.createFont();
		f.setBoldweight(Font.BOLDWEIGHT_BOLD);
		style.setFont(f);
		
		return style; 
	}
	
	
	public CellStyle getDefaultLabelStyle() {
		if (defaultLabelStyle  == null) {
			defaultLabelStyle = createDefaultLabelStyle();
		}
		
		return defaultLabelStyle;
	}
	
	
	public void setDefaultLabelStyle(CellStyle headerStyle) {
		defaultLabelStyle = headerStyle;
	}
	
	
	/**
	 * Creates the default cellstyle.  If desired, a new style can be passed to setDefaultCellStyle(CellStyle)
	 * and it will be used as the default cell style
	 * 
	 * @return the default cell style
	 */
	public CellStyle createDefaultCellStyle() {
		final CellStyle Style = workbook.createCellStyle();
		Style.setAlignment(CellStyle.ALIGN_LEFT);
		Style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		Style.setWrapText(true);
		
		return Style; 
	}
	
	
	private CellStyle getDefaultCellStyle() {
		if (defaultCellStyle  == null) {
			defaultCellStyle = createDefaultCellStyle();
		}
		
		return defaultCellStyle;
	}
	

	/**
	 * Allows setting the default cell style.
	 * 
	 * @param cellStyle the style used by default
	 */
	public void setDefaultCellStyle(CellStyle cellStyle) {
		defaultCellStyle = cellStyle;
	}
	

	/**
	 * Automatically sizes the columns to fit the data 
	 * 
	 * @param autoSize whether merged cells are taken into account when sizing the columns
	 */
	public void autoSizeColumns(boolean autoSize) {
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			final Sheet sheet = workbook.getSheetAt(i);
			// Rows that were never created come back null and are skipped.
			for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
				final Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				// getLastCellNum is one past the last cell index, hence the strict less-than.
				for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
					sheet.autoSizeColumn(c, autoSize);
				}
			}
		}
	}
	
	public Workbook getWorkbook() {
		return workbook;
	}
	
	/* ************************************************************************
	 * Helper methods
	 ***************************************************************************/
	private String stipHtml(String input) {
		// The non-greedy pattern removes each tag with no whitespace inside it, so "<b>x</b>"
		// becomes "x", while a tag with attributes such as "<font size=2>" is left in place.
		return input.replaceAll("<\\S*?>", "");
	}

}
