package model.rpc;

import java.util.Vector;

/**
 * Entry point for queuing RPC calls on the send thread. init must run before other calls are
 * queued.
 */
public interface RpcSendInterface {
	
	/**
	 * Erzeugt den Kommunikationsthread und reiht die erste RPC-Funktion ein
	 * @param function Name der ersten RPC-Funktion
	 */
	public void init(String function);
	
	/**
	 * Reiht die Abschlussnachricht ein und beendet den Thread
	 * @param function RPC-Funktion zum Beenden
	 * @param parameter Parameter der Funktion
	 */
	public void disconnect(String function, Vector<Object> parameter);

	/**
	 * Ruft Funktion per RPC auf
	 * @param handler Handler der Funktion (oder null)
	 * @param function RPC-Funktion als String
	 * @param param Vector mit Parametern
	 */
	public void callFunction(String handler, String function, Vector<Object> param);
}
