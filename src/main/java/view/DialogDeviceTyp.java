/*
 * Collects a device id in a small modal dialog and hands it to the shared DeviceData singleton for
 * validation and type detection. On success it routes to the next input dialog according to the
 * current user session. The constructor loads the language bundle and the icon URL before
 * initComponents, because the layout code reads both. The OK button and an Enter key release in
 * the id field run the same sequence: read the field, call checkDeviceData, then clear the field
 * and refocus it. A rejected id therefore leaves the dialog open for another entry, and only a
 * passed check disposes it.
 */
package view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.UserAdministration;
import model.rpc.device.DeviceData;

import view.control.JxPanelMenu;
import view.control.JxPanelMenuActions;

/**
 * Implements KeyListener itself so the dialog can be registered on its own id field; of the three
 * key callbacks only keyReleased does any work.
 */
public class DialogDeviceTyp extends javax.swing.JDialog implements java.awt.event.KeyListener{

    /**
     * Filled in the constructor before initComponents, which reads the title, border caption,
     * label and button texts from it.
     */
    private ResourceBundle resource;//Resource Object to load language

    private static final long serialVersionUID = 1L;             //Unique Identifier
    /**
     * Used only in the constructor to resolve the window icon against the classpath.
     */
    private ClassLoader loader = this.getClass().getClassLoader();//ClassLoader Object to load a File
    private java.net.URL url_img;                                //URL (path) for images
    /**
     * Holds the last text read from the id field by either the OK handler or the Enter handler,
     * right before it is passed to checkDeviceData.
     */
    private String tmpDeviceID;

    //test for auto testsuite
    private boolean standaloneApplication = false;

    //Control-Elements
    private javax.swing.JButton buttonInputCancel;               //Javabutton
    private javax.swing.JButton buttonInputOk;                   //Javabutton
    private javax.swing.JLabel labelComponentDeviceId;           //Javalabel
    private javax.swing.JPanel panelInputButtons;                //Javapanel
    private javax.swing.JPanel panelInputComponent;              //Javapanel
    private javax.swing.JTextField textfieldComponentDeviceId;   //Javatextfield

    /** Constructor
     * @param parent Frame the Parent
     * @param modal boolen true if modal
     * @param standAlone boolen true if running as StandaloneApplication
     */
    public DialogDeviceTyp(java.awt.Frame parent, boolean modal, boolean standAlone) {
        super(parent, modal);
        
        //test for autotestsuite
        this.standaloneApplication = standAlone;
        Logging.getLogger().debug("Standalone App: "+this.standaloneApplication);
        
        // Must be loaded before initComponents runs, since every getString call there goes through
        // this bundle.
        resource = Language.getInstance().getBundle();
        url_img = loader.getResource(Path.ICON_16x16.concat("icon_info_16x16.png"));
        // The key listener is added only after initComponents, because the text field does not
        // exist until initComponents creates it.
        initComponents();
        this.textfieldComponentDeviceId.addKeyListener(this);
    }


    /** Init Components
     */
    private void initComponents() {
        // Every control is created first so the GroupLayout definitions below can reference all of
        // them.
        this.panelInputComponent = new JPanel();
        this.labelComponentDeviceId = new JLabel();
        this.textfieldComponentDeviceId = new JTextField();
        this.panelInputButtons = new JPanel();
        this.buttonInputOk = new JButton();
        this.buttonInputCancel = new JButton();

        // Closing through the window frame disposes the dialog just like Cancel does; main adds
        // its own window listener on top to end the process.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(this.resource.getString("DialogTestsuiteInputs_headline"));
        this.setIconImage(
                Toolkit.getDefaultToolkit().createImage(url_img));

        this.panelInputComponent.setBorder(
                BorderFactory.createTitledBorder(
                    this.resource.getString("DialogTestsuiteInputs_components")));
        // Width is pinned at 396 while the height may grow, with 100 as the minimum height.
        this.panelInputComponent.setMaximumSize(new Dimension(396, 32767));
        this.panelInputComponent.setMinimumSize(new Dimension(396, 100));

        this.labelComponentDeviceId.setText(this.resource.getString("DialogTestsuiteInputs_deviceid"));
        this.labelComponentDeviceId.setMaximumSize(new Dimension(150, 20));
        this.labelComponentDeviceId.setMinimumSize(new Dimension(150, 20));
        this.labelComponentDeviceId.setPreferredSize(new Dimension(150, 20));

        // Minimum, maximum and preferred are all 170x22, so the layout neither stretches nor
        // shrinks the field.
        this.textfieldComponentDeviceId.setMaximumSize(new Dimension(170, 22));
        this.textfieldComponentDeviceId.setMinimumSize(new Dimension(170, 22));
        this.textfieldComponentDeviceId.setPreferredSize(new Dimension(170, 22));
        // Enter (action) and focus events are forwarded to handlers with empty bodies; the Enter
        // check itself happens in keyReleased.
        this.textfieldComponentDeviceId.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textfieldComponentDeviceIdActionPerformed(evt);
            }
        });
        this.textfieldComponentDeviceId.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                textfieldComponentDeviceIdFocusGained(evt);
            }
        });

        GroupLayout panelInputComponentLayout = new GroupLayout(this.panelInputComponent);
        this.panelInputComponent.setLayout(panelInputComponentLayout);
        // Horizontally: container gap, label at its preferred 150, a gap that prefers 28 and can
        // grow without limit, field at its preferred 170, container gap, so extra width opens up
        // between label and field.
        panelInputComponentLayout.setHorizontalGroup(
                panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelInputComponentLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.labelComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                        .addComponent(this.textfieldComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        // Label and field share one baseline row; the gap below them prefers 25 and can grow, so
        // extra height collects under the row.
        panelInputComponentLayout.setVerticalGroup(
                panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelInputComponentLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelInputComponentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.textfieldComponentDeviceId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(25, Short.MAX_VALUE))
        );

        this.panelInputButtons.setMaximumSize(new Dimension(400, 50));
        this.panelInputButtons.setMinimumSize(new Dimension(400, 50));
        this.panelInputButtons.setPreferredSize(new Dimension(400, 50));
        // Right-aligned flow with 10 px between buttons and 12 px vertical gap places OK then
        // Cancel at the right edge.
        this.panelInputButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 12));

        // Alt+O triggers OK; Cancel below uses Alt+B.
        this.buttonInputOk.setMnemonic(KeyEvent.VK_O);
        this.buttonInputOk.setText(this.resource.getString("DialogTestsuiteInputs_buttonOk"));
        this.buttonInputOk.setMargin(new Insets(2, 2, 2, 2));
        this.buttonInputOk.setMaximumSize(new Dimension(80, 25));
        this.buttonInputOk.setMinimumSize(new Dimension(80, 25));
        this.buttonInputOk.setPreferredSize(new Dimension(80, 25));
        this.buttonInputOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonInputOkActionPerformed(evt);
            }
        });
        this.panelInputButtons.add(this.buttonInputOk);

        this.buttonInputCancel.setMnemonic(KeyEvent.VK_B);
        this.buttonInputCancel.setText(this.resource.getString("DialogTestsuiteInputs_buttonCancel"));
        this.buttonInputCancel.setMargin(new Insets(2, 2, 2, 2));
        this.buttonInputCancel.setMaximumSize(new Dimension(80, 25));
        this.buttonInputCancel.setMinimumSize(new Dimension(80, 25));
        this.buttonInputCancel.setPreferredSize(new Dimension(80, 25));
        this.buttonInputCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonInputCancelActionPerformed(evt);
            }
        });
        this.panelInputButtons.add(this.buttonInputCancel);

        // The buttons panel takes a fixed 400 px row; the component panel is indented 10 px, never
        // narrower than its preferred size, prefers 380 and may widen.
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.panelInputButtons, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(this.panelInputComponent, GroupLayout.PREFERRED_SIZE, 380, Short.MAX_VALUE)
                        .addContainerGap())
        );
        // The component panel is fixed at 84 px high; the following gap prefers 11 and absorbs any
        // extra height, and the sequence is trailing-aligned so the buttons stay at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.panelInputComponent, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                        .addComponent(this.panelInputButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        
        //configuration for test framework only
        String testFrameworkOnly = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
        // The TestFrameworkOnly option value must be non-null here, since equals is called on it;
        // "1" prefills a fixed id, any other value uses the DefaultRmNumber preference instead.
        if(testFrameworkOnly.equals("1")) {
            this.textfieldComponentDeviceId.setText("RM300001502300000100ER");
        } else {
            //-- GET DEFAULT DEVICE ID
            String defaultDeviceId = Preferences.getInstance().getXmlOption(Preferences.Option.DefaultRmNumber);
            this.textfieldComponentDeviceId.setText(defaultDeviceId);
            // Selecting the prefilled default lets the first typed or scanned character replace it
            // rather than append to it.
            this.textfieldComponentDeviceId.selectAll();
        }
        // Sizes the window from the layouts and preferred sizes configured above, so it has to run
        // after all of them.
        this.pack();
    }

    /**Action performed OK button pressed
     * @param evt ActionEvent
     */
    private void buttonInputOkActionPerformed(java.awt.event.ActionEvent evt) {
        //check given Data
        tmpDeviceID = this.textfieldComponentDeviceId.getText();
        // No result comes back: on success checkDeviceData has already disposed this dialog and
        // opened the next one, on failure it only writes a log entry.
        checkDeviceData(tmpDeviceID);


        // Clearing and refocusing run in both outcomes, so after a rejected id the field is empty
        // and ready for the next entry.
        this.textfieldComponentDeviceId.setText("");
        this.textfieldComponentDeviceId.requestFocusInWindow();
    }

    /**Action performed Cancel button pressed
     * @param evt ActionEvent
     */
    private void buttonInputCancelActionPerformed(java.awt.event.ActionEvent evt) {
        //close all
        this.dispose();
    }

    /**Action performed when Textfield got the focus
     * @param evt FocusEvent
     */
    private void textfieldComponentDeviceIdFocusGained(java.awt.event.FocusEvent evt) {
    }

    /**Action performed when User press ENTER in Textfield
     * @param evt ActionEvent
     */
    private void textfieldComponentDeviceIdActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /** main method, here for Testing only
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Starts the dialog with a throwaway parent frame and standalone set to true.
        DialogDeviceTyp dialog = new DialogDeviceTyp(new javax.swing.JFrame(), true, true);

        // Exits the JVM if the dialog is closed through its window frame.
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                System.exit(0);
            }
        });
        // The dialog is modal, so this call blocks until OK or Cancel disposes it; the exit on the
        // next line then ends the process.
        dialog.setVisible(true);
        System.exit(0);
    }

    /**Override Methods related to Interface KEYLISTENER
     * @param evt KeyEvent
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        /*
         * unused
         *
         * Pressed down a key
         */
    }

    /**Override Methods related to Interface KEYLISTENER
     * @param evt KeyEvent
     */
    @Override
    public void keyReleased(KeyEvent evt) {
        /*
         * On ENTER check the entered device id
         */
        if(evt.getKeyCode() == 10) {
            // Key code 10 is KeyEvent.VK_ENTER; the steps mirror the OK button: read the field,
            // check it, then clear and refocus.
            tmpDeviceID = this.textfieldComponentDeviceId.getText();
            checkDeviceData(tmpDeviceID);

            //clear textfields
            this.textfieldComponentDeviceId.setText("");
            this.textfieldComponentDeviceId.requestFocusInWindow();
        }
    }

    /**Override Methods related to Interface KEYLISTENER
     * @param evt KeyEvent
     */
    @Override
    public void keyTyped(KeyEvent evt) {
        /*
         * unused
         *
         * typed a key
         */
    }
    
    /** checkDeviceData()
     * Checks the input data
     * param deviceID String the inputed data
     */
    private void checkDeviceData(String deviceID) {
        //reset all inputs and detect devicetype
        DeviceData.getInstance().resetBtNums();
        // resetBtNums runs before every check, even one that then fails. A false result from
        // setData means the id was not accepted, so the type check is skipped and the dialog stays
        // open.
        if( !DeviceData.getInstance().setData(DeviceData.Component.DEVICEID, deviceID) ) {
            Logging.getLogger().error("Invalid Input");
        } else {
            // checkSetType is asked only after setData accepted the id; a false result is logged
            // and the dialog stays open.
            if( !DeviceData.getInstance().checkSetType() ) {
                Logging.getLogger().error("Invalid Type");
            } else {
                //enable infobox
                JxPanelMenu.getInstance().setInfoTask();

                //Update Menu to get access for setting
                JxPanelMenuActions.getInstance().getCurrentMenu();

                // The session string decides both whether a sticker is requested and which dialog
                // follows; it is compared by exact text with "Factory", so it must not be null.
                String session = UserAdministration.getInstance().getSession();
                //get CCC sticker if user is a factory
                if(session.equals("Factory")) {
                    // Starting with an empty value guarantees the prompt loop below runs at least
                    // once.
                    String cccSticker = "";
                    
                    //can only continue auth. process if user inserted sticker
                    while( (cccSticker == null) || cccSticker.equals("")) {
                        // showInputDialog returns null when the prompt is cancelled or closed. The
                        // loop treats null like an empty entry and asks again, so it only ends
                        // once a non-empty value has been stored through setCccSticker.
                        cccSticker = (String) JOptionPane.showInputDialog(null, "Bitte scannen Sie nun den Barcode des CCC-Bogens und kleben Sie anschlie\u00c3\u0178end den Aufkleber auf das Ger\u00c3\u00a4t.", "CCC-Aufkleber", JOptionPane.PLAIN_MESSAGE, null, null, "");
                        
                        if(cccSticker != null && !cccSticker.equals("") ) {
                            // Stored on the singleton under the DEVICE slot before either
                            // follow-up dialog is opened.
                            DeviceData.getInstance().setCccSticker(DeviceData.CccSticker.DEVICE, cccSticker);
                        }
                    }
                }
                    
                // An IgnoreFactoryModeComponents value of "1" sends Factory users down the same
                // path as every other session.
                String ignoreComponents = Preferences.getInstance().getXmlOption(Preferences.Option.IgnoreFactoryModeComponents);
                if(session.equals("Factory") && !ignoreComponents.equals("1")) { 
                    Logging.getLogger().debug("CALL Dialog: Standalone App: "+standaloneApplication);
                    // The standalone flag from this dialog's constructor is passed on. The
                    // components dialog is modal, so setVisible blocks until it closes; if
                    // inputFinished already reports true, it is constructed but never shown.
                    DialogTestsuiteComponents dialogTestsuiteComponents = new DialogTestsuiteComponents(new JFrame(), true, this.standaloneApplication);
                    dialogTestsuiteComponents.setLocationRelativeTo(null);
                    if( !dialogTestsuiteComponents.inputFinished() ) {
                        dialogTestsuiteComponents.setVisible(true);
                    }
                } else {
                    // Every other case opens the service inputs dialog via invokeLater, so it
                    // appears only after the current event handling has returned and this dialog
                    // has been disposed.
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                             DialogServiceTestsuiteInputs dialogService = new DialogServiceTestsuiteInputs(new javax.swing.JFrame(), true);
                             dialogService.setLocationRelativeTo(null);
                             dialogService.setVisible(true);
                        }
                    });
                }
                // Reached only after a passed check; in the Factory path this runs once the modal
                // components dialog has closed.
                this.dispose();
            }
        }
    }
}
