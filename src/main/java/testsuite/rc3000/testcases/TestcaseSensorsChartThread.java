/*
 * Runs a chart-driven light-barrier test as a state machine on its own thread. It prepares the
 * motor, waits until the operator has inserted paper and picks a position table for the detected
 * scanner type. It then moves the paper to each position, checks the one reading expected there,
 * and returns the paper to position 0. Every device step goes through
 * ScanController.interfaceCall, and its result code is read the same way throughout: zero
 * continues, a negative value leads to SYSTEM_ERROR, and a positive value records an error index
 * and moves on. CHECK_TYPE must fill the shared distanceToLb and COUNT_OF_LB before
 * TEST_LIGHTBARRIERS reads them, and results go to the Test singleton under the testcase name.
 */
package testsuite.rc3000.testcases;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.shared.IButton;
import model.rpc.device.shared.Motor;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Testcase for the light barriers of the paper transport. The user inserts a chart, which is then
 * moved to the position of each light barrier, and the state of the current light barrier is checked.
 * Afterwards the paper is moved back to position 0.
 */
@SuppressWarnings("unchecked")
public class TestcaseSensorsChartThread extends TestcaseThread implements Runnable {
	// FaultCodes
	private int ERROR_SYSTEM_ERROR = 0;
	/**
	 * Each error field holds an index that the constructor assigns; the zero here is replaced
	 * before any state reports an error.
	 */
	private int ERROR_CANCEL = 0;
	private int ERROR_GOTO_POSITION = 0;
	private int ERROR_NO_STATE_REQUEST = 0;
	private int ERROR_READ_IO_CONTROLLERSTATE = 0;
	private int ERROR_STDBY1 = 0;
	private int ERROR_STDBY2 = 0;
	private int ERROR_INPUT1 = 0;
	private int ERROR_INPUT2 = 0;
	private int ERROR_OUTPUT = 0;
	private int ERROR_WIDTH630 = 0;
	private int ERROR_WIDTH860 = 0;
	private int ERROR_WIDTH940 = 0;
	private int ERROR_WIDTH1080 = 0;
	private int ERROR_WIDTH1200 = 0;
	private int ERROR_WIDTH1372 = 0;
	private int ERROR_SET_MODE = 0;
	private int ERROR_NO_TYPE_FOUND = 0;
	
	/**
	 * Passed in the first goToPosition slot while stepping to each barrier; INPUT_CHART and
	 * RESET_PAPER pass a different literal in that slot.
	 */
	private static final int SPEED = 500;
	private static final int TIMEOUT = 5;
	
	//the count of lightbarriers, depending on the scanner type
	private int COUNT_OF_LB = 9; 

	/** The resource bundle for translation. */
	private ResourceBundle resource;
	
	/**
	 * Derived once in the constructor; it is the key for every Test call, the thread name and the
	 * name given to the receiver.
	 */
	private String testcaseName = null;
	/**
	 * Holds the result of the most recent interfaceCall; every state overwrites it, so each check
	 * must follow its own call directly.
	 */
	private int faultCode = 0;
	/**
	 * Maps barrier number 1..COUNT_OF_LB to a goToPosition target; it stays null until CHECK_TYPE
	 * builds a fresh map on every pass through that state.
	 */
	private HashMap<Integer, Integer> distanceToLb = null;
	
	/**
	 * The states at testcase runtime.
	 */
	private enum TestcaseStates{
		/**
		 * On the success path the states run in the order START, INPUT_CHART, CHECK_TYPE,
		 * TEST_LIGHTBARRIERS, RESET_PAPER, TEST_EVALUATION, END.
		 */
		START,          			// State to start the testcase
		INPUT_CHART,				// Wait for the user to insert a chart
		CHECK_TYPE,					// Check which scannertype is in use
		TEST_LIGHTBARRIERS,			// Testing the light barriers
		RESET_PAPER,				// Move the paper back to position 0
		TEST_EVALUATION,			// Evaluate the test
		TEST_ABORTED,               // Testcase was aborted
		SYSTEM_ERROR,               // System error was happening 
		END                         // The thread come to its end
	}
	
	/**
	 * Starts at START unless the constructor switches it to TEST_EVALUATION for framework-only
	 * runs.
	 */
	private TestcaseStates state = TestcaseStates.START; // The finite state machines status value
	/**
	 * The loop in run checks this before each state; END sets it, which ends the loop.
	 */
	private volatile boolean stopThread = false; // Variable to stop the thread loop	
	/**
	 * Null until run assigns it, so END and the abort report depend on run having started
	 * normally.
	 */
	private TestsuiteGetInterface receiver = null; // TestsuiteGetImpl receiver to inform about state changes
	/**
	 * A new Beep is created on every START pass, so a redo after evaluation gets a fresh instance
	 * before INPUT_CHART uses it.
	 */
	private Beep beep;
	
	/**
	 * Creates a new testcase for the light barriers
	 */
	public TestcaseSensorsChartThread() {	
		super();
		// error-codes
		COUNT_OF_ERRORS = 0;
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_CANCEL = COUNT_OF_ERRORS++;
		ERROR_GOTO_POSITION = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
		ERROR_STDBY1 = COUNT_OF_ERRORS++;
		ERROR_STDBY2 = COUNT_OF_ERRORS++;
		ERROR_INPUT1 = COUNT_OF_ERRORS++;
		ERROR_INPUT2 = COUNT_OF_ERRORS++;
		ERROR_OUTPUT = COUNT_OF_ERRORS++;
		ERROR_WIDTH630 = COUNT_OF_ERRORS++;
		ERROR_WIDTH860 = COUNT_OF_ERRORS++;
		ERROR_WIDTH940 = COUNT_OF_ERRORS++;
		ERROR_WIDTH1080 = COUNT_OF_ERRORS++;
		ERROR_WIDTH1200 = COUNT_OF_ERRORS++;
		ERROR_WIDTH1372 = COUNT_OF_ERRORS++;
		ERROR_SET_MODE = COUNT_OF_ERRORS++;
		ERROR_NO_TYPE_FOUND = COUNT_OF_ERRORS++;
		
		// For this class the simple name TestcaseSensorsChartThread split at "Thread" gives
		// TestcaseSensorsChart.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];
		// With this option set to "1", run starts at TEST_EVALUATION and goes straight to the redo
		// question without touching the device.
		if((Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly)).equals("1")) {
			// execute Test Framework only (no execution of the Testcase)
			this.state = TestcaseStates.TEST_EVALUATION;
		}
	}
	
	/**
	 * The finite state machine / testcase control for testcase.
	 */
	public void run()
	{
		// Naming the thread after the testcase makes its log lines identifiable.
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
		// Initialization
		this.receiver = TestsuiteGetImpl.getInstance(); //Singleton get
		this.resource = Language.getInstance().getBundle(); 
		Test.getInstance().setState(this.testcaseName, Test.TestcaseState.READY);
		
		Vector<String> targets = new Vector<String>();
		Vector<String> userLevels = new Vector<String>();
		// The same three user levels are passed with every interfaceCall in this method.
		userLevels.add("Factory");
		userLevels.add("Service");
		userLevels.add("Guest");
		
		// Each pass handles exactly one state: the case sets the next state and breaks out of the
		// switch, and the loop dispatches again.
		while(stopThread == false) {
			switch(this.state)
			{
				case START:
					beep = new Beep();
					Test.getInstance().setState(this.testcaseName, Test.TestcaseState.RUN);
					Vector<Object> params1 = new Vector<Object>();
					params1.addElement(0);
					params1.addElement(0);
					// A positive result from setMachineParam is reported as ERROR_SYSTEM_ERROR,
					// because this step has no dedicated error index.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMachineParam", params1, userLevels, false);
					if(faultCode != 0) {
						if(faultCode < 0) {
							this.state = TestcaseStates.SYSTEM_ERROR;
						}
						else {
							Test.getInstance().setError(this.testcaseName, ERROR_SYSTEM_ERROR);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
						// Leaving the switch here skips setMode; the next loop pass handles
						// SYSTEM_ERROR or TEST_EVALUATION.
						break;	
					}
					
					Vector<Object> params2 = new Vector<Object>();
					// The same NORMAL/"on" mode request is sent again in RESET_PAPER after the
					// paper has been returned.
					params2.add(Motor.MotorMode.NORMAL.value());  // mode
					params2.add("on");                          // value
					
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params2, userLevels, false);
					if(faultCode != 0) {
						if(faultCode < 0) {
							this.state = TestcaseStates.SYSTEM_ERROR;
						}
						else {
							Test.getInstance().setError(this.testcaseName, ERROR_SET_MODE);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
						break;
					}
					
					this.state = TestcaseStates.INPUT_CHART;
					break;
					
				case INPUT_CHART:
					Vector<Object> params3 = new Vector<Object>();
					params3.add(new Integer(0));
					// The status map is read with getReturnHashMap only after this getStatus call
					// has returned zero.
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params3, userLevels, false);
					if(faultCode != 0) {
						if(faultCode < 0) {
							this.state = TestcaseStates.SYSTEM_ERROR;
						}
						else {
							Test.getInstance().setError(this.testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
						break;	
					}
					
					HashMap<String, Object> status =  ScanController.getInstance().getReturnHashMap();
					Logging.getLogger().debug(status);

					// Missing keys keep these defaults, so an absent paperReady counts as no paper
					// and an absent documentPosition counts as already at 0.
					int paperReady = 0;
					int currentDocumentPosition = 0;

					if(status.containsKey("paperReady")) {
						paperReady = (Integer) status.get("paperReady");	
					}
					if(status.containsKey("documentPosition")) {
						currentDocumentPosition = (Integer) status.get("documentPosition");	
					}
					if(paperReady == 1) {
						if(currentDocumentPosition != 0) {
							//move the paper to the standard position
							Vector<Object> params4 = new Vector<Object>();
							// Same argument layout as in TEST_LIGHTBARRIERS, a speed value and
							// then a target position, so this moves the paper back to position 0
							// before testing.
							params4.add( Integer.valueOf(2000) );
							params4.add( Integer.valueOf(0) );
							faultCode = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", params4, userLevels, false);
							if(faultCode != 0) {
								if(faultCode < 0) {
									this.state = TestcaseStates.SYSTEM_ERROR;
								}
								else {
									Test.getInstance().setError(this.testcaseName, ERROR_GOTO_POSITION);
									this.state = TestcaseStates.TEST_EVALUATION;
								}
								break;	
							}
							Vector<Object> params5 = new Vector<Object>();
							params5.add(new Integer(0));
							// This second status query only logs the resulting position; the state
							// moves to CHECK_TYPE whatever value comes back.
							faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params5, userLevels, false);
							if(faultCode != 0) {
								if(faultCode < 0) {
									this.state = TestcaseStates.SYSTEM_ERROR;
								}
								else {
									Test.getInstance().setError(this.testcaseName, ERROR_NO_STATE_REQUEST);
									this.state = TestcaseStates.TEST_EVALUATION;
								}
								break;	
							}
							
							HashMap<String, Object> status2 =  ScanController.getInstance().getReturnHashMap();
							Logging.getLogger().debug(status2);
				
							int currentDocumentPosition2 = 0;
							if(status2.containsKey("documentPosition")) {
								currentDocumentPosition2 = (Integer) status2.get("documentPosition");	
							}
							Logging.getLogger().info("current document position:" + currentDocumentPosition2);
						}
						this.state = TestcaseStates.CHECK_TYPE;			
					}
					else {
						//open dialog to ask user, insert chart or finish testcase
						Object[] options = {
							resource.getString("OptionPane_Next"),  
							resource.getString("OptionPane_Cancel")
						};

						// The beep sounds while the dialog is open; checking isActive avoids a
						// second start, and quit runs as soon as the dialog returns.
						if(beep.isActive() == false) {
							beep.start();	
						}
						// showOptionDialog returns the index of the pressed option, 0 for Next and
						// 1 for Cancel, or CLOSED_OPTION (-1) when the window is closed.
						int n = JOptionPane.showOptionDialog(null,
				    			resource.getString("OptionPane_InputChart"),
				    			resource.getString("OptionPane_InputChartHeadline"),
				    			JOptionPane.OK_CANCEL_OPTION,
				    			JOptionPane.INFORMATION_MESSAGE,
				    			null,
				    			options,
				    			options[0]);
						beep.quit();
						
						// YES_OPTION equals 0, the index of Next, so Cancel and closing the window
						// both take the else branch and record ERROR_CANCEL.
						if(n ==  JOptionPane.YES_OPTION) { // only if the user clicks next	
							//we have to check again, whether the chart was inserted				
							Vector<Object> params5 = new Vector<Object>();
							params5.add(new Integer(0));
							faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params5, userLevels, false);
							if(faultCode != 0) {
								if(faultCode < 0) {
									this.state = TestcaseStates.SYSTEM_ERROR;
								}
								else {
									Test.getInstance().setError(this.testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
									this.state = TestcaseStates.TEST_EVALUATION;
								}
								break;
							}
							
							HashMap<String, Object> status3 =  ScanController.getInstance().getReturnHashMap();
							Logging.getLogger().debug(status3);
							
							int paperReady2 = 0;
			
							if(status3.containsKey("paperReady")) {
								paperReady2 = (Integer) status3.get("paperReady");	
							}
							if(paperReady2 == 1) {
								this.state = TestcaseStates.CHECK_TYPE;	
							}
							else {
								// Returning to INPUT_CHART repeats the query and the dialog, so
								// this loops until paper is detected or the operator cancels.
								this.state = TestcaseStates.INPUT_CHART;
							}
						}
						//user clicks cancel
						else {
							Test.getInstance().setError(testcaseName, ERROR_CANCEL);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
					}
					break;
					
				case CHECK_TYPE:
					// Only Guest sessions read the RM_NR page from the iButton and store it as
					// DEVICEID before the type check; a non-zero result from that call is ignored
					// and the flow continues.
					if(UserAdministration.getInstance().getSession().equals("Guest")) {
						
						//read rm nummer from iButton if there is one
						Vector<Object> params8 = new Vector<Object>();
						params8.add(IButton.Page.RM_NR.value());
						faultCode = ScanController.getInstance().interfaceCall("diagnostic", "getIButtonData", params8, userLevels, false);
						if(faultCode == 0) {
							Object[] data = (Object[])ScanController.getInstance().getReturnHashMap().get("data");
							String binHex = ScanController.getInstance().decodeIButtonData(data);
							String rmNumber = ScanController.getInstance().getRmNumFromIButtonData(binHex);
							Logging.getLogger().info(rmNumber);
							DeviceData.getInstance().setData(DeviceData.Component.DEVICEID, rmNumber);								
						}
					}
					// A fresh map is built each time, so a redo after a type change never keeps
					// the keys of the earlier table.
					if (DeviceData.getInstance().checkSetType()) {
						this.distanceToLb = new HashMap<Integer, Integer>();
						// The 60 table has 11 keys and the other has 9; COUNT_OF_LB must match the
						// key count, because the test loop looks up every number from 1 to
						// COUNT_OF_LB.
						if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {					
							Logging.getLogger().error("60 Zoll Scanner detected!");	
							init60ZollLb();
							COUNT_OF_LB = 11;
							this.state = TestcaseStates.TEST_LIGHTBARRIERS;	
						}
						else { //Zoll 44 is in use
							Logging.getLogger().error("44 Zoll Scanner detected!");	
							init44ZollLb();
							COUNT_OF_LB = 9;
							this.state = TestcaseStates.TEST_LIGHTBARRIERS;	
						}	
					}
					else {
						Logging.getLogger().error("No Scannertyp found!!!");	
						Test.getInstance().setError(this.testcaseName, ERROR_NO_TYPE_FOUND);
						// Without a type no barriers are tested, but the error is recorded and
						// RESET_PAPER still returns the paper and restores the motor mode.
						this.state = TestcaseStates.RESET_PAPER;	
					}	
					break;	
					
				case TEST_LIGHTBARRIERS:	
					// Example for the 44 table: at i = 5 the paper moves to 105, and
					// checkLbPattern44Zoll expects Stdby2 to read 0 there.
					for(int i=1 ; i <= COUNT_OF_LB ; i++) { //move paper and get status of all light barriers
						Vector<Object> params6 = new Vector<Object>();
						params6.add( Integer.valueOf(SPEED));
						params6.add( distanceToLb.get(i) ); 
						faultCode = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", params6, userLevels, false);
						if(faultCode != 0) {
							if(faultCode < 0) {
								this.state = TestcaseStates.SYSTEM_ERROR;
							}
							else {
								Test.getInstance().setError(this.testcaseName, ERROR_GOTO_POSITION);
								this.state = TestcaseStates.TEST_EVALUATION;	
							}
							// This break leaves only the for loop, not the switch; the check after
							// the loop decides the next state.
							break;
						}
						try {	//after move, wait until paper arrives stop position
							// A fixed one-second wait lets the paper settle before the sensors are
							// read; an interrupt is only logged and the status is still read.
							Thread.sleep(1000);	
						}
						catch(InterruptedException e) {
							Logging.getLogger().error("ERROR: ", e);
						}
						Vector<Object> params7 = new Vector<Object>();
						params7.add(new Integer(0));
						faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params7, userLevels, false);
						if(faultCode == 0) {
							HashMap<String, Object> lightbarrierStatus =  ScanController.getInstance().getReturnHashMap();	
							// The pattern check is chosen by comparing with ZOLL_44, and every
							// other type uses the 60 pattern.
							if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_44)) {	
								checkLbPattern44Zoll(i, lightbarrierStatus);//check status of current lightbarrier
							}
							else {
								checkLbPattern60Zoll(i, lightbarrierStatus);//check status of current lightbarrier
							}
						}
						else {
							if(faultCode < 0) {
								this.state = TestcaseStates.SYSTEM_ERROR;
							}
							else {
								Test.getInstance().setError(this.testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
								this.state = TestcaseStates.TEST_EVALUATION;
							}	
							break;
						}
					}
					// Any state other than SYSTEM_ERROR becomes RESET_PAPER here, including
					// TEST_EVALUATION set after a positive fault, so the paper is returned before
					// evaluation while the recorded error stays.
					if(this.state != TestcaseStates.SYSTEM_ERROR) {
						this.state = TestcaseStates.RESET_PAPER;
					}
					break;		
					
				case RESET_PAPER:
					//move the paper to the normal position
					Vector<Object> params6 = new Vector<Object>();
					// Position 0 with the same arguments as in INPUT_CHART.
					params6.add( Integer.valueOf(2000) );
					params6.add( Integer.valueOf(0) );
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", params6, userLevels, false);
					if(faultCode != 0) {
						if(faultCode < 0) {
							this.state = TestcaseStates.SYSTEM_ERROR;
						}
						else {
							Test.getInstance().setError(this.testcaseName, ERROR_GOTO_POSITION);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
						break;	
					}
					
					Vector<Object> params10 = new Vector<Object>();
					params10.add(Motor.MotorMode.NORMAL.value());  // mode
					params10.add("on");                          // value
					
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params10, userLevels, false);
					if(faultCode != 0) {
						if(faultCode < 0) {
							this.state = TestcaseStates.SYSTEM_ERROR;
						}
						else {
							Test.getInstance().setError(this.testcaseName, ERROR_SET_MODE);
							this.state = TestcaseStates.TEST_EVALUATION;
						}
						break;
					}
					this.state = TestcaseStates.TEST_EVALUATION;
					break;				

				case TEST_EVALUATION:
					// END is set before asking, so any answer other than 0 finishes the testcase.
					this.state = TestcaseStates.END;
					int testcaseEvaluation = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);
					// An answer of 0 restarts at START with this testcase's error state cleared,
					// which repeats the whole run, including the paper check.
					if(testcaseEvaluation == 0){
						this.state = TestcaseStates.START;
						Test.getInstance().resetErrorState(testcaseName);
					}
					break;

				case SYSTEM_ERROR:
					Logging.getLogger().trace("Testcase stopped, System error happening");
					// SYSTEM_ERROR records index 0 and marks the testcase STOPPED; END then runs
					// on the next pass, which sets FINISHED and notifies the receiver.
					Test.getInstance().setError(this.testcaseName, this.ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(this.testcaseName, Test.TestcaseState.STOPPED);
					this.state = TestcaseStates.END;
					break;

				case END:
					Logging.getLogger().trace("Testcase finished");
					Test.getInstance().setState(this.testcaseName, Test.TestcaseState.FINISHED);
					// Releases the testcase-in-use flag and notifies the receiver before setting
					// stopThread, so the loop exits with the state still at END.
					TestContext.getInstance().setTestcaseInUse(false);
					receiver.testFinished(this.testcaseName);
					stopThread = true;
					break;
					
				default:
					break;
			}
		}
		// The aborted report runs only when the loop ended with a state other than END; the normal
		// END path leaves the state at END and skips it.
		if((stopThread == true) && !(this.state.equals(TestcaseStates.END))) { //user abort testcase
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(this.testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(this.testcaseName);
		}
	    Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + this.state);
	}
	
	
	/**
	 * map elements of the 44 inch type 
	 */
	private void init44ZollLb() {
		// Keys must run 1..9 without gaps to match COUNT_OF_LB; checkLbPattern44Zoll checks
		// barriers 1–4 against width bits and 5–9 against Stdby2, Stdby1, Einl2, Einl1 and
		// Auslauf.
		this.distanceToLb.put(1, 27); 
		this.distanceToLb.put(2, 45); 
		this.distanceToLb.put(3, 65); 
		this.distanceToLb.put(4, 85); 
		this.distanceToLb.put(5, 105); 
		this.distanceToLb.put(6, 125); 
		this.distanceToLb.put(7, 135);
		this.distanceToLb.put(8, 155); 
		this.distanceToLb.put(9, 258);
	}
	
	/**
	 * map elements of the 60 inch type 
	 */
	private void init60ZollLb() {
		// Keys must run 1..11 without gaps to match COUNT_OF_LB; checkLbPattern60Zoll checks
		// barriers 1–6 against width bits and 7–11 against the five named sensors.
		this.distanceToLb.put(1, 28);
		this.distanceToLb.put(2, 45); 
		this.distanceToLb.put(3, 65); 
		this.distanceToLb.put(4, 85); 
		this.distanceToLb.put(5, 105); 
		this.distanceToLb.put(6, 125); 
		this.distanceToLb.put(7, 145);
		this.distanceToLb.put(8, 165);
		this.distanceToLb.put(9, 175);
		this.distanceToLb.put(10, 195);
		this.distanceToLb.put(11, 300);
	}
	
	/**
	 * Check for expected lightbarrier pattern
	 * @param lightBarrier >= 1 the light barrier we test at the moment 
	 * @param status the map with all needed informations to check the pattern 
	 */
	private void checkLbPattern44Zoll(int lightBarrier, HashMap<String, Object> status ) {
		
		// All values are unboxed on every call, whichever barrier is being checked, so a missing
		// documentWidth, sensors or sensor key throws NullPointerException out of run.
		int paperWidth = (Integer)status.get("documentWidth");
		HashMap<String, Integer> sensors = (HashMap<String, Integer>)status.get("sensors");
		int standby2 = (Integer)sensors.get("Stdby2");       		
		int standby1 = (Integer)sensors.get("Stdby1");
		int input1 = (Integer)sensors.get("Einl1");
		int input2 = (Integer)sensors.get("Einl2");
		int output = (Integer)sensors.get("Auslauf");	
		
		// A barrier passes when its reading is zero. Example: with paperWidth 12 (binary 1100),
		// barrier 1 computes 12 & 8 = 8 and records ERROR_WIDTH1080, while barrier 3 computes 12 &
		// 2 = 0 and passes.
		switch (lightBarrier) {
			case 1:
				if((paperWidth&(1 << 3)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH1080);
					Logging.getLogger().info("ERROR_WIDTH1080");
				}
				else Logging.getLogger().info("WIDTH1080 OK");
				break;
			case 2: 
				if((paperWidth&(1 << 2)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH940);
					Logging.getLogger().info("ERROR_WIDTH940");
				}
				else Logging.getLogger().info("WIDTH940 OK");
				break;
			case 3:
				if((paperWidth&(1 << 1)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH860);
					Logging.getLogger().info("ERROR_WIDTH860");
				}
				else Logging.getLogger().info("WIDTH860 OK");
				break;
			case 4:
				if((paperWidth&1) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH630);
					Logging.getLogger().info("ERROR_WIDTH630");
				}
				else Logging.getLogger().info("WIDTH630 OK");
				break;
			case 5:
				if(standby2 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_STDBY2);
					Logging.getLogger().info("ERROR_STDBY2");
				}
				else Logging.getLogger().info("STDBY2 OK");
				break;
			case 6:
				if(standby1 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_STDBY1);
					Logging.getLogger().info("ERROR_STDBY1");
				}
				else Logging.getLogger().info("STDBY1 OK");
				break;
			case 7:
				if(input2 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_INPUT2);
					Logging.getLogger().info("ERROR_INPUT2");
				}
				else Logging.getLogger().info("INPUT2 OK");
				break;
			case 8:
				if(input1 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_INPUT1);
					Logging.getLogger().info("ERROR_INPUT1");
				}
				else Logging.getLogger().info("INPUT1 OK");
				break;
			case 9:
				if(output != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_OUTPUT);
					Logging.getLogger().info("ERROR_OUTPUT");
				}
				else Logging.getLogger().info("OUTPUT OK");
				break;
			// A barrier number outside 1..9 is only logged and records no error.
			default:
				Logging.getLogger().info("Error by current lightbarrier:" + lightBarrier);
				
		}	
	}
	
	/**
	 * Works like the 44 check but with six width bits, tested from bit 5 down to bit 0 for
	 * barriers 1–6, then Stdby2, Stdby1, Einl2, Einl1 and Auslauf for barriers 7–11, each required
	 * to read 0.
	 */
	private void checkLbPattern60Zoll(int lightBarrier, HashMap<String, Object> status ) {
		
		int paperWidth = (Integer)status.get("documentWidth");
		HashMap<String, Integer> sensors = (HashMap<String, Integer>)status.get("sensors");
		int standby2 = (Integer)sensors.get("Stdby2");       		
		int standby1 = (Integer)sensors.get("Stdby1");
		int input1 = (Integer)sensors.get("Einl1");
		int input2 = (Integer)sensors.get("Einl2");
		int output = (Integer)sensors.get("Auslauf");	
		
		// Example: paperWidth 33 (binary 100001) fails barrier 1 (33 & 32 = 32, ERROR_WIDTH1372)
		// and barrier 6 (33 & 1 = 1, ERROR_WIDTH630), while barriers 2–5 pass.
		switch (lightBarrier) {
			case 1:
				if((paperWidth&(1 << 5)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH1372);
					Logging.getLogger().info("ERROR_WIDTH1370");
				}
				else Logging.getLogger().info("WIDTH1370 OK");
				break;
			case 2: 
				if((paperWidth&(1 << 4)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH1200);
					Logging.getLogger().info("ERROR_WIDTH1210");
				}
				else Logging.getLogger().info("WIDTH1210 OK");
				break;
			case 3:
				if((paperWidth&(1 << 3)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH1080);
					Logging.getLogger().info("ERROR_WIDTH1080");
				}
				else Logging.getLogger().info("WIDTH1080 OK");
				break;
			case 4:
				if((paperWidth&(1 << 2)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH940);
					Logging.getLogger().info("ERROR_WIDTH940");
				}
				else Logging.getLogger().info("WIDTH940 OK");
				break;
			case 5:
				if((paperWidth&(1 << 1)) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH860);
					Logging.getLogger().info("ERROR_WIDTH860");
				}
				else Logging.getLogger().info("WIDTH860 OK");
				break;
			case 6:
				if((paperWidth&1) != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_WIDTH630);
					Logging.getLogger().info("ERROR_WIDTH630");
				}
				else Logging.getLogger().info("WIDTH630 OK");
				break;
			case 7:
				if(standby2 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_STDBY2);
					Logging.getLogger().info("ERROR_STDBY2");
				}
				else Logging.getLogger().info("STDBY2 OK");
				break;
			case 8:
				if(standby1 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_STDBY1);
					Logging.getLogger().info("ERROR_STDBY1");
				}
				else Logging.getLogger().info("STDBY1 OK");
				break;
			case 9:
				if(input2 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_INPUT2);
					Logging.getLogger().info("ERROR_INPUT2");
				}
				else Logging.getLogger().info("INPUT2 OK");
				break;
			case 10:
				if(input1 != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_INPUT1);
					Logging.getLogger().info("ERROR_INPUT1");
				}
				else Logging.getLogger().info("INPUT1 OK");
				break;
			case 11:
				if(output != 0){
					Test.getInstance().setError(this.testcaseName, ERROR_OUTPUT);
					Logging.getLogger().info("ERROR_OUTPUT");
				}
				else Logging.getLogger().info("OUTPUT OK");
				break;
			// A barrier number outside 1..11 is only logged and records no error.
			default:
				Logging.getLogger().info("Error by current lightbarrier:" + lightBarrier);	
		}	
	}
}
