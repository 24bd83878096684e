/*
 * Keeps, in one shared instance, the barcodes scanned for a scanner's parts, its RM device ID and
 * its calibration chart number, and writes them out as CSV lines. Each barcode goes through
 * setData. setData checks the fixed-width layout with the parse helpers and then checks CIS, scan
 * controller and chart codes against the scanner type that ScanController holds; only then is the
 * value stored in the data map. checkSetType derives that scanner type and the height-adjustment
 * flag from the stored device ID, and getScannerUsbType reads the same ID, so the device ID has to
 * be stored before scan controller, CIS-limit or chart checks can give their intended results. The
 * cisGroup slots and the pos counter track CIS parts across scans, and initComponents resets the
 * scanned state for the next device.
 */
package model.rpc.device;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;

/**
 * Holds all actual properties of a scanner.
 */
public class DeviceData {

	/**
	 * Eagerly created singleton; its constructor runs initComponents, so
	 * Language.getInstance().getBundle() is called while this class is being initialized.
	 */
	private static final DeviceData instance = new DeviceData();

	/**
	 * Length of all Components besides Chart number and RM string. Resembles
	 * with the other constants the length of the String that contains this
	 * information.
	 */
	private static final int COMPONENT_LEN = 18;

	/**
	 * Length of an RM string
	 */
	private static final int RM_LEN = 22;

	/**
	 * Length of the chart number
	 */
	private static final int CHART_LEN = 23;

	/**
	 * Start position of Device ID in RM string
	 */
	public static final int RM_DEV_ID_START = 0;

	/**
	 * End position of Device ID in RM string
	 */
	public static final int RM_DEV_ID_END = 6;

	/**
	 * Number of CIS for a Zoll 44 scanner
	 */
	public static final int NUM_CIS_44 = 6;

	/**
	 * Number of CIS for a Zoll 60 scanner
	 */
	public static final int NUM_CIS_60 = 8;

	private ResourceBundle resource;

	/**
	 * Reset to unknown by initComponents and written unchanged into the device CSV line.
	 */
	private String iButtonId = "unknown";
	/**
	 * Static, so these two replacement values are not cleared by initComponents and are seen
	 * through every reference to the singleton.
	 */
	private static String componentReplacementOldBT = "";
	private static String componentReplacementNewBT = "";

	/**
	 * Declaration order matters: getComponentFromBt and writeCsvData both iterate values() in this
	 * order. DEVICEID and CHARTNR have no part-number or reserved entry and are validated by their
	 * own parsers.
	 */
	public enum Component {
		PSU, CIS295, CIS296, SCANCONTROLLER, SCANCONTROLLER_USB3, IOCONTROLLER, HIGHADJUSTMENT, KEYBOARD, KEYBOARDCARD, DEVICEID, CHARTNR
	}

	public enum CccSticker {
		DEVICE, PACKAGING
	}

	/**
	 * Scanned barcode per component; an empty string means not scanned, which writeCsvData skips
	 * and deleteComponent restores. btNum holds the seven-character prefix expected for each part
	 * and reserved the letter expected at index 7.
	 */
	private HashMap<Component, String> data = new HashMap<Component, String>();
	private HashMap<Component, String> btNum = new HashMap<Component, String>();
	private HashMap<Component, String> reserved = new HashMap<Component, String>();

	/**
	 * Slots for CIS barcodes placed by setCisInGroup; an empty string marks a free slot for
	 * getNextFreeCisPos.
	 */
	private String[] cisGroup; // 6 components (for 44Zoll Scanner) or 8 components;
	
	/**
	 * Counts CIS barcodes accepted by setData since the last initComponents or resetFlags; it is
	 * compared with NUM_CIS_44 or NUM_CIS_60 to refuse extra CIS scans.
	 */
	private int pos = 0; // position of the next aktual component that should be added

	/**
	 * Last CIS type (CIS295 or CIS296) passed to setData; it is set before the duplicate and limit
	 * checks, so it changes even when that barcode is then rejected.
	 */
	private Component usedCisComponent = null;
	private String cccStickerDevice = null;
	private String cccStickerPackaging = null;
	private String imageScale = null;
	/**
	 * Per color, per CIS name, a map of red, green and blue values; writeCisCsvData expects the
	 * errors map to be keyed by the same color names.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Integer>>> cisRgbValues = null;
	private HashMap<String, HashMap<String, Double>> cisRgbErrors = null;

	/**
	 * The four count lists are rebuilt by initComponents; getComp picks one of them and
	 * getCountOfComp reports its size.
	 */
	List<Integer> compList44 = new ArrayList<Integer>();

	List<Integer> compList60 = new ArrayList<Integer>();
	List<Integer> compListWithHeighAdjustment44 = new ArrayList<Integer>();

	List<Integer> compListWithHeighAdjustment60 = new ArrayList<Integer>();

	/**
	 * Private so only the static instance exists; it starts with the same state that
	 * initComponents gives after each reset.
	 */
	private DeviceData() {
		initComponents();
	}

	/**
	 * Replaces the maps, the CIS slots and pos with fresh objects rather than clearing them, so a
	 * map obtained earlier from getData() no longer reflects this object. usedCisComponent, both
	 * stickers, the image scale and the RGB maps keep their values.
	 */
	public void initComponents() {

		this.data = new HashMap<Component, String>();
		this.btNum = new HashMap<Component, String>();
		this.reserved = new HashMap<Component, String>();
		this.cisGroup = new String[NUM_CIS_60];
		this.pos = 0;
		this.iButtonId = "unknown";

		this.btNum.put(Component.PSU, "BT51300");
		this.reserved.put(Component.PSU, "R");

		this.btNum.put(Component.CIS295, "BT33295");
		this.reserved.put(Component.CIS295, "R");

		this.btNum.put(Component.CIS296, "BT33296");
		this.reserved.put(Component.CIS296, "R");

		this.btNum.put(Component.SCANCONTROLLER, "BT51331");
		this.reserved.put(Component.SCANCONTROLLER, "R");
		
		this.btNum.put(Component.SCANCONTROLLER_USB3, "BT51341");
		this.reserved.put(Component.SCANCONTROLLER_USB3, "R");

		this.btNum.put(Component.IOCONTROLLER, "BT51303");
		this.reserved.put(Component.IOCONTROLLER, "R");

		this.btNum.put(Component.HIGHADJUSTMENT, "BT51325");
		this.reserved.put(Component.HIGHADJUSTMENT, "R");

		this.btNum.put(Component.KEYBOARD, "BT46130");
		this.reserved.put(Component.KEYBOARD, "R");

		this.btNum.put(Component.KEYBOARDCARD, "BT51324");
		this.reserved.put(Component.KEYBOARDCARD, "R");

		// Every component starts as an empty string, so after a reset getData returns no null and
		// writeCsvData can call equals on each value.
		this.data.put(Component.PSU, "");
		this.data.put(Component.CIS295, "");
		this.data.put(Component.CIS296, "");
		this.data.put(Component.SCANCONTROLLER, "");
		this.data.put(Component.SCANCONTROLLER_USB3, "");
		this.data.put(Component.IOCONTROLLER, "");
		this.data.put(Component.HIGHADJUSTMENT, "");
		this.data.put(Component.KEYBOARD, "");
		this.data.put(Component.KEYBOARDCARD, "");
		this.data.put(Component.DEVICEID, "");
		this.data.put(Component.CHARTNR, "");
		
		// Keyboard and keyboard card then get fixed barcodes in place of their empty entries, so
		// they count as scanned and are written to the CSV without being scanned; both follow the
		// same 18-character layout as a scanned part.
		this.data.put(Component.KEYBOARD, "BT46130R1046000001");
		this.data.put(Component.KEYBOARDCARD, "BT51324R1046000001");

		initCompMap44();
		initCompMap60();
		initCompMapWithHighAdjustment44();
		initCompMapWithHighAdjustment60();

		resource = Language.getInstance().getBundle();
		
		 // Filled with empty strings rather than left null so getNextFreeCisPos can call equals on
		 // every slot.
		 for(int i = 0; i < cisGroup.length; i++){
		 cisGroup[i]= "";
		 }
		
	}

	public static DeviceData getInstance() {
		return instance;
	}

	/**
	 * Reruns initComponents, so besides the part-number tables it clears scanned data, CIS slots
	 * and pos.
	 */
	public void resetBtNums() {
		initComponents();
	}

	/**
	 * Returns the live map, so changes made by the caller bypass the checks in setData.
	 */
	public HashMap<Component, String> getData() {
		return data;
	}

	/**
	 * Bestimmt das zugehörige Bauteil einer Bauteilnummer
	 * 
	 * @param bt
	 *            Bauteilnummer
	 * @return Bauteildefinition
	 */
	private Component getComponentFromBtNum(final String bt) {
		// Codes shorter than seven characters cannot hold a part number and substring would throw,
		// so null is returned instead.
		if (bt.length() < 7)
			return null;
		
		String btP = bt.substring(0, 7);

		// DEVICEID and CHARTNR have no btNum entry, so equals against null is false and neither is
		// ever returned. This private lookup shows no dialog and is the one deleteComponent uses.
		for (Component com : Component.values()) {
			if (btP.equals(btNum.get(com))) {
				return com;
			}
		}
		return null;
	}

	/**
	 * Bestimmt das zugehörige Bauteil einer Bauteilnummer (public)
	 * 
	 * @param bt
	 *            Bauteilnummer
	 * @return Bauteildefinition
	 */
	public Component getComponentFromBt(final String bt) {
		// Same lookup as getComponentFromBtNum, but a CIS296 match also logs and shows a modal
		// warning to use a 2.85 mm glass pane, so the caller waits until that dialog is closed.
		if (bt.length() < 7)
			return null;
		String btP = bt.substring(0, 7);

		for (Component com : Component.values()) {
			if (btP.equals(btNum.get(com))) {
				if (com.equals(Component.CIS296)) {
					Logging.getLogger().debug("Achtung: 2.85mm Glasscheibe verwenden!");
					JOptionPane.showOptionDialog(null, "Glasscheibe 2.85mm verwenden!", "CIS", JOptionPane.WARNING_MESSAGE, JOptionPane.INFORMATION_MESSAGE, null, null, null);
				}
				return com;
			}
		}
		return null;
	}

	/**
	 * Each case reads the map entry for the same key, so the result equals data.get(c); it is null
	 * only when the key is missing, which can happen after setData(HashMap) installs a map without
	 * it.
	 */
	public String getData(final Component c) {
		String result = null;
		switch (c) {
		case PSU:
			result = data.get(Component.PSU);
			break;
		case CIS295:
			result = data.get(Component.CIS295);
			break;
		case CIS296:
			result = data.get(Component.CIS296);
			break;
		case SCANCONTROLLER:
			result = data.get(Component.SCANCONTROLLER);
			break;
		case SCANCONTROLLER_USB3:
			result = data.get(Component.SCANCONTROLLER_USB3);
			break;
		case IOCONTROLLER:
			result = data.get(Component.IOCONTROLLER);
			break;
		case HIGHADJUSTMENT:
			result = data.get(Component.HIGHADJUSTMENT);
			break;
		case KEYBOARD:
			result = data.get(Component.KEYBOARD);
			break;
		case KEYBOARDCARD:
			result = data.get(Component.KEYBOARDCARD);
			break;
		case DEVICEID:
			result = data.get(Component.DEVICEID);
			break;
		case CHARTNR:
			result = data.get(Component.CHARTNR);
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * Installs the given map as-is with no validation; later setData calls add to that map.
	 */
	public void setData(HashMap<Component, String> data) {
		this.data = data;
	}

	/**
	 * Stores the raw sticker text without checks; a sticker never set is null and appears as the
	 * text null in the device CSV line.
	 */
	public void setCccSticker(CccSticker css, String data) {
		if (css.equals(CccSticker.DEVICE)) {
			this.cccStickerDevice = data;
		}
		if (css.equals(CccSticker.PACKAGING)) {
			this.cccStickerPackaging = data;
		}
	}

	public void setImageScale(String data) {
		this.imageScale = data;
	}

	/**
	 * Checks run in order and stop at the first failure, and the value is stored only after all of
	 * them pass, so a false return leaves the map unchanged. DEVICEID runs only parseDeviceId and
	 * CHARTNR only parseChartNum. Every other part must pass the part-number, reserved, year, week
	 * and serial checks; e.g. BT33295R1046000001 passes for CIS295 with year 10, week 46 and
	 * serial 1.
	 */
	public boolean setData(Component c, String data) {
		if (c.equals(Component.DEVICEID)) {
			if (!parseDeviceId(data))
				return false;
		} else if (c.equals(Component.CHARTNR)) {
			if (!parseChartNum(data))
				return false;
		} else {
			if (!parseBtNum(c, data))
				return false;
			if (!parseReserved(c, data))
				return false;
			if (!parseYear(data))
				return false;
			if (!parseWeek(data))
				return false;
			if (!parseSerial(data))
				return false;
		}
		// The duplicate check compares the whole barcode with the cisGroup slots, so a repeat is
		// caught only if setCisInGroup stored the earlier one. pos grows only after the limit
		// test, so on ZOLL_44 the seventh CIS (pos 6) is refused; a type other than ZOLL_44 or
		// ZOLL_60 has no limit here.
		if (c.equals(Component.CIS295) || c.equals(Component.CIS296)) {

			Logging.getLogger().debug("Set CIS: " + data);
			
			this.usedCisComponent = c;
			
			if (!checkIfCisExist(data)){
				return false;
			}

			ScanController.Type scannerType = ScanController.getInstance().getType();
			if (scannerType == ScanController.Type.ZOLL_44 && pos >= NUM_CIS_44) {

				String msg = "Beim Austausch von CIS-Komponenten m\u00c3\u00bcssen die Ger\u00c3\u00a4tedaten komplett neu gescannt werden. Hierzu muss die CSV-Datei gel\u00f6scht werden.";
				JOptionPane.showMessageDialog(null, msg, "CIS-Komponenten bereits alle gescannt", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (scannerType == ScanController.Type.ZOLL_60 && pos >= NUM_CIS_60) {

				String msg = "Beim Austausch von CIS-Komponenten m\u00c3\u00bcssen die Ger\u00c3\u00a4tedaten komplett neu gescannt werden. Hierzu muss die CSV-Datei gel\u00f6scht werden.";
				JOptionPane.showMessageDialog(null, msg, "CIS-Komponenten bereits alle gescannt", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			pos++;
		}
		// Enge Regelung der Scanbarkeit der SC-Typenkombinationen:
		//	- USB2-Version des Scan-Controllers muss bei Scan 600 USB 2.0 verbaut sein
		//	- USB3-Version des Scan-Controllers muss bei Scan 600 USB 3.0 verbaut sein
		if (c.equals(Component.SCANCONTROLLER)) {
			//Aktuell erkannter Scannertyp übereinstimmend?
			int scannerUsb = getScannerUsbType();
			// getScannerUsbType reads the stored device ID, so a USB 2 controller passes only when
			// its addition ID is 230. With no ID stored, that method shows its own dialog and
			// returns -1, and this check then shows a second error.
			if (scannerUsb != 2) {
				Logging.getLogger().error("# # # INVALID SCANCONTROLLER (must be USB-2.0): " + data);
				
				String msg = "Der ScanController (USB-2.0) passt nicht zum Scannertyp (laut RM Nummer KEIN Scan 600 USB 2.0).";
				JOptionPane.showMessageDialog(null, msg, "Ung\u00c3\u00bcltiger ScanController", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (c.equals(Component.SCANCONTROLLER_USB3)) {
			//Aktuell erkannter Scannertyp übereinstimmend?
			int scannerUsb = getScannerUsbType();
			// A USB 3 controller passes only when the stored device ID's addition ID is 231 or
			// 232.
			if (scannerUsb != 3) {
				Logging.getLogger().error("# # # INVALID SCANCONTROLLER (must be USB-3.0): " + data);
				
				String msg = "Der ScanController (USB-3.0) passt nicht zum Scannertyp (laut RM Nummer KEIN Scan 600 USB 3.0).";
				JOptionPane.showMessageDialog(null, msg, "Ung\u00c3\u00bcltiger ScanController", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
					
		Logging.getLogger().debug("...data put: " + data);
		
		// Replaces any earlier value, so rescanning a part overwrites it without a duplicate
		// check.
		this.data.put(c, data);
		return true;
	}
	
	/**
	 * Analysiert den angebrachten Scannertyp (USB-2.0 oder USB-3.0 Version).
	 * @return 2 = USB-2.0, 3 = USB-3.0, -1 = Fehler (nicht näher definiert)
	 */
	public int getScannerUsbType() {
		// Reads the three digits at indices 10 to 12 of the stored device ID; for
		// RM300001502300000100ER that is 230, giving 2. Any other number gives -1, while setData
		// stores only device IDs whose value there is 230 to 232.
		int result = -1;
		String ridata = data.get(Component.DEVICEID); //Laenge: 22 (RM_LEN)
		if (ridata.equals("")) {
			//Fehler-Msg an Nutzer
			JOptionPane.showMessageDialog(null,
					  "Es wurde noch keine RM-Nummer f\u00c3\u00bcr den Scanner eingelesen.",
					  "Fehlende RM-Nummer",
					  JOptionPane.ERROR_MESSAGE);
			return result;
		}
		int addBaseIdPos = 10;
		int addIdPos = Integer.parseInt(ridata.substring(addBaseIdPos, addBaseIdPos+3));
		//RM-Nummer: Add.ID (inkl. Basis-ID!)
		if (addIdPos == 230) {
			result = 2;
		} else if (addIdPos == 231) {
			result = 3;
		} else if (addIdPos == 232) {
			result = 3;
		}
		return result;
	}

	/**
	 * Prueft, ob die Bauteilnummer fuer das aktuelle Bauteil zulaessig ist und
	 * ob die eigentliche BT Nummer enthalten ist. Die Ueberpruefung geschieht
	 * anhand der Zeichenanzahl und der Zeichen der Bauteilnummer.
	 * 
	 * @param c
	 *            Bauteil-Typ
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseBtNum(Component c, String data) {
		// Accepts only 18-character codes whose first seven characters equal btNum for c, e.g.
		// BT51300 for PSU; setData never sends DEVICEID or CHARTNR here, whose btNum entry would
		// be null.
		if (data.length() != COMPONENT_LEN)
			return false;

		if (data.length() == COMPONENT_LEN && data.substring(0, 2).equals("BT")) {
			String substring = "";
			substring = data.substring(0, 7);
			if (btNum.get(c).equals(substring)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prueft, ob der reservierte Wert fuer das aktuelle Bauteil zulaessig ist.
	 * Die Ueberpruefung geschieht anhand der Zeichenanzahl und dem Zeichen des
	 * reservierten Werts.
	 * 
	 * @param component
	 *            Bauteil-Typ
	 * @param value
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseReserved(Component component, String value) {
		if (value.length() != COMPONENT_LEN)
			return false;
		
		int bpos0_RV = 8;
		if (value.length() == COMPONENT_LEN) {
			String rv = "";
			// Reads the single character at index 7 (bpos0_RV is the 1-based position 8) and
			// compares it with reserved, which is R for every part.
			rv = value.substring(bpos0_RV-1, bpos0_RV);
			if (reserved.get(component).equals(rv)) {
				return true;
			}
		}
		Logging.getLogger().error("# # # INVALID RESERVED VALUE for Component " + component + ": " + value.substring(bpos0_RV-1, bpos0_RV));
		return false;
	}

	/**
	 * Prueft, ob das Jahr zulaessig ist. Die Ueberpruefung geschieht anhand der
	 * Zeichenanzahl und der Zeichen des Jahres.
	 * 
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseYear(String data) {
		if (data.length() != COMPONENT_LEN)
			return false;
		
		int bpos0_Year = 9;
		if (data.length() == COMPONENT_LEN) {
			int year = 0;
			// The 1-based position 9 maps to indices 8 and 9. The digit test runs first so
			// parseInt never sees a non-digit, and only years 10 to 29 pass, so 10 passes and 30
			// fails.
			String strVal = data.substring(bpos0_Year-1, bpos0_Year-1+2); //2-stellig!
			
			if (!strVal.matches("[0-9]*"))
				return false;
			
			year = Integer.parseInt(strVal);

			if (year >= 10 && year < 30)
				return true;
		}
		Logging.getLogger().error("# # # INVALID YEAR: " + data.substring(bpos0_Year-1, bpos0_Year-1+2));
		return false;
	}

	/**
	 * Prueft, ob die Herstellungswoche des Bauteils zulaessig ist. Die
	 * Ueberpruefung geschieht anhand der Zeichenanzahl und der Zeichen der
	 * Woche.
	 * 
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseWeek(String data) {
		if (data.length() != COMPONENT_LEN)
			return false;
		
		int bpos0_Week = 11;
		if (data.length() == COMPONENT_LEN) {
			int week = 0;
			// Indices 10 and 11; weeks 01 to 53 pass, 00 and 54 fail.
			String strVal = data.substring(bpos0_Week-1, bpos0_Week-1+2); //2-stellig!
			
			if (!strVal.matches("[0-9]*"))
				return false;
			
			week = Integer.parseInt(strVal);

			if (week > 0 && week <= 53)
				return true;
		}
		Logging.getLogger().error("# # # INVALID YEAR: " + data.substring(bpos0_Week-1, bpos0_Week-1+2));
		return false;
	}

	/**
	 * Prueft, ob die Seriennummer zulaessig ist. Die Ueberpruefung geschieht
	 * anhand der Zeichenanzahl und der Zeichen der Seriennummer.
	 * 
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseSerial(String data) {
		if (data.length() != COMPONENT_LEN)
			return false;
		
		int bpos0_Serial = 13;
		if (data.length() == COMPONENT_LEN) {
			int serial = 0;
			// Indices 12 to 17; the six digits must not all be zero, so 000001 passes and 000000
			// fails, and six digits stay well inside int range.
			String strVal = data.substring(bpos0_Serial-1, bpos0_Serial-1+6); //6-stellig!
			
			if (!strVal.matches("[0-9]*"))
				return false;
			
			serial = Integer.parseInt(strVal);

			if (serial > 0)
				return true;
		}
		Logging.getLogger().error("# # # INVALID SERIAL: " + data.substring(bpos0_Serial-1, bpos0_Serial-1+6));
		return false;
	}

	/**
	 * Prueft, ob die Geraetenummer zulaessig ist. Die Ueberpruefung geschieht
	 * anhand der Zeichenanzahl und der Zeichen der Geraetebezeichnung und der
	 * Geraetebreite.
	 * 
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseDeviceId(String data) {
		// Checks the fields in order and stops at the first failure; a wrong prefix, type, width
		// or addition ID is logged, while a non-digit field returns false without a log entry.
		if (data.length() != RM_LEN)
			return false;

		//RM-Authentifizierung...
		if (!data.substring(0, 6).equals("RM3000")) {
			Logging.getLogger().error("# # # INVALID RM STRING: " + data.substring(0, 6));
			return false;
		}
		
		//RM-Nummer: 7. bis 8. Ziffer: Geräteart
		String strVal = data.substring(6, 6+2); //2-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;
		
		int deviceType = Integer.parseInt(strVal);
		// Types 01 to 04 pass. checkSetType maps 01 and 02 to ZOLL_44, 03 and 04 to ZOLL_60, and
		// 02 and 04 to height adjustment.
		if (deviceType < 1 || deviceType > 4) {
			Logging.getLogger().error("# # # INVALID DEVICE TYPE: " + data.substring(6, 6+2));
			return false;
		}
		
		//RM-Nummer: 9. bis 10. Ziffer: Gerätebreite 
		strVal = data.substring(8, 8+2); //2-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;
		int deviceWidth = Integer.parseInt(strVal);
		// Both bounds are 50, so only width 50 passes.
		if (deviceWidth < 50 || deviceWidth > 50) {
			Logging.getLogger().error("# # # INVALID DEVICE WIDTH: " + data.substring(8, 8+2));
			return false;
		}
		
		//RM-Nummer: 11. bis 13. Ziffer: Addition-ID
		strVal = data.substring(10, 10+3); //3-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;
		int addID = Integer.parseInt(strVal);
		// Only 230, 231 and 232 pass, the values getScannerUsbType maps to USB 2 or USB 3.
		if (addID < 230 || addID > 232) {
			Logging.getLogger().error("# # # INVALID ADD. ID: " + data.substring(10, 10+3));
			return false;
		}
		
		//RM-Nummer: 14. bis 18. Ziffer: Seriennummer 
		strVal = data.substring(13, 13+5); //5-stellig!
		// The five serial digits must be digits, but any value passes, even 00000.
		if (!strVal.matches("[0-9]*"))
			return false;

		return true;
	}

	/**
	 * Prueft ob die Chartnummer zulaessig ist. Die Ueberpruefung geschieht
	 * anhand der Zeichenanzahl und der Zeichen der Chartbezeichnung und der
	 * Nummer.
	 * 
	 * @param data
	 *            Barcode-Text
	 * @return
	 */
	private boolean parseChartNum(String data) {
		// Wrong length, prefix or non-digit fields fail without a dialog.
		if (data.length() != CHART_LEN)
			return false;

		//RM-Authentifizierung...	
		if (!data.substring(0, 6).equals("RM3000")) {
			Logging.getLogger().error("# # # INVALID RM STRING: " + data.substring(0, 6));
			return false;
		}
		
		String strVal = data.substring(6, 6+2); //2-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;
		int chartType = Integer.parseInt(strVal);
		// Only chart types 01 and 03 pass; the next block ties them to the scanner type from
		// ScanController.
		if (chartType != 1 && chartType != 3) {
			Logging.getLogger().error("# # # INVALID CHART TYPE: " + data.substring(6, 6+2));
			return false;
		}

		// Uses whatever type ScanController holds, which checkSetType sets from the device ID. For
		// ZOLL_60, type 01 is refused; for every other type, including NONE, type 03 is refused.
		if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {
			if (chartType == 1) {
				// invalid Charttype for 60Inch Scanner! Not allowed, return false!
				String msg = "Falsches Kalibrierchart. Sie verwenden zur Zeit einen 60 Zoll Scanner. F\u00c3\u00bcr dieses Ger\u00c3\u00a4t darf kein 44 Zoll Kalibrierchart verwendet werden!";
				Logging.getLogger().error("*** Invalid Charttype: 60Inch Scanner and 44Inch Charttype! ***");
				return false;
			}
		} else {
			if (chartType == 3) {
				// invalid Charttype for 44Inch Scanner! Not allowed, return false!
				String msg = "Falsches Kalibrierchart. Sie verwenden zur Zeit einen 44 Zoll Scanner. F\u00c3\u00bcr dieses Ger\u00c3\u00a4t darf kein 60 Zoll Kalibrierchart verwendet werden!";
				JOptionPane.showMessageDialog(null, msg, "Dialog", JOptionPane.ERROR_MESSAGE);
				Logging.getLogger().error("*** Invalid Charttype: 44Inch Scanner and 60Inch Charttype! ***");
				return false;
			}
		}

		strVal = data.substring(8, 8+3); //3-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;
		// The version digits at indices 8 to 10 must read 001; 000 or 002 fail with a dialog.
		int ver = Integer.parseInt(strVal);
		if (ver != 1) {
			String msg = "Falsches Kalibrierchart. Bitte verwenden Sie das Kalibrierchart, das an den Kunden ausgeliefert wird!";
			JOptionPane.showMessageDialog(null, msg, "Dialog", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		//Reservierter Wert: R? (muss immer R sein!)
		String rv = "";
		// Index 11 must be R, and indices 12 to 15 must then be digits.
		rv = data.substring(11, 12);
		if (!rv.equals("R"))		
			return false;

		strVal = data.substring(12, 12+4); //4-stellig!
		if (!strVal.matches("[0-9]*"))
			return false;

		return true;
	}

	/**
	 * 
	 * @return true wenn richtiges Setting verwendet wird
	 */
	public boolean checkSetType() {
		// Precondition: the stored device ID must have at least eight characters; with the empty
		// value set by initComponents, substring throws StringIndexOutOfBoundsException.
		ScanController.getInstance().setType(ScanController.Type.NONE);

		// Device type 01 or 02 selects ZOLL_44, anything else ZOLL_60; e.g. type 03 gives ZOLL_60.
		if (this.getData(Component.DEVICEID).substring(6, 8).equals("01") || this.getData(Component.DEVICEID).substring(6, 8).equals("02")) {
			ScanController.getInstance().setType(ScanController.Type.ZOLL_44);
		} else {
			ScanController.getInstance().setType(ScanController.Type.ZOLL_60);
		}

		// Height adjustment is decided on its own: types 02 and 04 turn it on, so 02 gives ZOLL_44
		// with adjustment and 03 gives ZOLL_60 without.
		if (getInstance().getData(Component.DEVICEID).substring(6, 8).equals("02") || getInstance().getData(Component.DEVICEID).substring(6, 8).equals("04")) {
			ScanController.getInstance().setHighAdjustment(true);
		} else {
			ScanController.getInstance().setHighAdjustment(false);
		}

		// This exact device ID is set to ZOLL_44 without height adjustment after the general rules
		// have run.
		if (getData(Component.DEVICEID).equals("RM300001502300000100ER")) {
			ScanController.getInstance().setType(ScanController.Type.ZOLL_44);
			ScanController.getInstance().setHighAdjustment(false);
		}

		// The result reflects whether ScanController reports a type other than NONE after these
		// settings.
		if (ScanController.getInstance().getType().equals(ScanController.Type.NONE)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Twelve entries, all 1, so getCountOfComp returns 12 for ZOLL_44 without height adjustment.
	 */
	private void initCompMap44() {

		compList44 = new ArrayList<Integer>();

		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
		compList44.add(1);
	}

	/**
	 * Thirteen entries, used for ZOLL_44 with height adjustment.
	 */
	private void initCompMapWithHighAdjustment44() {
		compListWithHeighAdjustment44 = new ArrayList<Integer>();

		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
		compListWithHeighAdjustment44.add(1);
	}

	/**
	 * Fourteen entries, used for ZOLL_60 without height adjustment.
	 */
	private void initCompMap60() {
		compList60 = new ArrayList<Integer>();
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
		compList60.add(1);
	}

	/**
	 * Fifteen entries, used for ZOLL_60 with height adjustment.
	 */
	private void initCompMapWithHighAdjustment60() {
		compListWithHeighAdjustment60 = new ArrayList<Integer>();
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
		compListWithHeighAdjustment60.add(1);
	}

	/**
	 * Height adjustment is checked first, then the type; any type other than ZOLL_60, including
	 * NONE, gets a 44 list. The stored list itself is returned, not a copy.
	 */
	public List<Integer> getComp() {

		if (ScanController.getInstance().hasHighAdjustment()) {
			if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {
				return compListWithHeighAdjustment60;
			} else {
				return compListWithHeighAdjustment44;
			}
		} else {
			if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {
				return compList60;
			} else {
				return compList44;
			}

		}
	}

	/**
	 * Lets CIS scanning start over without clearing stored barcodes or cisGroup slots;
	 * initComponents also resets pos but leaves usedCisComponent unchanged.
	 */
	public void resetFlags() {
		this.pos = 0;
		this.usedCisComponent = null;
	}

	public Component getUsedCisComponent() {
		return usedCisComponent;
	}

	public int getCountOfComp() {
		return getComp().size();
	}

	/**
	 * <h1>is Component already in the cisArray?</h1>
	 * 
	 * @param cis
	 * @return false if Component already exists
	 * @return true if Component doesn't exist in the cisArray
	 */
	private boolean checkIfCisExist(String cis) {

		// Checks all eight slots, even those past NUM_CIS_44, and calls equals on the new barcode,
		// so empty slots never match an 18-character code.
		for (int i = 0; i < cisGroup.length; i++) {
			if (cis.equals(cisGroup[i])) {
				Logging.getLogger().debug("CIS " + cis + " already exists!!!");
				return false;
			}
		}
		return true;
	}

	public String[] getCisGroup() {
		return cisGroup;
	}

	/**
	 * set new CIS
	 * 
	 * @param cis
	 *            - CIS Bt number
	 * @param pos
	 *            - position in the "cis-array"
	 */
	public void setCisInGroup(String cis, int pos) {

		Logging.getLogger().debug("Add CIS BT " + cis + " at Index " + pos);
		// pos must be 0 to 7 or ArrayIndexOutOfBoundsException is thrown; a barcode already in
		// that slot is replaced.
		cisGroup[pos] = cis;

		for (int i = 0; i < cisGroup.length; i++) {
			Logging.getLogger().debug("  => CIS [ " + i + " ]: " + cisGroup[i]);
		}

	}

	/**
	 * delete CIS
	 * 
	 * @param pos
	 *            - position in the "cis-array"
	 */
	public void deleteCisInGroup(int pos) {

		Logging.getLogger().debug("Delete CIS Nr. " + pos);
		// The emptied slot becomes free again for getNextFreeCisPos and drops out of the duplicate
		// check, but pos is not decremented.
		cisGroup[pos] = "";

		for (int i = 0; i < cisGroup.length; i++) {
			Logging.getLogger().debug("  => CIS [ " + i + " ]: " + cisGroup[i]);
		}
	}

	/**
	 * get next free cis position for new cis
	 * 
	 * @return next possible position of the CIS or "-1" if no free place left
	 */
	public int getNextFreeCisPos() {

		// Searches only the slots the current type uses: 6, or 8 for ZOLL_60. E.g. on ZOLL_44 with
		// slots 0 to 4 filled it returns 5; with 0 to 5 filled it returns -1 even if slots 6 and 7
		// are empty.
		int cnt = DeviceData.NUM_CIS_44;
		if (ScanController.getInstance().getType() == ScanController.Type.ZOLL_60) {
			cnt = DeviceData.NUM_CIS_60;
		}

		for (int i = 0; i < cnt; i++) {
			if (cisGroup[i].equals("")) {
				return i;
			}
		}
		return -1;
	}

	public void setIButtonId(String iButtonId) {
		this.iButtonId = iButtonId;
	}

	public String getIButtonId() {
		return iButtonId;
	}

	/**
	 * Returns null for a sticker that was never set.
	 */
	public String getCccSticker(CccSticker cs) {

		if (cs.equals(CccSticker.DEVICE)) {
			return cccStickerDevice;
		} else if (cs.equals(CccSticker.PACKAGING)) {
			return cccStickerPackaging;
		}
		return "";
	}

	public String getImageScale() {
		return imageScale;
	}

	/**
	 * Keeps the caller's map itself, not a copy.
	 */
	public void setCisRgbValues(
			HashMap<String, HashMap<String, HashMap<String, Integer>>> arr) {
		this.cisRgbValues = arr;
	}

	public void setCisRgbErrors(
			HashMap<String, HashMap<String, Double>> arr) {
		this.cisRgbErrors = arr;
	}

	public HashMap<String, HashMap<String, HashMap<String, Integer>>> getCisRgbValues() {
		return cisRgbValues;
	}

	public HashMap<String, HashMap<String, Double>> getCisRgbErrors() {
		return cisRgbErrors;
	}

	
	/**
	 * Writes one line of semicolon-terminated fields: non-empty part barcodes in enum order, then
	 * the CIS slots, the iButton ID, today's date as dd.MM.yyyy, and the device and packaging
	 * stickers. FileOutputStream without append truncates the file, so the file ends up holding
	 * only this line. Values are read through getInstance, which is this same object.
	 */
	public void writeCsvData(String filepath) {

		BufferedWriter bw = null;

		try {

			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filepath)));

			// write all components and the CIS
			for (Component c : Component.values()) {
				if (!DeviceData.getInstance().getData(c).equals("")) {
					bw.write(DeviceData.getInstance().getData(c) + ";");
				}
			}
			String[] cisGroupData = DeviceData.getInstance().getCisGroup();
			for (int k = 0; k < cisGroupData.length; k++) {
				// Slots hold empty strings after a reset, not null, so unused slots still give
				// empty fields and the line keeps eight CIS columns.
				if (cisGroupData[k] != null) {
					bw.write(cisGroupData[k] + ";");
				}
			}

			// write unique device id
			String deviceToWrite = DeviceData.getInstance().getIButtonId();
			bw.write(deviceToWrite + ";");

			// write date
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			sdf.setTimeZone(TimeZone.getDefault());
			String date = sdf.format(new Date());
			bw.write(date + ";");

			// write StickerDevice
			deviceToWrite = DeviceData.getInstance().getCccSticker(
					DeviceData.CccSticker.DEVICE);
			bw.write(deviceToWrite + ";");

			// write StickerPackaging
			deviceToWrite = DeviceData.getInstance().getCccSticker(
					DeviceData.CccSticker.PACKAGING);
			bw.write(deviceToWrite + ";");

			// new line: Ready for the data from next device
			bw.newLine();

		} catch (FileNotFoundException e) {
			// Errors are only printed; the method returns normally either way, so callers cannot
			// tell whether the line was written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Runs after an error as well so the stream is closed; flush before close pushes the
			// buffered line into the file.
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeScannerInfoCsvData(String filepath) {

		// Does nothing when no image scale was set; otherwise it overwrites the file with one line
		// holding today's date and the scale.
		if (DeviceData.getInstance().getImageScale() != null) {

			BufferedWriter bw = null;
			
			try {
				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filepath)));
			} catch (Exception e) {
				// A failed open is tried once more the same way; if that also fails, bw stays null
				// and the method returns without writing.
				try {
					bw = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(filepath)));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} 

			if (bw == null)
				return;

			try {
				// write date
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				sdf.setTimeZone(TimeZone.getDefault());
				String date = sdf.format(new Date());
				bw.write(date + ";");

				// write imageScale
				String deviceToWrite = DeviceData.getInstance().getImageScale();
				bw.write(deviceToWrite + ";");

				// new line: Ready for the data from next device
				bw.newLine();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bw != null) {
						bw.flush();
						bw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeCisCsvData(String filepath) {

		HashMap<String, HashMap<String, HashMap<String, Integer>>> rgbValues = DeviceData
				.getInstance().getCisRgbValues();
		HashMap<String, HashMap<String, Double>> rgbErrors = DeviceData
				.getInstance().getCisRgbErrors();

		// Both maps are needed. Each color in rgbValues must also be a key in rgbErrors with
		// AverageError and MaxError, and each CIS map must hold red, green and blue; otherwise
		// unboxing a missing value throws NullPointerException.
		if (rgbValues != null && rgbErrors != null) {
			
			BufferedWriter bw = null;
			
			try {
				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filepath)));
			} catch (Exception e1) {
				try {
					bw = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(filepath)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} 

			if (bw == null)
				return;

			// The column count comes from the CIS map of whichever color the key set lists first,
			// and rgbValues must not be empty or index 0 throws. With 6 CIS this gives 18 color
			// columns between Color and AverageError.
			int cisCount = rgbValues.get(rgbValues.keySet().toArray()[0]).size();
			
			try {
				bw.write("Date;Color;");
				for(int a = 0; a < cisCount; a++){
					bw.write("CIS" + (a+1) + "_R;");
					bw.write("CIS" + (a+1) + "_G;");
					bw.write("CIS" + (a+1) + "_B;");
				}
				bw.write("AverageError;");
				bw.write("MaxError;");
				// The header ends with a bare newline, while data rows use newLine, the platform
				// line separator.
				bw.write("\n");
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			// colors
			Iterator<String> i = rgbValues.keySet().iterator();
			while (i.hasNext()) {
				// Each color row has its own try, so an I/O error on one row is printed and the
				// loop moves on to the next color.
				try {
					String colorName = i.next();
					HashMap<String, HashMap<String, Integer>> rgbValuesTemp = rgbValues
							.get(colorName);
					HashMap<String, Double> rgbErrorsTemp = rgbErrors
							.get(colorName);

					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					sdf.setTimeZone(TimeZone.getDefault());
					String date = sdf.format(new Date());
					bw.write(date + ";");
					
					bw.write(colorName + ";");

					// cis
					Set<String> cisSet = rgbValuesTemp.keySet();
					// CIS values follow the key order of this color's map, three fields per CIS.
					Iterator<String> j = cisSet.iterator();
					while (j.hasNext()) {
						String cisName = j.next();
						HashMap<String, Integer> rgbValuesRgbTemp = rgbValuesTemp
								.get(cisName);
						int red = rgbValuesRgbTemp.get("red");
						bw.write(red + ";");
						
						int green = rgbValuesRgbTemp.get("green");
						bw.write(green + ";");
						
						int blue = rgbValuesRgbTemp.get("blue");
						bw.write(blue + ";");
					}
					
					// error values
					double averageErrorTemp = rgbErrorsTemp.get("AverageError");
					double maxErrorTemp = rgbErrorsTemp.get("MaxError");
					bw.write(averageErrorTemp + ";");
					bw.write(maxErrorTemp + ";");
					// new line: Ready for the data from next device
					bw.newLine();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Flushing here writes all buffered rows to the file before it is closed.
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Löschen eines Bauteils anhand der Bauteilnummer
	 * @param bt - String, BT-Nummer
	 */
	public void deleteComponent(final String bt) {
		
		// Uses the lookup without the CIS296 dialog, and an unknown part number is only logged.
		// The entry is set to empty rather than removed, so it reads as not scanned; cisGroup and
		// pos stay untouched, so a deleted CIS stays in the duplicate check until deleteCisInGroup
		// clears its slot.
		Component bautyp = getComponentFromBtNum(bt);
		if (bautyp == null) {
			Logging.getLogger().debug("ERROR: No component found for BT " + bt);
			return;
		}
		data.put(bautyp, "");
	}
	public String getComponentReplacementOldBT() {
		return componentReplacementOldBT;
	}

	public String getComponentReplacementNewBT() {
		return componentReplacementNewBT;
	}

	/**
	 * This instance setter writes a static field, so the value survives initComponents and is seen
	 * through every reference.
	 */
	public void setComponentReplacementOldBT(String componentReplacementOldBT) {
		DeviceData.componentReplacementOldBT = componentReplacementOldBT;
	}

	public void setComponentReplacementNewBT(String componentReplacementNewBT) {
		DeviceData.componentReplacementNewBT = componentReplacementNewBT;
	}
}
