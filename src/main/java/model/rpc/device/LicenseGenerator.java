/*
 * Requests licenses from a license-generator RPC service. Each method builds a fresh
 * RpcLicenseGeneratorClient, configures it, packs its arguments into a Vector in a fixed order and
 * runs a synchronous execute with the named remote function. Configuration and RPC failures are
 * printed rather than thrown, so they reach the caller as a null result. The license setters in
 * ScanController turn that null into their LicenseError code.
 */
package model.rpc.device;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import model.Logging;
import model.rpc.RpcLicenseGeneratorClient;
import model.rpc.RpcMessage;

import org.apache.xmlrpc.XmlRpcException;

public class LicenseGenerator {
    private static final LicenseGenerator instance = new LicenseGenerator();

    private LicenseGenerator() {

    }

    public static LicenseGenerator getInstance() {
        return instance;
    }

    /**
     * Returns whatever the remote getTestLicense call yields, unchanged. The five arguments travel
     * in declaration order, which must match the remote function's parameter order.
     */
    public Object getTestLicense(Object[] IDobj, HashMap<Object, Object> options,
                                 String[] features, String[] obsolete_features,
                                 HashMap<Object, Object> extra_options) {
        Object obj = null;
        try {
            RpcLicenseGeneratorClient rpc = new RpcLicenseGeneratorClient();
            rpc.setConfig();

            Vector<Object> vParameters = new Vector<>();

            vParameters.addElement(IDobj);
            vParameters.addElement(options);
            vParameters.addElement(features);
            vParameters.addElement(obsolete_features);
            vParameters.addElement(extra_options);

            obj = rpc.execute(new RpcMessage("getTestLicense", vParameters));

            if (obj != null) {
                Logging.getLogger().info(obj.toString());
            } else {
                Logging.getLogger().info("Input String is NULL");
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (XmlRpcException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Expects the reply to be an array whose first element is a Boolean validity flag and whose
     * second is the license String, and returns the String only when the flag is true. A reply of
     * another shape, such as a non-array or a one-element array, throws inside the try and ends in
     * the catch-all, so the method returns null.
     */
    public Object getLicense(Object[] iButtonID, String modelNo, int extendLinear, int extendGirth,
                             String[] features, HashMap<Object, Object> options) {
        Object ret = null;

        try {
            RpcLicenseGeneratorClient rpc = new RpcLicenseGeneratorClient();
            rpc.setConfig();

            Vector<Object> vParameters = new Vector<>();

            vParameters.addElement(iButtonID);
            vParameters.addElement(modelNo);
            vParameters.addElement(extendLinear);
            vParameters.addElement(extendGirth);
            vParameters.addElement(features);
            vParameters.addElement(options);

            ret = rpc.execute(new RpcMessage("getLicense", vParameters));

            if (ret != null) {
                Object[] result = (Object[]) ret;
                Boolean valid = (Boolean) result[0];
                String license = (String) result[1];
                if (valid) {
                    return license;
                } else {
                    return null;
                }
            } else {
                Logging.getLogger().info("Input String is NULL");
                return null;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (XmlRpcException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the ID array and returns the raw reply, or null when configuration or the call
     * fails.
     */
    public Object getTrial(Object[] IDobj) {
        Object obj = null;
        try {
            RpcLicenseGeneratorClient rpc = new RpcLicenseGeneratorClient();
            rpc.setConfig();

            Vector<Object> vParameters = new Vector<>();

            vParameters.addElement(IDobj);

            obj = rpc.execute(new RpcMessage("getTrial", vParameters));

            if (obj != null) {
                Logging.getLogger().info(obj.toString());
            } else {
                Logging.getLogger().info("Input String is NULL");
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (XmlRpcException ex) {
            ex.printStackTrace();
        }
        return obj;
    }
}
