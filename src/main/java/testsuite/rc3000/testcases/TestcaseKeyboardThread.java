/*
 * Runs an operator-guided check of the scanner's keyboard panel as a state machine on its own
 * thread. The machine first checks that a keyboard is connected, asks for each of eleven buttons
 * in turn, and then lights each of eight LEDs and asks for the matching button. Every prompt goes
 * through a KeyboardObserver, which shows a dialog and starts a KeyboardObserverTask on a Timer.
 * That task polls the controller status every 200 ms and reports a full press and release of the
 * expected key. The testcase thread blocks until the observer records a result, then moves on,
 * records an error code, or stops.
 */
package testsuite.rc3000.testcases;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Keyboard;
import model.rpc.device.shared.Motor;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

import view.DialogTestProcessing;

public class TestcaseKeyboardThread extends TestcaseThread implements Runnable {
	/**
	 * Error codes are not set here; the constructor numbers them in a fixed order, so each field
	 * holds its index only after construction.
	 */
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_SET_MODE = 0;

	private int CANCEL_BY_BUTTONS = 0;

	private int ERROR_READ_IO_CONTROLLERSTATE = 0;
	private int ERROR_NO_KEYBOARD_CONNECTED = 0;
	private int ERROR_BTN_PROFILE1 = 0;
	private int ERROR_BTN_PROFILE2 = 0;
	private int ERROR_BTN_PROFILE3 = 0;
	private int ERROR_BTN_PROFILE4 = 0;
	private int ERROR_BTN_PROFILE5 = 0;
	private int ERROR_BTN_PROFILE6 = 0;
	private int ERROR_BTN_HEIGHTADJUSTMENT = 0;
	private int ERROR_BTN_FORWARD = 0;
	private int ERROR_BTN_BACKWARD = 0;
	private int ERROR_BTN_START = 0;
	private int ERROR_BTN_STOP = 0;

	private int CANCEL_BY_LIGHTBARRIER = 0;

	private int ERROR_LED_PROFILE1 = 0;
	private int ERROR_LED_PROFILE2 = 0;
	private int ERROR_LED_PROFILE3 = 0;
	private int ERROR_LED_PROFILE4 = 0;
	private int ERROR_LED_PROFILE5 = 0;
	private int ERROR_LED_PROFILE6 = 0;
	private int ERROR_LED_STATUS = 0;
	private int ERROR_LED_ERROR = 0;
	private int ERROR_NO_STATE_REQUEST = 0;

	/**
	 * Matches the eleven button cases (0 to 10) in TEST_BUTTONS; passes reaching this value ends
	 * the button phase.
	 */
	private static final int COUNT_OF_BUTTONS = 11;
	/**
	 * Matches the eight LED cases (0 to 7) in TEST_LED; passes reaching this value ends the LED
	 * phase.
	 */
	private static final int COUNT_OF_LEDS = 8;

	private ResourceBundle resource;

	/**************************
	 * TESTCASE SPECIFIC VARIABLES
	 ******************************************************************************************************************************/

	private String testcaseName = null;
	private enum TestcaseStates {START, TEST_KEYBOARD_CONNECTED, TEST_BUTTONS, TEST_LED, TEST_EVALUATION, SYSTEM_ERROR, END};
	/**
	 * Holds the return of the most recent interfaceCall: 0 is success, negative goes to
	 * SYSTEM_ERROR, and positive records a testcase error and goes to TEST_EVALUATION.
	 */
	private int faultCode = 0;
	private TestcaseStates state = TestcaseStates.START;
	/**
	 * Volatile so a write from another thread is seen at the loop check. It is only read between
	 * states, so a thread blocked in waitForResult keeps waiting until the observer records a
	 * result.
	 */
	private volatile boolean stopThread = false;
	private TestsuiteGetInterface receiver = null;
	/**
	 * Index of the current button or LED within its phase. It is reset to 0 at START and on each
	 * phase change, so each phase starts from its first entry.
	 */
	private int passes = 0;
	/**
	 * Key name used both as the dialog hint and as the lookup key in the controller's
	 * buttonPressed map.
	 */
	private String button = "";
	private Keyboard.Led led = null;
	private KeyboardObserver observer;
	private KeyboardObserverResult result;
	private Beep beep;

	/**************************
	 * CONSTRUCTOR
	 ******************************************************************************************************************************/

	public TestcaseKeyboardThread(){
		// COUNT_OF_ERRORS is inherited. It restarts at 0 and each post-increment hands out the
		// next index, so SYSTEM_ERROR is 0, BTN_PROFILE1 is 5, LED_PROFILE1 is 17 and
		// NO_STATE_REQUEST is 25, leaving COUNT_OF_ERRORS at 26. Reordering these lines renumbers
		// every later code.
		COUNT_OF_ERRORS = 0;

		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_SET_MODE = COUNT_OF_ERRORS++;
		CANCEL_BY_BUTTONS = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
		ERROR_NO_KEYBOARD_CONNECTED = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE1 = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE2 = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE3 = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE4 = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE5 = COUNT_OF_ERRORS++;
		ERROR_BTN_PROFILE6 = COUNT_OF_ERRORS++;
		ERROR_BTN_HEIGHTADJUSTMENT = COUNT_OF_ERRORS++;
		ERROR_BTN_FORWARD = COUNT_OF_ERRORS++;
		ERROR_BTN_BACKWARD = COUNT_OF_ERRORS++;
		ERROR_BTN_START = COUNT_OF_ERRORS++;
		ERROR_BTN_STOP = COUNT_OF_ERRORS++;
		CANCEL_BY_LIGHTBARRIER = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE1 = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE2 = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE3 = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE4 = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE5 = COUNT_OF_ERRORS++;
		ERROR_LED_PROFILE6 = COUNT_OF_ERRORS++;
		ERROR_LED_STATUS = COUNT_OF_ERRORS++;
		ERROR_LED_ERROR = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;

		// Cuts the class name at "Thread": "TestcaseKeyboardThread" yields "TestcaseKeyboard", the
		// key used for every Test and receiver call.
		this.testcaseName = this.getClass().getSimpleName().split("Thread")[0];

		// With the framework-only option set to "1", the machine starts at TEST_EVALUATION and
		// never touches the controller.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")){
			this.state = TestcaseStates.TEST_EVALUATION;
		}
	}

	/**************************
	 * THREAD RUN METHOD
	 **********************************************************************************************/
	@Override
	public void run() {
		Thread.currentThread().setName(testcaseName); 
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

		// Fetched here rather than in the constructor, so they are read on the testcase thread
		// when it starts.
		receiver = TestsuiteGetImpl.getInstance();
		resource = Language.getInstance().getBundle();
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

		Vector<String> groups = new Vector<String>();
		Vector<String> roles = new Vector<String>();
		// Passed with every interfaceCall in the state machine.
		roles.add("Factory"); roles.add("Service"); roles.add("Guest");

		while (!stopThread) {
			switch (state) {

			/*************************
			 * START
			 ******************************************************************************************/
			case START:
				// A fresh Beep on each START, including a redo chosen in TEST_EVALUATION, so the
				// first button prompt can start it again.
				beep = new Beep();
				passes = 0;
				Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
				state = TestcaseStates.TEST_KEYBOARD_CONNECTED;
				break;

			/*************************
			 * TEST_KEYBOARD_CONNECTED
			 ******************************************************************************************/
			case TEST_KEYBOARD_CONNECTED:
				/** Motoren in Diagnostic-Mode setzen **/
				Vector<Object> modeArgs = new Vector<Object>();
				// Puts the controller into diagnostic mode before reading any state. END switches
				// it back to NORMAL on every exit path that reaches END.
				modeArgs.add(Motor.MotorMode.DIAGNOSTIC.value());
				modeArgs.add("on");
				faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setMode", modeArgs, roles, false);
				if(faultCode != 0) {
					if(faultCode < 0) {
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}


				/**------------------------- read IO-States ---------------------**/
				Vector<Object> statusArgs = new Vector<Object>();				
				faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", statusArgs, roles, false);
				if(faultCode != 0) {
					if(faultCode < 0) {
						state = TestcaseStates.SYSTEM_ERROR;
					} else{
						Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}
				// The status map is read right after getStatus, before the observer task starts
				// its own getStatus polling.
				HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
				Logging.getLogger().debug(returnHashMap);

				/**------------------------- check result ---------------------**/
				if(((Integer)returnHashMap.get("hmiAvailable")) == 0) {
					Test.getInstance().setError(testcaseName, ERROR_NO_KEYBOARD_CONNECTED);
					Logging.getLogger().info("No keyboard available!");
					state = TestcaseKeyboardThread.TestcaseStates.TEST_EVALUATION;
					break;
				}
				state = TestcaseKeyboardThread.TestcaseStates.TEST_BUTTONS;
				break;	

				/*************************
				 * TEST_BUTTONS
				 ******************************************************************************************/
			case TEST_BUTTONS:
				// Each loop pass through TEST_BUTTONS handles one button: passes 0 to 10 select
				// profile1 through profile6, heightAdjust, forward, backward, start and stop.
				switch (passes) {
				case 0:
					button = "profile1";
					break;
				case 1:
					button = "profile2";
					break;
				case 2:
					button = "profile3";
					break;
				case 3:
					button = "profile4";
					break;
				case 4:
					button = "profile5";
					break;
				case 5:
					button = "profile6";
					break;
				case 6:
					button = "heightAdjust";
					break;
				case 7:
					button = "forward";
					break;
				case 8:
					button = "backward";
					break;
				case 9:
					button = "start";
					break;
				case 10:
					button = "stop";
					break;
				}
				// The beep only accompanies the first prompt and is stopped after its result,
				// whatever that result is.
				if (passes == 0) {
					if (!beep.isActive()) {
						beep.start();
					}
				}
				observer = new KeyboardObserver("Test Bedienpanel-Tasten", "DrÃ¼cken Sie die Taste " + button + ".", button);
				observer.start();
				Logging.getLogger().debug("Wait for result...");
				// Blocks the testcase thread until the observer's timer thread or the dialog's
				// close button sets a result.
				observer.waitForResult();
				Logging.getLogger().debug("Waiting finished... get result...");
				result = observer.getResult();
				Logging.getLogger().debug("got result: " + result.name());

				if (passes == 0) {
					beep.quit();
				}

				if (result == KeyboardObserverResult.ERROR) {
					state = TestcaseKeyboardThread.TestcaseStates.SYSTEM_ERROR;
					Logging.getLogger().debug("KeyboardObserver finished with error");
				} else if (result == KeyboardObserverResult.USER_ABORT) {
					if (passes == 0) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE1);
						Logging.getLogger().info("ERROR_BTN_PROFILE1");
					} else if (passes == 1) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE2);
						Logging.getLogger().info("ERROR_BTN_PROFILE2");
					} else if (passes == 2) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE3);
						Logging.getLogger().info("ERROR_BTN_PROFILE3");
					} else if (passes == 3) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE4);
						Logging.getLogger().info("ERROR_BTN_PROFILE4");
					} else if (passes == 4) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE5);
						Logging.getLogger().info("ERROR_BTN_PROFILE5");
					} else if (passes == 5) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_PROFILE6);
						Logging.getLogger().info("ERROR_BTN_PROFILE6");
					} else if (passes == 6) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_HEIGHTADJUSTMENT);
						Logging.getLogger().info("ERROR_BTN_HEIGHTADJUSTMENT");
					} else if (passes == 7) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_FORWARD);
						Logging.getLogger().info("ERROR_BTN_FORWARD");
					} else if (passes == 8) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_BACKWARD);
						Logging.getLogger().info("ERROR_BTN_BACKWARD");
					} else if (passes == 9) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_START);
						Logging.getLogger().info("ERROR_BTN_START");
					} else if (passes == 10) {
						Test.getInstance().setError(testcaseName, ERROR_BTN_STOP);
						Logging.getLogger().info("ERROR_BTN_STOP");
					} else {
						state = TestcaseKeyboardThread.TestcaseStates.SYSTEM_ERROR;
					}
					state = TestcaseKeyboardThread.TestcaseStates.TEST_EVALUATION;
					Logging.getLogger().debug("Abbruch durch den Benutzer");
				} else if (result == KeyboardObserverResult.ALRIGHT) {
					// Test bestanden weiter gehts!
					passes++;
					// After "stop" succeeds at passes 10, passes becomes 11, which equals
					// COUNT_OF_BUTTONS, so the LED phase begins with passes reset to 0.
					if (passes >= COUNT_OF_BUTTONS) {
						state = TestcaseKeyboardThread.TestcaseStates.TEST_LED;
						Logging.getLogger().trace("state TEST_LIGHTBARRIERS");
						passes = 0;
					}
				}
				break;		

				/*************************
				 * TEST_LED
				 ******************************************************************************************/
			case TEST_LED:				
				// Pairs each LED with the button the operator must press when it is lit: the six
				// profile LEDs map to profile1 to profile6, STATUS maps to start and ERROR maps to
				// stop.
				switch (passes) {
				case 0:
					led = Keyboard.Led.PROFILE1;
					button = "profile1";
					break;
				case 1:
					led = Keyboard.Led.PROFILE2;
					button = "profile2";
					break;
				case 2:
					led = Keyboard.Led.PROFILE3;
					button = "profile3";
					break;
				case 3:
					led = Keyboard.Led.PROFILE4;
					button = "profile4";
					break;
				case 4:
					led = Keyboard.Led.PROFILE5;
					button = "profile5";
					break;
				case 5:
					led = Keyboard.Led.PROFILE6;
					button = "profile6";
					break;
				case 6:
					led = Keyboard.Led.STATUS;
					button = "start";
					break;
				case 7:
					led = Keyboard.Led.ERROR;
					button = "stop";
					break;
				}
				Vector<Object> ledOnArgs = new Vector<Object>();
				ledOnArgs.add(led.value());
				ledOnArgs.add("on");
				// The LED is switched on before the prompt. If this call fails, the break skips
				// the prompt and the switch-off call.
				faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setLed", ledOnArgs, roles, false);
				if(faultCode != 0) {
					if(faultCode < 0) {
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}

				observer = new KeyboardObserver("Test Bedienpanel-LEDs", "DrÃ¼cken Sie die Taste deren zugehÃ¶rige LED leutet.", button);
				observer.start();
				Logging.getLogger().debug("Wait for result...");
				observer.waitForResult();
				Logging.getLogger().debug("Waiting finished... get result...");
				result = observer.getResult();
				Logging.getLogger().debug("got result: " + result.name());

				if (result == KeyboardObserverResult.ERROR) {
					state = TestcaseKeyboardThread.TestcaseStates.SYSTEM_ERROR;
					Logging.getLogger().debug("KeyboardObserver finished with error");
				} else if (result == KeyboardObserverResult.USER_ABORT) {
					if (passes == 0) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE1);
						Logging.getLogger().info("ERROR_LED_PROFILE1");
					} else if (passes == 1) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE2);
						Logging.getLogger().info("ERROR_LED_PROFILE2");
					} else if (passes == 2) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE3);
						Logging.getLogger().info("ERROR_LED_PROFILE3");
					} else if (passes == 3) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE4);
						Logging.getLogger().info("ERROR_LED_PROFILE4");
					} else if (passes == 4) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE5);
						Logging.getLogger().info("ERROR_LED_PROFILE5");
					} else if (passes == 5) {
						Test.getInstance().setError(testcaseName, ERROR_LED_PROFILE6);
						Logging.getLogger().info("ERROR_LED_PROFILE6");
					} else if (passes == 6) {
						Test.getInstance().setError(testcaseName, ERROR_LED_STATUS);
						Logging.getLogger().info("ERROR_LED_STATUS");
					} else if (passes == 7) {
						Test.getInstance().setError(testcaseName, ERROR_LED_ERROR);
						Logging.getLogger().info("ERROR_LED_ERROR");
					} else {
						state = TestcaseKeyboardThread.TestcaseStates.SYSTEM_ERROR;
					}
					state = TestcaseKeyboardThread.TestcaseStates.TEST_EVALUATION;
					Logging.getLogger().debug("Abbruch durch den Benutzer");
				} else if (result == KeyboardObserverResult.ALRIGHT) {
					// Test bestanden weiter gehts!
					passes++;
					// Eight successful LEDs bring passes to 8 and end the test in evaluation.
					if (passes >= COUNT_OF_LEDS) {
						passes = 0;
						state = TestcaseKeyboardThread.TestcaseStates.TEST_EVALUATION;
					}
				}

				// Runs after every prompt result, including ERROR and USER_ABORT, so the LED
				// tested in this pass is switched off again. A failure here replaces the state
				// chosen above.
				Vector<Object> ledOffArgs = new Vector<Object>();
				ledOffArgs.add(led.value());
				ledOffArgs.add("off");
				faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setLed", ledOffArgs, roles, false);
				if(faultCode != 0) {
					if(faultCode < 0) {
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
						state = TestcaseStates.TEST_EVALUATION;
					}
				}
				break;

				/*************************
				 * TEST_EVALUATION
				 ******************************************************************************************/
			case TEST_EVALUATION:
				// END is set first, so any answer other than 0 from the redo question finishes the
				// test. An answer of 0 restarts from START with the recorded errors cleared.
				state = TestcaseStates.END;
				if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				}
				break;

				/*************************
				 *SYSTEM_ERROR
				 ******************************************************************************************/
			case SYSTEM_ERROR:
				Logging.getLogger().trace("Testcase stopped, System error happening");
				// Records the system error and marks the testcase STOPPED, then still passes
				// through END so diagnostic mode is undone.
				Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
				Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
				state = TestcaseStates.END;
				break;

				/*************************
				 * END
				 ******************************************************************************************/	
			case END:
				Vector<Object> modeArgs2 = new Vector<Object>();
				modeArgs2.add(Motor.MotorMode.NORMAL.value());
				modeArgs2.add("on");
				// The fault code of this mode reset is not checked; END finishes the test either
				// way.
				ScanController.getInstance().interfaceCall("diagnostic", "setMode", modeArgs2, roles, false);
								
				Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
				Logging.getLogger().trace("Testcase finished (state = END)");
				TestContext.getInstance().setTestcaseInUse(false);

				// Sets stopThread itself, and since state stays END the abort branch after the
				// loop is skipped.
				receiver.testFinished(testcaseName);
				stopThread = true;
				break;

			default:
			}
		}

		/********************************************************************************************
		 * Testcase aborted?
		 ********************************************************************************************/
		if (stopThread && !state.equals(TestcaseStates.END)) {
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
	}


	/*******************************************************************************************************************************
	 * CLASSES
	 ******************************************************************************************************************************/

	/***************
	 *Thread-Task
	 *****************************************************************************************************************************/
	public class KeyboardObserverTask extends TimerTask {
		private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		private String key;
		/**
		 * Becomes 1 at the first poll that sees the key down and never goes back to 0. Only a
		 * later poll that sees the key up completes the press.
		 */
		private int prevState = 0;
		/**
		 * Counts consecutive failed polls; any successful poll resets it to 0.
		 */
		private int errorNumber = 0;

		public KeyboardObserverTask(String key) {
			this.key = key;
		}

		public void addKeyboardObserverTaskListener(PropertyChangeListener listener) {
			pcs.addPropertyChangeListener(listener);
		}

		@Override
		public void run() {
			Vector<String> roles = new Vector<String>();
			roles.add("Guest");roles.add("Admin");roles.add("Service");roles.add("Factory");

			Vector<Object> args = new Vector<Object>();
			args.add(0);
			Logging.getLogger().debug("call getIoControllerChangingState");
			// Stores the call result in the enclosing testcase's faultCode field, the same field
			// the state machine uses.
			faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", args, roles, false);
			Logging.getLogger().debug("result getIoControllerChangingState: " + faultCode );
			
			if(faultCode != 0) {
				errorNumber++;
				// The event fires only when the count reaches exactly 2. Two failed polls in a
				// row, 200 ms apart, report an error, while a single failure followed by success
				// does not.
				if(errorNumber == 2) {
					pcs.firePropertyChange("result", "running", "error");
				}
			} else {
				errorNumber = 0;
				Logging.getLogger().debug("read Keys");

				// buttonPressed is a nested map from key name to an Integer, where 1 means
				// pressed.
				int keyState = (((Integer)((HashMap<String, Object>)ScanController.getInstance().getReturnHashMap().get("buttonPressed")).get(key)).intValue());
				
				// For the poll sequence 0, 1, 1, 0 the first 1 sets prevState and the final 0
				// fires the event. A key already held at the first poll also counts as pressed.
				if (prevState == 0 && keyState == 1) { // button pressed
					prevState = 1;
				} else if (prevState == 1 && keyState == 0) { // button released
					// The old and new values differ, so PropertyChangeSupport delivers this event,
					// named after the key, to the observer.
					pcs.firePropertyChange(key, false, true);
				}
			}
		}
	}


	/***************
	 *Thread-Observer
	 *****************************************************************************************************************************/
	public class KeyboardObserver implements PropertyChangeListener, ActionListener {
		private DialogTestProcessing dtp;
		private KeyboardObserverTask kot;
		private Timer timer;
		private String key;
		private Object lockResult = new Object();
		private volatile KeyboardObserverResult result;

		public KeyboardObserver(String title, String text, String key) {
			dtp = new DialogTestProcessing(title, text);
			// The dialog's close button is the operator's way to report that the key or LED did
			// not work, and it arrives as a USER_ABORT result.
			dtp.getCloseButton().addActionListener(this);
			this.key = key;
			kot = new KeyboardObserverTask(key);
			kot.addKeyboardObserverTaskListener(this);
			timer = new Timer();
		}

		public void start() {
			// Runs the task immediately and then every 200 ms on the Timer's own thread, so events
			// reach propertyChange on that thread.
			timer.schedule(kot, 0, 200);
		}

		public void waitForResult() {
			synchronized (lockResult) {
				try {
					// The loop re-checks the result after each wake-up, so a wake-up without a
					// result keeps waiting.
					while (result == null) {
						lockResult.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public KeyboardObserverResult getResult() {
			KeyboardObserverResult temp;
			synchronized (lockResult) {
				temp = result;
			}
			return temp;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			Logging.getLogger().debug("KeyboardObserverTask fired event: " + event.getPropertyName());
			// Fehler?
			if (event.getPropertyName().equals("result")) {
				timer.cancel();
				dtp.quit();
				synchronized (lockResult) {
					result = KeyboardObserverResult.ERROR;
					lockResult.notify();
				}

			} else if (event.getPropertyName().equals(key)) {
				// Taste erkannt
				Logging.getLogger().debug("Key " + key + ": valid");
				timer.cancel();
				dtp.quit();
				synchronized (lockResult) {
					result = KeyboardObserverResult.ALRIGHT;
					lockResult.notify();
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			timer.cancel();
			synchronized (lockResult) {
				result = KeyboardObserverResult.USER_ABORT;
				lockResult.notify();
			}
		}
	}

	/**
	 * The three ways a prompt can end: the expected key was detected, polling failed, or the
	 * operator closed the dialog.
	 */
	public enum KeyboardObserverResult {
		ALRIGHT, ERROR, USER_ABORT
	}
}
