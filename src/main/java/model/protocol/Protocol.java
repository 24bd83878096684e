/*
 * Builds a PDF report of test results for one device with iText, as a single-column table holding
 * a header, a headline, device information, an overall result and one block per testcase. The
 * constructor stores the user details, the per-testcase result lists and the extra texts, and
 * takes the device data map from the DeviceData singleton. It also sorts the testcase entries by
 * the order TestsuiteInfo gives each name. build picks the folder, file name and encryption from
 * the ProtocolType and, for acceptance, also writes CSV files. It then assembles the table through
 * the private build helpers and stores the output path in the static lastProtocolName. Each result
 * list holds a status code at index 0 (0 success, -1 warning, 1 error, -2 not executed), followed
 * by message numbers.
 */
package model.protocol;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import model.Defines;
import model.Language;
import model.Logging;
import model.Path;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.utils.Folder;

import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

public class Protocol
{
    /**
     * Localized texts for every label and message, taken from the Language singleton when the
     * object is built. getString throws MissingResourceException for an absent key, and only
     * buildTestcaseReport catches it.
     */
    private ResourceBundle resource;
    /**
     * Base names returned by getFileName; build adds the date and time and, for typed protocols, a
     * device id prefix.
     */
    private static final String FILENAME_ACCEPTANCE = "acceptance";
    private static final String FILENAME_SERVICE = "service";
    private static final String FILENAME_TEST = "test";
    private static final String FILENAME_COMPONENT_REPLACEMENT = "component_replacement";
    /**
     * Class loader resource paths; the logo and the state icons are loaded through
     * loader.getResource and then handed to Image.getInstance.
     */
    private static final String PATH_IMAGE = Path.IMAGE;
    private static final String PATH_ICON_48x48 = Path.ICON_48x48;
    private static final String FILENAME_LOGO = "logo.png";
    private static final String FILENAME_OK = "icon_ok_48x48.png";
    private static final String FILENAME_ERROR = "icon_error_48x48.png";
    private static final String FILENAME_WARN = "icon_warn_48x48.png";
    private static final String FILENAME_INFO = "icon_info_48x48.png";

    private ClassLoader loader = this.getClass().getClassLoader();
    /**
     * Password bytes used by setEncryption for service and component replacement protocols,
     * converted once at class load with the platform default charset.
     */
    public static byte[] USER = Defines.PROTOCOL_USER.getBytes();
    public static byte[] OWNER = Defines.PROTOCOL_OWNER.getBytes();

    /**
     * Static, so it is shared by all instances; it holds the full path of the PDF written by the
     * most recent build that reached its end.
     */
    public static String lastProtocolName;

    /**
     * Outcome of one testcase, derived in build from the first element of that testcase's result
     * list.
     */
    public enum TestcaseState
    {
        SUCCESS,
        ERROR,
        WARN,
        NOT_EXECUTED,
    }

    /**
     * Must contain "forename", "surname" and "personalnr"; buildHeader concatenates the first two
     * directly.
     */
    private HashMap<String, String> mapUser = null;
    private HashMap<DeviceData.Component, String> mapDevice = null;
    /**
     * Testcase name mapped to its status code followed by message numbers; every list needs at
     * least one element, because index 0 is read without a size check.
     */
    private HashMap<String, List<Integer>> listTestcases = null;
    /**
     * Testcase name mapped to extra text; buildTestcaseReport calls length() on the looked-up
     * value, so each reported testcase needs an entry.
     */
    private HashMap<String, String> testcaseInfo = null;

    /**
     * Sorted copy of the testcase entries that sets the order of report rows; validateTestsuite
     * reads the unsorted map, because order does not affect its result.
     */
    private List<Map.Entry<String, List<Integer>>> list = null;

    private ProtocolFormat format = new ProtocolFormat();

    // Constructor
    public Protocol(HashMap<String, String> m_user, HashMap<String, List<Integer>> m_testcases,
                    HashMap<String, String> m_testcaseInfo)
    {
        // The bundle and the device data are read once here, so later changes to the singletons'
        // references are not seen by this instance.
        this.resource = Language.getInstance().getBundle();

        this.mapUser = m_user;
        this.mapDevice = DeviceData.getInstance().getData();
        this.listTestcases = m_testcases;
        this.testcaseInfo = m_testcaseInfo;

        // A HashMap has no defined iteration order, so the entries are copied into a list that can
        // be sorted for a stable report layout.
        this.list = new Vector<Map.Entry<String, List<Integer>>>(m_testcases.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, List<Integer>>>()
        {

            @Override
            public int compare(Map.Entry<String, List<Integer>> entry, Map.Entry<String, List<Integer>> entry1)
            {
                // Orders the entries by their TestsuiteInfo order number. For example, orders 3
                // and 5 return -1, so the first entry comes first. Equal orders return 0, and
                // because Collections.sort is stable, such ties keep the map's iteration order.
                int iOrder1 = TestsuiteInfo.getInstance().getOrder(entry.getKey());
                int iOrder2 = TestsuiteInfo.getInstance().getOrder(entry1.getKey());

                if (iOrder1 == iOrder2)
                {
                    return 0;
                }
                else if (iOrder1 > iOrder2)
                {
                    return +1;
                }
                else
                {
                    return -1;
                }
            }
        });
    }

    /**
     * Build
     * <p/>
     * Build a protocol for the incoming testcases
     *
     * @return boolean true if protocol was building successful
     */
    public boolean build(ProtocolType fType, Boolean bLast) throws DocumentException, MalformedURLException, IOException
    {
        // Failures are thrown as exceptions rather than returned as false; reaching the end always
        // returns true.
        boolean bReturn = false;

        Document document;
        String filePath, path, pdfName, csvPath;
        PdfWriter writer = null;

        // The device id names the device subfolder, the PDF prefix for typed protocols and all
        // three CSV files.
        String deviceId = DeviceData.getInstance().getData(DeviceData.Component.DEVICEID);

        // The general protocol folder is checked first; acceptance protocols then switch to their
        // own base path.
        path = Path.PROTOCOL;
        Folder.checkDir(path);

        if (fType.equals(model.protocol.ProtocolType.ACCEPTANCE))
        {
            path = Path.ACCEPTANCE_PROTOCOL;
        }

        // The device id is appended without a separator, so the result is a subfolder only if the
        // base path constant ends in one.
        path = path.concat(deviceId);
        Folder.checkDir(path);

        // Create Document
        document = new Document(PageSize.A4, 50F, 50F, 50F, 50F);

        // Build filename
        filePath = path + "/" + getFileName(fType) + "__" + getDateTime() + ".pdf";

        // For acceptance, service and component replacement, the name is rebuilt as
        // deviceId_type_dd_MM_yyyy__HH_mm.pdf. Any other type keeps the earlier name,
        // type__dd_MM_yyyy__HH_mm.pdf, which has no device id.
        if (fType.equals(model.protocol.ProtocolType.ACCEPTANCE))
        {
            // Build filename with device id
            pdfName = deviceId + "_" + getFileName(fType) + "_" + getDateTime() + ".pdf";
            filePath = path + "/" + pdfName;
            // PdfWriter.getInstance binds the writer to an already opened FileOutputStream, so the
            // file exists on disk before any content is added.
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        }
        else if (fType.equals(model.protocol.ProtocolType.SERVICE))
        {
            // Build filename with device id
            pdfName = deviceId + "_" + getFileName(fType) + "_" + getDateTime() + ".pdf";
            filePath = path + "/" + pdfName;
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        }
        else if (fType.equals(model.protocol.ProtocolType.COMPONENT_REPLACEMENT))
        {
            // Build filename with device id
            pdfName = deviceId + "_" + getFileName(fType) + "_" + getDateTime() + ".pdf";
            filePath = path + "/" + pdfName;
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        }
        else
        {
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        }

        Logging.getLogger().debug("Create Protocol: " + filePath);

        //acceptance csv backup
        if (fType.equals(model.protocol.ProtocolType.ACCEPTANCE))
        {
            // The CSV names carry no timestamp, so every acceptance run for the same device writes
            // to the same three paths.
            csvPath = path + "/" + deviceId + "_acceptance_" + ".csv";
            Logging.getLogger().debug("* * * Write CSV File: " + csvPath);
            DeviceData.getInstance().writeCsvData(csvPath);

            csvPath = path + "/" + deviceId + "_scanner_info_" + ".csv";
            Logging.getLogger().debug("* * * Write Scanner Info CSV File: " + csvPath);
            DeviceData.getInstance().writeScannerInfoCsvData(csvPath);

            csvPath = path + "/" + deviceId + "_cis_data_" + ".csv";
            Logging.getLogger().debug("* * * Write CIS CSV File: " + csvPath);
            DeviceData.getInstance().writeCisCsvData(csvPath);
        }

        // Security
        switch (fType)
        {
            // Encryption and XMP metadata must be set before document.open, which is why this
            // switch comes first. Every type uses the same permission value and 128-bit standard
            // encryption. Only service and component replacement pass the USER and OWNER
            // passwords.
            case ACCEPTANCE:
                document.addTitle(resource.getString("Protocol_typeAcceptance"));
                writer.setEncryption((new String("")).getBytes(), (new String("")).getBytes(),
                        2564,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                writer.createXmpMetadata();
                break;

            case SERVICE:
                document.addTitle(resource.getString("Protocol_typeService"));
                writer.setEncryption(USER, OWNER, 2564,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                writer.createXmpMetadata();
                break;

            case COMPONENT_REPLACEMENT:
                document.addTitle(resource.getString("Protocol_typeComponentReplacement"));
                writer.setEncryption(USER, OWNER, 2564,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                writer.createXmpMetadata();
                break;
            // Covers TEST and any other type.
            default:
                document.addTitle(resource.getString("Protocol_typeTest"));
                writer.setEncryption((new String("")).getBytes(), (new String("")).getBytes(),
                        2564,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                writer.createXmpMetadata();
                break;
        }

        // Open document
        document.open();

        // Create Table
        PdfPTable table = new PdfPTable(1);
        // Every nested table uses the same locked width of 500, so the section cells line up in
        // one column.
        table.setTotalWidth(500);
        table.setLockedWidth(true);

        // The order of these calls is the order of the sections in the PDF; the spacers are
        // 20-point padded empty rows.
        table.addCell(buildHeader());
        table.addCell(buildHeadline(fType));
        table.addCell(buildSpacer(20));
        table.addCell(buildDeviceInformation());
        table.addCell(buildSpacer(20));
        table.addCell(buildResult(fType));
        table.addCell(buildSpacer(20));
        table.addCell(buildTestcaseHeadline());

        // Add testcases
        if (bLast)
        {
            // Reports only the entry whose key equals the testsuite's last testcase. If there is
            // none, only an error is logged, and the document is still written without testcase
            // rows.
            final String lastTestcase = TestsuiteAdministration.getInstance().getLastTestcase();

            if (lastTestcase != null)
            {
                for (Map.Entry<String, List<Integer>> entry : list)
                {
                    TestcaseState state = null;
                    String key = entry.getKey();
                    List<Integer> msg = entry.getValue();
                    // Inside the matching branch below, lastTestcase equals key, so this is the
                    // info for the reported entry.
                    String info = testcaseInfo.get(lastTestcase);

                    if (lastTestcase.equals(key))
                    {
                        // Status codes -2, 0, -1 and 1 map to NOT_EXECUTED, SUCCESS, WARN and
                        // ERROR. Any other code leaves state null, and the switch on state in
                        // buildTestcaseReport then throws a NullPointerException.
                        if (msg.get(0) == -2)
                        {
                            state = TestcaseState.NOT_EXECUTED;
                        }
                        if (msg.get(0) == 0)
                        {
                            state = TestcaseState.SUCCESS;
                        }
                        if (msg.get(0) == -1)
                        {
                            state = TestcaseState.WARN;
                        }
                        if (msg.get(0) == 1)
                        {
                            state = TestcaseState.ERROR;
                        }

                        // Not executed testcases get no row. The high adjustment testcase is also
                        // dropped here when the device data holds no high adjustment value, which
                        // differs from the full report's ScanController check.
                        if (state == TestcaseState.NOT_EXECUTED)
                        {
                            // Testcase not executed, do nothing
                        }
                        else if (key.equals("TestcaseHighAdjustment") &&
                                DeviceData.getInstance().getData(DeviceData.Component.HIGHADJUSTMENT).length() <= 0)
                        {
                            // High adjustment testcase without high adjustment, don't execute
                        }
                        else
                        {
                            table.addCell(buildTestcaseReport(state, key, msg, info));
                        }
                    }
                }
            }
            else
            {
                Logging.getLogger().error("Couldn't find last Testcase!");
            }
        }
        else
        {
            // Full report: every entry, in TestsuiteInfo order, using the same code mapping as
            // above.
            for (Map.Entry<String, List<Integer>> entry : list)
            {
                TestcaseState state = null;
                String key = entry.getKey();
                List<Integer> msg = entry.getValue();

                String info = testcaseInfo.get(key);

                if (msg.get(0) == -2)
                {
                    state = TestcaseState.NOT_EXECUTED;
                }
                if (msg.get(0) == 0)
                {
                    state = TestcaseState.SUCCESS;
                }
                if (msg.get(0) == -1)
                {
                    state = TestcaseState.WARN;
                }
                if (msg.get(0) == 1)
                {
                    state = TestcaseState.ERROR;
                }

                // Here the high adjustment testcase is dropped when ScanController reports no high
                // adjustment, whatever the device data holds.
                if (state == TestcaseState.NOT_EXECUTED)
                {
                    // Testcase not executed, do nothing
                }
                else if (key.equals("TestcaseHighAdjustment") && !ScanController.getInstance().hasHighAdjustment())
                {
                    // High adjustment testcase without high adjustment, don't execute
                }
                else
                {
                    table.addCell(buildTestcaseReport(state, key, msg, info));
                }

            }
        }


        // Write Table
        document.add(table);

        // Close document
        document.close();
        // The document is closed before the writer; lastProtocolName is set only after both closes
        // succeed, so an exception leaves the previous path in place.
        writer.close();
        Logging.getLogger().info("Document was build successful");

        bReturn = true;

        lastProtocolName = filePath;

        return bReturn;
    }

    /**
     * Create filename for protocol
     *
     * @param type - ProtocolType
     * @return String - filename of protocol
     */
    private String getFileName(ProtocolType type)
    {
        // TEST and any unlisted type both fall back to the test base name.
        String ret = "";

        switch (type)
        {
            case ACCEPTANCE:
                ret = FILENAME_ACCEPTANCE;
                break;
            case SERVICE:
                ret = FILENAME_SERVICE;
                break;
            case COMPONENT_REPLACEMENT:
                ret = FILENAME_COMPONENT_REPLACEMENT;
                break;
            case TEST:
            default:
                ret = FILENAME_TEST;
                break;
        }

        return ret;
    }

    /**
     * Current date and time for use in file names
     *
     * @return String - date and time
     */
    public static String getDateTime()
    {
        // Returns a name-safe stamp such as dd_MM_yyyy__HH_mm, without colons or dots. The date
        // and time parts each read the clock separately.
        return getDate("_") + "__" + getTime("_");
    }

    /**
     * get device date with seperators
     *
     * @param seperator - the seperator for date
     * @return String - device date
     */
    private static String getDate(String seperator)
    {
        // The pattern is built from the separator, so "." gives dd.MM.yyyy and "_" gives
        // dd_MM_yyyy. A new formatter per call means no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("dd" + seperator + "MM" + seperator + "yyyy");
        sdf.setTimeZone(TimeZone.getDefault());

        return sdf.format(new Date());
    }

    /**
     * get device time with seperators
     *
     * @param seperator - the seperator for time
     * @return String - device time
     */
    private static String getTime(String seperator)
    {
        // 24-hour time to the minute; ":" gives HH:mm and "_" gives HH_mm.
        SimpleDateFormat sdf = new SimpleDateFormat("HH" + seperator + "mm");
        sdf.setTimeZone(TimeZone.getDefault());

        return sdf.format(new Date());
    }

    /**
     * Build the protocol header
     *
     * @return PdfPCell - Header element
     * @throws DocumentException
     * @throws MalformedURLException
     * @throws IOException
     */
    private PdfPCell buildHeader() throws DocumentException, MalformedURLException, IOException
    {
        // Three columns weighted 2:1:1 across 500 points give 250, 125 and 125 points: the user
        // block, an empty cell and the logo.
        PdfPTable table = new PdfPTable(3);
        table.setTotalWidth(500);
        table.setLockedWidth(true);
        table.setWidths(new int[]{2, 1, 1});

        //
        // row 1
        //

        PdfPTable user = new PdfPTable(1);

        // User headline
        user.addCell(format.getCellUnderlined(new Phrase(resource.getString("Protocol_about"), ProtocolFormat.SMALL), 1F));

        // User name
        PdfPCell cell = format.getCellUnderlined(new Phrase(mapUser.get("forename").concat(" ").concat(mapUser.get("surname")),
                ProtocolFormat.STANDARD), .5F);
        // Padding sets the user name apart from the small headline above it.
        cell.setPaddingTop(15.0f);
        user.addCell(cell);

        // User persnal number
        user.addCell(format.getCellUnderlined(new Phrase(resource.getString("Protocol_personalnr") +
                mapUser.get("personalnr"), ProtocolFormat.STANDARD), .5F));

        // Blank lines
        user.addCell(format.getCellUnderlined(new Phrase(" ", ProtocolFormat.STANDARD), .5F));
        // Two blank underlined rows end the user block.
        user.addCell(format.getCellUnderlined(new Phrase(" ", ProtocolFormat.STANDARD), .5F));

        table.addCell(format.getBorderlessCell(user));

        table.addCell(format.getBorderlessCell());

        Image img = Image.getInstance(loader.getResource(PATH_IMAGE + FILENAME_LOGO));
        cell = format.getBorderlessCell(img);
        // The logo spans both rows, so row 2 needs only the two cells added below to be complete.
        cell.setRowspan(2);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        //
        // row 2
        //
        table.addCell(format.getBorderlessCell());
        table.addCell(format.getBorderlessCell());

        // Wrapped in a borderless cell so the three-column table can be added as one row of the
        // single-column main table.
        return format.getBorderlessCell(table);
    }

    /**
     * Create the main headline of protocol
     *
     * @param fType - ProtocolType
     * @return PdfPCell - headline
     */
    private PdfPCell buildHeadline(ProtocolType fType)
    {
        String message = null, date = null, time = null;

        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(500);
        table.setLockedWidth(true);

        PdfPCell cell = null;

        // Covers TEST, COMPONENT_REPLACEMENT and any other type with its own title key; the
        // remaining types use the test title.
        switch (fType)
        {
            case ACCEPTANCE:
                cell = format.getBorderlessCell(new Phrase(resource.getString("Protocol_typeAcceptance"), ProtocolFormat.LEVEL1));
                break;
            case SERVICE:
                cell = format.getBorderlessCell(new Phrase(resource.getString("Protocol_typeService"), ProtocolFormat.LEVEL1));
                break;
            case COMPONENT_REPLACEMENT:
                cell = format.getBorderlessCell(new Phrase(resource.getString("Protocol_typeComponentReplacement"), ProtocolFormat.LEVEL1));
                break;
            case TEST:
            default:
                cell = format.getBorderlessCell(new Phrase(resource.getString("Protocol_typeTest"), ProtocolFormat.LEVEL1));
                break;
        }
        cell.setPaddingBottom(10);
        table.addCell(cell);

        // Tested at
        message = resource.getString("Protocol_testedAt");
        // The headline shows the build time, with "." in the date and ":" in the time, not the
        // start of the test run.
        date = getDate(".");
        time = getTime(":");

        // Tested at: Date at HH:mm o'clock

        cell = format.getBorderlessCell(new Phrase(message + date + resource.getString("Protocol_at") +
                time + resource.getString("Protocol_clock"), ProtocolFormat.STANDARD));
        table.addCell(cell);

        // The duration comes from TestsuiteAdministration as text; unlike the other labels, this
        // label is not taken from the bundle.
        cell = format.getBorderlessCell(new Phrase("Testdauer: " +
                TestsuiteAdministration.getInstance().getTestingTime(), ProtocolFormat.STANDARD));
        table.addCell(cell);

        return format.getBorderlessCell(table);
    }

    /**
     * Add Device Information to the protocol
     *
     * @return PdfPCell - device information
     */
    private PdfPCell buildDeviceInformation()
    {
        // Four columns. The device id, PSU and CIS rows pad with two empty cells to fill a row,
        // while the later entries place two label/value pairs per row.
        PdfPTable table = new PdfPTable(4);
        table.setTotalWidth(500);
        table.setLockedWidth(true);

        PdfPCell cell = format.getBorderlessCell(new Paragraph(resource.getString("Protocol_device"), ProtocolFormat.LEVEL2));
        cell.setColspan(4);
        table.addCell(cell);

        // Device Name: mapDevice.get Name
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_deviceName"), ProtocolFormat.STANDARD)));
        // DEVICEID is read through mapDevice; a missing entry would make toString throw.
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.DEVICEID).toString(), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));

        //
        // PSU
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_devicePsuNr"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.PSU), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));

        //
        // CIS
        //

        // get CIS group from DeviceData
        String cidList = "";
        // Joins the non-null CIS entries, adding ", " only when the next slot is non-null; the
        // last slot is appended after the loop. For example, {"A", "B", null}: i=0 gives "A, ",
        // i=1 gives "A, B" with no comma because slot 2 is null, and slot 2 is skipped.
        String cisGroup[] = DeviceData.getInstance().getCisGroup();

        if (cisGroup != null)
        {
            for (int i = 0; i < cisGroup.length - 1; ++i)
            {
                if (cisGroup[i] != null)
                {
                    cidList += cisGroup[i];
                    if (cisGroup[i + 1] != null)
                    {
                        //insert comma sign
                        cidList += ", ";
                    }
                }
            }
            if (cisGroup[cisGroup.length - 1] != null)
            {
                cidList += cisGroup[cisGroup.length - 1];
            }
        }

        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_deviceCisNr"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(cidList, ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));

        //
        // Scan Controller
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_deviceScanController"), ProtocolFormat.STANDARD)));

        // The plain scan controller entry is shown unless it equals ""; in that case the USB3 scan
        // controller entry is shown.
        String scanControllerText = "";

        // Use the scan controller id if set, otherwise the USB3 scan controller id
        if (!mapDevice.get(DeviceData.Component.SCANCONTROLLER).equals(""))
        {
            scanControllerText = mapDevice.get(DeviceData.Component.SCANCONTROLLER);
        }
        else
        {
            scanControllerText = mapDevice.get(DeviceData.Component.SCANCONTROLLER_USB3);
        }

        table.addCell(format.getBorderlessCell(new Phrase(scanControllerText, ProtocolFormat.STANDARD)));

        //
        // IO Controller
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_deviceIoController"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.IOCONTROLLER), ProtocolFormat.STANDARD)));

        //
        // Keyboard
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_keyboard"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.KEYBOARD), ProtocolFormat.STANDARD)));

        //
        // Keyboardcard
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_keyboardcard"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.KEYBOARDCARD), ProtocolFormat.STANDARD)));

        //
        // Chart Number
        //
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_deviceChartNr"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.CHARTNR), ProtocolFormat.STANDARD)));

        //
        // High adjustment
        //
        if (mapDevice.get(DeviceData.Component.HIGHADJUSTMENT).length() > 0)
        {
            // This row appears only when the device data holds a high adjustment value. The value
            // itself is printed only if ScanController also reports high adjustment, otherwise "%"
            // is printed. Without a value, the else branch adds two empty cells so the row still
            // has four cells.
            table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_highadjustment"), ProtocolFormat.STANDARD)));
            if (ScanController.getInstance().hasHighAdjustment())
            {
                table.addCell(format.getBorderlessCell(new Phrase(mapDevice.get(DeviceData.Component.HIGHADJUSTMENT), ProtocolFormat.STANDARD)));
            }
            else
            {
                table.addCell(format.getBorderlessCell(new Phrase("%", ProtocolFormat.STANDARD)));
            }
        }
        else
        {
            table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));
            table.addCell(format.getBorderlessCell(new Phrase("", ProtocolFormat.STANDARD)));
        }

        //
        // iButton-ID
        //
        String iButtonId;

        // The iButton id is queried from ScanController only while DeviceData still holds
        // "unknown". Fault code 0 means success, and the id array under key "id" becomes, for
        // example, {1, 2, 3} -> "[1, 2, 3]". That string is stored back in DeviceData, so later
        // protocols skip the query. On failure, "unknown" is printed.
        if (DeviceData.getInstance().getIButtonId().equals("unknown"))
        {
            int fc = ScanController.getInstance().getIButtonID();
            Logging.getLogger().debug("getIButtonID: faultCode = " + fc);
            if (fc == 0)
            {
                //Success getIButtonID
                Object[] o = (Object[]) ScanController.getInstance().getReturnHashMap().get("id");
                if (o != null)
                {
                    iButtonId = "[";
                    for (int i = 0; i < o.length - 1; i++)
                    {
                        iButtonId += (o[i] + ", ");
                    }

                    iButtonId += (o[o.length - 1]);
                    iButtonId += "]";

                    Logging.getLogger().debug("* * * IBUTTON ID: " + iButtonId);
                    DeviceData.getInstance().setIButtonId(iButtonId);

                    Logging.getLogger().debug("ID: " + iButtonId);
                }
            }
        }
        iButtonId = DeviceData.getInstance().getIButtonId();
        table.addCell(format.getBorderlessCell(new Phrase(resource.getString("Protocol_iButton"), ProtocolFormat.STANDARD)));
        table.addCell(format.getBorderlessCell(new Phrase(iButtonId, ProtocolFormat.STANDARD)));

        //
        // CCC-sticker Device
        //
        String cccSticker = DeviceData.getInstance().getCccSticker(DeviceData.CccSticker.DEVICE);
        String cccStickerPackaging = DeviceData.getInstance().getCccSticker(DeviceData.CccSticker.PACKAGING);
        // Each CCC sticker row is added only for a non-null, non-empty value; its label is a fixed
        // string, not a bundle key.
        if (cccSticker != null && !cccSticker.equals(""))
        {
            table.addCell(format.getBorderlessCell(new Phrase("CCC-Aufkleber Ger\u00e4t:", ProtocolFormat.STANDARD)));
            table.addCell(format.getBorderlessCell(new Phrase(cccSticker, ProtocolFormat.STANDARD)));
        }

        if (cccStickerPackaging != null && !cccStickerPackaging.equals(""))
        {
            table.addCell(format.getBorderlessCell(new Phrase("CCC-Aufkleber Verpackung:", ProtocolFormat.STANDARD)));
            table.addCell(format.getBorderlessCell(new Phrase(cccStickerPackaging, ProtocolFormat.STANDARD)));
        }

        // A 10-point spacer spanning all four columns closes the section.
        cell = format.getSpacerCell(10);
        cell.setColspan(4);
        table.addCell(cell);

        // Wrapped in a plain PdfPCell rather than format.getBorderlessCell, unlike the header and
        // headline sections.
        return new PdfPCell(table);
    }

    /**
     * Add the overall result of the testsuite to the protocol
     *
     * @param fType - ProtocolType
     * @return PdfPCell - result
     * @throws DocumentException
     * @throws MalformedURLException
     * @throws IOException
     */
    private PdfPCell buildResult(ProtocolType fType) throws DocumentException, MalformedURLException, IOException
    {
        // The weights 4:16:480 sum to 500, so on the 500-point table the columns are exactly 4, 16
        // and 480 points: indent, icon and text.
        PdfPTable table = new PdfPTable(3);
        table.setTotalWidth(500);
        table.setLockedWidth(true);
        table.setWidths(new int[]{4, 16, 480});

        // 1 means all OK, -1 means at least one warning and no error, and 0 means at least one
        // error.
        final int validate = this.validateTestsuite();	// check if errors exists in the testcases

        PdfPCell cell = format.getBorderlessCell(new Paragraph(this.resource.getString("Protocol_result"),
                ProtocolFormat.LEVEL2));
        cell.setColspan(3);
        table.addCell(cell);
        // Empty cell for the 4-point indent column.
        table.addCell(format.getBorderlessCell());

        // This local URL shadows the bundle field, so the bundle is reached through this.resource
        // below.
        URL resource = null;

        String message = "";

        // 1 picks the OK icon and -1 the warning icon; any other value, which is 0 here, picks the
        // error icon.
        if (validate == 1)
        {
            resource = loader.getResource(PATH_ICON_48x48 + FILENAME_OK);
        }
        else
        {
            if (validate == -1)
            {
                resource = loader.getResource(PATH_ICON_48x48 + FILENAME_WARN);
            }
            else
            {
                resource = loader.getResource(PATH_ICON_48x48 + FILENAME_ERROR);
            }
        }
        Image image = Image.getInstance(resource);

        // Scales the 48x48 icon to fit the 16-point column.
        image.scaleToFit(16, 16);
        cell = format.getBorderlessCell(image);
        table.addCell(cell);

        // COMPONENT_REPLACEMENT has no case of its own, so it gets the test result messages from
        // the default branch.
        switch (fType)
        {
            //fType: Acceptance
            case ACCEPTANCE:

                if (validate == 1)
                {
                    message = this.resource.getString("Protocol_acceptance_resultOk");
                }
                else
                {
                    if (validate == -1)
                    {
                        message = this.resource.getString("Protocol_acceptance_resultWarn");
                    }
                    else
                    {
                        message = this.resource.getString("Protocol_acceptance_resultError");
                    }
                }

                break;

            //fType: Service
            case SERVICE:

                if (validate == 1)
                {
                    message = this.resource.getString("Protocol_service_resultOk");
                }
                else
                {
                    if (validate == -1)
                    {
                        message = this.resource.getString("Protocol_service_resultWarn");
                    }
                    else
                    {
                        message = this.resource.getString("Protocol_service_resultError");
                    }
                }

                break;

            case TEST:
            default:
                if (validate == 1)
                {
                    message = this.resource.getString("Protocol_test_resultOk");
                }
                else
                {
                    if (validate == -1)
                    {
                        message = this.resource.getString("Protocol_test_resultWarn");
                    }
                    else
                    {
                        message = this.resource.getString("Protocol_test_resultError");
                    }
                }

                break;
        }
        cell = format.getBorderlessCell(new Phrase(message, ProtocolFormat.STANDARD));
        table.addCell(cell);

        cell = format.getSpacerCell(10);
        cell.setColspan(3);
        table.addCell(cell);

        return new PdfPCell(table);
    }

    /**
     * Validate if testsuite was passed (Everything is OK)
     *
     * @return int - validate testsuite
     */
    private int validateTestsuite()
    {
        // Ret: 0 = Error, 1 = OK, -1 = Warn

        int ret = 1;
        // Keeps the worst outcome. An error sets 0 for good, because -1 only replaces 1. For
        // example, codes 0, -1, 1 give 1, then -1, then 0, in any order. Not executed (-2) counts
        // as OK, and entries left out of the report rows still count here.
        for (Map.Entry<String, List<Integer>> entry : listTestcases.entrySet())
        {
            List<Integer> msg = entry.getValue();

            if (msg.get(0) == 1)
            {
                ret = 0;
            }

            if (msg.get(0) == -1 && ret == 1)
            {
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * Add a spacer cell
     *
     * @param height - Height of spacer cell
     * @return PdfPCell - empty cell
     */
    private PdfPCell buildSpacer(float height)
    {
        // The height is applied as bottom padding of an empty borderless cell.
        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(500);
        table.setLockedWidth(true);

        PdfPCell cell = format.getBorderlessCell();
        cell.setPaddingBottom(height);
        table.addCell(cell);

        return format.getBorderlessCell(table);
    }

    /**
     * Add the Testcase headline to protocol
     *
     * @return PdfPCell - testcase headline
     * @throws DocumentException
     * @throws MalformedURLException
     * @throws IOException
     */
    private PdfPCell buildTestcaseHeadline() throws DocumentException, MalformedURLException, IOException
    {
        // Same 4/16/480 point layout as the result section, so the info icon lines up with the
        // result icon.
        PdfPTable table = new PdfPTable(3);
        table.setTotalWidth(500);
        table.setLockedWidth(true);
        table.setWidths(new int[]{4, 16, 480});

        table.addCell(format.getBorderlessCell());

        URL resource = this.loader.getResource(PATH_ICON_48x48 + FILENAME_INFO);
        Image image = Image.getInstance(resource);

        image.scaleToFit(16, 16);
        PdfPCell cell = format.getBorderlessCell(image);
        cell.setPaddingTop(10);
        cell.setPaddingBottom(10);
        table.addCell(cell);

        cell = null;

        // The singular testcase heading is used only when the map holds exactly one entry; zero or
        // several entries get the testsuite heading.
        if (listTestcases.size() == 1)
        {
            cell = format.getBorderlessCell(new Paragraph(this.resource.getString("Protocol_testcase"), ProtocolFormat.LEVEL2));
        }
        else
        {
            cell = format.getBorderlessCell(new Paragraph(this.resource.getString("Protocol_testsuite"), ProtocolFormat.LEVEL2));
        }

        cell.setPaddingTop(5);
        table.addCell(cell);

        return new PdfPCell(table);
    }

    /**
     * Add every single testcase of the testsuite to protocol
     *
     * @param state     - testcase state
     * @param key       - name of testcase
     * @param msg       - short description of testcase tasks
     * @param extraText - extra text of testcase
     * @return PdfPCell - testcase report
     * @throws DocumentException
     * @throws MalformedURLException
     * @throws IOException
     */
    private PdfPCell buildTestcaseReport(TestcaseState state, String key, List<Integer> msg,
                                         String extraText) throws DocumentException, MalformedURLException, IOException
    {
        PdfPTable table = new PdfPTable(3);
        table.setTotalWidth(500);
        table.setLockedWidth(true);
        table.setWidths(new int[]{4, 16, 480});

        table.addCell(format.getBorderlessCell());

        URL resource = null;
        // This default is overwritten by every branch except NOT_EXECUTED, which returns before
        // the icon is used.
        resource = this.loader.getResource(PATH_ICON_48x48 + FILENAME_INFO);

        switch (state)
        {
            case SUCCESS:
                resource = this.loader.getResource(PATH_ICON_48x48 + FILENAME_OK);
                break;
            case WARN:
                resource = this.loader.getResource(PATH_ICON_48x48 + FILENAME_WARN);
                break;
            // Returns an empty cell instead of a report block; build itself filters out
            // NOT_EXECUTED before calling.
            case NOT_EXECUTED:

                //Nothing to do next, return blank cell
                return new PdfPCell();

            case ERROR:
            default:
                resource = this.loader.getResource(PATH_ICON_48x48 + FILENAME_ERROR);
                break;
        }
        Image image = Image.getInstance(resource);
        image.scaleToFit(16, 16);

        PdfPCell cell = format.getBorderlessCell(image);
        cell.setPaddingTop(10);
        cell.setPaddingBottom(0);
        table.addCell(cell);

        // The testcase name doubles as a bundle key for its title; without a translation, the raw
        // name is shown.
        String desc = "";
        try
        {
            desc = this.resource.getString(key);
        }
        catch (MissingResourceException e)
        {
            desc = key;
        }
        cell = format.getBorderlessCell(new Paragraph(desc, ProtocolFormat.STANDARD_BOLD));
        cell.setPaddingBottom(5);
        table.addCell(cell);

        cell = null;

        //Working testpoints
        switch (state)
        {
            case SUCCESS:

                cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportOk"), ProtocolFormat.STANDARD));

                break;
            case WARN:

                cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportOkWithWarn"), ProtocolFormat.STANDARD));

                break;
            case ERROR:

                cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportNotOk"), ProtocolFormat.STANDARD));

                break;
        }
        cell.setColspan(3);
        table.addCell(cell);

        //Descibe Warnings or Errors
        if (!state.equals(TestcaseState.SUCCESS))
        {
            // For warnings and errors, each element after index 0 is a message number. Its text is
            // looked up under "Servicebook_" + key + "_err" + number, and only the number is shown
            // if that key is missing. For example, key TestcaseX with [1, 7] gives one error line
            // that uses Servicebook_TestcaseX_err7. Success skips these rows.
            for (int i = 1; i < msg.size(); i++)
            {
                cell = null;
                switch (state)
                {
                    case WARN:
                        try
                        {
                            cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportWarn") + msg.get(i)
                                    + " : " + this.resource.getString("Servicebook_" + key + "_err" + Integer.toString(msg.get(i))),
                                    ProtocolFormat.STANDARD));
                        }
                        catch (MissingResourceException e)
                        {
                            cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportWarn") + msg.get(i),
                                    ProtocolFormat.STANDARD));
                        }
                        break;
                    case ERROR:
                        try
                        {
                            cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportError") + msg.get(i)
                                    + " : " + this.resource.getString("Servicebook_" + key + "_err" + Integer.toString(msg.get(i))),
                                    ProtocolFormat.STANDARD));
                        }
                        catch (MissingResourceException e)
                        {
                            cell = format.getBorderlessCell(new Phrase(this.resource.getString("Protocol_reportError") + msg.get(i),
                                    ProtocolFormat.STANDARD));
                        }
                        break;
                }
                cell.setColspan(3);
                table.addCell(cell);
            }
        }

        // extraText must not be null; an empty text adds no row.
        if (extraText.length() > 0)
        {
            cell = format.getBorderlessCell(new Phrase(extraText, ProtocolFormat.STANDARD));
            cell.setColspan(3);
            table.addCell(cell);
        }

        // A 10-point spacer spanning all three columns separates consecutive testcase blocks.
        cell = format.getSpacerCell(10);
        cell.setColspan(3);

        table.addCell(cell);

        return new PdfPCell(table);
    }

    /**
     * Returns the static path, so any instance reports the PDF written by the most recent
     * completed build of any instance, or null if none has completed.
     */
    public String getLastProtocolName()
    {
        return lastProtocolName;
    }

}
