/*
 * Drains the shared RPC send queue on its own thread. run holds the sendQueueThreadSync monitor
 * for its whole life, dequeues each waiting RpcMessage and hands it to an RpcClient
 * asynchronously, and sleeps in wait() whenever the queue is empty. Whoever enqueues must notify
 * that monitor, or the loop never rechecks the queue. stopThread either ends the loop at once or,
 * with messages pending, sets a flag so the loop exits only after the queue has drained.
 */
package model.rpc;

import java.net.MalformedURLException;

import model.Logging;
import model.rpc.device.ScanControllerRpcFunctions;
import model.utils.Assert;

import org.apache.xmlrpc.XmlRpcException;

public class RpcSendThread implements Runnable {
    private RpcRecvInterface recvInterface = RpcRecvInterfaceImpl.getInstance();
    /**
     * Both flags are volatile because the caller of stopThread sets them and the thread running
     * the loop reads them.
     */
    private volatile boolean stopThread = false;
    private volatile boolean prepareStopThread = false;

    public RpcSendThread() {
        Thread.currentThread().setName("RPC-SendThread");
    }

    @Override
    public void run() {
        synchronized (ScanControllerRpcFunctions.sendQueueThreadSync) {
            Logging.getLogger().debug("RPC: SendThread started");
            RpcClient client = new RpcClient();

            // A bad URL is only reported, and the loop still starts with the client as it is.
            try {
                client.setConfig();
            } catch (MalformedURLException e) {
                recvInterface.handleException(e);
            }

            while (!stopThread) {
                if (!RpcSendFIFO.getInstance().isEmpty()) {
                    try {
                        // send rpc msg to client
                        RpcMessage toSend = RpcSendFIFO.getInstance().dequeue();
                        String functionToCall = toSend.getFullFunctionName();
                        String parameters = toSend.getParameterString();

                        Logging.getLogger().info("RPC: Call: " + functionToCall + "(" + parameters + ")");

                        client.executeAsync(toSend);
                    } catch (XmlRpcException e) {
                        recvInterface.handleException(e);
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        recvInterface.handleException(e);
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Logging.getLogger().debug("wait for sendQueueThreadSync");

                        // wait() releases the monitor, which lets stopThread, closeThread and
                        // enqueuers enter their synchronized blocks to notify.
                        ScanControllerRpcFunctions.sendQueueThreadSync.wait();
                    } catch (InterruptedException e) {
                        new Assert(false, e.getMessage());
                    }
                }
                // This is checked after every pass, so with prepareStopThread set the loop keeps
                // sending until the queue is empty and only then closes.
                if (RpcSendFIFO.getInstance().isEmpty() && prepareStopThread) {
                    closeThread();
                }
            }
        }
    }

    public void stopThread() {
        if (!RpcSendFIFO.getInstance().isEmpty()) {
            prepareStopThread = true;
            synchronized (ScanControllerRpcFunctions.sendQueueThreadSync) {
                ScanControllerRpcFunctions.sendQueueThreadSync.notifyAll();
            }
        } else {
            closeThread();
        }
    }

    private void closeThread() {
        Logging.getLogger().info("RPC: SendThread stopped");
        stopThread = true;
        synchronized (ScanControllerRpcFunctions.sendQueueThreadSync) {
            ScanControllerRpcFunctions.sendQueueThreadSync.notifyAll();
        }
    }
}
