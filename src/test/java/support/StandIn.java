/*
 * Prepares the working directory and starts the scan-controller stub process once per JVM. It
 * copies the repository's preferences.xml with ScanInterfacePort set to a free port, and clears
 * earlier protocol, service book and file output. It then launches stubs/scancontroller.py on that
 * port and waits until the port accepts connections. The stored XML-RPC client marks that setup is
 * done, and call uses it.
 */
package support;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Sets up a test JVM as a user's start does: the repo's preferences in the working directory
 * (target/run), pointed at the scan-controller stand-in, which it starts on a free loopback port
 * with the working directory as the scanner's application directory.
 */
public class StandIn
{
	private static XmlRpcClient client;

	public static synchronized void start() throws Exception
	{
		if (client != null)
		{
			return;
		}
		// The repository root comes from the "repo" system property; if the property is missing,
		// the File constructor throws.
		File repo = new File(System.getProperty("repo"));
		File run = new File(".").getAbsoluteFile();
		File config = new File(run, "data/config");
		config.mkdirs();
		int port;
		// Binding to port 0 makes the system pick a free port. The socket is closed again so the
		// stub can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		String prefs = new String(Files.readAllBytes(new File(repo, "data/config/preferences.xml").toPath()), "UTF-8");
		// Replaces the text after the ScanInterfacePort value tag, up to the next '<', and only at
		// the first match.
		prefs = prefs.replaceFirst("(name=\"ScanInterfacePort\">\\s*<value>)[^<]*", "$1" + port);
		Files.write(new File(config, "preferences.xml").toPath(), prefs.getBytes("UTF-8"));
		for (String dir : new String[] {"data/protocols", "data/servicebook", "files"})
		{
			delete(new File(run, dir));
		}
		final Process p = new ProcessBuilder("python3", new File(repo, "stubs/scancontroller.py").getPath(),
				"--port", "" + port, "--app-dir", run.getPath()).inheritIO().start();
		// The stub process is destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Retries the connection every 100 ms. Once i has passed 100, that is on the 102nd
		// failure, the last exception is thrown.
		for (int i = 0; ; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				break;
			}
			catch (Exception e)
			{
				if (i > 100)
				{
					throw e;
				}
				Thread.sleep(100);
			}
		}
		XmlRpcClientConfigImpl c = new XmlRpcClientConfigImpl();
		c.setServerURL(new URL("http://127.0.0.1:" + port + "/"));
		client = new XmlRpcClient();
		client.setConfig(c);
	}

	/** Calls the stand-in's own stub.setState / stub.setFault. */
	public static Object call(String method, Object... params) throws Exception
	{
		return client.execute(method, params);
	}

	/**
	 * Deletes children before their directory. A plain or missing file has no children and is
	 * simply deleted, and a failed delete is ignored.
	 */
	public static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File c : children)
			{
				delete(c);
			}
		}
		f.delete();
	}
}
