package model.protocol;

/**
 * Protocol kinds. The comments give the German report names.
 */
public enum ProtocolType {
	ACCEPTANCE, // Abnahmeprotokoll
	SERVICE, // Wartungsprotokoll
	TEST, // Testprotokoll
	COMPONENT_REPLACEMENT // Ersatzteilbericht
}
