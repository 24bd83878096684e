/*
 * Runs the height-adjustment test as a state machine on its own thread. run() loops until
 * stopThread is set, and each pass handles one state and picks the next. The normal path goes from
 * the board check through three operator prompts (DruckHub sensor, upper part closed,
 * height-adjust key), then sets high-voltage parameters and drives the height adjustment between
 * its end sensors in repeated cycles. It ends with a force value typed in by the operator. Each
 * hardware step is an interfaceCall on the ScanController singleton whose data is then read from
 * getReturnHashMap, so every call must come right before its read. Errors go to the Test singleton
 * by index, and TEST_EVALUATION restores the device before finishing or offering a rerun.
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
import model.rpc.device.ScanController;
import model.rpc.device.shared.Motor;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

import view.DialogTestProcessing;
import view.JLabelMultilineString;

public class TestcaseHighAdjustmentThread extends TestcaseThread implements Runnable{

	/**
	 * Error indexes for Test.setError. The initial 0 is overwritten in the constructor, which
	 * numbers them in declaration order.
	 */
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_MESS_VALUE = 0;
	private int ERROR_HIGH_ADJUSTMENT = 0;
	private int ERROR_SET_HV_PARAM = 0;
	private int ERROR_FORCE = 0;
	private int ERROR_READ_IO_CONTROLLERSTATE = 0;
	private int ERROR_HA_POSITION_DOWN = 0;
	private int ERROR_HA_POSITION_UP = 0;
	private int ERROR_SET_MODE = 0;
	private int ERROR_HA_RECORD_REFERENCE = 0;
	private int ERROR_HA_START = 0;
	private int ERROR_DRUCKHUB = 0;
	private int ERROR_OT_CLOSE = 0;
	private int ERROR_NO_HA_BOARD = 0;
	private int ERROR_HA_BUTTON = 0;
	private int ERROR_POSITION_SENSORS = 0;
	
	/**
	 * Upper limit for the force the operator enters in HIGH_ADJUSTMENT. CHECK_FORCE flags only
	 * values strictly greater, so 150 passes and 151 fails.
	 */
	private static final int FORCE_REFERENCE_VALUE = 150;
	private static final int FORCE_REFERENCE_TOLERANCE = 10;
	private static final int CURRENT_OFFSET = 25;
	

	public static final int IBUTTON_START=16640;
	public static final int IBUTTON_LENGTH=64;
	
	private String testcaseName = null;
	private ResourceBundle resource;
	/**
	 * Result of the latest interfaceCall: 0 means success, a negative value leads to SYSTEM_ERROR,
	 * and a positive value records a state-specific error and jumps to TEST_EVALUATION.
	 */
	private int faultCode = 0;
	/**
	 * Sent as the third setHvSecureCurrent parameter and reported in the final testcase info.
	 */
	private int current = 7;
	/**
	 * Stays -1 until the operator enters a number. START does not reset it, so a rerun reports the
	 * previous value until a new one is entered.
	 */
	private int force = -1;
	/**
	 * True on the first pass through the reference cycles, which ends with the manual end-position
	 * dialog. It is set false afterwards so the second pass goes on to HIGH_ADJUSTMENT.
	 */
	private boolean adjustEndPosition = true;
	
	// possible states of Finite State Machine
	private static enum TestcaseStates 
	{
		/**
		 * Normal path in order: START, HIGH_ADJUSTMENT_EXIST, CHECK_DRUCKHUB, WAIT_OT_CLOSE,
		 * CHECK_HA_BUTTON, SET_PARAMETER, HA_REC_REFERENCE, HIGH_ADJUSTMENT, CHECK_FORCE,
		 * TEST_EVALUATION, END. SYSTEM_ERROR and the evaluation can loop back to START.
		 */
		START, HIGH_ADJUSTMENT_EXIST, CHECK_DRUCKHUB, WAIT_OT_CLOSE, CHECK_HA_BUTTON, SET_PARAMETER, HA_REC_REFERENCE, HIGH_ADJUSTMENT,
		CHECK_FORCE,TEST_EVALUATION, SYSTEM_ERROR, END
	}
	
	// FSM
	private TestcaseStates state = TestcaseStates.START;
	/**
	 * Volatile, so a write from another thread is seen by the loop condition in run().
	 */
	private volatile boolean stopThread = false;
	private TestsuiteGetInterface receiver = null;
	
	/**
	 * Counts the reference cycles in HA_REC_REFERENCE. Each pass runs three, one per loop
	 * iteration, before the else branch takes over.
	 */
	private int ha_init_cycles = 0;
	
	/**
	 * Edge detector for the height-adjust key: 0 means no press seen yet, 1 means a press has been
	 * seen and the code is waiting for release.
	 */
	private int prevState = 0;
	
	/**
	 * Created fresh in START. It sounds while the first operator prompt is shown and is quit once
	 * DruckHub switches or the operator gives up.
	 */
	private Beep beep;
    /**
     * Holds the operator dialog currently shown. Each step quits the old dialog before opening the
     * next, and the code treats a press of its button as the operator reporting failure.
     */
    private DialogTestProcessing dtp;
    
	/**
	 * Constructor of the testcase
	 */
	public TestcaseHighAdjustmentThread() 
	{
		//Set number of Error
		COUNT_OF_ERRORS = 0;
		
		// Assigns indexes 0 to 15 in this order and leaves COUNT_OF_ERRORS at 16. Reordering these
		// lines changes which index each error reports.
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_MESS_VALUE = COUNT_OF_ERRORS++;
		ERROR_HIGH_ADJUSTMENT = COUNT_OF_ERRORS++;
		ERROR_SET_HV_PARAM = COUNT_OF_ERRORS++;
		ERROR_FORCE = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
		ERROR_HA_POSITION_DOWN = COUNT_OF_ERRORS++;
		ERROR_HA_POSITION_UP = COUNT_OF_ERRORS++;
		ERROR_SET_MODE = COUNT_OF_ERRORS++;
		ERROR_HA_RECORD_REFERENCE = COUNT_OF_ERRORS++;
		ERROR_HA_START = COUNT_OF_ERRORS++;	
		ERROR_DRUCKHUB = COUNT_OF_ERRORS++;
		ERROR_OT_CLOSE = COUNT_OF_ERRORS++;
		ERROR_NO_HA_BOARD = COUNT_OF_ERRORS++;
		ERROR_HA_BUTTON = COUNT_OF_ERRORS++;
		ERROR_POSITION_SENSORS = COUNT_OF_ERRORS++;
		
		// Cuts the class name at "Thread", so "TestcaseHighAdjustmentThread" becomes
		// "TestcaseHighAdjustment". That string is used for the thread name, Test state keys and
		// resource keys.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];
		
		// In framework-only mode the machine starts at TEST_EVALUATION, which skips all hardware
		// calls there and goes straight to FINISHED and END.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			state = TestcaseStates.TEST_EVALUATION;
		}
		
	}
	
	/**
	 * Main method (start method when started as thread)
	 */
	@Override
	public void run()
	{
		Thread.currentThread().setName(testcaseName);
		// The receiver is told in END that the testcase has finished.
		this.receiver = TestsuiteGetImpl.getInstance();
		// The bundle supplies the prompt and headline for HIGH_ADJUSTMENT and the service-book
		// info texts.
		this.resource = Language.getInstance().getBundle();
		
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");	
    	Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
    	
    	// A raw Vector that is rebuilt before each interfaceCall, so parameters from one call
    	// never carry into the next.
    	Vector params = new Vector();       
    	
        // Passed unchanged to every interfaceCall in this thread.
        Vector<String> accessLevel = new Vector<String>(); 
        accessLevel.add("Factory"); 
        accessLevel.add("Service"); 
        accessLevel.add("Guest"); 
        
        prevState = 0;
		
		// Each iteration runs exactly one state. Polling states set no new state, so the next
		// iteration runs them again.
		while(stopThread == false)
		{
			switch(state)
			{
				case START:
				{
					
					// Resets the per-run fields so a rerun chosen after an error starts the whole
					// sequence from scratch.
					beep = new Beep();
					prevState = 0;
					adjustEndPosition = true;
					
					//Set TC as running
					ha_init_cycles = 0;
					Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
					state = TestcaseStates.HIGH_ADJUSTMENT_EXIST;
					
					break;
				}
				case HIGH_ADJUSTMENT_EXIST:
				{
					
					Logging.getLogger().trace("HIGH_ADJUSTMENT exist?" );
	        		
	        		// Only a device reporting a height-adjustment board gets the operator checks.
	        		// Without one, the test goes straight to evaluation.
	        		if (ScanController.getInstance().hasHighAdjustment()) {
	        			
	        			if (!beep.isActive()) {
	        				beep.start();
	        			}
	        			
	        			// Asks the operator to open the upper part and press in the middle front
	        			// counter-pressure rollers so the DruckHub sensor switches.
	        			dtp = new DialogTestProcessing("Test Sensor DRUCKHUB", "Öffnen Sie das Scanner-Oberteil und drücken " + 
	    						"Sie die mittlere Gegendruckrollen in der vorderen Reihe ein, damit " +
	    						"der Sensor DRUCKHUB schaltet.");
	    				
	        			state = TestcaseStates.CHECK_DRUCKHUB;
	        			
	        		}
	        		
	        		else {
	        			
	        			if (ScanController.getInstance().hasHighAdjustment()){        				
	        	    		  Test.getInstance().setError(testcaseName, ERROR_NO_HA_BOARD);
	        			}
	        			// Without a board nothing else is tested here, and TEST_EVALUATION still
	        			// runs its hardware restore calls.
	        			state = TestcaseStates.TEST_EVALUATION;
	        		}
	        		
					break;
				}
				
				case CHECK_DRUCKHUB: {
										
					params = new Vector();
					Vector paramObj = new Vector();
					paramObj.add(Motor.MotorMode.DIAGNOSTIC.value());
					paramObj.add("on");
					
					
					// Diagnostic mode is requested again on every poll of this state, because the
					// state repeats until the sensor or the dialog button decides it.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", paramObj, accessLevel, false);
					
					if (faultCode != 0) {
						if (faultCode < 0) {
			            	state = TestcaseStates.SYSTEM_ERROR;
			            	break;
			        	}
			        	else {
			        		Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
			        		state = TestcaseStates.TEST_EVALUATION;
			        		break;
			        	}
					}
					
					
					params = new Vector();
					
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
					
					if (faultCode != 0) {
						if (faultCode < 0) {
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
							state = TestcaseStates.TEST_EVALUATION;
					     }
					     break;
					
					}
					
					// The status map nests sensor readings under "sensors". The Integer cast
					// unboxes the value, so a missing "DruckHub" key would throw
					// NullPointerException.
					if (((Integer)((HashMap)ScanController.getInstance().getReturnHashMap().get("sensors")).get("DruckHub")) == 1) {
					
						beep.quit();
						dtp.quit();
						
						// The DruckHub prompt is closed and replaced by a request to close the
						// upper part before the next state polls for it.
						dtp = new DialogTestProcessing("Test Sensor OTOPEN", "Schließen Sie das Scanner-Oberteil.");
						
						state = TestcaseStates.WAIT_OT_CLOSE;
					}
					
					else if (dtp.isButtonPressed()) {
						
						beep.quit();
						
						// The dialog button ends this check as a failure.
						Test.getInstance().setError(testcaseName, ERROR_DRUCKHUB);
						state = TestcaseStates.TEST_EVALUATION;
						
					}
					
					else {
						
						try {
							// Throttles polling to about ten status reads per second. An interrupt
							// is only printed, and the state is polled again.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
										
					break;
				}
				
				case WAIT_OT_CLOSE:  {
					
					params = new Vector();
					
					// Polled with no pause until the sensor reports closed or the operator presses
					// the dialog button.
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
					   
					if (faultCode != 0) {
						if (faultCode < 0) {
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
							state = TestcaseStates.TEST_EVALUATION;
					     }
					     break;
					}
										
					HashMap<String, Object> statusHash = ScanController.getInstance().getReturnHashMap();
					
					Logging.getLogger().debug(statusHash);
					
					// OtOffen reading 0 means the upper part is closed. The 2-second pause follows
					// before the key prompt opens.
					if (((Integer) ((HashMap) statusHash.get("sensors")).get("OtOffen")) == 0) {
					
						dtp.quit();
				    	
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
				    	state = TestcaseStates.CHECK_HA_BUTTON;
				    	dtp = new DialogTestProcessing("Test Bedienpanel-Tasten","Drücken Sie die Taste heightAdjust.");
				    	
					}
					
					else if (dtp.isButtonPressed()) {
						
						
						Test.getInstance().setError(testcaseName, ERROR_OT_CLOSE);
						state = TestcaseStates.TEST_EVALUATION;
						
					}
					
					break;
				}
					
				case CHECK_HA_BUTTON: {
					
					params = new Vector();
					
					Logging.getLogger().debug("call getIoControllerChangingState");
					
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
					   
					Logging.getLogger().debug("result getIoControllerChangingState: " + faultCode);
					
					// Unlike the other states, any nonzero code here, positive or negative, goes
					// to SYSTEM_ERROR.
					if (faultCode != 0) {
			            state = TestcaseStates.SYSTEM_ERROR;
			            break;
					}
					Logging.getLogger().debug("read Keys");
					// Reads the momentary key state from the "buttonPressed" part of the status
					// map.
					int heightAdjustKey = (Integer) ((HashMap)ScanController.getInstance().getReturnHashMap().get("buttonPressed")).get("heightAdjust");
					
					if (dtp.isButtonPressed()) {
						
						
						Test.getInstance().setError(testcaseName, ERROR_HA_BUTTON);
						state = TestcaseStates.TEST_EVALUATION;
						
					}
					
					// key must be pressed and then released
				    if ((prevState == 0) && (heightAdjustKey == 1)) {
				    	
				    	prevState = 1;
				    }
				    
				    else if ((prevState == 1) && (heightAdjustKey == 0)) {
				    	
				    	dtp.quit();
				    	
				    	state = TestcaseStates.SET_PARAMETER;
				    }
					
					break;
				}
				
				case 	SET_PARAMETER: 
				{
					Logging.getLogger().trace("Set Parameter");
					
					int hv_nominal = 0;
					
					params = new Vector();
					
					// Only the nominal high voltage differs by device type: 3000 for ZOLL_60, 2500
					// otherwise. The other parameters are the same in both branches.
					if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {
						
						hv_nominal = 3000;
						
						// The order is nominal twice, then current, then 90, 90, 80, 80.
						// setHvSecureCurrent receives them by position.
						params.addElement(hv_nominal);
		            	params.addElement(hv_nominal);
		            	
		            	params.addElement(current);
		            	params.addElement(90);
		            	params.addElement(90);
		            	params.addElement(80);		            	
		            	params.addElement(80);
		            	
					}
					
					else {
						
						hv_nominal = 2500;
						
						params.addElement(hv_nominal);
		            	params.addElement(hv_nominal);
		            	
		            	params.addElement(current);
		            	params.addElement(90);
		            	params.addElement(90);
		            	params.addElement(80);		            	
		            	params.addElement(80);

					}
					
					// These parameters are set once before all reference cycles. A rerun sets them
					// again through START.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setHvSecureCurrent", params, accessLevel, false);
					
					if (faultCode != 0) {
						
						if (faultCode < 0) {
							state = TestcaseStates.SYSTEM_ERROR;
							break;
						} 
						
						else {
							Test.getInstance().setError(testcaseName, ERROR_SET_HV_PARAM);
							state = TestcaseStates.TEST_EVALUATION;
							break;
						}
					}
					
					state = TestcaseStates.HA_REC_REFERENCE;
					
					break;					
				}

				case HA_REC_REFERENCE: {
					
					
					// One reference cycle per loop iteration: record the reference, make sure the
					// lower sensor is active, move to the upper sensor, then move once more. After
					// three cycles, the else branch runs instead.
					if (ha_init_cycles < 3) {
					
						ha_init_cycles++;
						
						params = new Vector();		
			        	params.add("record_reference");
			        	   
			        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "controlHeightAdjust", params, accessLevel, false);
						
			        	if (faultCode != 0) {
							if (faultCode < 0) {
				            	state = TestcaseStates.SYSTEM_ERROR;
				            	break;
				        	}
				        	else {
				        		Test.getInstance().setError(testcaseName, ERROR_HA_RECORD_REFERENCE);
				        		state = TestcaseStates.TEST_EVALUATION;
				        		break;
				        	}
			        	}
			        	
			        	params = new Vector();
			        	params.add(new Integer(0));
			        	
			        	faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
			        		if (faultCode < 0) {
			        			state = TestcaseStates.SYSTEM_ERROR;
			        			break;
			        		}
			        		else {
			        			Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
			        			state = TestcaseStates.TEST_EVALUATION;
			        			break;
			        		}
			        	}
			        	
			        	HashMap<String, Object> controllerStateHash = ScanController.getInstance().getReturnHashMap();				        	
			        	
			        	Logging.getLogger().debug(controllerStateHash);
			        	
			        	// Sensor values are read back from the status map stored by the getStatus
			        	// call just before.
			        	HashMap sensors = (HashMap) controllerStateHash.get("sensors");
			        	int hubunten = (Integer)sensors.get("HubUnten");
			        	int hubOben = (Integer)sensors.get("HubOben");
			        	
			        	// Both end sensors active or both inactive gives no readable position, so
			        	// the cycle stops with a sensor error.
			        	if (hubunten == hubOben) {
			        		//Sensor-Error
			        		Test.getInstance().setError(testcaseName, ERROR_POSITION_SENSORS);
			        		state = TestcaseStates.TEST_EVALUATION;
			        		break;
			        	}
			        	
			        	
			        	// If the lower sensor is not yet active, one start command is sent first
			        	// so the next check can expect it.
			        	if (hubunten == 0) {
			        	
				        	params = new Vector();
				        	params.add("start");
		
				        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "controlHeightAdjust", params, accessLevel, false);
				        	
				        	if (faultCode != 0) {
								if (faultCode < 0) {
					            	state = TestcaseStates.SYSTEM_ERROR;
					            	break;
					        	}
					        	else {
					        		Test.getInstance().setError(testcaseName, ERROR_HA_START);
					        		state = TestcaseStates.TEST_EVALUATION;
					        		break;
					        	}
				        	}
				        	
				        	try {
								// The fixed 8-second wait is the only time the movement gets
								// before the sensors are read again.
								Thread.sleep(8000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        	}
			        	
			        	params = new Vector();
			        	params.add(new Integer(0));
			        	
			        	faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
			        		if (faultCode < 0) {
			        			state = TestcaseStates.SYSTEM_ERROR;
			        			break;
			        		}
			        		else {
			        			Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
			        			state = TestcaseStates.TEST_EVALUATION;
			        			break;
			        		}
			        	}
			        	
			        	controllerStateHash = ScanController.getInstance().getReturnHashMap();				        	
			        	
			        	Logging.getLogger().debug(controllerStateHash);
				        	
			        	sensors = (HashMap) controllerStateHash.get("sensors");
			        	
			        	// After the optional first move, the lower sensor must be active.
			        	// Otherwise the cycle fails with the down-position error.
			        	if ((Integer)sensors.get("HubUnten") == 0) {
				        		Test.getInstance().setError(testcaseName, ERROR_HA_POSITION_DOWN);
				        		Logging.getLogger().trace("HubUnten != 1");
				        		
				        		state = TestcaseStates.TEST_EVALUATION;
				        		break;
						}
				        	
			        	
			        	// The same start command is used again. This time the check after the wait
			        	// expects the upper sensor.
			        	params = new Vector();
			        	params.add("start");
	
			        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "controlHeightAdjust", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
							if (faultCode < 0) {
				            	state = TestcaseStates.SYSTEM_ERROR;
				            	break;
				        	}
				        	else {
				        		Test.getInstance().setError(testcaseName, ERROR_HA_START);
				        		state = TestcaseStates.TEST_EVALUATION;
				        		break;
				        	}
			        	}
			        	
			        	
			        	
			        	try {
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			        	
			        	params = new Vector();
			        	params.add(new Integer(0));
			        	
			        	faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
			        		if (faultCode < 0) {
			        			state = TestcaseStates.SYSTEM_ERROR;
			        			break;
			        		}
			        		else {
			        			Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
			        			state = TestcaseStates.TEST_EVALUATION;
			        			break;
			        		}
			        	}
			        	
			        	controllerStateHash = ScanController.getInstance().getReturnHashMap();				        	
			        	
			        	Logging.getLogger().debug(controllerStateHash);
				        	
			        	sensors = (HashMap) controllerStateHash.get("sensors");
			        	
			        	// The upper sensor must now be active. Otherwise the up-position error is
			        	// recorded.
			        	if ((Integer)sensors.get("HubOben") == 0) {
				        		Logging.getLogger().trace("HubOben != 1");
				        		Test.getInstance().setError(testcaseName, ERROR_HA_POSITION_UP);
				        		
				        		state = TestcaseStates.TEST_EVALUATION;
				        		break;
						}
				        	
	
				        
				        	// The third start of the cycle is followed only by a wait. The next
				        	// iteration begins by reading both sensors again.
				        	params = new Vector();
				        	params.add("start");
		
				        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "controlHeightAdjust", params, accessLevel, false);
				        	
				        	if (faultCode != 0) {
								if (faultCode < 0) {
					            	state = TestcaseStates.SYSTEM_ERROR;
					            	break;
					        	}
					        	else {
					        		Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
					        		state = TestcaseStates.TEST_EVALUATION;
					        		break;
					        	}
				        	}
				        	
				        	try {
								Thread.sleep(8000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
					}
			        
			        
			        
			       else {
			        	
				        	params = new Vector();			        	
		        		 	
			        	// After the cycles, normal mode is set before the operator step or before
			        	// moving on to the force entry.
			        	params.add(Motor.MotorMode.NORMAL.value());
			        	params.add("on");			        	
			        	
				    		
			        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
							if (faultCode < 0) {
				            	state = TestcaseStates.SYSTEM_ERROR;
				            	break;
				        	}
				        	else {
				        		Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
				        		state = TestcaseStates.TEST_EVALUATION;
				        		break;
				        	}
			        	}
			        	
			        	
			        	if (adjustEndPosition) {
			        		
			        		// Modal dialog: this thread blocks until the operator has adjusted
			        		// both end sensors, fitted the side boxes, driven both end positions
			        		// with the key and closed the dialog.
			        		JOptionPane.showMessageDialog(null, new JLabelMultilineString(
			        	    		"Bitte stellen Sie die Sensoren für untere und obere Endposition " +
			        	    		"der Höhenverstellung ein. Schrauben Sie danach die beiden Seitenkästen " +
			        	    		"an und fahren Sie den Scanner anschließend mit Hilfe der Höhenverstellungstaste " +
			        	    		"in beide Endlagen. Achten Sie dabei darauf, ob beide Endlagen ordnungsgemäß " +
			        	    		"angefahren werden können (ohne Störgeräusche). Danach können Sie diesen Dialog " +
			        	    		"schließen.").getStr(), "Justage Höhenverstellung", JOptionPane.INFORMATION_MESSAGE);
			        		
				        	params = new Vector();			        	
			        		 	
				        	// Diagnostic mode is restored so the next three reference cycles can
				        	// drive the height adjustment again.
				        	params.add(Motor.MotorMode.DIAGNOSTIC.value());
				        	params.add("on");
				        	
				        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params, accessLevel, false);
				        	
				        	if (faultCode != 0) {
								if (faultCode < 0) {
					            	state = TestcaseStates.SYSTEM_ERROR;
					            	break;
					        	}
					        	else {
					        		Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
					        		state = TestcaseStates.TEST_EVALUATION;
					        		break;
					        	}
				        	}
				        	
				        	
				        	// Clearing the flag and the counter makes the state run three more
				        	// cycles with the adjusted sensors. Only after those does the next
				        	// else pass reach HIGH_ADJUSTMENT.
				        	adjustEndPosition = false;
							ha_init_cycles = 0;
			        	}
			        	
			        	else {
			        		// Second pass done: the mode stays as set to normal just above when
			        		// the manual force entry begins.
			        		state = TestcaseStates.HIGH_ADJUSTMENT;
			        	}
			        }
		        
					break;
				}
     

				
				case HIGH_ADJUSTMENT: //State for controlling Test by hand
				{
					
					// Localized prompt for the manually measured force value, wrapped below for
					// the dialog.
					String message = resource.getString("OptionPane_Text_highadjustment");
			        String resultMessage = "";
			        String space = " ";
			        char check;
			        int length = 0;
			        int maxlength = 30;


			         // wrap the message at the first space after maxlength characters
			         for (int i = 0; i < message.length(); i++)
			         {
			        	 // A newline goes after the first space once more than maxlength
			        	 // characters have been counted since the last break. maxlength then grows
			        	 // to that line's length. Example: if the first space after 30 characters
			        	 // falls at 33, the line breaks there and the next line needs more than 33
			        	 // characters before it can wrap.
			        	 check = space.charAt(0);
			             resultMessage = resultMessage + message.charAt(i);
			             length++;
			             if ((length > maxlength) && (message.charAt(i) == check))
			             {
			
			                 resultMessage = resultMessage + "\n";
			                 if ( length > maxlength)
			                 {
			                     maxlength = length;
			                 }
			                 length = 0;
			             }
			         }
			         
			         message = resultMessage;
			         
					String desc = resource.getString("OptionPane_Headline_highadjustment");

		    		// With null selection values, showInputDialog shows a text field and returns
		    		// the typed String, or null if the dialog is cancelled or closed.
		    		String buf =  (String) JOptionPane.showInputDialog(null, message, desc, JOptionPane.PLAIN_MESSAGE,
									null, null, "");
		    		
					if (buf != null) {
						// The regex takes only one or more digits, so an empty entry, a sign,
						// spaces or a decimal point all count as an invalid value.
						if(buf.matches("[0-9]+")){
							
							// A digit string above Integer.MAX_VALUE makes parseInt throw
							// NumberFormatException, and nothing here catches it.
							force = Integer.parseInt(buf);
							Logging.getLogger().debug("Inserted measurement value: " + force);
							state = TestcaseStates.CHECK_FORCE;
						
						} else {
							// The info text is assembled from the keys
							// "Servicebook_info_TestcaseHighAdjustment1" and "...2" with the raw
							// input between them.
							Test.getInstance().setTestcaseInfo(testcaseName, resource.getString("Servicebook_info_".concat(testcaseName).concat("1")) + buf + resource.getString("Servicebook_info_".concat(testcaseName).concat("2")));
							Logging.getLogger().info("**** MESSVALUE " + buf);
							Test.getInstance().setError(testcaseName, ERROR_MESS_VALUE);
							state = TestcaseStates.TEST_EVALUATION;
						}
					} else {
						// On cancel, buf is null, so the string concatenation puts "null" between
						// the two info texts.
						Test.getInstance().setTestcaseInfo(testcaseName, resource.getString("Servicebook_info_".concat(testcaseName).concat("1")) + buf + resource.getString("Servicebook_info_".concat(testcaseName).concat("2")));
						Logging.getLogger().info("**** MESSVALUE " + buf);
						Test.getInstance().setError(testcaseName, ERROR_HIGH_ADJUSTMENT);
						state = TestcaseStates.TEST_EVALUATION;
					}

					break;
				}
				
				case CHECK_FORCE:
				{
					Logging.getLogger().trace("Adjust current value");
					
					// Only the upper limit is checked. Any value at or below 150, including 0,
					// passes without an error.
					if (force > FORCE_REFERENCE_VALUE)
					{
						//Set Error
						Test.getInstance().setError(testcaseName, ERROR_FORCE);
					} 
					
					state = TestcaseStates.TEST_EVALUATION;
					
					break;
				}

				
				//TEST_EVALUATION
				case TEST_EVALUATION:
				{
					// Do evaluation of the test
					if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1") != true) {
						// Diagnostic mode is needed to read the position and possibly drive the
						// height adjustment before the test ends.
						params = new Vector();			        	
		        		 	
			        	params.add(Motor.MotorMode.DIAGNOSTIC.value());
			        	params.add("on");
			        	
			        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
							if (faultCode < 0) {
				            	state = TestcaseStates.SYSTEM_ERROR;
				            	break;
				        	}
				        	else {
				        		Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
				        		Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
				        		state = TestcaseStates.END;
				        		break;
				        	}
			        	}
			        	
			        	params = new Vector();
			        	params.add(new Integer(0));
			        	
			        	faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, accessLevel, false);
			        	
			        	if (faultCode != 0) {
			        		if (faultCode < 0) {
			        			state = TestcaseStates.SYSTEM_ERROR;
			        			break;
			        		}
			        		else {
			        			Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
			        			Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
			        			state = TestcaseStates.END;
			        			break;
			        		}
			        	}
			        	
			        	HashMap<String, Object> controllerStateHash = ScanController.getInstance().getReturnHashMap();				        	
			        	
			        	Logging.getLogger().debug(controllerStateHash);
				        	
			        	// If the adjustment is at its upper end, one start command and the
			        	// 8-second wait are used to move it off that end before finishing.
			        	if ((Integer)((HashMap)controllerStateHash.get("sensors")).get("HubOben") == 1) {
						
			        		params = new Vector();
				        	params.add("start");
		
				        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "controlHeightAdjust", params, accessLevel, false);
				        	
				        	if (faultCode != 0) {
								if (faultCode < 0) {
					            	state = TestcaseStates.SYSTEM_ERROR;
					            	break;
					        	}
					        	else {
					        		Test.getInstance().setError(testcaseName, ERROR_HA_START);
					        		Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
					        		state = TestcaseStates.END;
					        		break;
					        	}
				        	}
				        	
				        	try {
								Thread.sleep(8000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						}
			        
			        
			        	// Normal mode is restored as the last hardware step, whatever the
			        	// evaluation result.
			        	params = new Vector();			        	
			        		 	
			        	params.add(Motor.MotorMode.NORMAL.value());
			        	params.add("on");
			        	
				    		
			        	faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", params, accessLevel, false);
			        	
			        	// A positive fault in any restore call still marks the testcase FINISHED
			        	// here, because the break skips the shared finish code below.
			        	if (faultCode != 0) {
			        		if (faultCode < 0) {
			        			state = TestcaseStates.SYSTEM_ERROR;
			        			break;
			        		}
			        		else {
			        			Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
			        			Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
			        			state = TestcaseStates.END;
			        			break;
			        		}
			        	}
			
			
						// If there is an error ask user to redo the test
						if (Test.getInstance().getErrorList().size() > 0) {
							// END is the default. A yes answer replaces it with START and clears
							// this testcase's errors, and its break skips the FINISHED mark.
							state = TestcaseStates.END;		
		
							// User is asked to redo the test after error occurs
							if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == JOptionPane.YES_OPTION)
							{
								state = TestcaseStates.START;
								Test.getInstance().resetErrorState(testcaseName);
								break;
							}
						}
						// Written only when there are no errors or the operator declines a rerun,
						// using the last entered force and the fixed current.
						Test.getInstance().setTestcaseInfo(testcaseName, "Force: " + force + " N" + "\n" + "Current: " + " " + current + "\n" );
						
						// Switch to END state when everything is done
						state = TestcaseStates.END;
					}
				
					// Testcase is always finished by switching state to either stopped or finished
					Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
					Logging.getLogger().trace("Testcase finished");
					
					state = TestcaseStates.END;
					break;
				}
				
				case SYSTEM_ERROR: // A fatal system error occurred during execution of test
				{
					Logging.getLogger().trace("Testcase stopped, System error happening");
					
					// Records the system error index and marks the run STOPPED rather than
					// FINISHED before offering a rerun.
					Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
					state = TestcaseStates.END;
					
					// User is asked to redo the test after error occurs
					if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == JOptionPane.YES_OPTION)
					{
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(testcaseName);
						break;
					}						
					break;
				}
				
				case END:
				{
						// Releases the test context and notifies the receiver. Setting stopThread
						// ends the loop after this iteration.
						TestContext.getInstance().setTestcaseInUse(false);
						receiver.testFinished(testcaseName);
						stopThread = true;
					break;
				}
				
			}
			
			
		}	
		
		// ABORTED is reported only when the loop ends with the state not at END. The END state has
		// already called testFinished, so that call is not repeated.
		if(stopThread && !state.equals(TestcaseStates.END))
		{
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);

	}

}
