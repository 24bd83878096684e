/*
 * Asks for a worker's personal number before a testsuite run, prefilled from the Tester singleton
 * or, when that holds none, from the DefaultWorkerNumber preference. On OK the number goes to
 * Tester.setPersonalNumber. If it is accepted, the current menu of JxPanelMenuActions picks a
 * begin state, which is written to DiagnosticSystem.systemState before a thread waiting on
 * ScanControllerRpcFunctions.idleModeSync is notified. A rejected number shows an error box
 * instead, and the dialog closes in either case, as it does on Cancel.
 */
package view;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.DiagnosticSystem;
import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.Tester;
import model.rpc.device.ScanControllerRpcFunctions;

import view.control.JxPanelMenuActions;

/**
 * Dialog for entering the worker number before starting a testsuite.
 */
public class DialogServiceTestsuiteInputs extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Bundle fetched once in the constructor and used for the title, border, label and button
	 * texts.
	 */
	private ResourceBundle resource; 
	/**
	 * Used to look up the window icon as a classpath resource.
	 */
	private ClassLoader loader = this.getClass().getClassLoader();
  
  private JButton buttonInputCancel;
  private JButton buttonInputOk;
  private JLabel labelWorkerNr;
  private JPanel panelInputButtons;
  private JPanel panelInputWorker;
  private JTextField textfieldWorkerNr;
  
  /**
   * The bundle must be set before initComponents, which reads it for every text.
   */
  public DialogServiceTestsuiteInputs(Frame parent, boolean modal)
  {
  	super(parent, modal);  
  	this.resource = Language.getInstance().getBundle();  //set default language resource
  	initComponents();
  }
  
  /**
   * Builds a titled worker panel with a label and the number field, above a right-aligned OK and
   * Cancel row, then packs the dialog.
   */
  private void initComponents() 
  {              

      panelInputWorker = new JPanel();
      labelWorkerNr = new JLabel();
      textfieldWorkerNr = new JTextField();
      panelInputButtons = new JPanel();
      buttonInputOk = new JButton();
      buttonInputCancel = new JButton();

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle(this.resource.getString("DialogTestsuiteInputs_headline"));
      URL iconURL = this.loader.getResource(Path.ICON_16x16.concat("icon_info_16x16.png"));
      setIconImage(Toolkit.getDefaultToolkit().createImage(iconURL));
      
      panelInputWorker.setBorder(BorderFactory.createTitledBorder(this.resource.getString("DialogTestsuiteInputs_worker")));

      labelWorkerNr.setText(this.resource.getString("DialogTestsuiteInputs_personalnr"));
      labelWorkerNr.setMaximumSize(new java.awt.Dimension(100, 20));
      labelWorkerNr.setMinimumSize(new java.awt.Dimension(100, 20));
      labelWorkerNr.setPreferredSize(new java.awt.Dimension(100, 20));

      // A number already held by Tester wins. Only when Tester returns the empty string does the
      // stored default worker number fill the field.
      if(!Tester.getInstance().getPersonalNumber().equals(""))
      {
      	textfieldWorkerNr.setText(Tester.getInstance().getPersonalNumber());
      }
      else
      {
	      String defaultWorker = Preferences.getInstance().getXmlOption(Preferences.Option.DefaultWorkerNumber);
	      textfieldWorkerNr.setText(defaultWorker);	
      }
      
      textfieldWorkerNr.setMaximumSize(new java.awt.Dimension(125, 22));
      textfieldWorkerNr.setMinimumSize(new java.awt.Dimension(125, 22));
      textfieldWorkerNr.setPreferredSize(new java.awt.Dimension(125, 22));
      // Selecting the whole text on focus lets the user type a new number over the prefilled one
      // without clearing it first.
      textfieldWorkerNr.addFocusListener(new java.awt.event.FocusAdapter() {
          public void focusGained(java.awt.event.FocusEvent evt) {
              textfieldWorkerNrFocusGained(evt);
          }
      });

      // Label, then the 125-wide field, then a trailing gap of at least 43 that absorbs extra
      // width. The two sit on a shared baseline.
      javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(panelInputWorker);
      panelInputWorker.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
          jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanel2Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(labelWorkerNr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(textfieldWorkerNr, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addContainerGap(43, Short.MAX_VALUE))
      );
      jPanel2Layout.setVerticalGroup(
          jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanel2Layout.createSequentialGroup()
              .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                  .addComponent(labelWorkerNr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addComponent(textfieldWorkerNr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
              .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // The button row may stretch to any width, down to a minimum of 190, but its height stays at
      // 50.
      panelInputButtons.setMaximumSize(new java.awt.Dimension(32767, 50));
      panelInputButtons.setMinimumSize(new java.awt.Dimension(190, 50));
      panelInputButtons.setPreferredSize(new java.awt.Dimension(286, 50));
      panelInputButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 12));

      buttonInputOk.setMnemonic('O');
      buttonInputOk.setText(this.resource.getString("DialogTestsuiteInputs_buttonOk"));
      buttonInputOk.setMargin(new java.awt.Insets(2, 2, 2, 2));
      buttonInputOk.setMaximumSize(new java.awt.Dimension(80, 25));
      buttonInputOk.setMinimumSize(new java.awt.Dimension(80, 25));
      buttonInputOk.setPreferredSize(new java.awt.Dimension(80, 25));
      buttonInputOk.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              buttonInputOkActionPerformed(evt);
          }
      });
      panelInputButtons.add(buttonInputOk);

      // Cancel uses mnemonic B, while OK uses O.
      buttonInputCancel.setMnemonic('B');
      buttonInputCancel.setText(this.resource.getString("DialogTestsuiteInputs_buttonCancel"));
      buttonInputCancel.setMargin(new java.awt.Insets(2, 2, 2, 2));
      buttonInputCancel.setMaximumSize(new java.awt.Dimension(80, 25));
      buttonInputCancel.setMinimumSize(new java.awt.Dimension(80, 25));
      buttonInputCancel.setPreferredSize(new java.awt.Dimension(80, 25));
      buttonInputCancel.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              buttonInputCancelActionPerformed(evt);
          }
      });
      panelInputButtons.add(buttonInputCancel);


      // The worker panel fills the width, with the 50-high button row below it after an unrelated
      // gap.
      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(panelInputWorker, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(panelInputButtons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addComponent(panelInputWorker, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(panelInputButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
      );

      // Pressing Enter anywhere in the dialog triggers OK.
      getRootPane().setDefaultButton(buttonInputOk);

      pack();
  }   
    
    /**
     * The source is always textfieldWorkerNr, the only component given this listener, so the cast
     * holds.
     */
    private void textfieldWorkerNrFocusGained(FocusEvent e)
    {                                              
        ((JTextField) e.getSource()).selectAll();
    }                                             

    /**
     * Hands the typed number to Tester. If it is accepted, the handler selects the begin state for
     * the current menu and wakes one waiting thread; the dialog is disposed on every path.
     */
    private void buttonInputOkActionPerformed(java.awt.event.ActionEvent evt) 
    {                                          
        
			    		// setPersonalNumber returns whether the number was accepted, and only an
			    		// accepted number starts a mode.
			    		if( Tester.getInstance().setPersonalNumber(textfieldWorkerNr.getText()) )
			    		{
			    			// Maps menu to state: multicomponent or acceptance gives
			    			// BEGIN_MULTI_TEST_MODE, single component gives
			    			// BEGIN_SINGLE_TEST_MODE, replace component gives
			    			// BEGIN_COMPONENT_REPLACEMENT_MODE.
			    			String currentMenu = JxPanelMenuActions.getInstance().getCurrentMenu();
			    			
			    			if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT))
			    			{
			    				// The state is written before notify. Java requires the
			    				// idleModeSync monitor to be held for notify, otherwise it throws
			    				// IllegalMonitorStateException. A woken waiter sees the new state
			    				// once it reacquires that lock, and notify wakes at most one
			    				// waiting thread.
			    				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_MULTI_TEST_MODE;
			    				synchronized(ScanControllerRpcFunctions.idleModeSync) 
			    	  		{                              	
			    	  			ScanControllerRpcFunctions.idleModeSync.notify();
			    	  		} 
			    			}
			    			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT))
			    			{
			    				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_SINGLE_TEST_MODE;
			    				synchronized(ScanControllerRpcFunctions.idleModeSync) 
			    	  		{                              	
			    	  			ScanControllerRpcFunctions.idleModeSync.notify();
			    	  		} 
			    			}
			    			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE))
			    			{
			    				// Acceptance deliberately reuses the multi-test begin state rather
			    				// than a state of its own.
			    				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_MULTI_TEST_MODE;
			    				synchronized(ScanControllerRpcFunctions.idleModeSync) 
			    	  		{                              	
			    	  			ScanControllerRpcFunctions.idleModeSync.notify();
			    	  		} 
			    			}
			    			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT))
			    			{
			    				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_COMPONENT_REPLACEMENT_MODE;
			    				synchronized(ScanControllerRpcFunctions.idleModeSync) 
			    	  		{                              	
			    	  			ScanControllerRpcFunctions.idleModeSync.notify();
			    	  		} 
			    			}
			    			else 
			    				Logging.getLogger().debug("############ NO NOTIFY IDLE ################");
			    		}
			    		else
			    		{
			    			// A fixed German message that does not come from the bundle. The
			    			// dialog still closes afterwards, so a new number needs the dialog to
			    			// be opened again.
			    			JOptionPane.showMessageDialog( null,
			    		          "Die eingegebene Personalnummer ist unbekannt!", "Ung\u00c3\u00bcltige Personalnummer", JOptionPane.ERROR_MESSAGE, null );
			    		}
        dispose();
    }                                          

    private void buttonInputCancelActionPerformed(java.awt.event.ActionEvent evt) 
    {                                              
        // Closes without setting a number, changing the state or notifying.
        dispose();
    }                                             


/**
   * @param args the command line arguments
   */
    public static void main(String args[]) 
    {
      // Standalone launch on the event dispatch thread, owned by a new JFrame that is never made
      // visible, and ends the JVM when the window is closed.
      java.awt.EventQueue.invokeLater(new Runnable() 
      {
          public void run() {
          	DialogServiceTestsuiteInputs dialog = new DialogServiceTestsuiteInputs(new javax.swing.JFrame(), true);
              dialog.addWindowListener(new java.awt.event.WindowAdapter() 
              {
                  public void windowClosing(java.awt.event.WindowEvent e) {
                      System.exit(0);
                  }
              });
              dialog.setVisible(true);
          }
      });
  }            
}
