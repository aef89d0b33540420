package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

// Stand-in for the console's plug-in API: an operation that failed, with its reason where one is known.
public class PluginOperationFailedException extends Exception {
	private PluginOperationFailureReason reason;

	public PluginOperationFailedException(String message) {
		super(message);
	}

	public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
		super(message);
		this.reason = reason;
	}

	public PluginOperationFailureReason getOperationFailureReason() {
		return reason;
	}
}
