/*
 * Singleton that turns RPC calls into RpcMessage objects and queues them in RpcSendFIFO for a
 * background RpcSendThread. A sending thread exists only after an "open" call without a handler
 * starts it through init, and only until disconnect stops it. Calls made while it runs are queued;
 * calls made at other times are logged and dropped.
 */
package model.rpc;

import java.util.Vector;

import model.Logging;

public class RpcSendInterfaceImpl implements RpcSendInterface {
	
	private final static RpcSendInterfaceImpl instance = new RpcSendInterfaceImpl();
	private RpcSendThread sendingThreadObj = null;
	
	private RpcSendInterfaceImpl() {}
	
	/**
	 * Liefert das instanziierte Singleton fuer dieses Interface
	 * @return Instanz des Interface
	 */
	public static RpcSendInterfaceImpl getInstance() {
		return instance;
	}
	
	@Override
	public void init(String function) {
		// Starts the thread before queueing the first message, so the enqueue notification can
		// wake it.
		sendingThreadObj = new RpcSendThread();
		new Thread(sendingThreadObj).start();

		// drop first RPC-function 'open'
		if (!RpcSendFIFO.getInstance().enqueue
				(new RpcMessage(function, new Vector<Object>()))) { 
			Logging.getLogger().error("Can't offer message to queue");
		}
	}

	/**
	 * The closing message is queued only when the vector's first parameter is not null. With an
	 * empty vector nothing is queued, but the thread is still stopped and the field cleared.
	 * message itself must not be null.
	 */
	@Override
	public void disconnect(String function, Vector<Object> message) {
		// Send close session message first
		if (!message.isEmpty() && message.firstElement() != null
				&& message.firstElement().toString() != null) {
			if (!RpcSendFIFO.getInstance().enqueue
				(new RpcMessage(function, message))) { 
				Logging.getLogger().error("Can't offer message to queue");
			}
		}
		if (!(sendingThreadObj == null)) {
			sendingThreadObj.stopThread();
			sendingThreadObj = null;
		}
	}

	@Override
	public void callFunction(String handler, String function, Vector<Object> parameter) {
		
		// "open" with no handler is the only call that starts a thread. An "open" call while a
		// thread is already running is queued like any other call.
		if (sendingThreadObj == null && function.equals("open") && handler == null) {
			init(function);
		} else if (!(sendingThreadObj == null)) {

			// Enqueue RPC-stuff to send through Thread
			if (!(handler == null)) {
				// With a handler, the name sent is "handler.function"; without one, only the bare
				// function name is sent.
				if (!RpcSendFIFO.getInstance().enqueue
						(new RpcMessage(handler, function, parameter))) { 
					Logging.getLogger().error("Can't offer message to queue"); 
				}
			} else if (!RpcSendFIFO.getInstance().enqueue
					(new RpcMessage(function, parameter))) {
				Logging.getLogger().error("Can't offer message to queue");
			}
		} else {
			Logging.getLogger().error("RPC: ERROR: Couldn't send, sendThread is stopped!");
		}
	}
}
