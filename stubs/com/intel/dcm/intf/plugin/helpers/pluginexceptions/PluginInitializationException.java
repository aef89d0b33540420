package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

// Stand-in for the console's plug-in API exception of this name.
public class PluginInitializationException extends Exception {
}
