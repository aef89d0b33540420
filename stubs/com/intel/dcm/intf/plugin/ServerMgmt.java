package com.intel.dcm.intf.plugin;

// Stand-in for the console's plug-in API: server-level management, which the plug-in does not offer.
public interface ServerMgmt {
}
