/*
 * A Swing dialog that collects the identification numbers of a device's components, one scanned
 * number at a time, and shows them in a component table. Each number is offered to DeviceData for
 * every component type through checkBTnr, and an accepted number fills the matching table row. Row
 * positions depend on the scan controller type and on whether high adjustment is present. On
 * opening, the dialog first replays numbers already held in DeviceData and in an existing
 * semicolon-separated CSV for the device ID. finishAllInputs writes the collected data back to
 * that CSV, may open the service inputs dialog, and then closes; in standalone mode it ends the
 * process instead.
 */
package view;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.Language;
import model.Logging;
import model.Path;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.DeviceData.Component;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;
import model.utils.Folder;

import view.control.TableComponentsFactory;

/**
 * Implements KeyListener only to react to Enter being released in the device ID field; the other
 * two key callbacks are empty.
 */
public class DialogTestsuiteComponents extends JDialog implements KeyListener {
	
	private ResourceBundle resource;
	private static final long serialVersionUID = 1L;
	
	private ClassLoader loader = this.getClass().getClassLoader();
	private URL url_img;
	
	/**
	 * Component table whose rows are addressed by the integer IDs below; decrementComp marks a row
	 * as read and incrementComp reverses that.
	 */
	private TableComponentsFactory table;
	
	/**
	 * Last number taken from the input field by the OK button or the Enter key.
	 */
	private String tmpBTnr;
	private int psuID;
	private int cisID;
	/**
	 * CIS rows run from cisIDstart up to cisIDstart+cisIDmax-1; cisID holds the row filled most
	 * recently.
	 */
	private int cisIDstart;
	private int cisIDmax;
	/**
	 * Row IDs of the remaining components, fixed once in the constructor and used by checkBTnr to
	 * place numbers.
	 */
	private int scanCtrlID;
	private int ioCtrlID;
	private int haID;
	private int keyID;
	private int keyCardID;
	private int chartID;
	/**
	 * Set by getBtNumsFromCsv when a CSV for the device ID exists; only then does checkBTnr ask
	 * whether to continue.
	 */
	private boolean hasCsv = false;
	/**
	 * Keeps that continue prompt to at most one showing per dialog.
	 */
	private boolean alreadyAsked = false;
	private JButton buttonFinished;
	/**
	 * Result of checkBTnr for the last CSV entry; when true, the constructor saves and closes at
	 * once.
	 */
	private boolean finished = false;
	private boolean standaloneApplication = false;
	/**
	 * Starts as 1, which is JOptionPane.NO_OPTION, so checkBTnr can only return true after the
	 * user answers YES to the CSV prompt.
	 */
	private int finishInputsAnswer = 1;
	
	//GUI
	private JButton buttonInputCancel;
	private JButton buttonInputDelete;
	private JButton buttonSaveAndClose;
	private JButton buttonInputOK;
	private JScrollPane inputScrollpane;
	private JLabel labelComponentDeviceId;
	private JPanel panelInputButtons;
	private JPanel panelInputComponent;
	private JTextField textfieldComponentDeviceId;
	
	/**
	 * Creates new form DialogTestsuiteComponents
	 * @param standaloneApplication => variable to start this application as standalone components-testsuite
	 */
	public DialogTestsuiteComponents(java.awt.Frame parent, boolean modal, boolean standaloneApplication) {
		super(parent, modal);
		this.standaloneApplication	= standaloneApplication;
		this.resource				= Language.getInstance().getBundle();
		this.url_img 				= this.loader.getResource(Path.ICON_16x16.concat("icon_info_16x16.png"));
		this.table					= new TableComponentsFactory();
		
		// initComponents must run before the steps below, because they add a listener to the text
		// field and checkBTnr writes into the table and the button panel.
		initComponents();

		String rmNr = DeviceData.getInstance().getData(Component.DEVICEID);
		
		// In standalone mode a fixed device ID replaces the stored one and is written back, so the
		// CSV lookup and finishAllInputs both use it.
		if(standaloneApplication == true){
			rmNr = "RM300001502300000100ER";
			DeviceData.getInstance().setData(Component.DEVICEID, rmNr);
		}
		//Logger
		Logging.getLogger().debug("RM-Nr.: "+rmNr);
		
		this.textfieldComponentDeviceId.addKeyListener(this);
		this.psuID			= 0;
		this.cisIDstart		= 1;
		this.cisID			= this.cisIDstart;
		
		// Rows after the CIS block shift with the number of CIS rows. ZOLL_60 gets 8 CIS rows (1
		// to 8) and other types get 6. Next come scan controller, IO controller, high adjustment
		// (only when present), keyboard, keyboard card and chart. Example: ZOLL_60 with high
		// adjustment puts the scan controller at 9 and the chart at 14; without high adjustment
		// the chart is at 13.
		if(ScanController.getInstance().hasHighAdjustment()){
			if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)){
				this.cisIDmax	= 8;
				this.scanCtrlID = 9;
				this.ioCtrlID 	= 10;
				this.haID 		= 11;
				this.keyID 		= 12;
				this.keyCardID 	= 13;
				this.chartID 	= 14;
			}else{
				this.cisIDmax	= 6;
				this.scanCtrlID = 7;
				this.ioCtrlID 	= 8;
				this.haID 		= 9;
				this.keyID 		= 10;
				this.keyCardID 	= 11;
				this.chartID 	= 12;				
			}
		}else{
			if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)){
				this.cisIDmax	= 8;
				this.scanCtrlID = 9;
				this.ioCtrlID 	= 10;
				this.keyID 		= 11;
				this.keyCardID 	= 12;
				this.chartID 	= 13;
			}else{
				this.cisIDmax	= 6;
				this.scanCtrlID = 7;
				this.ioCtrlID 	= 8;
				this.keyID 		= 9;
				this.keyCardID 	= 10;
				this.chartID 	= 11;
			}
		}
		
		// Keyboard and keyboard card numbers already held in DeviceData are replayed, so their
		// rows show as read before the CSV is loaded; hasCsv is still false here, so no prompt can
		// appear.
		this.checkBTnr(DeviceData.getInstance().getData(Component.KEYBOARD));
		this.checkBTnr(DeviceData.getInstance().getData(Component.KEYBOARDCARD));

		// Replays the stored CSV, if one exists, through checkBTnr.
		this.getBtNumsFromCsv(rmNr);
		
		// When the last CSV entry completed the table and the user chose to continue, the data is
		// saved and the dialog closed before it is ever shown.
		if(finished){
			finishAllInputs();
		}

		
		//focus
		this.textfieldComponentDeviceId.requestFocusInWindow();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		panelInputComponent = new JPanel();
		labelComponentDeviceId = new JLabel();
		textfieldComponentDeviceId = new JTextField();
		panelInputButtons = new JPanel();
		buttonInputDelete = new JButton();
		buttonSaveAndClose = new JButton();
		buttonInputOK = new JButton();
		buttonInputCancel = new JButton();
		inputScrollpane = new JScrollPane();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(this.resource.getString("DialogTestsuiteInputs_headline"));
		setIconImage(Toolkit.getDefaultToolkit().createImage(this.url_img));

		panelInputComponent.setBorder(BorderFactory.createTitledBorder(this.resource.getString("DialogTestsuiteInputs_InputIDs")));
		panelInputComponent.setMaximumSize(new java.awt.Dimension(396, 32767));
		panelInputComponent.setMinimumSize(new java.awt.Dimension(396, 100));

		labelComponentDeviceId.setText(this.resource.getString("DialogTestsuiteInputs_id"));
		labelComponentDeviceId.setMaximumSize(new java.awt.Dimension(150, 20));
		labelComponentDeviceId.setMinimumSize(new java.awt.Dimension(150, 20));
		labelComponentDeviceId.setPreferredSize(new java.awt.Dimension(150, 20));

		textfieldComponentDeviceId.setMaximumSize(new java.awt.Dimension(170, 22));
		textfieldComponentDeviceId.setMinimumSize(new java.awt.Dimension(170, 22));
		textfieldComponentDeviceId.setPreferredSize(new java.awt.Dimension(170, 22));
		textfieldComponentDeviceId.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				textfieldComponentDeviceIdActionPerformed(evt);
			}
		});
		textfieldComponentDeviceId.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				textfieldComponentDeviceIdFocusGained(evt);
			}
		});

		GroupLayout panelInputComponentLayout = new GroupLayout(panelInputComponent);
		panelInputComponent.setLayout(panelInputComponentLayout);
		panelInputComponentLayout.setHorizontalGroup(
			panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInputComponentLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(labelComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 228, Short.MAX_VALUE)
				.addComponent(textfieldComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		panelInputComponentLayout.setVerticalGroup(
			panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInputComponentLayout.createSequentialGroup()
				.addGroup(panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(textfieldComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		panelInputButtons.setMaximumSize(new java.awt.Dimension(400, 50));
		panelInputButtons.setMinimumSize(new java.awt.Dimension(400, 50));
		panelInputButtons.setPreferredSize(new java.awt.Dimension(400, 50));
		panelInputButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 12));

		buttonInputDelete.setMnemonic('O');
		buttonInputDelete.setText(this.resource.getString("DialogTestsuiteInputs_buttonDelete"));
		buttonInputDelete.setMargin(new Insets(2, 2, 2, 2));
		buttonInputDelete.setMaximumSize(new java.awt.Dimension(80, 25));
		buttonInputDelete.setMinimumSize(new java.awt.Dimension(80, 25));
		buttonInputDelete.setPreferredSize(new java.awt.Dimension(80, 25));
		buttonInputDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonInputDeleteActionPerformed(evt);
			}
		});
		panelInputButtons.add(buttonInputDelete);

		buttonInputOK.setMnemonic('O');
		buttonInputOK.setText(this.resource.getString("DialogTestsuiteInputs_buttonOk"));
		buttonInputOK.setMargin(new Insets(2, 2, 2, 2));
		buttonInputOK.setMaximumSize(new java.awt.Dimension(80, 25));
		buttonInputOK.setMinimumSize(new java.awt.Dimension(80, 25));
		buttonInputOK.setPreferredSize(new java.awt.Dimension(80, 25));
		buttonInputOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonInputOKActionPerformed(evt);
			}
		});
		panelInputButtons.add(buttonInputOK);

		buttonInputCancel.setMnemonic('B');
		buttonInputCancel.setText(this.resource.getString("DialogTestsuiteInputs_buttonCancel"));
		buttonInputCancel.setMargin(new Insets(2, 2, 2, 2));
		buttonInputCancel.setMaximumSize(new java.awt.Dimension(80, 25));
		buttonInputCancel.setMinimumSize(new java.awt.Dimension(80, 25));
		buttonInputCancel.setPreferredSize(new java.awt.Dimension(80, 25));
		buttonInputCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonInputCancelActionPerformed(evt);
			}
		});
		panelInputButtons.add(buttonInputCancel);

		buttonSaveAndClose.setText(this.resource.getString("DialogTestsuiteInputs_buttonSaveAndClose"));
		buttonSaveAndClose.setMargin(new Insets(2, 2, 2, 2));
		buttonSaveAndClose.setMaximumSize(new java.awt.Dimension(170, 25));
		buttonSaveAndClose.setMinimumSize(new java.awt.Dimension(170, 25));
		buttonSaveAndClose.setPreferredSize(new java.awt.Dimension(170, 25));
		buttonSaveAndClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonSaveAndCloseActionPerformed(evt);
			}
		});
		
		panelInputButtons.add(buttonSaveAndClose);

		// The component table is the scroll pane's view; the vertical layout stacks the table,
		// then the input row, then the button row.
		inputScrollpane.setViewportView(table);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(panelInputButtons, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(panelInputComponent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(inputScrollpane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(inputScrollpane, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(panelInputComponent, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(panelInputButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		// pack sizes the dialog to the preferred sizes set above.
		pack();
	}

	/**
	 * The field's action and focus handlers are empty; Enter is handled in keyReleased instead.
	 */
	private void textfieldComponentDeviceIdActionPerformed(java.awt.event.ActionEvent evt) {			
	}

	private void textfieldComponentDeviceIdFocusGained(java.awt.event.FocusEvent evt) {
	}
	
	/**
	 * Passes the typed number through checkBTnr. The field is cleared for the next scan whenever
	 * that call returns false, which also happens for an accepted number that does not complete
	 * the table.
	 */
	private void buttonInputOKActionPerformed(java.awt.event.ActionEvent evt) {
		this.tmpBTnr = this.textfieldComponentDeviceId.getText();
		
		if(this.checkBTnr(this.tmpBTnr) == false){
			this.textfieldComponentDeviceId.setText("");
			this.textfieldComponentDeviceId.requestFocusInWindow();
		}else{
			// Before saving, a size-specific warning is shown when CIS295 is the CIS type in use,
			// except in standalone mode; ZOLL_60 selects the 60-inch text, and any other type
			// selects the 44-inch text.
			if(
					DeviceData.getInstance().getUsedCisComponent() == Component.CIS295 && standaloneApplication == false){
				if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60))
					JOptionPane.showMessageDialog(null, resource.getString("DialogTestsuiteComp_Text60Inch"), resource.getString("DialogTestsuiteComp_Headline60Inch"), JOptionPane.WARNING_MESSAGE);
				else
					JOptionPane.showMessageDialog(null, resource.getString("DialogTestsuiteComp_Text44Inch"), resource.getString("DialogTestsuiteComp_Headline44Inch"), JOptionPane.WARNING_MESSAGE);
			}
			this.finishAllInputs();
		}
		
	}
		
	/**
	 * Closes without saving anything; in standalone mode this also ends the process.
	 */
	private void buttonInputCancelActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
		if(this.standaloneApplication == true){
			System.exit(0);
		}
	}
	
	private void buttonInputDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		// Undoes the selected row: incrementComp reverses the count taken by decrementComp, and
		// the row's number is cleared.
		int selectedComp = this.table.getSelectedComponent();
		
		// CIS rows map to zero-based group slots by subtracting cisIDstart; with cisIDstart 1, row
		// 3 removes slot 2.
		if(selectedComp >= this.cisIDstart && selectedComp < this.cisIDstart+this.cisIDmax){ //CIS
			this.table.incrementComp(selectedComp);
			this.table.setBtNr(selectedComp, "");
			
			//Delete CIS data in DeviceData
			DeviceData.getInstance().deleteCisInGroup(selectedComp-this.cisIDstart);
			
		}else{ //other components
			this.table.incrementComp(selectedComp);
			
			// The number is read from the table before the row is cleared, because deleteComponent
			// is given that number; reading it after setBtNr would pass an empty string.
			String tmpBTnr = table.getBtNr(selectedComp).trim();
			Logging.getLogger().debug("DELETE BT: "+tmpBTnr);
			
			//Delete action in DeviceData
			DeviceData.getInstance().deleteComponent(tmpBTnr);

			this.table.setBtNr(selectedComp, "");
		}
		
		// Focus goes back to the input field so the next number can be scanned straight away.
		this.textfieldComponentDeviceId.requestFocusInWindow();
	}
	
	/**
	 * Saves whatever has been entered, complete or not; the next dialog still opens only for a
	 * complete table.
	 */
	private void buttonSaveAndCloseActionPerformed(java.awt.event.ActionEvent evt) {
		this.finishAllInputs();
	}
	
	/**
	 * Saves all inputs to the csv file of the device and opens the
	 * service inputs dialog if all fields are filled
	 */
	private void finishAllInputs(){
		// Nothing happens while the device ID is empty, and the dialog then stays open.
		String rmNr = DeviceData.getInstance().getData(Component.DEVICEID);
		
		if(rmNr.equals("") == false){
			// The CSV goes to a folder named after the device ID, under the protocol path or, for
			// the Factory session, under the acceptance protocol path; the file is that folder
			// plus the device ID and ".csv".
			String path = Path.PROTOCOL.concat("/").concat(rmNr).concat("/");
			
			if(UserAdministration.getInstance().getSession().equals("Factory")){
				path = Path.ACCEPTANCE_PROTOCOL.concat("/").concat(rmNr).concat("/");
			}
			
			Folder.checkDir(path);
			
			String saveTo = path.concat(rmNr).concat(".csv");

			Logging.getLogger().debug("* * * Write CSV File: "+saveTo);
			
			DeviceData.getInstance().writeCsvData(saveTo);
	
			//Open next dialog
			if(this.standaloneApplication == false && this.table.checkCountOfComp(false)){
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						DialogServiceTestsuiteInputs dialog = new DialogServiceTestsuiteInputs(new JFrame(), true);
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
					}
				});
			}
			// Disposed in every case once the CSV is written; in standalone mode the process then
			// ends.
			this.dispose();
			if(this.standaloneApplication == true){
				System.exit(0);
			}
		}
	}
	
	/**
	 * Action of the Fertig button added by checkBTnr. It does nothing until the table is complete,
	 * then shows the same CIS295 warning as the OK button and saves.
	 */
	private void buttonInputFinishedActionPerformed() {
		System.out.println("* * * FINISHED PRESSED");
		
		if(this.table.checkCountOfComp(false)){
			if(
					DeviceData.getInstance().getUsedCisComponent() == Component.CIS295  && standaloneApplication == false){
				if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60))
					JOptionPane.showMessageDialog(null, resource.getString("DialogTestsuiteComp_Text60Inch"), resource.getString("DialogTestsuiteComp_Headline60Inch"), JOptionPane.WARNING_MESSAGE);
				else
					JOptionPane.showMessageDialog(null, resource.getString("DialogTestsuiteComp_Text44Inch"), resource.getString("DialogTestsuiteComp_Headline44Inch"), JOptionPane.WARNING_MESSAGE);
			}
			this.finishAllInputs();
		}
	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		/*
		 * Scancontroller RPC test
		 */
		ScanControllerRpcFunctions.getInstance().init();
		// Sets up the scan controller connection and session that the constructor queries for the
		// controller type and for high adjustment.
		ScanControllerRpcFunctions.getInstance().getSessionID();
		ScanController.getInstance().getPath();
		
		// The Factory session makes both the CSV lookup and the save use the acceptance protocol
		// folder.
		UserAdministration.getInstance().login("Factory", "<password>");
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The third argument true selects standalone mode; the window listener ends the
				// process when the window is closed.
				DialogTestsuiteComponents dialog = new DialogTestsuiteComponents(new javax.swing.JFrame(), true,true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	
	//KeyListener - Interface
	@Override
	public void keyPressed(KeyEvent key) {}
	@Override
	public void keyReleased(KeyEvent key) {
		// Enter in the device ID field does what OK does, but without the CIS295 warning.
		if(key.getKeyCode() == KeyEvent.VK_ENTER){
			this.tmpBTnr = this.textfieldComponentDeviceId.getText();
			
			if(this.checkBTnr(this.tmpBTnr) == false){
				this.textfieldComponentDeviceId.setText("");
				this.textfieldComponentDeviceId.requestFocusInWindow();
			}else{
				this.finishAllInputs();
			}
		}
	}
	@Override
	public void keyTyped(KeyEvent key) {}
	//KeyListener - Interface - End
	

	/**
	 * Assigns the BT number to the matching component row
	 * @param tmpBTnr
	 * @return true if all components are read and the user chose to continue
	 */
	private boolean checkBTnr(String tmpBTnr){
		//PSU
		if(DeviceData.getInstance().setData(Component.PSU, tmpBTnr)){
			// The same number is offered to every component type in turn; each type for which
			// setData returns true gets its row marked read with decrementComp and labelled with
			// the number.
			this.table.decrementComp(this.psuID);
			this.table.setBtNr(this.psuID, tmpBTnr);
		}
		
		//CIS
		if(DeviceData.getInstance().setData(Component.CIS295, tmpBTnr)){
			// A CIS number fills the next free group slot. getNextFreeCisPos returns -1 when all
			// slots are taken, and the number then stays off the table. Slot 0 lands on row
			// cisIDstart, so slot 2 lands on row 3.
			int id = DeviceData.getInstance().getNextFreeCisPos();

			if(id != -1){
				this.cisID = id+this.cisIDstart;
				this.table.decrementComp(this.cisID);
				this.table.setBtNr(this.cisID, tmpBTnr);
				//Save data in Memory
				DeviceData.getInstance().setCisInGroup(tmpBTnr, id);
			}else{
				Logging.getLogger().debug("No free CIS position => CIS Components complete");
			}
		}
		// CIS296 numbers share the same slot pool and rows as CIS295.
		if(DeviceData.getInstance().setData(Component.CIS296, tmpBTnr)){
			int id = DeviceData.getInstance().getNextFreeCisPos();
			if(id != -1){
				this.cisID = id+this.cisIDstart;
				this.table.decrementComp(this.cisID);
				this.table.setBtNr(this.cisID, tmpBTnr);
				//Save data in Memory
				DeviceData.getInstance().setCisInGroup(tmpBTnr, id);
			}else{
				Logging.getLogger().debug("No free CIS position => CIS Components complete");
			}
		}
		
		//Scancontroller
		if(DeviceData.getInstance().setData(Component.SCANCONTROLLER, tmpBTnr)){
			this.table.decrementComp(this.scanCtrlID);
			this.table.setBtNr(this.scanCtrlID, tmpBTnr);
		}
		//Scancontroller USB3
		if(DeviceData.getInstance().setData(Component.SCANCONTROLLER_USB3, tmpBTnr)){
			// USB3 scan controllers are placed on the same row as the other scan controller type.
			this.table.decrementComp(this.scanCtrlID);
			this.table.setBtNr(this.scanCtrlID, tmpBTnr);
		}
		
		//IO-Controller
		if(DeviceData.getInstance().setData(Component.IOCONTROLLER, tmpBTnr)){
			this.table.decrementComp(this.ioCtrlID);
			this.table.setBtNr(this.ioCtrlID, tmpBTnr);
		}
		
		//High-Adjustment
		if(DeviceData.getInstance().setData(Component.HIGHADJUSTMENT, tmpBTnr)){
			this.table.decrementComp(this.haID);
			this.table.setBtNr(this.haID, tmpBTnr);
		}

		//Keyboard
		if(DeviceData.getInstance().setData(Component.KEYBOARD, tmpBTnr)){
			this.table.decrementComp(this.keyID);
			this.table.setBtNr(this.keyID, tmpBTnr);
		}
		
		//Keyboard card
		if(DeviceData.getInstance().setData(Component.KEYBOARDCARD, tmpBTnr)){
			this.table.decrementComp(this.keyCardID);
			this.table.setBtNr(this.keyCardID, tmpBTnr);
		}
		
		//Chart
		if(DeviceData.getInstance().setData(Component.CHARTNR, tmpBTnr)){
			this.table.decrementComp(this.chartID);
			this.table.setBtNr(this.chartID, tmpBTnr);
		}
		
		// Once the table reports every row read, the continue prompt is shown at most once, and
		// only when a CSV was found.
		if(this.table.checkCountOfComp(false) == true){
			Logging.getLogger().info("All component-id's read.");
			
			if(this.hasCsv == true && this.alreadyAsked == false){
				this.alreadyAsked = true;
				
				//Dialog wenn CSV existiert
				this.finishInputsAnswer = JOptionPane.showOptionDialog(null, 
						"Wollen Sie mit den eingelesenen Komponenten fortfahren?", //message 
						"BT-Nummern verwenden", //title 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE, 
						null, //no custom icon
						null, null);
			}
			
			// Returns true only for a YES answer. Otherwise, including when no CSV was found and
			// the answer keeps its initial NO, a Fertig button is added so the user can finish by
			// hand.
			if(this.finishInputsAnswer == JOptionPane.YES_OPTION){
				Logging.getLogger().debug("* * * Option: YES");
				return true;
			}else{
				Logging.getLogger().debug("Do not continue...");
				this.buttonFinished = new JButton();
				this.buttonFinished.setMnemonic('F');
				this.buttonFinished.setText("Fertig");
				this.buttonFinished.setMargin(new Insets(2, 2, 2, 2));
				this.buttonFinished.setMaximumSize(new java.awt.Dimension(80, 25));
				this.buttonFinished.setMinimumSize(new java.awt.Dimension(80, 25));
				this.buttonFinished.setPreferredSize(new java.awt.Dimension(80, 25));
				this.buttonFinished.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						buttonInputFinishedActionPerformed();
					}
				});
				this.panelInputButtons.add(this.buttonFinished);
				
				return false;
			}
		}
		// An incomplete table always yields false.
		return false;
	}
	
	/**
	 * Reads the BT numbers from an existing csv file of the device
	 * @param rmNr
	 */
	private void getBtNumsFromCsv(String rmNr){
		String separator 	= ";";
		// Both flags are reset before the lookup, so a missing file leaves the dialog in
		// manual-entry state.
		this.hasCsv = false;				//init
		this.finished = false;
		
		// Only a file whose name is exactly the device ID plus ".csv" counts as the device's CSV.
		String saveTo 		= rmNr.concat(".csv");
				
		/*	Directory	*/
		String path = Path.PROTOCOL.concat("/").concat(rmNr).concat("/");
		String session = UserAdministration.getInstance().getSession();
		// A null session falls back to the protocol path here.
		if(session != null && session.equals("Factory")){
			path = Path.ACCEPTANCE_PROTOCOL.concat("/").concat(rmNr).concat("/");
			Logging.getLogger().debug("Look for CSV file in folder: "+path);
		}
		
		File dir = null;
		try {
			//File-Handler
			dir = new File(path);
			// A missing device folder is created with mkdir, which creates only the last level, so
			// its parent must already exist.
			if(dir.exists() == false){
				Logging.getLogger().debug("Create folder: "+path);
				dir.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			/*	IN/OUT-stream	*/
			FileInputStream in = null;
			
			if(dir.exists()){
				System.out.println(path);
				File[] files = null; 
				
				//Check, if folder has csv document
				files = new File(path).listFiles();
	
				// Subdirectories are skipped; only plain files are compared by name.
				if(files.length != 0){
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if(!file.isDirectory() == true){
							if(file.getName().equals(saveTo))
								this.hasCsv = true;
						}
					}
				}
				
				if(this.hasCsv == true){
					path = path.concat(rmNr.concat(".csv"));
					
					Logging.getLogger().debug("Found CSV file: "+path);
					System.out.println("File: "+path);
					
					String read = "";
					
					try {
						//read
						in = new FileInputStream(path);

						// The file is read in 8192-byte chunks decoded with the platform default
						// charset, and read keeps the chunk from the last read call, so a file of
						// up to 8192 bytes arrives whole.
						byte[] buff = new byte[8192];
						
						try {
							// read line
							int count;
							while((count = in.read(buff)) > 0) {
								read = new String(buff, 0, count);
							}
							Logging.getLogger().debug("Read line: "+read);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					// Each semicolon-separated entry goes through checkBTnr as if it had been
					// scanned, and finished ends up as the result for the final entry. Example:
					// "A;B;C" makes three calls, and finished reflects C.
					String[] split = read.split(separator);
					for (int i = 0; i < split.length; i++) {
						Logging.getLogger().debug("Found BT in CSV File: "+split[i]);
						
						this.finished = checkBTnr(split[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reports the result of the CSV replay; later input in the dialog never changes it.
	 */
	public boolean inputFinished(){
		return this.finished;
	}
}
