/*
 * Builds a one-page PDF shipping label for a device identified by its serial number, writes it
 * into a per-serial protocol directory and asks the Windows shell to open it. build lays out a
 * borderless three-column table holding a logo, sender lines, a model line, captions and a Code
 * 128 barcode of the serial. Read-only form fields with a substitution Unicode font are stamped at
 * fixed page coordinates beside the English captions. The model line depends on the characters at
 * index 10–12 of the serial and on the device type held by the shared ScanController instance.
 * getDateTime, getDate and getTime supply the timestamp in the file name.
 */
package model.protocol;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import model.Logging;
import model.Path;
import model.UserAdministration;
import model.rpc.device.ScanController;

public class PrintLabel 
{
	/**
	 * Resolved through the class loader, so the image must be on the classpath, not in the working
	 * directory; if loading fails, the last catch block of build handles it.
	 */
	private static final String LOGO_COMPANY = "data/images/rowe_logo.png";
	
	/**
	 * Reassigned on every build call; no other method reads it.
	 */
	private Image image;
	
	/**
	 * Test method to create a job.
	 */
	public static void main( String[] args ) 
	{
		PrintLabel label = new PrintLabel ();
		UserAdministration.getInstance().testDomainAccess();
		
		// In this serial the characters at index 10–12 are "231", so the run takes the 600 branch;
		// the empty postfix leaves the calibration suffix blank.
		label.build ( "RM30000150231000790764", "" );
	}

	public PrintLabel () 
	{
		
	}

	/**
	 * Creates the mail label PDF for the given serial number and opens it.
	 * 
	 * @return true if the label was created
	 */
	public boolean build( String modelName, String postfixCalibrationType )
	{
		// The output directory is the protocol path joined with the serial. It must already exist,
		// otherwise FileOutputStream throws FileNotFoundException and build returns false.
		String pathProtocol = Path.ACCEPTANCE_PROTOCOL.concat( modelName );
		// Yields "<serial>_acceptance_maillabel_dd_MM_yyyy__HH_mm.pdf". Two builds in the same
		// minute get the same name, and FileOutputStream overwrites the earlier file.
		String fileName = modelName.concat ( "_" ).concat ( "acceptance" ).concat ( "_" ).concat ( "maillabel" ).concat ( "_" ).concat ( getDateTime () ).concat ( ".pdf" );

		Logging.getLogger().debug ( "create job: " + modelName );
			
		// The page is 400 by 280 points, and the zero margins let the 100% table span the full
		// page width.
		Rectangle mail = new Rectangle ( 400,280 );
		mail.setBackgroundColor( BaseColor.WHITE );
		Document document = new Document ( mail, 0, 0, 0, 0 );
		
		try 	
		{
			String fname = pathProtocol.concat ( "/" ).concat ( fileName );
			
			Logging.getLogger().debug ( fname );
			PdfWriter writer = PdfWriter.getInstance ( document, new FileOutputStream ( fname ) );
	        document.addTitle ( "Example Scan 600 Versandaufkleber" );
		   	document.open ();	
		   	// The direct content is used only to render the barcode image further down.
		   	PdfContentByte cb = writer.getDirectContent ();
	        
		    // general parameters
		    PdfPTable table = new PdfPTable ( 3 );
            table.setWidthPercentage ( 100.0f );
            // The relative widths 5:4:6 of 400 points give columns of about 133, 107 and 160
            // points.
            table.setWidths ( new int [] { 5, 4, 6 } );

            PdfPCell cell;
		    // A small spacer spanning all columns that sits above the logo and text rows.
		    cell = new PdfPCell ( new Paragraph ( " ", new Font ( Font.FontFamily.HELVETICA, 4 ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
		    cell.setColspan ( 3 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );

		    // logo
		    image = Image.getInstance ( getClass().getClassLoader().getResource ( LOGO_COMPANY ) );
		    image.scaleToFit ( 85f, 85f );
		    cell = new PdfPCell ( image );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
		    cell.setVerticalAlignment ( Element.ALIGN_MIDDLE );
		    cell.setColspan ( 1 );
		    cell.setRowspan ( 3 );
		    cell.setPaddingTop ( 0f );
		    cell.setPaddingBottom ( 0f );
		    table.addCell ( cell );

		    // company
		    cell = new PdfPCell ( new Paragraph ( "Example Imaging GmbH", new Font ( Font.FontFamily.HELVETICA, 22, Font.BOLD ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
            cell.setColspan ( 3 );
            cell.setRowspan ( 1 );
            table.addCell ( cell );

            // address of company
            cell = new PdfPCell ( new Paragraph ( "D-00000 Exampletown", new Font ( Font.FontFamily.HELVETICA, 14, Font.BOLD ) ) );
            cell.setBorder ( Rectangle.NO_BORDER );
            cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
            cell.setColspan ( 3 );
            cell.setRowspan ( 1 );
            table.addCell ( cell );

            // website of company
            cell = new PdfPCell ( new Paragraph ( "www.imaging.example", new Font ( Font.FontFamily.HELVETICA, 14, Font.BOLD ) ) );
            cell.setBorder ( Rectangle.NO_BORDER );
            cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
            cell.setColspan ( 3 );
            cell.setRowspan ( 1 );
            table.addCell ( cell );

            // formatting
		    cell = new PdfPCell ( new Paragraph ( " ", new Font ( Font.FontFamily.HELVETICA, 35 ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setPadding ( 1f );
		    cell.setColspan ( 3 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );
		    
		    cell = new PdfPCell ( new Paragraph ( " Model      :", new Font ( Font.FontFamily.HELVETICA, 24, Font.BOLD ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setColspan ( 3 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );
		    
		    
		    // The rectangle is in absolute page coordinates with the origin at bottom left,
		    // independent of the table flow. If font sizes or row order above change, these
		    // positions must be moved by hand to stay beside their captions.
		    TextField descriptionModel = new TextField( writer, new Rectangle( 81, 205, 121, 101), "descriptionModel" );		         
	        descriptionModel.setOptions( TextField.READ_ONLY);
	        // Loads and embeds a Unicode font from a fixed Windows path. If the file is absent,
	        // createFont throws and the general handler makes build return false.
	        BaseFont unicodeFont = BaseFont.createFont("c:/windows/fonts/ARIALUNI.TTF", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);	       
	        descriptionModel.setExtensionFont( BaseFont.createFont() );
	        // The same one-entry list is reused by all four fields. Characters that the default
	        // extension font cannot show fall back to this font.
	        ArrayList<BaseFont> fonts = new ArrayList<BaseFont>();
	        fonts.add (unicodeFont);
	        descriptionModel.setSubstitutionFonts( fonts );	        
	        descriptionModel.setText( "型号" );
	        writer.addAnnotation( descriptionModel.getTextField() );
		    
	        // The type comes from the shared controller instance. Only ZOLL_60 switches the size
	        // to 60 inches; any other type keeps 44.
	        ScanController.Type type = ScanController.getInstance().getType();
	        String sizeMachine = "44\"";
	        if( type == ScanController.Type.ZOLL_60 ) {
	        	sizeMachine = "60\"";
	        }
	        
	        // Any non-empty postfix prints the fixed suffix "HA". A null postfix throws here and
	        // lands in the general handler.
	        String printModelCalibrationType = postfixCalibrationType.equals( "" ) ? "" : "HA";
	        
	        boolean noError = true;
	        PdfPCell namePrinter;
	        // Needs at least 13 characters, else substring throws and build returns false through
	        // the general handler.
	        String modelCode = modelName.substring ( 10, 13 );
	        
	        // The substring always has three characters, so this accepts exactly three digits.
	        // "232" selects the 650i name; every other number selects the 600 name.
	        if (modelCode.matches( "[0-9]*" ))
	        {
		        if ( Integer.parseInt( modelCode )==232 ) // scan650
		        {
		        	namePrinter = new PdfPCell ( new Paragraph ( "Example Scan 650i " + sizeMachine + " " + printModelCalibrationType, new Font ( Font.FontFamily.HELVETICA, 32, Font.BOLD ) ) );
		        }
		        else
		        {
		        	namePrinter = new PdfPCell ( new Paragraph ( "Example Scan 600 " + sizeMachine + " " + printModelCalibrationType, new Font ( Font.FontFamily.HELVETICA, 32, Font.BOLD ) ) );
		        }
	        }
	        else
	        {
	        	// For a non-numeric code, build returns false without showing a dialog.
	        	noError = false;
	        	return noError;
	        }
	        
	        namePrinter.setBorder ( Rectangle.NO_BORDER );
		    namePrinter.setHorizontalAlignment ( Element.ALIGN_CENTER );
		    namePrinter.setColspan ( 3 );
		    namePrinter.setRowspan ( 1 );
		    table.addCell ( namePrinter );
		    
		    cell = new PdfPCell ( new Paragraph ( " ", new Font ( Font.FontFamily.HELVETICA, 35 ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setPadding ( 1f );
		    cell.setColspan ( 3 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );	
		    
		    
		    
		    TextField descriptionSerNo = new TextField( writer, new Rectangle( 58, 95, 83, 25), "descriptionSerNo" );		    
		    descriptionSerNo.setOptions( TextField.READ_ONLY);		    
		    descriptionSerNo.setExtensionFont( BaseFont.createFont() );
		    descriptionSerNo.setSubstitutionFonts( fonts );	        
		    descriptionSerNo.setText( "编号" );
	        writer.addAnnotation( descriptionSerNo.getTextField() );
		    
		    // The runs of spaces place the caption text under the fixed-position field overlays.
		    // Editing them shifts the captions away from those fields.
		    cell = new PdfPCell ( new Paragraph ( "  Ser.-No.        :                                             Made in Germany", new Font ( Font.FontFamily.HELVETICA, 12, Font.BOLD ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );		    
		    cell.setColspan ( 3 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );
		    
		    TextField descriptionTextMade = new TextField( writer, new Rectangle( 340, 95, 365, 25), "descriptionTextMade" );		         
		    descriptionTextMade.setOptions( TextField.READ_ONLY);		    
		    descriptionTextMade.setExtensionFont( BaseFont.createFont() );
		    descriptionTextMade.setSubstitutionFonts( fonts );	        
		    descriptionTextMade.setText( "德国" );
	        writer.addAnnotation( descriptionTextMade.getTextField() );
	        
	        TextField descriptionGermany = new TextField( writer, new Rectangle( 361, 95, 386, 25), "descriptionGermany" );		         
	        descriptionGermany.setOptions( TextField.READ_ONLY);		    
	        descriptionGermany.setExtensionFont( BaseFont.createFont() );
	        descriptionGermany.setSubstitutionFonts( fonts );	       
	        descriptionGermany.setText( "制造" );
	        writer.addAnnotation( descriptionGermany.getTextField() );

		    cell = new PdfPCell ( new Paragraph ( " ", new Font ( Font.FontFamily.HELVETICA, 4 ) ) );
		    cell.setBorder ( Rectangle.NO_BORDER );
		    cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
		    cell.setPadding ( 1f );
		    cell.setColspan ( 4 );
		    cell.setRowspan ( 1 );
		    table.addCell ( cell );

		    // barcode of printing module
		    Barcode128 code128 = new Barcode128 ();
		    // The barcode encodes the full serial. setX is the narrow bar width in points, setSize
		    // the text size and setBaseline the offset of the text below the bars.
		    code128.setCode ( modelName );
		    code128.setBaseline ( 15 );
		    code128.setSize ( 17 );
		    code128.setX ( 1.1f );
		    // The null colours leave the bars and the text in the default colour.
		    cell = new PdfPCell ( code128.createImageWithBarcode ( cb, null, null ) );
			cell.setBorder ( Rectangle.NO_BORDER );
			cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
			cell.setHorizontalAlignment ( Element.ALIGN_CENTER );
			cell.setColspan ( 4 );
			cell.setRowspan ( 1 );
			table.addCell ( cell );
		    
			cell = new PdfPCell ();
			cell.addElement ( table );
			cell.setBorder ( Rectangle.NO_BORDER );

		    // Only the table reaches the document. document.close writes out the page before the
		    // writer is closed.
		    document.add ( table );
		   	document.close ();
		   	writer.close ();
		   	
		   	// Replaces an "smb:" prefix with a backslash so that the shell receives a UNC-style
		   	// path.
		   	File file = new File ( fname.replace( "smb:", "\\" ) );
		   	try 
		   	{
				// "cmd /c start" opens the PDF with the application registered for it. A launch
				// failure is only printed, and build still returns true.
				Runtime.getRuntime().exec ( "cmd /c start " + file );
			} 
		   	catch ( IOException e ) 
			{
				e.printStackTrace ();
			}
		   	
		} 
		catch ( FileNotFoundException e ) 
		{
			// Reached when the output file cannot be created; no label is produced.
			JOptionPane.showMessageDialog(null , "Fehler beim Öffnen der PDF-Datei!" , "Fehler" , JOptionPane.ERROR_MESSAGE);
			System.out.println( "Fehler beim erstellen der PDF-Datei!"+e);
			e.printStackTrace();
			return false;
		} 
		catch ( DocumentException e )
		{
			JOptionPane.showMessageDialog(null , "Fehler beim erstellen der PDF-Datei!" , "Fehler" , JOptionPane.ERROR_MESSAGE);
			System.out.println( "Fehler beim erstellen der PDF-Datei!"+e);
			e.printStackTrace();
			return false;
		}
		catch ( Exception e )
		{
			// Catches the remaining failures, including logo or font loading, short serials and
			// null arguments, and reports all of them with the same graphic-loading message.
			JOptionPane.showMessageDialog(null , "Fehler beim Öffnen der Grafik" , "Fehler" , JOptionPane.ERROR_MESSAGE);
			System.out.println( "Fehler beim erstellen der PDF-Datei!"+e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Generates a string containing the date and time.
	 * @return date and time
	 */
	private String getDateTime()
	{
		// With "_" as the separator this gives "dd_MM_yyyy__HH_mm"; the double underscore divides
		// the date from the time.
		return getDate( "_" ).concat( "__" ).concat ( getTime( "_" ) );
	}
	
	/**
	 * Returns the current date as String 
	 * @return String date (format: dd, MM, yyyy joined by the separator)
	 */
	private String getDate( String separator )
	{
		// The separator goes between day, month and year, so "_" yields, for example,
		// "dd_MM_yyyy".
		SimpleDateFormat tt = new SimpleDateFormat( "dd" + separator + "MM" + separator + "yyyy" );
		tt.setTimeZone( TimeZone.getDefault() );
		String sDTime = tt.format( new Date() );
		
		return sDTime;
	}

	/**
	 * Returns the current time as String 
	 * @return String time (format: HH, mm joined by the separator)
	 */
	private String getTime( String separator )
	{
		// Uses the 24-hour clock with no seconds, so repeated builds within a minute share the
		// same time part.
		SimpleDateFormat tt = new SimpleDateFormat( "HH" + separator + "mm" );
		tt.setTimeZone( TimeZone.getDefault() );
		String sDTime = tt.format( new Date() );
		
		return sDTime;
	}
}
