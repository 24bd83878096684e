/*
 * Sends XML-RPC calls to the license server whose address comes from Preferences. setConfig must
 * run first, because execute uses the client it creates. Unlike RpcClient.execute, execute catches
 * any failure, logs it and returns null, so callers check for null instead of catching an
 * exception. The main method is a manual check: it initializes the scan controller link, logs in,
 * requests a license with fixed sample values and prints the result.
 */
package model.rpc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import model.Logging;
import model.Preferences;
import model.UserAdministration;
import model.rpc.device.LicenseGenerator;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Implementiert Methoden eines RPC-Clients für den Lizenzserver
 * 
 * @see RpcClient
 */
public class RpcLicenseGeneratorClient {

	/**
	 * Stays null until setConfig runs. Each setConfig call replaces it with a new client.
	 */
	private XmlRpcClient client;

	/**
	 * Setzt vor der erstmaligen Benutzung einmal die Config 
	 * @throws MalformedURLException 
	 */
	public void setConfig() throws MalformedURLException {
		Logging.getLogger().info("RPC: Set default config.");
		client = new XmlRpcClient();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		
		// An address that is not a valid URL makes new URL throw MalformedURLException, and client
		// is then left without a config.
		String hostName = Preferences.getInstance().getLicenseServerAdress();
		Logging.getLogger().info("RPC: Connect with server: \"" + hostName+"\"");
		config.setServerURL(new URL(hostName));
		client.setConfig(config);
	}
	
	/**
	 *  Sendet und wartet auf Ergebnis!
	 * @param param : Zusammengefasste Werte, welche bei der RPC-Anforderung gesandt werden sollen
	 * @return Rückgabewert vom Lizenzserver, bei Fehler null
	 * @throws XmlRpcException 
	 */
	public Object execute(RpcMessage param) throws XmlRpcException 
    {	
		Logging.getLogger().info("Call: " + param.getFullFunctionName() + "( " +
				param.getParameterString()+")");
		try { 
			// Any exception ends up in the catch below, including the declared XmlRpcException, so
			// the method returns null rather than throwing.
			return client.execute(param.getFullFunctionName(), param.getParameters());
		}  catch (Exception ex) {
			ex.printStackTrace();
			Logging.getLogger().error(ex);
		}
		return null; 
    }
	
	public static void main( String[] args )
	{
		Preferences.getInstance().getXmlOption(Preferences.Option.ScanInterfaceHost);
		// A failed init is only reported; the code below still runs and checks for a session ID.
		if (!ScanControllerRpcFunctions.getInstance().init()) {
			System.err.print("Fehler beim Initialisieren!");
		}
		if (ScanControllerRpcFunctions.getInstance().getSessionID() != null) {
			// login first before open file
			ScanController.getInstance().getPath();
			
			
			UserAdministration.getInstance().login("Factory","PASSWORD_PLACEHOLDER");
			
			int open = 0;
			if (open != 0) { System.out.println("ERROR: " + ScanControllerRpcFunctions.getInstance().getFaultString()); }

			System.out.println();
			String scanName = "Scan 600-60";
			int scannerType = 44;
			int licenseType = 44;
			Integer[] serialNumber = new Integer[] {55, 157, 198, 10, 0, 0, 0, 249};
			String[] beamprofileNumbers = new String[] {"SM-SE","SM-PRO", "SM-TOUCH", "DL" , "SERVICE1" , "SERVICE2" , "INITIATION" };
			HashMap<Object, Object> optionsMap = new HashMap<Object, Object>();
			optionsMap.put(new String ("ALL"), new Integer(1));
			// The arrays and the options map are passed as they are; the single "ALL" option is
			// set to 1.
			Object returnval = LicenseGenerator.getInstance().getLicense(serialNumber,	scanName, scannerType, licenseType, beamprofileNumbers, optionsMap);
			// Null here covers both a failed call and a server that returned nothing.
			if (returnval == null) {
				System.out.println("Could not get license from license server!");	
			} else {
				System.out.println(returnval);
			}
		} else {
			System.out.println("ERROR getSessionID"); 
		}
		// System.exit ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
	
}
