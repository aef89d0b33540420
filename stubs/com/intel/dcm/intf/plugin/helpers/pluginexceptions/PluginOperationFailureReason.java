package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

// Stand-in for the console's plug-in API: why an operation failed.
public enum PluginOperationFailureReason {
	CAPABILITY_NOT_SUPPORTED, WRONG_VERSION
}
