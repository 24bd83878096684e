/*
 * Shows a modal login form with the user field prefilled from the current session and passes the
 * entered name and password to the shared UserAdministration singleton. On a successful login the
 * form is disposed, the resulting session is shown, the Factory user gets a domain access test and
 * the menu info task is refreshed. On a failed login the form is hidden behind a retry-or-cancel
 * dialog and then either shown again with its entries intact or disposed. The main method sets the
 * language and prepares the scan controller connection before opening the form on the event
 * dispatch thread.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.Language;
import model.Logging;
import model.Path;
import model.Skin;
import model.UserAdministration;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;
import model.utils.PainterModell;

import org.jdesktop.swingx.JXLabel;

import view.control.JxPanelMenu;

/**DialogLogin
 * Dialog creates a GUI for Login
 */
public class DialogLogin extends javax.swing.JDialog {
    private static final long serialVersionUID = 1L;                        //unique Identifier
    /**
     * Loaded in the constructor before initComponents, which reads every caption and both button
     * mnemonics from it.
     */
    private ResourceBundle resource;                                        //Resource Object to load language
    /**
     * Used once in initComponents to locate the window icon on the classpath.
     */
    private ClassLoader loader = this.getClass().getClassLoader();          //ClassLoader Object to load a File

    //Control-Elements
    private javax.swing.JButton buttonAnnounce;                             //Javabutton
    private javax.swing.JButton buttonBreak;                                //Javabutton
    /**
     * Hidden and disabled by initComponents, so the user cannot change it in this dialog.
     */
    private javax.swing.JCheckBox checkboxDefaultUser;                      //Javacheckbox
    private org.jdesktop.swingx.JXLabel jXlabelTestSuite;                   //Javajxlabel
    private javax.swing.JLabel labelPwd;                                    //Javalabel
    private javax.swing.JLabel labelUser;                                   //Javalabel
    private javax.swing.JPanel panelButtons;                                //Javapanel
    private javax.swing.JPanel panelInnerInputs;                            //Javapanel
    private javax.swing.JPanel panelInputs;                                 //Javapanel
    private javax.swing.JPanel panelTitle;                                  //Javapanel
    /**
     * Its characters are converted to a String only at the moment the login call is made.
     */
    private javax.swing.JPasswordField passwordField;                       //Javatextfield
    private javax.swing.JTextField textfieldUser;                            //Javatextfield

    /** Constructor
     * @param parent Frame the Parent
     * @param modal boolen true if modal
     */
    public DialogLogin(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The bundle has to be in place before initComponents runs.
        resource = Language.getInstance().getBundle();
        initComponents();
    }

    /** INIT COMPONENTS
     */
    private void initComponents() {
        // All controls are created first so the layout code below can refer to any of them.
        this.panelButtons = new JPanel();
        this.buttonAnnounce = new JButton();
        this.buttonBreak = new JButton();
        this.panelInputs = new JPanel();
        this.panelInnerInputs = new JPanel();
        this.textfieldUser = new JTextField();
        this.labelUser = new JLabel();
        this.labelPwd = new JLabel();
        this.passwordField = new JPasswordField();
        this.checkboxDefaultUser = new JCheckBox();
        this.panelTitle = new JPanel();
        this.jXlabelTestSuite = new JXLabel();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(this.resource.getString("DialogLogin_headline"));
        java.net.URL url_image = loader.getResource(
                Path.ICON_16x16.concat("icon_key_16x16.png"));
        this.setIconImage(
                Toolkit.getDefaultToolkit().createImage(url_image));
        // The size stays as pack computes it from the preferred sizes below.
        this.setResizable(false);
        
        //default user option is disabled and hidden
        this.checkboxDefaultUser.setEnabled(false);
        // With the box unselectable, the setDefaultUser branch in buttonAnnounceActionPerformed
        // depends only on the checkbox's initial unselected state.
        this.checkboxDefaultUser.setVisible(false);
        
        

        this.panelButtons.setMaximumSize(new Dimension(400, 60));
        this.panelButtons.setMinimumSize(new Dimension(400, 60));
        this.panelButtons.setPreferredSize(new Dimension(400, 60));
        // Centered flow with 10 px between buttons and 12 px vertical gap.
        this.panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 12));

        // The mnemonic is the first character of a localized entry, so each language picks its own
        // key; an empty entry would make charAt(0) throw StringIndexOutOfBoundsException.
        char mnemonic = this.resource.getString("DialogLogin_buttonAnnounceMnemonic").charAt(0);
        this.buttonAnnounce.setMnemonic((int) mnemonic);
        this.buttonAnnounce.setText(this.resource.getString("DialogLogin_buttonAnnounce"));
        this.buttonAnnounce.setMaximumSize(new Dimension(100, 25));
        this.buttonAnnounce.setMinimumSize(new Dimension(100, 25));
        this.buttonAnnounce.setPreferredSize(new Dimension(100, 25));
        this.buttonAnnounce.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAnnounceActionPerformed(evt);
            }
        });
        this.panelButtons.add(this.buttonAnnounce);

        // Same rule for Break: the first character of its localized mnemonic entry.
        mnemonic = this.resource.getString("DialogLogin_buttonBreakMnemonic").charAt(0);
        this.buttonBreak.setMnemonic((int) mnemonic);
        this.buttonBreak.setText(this.resource.getString("DialogLogin_buttonBreak"));
        this.buttonBreak.setMaximumSize(new Dimension(100, 25));
        this.buttonBreak.setMinimumSize(new Dimension(100, 25));
        this.buttonBreak.setPreferredSize(new Dimension(100, 25));
        this.buttonBreak.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBreakActionPerformed(evt);
            }
        });
        this.panelButtons.add(this.buttonBreak);

        this.panelInputs.setMaximumSize(new Dimension(400, 150));
        this.panelInputs.setMinimumSize(new Dimension(400, 150));
        this.panelInputs.setPreferredSize(new Dimension(400, 150));

        // Prefilled with the current session name, so logging in again under that name only needs
        // the password.
        this.textfieldUser.setText(UserAdministration.getInstance().getSession());
        this.textfieldUser.setPreferredSize(new Dimension(200, 25));
        // Enter in the user field reaches an empty handler; gaining focus selects all text so
        // typing replaces it.
        this.textfieldUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textfieldUserActionPerformed(evt);
            }
        });
        this.textfieldUser.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                textfieldUserFocusGained(evt);
            }
        });

        this.labelUser.setText(this.resource.getString("DialogLogin_username"));

        this.labelPwd.setText(this.resource.getString("DialogLogin_password"));

        this.passwordField.setPreferredSize(new Dimension(200, 25));
        // Same wiring as the user field: an empty Enter handler and select-all on focus.
        this.passwordField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                passwordFieldActionPerformed(evt);
            }
        });
        this.passwordField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                passwordFieldFocusGained(evt);
            }
        });

        this.checkboxDefaultUser.setText(this.resource.getString("DialogLogin_defaultUser"));
        this.checkboxDefaultUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkboxDefaultUserActionPerformed(evt);
            }
        });

        // Labels share one column as wide as the wider label, with the user label preferring 81.
        // An unrelated gap follows, then a column holding the checkbox, the password field and the
        // 200 px user field; extra width goes to the trailing container gap.
        GroupLayout layoutInner = new GroupLayout(this.panelInnerInputs);
        this.panelInnerInputs.setLayout(layoutInner);
        layoutInner.setHorizontalGroup(
                layoutInner.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layoutInner.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layoutInner.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(this.labelPwd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(this.labelUser, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layoutInner.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.checkboxDefaultUser)
                            .addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.textfieldUser, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        // Three rows from top to bottom: user label and field on one baseline, password label and
        // field on another, then the checkbox, separated by unrelated gaps.
        layoutInner.setVerticalGroup(
                layoutInner.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layoutInner.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layoutInner.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelUser)
                            .addComponent(this.textfieldUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layoutInner.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelPwd)
                            .addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(this.checkboxDefaultUser)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

        // panelInputs keeps JPanel's default centered FlowLayout, so the inner grid is centered
        // within the fixed 400x150 area.
        this.panelInputs.add(this.panelInnerInputs);

        this.panelTitle.setBorder(BorderFactory.createEtchedBorder());
        this.panelTitle.setPreferredSize(new Dimension(400, 50));
        this.panelTitle.setLayout(new BorderLayout());

        this.jXlabelTestSuite.setText(this.resource.getString("DialogLogin_info"));
        // The background painter comes from PainterModell for a 300x50 area, using the skin's grey
        // and white.
        this.jXlabelTestSuite.setBackgroundPainter(
                new PainterModell().getPainter(300, 50, Skin.getGrey(), Skin.getWhite()));
        this.jXlabelTestSuite.setFont(Skin.getFontChapter());
        this.jXlabelTestSuite.setIconTextGap(10);
        this.jXlabelTestSuite.setMaximumSize(new Dimension(3000, 50));
        this.jXlabelTestSuite.setMinimumSize(new Dimension(702, 50));
        this.jXlabelTestSuite.setPreferredSize(new Dimension(702, 50));

        this.panelTitle.add(this.jXlabelTestSuite, BorderLayout.CENTER);

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The title is fixed at 400 px wide, while the input and button panels may stretch to the
        // dialog width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.panelTitle, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.panelInputs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.panelButtons, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            );
        // Top to bottom: title 50 px, inputs 118 px, buttons 50 px, separated by unrelated gaps
        // and closed by a container gap.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(this.panelTitle, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(this.panelInputs, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(this.panelButtons, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
            );

        // Announce becomes the root pane's default button, so Enter triggers it when the focused
        // component does not handle Enter itself.
        this.getRootPane().setDefaultButton(this.buttonAnnounce);
        // Computes the fixed window size from the preferred sizes, which is why it comes after
        // every layout call.
        this.pack();
    }


    /**Action performed when User press ENTER in password field
     * @param evt ActionEvent
     */
    private void passwordFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**Announce the input and check the user data
     * @param evt ActionEvent
     */
    private void buttonAnnounceActionPerformed(java.awt.event.ActionEvent evt) {
        String user = this.textfieldUser.getText();
        // The password's character array is turned into a String just for this call; a true result
        // ends the method inside this branch.
        if( UserAdministration.getInstance().login(user, new String(this.passwordField.getPassword())) ) {
            // The name is stored as default user only when the checkbox is selected and the name
            // is not exactly "Admin".
            if( this.checkboxDefaultUser.isSelected() && !user.equals("Admin")) {
                UserAdministration.getInstance().setDefaultUser(user);
            }
            // The form is disposed before the modal confirmation, which reports getSession as it
            // stands after the login.
            this.dispose();
            JOptionPane.showMessageDialog (null, "Sie sind eingeloggt als:" + UserAdministration.getInstance().getSession(), "Info", JOptionPane.INFORMATION_MESSAGE);
            // Only a typed name exactly equal to "Factory" triggers testDomainAccess; a false
            // result is logged, but the login still stands.
            if (user.equals("Factory")) {
                if (!UserAdministration.getInstance().testDomainAccess()) {
                	Logging.getLogger().error("ERROR: Factory User has no access to SMB Server!!");
                }
            }
            // Runs for every successful login; the return keeps the failure handling below from
            // running.
            JxPanelMenu.getInstance().setInfoTask();
            return;
        }
        // Hidden rather than disposed, so the same form with its entered values can be shown again
        // for a retry.
        this.setVisible(false);
        try {
            // Two custom buttons, repeat at index 0 and break at index 1; showOptionDialog returns
            // the chosen index, or CLOSED_OPTION (-1) when the dialog is closed.
            Object []options = {
                    resource.getString("OptionDialogLogin_buttonRepeat"),
                    resource.getString("OptionDialogLogin_buttonBreak")};
            int selected = JOptionPane.showOptionDialog(null,
                    resource.getString("OptionDialogLogin_text"),
                    resource.getString("OptionDialogLogin_headline"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]);
            // OK_OPTION is 0, so it matches the repeat button; break (1) and a closed dialog (-1)
            // both fall into default and dispose the form.
            switch (selected) {
                case JOptionPane.OK_OPTION:
                    // Focus is requested on the user field before the modal form is shown again;
                    // setVisible then blocks until the form is closed once more.
                    this.textfieldUser.requestFocusInWindow();
                    this.setVisible(true);
                    break;
                default:
                    this.dispose();
                    break;
            }
        } catch(java.util.MissingResourceException localException) {
        	// A missing bundle key for the retry dialog is logged and the form disposed, so it
        	// does not remain hidden after the error.
        	Logging.getLogger().error(localException.getMessage(), localException);
            this.dispose();
        }
    }

    /**Action performed when User press ENTER in user field
     * @param evt ActionEvent
     */
    private void textfieldUserActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**Close all
     * @param evt ActionEvent
     */
    private void buttonBreakActionPerformed(java.awt.event.ActionEvent evt) {
        // Disposes the form without calling login.
        this.dispose();
    }

    /**Select textfield user
     * @param evt FocusEvent
     */
    private void textfieldUserFocusGained(java.awt.event.FocusEvent evt) {
        // The cast holds because this handler is registered only on textfieldUser.
        JTextField field = (JTextField)evt.getSource();
        field.selectAll();
    }

    /**Select textfield pwd
     * @param evt FocusEvent
     */
    private void passwordFieldFocusGained(java.awt.event.FocusEvent evt) {
        // JPasswordField extends JTextField, so the cast holds for the password field as well.
        JTextField field = (JTextField)evt.getSource();
        field.selectAll();
    }

    /**Action performed when default user checkbox is toggled
     * @param evt ActionEvent
     */
    private void checkboxDefaultUserActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /** MAIN METHOD
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // English must be set before the constructor loads the bundle from Language.
        Language.getInstance().setLocale(Language.Languages.ENGLISH);
        // Scan controller RPC setup, session id and path are fetched in this order on the calling
        // thread, before the dialog is queued.
        ScanControllerRpcFunctions.getInstance().init();
        ScanControllerRpcFunctions.getInstance().getSessionID();
        ScanController.getInstance().getPath();
        // The dialog is built and shown on the event dispatch thread; closing it through the
        // window frame exits the JVM.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                DialogLogin dialog = new DialogLogin(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
