/*
 * Base for RPC device classes: it holds the send interface and the session ID, and refuses to send
 * anything but the session-opening call until a session exists. Its name hides java.lang.System
 * for code in model.rpc.device.
 */
package model.rpc.device;

import java.util.Vector;

import model.Logging;
import model.rpc.RpcSendInterface;
import model.rpc.RpcSendInterfaceImpl;

public abstract class System {
    protected RpcSendInterface sendInterface = null;
    protected String sessionID = null;

    public System() {
        sendInterface = RpcSendInterfaceImpl.getInstance();
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
        if(this.sessionID != null) {
            ScanControllerRpcFunctions.getInstance().state = ScanControllerRpcFunctions.State.CONNECT;
        }
    }

    /**
     * Sends the close request with the current session ID as its only parameter; the ID is not
     * cleared here.
     */
    public void disconnect() {
        Vector vTempObject = new Vector();
        vTempObject.add(sessionID);
        sendInterface.disconnect("close", vTempObject);
    }

    protected void callFunction(String functionHandler, String functionName, Vector<Object> vector) {
        // For example, (null, "open") passes without a session, while ("system", "open") is only
        // logged.
        if (sessionID == null && (!functionName.equals("open") || functionHandler != null)) {
            Logging.getLogger().error("RPC: SessionID is NULL!");
        } else {
            sendInterface.callFunction(functionHandler, functionName, vector);
        }
    }
}
