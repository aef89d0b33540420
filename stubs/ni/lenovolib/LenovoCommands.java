package ni.lenovolib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.ipmilib.IpmiInterface;

// Stand-in for the Lenovo command library: sends its request over the node's IPMI link.
public class LenovoCommands {
	private final IpmiInterface ipmi;

	public LenovoCommands(IpmiInterface ipmi) {
		this.ipmi = ipmi;
	}

	public void getLicenseData(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		ipmi.sendRequest("getLicenseData", handler);
	}
}
