package ni.immlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.ipmilib.IpmiInterface;

// Stand-in for the IMM command library: sends its requests over the node's IPMI link.
public class ImmCommandExecutor {
	private final IpmiInterface ipmi;

	public ImmCommandExecutor(IpmiInterface ipmi) {
		this.ipmi = ipmi;
	}

	public void getBmcCapabilities(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		ipmi.sendRequest("getBmcCapabilities", handler);
	}

	public void enableNM(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		ipmi.sendRequest("enableNM", handler);
	}
}
