/*
 * Holds the single request/response channel to the scan controller and the state of its last
 * reply. requestInterfaceCall prepends the session ID and sends through the inherited
 * callFunction. responseInterfaceCall records the reply with isFaultCodeSet and notifies the
 * thread waiting on execIfaceFunctionSync in ScanController.interfaceCall. The fault code, fault
 * string, decoded return data and raw reply map are shared fields that each reply overwrites, and
 * init opens the session whose ID later calls carry.
 */
package model.rpc.device;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import model.Logging;

public class ScanControllerRpcFunctions extends System {
    public enum State {
        NO_CONNECT,
        CONNECT
    }

    private final static ScanControllerRpcFunctions instance = new ScanControllerRpcFunctions();

    /**
     * resetFaultCode restores these defaults, so returnData starts as null but resets to the empty
     * string.
     */
    private final int DEFAULT_FAULT_CODE = 0;
    private final String DEFAULT_FAULT_STRING = "alright";
    private final String DEFAULT_RETURN_DATA = "";

    private int faultCode = DEFAULT_FAULT_CODE;
    private String faultString = DEFAULT_FAULT_STRING;
    private String returnData = null;
    private HashMap<String, Object> returnHashMap = null;

    /**
     * Public and mutable; setSessionID switches it to CONNECT when given a non-null ID.
     */
    public State state = State.NO_CONNECT;

    /**
     * execIfaceFunctionSync pairs interfaceCall's wait with responseInterfaceCall's notify, and
     * sendQueueThreadSync is the monitor RpcSendThread waits on for queued messages.
     */
    public static Object execIfaceFunctionSync = new Object();  //synchronization object
    public static Object sendQueueThreadSync = new Object();    //synchronization object
    public static Object idleModeSync = new Object();

    public int getFaultCode() {
        return faultCode;
    }

    public void resetFaultCode() {
        this.faultCode = DEFAULT_FAULT_CODE;
        this.faultString = DEFAULT_FAULT_STRING;
        this.returnData = DEFAULT_RETURN_DATA;
        this.returnHashMap = null;
    }

    public String getFaultString() {
        return faultString;
    }

    public String getReturnData() {
        return returnData;
    }

    public HashMap<String, Object> getReturnHashMap() {
        return returnHashMap;
    }

    private ScanControllerRpcFunctions() {
    }

    public static ScanControllerRpcFunctions getInstance() {
        return instance;
    }

    /**
     * Without a session, only the bootstrap call (a null handler with function "open") is sent.
     * Every other call is answered at once with a null reply, so the caller sees no result.
     */
    public void requestInterfaceCall(String ifaceHandler, String ifaceFunction, Vector<Object> parameters) {
        Vector<Object> vTempObject = new Vector<>();

        /* if connected to the scan controller add session as first parameter */
        if (sessionID != null) {
            vTempObject.addElement(sessionID);
        }

        if (sessionID != null || (ifaceHandler == null && ifaceFunction.equals("open"))) {
            /* connected to scan controller */
            for (Object parameter : parameters) {
                vTempObject.addElement(parameter);
            }
            callFunction(ifaceHandler, ifaceFunction, vTempObject);
        } else {
            // invalid call, answer with no result and notify sync object
            Logging.getLogger().error("### Invalid interface function call (sessionID == null): " + ifaceHandler + "." + ifaceFunction);
            responseInterfaceCall(null);
        }
    }

    public void responseInterfaceCall(Object object) {
        isFaultCodeSet(object);
        synchronized (execIfaceFunctionSync) {
            Logging.getLogger().debug("notify execIfaceFunctionSync");
            execIfaceFunctionSync.notify();
        }
    }

    /**
     * The decoded non-empty returnData of a fault-free "open" call becomes the session ID, and a
     * non-null ID sets state to CONNECT. The fault code is kept in faultCode, but the method
     * always returns true.
     */
    public boolean init() {
        Vector<Object> vTempObject = new Vector<Object>();

        // A null handler with "open" is the one call that passes the session checks before a
        // session exists, and allowed is true so it also runs in test-only mode.
        faultCode = ScanController.getInstance().interfaceCall(null, "open", vTempObject, null, true);

        String session = ScanController.getInstance().getReturnData();
        Logging.getLogger().debug(session);
        if (faultCode == 0 && session != null && !session.isEmpty()) {
            getInstance().setSessionID(session);
        }

        return true;
    }

    /**
     * Flattens a reply into text: strings, integers and doubles by toString, and booleans as "1"
     * or "0". Maps give one "key: value" line per non-empty value, and arrays of java.* element
     * types give their non-empty parts, each followed by a space. So {"ok": true} gives "ok: 1\n"
     * and [1, "a"] gives "1 a ", while any other type, such as int[], gives the empty string. obj
     * and every nested value must be non-null, since getClass is called on them.
     */
    private String decodeObjectRecursive(Object obj) {
        String type = obj.getClass().getName();
        String temp = "";
        if (type.equals("java.lang.String") || type.equals("java.lang.Integer") || type.equals("java.lang.Double")) {
            temp = obj.toString();
        } else if (type.equals("java.util.HashMap")) {
            Set<String> keys = ((HashMap<String, Object>) obj).keySet();
            for (String key : keys) {
                Object value = ((HashMap<String, Object>) obj).get(key);
                if (!decodeObjectRecursive(value).isEmpty()) {
                    temp += key + ": " + decodeObjectRecursive(value) + "\n";
                }
            }
        } else if (type.equals("java.lang.Boolean")) {
            if ((boolean) obj) {
                temp = "1";
            } else {
                temp = "0";
            }
        } else if (type.startsWith("[Ljava")) {

            Object[] objlist = (Object[]) obj;
            for (int i = 0; i < objlist.length; i++) {
                String s = decodeObjectRecursive(objlist[i]);
                if (!s.isEmpty()) {
                    temp += s + " ";
                }
            }
        }
        return temp;
    }

    /**
     * Returns true when the reply carries a nonzero faultCode or is not a map. A map without
     * faultCode resets the fault state first, and a map with faultCode but no faultString keeps
     * the previous string. A non-map reply keeps the current faultCode and is wrapped as
     * {"result": text}. A null reply throws NullPointerException on containsKey and is handled as
     * a reset.
     */
    private boolean isFaultCodeSet(Object object) {
        try {
            HashMap<String, Object> hashMap = (HashMap<String, Object>) object;
            if (hashMap.containsKey("faultCode")) {
                this.faultCode = (int) hashMap.get("faultCode");
            } else {
                resetFaultCode();
            }

            if (hashMap.containsKey("faultString")) {
                this.faultString = (String) hashMap.get("faultString");
            }

            if (hashMap.containsKey("data")) {
                this.returnData = decodeObjectRecursive(hashMap.get("data"));
            } else {
                // Without a data entry, the whole map, faultCode and faultString included, is
                // flattened into returnData.
                this.returnData = decodeObjectRecursive(hashMap);
            }

            this.returnHashMap = hashMap;

            if (this.faultCode == 0) {
                return false;
            } else {
                return true;
            }
        } catch (ClassCastException ce) {
            returnData = decodeObjectRecursive(object);
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("result", returnData);
            this.returnHashMap = hashMap;
            return true;
        } catch (Exception e) {
            if (object != null) {
                returnData = object.toString();
            }
            resetFaultCode();
        }
        return false;
    }
}
