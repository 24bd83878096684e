package view;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import model.Language;
import model.Path;
import model.database.DatabaseConnect;
import model.utils.Time;

/**
 * <h1>ScannerTest - Class DialogAbout</h1>
 * <p>Description: Show version, copyright year and the used system and
 * database version</p>
 * 
 */
public class DialogAbout extends JDialog {
  
  private static final long serialVersionUID = 1L;

  /**
   * Set in the constructor before initComponents runs and read by nearly every setText call there,
   * so it must be assigned before any component is built.
   */
  private ResourceBundle resource;
  
  /**
   * Resolved as an instance initializer, which runs right after super, so it is already set when
   * initComponents asks it for the icon and logo resources on the classpath.
   */
  private ClassLoader loader = this.getClass().getClassLoader();

  /** The icon for the logo file name. */
  private static final String LOGO = "logo_120x120.png";
  
  /**
   * Every component below is created fresh in initComponents and stays null until that method has
   * run.
   */
  private JButton buttonOk;
  private JLabel labelCopyright;
  private JLabel labelDB;
  private JLabel labelDBvalue;
  private JLabel labelFactory;
  private JLabel labelLogo;
  private JLabel labelOS;
  private JLabel labelOSvalue;
  private JLabel labelRelease;
  private JLabel labelSysteminfo;
  private JLabel labelTitle;
  private JLabel labelVersion;
  private JPanel panelAbout;
  private JPanel panelButton;
  private JPanel panelHead;
  private JPanel panelInfo;
  
  /**
   * Creates new form DialogAbout.
   * 
   * @param parent
   * @param modal
   */
  public DialogAbout(Frame parent, boolean modal) {
    // With modal set to true, setVisible blocks the caller until the dialog is disposed.
    super(parent, modal);
    
    // Get translated messages from ResourceBundle
    resource = Language.getInstance().getBundle();

    // Has to come after the bundle lookup above, or the first getString call would find resource
    // still null.
    initComponents();
  }
  
  
  /** Init all GUI components.*/
  private void initComponents() {
    panelAbout = new JPanel();
    panelHead = new JPanel();
    labelLogo = new JLabel();
    labelTitle = new JLabel();
    labelFactory = new JLabel();
    panelInfo = new JPanel();
    labelVersion  = new JLabel();
    labelRelease  = new JLabel();
    labelCopyright  = new JLabel();
    labelSysteminfo = new JLabel();
    labelOS = new JLabel();
    labelDB  = new JLabel();
    labelOSvalue  = new JLabel();
    labelDBvalue  = new JLabel();
    panelButton = new JPanel();
    buttonOk = new JButton();

    // Closing the window only releases this dialog; exiting the whole process is added separately
    // by main's listener.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(resource.getString("DialogAbout_headline"));
    
    // The path is built by plain concatenation, so the Path.ICON_16x16 prefix has to carry its own
    // trailing separator for the file name to resolve.
    URL iconUrl = loader.getResource(Path.ICON_16x16.concat("icon_info_16x16.png"));
    setIconImage(Toolkit.getDefaultToolkit().createImage(iconUrl));
    
    // Setting minimum, maximum and preferred size to the same 350 by 382 pins the panel, and the
    // content layout below then sizes the dialog from exactly this preferred size.
    panelAbout.setMaximumSize(new Dimension(350, 382));
    panelAbout.setMinimumSize(new Dimension(350, 382));
    panelAbout.setPreferredSize(new Dimension(350, 382));
    
    // Only the minimum and maximum are fixed here, so the layout still computes the head's
    // preferred size from the logo and text it contains.
    panelHead.setMaximumSize(new Dimension(348, 120));
    panelHead.setMinimumSize(new Dimension(348, 120));
  
    // Create the icon image
    URL logoUrl = loader.getResource(Path.ICON_120x120.concat(LOGO));

    ImageIcon icon = new ImageIcon(logoUrl);
    if(icon != null) {
      labelLogo.setIcon(icon);
    }
    
    // Style 1 is Font.BOLD, at 24 points for the title.
    labelTitle.setFont(new Font("sansserif", 1, 24)); // NOI18N
    labelTitle.setText(resource.getString("DialogAbout_title"));

    labelFactory.setFont(new Font("sansserif", 1, 11)); // NOI18N
    labelFactory.setText(resource.getString("DialogAbout_factory"));

    // GroupLayout needs each component placed in both a horizontal and a vertical group, or layout
    // fails at runtime.
    GroupLayout panelHeadLayout = new GroupLayout(panelHead);
    panelHead.setLayout(panelHeadLayout);

    // Horizontally the logo keeps a fixed width of 120, the title and factory text share one
    // left-aligned column beside it, and the trailing gap is at least 63 and may grow.
    panelHeadLayout
        .setHorizontalGroup
             (panelHeadLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
                 .addGroup(panelHeadLayout
                          .createSequentialGroup()
                            .addComponent(labelLogo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(panelHeadLayout
                                     .createParallelGroup(GroupLayout.Alignment.LEADING)
                                       .addComponent(labelTitle)
                                       .addComponent(labelFactory))
                            .addContainerGap(63,Short.MAX_VALUE)));

    // Vertically the logo spans its 120 height, while the text column starts 56 below the top with
    // the factory line above the title.
    panelHeadLayout
        .setVerticalGroup
             (panelHeadLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(labelLogo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
               .addGroup(panelHeadLayout
                        .createSequentialGroup()
                          .addGap(56, 56, 56)
                          .addComponent(labelFactory)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(labelTitle)));

    labelVersion.setFont(new Font("sansserif", 1, 12)); // NOI18N
    labelVersion.setText(resource.getString("DialogAbout_version"));
    labelVersion.setMaximumSize(new Dimension(100, 15));
    labelVersion.setMinimumSize(new Dimension(100, 15));
    labelVersion.setPreferredSize(new Dimension(100, 15));

    // A literal rather than a bundle entry, so it shows the same text in every language.
    labelRelease.setText("v1.0");
    labelRelease.setMaximumSize(new Dimension(100, 14));
    labelRelease.setMinimumSize(new Dimension(100, 14));
    labelRelease.setPreferredSize(new Dimension(100, 14));

    // The year is appended directly to the translated prefix with no separator added, so any space
    // has to come from the bundle text.
    labelCopyright.setText(resource.getString("DialogAbout_copyright") + Time.getYear());
    labelCopyright.setMaximumSize(new Dimension(100, 14));
    labelCopyright.setMinimumSize(new Dimension(100, 14));
    labelCopyright.setPreferredSize(new Dimension(100, 14));

    labelSysteminfo.setFont(new Font("sansserif", 1, 12)); // NOI18N
    labelSysteminfo.setText(resource.getString("DialogAbout_systeminfo"));
    labelSysteminfo.setMaximumSize(new Dimension(100, 15));
    labelSysteminfo.setMinimumSize(new Dimension(100, 15));
    labelSysteminfo.setPreferredSize(new Dimension(100, 15));

    labelOS.setText(resource.getString("DialogAbout_os"));
    labelOS.setMaximumSize(new Dimension(100, 14));
    labelOS.setMinimumSize(new Dimension(100, 14));
    labelOS.setPreferredSize(new Dimension(100, 14));

    labelDB.setText(resource.getString("DialogAbout_db"));
    labelDB.setMaximumSize(new Dimension(100, 14));
    labelDB.setMinimumSize(new Dimension(100, 14));
    labelDB.setPreferredSize(new Dimension(100, 14));

    // Reads the standard os.name system property of the running JVM.
    labelOSvalue.setText(System.getProperty("os.name"));
    labelOSvalue.setMaximumSize(new Dimension(100, 14));
    labelOSvalue.setMinimumSize(new Dimension(100, 14));
    labelOSvalue.setPreferredSize(new Dimension(100, 14));

    // Unlike the other labels this one gets no fixed size, so the horizontal group below lets it
    // grow from a preferred width of 100 up to Short.MAX_VALUE for long version strings.
    labelDBvalue.setText(DatabaseConnect.getVersion());

    GroupLayout panelInfoLayout = new GroupLayout(panelInfo);
    panelInfo.setLayout(panelInfoLayout);

    // A single left-aligned column sits between container gaps; the OS and DB rows each place
    // their name and value 18 pixels apart, and the header rows prefer a width of 218 and may
    // stretch.
    panelInfoLayout
        .setHorizontalGroup
             (panelInfoLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup
                    (panelInfoLayout
                      .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelInfoLayout
                                 .createParallelGroup(GroupLayout.Alignment.LEADING)
                                   .addComponent(labelSysteminfo,GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                                   .addGroup(panelInfoLayout
                                            .createSequentialGroup()
                                              .addComponent(labelOS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addGap(18, 18, 18)
                                              .addComponent(labelOSvalue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                   .addGroup(panelInfoLayout
                                            .createSequentialGroup()
                                              .addComponent(labelDB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addGap(18, 18, 18)
                                              .addComponent(labelDBvalue, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                                   .addComponent(labelVersion, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                                   .addComponent(labelRelease,GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                                   .addComponent(labelCopyright,GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE))
                        .addContainerGap()));
            
    panelInfoLayout
        .setVerticalGroup
             (panelInfoLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup
                    (panelInfoLayout
                      .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(labelSysteminfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelInfoLayout
                                 .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                   .addComponent(labelOS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(labelOSvalue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelInfoLayout
                                 .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                   .addComponent(labelDB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(labelDBvalue))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,37,Short.MAX_VALUE)
                        .addComponent(labelVersion, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4)
                        .addComponent(labelRelease,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelCopyright,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addGap(23, 23, 23)));

    // Lets the button be triggered from the keyboard with the look and feel's mnemonic modifier
    // plus O.
    buttonOk.setMnemonic('O');
    buttonOk.setText(resource.getString("DialogAbout_okButton"));
    buttonOk.setMaximumSize(new Dimension(100, 25));
    buttonOk.setMinimumSize(new Dimension(100, 25));
    buttonOk.setPreferredSize(new Dimension(100, 25));
    // The anonymous listener only forwards the event, so the close behaviour lives in
    // buttonOkActionPerformed.
    buttonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        buttonOkActionPerformed(evt);
      }
    });
    // panelButton keeps JPanel's default FlowLayout, which centres the single button.
    panelButton.add(buttonOk);

    GroupLayout panelAboutLayout = new GroupLayout(panelAbout);
    panelAbout.setLayout(panelAboutLayout);

    // The head stretches across the full width, the info panel is indented 58 with a trailing gap
    // of at least 54, and the button panel starts 2 pixels in with a preferred width of 348, which
    // adds up to the panel's fixed 350.
    panelAboutLayout
        .setHorizontalGroup
             (panelAboutLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(panelHead, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addGroup
                    (panelAboutLayout
                      .createSequentialGroup()
                        .addGap(58, 58, 58)
                        .addComponent(panelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(54, Short.MAX_VALUE))
               .addGroup
                    (panelAboutLayout
                      .createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(panelButton, GroupLayout.DEFAULT_SIZE,348, Short.MAX_VALUE)));

    // Stacks head, an unrelated-size gap, info, 18 pixels, buttons, and a bottom gap of at least
    // 19 that absorbs spare height.
    panelAboutLayout
        .setVerticalGroup
             (panelAboutLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup
                    (panelAboutLayout
                      .createSequentialGroup()
                        .addComponent(panelHead, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(panelInfo, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(panelButton, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(19, Short.MAX_VALUE)));

    // The content pane holds panelAbout at its preferred size in both directions, so the dialog's
    // content area follows the 350 by 382 set earlier.
    GroupLayout contentLayout = new GroupLayout(getContentPane());
    getContentPane().setLayout(contentLayout);

    contentLayout
        .setHorizontalGroup
             (contentLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(panelAbout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
    contentLayout
        .setVerticalGroup
             (contentLayout
               .createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(panelAbout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

    // Must run after all layouts are set, because it sizes the dialog from the content's preferred
    // size plus the window decorations.
    pack();
  }
  
  
  /**
   * Button action close dialog.
   * 
   * @param evt
   */
  private void buttonOkActionPerformed(ActionEvent evt) {
    // Releases the dialog window; for a modal dialog this also lets the blocked setVisible call
    // return.
    dispose();
  }  
  
  
  /**
   * Main.
   * 
   * @param args
   *          the command line arguments
   */
  public static void main(String args[]) {
    
    // Create and display the dialog
    Language.getInstance().setLocale(Language.Languages.ENGLISH);
    // The locale is set before the runnable builds the dialog, because the constructor reads the
    // bundle, and invokeLater creates the Swing components on the event dispatch thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        
        // A new JFrame that is never shown serves only as the owner, and modal is set to true.
        DialogAbout dialog = new DialogAbout(new JFrame(), true);
        
        dialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            // Fires only on a close request from the window control; the OK button's dispose does
            // not reach this handler.
            System.exit(0);
          }
        });
        // Because the dialog is modal, this call blocks inside the event thread until the dialog
        // is disposed.
        dialog.setVisible(true);
        
      }
    });
  }

}
