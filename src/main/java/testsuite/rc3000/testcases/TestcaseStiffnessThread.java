/*
 * Runs a motor stiffness test on its own thread as a state machine. It puts the device into
 * diagnostic mode, checks that the light barrier and document-width sensors are free, and warms
 * the motor up in 2000 mm/min steps to 20000. It then runs the motor repeatedly at full speed
 * while lowering the motor current by 10 each round, recording an error if the motor stops while
 * the current is still above 150. Each device step goes through ScanController.interfaceCall: a
 * negative faultCode leads to SYSTEM_ERROR, and a positive one records a specific error and leads
 * to TEST_EVALUATION. For each timed step, a DrehzahlObserver blocks the test thread while a
 * Timer-driven DrehzahlObserverTask polls the speed sensor once a second and reports by
 * property-change events.
 */
package testsuite.rc3000.testcases;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Motor;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

public class TestcaseStiffnessThread extends TestcaseThread implements Runnable {

	/* local error storage */
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_READ_IO_CONTROLLERSTATE = 0;
	private int ERROR_LIGHTBARRIER_NOT_FREE = 0;
	private int ERROR_SET_MODE = 0;
	private int ERROR_MOTOR_TEST_OP_MODE= 0;
	private int ERROR_MOTOR_TEST_START = 0;
	private int ERROR_NO_STATE_REQUEST = 0;
	private int ERROR_MOTOR_STOP = 0;
	private int ERROR_ENGINE_NOT_MOVED = 0;
	private int ERROR_USER_ABORT = 0;

	private ResourceBundle resource;
		
	/* constants */
	private static final int MAX_CURRENT = 250; // *100/255 = 98%
	/**
	 * Also the last warm-up step, which is the only step watched for 60 progress ticks instead of
	 * 20.
	 */
	private static final int SPEED = 20000; // maximale Geschwindigkeit in mm/min
	/**
	 * If the motor stops while current is above this value (for example 160),
	 * ERROR_ENGINE_NOT_MOVED is recorded; at 150 or below the stop is only logged as OK.
	 */
	private static final int CONSTRAINT = 150;
	public static Object timerSync = new Object();
	
	/**
	 * Key for all Test state, error and info calls and part of the resource keys, for example
	 * Servicebook_info_ plus this name plus 1.
	 */
	private String testcaseName = null;
	/**
	 * Also written by DrehzahlObserverTask on the Timer thread, so it holds whichever
	 * interfaceCall ran last.
	 */
	private int faultCode = 0;
	
	// TODO: allg. Testfall?!
    private enum TestcaseStates {START,LIGHTBARRIER_CHECK, PREPARE_ENGINE, TEST_STIFFNESS,RESET, TEST_EVALUATION, SYSTEM_ERROR, END};
    /**
     * The constructor may move this to TEST_EVALUATION, so the machine goes straight to END.
     */
    private TestcaseStates state = TestcaseStates.START;
    /**
     * Loop flag for run(); set true in END after the receiver is told the test finished.
     */
    private volatile boolean stopThread = false;	
    private TestsuiteGetInterface receiver = null;

    /**
     * Set to MAX_CURRENT in START and lowered by 10 per TEST_STIFFNESS round: 250, 240 … 10, 0,
     * which is 26 rounds before RESET.
     */
    private int current = 0;	
    /**
     * Warm-up speed, stepped by 2000 up to SPEED: 2000, 4000 … 20000, which is ten steps. It is
     * not reset, so a second run on the same instance skips the warm-up.
     */
    private int prepareSpeed = 2000;
	/**
	 * A new monitor and observer are created for every warm-up step and every stiffness round.
	 */
	private ProgressMonitor progressMonitor;
	private DrehzahlObserver drehzahlObserver;
	
	public TestcaseStiffnessThread() {

		// initialize errors
		COUNT_OF_ERRORS = 0;
		// Error indices are assigned in declaration order from 0, so ERROR_SYSTEM_ERROR is 0 and
		// ERROR_USER_ABORT is 9, and COUNT_OF_ERRORS ends at 10. These indices are what
		// Test.setError receives.
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
		ERROR_LIGHTBARRIER_NOT_FREE = COUNT_OF_ERRORS++;
		ERROR_SET_MODE = COUNT_OF_ERRORS++;
		ERROR_MOTOR_TEST_OP_MODE = COUNT_OF_ERRORS++;
		ERROR_MOTOR_TEST_START = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
		ERROR_MOTOR_STOP = COUNT_OF_ERRORS++;
		ERROR_ENGINE_NOT_MOVED = COUNT_OF_ERRORS++;
		ERROR_USER_ABORT = COUNT_OF_ERRORS++;
		
		// For example, TestcaseStiffnessThread splits to TestcaseStiffness.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];

		// With the framework-only option set to 1, no motor test runs; END still sends motor stop
		// and normal mode.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			state = TestcaseStates.TEST_EVALUATION; // TODO: sinnvoller start (alternativer: in thread state END!)
		}			
	}
	
	/**
	 * The state machine loops on this thread. Each pass handles one state, which sets the next
	 * state and breaks back to the while.
	 */
	public void run() {

		Thread.currentThread().setName(testcaseName);			
		receiver = TestsuiteGetImpl.getInstance();
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
		resource = Language.getInstance().getBundle();		
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
		Vector param = new Vector();
		Vector roles = new Vector();
		// Roles passed with every interfaceCall made by the state machine.
		roles.add("Factory");
		roles.add("Service");
		roles.add("Guest");

		/* run state machine */
		while(!stopThread) {

			switch (state) {
				case START:
					/*
					 * START state
					 * - set machine in mode diagnostic
					 */					
					Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
					param = new Vector();
					param.add(Motor.MotorMode.DIAGNOSTIC.value());
	            	param.add("on");
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", param, roles, false);
				
					/* check result of interface call */
					if ( faultCode != 0 ) {
						// A negative faultCode is a system error, with no specific error recorded
						// here. A positive one is an interface error that records its own index
						// and skips to evaluation.
						if ( faultCode < 0 ) {
							/* system error */
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							/* error at interface */
							Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
							state = TestcaseStates.TEST_EVALUATION;
						}
					} else {
						// Current starts at full only after diagnostic mode is confirmed.
						current = MAX_CURRENT;
						state = TestcaseStates.LIGHTBARRIER_CHECK;
					}
					break;
				case LIGHTBARRIER_CHECK:
					/*
					 * LIGHTBARRIER_CHECK state
					 * - read sensor data and check if lightbarrier is free
					 */

					param = new Vector();
					param.add(new Integer(0));

					// The sensor values are then read through getReturnHashMap right after this
					// call.
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", param, roles, false);

					/* check result of interface call */
					if ( faultCode != 0 ) {						
						if ( faultCode < 0 ) {
							/* system error */
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							/* error at interface */
							Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
							state = TestcaseStates.TEST_EVALUATION;
						}
					} else {
						Logging.getLogger().trace("Check lightbarriers");
						StringBuffer messageBuffer = new StringBuffer();						
						// TODO: Aufräumen mit Klassen?!
						HashMap defaultMap = ScanController.getInstance().getReturnHashMap();
						Logging.getLogger().debug(defaultMap);
						// These casts unbox, so a missing key or sensor fails with
						// NullPointerException.
						int documentWidth = (Integer) defaultMap.get("documentWidth");
						HashMap innerMap = (HashMap) defaultMap.get("sensors");
						int standby2 = (Integer) innerMap.get("Stdby2");
						int standby1 = (Integer) innerMap.get("Stdby1");
						int input1 = (Integer) innerMap.get("Einl1");
						int input2 = (Integer) innerMap.get("Einl2");
						int output = (Integer) innerMap.get("Auslauf");
						/* check every (possible) lightbarrier */
						if ( standby1 == 1 ) {
			            	messageBuffer.append(" [Standby1] ");
							/* Lightbarrier not free */
						}
						if ( standby2 == 1 ) {
			            	messageBuffer.append(" [Standby2] ");
							/* Lightbarrier not free */
						}
						if ( input1 == 1 ) {
			            	messageBuffer.append(" [Input1] ");
							/* Lightbarrier not free */
						}
						if ( input2 == 1 ) {
			            	messageBuffer.append(" [Input2] ");
							/* Lightbarrier not free */
						}
						if ( output == 1 ) {
			            	messageBuffer.append(" [Output] ");
							/* Lightbarrier not free */
						}
						// Width sensors are bits of one int. For example, documentWidth 0x05 adds
						// [WIDTH940] and [WIDTH630].
						if ( (documentWidth & 0x08) != 0 ) { messageBuffer.append(" [WIDTH1080] "); }
						if ( (documentWidth & 0x04) != 0 ) { messageBuffer.append(" [WIDTH940] "); }
						if ( (documentWidth & 0x02) != 0 ) { messageBuffer.append(" [WIDTH860] "); }
						if ( (documentWidth & 0x01) != 0 ) { messageBuffer.append(" [WIDTH630] "); }
						// in case of RC3000 type == ZOLL_60 check for 1372 and 1200 document width
						if ( ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)){
							if ( (documentWidth & 0x20) != 0 ) { messageBuffer.append(" [WIDTH1372] "); }
							if ( (documentWidth & 0x10) != 0 ) { messageBuffer.append(" [WIDTH1200] "); }
						}						
						
						// Any blocked sensor shows a dialog. Next (index 0) repeats this check on
						// the following pass. Cancel, or closing the dialog (which returns -1),
						// records ERROR_LIGHTBARRIER_NOT_FREE and goes to SYSTEM_ERROR.
						if( messageBuffer.length() > 0) {	
		    				Object[] options = {resource.getString("OptionPane_Next"), 
		    								resource.getString("OptionPane_Cancel")};
							
							int step = JOptionPane.showOptionDialog(null,
								resource.getString("OptionPane_Lightbarrier") + messageBuffer.toString(),
								resource.getString("OptionPane_LightbarrierHeadline"),
								JOptionPane.OK_CANCEL_OPTION,
			    				JOptionPane.ERROR_MESSAGE, null,	options, options[0]);
							
							if (step == 0) {
				            	state = TestcaseStates.LIGHTBARRIER_CHECK;
				            }
				            else {
				            	Test.getInstance().setError(testcaseName, ERROR_LIGHTBARRIER_NOT_FREE);
				            	Logging.getLogger().trace("ERROR: test canceled, because ligthbarrier not free"); // TODO: mehr Infos!
				            	state = TestcaseStates.SYSTEM_ERROR;
				            }
						}
						else { // no lightbarrier get active... continue
							UserAdministration.getInstance().getSession();
							state = TestcaseStates.PREPARE_ENGINE;
						}
					}
					break;
				case PREPARE_ENGINE:
					/*
					 * PREPARE_ENGINE state
					 * - warm up engine with increasing speed
					 */
					boolean breakFromWhile = false;
					// A break inside this inner while leaves only the while, with state already
					// set; the break after the loop then leaves the switch. breakFromWhile is set
					// only after the final 20000 step.
					while(prepareSpeed <= SPEED && !breakFromWhile) {						
						Logging.getLogger().debug("*** PREPARE_ENGINE START ENGINE WITH SPEED: " + prepareSpeed);
						param = new Vector();
						param.add(prepareSpeed);
						faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_start", param, roles, false);
						
						/* check result of interface call */
						if ( faultCode != 0 ) {
							if ( faultCode < 0 ) {
								/* system error */
								state = TestcaseStates.SYSTEM_ERROR;
							} else {
								/* error at interface */
								Test.getInstance().setError(testcaseName, ERROR_MOTOR_TEST_START);
								state = TestcaseStates.TEST_EVALUATION;
							}
							Logging.getLogger().debug("Break from START_ENGINE with faultCode: " + faultCode);
							break;
						} 
					
						int max;
						// With one tick a second, each step needs about 20 running readings, and
						// the 20000 step needs about 60.
						if (prepareSpeed == SPEED) {
							max = 60;
						}
						else {
							max = 20;
						}
		            	Logging.getLogger().debug("Start Progress Monitor");
		            	progressMonitor = new ProgressMonitor(null,"Warm-Up mit " + prepareSpeed + " mm/min", "", 0, max);						
		            	drehzahlObserver = new DrehzahlObserver(progressMonitor); 
		            	drehzahlObserver.start();
		            	// Blocks this thread until the observer's timer task produces a result.
		            	drehzahlObserver.waitForResult();	
		            	
		            	DrehzahlObserverResult result = drehzahlObserver.getResult();
		            	
		            	// ALRIGHT matches none of these branches and falls through to stop the
		            	// motor.
		            	if ( result == DrehzahlObserverResult.USER_ABORT) {
							Test.getInstance().setError(testcaseName, ERROR_USER_ABORT);
							state = TestcaseStates.TEST_EVALUATION;		
			            	Logging.getLogger().debug("Abbruch durch den Benutzer");
			            	break;
		            	}
		            	else if ( result == DrehzahlObserverResult.ERROR) {
							state = TestcaseStates.SYSTEM_ERROR;		
			            	Logging.getLogger().debug("DrehzahlObserver finished with error");
			            	break;
		            	}
		            	else if ( result == DrehzahlObserverResult.NOT_RUNNING) {
							Test.getInstance().setError(testcaseName, ERROR_ENGINE_NOT_MOVED);
							state = TestcaseStates.TEST_EVALUATION;
							break;
		            	}
			            					
						Logging.getLogger().debug("*** PREPARE_ENGINE Call motorTestStop()");
						param = new Vector();
						// The motor is stopped after every warm-up step before the next speed is
						// started.
						faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_stop", param, roles, false);							
						
						/* check result of interface call */
						if ( faultCode != 0 ) {
							if ( faultCode < 0 ) {
								/* system error */
								state = TestcaseStates.SYSTEM_ERROR;
							} else {
								/* error at interface */
								Test.getInstance().setError(testcaseName, ERROR_MOTOR_STOP);
								state = TestcaseStates.TEST_EVALUATION;
							}
							
							break;
						} else {
							
							try {
								// The speed is raised before the sleep, so an interrupted sleep
								// only logs. An interrupt during the 3000 ms pause leaves
								// breakFromWhile false and repeats the 20000 step.
								if (prepareSpeed < SPEED) {
									prepareSpeed += 2000;
									Thread.sleep(1000);
								}
								else { // speed = 20000
									Thread.sleep(3000);		
									state = TestcaseStates.TEST_STIFFNESS;
									breakFromWhile = true;
									break;
								}
                            } catch (InterruptedException e) {
                            	Logging.getLogger().error("Error while Thread.sleep", e);
                            }							
						}						
					}										
					break;
				// Each visit is one round: start at SPEED, apply the current, watch 3 ticks, stop
				// the motor and lower the current. The round repeats until current passes 0 or
				// something fails.
				case TEST_STIFFNESS:
					/*
					 * TEST_STIFFNESS state
					 * - run engine with decreasing motor current
					 */

					Logging.getLogger().trace("state START_ENGINE");
					
					param = new Vector();
					param.add(SPEED);
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_start", param, roles, false);

					/* check result of interface call */
					if ( faultCode != 0 ) {
						if ( faultCode < 0 ) {
							/* system error */
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							/* error at interface */
							Test.getInstance().setError(testcaseName, ERROR_MOTOR_TEST_START);
							state = TestcaseStates.TEST_EVALUATION;
						}
						Logging.getLogger().debug("Break from START_ENGINE with faultCode: " + faultCode);
						break;
					} 
					else {
						/*
						 * continue
						 */

						/* set motor in motorTest operating mode */
						Logging.getLogger().debug("START ENGINE state: call motorTestOpMode with " + (current & 0xFF));
						
						// only the motor current (low byte) and the direction flag are set
						param = new Vector();
						param.add(0);
						param.add(0);
						param.add(0);
						param.add(0);
						param.add(0);
						param.add(0);
						// Current stays within 0..250, so the mask leaves its value unchanged.
						param.add(current & 0xFF);
						param.add(true);
												
						faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_setMotorOperatingMode", param, roles, false);

						/* check result of interface call */
						if ( faultCode != 0 ) {
							if ( faultCode < 0 ) {
								/* system error */
								state = TestcaseStates.SYSTEM_ERROR;
							} else {
								/* error at interface */
								Test.getInstance().setError(testcaseName, ERROR_MOTOR_TEST_OP_MODE);
								state = TestcaseStates.TEST_EVALUATION;								
							}
							Logging.getLogger().debug("Break from START_ENGINE with faultCode: " + faultCode);
							break;
						} 
					}					
						
					/*
					 * continue
					 */
	            	Logging.getLogger().debug("Start Progress Monitor");
	            	// The percentage uses integer division by 255: 250 shows 98, 150 shows 58.
	            	progressMonitor = new ProgressMonitor(null,
                            "Schwerg\u00C3\u00A4ngigkeitstest mit " + (current*100 / 255) + "% Motorstrom", 
                            "", 0, 3);					            	
	            	drehzahlObserver = new DrehzahlObserver(progressMonitor); 										
	            	drehzahlObserver.start();
	            	drehzahlObserver.waitForResult();
	            	
	            	DrehzahlObserverResult result = drehzahlObserver.getResult();
	            	
	            	// A 3-tick ALRIGHT result means the motor kept turning at this current, so the
	            	// round continues below.
	            	if ( result == DrehzahlObserverResult.USER_ABORT) {
						Test.getInstance().setError(testcaseName, ERROR_USER_ABORT);
						state = TestcaseStates.TEST_EVALUATION;		
		            	Logging.getLogger().debug("Abbruch durch den Benutzer");
		            	break;
	            	}
	            	else if ( result == DrehzahlObserverResult.ERROR) {
						state = TestcaseStates.SYSTEM_ERROR;		
		            	Logging.getLogger().debug("DrehzahlObserver finished with error");
		            	break;
	            	}
	            	else if ( result == DrehzahlObserverResult.NOT_RUNNING) {
	            		// The motor stopped. The stored info gives current relative to
	            		// MAX_CURRENT; for example, 125 gives 50.0%. The motor is stopped and
	            		// normal mode restored later in END.
	            		Test.getInstance().setTestcaseInfo(testcaseName, resource.getString("Servicebook_info_".concat(testcaseName).concat("1"))
	    						+ Float.toString(((((float)current/(float)MAX_CURRENT)*(float)100))) + "%"+resource.getString("Servicebook_info_".concat(testcaseName).concat("2"))+Float.toString(60.000004f)+"%"); 												
		            	Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));	            		
	            		if(current > CONSTRAINT) {
		            		Logging.getLogger().info("**** CURRENT " + current + " > CONSTRAINT!!!");
							Test.getInstance().setError(testcaseName, ERROR_ENGINE_NOT_MOVED);							
	            		}
	            		else {
		            		Logging.getLogger().info("**** CURRENT " + current + " <= CONSTRAINT => OK");
	            		}	            		
						state = TestcaseStates.TEST_EVALUATION;
						break;
	            	}			            	
									
					// The current is lowered before the stop call. After the round at 0, state
					// becomes RESET, unless the stop call fails and overrides it.
					if(current > 0){
						Logging.getLogger().info("*** CURRENT: " + current);
						current = current -10;
					} else {
						Logging.getLogger().info("*** END CURRENT: " + current);
						/* Testcase finished with OK; goto RESET state */
						state = TestcaseStates.RESET;		
					}
					Logging.getLogger().debug("*** Call motorTestStop()");
					
					param = new Vector();
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_stop", param, roles, false);							

					/* check result of interface call */
					if ( faultCode != 0 ) {
						if ( faultCode < 0 ) {
							/* system error */
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							/* error at interface */
							Test.getInstance().setError(testcaseName, ERROR_MOTOR_STOP);
							state = TestcaseStates.TEST_EVALUATION;
						}						
						break;
					} else {
						
						try {
								// A 3-second pause between rounds; state remains TEST_STIFFNESS,
								// so the next pass starts a new round.
								Thread.sleep(3000);										
                        } catch (InterruptedException e) {
                        	Logging.getLogger().error("Error while Thread.sleep", e);
                        }							
					}
					break;
				case RESET:
					/*
					 * RESET state
					 * - call motortest stop to prevent machine running
					 * - change machine back to normal mode
					 */
					Logging.getLogger().trace("RESET state: call Motor Test Stop to prevent machine running");
					param = new Vector();
					// This faultCode is overwritten by setMode, so only the setMode result decides
					// the next state.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_stop", param, roles, false);							

					param = new Vector();
					param.add(Motor.MotorMode.NORMAL.value());
	            	param.add("on");
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", param, roles, false);

					/* check result of interface call */
					if ( faultCode != 0 ) {
						if ( faultCode < 0 ) {
							/* system error */
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							/* error at interface */
							Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
							state = TestcaseStates.TEST_EVALUATION;
						}
					} 
					else {
						state = TestcaseStates.TEST_EVALUATION;
					}					
					break;
				// Errors were recorded where they happened; this state only forwards to END.
				case TEST_EVALUATION:
					/*
					 * TEST_EVALUATION state
					 * - errors are already stored, go to END
					 */
					state = TestcaseStates.END;
					break;
				case SYSTEM_ERROR:
					/*
					 * SYSTEM_ERROR state, during an system exception
					 * - stop testcase
					 * - stop thread
					 */ 
					Logging.getLogger().trace("Testcase stopped, System error happening");
					// ERROR_SYSTEM_ERROR is added on top of any error already recorded. END later
					// sets the state to FINISHED over STOPPED.
					Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED); 
					state = TestcaseStates.END;
					break;
				case END:
					/*
					 * END state
					 * - call motortest stop and change machine back to normal mode
					 * - call testFinished() of receiver
					 * - stop thread
					 */
					Logging.getLogger().trace("END state: call Motor Test Stop to prevent machine running");
					param = new Vector();
					// The results of these two calls are not checked, so END always completes,
					// marks the test FINISHED, clears the in-use flag and calls testFinished.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "motor_test_stop", param, roles, false);							

					param = new Vector();
					param.add(Motor.MotorMode.NORMAL.value());
	            	param.add("on");
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", param, roles, false);

					/* update status */
					Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
					Logging.getLogger().trace("Testcase finished (state=END)");				
					TestContext.getInstance().setTestcaseInUse(false);
					receiver.testFinished(testcaseName);
					
					stopThread = true;
					break;
			}
		}

		/* exit forced? */
		if(stopThread == true && !state.equals(TestcaseStates.END)) {
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}
	}

	/**
	 * Turns the timer task's events into one result and wakes the test thread blocked in
	 * waitForResult. The task runs on the Timer thread; getResult reads the result under the same
	 * lock.
	 */
	public class DrehzahlObserver implements PropertyChangeListener {

		/**
		 * Counts running readings; it is also the progress value compared with the monitor
		 * maximum.
		 */
		private int sec = 0;
		private ProgressMonitor progressMonitor;
		private DrehzahlObserverTask dot;
		private Timer timer;
		/**
		 * Monitor for both the wait/notify handshake and reads of result.
		 */
		private Object lockResult = new Object();
		private volatile DrehzahlObserverResult result;

		public DrehzahlObserver(ProgressMonitor progressMonitor) {
			this.progressMonitor = progressMonitor;
			this.progressMonitor.setProgress(0);
			// Zero delays make the progress dialog appear at once.
			this.progressMonitor.setMillisToDecideToPopup(0);
			this.progressMonitor.setMillisToPopup(0);
			dot = new DrehzahlObserverTask();
			dot.addDrehzahlObserverTaskListener(this);
			timer = new Timer();
		}

		public void start() {
			// The first poll runs immediately, then every 1000 ms on the Timer's own thread.
			timer.schedule(dot, 0, 1000);
		}

		/**
		 * If interrupted, the stack trace is printed and the method returns, so the caller reads
		 * whatever result is set, possibly null.
		 */
		public void waitForResult() {
			synchronized (lockResult) {
				try {
					lockResult.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public DrehzahlObserverResult getResult() {
			synchronized (lockResult) {
				return this.result;
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			Logging.getLogger().debug("DrehzahlObserverTask fired event: " + evt.getPropertyName());

			if (progressMonitor.isCanceled()) {
				timer.cancel();
				synchronized (lockResult) {
					result = DrehzahlObserverResult.USER_ABORT;
					lockResult.notify();
				}

			} else if (evt.getPropertyName().equals("result")) { // error while reading the status
				timer.cancel();
				progressMonitor.close();
				synchronized (lockResult) {
					result = DrehzahlObserverResult.ERROR;
					lockResult.notify();
				}
			} else if (evt.getPropertyName().equals("drehzahl")) {

				// A false value means the task saw the motor not turning after its tolerance ran
				// out.
				if ((Boolean) evt.getNewValue() == false) {
					Logging.getLogger().debug("Drehzahl: FALSE");
					timer.cancel();
					progressMonitor.close();
					synchronized (lockResult) {
						result = DrehzahlObserverResult.NOT_RUNNING;
						lockResult.notify();
					}
				} else {
					Logging.getLogger().debug("Drehzahl: TRUE");
					sec++;
					progressMonitor.setProgress(sec);

					// The maximum is 20, 60 or 3, as set by the caller, so that many running ticks
					// give ALRIGHT.
					if (sec == progressMonitor.getMaximum()) {
						timer.cancel();
						synchronized (lockResult) {
							result = DrehzahlObserverResult.ALRIGHT;
							lockResult.notify();
						}
					}
				}
			}
		}
	}

	/**
	 * ALRIGHT is the only result that lets the caller continue to the next step or round.
	 */
	public enum DrehzahlObserverResult {
		ALRIGHT, ERROR, NOT_RUNNING, USER_ABORT
	}

	/**
	 * Each observer owns a new task, so both error counters start at zero for every step and
	 * round.
	 */
	public class DrehzahlObserverTask extends TimerTask {
		private final int MAX_ERROR_START_PHASE = 3;
		private final int MAX_ERROR_IO_STATUS = 3;
		private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		/**
		 * Counts 0 readings before the motor is first seen turning; a 1 reading sets it to the
		 * limit so that the next 0 reports a stop at once.
		 */
		private int errorStartPhase = 0;
		/**
		 * Counts failed status reads over the task's life and is not reset on success. Failures 1
		 * to 3 are absorbed, and the fourth fires the error event.
		 */
		private int errorIOStatus = 0;

		public void addDrehzahlObserverTaskListener(PropertyChangeListener pcl) {
			pcs.addPropertyChangeListener(pcl);
		}

		@Override
		public void run() {

			/* get IO controller state */
			Vector roles = new Vector();
			roles.add("Guest");// TODO: keine Rechte
			roles.add("Admin");
			roles.add("Service");
			roles.add("Factory");

			Vector param = new Vector();
			param.add(new Integer(0));

			Logging.getLogger().debug("call getIoControllerChangingState");
			// This assigns the outer class's faultCode field from the Timer thread.
			faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", param, roles, false);
			Logging.getLogger().debug("result getIoControllerChangingState: " + faultCode);
			if ((faultCode != 0) && (errorIOStatus < MAX_ERROR_IO_STATUS)) {
				// status could not be read => retry on the next timer run
				errorIOStatus++;
			} else if (faultCode != 0) {
				// Old and new values differ, so PropertyChangeSupport delivers the event.
				pcs.firePropertyChange("result", "running", "error");
			} else {

				Logging.getLogger().debug("read Sensor Drehzahl");

				HashMap mapReturn = ScanController.getInstance().getReturnHashMap();				
				HashMap mapSensors = (HashMap) mapReturn.get("sensors");
				int sensorDrehzahl = (Integer) mapSensors.get("Drehzahl");

				// Trace: readings 0, 0, 0 at start are absorbed (counter 1, 2, 3) and a fourth 0
				// fires false. A value other than 0 or 1 fires false immediately.
				if (sensorDrehzahl == 1) {
					pcs.firePropertyChange("drehzahl", false, true);
					errorStartPhase = MAX_ERROR_START_PHASE;
				} else {
					if ((sensorDrehzahl == 0) && (errorStartPhase < MAX_ERROR_START_PHASE)) {
						errorStartPhase++;
					} else {
						pcs.firePropertyChange("drehzahl", true, false);
					}
				}

			}
		}
	}
}
