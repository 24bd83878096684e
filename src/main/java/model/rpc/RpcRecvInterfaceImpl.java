package model.rpc;

import java.util.HashMap;

import model.Logging;
import model.rpc.device.ScanControllerRpcFunctions;

import org.apache.xmlrpc.XmlRpcRequest;

/**
 * Singleton that forwards every async RPC result and error to ScanControllerRpcFunctions.
 */
public class RpcRecvInterfaceImpl implements RpcRecvInterface {

	private final static RpcRecvInterfaceImpl instance = new RpcRecvInterfaceImpl();

	private RpcRecvInterfaceImpl() {
		
	}
	
	public static RpcRecvInterfaceImpl getInstance() {
		return instance;
	}
	
	@Override
	/**
	 * Entscheidet, welche RPC-Methode gesendet wurde und was mit dem
	 * Wert passieren soll, anhand der RPC-Methode können Strings 
	 * parsiert werden.
	 * @param request : RPC-Request
	 * @param o : Empfangenes XMLRPC-Objekt
	 */
	public void handleResult(XmlRpcRequest request, Object o) {
		if (request != null) {
			if (!(o == null)) {
				Logging.getLogger().info("RPC: Receive: "+request.getMethodName()+"() with value: \"" + o.toString() + "\"");
			}
			int faultCode = -1;
			try {
				// Only a map result carries faultCode. For any other type, or a missing key, the
				// exception is swallowed and faultCode stays -1 without logging.
				faultCode = (Integer) ((HashMap<?, ?>)o).get("faultCode");
				if (faultCode != 0) {
					String error = o.toString();
					Logging.getLogger().error(error);
				}
			} catch (Exception e) {}
			String methodName = request.getMethodName();
			// "handler.method" splits into two parts. A name with no dot, or with several, keeps
			// an empty handler and the full name.
			String[] methodStr = methodName.split("\\.");

			String handlerName = "";
			if (methodStr.length == 2) {
				handlerName = methodStr[0]; // handler name
				methodName = methodStr[1]; // method name
			}
			
			/** Session-ID from SC 3D (SessionID) */
			if (methodName.equals("open") && handlerName.equals("")) {
						// The result of the unprefixed "open" call is the session ID.
						String sessionID = o.toString();
						ScanControllerRpcFunctions.getInstance().setSessionID(sessionID);
			}
			/** handle o */
			ScanControllerRpcFunctions.getInstance().responseInterfaceCall(o);
	
		} else {
			Logging.getLogger().error("methodName == NULL");
		}
	}
	
	@Override
	/**
	 * Entscheidet, welcher Error aufgetreten ist
	 * @param request : RPC-Request
	 * @param e : Empfangene Exception
	 */
	public void handleError(XmlRpcRequest request, Throwable e) {
		String error = e.toString();
		
		// Errors are classified by substrings of the exception text, so these strings must match
		// the reported messages exactly.
		if (error.contains("Bad method")) {
			Logging.getLogger().error("RPC: ERROR: Method \"" + request.getMethodName() + "()\" don't exist!");
		} else if (error.contains("Failed to read server's response")) {
			ScanControllerRpcFunctions.getInstance().state = ScanControllerRpcFunctions.State.NO_CONNECT;
		} else
		if (error.contains("10061, 'Connection refused'")) {
			Logging.getLogger().error("RPC: ERROR: No connect to ScanController!");
			ScanControllerRpcFunctions.getInstance().state = ScanControllerRpcFunctions.State.NO_CONNECT;
		}
		Logging.getLogger().error("ERROR in:"+request.getMethodName()+", "+error);

		// pass an error result on as a result with fault code -1
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		// A failure is passed on as the result map {faultCode: -1}, so responseInterfaceCall is
		// reached on errors too.
		map.put("faultCode", Integer.valueOf(-1));
		handleResult(request, map);
	}
	
	@Override
	/**
	 * Entscheidet, welche Exception aufgetreten ist
	 * @param exception : Aufgetretene Exception
	 */
	public void handleException(Exception exception) {
		// print verbose if error occurs
		Logging.getLogger().error(exception.getMessage(), exception);
		exception.printStackTrace();
	}	
}
