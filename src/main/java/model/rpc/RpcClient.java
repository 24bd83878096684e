package model.rpc;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import model.Logging;
import model.Preferences;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.AsyncCallback;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Implementiert Methoden eines RPC-Clients
 */
public class RpcClient implements AsyncCallback {

	/**
	 * Stays null until setConfig or setConfigSSL runs. execute and executeAsync need one of them
	 * first.
	 */
	private XmlRpcClient client;

	/** TrustManager der Plattform zur Prüfung der Zertifikate.		 */
	private TrustManager[] trustManagers = null;
	/** Wird benutzt, um die Zertifikate der Server zu prüfen. 			 */
	private SSLContext sslContext = null;
	/** HostnameVerifier der Plattform. 								 */
	private HostnameVerifier hostnameVerifier = null;
	/** Interface, welches Ergebnisse von RPC-Aufrufen erhält 			 */
	private RpcRecvInterface recvInterface = null;
	
	/**
	 * executeAsync waits on this monitor, and each callback notifies one waiter.
	 */
	private Object sync = new Object();
	
	/**
	 * Konstruktor
	 */
	public RpcClient() {
		// Async results and errors go to the shared receiver singleton.
		recvInterface = RpcRecvInterfaceImpl.getInstance();
	}
	
	/**
	 * Setzt vor der erstmaligen Benutzung einmal die Config 
	 * @throws MalformedURLException 
	 */
	public void setConfig() throws MalformedURLException {
		System.out.println("RPC: Set default config.");
		// Plain configuration with no basic-auth credentials.
		client = new XmlRpcClient();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		
		String hostName = Preferences.getInstance().getServerAdress();
		System.out.println("RPC: Connect with server: \"" + hostName+"\"");
		config.setServerURL(new URL(hostName));
		client.setConfig(config);
	}
	
	/**
	 * Verschlüsselte Verbindung aufbauen
	 * @throws KeyManagementException 
	 * @throws NoSuchAlgorithmException 
	 */
	public void setConfigSSL() throws NoSuchAlgorithmException, KeyManagementException {
		// The SSL setup runs once per instance; trustManagers also serves as the "already done"
		// flag.
		if (trustManagers == null) { setSSLEncryption(); }		
		try {
			client = new XmlRpcClient();
			XmlRpcClientConfigImpl serverConfig = new XmlRpcClientConfigImpl();
			serverConfig.setServerURL(new URL(Preferences.getInstance().getServerAdress()));
			serverConfig.setBasicUserName(Preferences.getInstance().getXmlOption(Preferences.Option.ScanInterfaceUser));
			serverConfig.setBasicPassword(Preferences.getInstance().getXmlOption(Preferences.Option.ScanInterfacePassword));
			client.setConfig(serverConfig);
		} catch (MalformedURLException mfurle) {
			System.err.print("RPCerror: Wrong URL Server address, " + mfurle);
		}
	}
	/** 
     * Setzt für HttpsURLConnection eine SSL-SocketFactory, die Zertifikate
     * mit den TrustManagern der Plattform prüft.
     * @throws NoSuchAlgorithmException 
     * @throws KeyManagementException
     */
	private void setSSLEncryption() throws NoSuchAlgorithmException, KeyManagementException {
		// Use the platform's default trust managers to validate certificate chains
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null keystore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
		} catch (KeyStoreException kse) {
			// Wrapped so callers only see the declared exception types.
			throw new KeyManagementException(kse);
		}
		trustManagers = tmf.getTrustManagers();
		sslContext = SSLContext.getInstance("SSL");
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			
		sslContext.init(null, trustManagers, new SecureRandom());
		// This replaces the JVM-wide default, so every HttpsURLConnection created later uses this
		// context, not just this client.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
	
	/**
	 *  Sendet und wartet auf Ergebnis!
	 * @param param : Zusammengefasste Werte, welche bei der RPC-Anforderung gesandt werden sollen
	 * @return Rückgabewert von der SC (je nach Funktion mit verschiedenen Objekten)
	 * @throws XmlRpcException 
	 */
	public Object execute(RpcMessage param) throws XmlRpcException 
    {		
		Logging.getLogger().info("Call: " + param.getFullFunctionName() + "( " + param.getParameterString()+")");
		// Blocks until the server replies; the async callbacks are not involved.
		return client.execute(param.getFullFunctionName(), param.getParameters());
    }
	/**
	 *  Sendet asynchron und wartet, bis der Callback das Ende des Aufrufs meldet.
	 * @param param : Zusammengefasste Werte, welche bei der RPC-Anforderung gesandt werden sollen
	 * @throws XmlRpcException 
	 * @throws InterruptedException 
	 */
	public void executeAsync(RpcMessage param) throws XmlRpcException, InterruptedException 
    {		
		// The lock is held from starting the call until wait releases it. This lets the callback's
		// notify land only after the caller is waiting, so the wake-up cannot be lost.
		synchronized(sync) {
			// call next RPC function
			client.executeAsync(param.getFullFunctionName(), param.getParameters(), this);
			
			// waits during RPC function runs
			sync.wait();
		}
    }

	/**
	 * handle RPC-result callback
	 * @param request The called RPC request
	 * @param result Object of return value
	 */
	public void handleResult(XmlRpcRequest request, Object result) {
		// The receiver runs first, so the waiting caller resumes only after the result has been
		// handled.
		recvInterface.handleResult(request, result);
		
		// notify waiting threads - RPC function was run
		synchronized(sync) {
			sync.notify();
		}
	}

	/**
	 * handle RPC-error callback
	 * @param request The called RPC request
	 * @param exception Exception of the RPC-Method call
	 */
	public void handleError(XmlRpcRequest request, Throwable exception) {
		// Errors also release the waiter; otherwise executeAsync would block forever after a
		// failed call.
		recvInterface.handleError(request, exception);
		
		// notify waiting threads - RPC function was run
		synchronized(sync) {
			sync.notify();
		}
	}
}
