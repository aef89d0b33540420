package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

// Stand-in for the console's plug-in API: a set of node capabilities.
public class NodeCapabilities {
	private final Set<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

	public void addCapability(NodeCapabilityType capability) {
		capabilities.add(capability);
	}

	public Set<NodeCapabilityType> getCapabilities() {
		return capabilities;
	}
}
