/*
 * Drives the scan controller through synchronous RPC interface calls and installs licenses on it.
 * interfaceCall is the central path: it filters calls by session and test-only mode, has
 * ScanControllerRpcFunctions send the request, and blocks on execIfaceFunctionSync until the reply
 * is recorded. It then copies the shared reply fields into this singleton's faultString,
 * returnData and returnHashMap. The license setters chain calls: they read the iButton ID from the
 * device, fetch a license from LicenseGenerator and write it back with diagnostic.setLicense. Each
 * interfaceCall overwrites the results, so a caller must read them right after its own call.
 */
package model.rpc.device;

import java.util.HashMap;
import java.util.Vector;

import model.Logging;
import model.Preferences;
import model.UserAdministration;
import model.utils.Assert;

public class ScanController {
    private final static ScanController instance = new ScanController();

    /**
     * The license setters return this when LicenseGenerator yields no license. It is kept apart
     * from the 0 success code and from the 1 used for iButton read failures.
     */
    public final static int LicenseError = 1001;

    public final static int HA_UP_CURRENT_60 = 3000;
    public final static int HA_UP_CURRENT_44 = 2500;

    public final static int HA_DOWN_CURRENT_60 = 3000;
    public final static int HA_DOWN_CURRENT_44 = 2500;

    public final static int HA_UP_PWM = 90;
    public final static int HA_DOWN_PWM = 90;

    public final static int DOCUMENT_PWM = 80;

    public final static int PWM_M = 80;

    public enum Type {
        NONE,
        ZOLL_44,
        ZOLL_60
    }

    /**
     * Each interfaceCall overwrites these result fields, but faultString only when the call
     * failed, so after a success it may still hold an older message.
     */
    private String faultString;
    private String returnData;
    private HashMap<String, Object> returnHashMap;
    /**
     * getIButtonID fills this from the device's reply, and it is then passed to LicenseGenerator.
     */
    private Object[] iButtonID;
    private String systemPath;
    private boolean HighAdjustmentOption = false;

    public String getFaultString() {
        return faultString;
    }

    public void setFaultString(String faultString) {
        this.faultString = faultString;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    public HashMap<String, Object> getReturnHashMap() {
        return returnHashMap;
    }

    public void setReturnHashMap(HashMap<String, Object> returnHashMap) {
        this.returnHashMap = returnHashMap;
    }

    public Object[] getiButtonID() {
        return iButtonID;
    }

    public void setIButtonID(Object[] iButtonID) {
        this.iButtonID = iButtonID;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    public boolean hasHighAdjustment(){
        return HighAdjustmentOption;
    }

    public void setHighAdjustment(boolean HighAdjustmentOption) {
        this.HighAdjustmentOption = HighAdjustmentOption;
    }

    /**
     * Defaults to ZOLL_44. The license setters treat every value other than ZOLL_60, NONE
     * included, as the 44 size.
     */
    private Type type = Type.ZOLL_44;
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    private ScanController() {
    }

    public static ScanController getInstance() {
        return instance;
    }

    /**
     * Returns 0 both on success and when the call is skipped, so callers cannot tell those apart;
     * -1 means the wait was interrupted, and any other value is the fault code from the reply. A
     * null allowedSessions lets every session call, and allowed lets the call run in
     * test-framework-only mode.
     */
    public int interfaceCall(String ifaceHandler, String ifaceFunction, Vector<Object> parameters, Vector<String> allowedSessions, boolean allowed) {
            int faultCode = 0; //fault code to return. 0 means no fault
            String sessionCurrentID = UserAdministration.getInstance().getSession();
            // Test-only mode is on only when the preference reads exactly "1".
            boolean testOnly = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1");

            //skip the interface function if the current session is not allowed
            if (allowedSessions != null && !allowedSessions.contains(sessionCurrentID)) {
                Logging.getLogger().debug("Interface func " + ifaceFunction + " will not be called. Current session: " + sessionCurrentID + ", allowed sessions: " + allowedSessions);
                return faultCode;
            }

            //do not call interface function if testOnly option is active
            if (testOnly && !allowed) {
                Logging.getLogger().debug("Interface func " + ifaceFunction + " will not be called. testOnly: " + testOnly + ", callWhenTesting: " + allowed);
                return faultCode;
            }

            // requestInterfaceCall runs while this monitor is held, and responseInterfaceCall must
            // take the same monitor to notify, so a reply from another thread cannot slip in
            // before wait() releases it and be lost.
            synchronized (ScanControllerRpcFunctions.execIfaceFunctionSync) {
                ScanControllerRpcFunctions.getInstance().requestInterfaceCall(ifaceHandler, ifaceFunction, parameters);
                // Mirrors the send condition in requestInterfaceCall: a call rejected there has
                // already run responseInterfaceCall on this thread, so waiting here would leave
                // nothing to notify it.
                if (ScanControllerRpcFunctions.getInstance().getSessionID() != null || (ifaceHandler == null && ifaceFunction.equals("open"))) {
                    try {
                        Logging.getLogger().debug("wait execIfaceFunctionSync");
                        Logging.getLogger().debug("** ifaceHandler: " + ifaceHandler);
                        Logging.getLogger().debug("** ifaceFunct.: " + ifaceFunction);
                        ScanControllerRpcFunctions.execIfaceFunctionSync.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        new Assert(false, e.getMessage());
                        return -1;
                    }
                }
            }

            // For a rejected call, responseInterfaceCall(null) hits a NullPointerException in
            // isFaultCodeSet, whose handler resets the shared state, so this reads fault code 0
            // and empty return data.
            faultCode = ScanControllerRpcFunctions.getInstance().getFaultCode();
            setReturnData(ScanControllerRpcFunctions.getInstance().getReturnData());
            setReturnHashMap(ScanControllerRpcFunctions.getInstance().getReturnHashMap());
            if (faultCode != 0) {
                setFaultString(ScanControllerRpcFunctions.getInstance().getFaultString());
                Logging.getLogger().error("ERROR: " + ifaceHandler + "." + ifaceFunction + " failed!");
                // Clearing the shared fault here matters for a later non-map reply, whose handling
                // in isFaultCodeSet leaves faultCode untouched.
                ScanControllerRpcFunctions.getInstance().resetFaultCode();
            }

            return faultCode;
    }

    /**
     * Runs only in the Factory session: it reads the iButton ID, requests a license for the fixed
     * feature list and installs it. It returns 1 if the ID read failed, LicenseError if no license
     * came back, and otherwise the setLicense fault code. Outside Factory it returns 0 without
     * doing anything.
     */
    public int setTestLicense() {
        if(UserAdministration.getInstance().getSession().equals("Factory")) {
            Logging.getLogger().info("*** SET TESTLICENSE ***");

            Vector<Object> vTempObject = new Vector<>();
            Object[] IDobj;
            HashMap<Object, Object> options;
            String[] features;

            int id = getInstance().getIButtonID();

            // getIButtonID returns a negative code, such as interfaceCall's -1 for an interrupted
            // wait, or a positive device fault code, and both end the method with 1.
            if (id != 0) {
                if (id < 0) {
                    Logging.getLogger().info("System Error");
                } else {
                    Logging.getLogger().info("Error:#" + id);
                    setFaultString(ScanControllerRpcFunctions.getInstance().getFaultString());
                }
                return 1;
            }

            IDobj = getInstance().getiButtonID();
            // Builds a bracketed list, so IDs 1, 2, 3 become "[1, 2, 3]". The array must be
            // non-null and hold at least one element, because the last element is appended outside
            // the loop.
            String tempText = "[";
            for (int i = 0; i < IDobj.length - 1; i++) {
                tempText = tempText + IDobj[i] + ", ";
            }
            tempText += IDobj[IDobj.length - 1];
            tempText += "]";
            Logging.getLogger().debug("* * * IBUTTON ID: " + tempText);
            DeviceData.getInstance().setIButtonId(tempText);
            String modelno = "Scan 600-60";

            int extendLinear;
            int extendGirth;
            if (getType().equals(Type.ZOLL_60)) {
                Logging.getLogger().info("*** setTestLicense: 60 Zoll");
                extendLinear = 60;
                extendGirth = 60;

            } else {
                Logging.getLogger().info("*** setTestLicense: 44 Zoll");
                extendLinear = 44;
                extendGirth = 44;
            }

            features = new String[]{"SM-SE", "SM-PRO", "SM-TOUCH", "DL", "SERVICE1", "SERVICE2", "INITIATION"};

            options = new HashMap<>();
            options.put(new String("ALL"), new Integer(1));

            Object ret = LicenseGenerator.getInstance().getLicense(IDobj, modelno, extendLinear, extendGirth, features, options);

            if (ret == null) {
                setFaultString("Could not get license from license server!");
                return LicenseError;
            }

            vTempObject.clear();
            vTempObject.add(ret);

            return ScanController.getInstance().interfaceCall("diagnostic", "setLicense", vTempObject, null, false);
        } else {
            Logging.getLogger().info("*** DO NOT SET TESTLICENSE (NOT IN FACTORY MODE!) ***");
            return 0;
        }
    }

    /**
     * Follows the same sequence as setTestLicense, but with the basic feature set and a model
     * number chosen from the device ID. A null ID array skips the text formatting and is passed on
     * to getLicense as it is.
     */
    public int setBasicLicense() {
        if(UserAdministration.getInstance().getSession().equals("Factory")) {
            Logging.getLogger().info("*** SET BASICLICENSE ***");

            Vector<Object> vTempObject = new Vector<>();
            Object[] IDobj;
            HashMap<Object, Object> options;
            String[] features;

            int id = getInstance().getIButtonID();

            if (id != 0) {
                if (id < 0) {
                    Logging.getLogger().info("System Error");
                } else {
                    Logging.getLogger().info("Error:#" + id);
                    setFaultString(ScanControllerRpcFunctions.getInstance().getFaultString());
                }
                return 1;
            }

            IDobj = getInstance().getiButtonID();
            if (IDobj != null) {
                String tempText = "[";
                for (int i = 0; i < IDobj.length - 1; i++) {
                    tempText = tempText + IDobj[i] + ", ";
                }
                tempText += IDobj[IDobj.length - 1];
                tempText += "]";
                Logging.getLogger().debug("* * * IBUTTON ID: " + tempText);
                DeviceData.getInstance().setIButtonId(tempText);
            }

            String modelno = "Scan 600-20";

            // Reads the three characters at positions 10 to 12 of the device ID as a number. The
            // ID must be at least 13 characters long and those characters must be digits, or
            // substring or parseInt throws.
            if ((Integer.parseInt(DeviceData.getInstance().getData(DeviceData.Component.DEVICEID).substring(10, 13))) == 232) {
                modelno = "Scan 650i-20";
            }

            Logging.getLogger().info("*** Get Basic License for model" + modelno + "  ***");


            int extendLinear;
            int extendGirth;

            // Unlike setTestLicense, the 60 size here requests a girth of 55, not 60.
            if (getType().equals(Type.ZOLL_60)) {
                Logging.getLogger().info("*** setTestLicense: 60 Zoll");
                extendLinear = 60;
                extendGirth = 55;

            } else {
                Logging.getLogger().info("*** setTestLicense: 44 Zoll");
                extendLinear = 44;
                extendGirth = 44;
            }

            features = new String[]{"SM-LT", "TRIAL_SM-SE"};

            options = new HashMap<>();
            options.put(new String("rowers"), new Integer(1));
            options.put(new String("rowe3x00"), new Integer(1));

            Object ret = LicenseGenerator.getInstance().getLicense(IDobj, modelno, extendLinear, extendGirth, features, options);

            if (ret == null) {
                setFaultString("Could not get license from license server!");
                return LicenseError;
            }

            vTempObject.clear();
            vTempObject.add(ret);

            return ScanController.getInstance().interfaceCall("diagnostic", "setLicense", vTempObject, null, false);
        }
        // Non-Factory sessions fall through to 0 without logging.
        return 0;
    }

    /**
     * Installs a trial license and then checks it through system.getLicenses. It returns 0 only if
     * trial_days_remaining equals 30, -2 for any other count, -1 if the key is absent, and the
     * fault code if either RPC fails. iButton and license-server failures return 1 and
     * LicenseError, as in setTestLicense.
     */
    public int setTrialLicense(){
        if(UserAdministration.getInstance().getSession().equals("Factory")) {
            Logging.getLogger().info("*** SET TRIALLICENSE ***");
            int faultCode = 0;

            int id = getInstance().getIButtonID();

            if (id != 0) {
                if (id < 0) {
                    Logging.getLogger().info("System Error");
                } else {
                    Logging.getLogger().info("Error:#" + id);
                    setFaultString(ScanControllerRpcFunctions.getInstance().getFaultString());
                }
                return 1;
            }

            Object[] IDobj = getInstance().getiButtonID();
            Object ret = LicenseGenerator.getInstance().getTrial(IDobj);

            if (ret == null) {
                setFaultString("Could not get license from license server!");
                return LicenseError;
            }

            Vector<Object> vTempObject = new Vector<>();
            vTempObject.add(ret);

            faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setLicense", vTempObject, null, false);

            if(faultCode != 0) {
                return faultCode;
            }

            Logging.getLogger().debug("*** CHECK TRIALLICENSE ***");

            // A fresh empty Vector, because getLicenses takes no arguments beyond the session ID
            // that requestInterfaceCall prepends.
            vTempObject = new Vector<>();
            faultCode = ScanController.getInstance().interfaceCall("system", "getLicenses", vTempObject, null, false);

            if(faultCode != 0) {
                return faultCode;
            }

            HashMap map = ScanController.getInstance().getReturnHashMap();
            Logging.getLogger().debug(map);
            if(map.containsKey("trial_days_remaining")) {
                // The value must arrive as an Integer for this unboxing cast to succeed.
                if ((int) map.get("trial_days_remaining") == 30) {
                    return 0;
                } else {
                    Logging.getLogger().error("TRIAL LICENSE NOT ACTIVE");
                    return -2;
                }
            } else {
                Logging.getLogger().debug("HashMap doesn't contain key trialScansRemaining");
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns 0 after storing the reply's id array through setIButtonID, or the nonzero
     * interfaceCall code without touching the stored ID. The reply map must hold an Object[] under
     * "id"; a missing key stores null.
     */
    public int getIButtonID() {
        Vector<Object> tempObject = new Vector<>();
        int ret = ScanController.getInstance().interfaceCall("diagnostic", "getIButtonID", tempObject, null, false);

        if (ret == 0) {
            HashMap map = ScanController.getInstance().getReturnHashMap();
            Logging.getLogger().debug(map);
            setIButtonID((Object[])map.get("id"));
        } else {
            return ret;
        }
        return 0;
    }

    /**
     * Asks the controller for the APP_DIR path, with allowed set to true so this also runs in
     * test-only mode. The stored path changes only when returnData is non-null, and the
     * interfaceCall code is returned either way.
     */
    public int getPath() {
        int ret = 0;
        Vector<Object> vTempObject = new Vector<>();
        vTempObject.add("APP_DIR");

        ret = ScanController.getInstance().interfaceCall("system", "getPath", vTempObject, null, true);
        String path = ScanController.getInstance().getReturnData();
        if (path != null) {
            setSystemPath(path.toString());
        }
        return ret;
    }

    /**
     * Turns each element's decimal text into one char and clamps values above 255 to 255, so [65,
     * 300] gives "A" followed by char 255. Each element must parse as an integer, or
     * Integer.valueOf throws NumberFormatException.
     */
    public String decodeIButtonData(Object[] iButton) {
        StringBuffer sb = new StringBuffer();
        int[] In = new int[iButton.length];
        for (int i = 0; i < iButton.length; i++) {
            In[i] = Integer.valueOf(iButton[i].toString());
            if (In[i] > 255) {
                In[i] = 255;
            }
            sb.append((char) In[i]);
        }
        return sb.toString();
    }

    /**
     * Takes the first 22 characters; a shorter string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getRmNumFromIButtonData(String iButtonData) {
        return iButtonData.substring(0, 22);
    }
}
