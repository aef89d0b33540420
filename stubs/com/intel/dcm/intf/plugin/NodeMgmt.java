package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;

// Stand-in for the console's plug-in API: one managed node.
public interface NodeMgmt {
	void setNodeProperties(Properties nodeProperties);

	// The console's call that adds the node; the result reaches the handler as true or false.
	int connect(NodeCommEventHandler eventHandler);
}
