/*
 * Starts the application and then drives a state loop on the main thread. INIT runs setup, builds
 * the main frame and shows it on the Swing event thread, then switches to IDLE. In IDLE the thread
 * blocks on the shared idleModeSync monitor until another thread, such as ShutdownActions,
 * notifies it after setting a new systemState. Each test-mode state runs one testsuite action and
 * then returns to IDLE. SHUTDOWN ends the loop.
 */
package model;

import java.awt.EventQueue;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import model.rpc.device.ScanControllerRpcFunctions;
import model.utils.Assert;

import testsuite.rc3000.TestsuiteAdministration;

import view.FrameMain;

public class DiagnosticSystem
{
	public enum SystemStates
	{
		INIT,
		IDLE,
		BEGIN_SINGLE_TEST_MODE,
		BEGIN_MULTI_TEST_MODE,
		BEGIN_COMPONENT_REPLACEMENT_MODE,
		END_TEST_MODE,
		SHUTDOWN
	};
	
	/**
	 * Volatile because other threads write it, such as the shutdown hook, while the main loop
	 * reads it.
	 */
	public static volatile SystemStates systemState = SystemStates.INIT;
	private static SplashPopup startPopup;
	public static FrameMain frame;
	
	/**
	 * Any failure to switch to the platform look and feel is only logged, and the default look and
	 * feel stays.
	 */
	private void setLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch( ClassNotFoundException e )
		{
			Logging.getLogger().error( e.getMessage(), e );
		}
		catch( InstantiationException e )
		{
			Logging.getLogger().error( e.getMessage(), e );
		}
		catch( IllegalAccessException e )
		{
			Logging.getLogger().error( e.getMessage(), e );
		}
		catch( UnsupportedLookAndFeelException e )
		{
			Logging.getLogger().error( e.getMessage(), e );
		}
	}
	
	public static void main( String arg[] )
	{
		
		DiagnosticSystem os = new DiagnosticSystem();
		boolean running = true;
		boolean isTest = false;
		systemState = SystemStates.INIT;
		
		System.out.println( "DiagnosticSystem started." );
		
		// Only a first argument exactly equal to "test" turns on test mode; any other argument is
		// ignored.
		if( arg.length > 0 )
		{
			if( arg[0].equals( "test" ) )
			{
				System.out.println( "isTest" );
				isTest = true;
			}
		}
		
		do
		{
			switch( systemState )
			{
				case INIT:
				{
					startPopup = new SplashPopup();
					startPopup.show_popup();
					System.out.println( "Start without splash screen" );
					
					os.setLookAndFeel();
					//init
					if( isTest )
					{
						// Test mode only changes the flag given to Init; setup runs the same steps
						// either way.
						Init myinit = new Init( true );
						myinit.setup();
					}
					else
					{
						Init myinit = new Init( false );
						myinit.setup();
					}

					// The frame is built on the main thread but made visible on the event thread,
					// after the default user is logged in.
					frame = new FrameMain();
					
					EventQueue.invokeLater
					(
						new Runnable()
						{
							@Override
							public void run()
							{
								
								UserAdministration.getInstance().loginDefaultUser();
								frame.setVisible( true );
							}
						}
					);
					
					
					// IDLE is set as soon as the runnable is queued, so the loop may already be
					// waiting before the frame appears.
					systemState = SystemStates.IDLE;
					Logging.getLogger().info( "Systemstate: IDLE" );
					
					startPopup.close_popup();
					break;
				}
				
				case IDLE:
				{
					synchronized( ScanControllerRpcFunctions.idleModeSync )
					{
						try
						{
							// The state is checked again while holding the monitor, so a SHUTDOWN
							// set before this block is seen instead of waiting for a notify that
							// was already sent.
							if( systemState == SystemStates.IDLE )
							{
								// Waits with no timeout; the loop resumes only after idleModeSync
								// is notified, and then switches on whatever state was set.
								ScanControllerRpcFunctions.idleModeSync.wait();
							}
						}
						catch( InterruptedException e )
						{
							new Assert( false, e.getMessage() );
						}
					}
					
					break;
				}
				
				case BEGIN_SINGLE_TEST_MODE:
				{
					Logging.getLogger().info( "Systemstate: BEGIN_SINGLE_TEST_MODE" );
					
					// Runs synchronously on this thread, so the loop returns to IDLE only after
					// the testcase call finishes.
					TestsuiteAdministration.getInstance().runTestcase();
					systemState = SystemStates.IDLE;
					break;
				}
				
				case BEGIN_MULTI_TEST_MODE:
				{
					Logging.getLogger().info( "Systemstate: BEGIN_MULTI_TEST_MODE" );
					
					TestsuiteAdministration.getInstance().runTestsuite();
					systemState = SystemStates.IDLE;
					break;
				}
				
				case BEGIN_COMPONENT_REPLACEMENT_MODE:
				{
					Logging.getLogger().info( "Systemstate: BEGIN COMPONENT_REPLACEMENT_MODE" );
					
					TestsuiteAdministration.getInstance().runComponentReplacement();
					systemState = SystemStates.IDLE;
					break;
				}
				
				case END_TEST_MODE:
				{
					Logging.getLogger().info( "Systemstate: END_TEST_MODE" );
					
					TestsuiteAdministration.getInstance().finishedTestcase();
					systemState = SystemStates.IDLE;
					break;
				}
				
				case SHUTDOWN:
				{
					Logging.getLogger().info( "Systemstate: SHUTDOWN" );
					
					// Clearing the flag ends the do-while after this pass, so main logs the
					// closing message and returns.
					running = false;
					break;
				}
			}
		}
		while( running == true );
		
		Logging.getLogger().info( "DiagnosticSystem closed." );
	}
}
