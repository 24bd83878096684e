/*
 * Shared string constants for the RPC server address, its login credentials, and the user and
 * owner names that protocols use.
 */
package model;

public class Defines
{
	public static final String RPC_SERVER								= "http://localhost:8888";
	public static final String RPC_USER									= "";
	public static final String RPC_PASSWORD								= "";
	public static final String PROTOCOL_USER							= "Service";
	public static final String PROTOCOL_OWNER							= "service";
}
