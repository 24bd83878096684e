/*
 * Builds a user-account preferences form whose captions come from a resource bundle. Its name and
 * password fields are prefilled from the stored Preferences options DomainUserName and
 * DomainPassword, with the password first passing through DataEncrypten.decode. initComponents
 * nests a titled FlowLayout section inside jPanel1, and jPanel1 inside this panel, both with
 * GroupLayout. Callers read the user's edits through the two getters, which return the live
 * components rather than their text.
 */
package view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import model.Language;
import model.Preferences;
import model.database.DataEncrypten;

public class PanelPreferencesUser extends javax.swing.JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instance field initializers run before the constructor body, so the bundle is already set
	 * when initComponents reads captions from it. A key missing from the bundle makes getString
	 * throw MissingResourceException, and the panel is not built.
	 */
	private ResourceBundle resource = Language.getInstance().getBundle();
    private JPanel jPanel1;
    private JPanel panelPreferencesUser;
    private JTextField txtUser;
    private JLabel lblUser;
    private JLabel lblPwd;
    private JPasswordField pwdFieldUser;

    /**
     * Konstruktor.
     */
    public PanelPreferencesUser() {
        initComponents();
    }

    private void initComponents() 
    {
        jPanel1 = new JPanel();
        panelPreferencesUser = new JPanel();
        lblUser = new JLabel();
        txtUser = new JTextField();
        lblPwd = new JLabel();
        pwdFieldUser = new JPasswordField();

        //======== panelPreferencesUser ========
        {
            panelPreferencesUser.setBorder(BorderFactory.createTitledBorder(resource.getString("PanelPreferencesUser_UserAdmin")));
            panelPreferencesUser.setMaximumSize(new Dimension(300, 90));
            panelPreferencesUser.setMinimumSize(new Dimension(300, 90));
            panelPreferencesUser.setPreferredSize(new Dimension(300, 90));
            // A row holding a 60-wide label, a 200-wide field and three 5-pixel gaps is 275 wide.
            // Adding the next 60-wide label would need 340, more than the 300 width. FlowLayout
            // therefore wraps into two rows with one label-field pair each, as long as the border
            // insets leave at least 275.
            panelPreferencesUser.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));

            //---- lblUser ----
            lblUser.setText(resource.getString("PanelPreferencesUser_Name"));
            lblUser.setMaximumSize(new Dimension(60, 20));
            lblUser.setMinimumSize(new Dimension(60, 20));
            lblUser.setPreferredSize(new Dimension(60, 20));
            panelPreferencesUser.add(lblUser);

            //---- txtUser ----
            txtUser.setMaximumSize(new Dimension(200, 22));
            txtUser.setMinimumSize(new Dimension(200, 22));
            txtUser.setPreferredSize(new Dimension(200, 22));
            // The name is read from the stored option once, at construction.
            txtUser.setText(Preferences.getInstance().getXmlOption(Preferences.Option.DomainUserName));
            panelPreferencesUser.add(txtUser);

            //---- lblPwd ----
            lblPwd.setText(resource.getString("PanelPreferencesUser_pwd"));
            lblPwd.setMaximumSize(new Dimension(60, 20));
            lblPwd.setMinimumSize(new Dimension(60, 20));
            lblPwd.setPreferredSize(new Dimension(60, 20));
            panelPreferencesUser.add(lblPwd);

            //---- pwdFieldUser ----
            pwdFieldUser.setMaximumSize(new Dimension(200, 22));
            pwdFieldUser.setMinimumSize(new Dimension(200, 22));
            pwdFieldUser.setPreferredSize(new Dimension(200, 22));
            // A new DataEncrypten is created just for this one decode.
            DataEncrypten encrypten = new DataEncrypten();
            try {
                // If reading or decoding throws, the exception is dropped and setText is skipped.
                // The password field then keeps its empty initial text and the panel still builds.
                pwdFieldUser.setText(encrypten.decode(Preferences.getInstance().getXmlOption(Preferences.Option.DomainPassword)));
            } catch(Exception ex) {
            	// ignore
            }
            panelPreferencesUser.add(pwdFieldUser);
        }

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(panelPreferencesUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(15, Short.MAX_VALUE))
        );
        // Inside this layout the section is held at 125 pixels tall, because its min and max both
        // take the 125 preferred value instead of its own 90-pixel preferred height. The 189-pixel
        // trailing gap keeps the section at the top.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(panelPreferencesUser, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(189, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Returns the component itself, so callers read or change its current text directly.
     */
    public JTextField getTextFieldUser() {
    	return txtUser;
    }
    
    /**
     * Returns the password component itself; callers read the entered value from it.
     */
    public JPasswordField getTextFieldPwd() {
    	return pwdFieldUser;
    }

    /**
     * Standalone launcher that shows the panel alone in a 500x500 frame. The panel reads the same
     * bundle and stored preferences as it does when embedded.
     */
    public static void main(String[] args) {
	JFrame frame = new JFrame();
	frame.add(new PanelPreferencesUser());
	frame.setSize(500,500);
	frame.setVisible(true);
    }
}
