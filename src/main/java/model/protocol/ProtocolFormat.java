/*
 * Builds iText PDF table cells styled for the report layout: borderless wrappers for phrases,
 * nested tables, paragraphs and images, plus an underlined cell and spacer cells. The composite
 * builders nest a one- or two-column PdfPTable inside a borderless cell, so a caller adds the
 * result to its own table as a single cell. The Helvetica fonts are static constants shared within
 * the package.
 */
package model.protocol;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

public class ProtocolFormat {
	static final Font MINI = new Font(Font.FontFamily.HELVETICA, 7f);
	static final Font SMALL = new Font(Font.FontFamily.HELVETICA, 8f);
	static final Font STANDARD = new Font(Font.FontFamily.HELVETICA, 9f);
	static final Font STANDARD_BOLD = new Font(Font.FontFamily.HELVETICA, 9f, Font.BOLD);
	static final Font LEVEL2 = new Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD);
	static final Font LEVEL1 = new Font(Font.FontFamily.HELVETICA, 16f, Font.BOLD);
	
	public ProtocolFormat() {
		
	}
	
	/**
	 * Left, right and top borders are disabled and only the bottom border stays, at the given
	 * width, so the phrase appears underlined.
	 */
	public PdfPCell getCellUnderlined(Phrase string, float width) {
		PdfPCell cell0 = new PdfPCell();
		cell0.setBorderWidth(width);
		cell0.disableBorderSide(Rectangle.LEFT);
		cell0.disableBorderSide(Rectangle.RIGHT);
		cell0.disableBorderSide(Rectangle.TOP);
		cell0.setPhrase(string);
		return cell0;		
	}
	
	public PdfPCell getBorderlessCell() {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}
	
	public PdfPCell getBorderlessCell(Phrase string) {
		PdfPCell cell = new PdfPCell(string);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}
	
	public PdfPCell getBorderlessCell(PdfPTable table) {
		PdfPCell cell = new PdfPCell(table);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}
	
	/**
	 * Unlike the other overloads, this one adds the paragraph with addElement, so the paragraph
	 * keeps its own formatting. It also adds 10 points of padding above and below.
	 */
	public PdfPCell getBorderlessCell(Paragraph paragraph) {
		PdfPCell cell0 = new PdfPCell();
		cell0.setBorder(Rectangle.NO_BORDER);
		cell0.addElement(paragraph);
		cell0.setPaddingBottom(10f);
		cell0.setPaddingTop(10f);
		return cell0;
	}
	
	public PdfPCell getBorderlessCell(Image image) {
		PdfPCell cell = new PdfPCell(image);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}
	
	/**
	 * The cell is empty, so its height comes from the bottom padding alone; for example, size 20
	 * gives a blank row about 20 points high.
	 */
	public PdfPCell getSpacerCell(float size) {
		PdfPCell spacerCell = getBorderlessCell();
		spacerCell.setPaddingBottom(size);
		return spacerCell;
	}

	
	/**
	 * Puts a LEVEL2 headline above contentCell in a one-column table, then wraps that table so it
	 * spans span columns of the caller's table, with top points of padding. contentCell keeps
	 * whatever borders it already has.
	 */
	public PdfPCell getReportCell(String headline, int span, float top, PdfPCell contentCell) {
		PdfPTable auxTable = new PdfPTable(1);
		auxTable.addCell(getBorderlessCell(new Phrase(headline, LEVEL2)));
		auxTable.addCell(contentCell);
		PdfPCell cell0 = getBorderlessCell(auxTable);
		cell0.setPaddingTop(top);
		cell0.setColspan(span);
		return cell0;
	}

	/**
	 * The relative widths 10:1 give the text about 91% of the row, so the top border drawn over it
	 * stops short of the right edge. The leading argument is not used.
	 */
	public PdfPCell getEntryField(String text, float leading, Font font) throws DocumentException{
		PdfPTable auxTable = new PdfPTable(2);
		int[] entryFieldWidth1 = {10, 1};
		auxTable.setWidths(entryFieldWidth1);
		PdfPCell entry = getBorderlessCell(new Phrase(text, font));
		entry.enableBorderSide(Rectangle.TOP);
		auxTable.addCell(entry);
		PdfPCell entryDummy = getBorderlessCell();
		auxTable.addCell(entryDummy);
		PdfPCell invisibleEntry = getBorderlessCell(auxTable);
		return invisibleEntry;
	}
}
