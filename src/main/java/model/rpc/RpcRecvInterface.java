package model.rpc;

import org.apache.xmlrpc.XmlRpcRequest;

/**
 * Interface um Daten zu empfangen, welche über RPC
 * eintreffen
 */
public interface RpcRecvInterface {
		
	/**
	 * Bearbeitung von Result und Zuweisung zu den entsprechenden
	 * Listenelementen
	 * 
	 * @param request RPC-Request
	 * @param obj Object der RPC-Message
	 */
	public void handleResult(XmlRpcRequest request, Object obj);
	
	/**
	 * Bearbeitung von Fehlern
	 * 
	 * @param request RPC-Request
	 * @param exception Exception der RPC-Message
	 */
	public void handleError(XmlRpcRequest request, Throwable exception);
	
	/**
	 * Verarbeitung von Exceptions, welche bei Konstruktor oder vor/nach dem RPC-Call auftreten
	 * @param exception Exception, welche versendet wurde
	 */
	public void handleException(Exception exception);
}
