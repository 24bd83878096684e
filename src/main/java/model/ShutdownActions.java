/*
 * Runs as the JVM shutdown hook: it sets SHUTDOWN and notifies the idle monitor so the main state
 * loop wakes up and ends.
 */
package model;

import model.rpc.device.ScanControllerRpcFunctions;

public class ShutdownActions implements Runnable
{
	@Override
	public void run()
	{
		DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.SHUTDOWN;
		
		synchronized( ScanControllerRpcFunctions.idleModeSync )
		{
			ScanControllerRpcFunctions.idleModeSync.notify();
		}
		
		System.out.print( "EXIT..." );
	}
}
