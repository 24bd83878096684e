/*
 * Singleton queue of RPC messages waiting to be sent. enqueue adds a message while holding the
 * ScanControllerRpcFunctions.sendQueueThreadSync lock, then notifies one waiting thread. dequeue
 * and isEmpty do not lock themselves.
 */
package model.rpc;

import java.util.LinkedList;
import java.util.Queue;

import model.Logging;
import model.rpc.device.ScanControllerRpcFunctions;

public class RpcSendFIFO {
	
	private Queue<RpcMessage> queue = new LinkedList<RpcMessage>();
	private final static RpcSendFIFO instance = new RpcSendFIFO();
	
	public static RpcSendFIFO getInstance() {
		return instance;
	}
	
	public boolean enqueue(RpcMessage message) {
		synchronized(ScanControllerRpcFunctions.sendQueueThreadSync) {
			if (queue.offer(message)) {
				Logging.getLogger().debug("notify sendQueueThreadSync");
				ScanControllerRpcFunctions.sendQueueThreadSync.notify();
				return true;
			} else { return false; }
		}
	}
	
	/**
	 * Returns null when the queue is empty.
	 */
	public RpcMessage dequeue() {
		return queue.poll();
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}

}
