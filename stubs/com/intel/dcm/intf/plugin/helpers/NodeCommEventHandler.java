package com.intel.dcm.intf.plugin.helpers;

// Stand-in for the console's plug-in API: the callback that receives a result or an error.
public interface NodeCommEventHandler {
	int handleEvent(Object result, Throwable error);
}
