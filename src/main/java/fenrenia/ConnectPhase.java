package fenrenia;

/*
 * Enum representing different connection phases.
 *
 */
enum ConnectPhase {
	/**
	 * Each phase names the reply that handleEvent expects to receive next.
	 */
	CONNECT,
	GET_NODE_CAPABILITIES,
	GET_BMC_CAPABILITIES,
	ENABLE_NM,
	GET_LICENSE_DATA,
	GET_MODEL,
	CHECK_TMM_KEY,
	GET_NM_VERSION,
	DISCONNECT
}
