package model.rpc;

import java.util.Iterator;
import java.util.Vector;

import model.Logging;

/**
 * Klasse zum Zusammenfassen von RPC-Methoden, welche an die SC
 * gesendet werden.
 */
public class RpcMessage {

	/**
	 * When null, the method name is sent without a handler prefix.
	 */
	private String handlerName = null;		// Handler der Funktion
	private String functionName = null;				// Aufzurufende Funktion
	
	/**
	 * May stay null until getParameters replaces it with an empty vector.
	 */
	private Vector<Object> parameters = null;	// Parameter der Funktion

	/**
	 * konstruktor 1 ohne Parameter
	 * @param function Funktion, welche per RPC an SC gesendet werden soll
	 */
	public RpcMessage(String function) {
		this.functionName = function;
	}
	
	/**
	 * konstruktor 2 mit einem(!) Parameter
	 * @param function Funktion, welche per RPC an SC gesendet werden soll
	 * @param parameter Call Parameter (als Objekt)
	 */
	public RpcMessage(String function, Object parameter) {
		this.functionName = function;
		// The single argument is wrapped in a new one-element vector.
		this.parameters = new Vector<Object>();
		this.parameters.add(parameter);
	}

	/**
	 * konstruktor 3 mit zugewiesenem Vector (handler-lose Version)
	 * @param function Funktion, welche per RPC an SC gesendet werden soll
	 * @param parameter Call Parameter (als Vector)
	 */
	public RpcMessage(String function, Vector<Object> parameter) {
		this.functionName = function;
		// The caller's vector is stored directly, so the caller's later changes alter this
		// message.
		this.parameters = parameter;
	}

	/**
	 * konstruktor 4 mit zugewiesenem Vector
	 * @param handler Name des Interfaces
	 * @param function Funktion, welche per RPC an SC gesendet werden soll
	 * @param parameter Call Parameter (als Vector)
	 */
	public RpcMessage(String handler, String function, Vector<Object> parameter) {
		if (handler == null) {
			// temp. if -- nur während debug!
			Logging.getLogger().debug("### Handler is null!!");
		}
		this.handlerName = handler;
		this.functionName = function;
		this.parameters = parameter;
	}

	/**
	 * Liefert den Namen des Handlers, für den die Nachricht gedacht ist
	 * @return	Name des Handlers
	 */
	public String getHandlerName() {		
		return this.handlerName;
	}

	/**
	 * Liefert den Funktionsnamen der Nachricht
	 * @return	Name der Funktion
	 */
	public String getFunctionName() {
		return this.functionName;
	}

	/**
	 * Liefert den Funktionsnamen der Nachricht inkl. Handler
	 * @return	Funktionsname, ggf. mit vorangestelltem Handler
	 */
	public String getFullFunctionName() {
		// Example: handler "scan" and function "start" give "scan.start", which
		// RpcRecvInterfaceImpl splits again at the dot.
		if (handlerName == null) {
			return functionName;
		} else {
			return handlerName.concat(".").concat(functionName);
		}
	}

	/**
	 * Liefert die Parameter der Nachricht als Vector
	 * @return	Parameter-Vektor der Funktion
	 */
	public Vector<Object> getParameters() {
		// Created lazily so callers never receive null.
		if (this.parameters == null) {
			this.parameters = new Vector<Object>();
		}
		return this.parameters;
	}
	
	/**
	 * Liefert die Parameter der Nachricht als String
	 * @return	Parameter-String der Funktion
	 */
	public String getParameterString() {
		// Used for logging only. Example: ["a", 5] gives "a | 5". Null elements add nothing.
		String returnString = "";
		if(parameters != null && this.parameters.size()!= 0) {
			int remainingElements = this.parameters.size();
			StringBuffer buffer = new StringBuffer();
			
			Iterator<Object> it = parameters.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o != null) {
					if (--remainingElements != 0) {
						buffer.append((o.toString()+" | "));
					} else {
						buffer.append(o.toString());
					}
				} else { 
					buffer.append(""); 
				}
			}
			returnString = buffer.toString();
		}
		
		return returnString;
	}
	
	/**
	 * Ausgeben aller Daten der rpcMessage
	 */
	public String toString() {
		// Every parameter is followed by " , ", the last one too. Example: [1, 2] gives "1 , 2 ,
		// ".
		StringBuffer buffer = new StringBuffer();
		if (parameters != null) {
			Iterator<Object> it = parameters.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				buffer.append((String.valueOf(o)+" , "));
			}
		}

		return "RPCFunction: Handler:"+ this.handlerName+
				", Function:"+this.functionName+", Parameters:"+buffer.toString();
	}
}
