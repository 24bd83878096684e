package testsuite.rc3000.testcases;

import java.util.Vector;

import javax.swing.JOptionPane;

import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

/**
 * Class ComponentReplacementThread represents testcase Component Replacement. 
 * The testcase asks for the BT-numbers of the replaced and the new component
 * and registers the replacement at the scanner.
 */
public class ComponentReplacementThread extends TestcaseThread implements Runnable
{
		//error-arrayIndexes 
		private int ERROR_SYSTEM_ERROR = 0;         //Indexnumber for System-Error
		/**
		 * Set in the constructor. The order of the increments there fixes the error indices.
		 */
		private int ERROR_REPLACEMENT = 0;
		
		private String testcaseName  = null;        //Name of the testcase 
		private int faultCode = 0;
		
		//States
		private enum TestcaseStates 
			{START, INPUT_BTNUM_OLD, INPUT_BTNUM_NEW,
			REPLACE, INPUT_BTNUM_OLD_COMPLETE,
			TEST_EVALUATION,
			SYSTEM_ERROR,
			END};
		private TestcaseStates state = TestcaseStates.START;
		/**
		 * volatile, so the loop test sees a value written by another thread.
		 */
		private volatile boolean stopThread = false;
	
		private TestsuiteGetInterface receiver = null; 

		//Result values
		private String oldComponent = "";        // component to be replaced
		private String newComponent= "";      	// new component
		
		//old Component complete BT-Number, extended via label)
		private String oldBTNumComplete = "";
		
		/**
		 * Constructor of testcase component replacement  
		 */
		public ComponentReplacementThread()
		{
			super();
			
			//set array-index of system error
			COUNT_OF_ERRORS = 0;
			// COUNT_OF_ERRORS is reset and post-incremented: system error gets 0, replacement gets
			// 1, and the count ends at 2. A new error index must be added after these.
			ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
			ERROR_REPLACEMENT = COUNT_OF_ERRORS++;
			
			//set name of testcase
			testcaseName = this.getClass().getSimpleName().split("Thread")[0];
			
			// read testcase option TestFrameworkOnly (value is not used)
			Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);

		}
		

		/* 
		 * Run-method of Thread 
		 */
		public void run()
		{
			//set the name of the testcase thread globally
			Thread.currentThread().setName(testcaseName);
			 
			Logging.getLogger().info("Testcase: Thread for "+testcaseName+" started");
		
			//get connection to testsuite to transfer calls of methods
			receiver = TestsuiteGetImpl.getInstance();

			//set testcase to state "ready" = "start prepared"
			Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
			// Vector for diagnostic values
			Vector<String>  returnDiagnostic = new Vector<String>();
	    	// Both roles are passed to every scanner call of this testcase.
	    	Vector<String>  userroles = new Vector<String>();
	    	userroles.addElement("Factory");
	    	userroles.addElement("Service");

	    	// main loop of testcase
			while (!stopThread)
			{	
				// stopThread is only tested between states, so a state and its blocking dialogs
				// always run to completion.
				switch (state)
				{
					case START:
						//set state of testcase to state "run"
						Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
						state = TestcaseStates.INPUT_BTNUM_OLD;

						break;
						
					case INPUT_BTNUM_OLD:
						oldComponent = "";
						// Only the length is checked, so any 7 characters pass and the "BT" prefix
						// and digits are not verified.
						while(oldComponent.length() != 7)
						{
							oldComponent = (String)JOptionPane.showInputDialog(null, 
									"Bitte tragen Sie den Bauteiltyp des zu ersetzenden Bauteils ein (Format: BTXXXXX, z.B. BT51987):", 
									"Zu ersetzendes Bauteil", 
									JOptionPane.PLAIN_MESSAGE, null, null, "");
							if (oldComponent == null || oldComponent.length() != 7)
							{
								oldComponent = "";
								
								JOptionPane.showMessageDialog(null, 
										"BT-Nummer ungÃ¼ltig. Bitte geben Sie eine gÃ¼ltige BT-Nummer im angegebenen Format ein.", 
										"BT-Nummer ungÃ¼ltig", JOptionPane.ERROR_MESSAGE);
									
							}
						}
						Logging.getLogger().debug("Old Component: "+ oldComponent);


						state = TestcaseStates.INPUT_BTNUM_NEW;
						break;
						
					case INPUT_BTNUM_NEW:
						newComponent = "";
						// The full 18-character number is required because its first 7 characters
						// are used as the component type below.
						while(newComponent.length() != 18)
						{
							newComponent = (String)JOptionPane.showInputDialog(null, 
									"Bitte tragen Sie die BT-Nummer des neuen Bauteils KOMPLETT ein (Format: BTXXXXXRJJWWNNNNNN, z.B. BT51987R1021000123):",
									"Neues Bauteil", JOptionPane.PLAIN_MESSAGE, null, null, "");
							if (newComponent == null || newComponent.length() != 18)
							{
								newComponent = "";
								JOptionPane.showMessageDialog(null, 
										"BT-Nummer ungÃ¼ltig. Bitte geben Sie eine gÃ¼ltige BT-Nummer im angegebenen Format ein. Sie mÃ¼ssen die BT-Nummer verwenden, die auf dem Barcodeaufkleber der neuen Komponente aufgedruckt ist.", 
										"BT-Nummer ungÃ¼ltig", JOptionPane.ERROR_MESSAGE);
							}
						}
						Logging.getLogger().debug("New Component: "+ newComponent);
							
						state = TestcaseStates.REPLACE;
						break;
						
					case REPLACE:
						// execute interfaceCall with diagnostic as module and replaceHardwareComponent as method

						Vector<Object> interfaceParameters = new Vector<Object>();
						interfaceParameters.addElement(oldComponent);
						// Example: "BT51987R1021000123" sends "BT51987". The substring is safe
						// because the input loop guarantees 18 characters.
						interfaceParameters.addElement(newComponent.substring(0, 7)); //get only BTNumber of new component
						
						faultCode = ScanController.getInstance().interfaceCall("diagnostic","replaceHardwareComponent" , interfaceParameters, userroles, false);
						
						// A negative code ends the testcase STOPPED with a system error. A
						// positive code is a scanner fault, which is recorded and still ends
						// FINISHED.
						if (faultCode != 0) {
							// if faultcode is < 0, a system error happened;
							// otherwise fill error and testcase info with codes and information from scanner
							if(faultCode < 0)
							{
								state = TestcaseStates.SYSTEM_ERROR;
							}
							else
							{
								Test.getInstance().setError(testcaseName, ERROR_REPLACEMENT );
								//Get string for specified faultcode
								Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
								Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(this.testcaseName));
								state = TestcaseStates.TEST_EVALUATION;
							}

						}
						else if(faultCode == 0)
						{
							// This dialog blocks the thread while the hardware is swapped. The
							// removed part's number is only asked for after OK.
							JOptionPane.showMessageDialog(null, 
									"BT-Nummern OK. Schalten Sie nun den Scanner aus und ersetzen Sie das angegebene Bauteil. Schalten Sie danach den Scanner wieder ein."
									+ " Lassen Sie dieses Dialogfeld solange geÃ¶ffnet und bestÃ¤tigen Sie erst DANACH mit OK.");
						
							
							state=TestcaseStates.INPUT_BTNUM_OLD_COMPLETE;						
						}
	
						break;

					case INPUT_BTNUM_OLD_COMPLETE:
						oldBTNumComplete = "";
						// Any rejection resets the value to "", which forces another prompt. The
						// loop ends only with 18 characters, a value different from the new
						// number, and the first 7 characters equal to the type entered before.
						while(oldBTNumComplete.length() != 18)
						{
							oldBTNumComplete = (String)JOptionPane.showInputDialog(null, 
									"Bitte tragen Sie nun die KOMPLETTE BT-Nummer des ausgebauten Bauteils (Format: BTXXXXXRJJWWNNNNNN, z.B. BT51987R1021000123):",
									"Ausgebautes Bauteil", JOptionPane.PLAIN_MESSAGE, null, null, "");
							if (oldBTNumComplete == null || oldBTNumComplete.length() != 18)
							{
								oldBTNumComplete = "";
								JOptionPane.showMessageDialog(null, 
										"BT-Nummer ungÃ¼ltig. Bitte geben Sie eine gÃ¼ltige BT-Nummer im angegebenen Format ein. Sie mÃ¼ssen die BT-Nummer verwenden, die auf dem Barcodeaufkleber der AUSGEBAUTEN Komponente aufgedruckt ist.", 
										"BT-Nummer ungÃ¼ltig", JOptionPane.ERROR_MESSAGE);
							}
							else
							{
								// check, whether correct barcode was inserted
								if (oldBTNumComplete.equals(newComponent))
								{
									oldBTNumComplete = "";
									JOptionPane.showMessageDialog(null, 
											"BT-Nummer ungÃ¼ltig. Bitte lesen Sie die Meldungen ausfÃ¼hrlich! Sie mÃ¼ssen die BT-Nummer AUSGEBAUTEN Komponente eintragen, nicht der neuen!"
											, "BT-Nummer ungÃ¼ltig", JOptionPane.ERROR_MESSAGE);								
								}
								// now check, whether correct component type is inserted
								else if (! oldBTNumComplete.substring(0, 7).equals(oldComponent))
								{
									oldBTNumComplete = "";
									JOptionPane.showMessageDialog(null, 
											"BT-Nummer ungÃ¼ltig! Der zuvor eingetragene bauteiltyp der ausgebauten Komponente stimmt nicht mit der nun eingetragenen BT-Nummer Ã¼berein!"
											, "BT-Nummer ungÃ¼ltig", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
						
						Test.getInstance().setTestcaseInfo(testcaseName, "Ausgebautes Bauteil: "+ oldBTNumComplete +
								"\n" + "Eingebautes Bauteil: "+ newComponent);
						
						
						Logging.getLogger().debug("Old Component: "+ oldBTNumComplete);
						
						//transfer result of component-replacement into DeviceData-class
						DeviceData.getInstance().setComponentReplacementOldBT(oldBTNumComplete); 
						DeviceData.getInstance().setComponentReplacementNewBT(newComponent); 
						
						state = TestcaseStates.TEST_EVALUATION;
												
						break;		
						
					case TEST_EVALUATION:
						//evaluation finished, set testcase to finished 
						Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
						Logging.getLogger().trace("Testcase finished");
				
						state = TestcaseStates.END;
						break;
						
					case SYSTEM_ERROR:
						Logging.getLogger().trace("Testcase stopped, System error happening");
						//set error of testcase for system error
						Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
				
						//set status of testcase to 'stopped' 
						Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);					
		
						state = TestcaseStates.END;
						break;

					case END:
						// Reaching END skips the abort block after the loop, so testFinished is
						// called once.
						TestContext.getInstance().setTestcaseInUse(false);
						
						receiver.testFinished(testcaseName);
						stopThread = true;
						break;
												
				}
								
			}
			
			// handle user-caused abortion of testcase
			if (stopThread &&!state.equals(TestcaseStates.END)) 
			{
				// Only reached when the loop ended in a state other than END. The receiver set
				// before the loop is then notified of the abort.
				Logging.getLogger().trace("Testcase aborted by user! ");
				//cancel testcase
				Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
				//call method which signals information about termination of testcase to testsuite
				receiver.testFinished(testcaseName);
			}
			Logging.getLogger().debug("### FSM END: stopThread: "+ stopThread + "Testcase state: "+state);
		}		
		

		
		/**
		 * Returns the complete BT-number of the removed component
		 * @return String oldBTNumComplete
		 */
		public String getOldComponent()
		{
			return this.oldBTNumComplete;
		}
		
		
		/**
		 * Returns the complete BT-number of the new component
		 * @return String newComponent
		 */
		public String getNewComponent()
		{
			return this.newComponent;
		}
}
