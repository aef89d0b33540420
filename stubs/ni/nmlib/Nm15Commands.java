package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.IpmiInterface;

// Stand-in for the Node Manager library's NM 1.5 commands: sends its requests over the node's IPMI link.
public class Nm15Commands {
	public NodeCapabilities ipmiNodeCapabilities;
	public String nmVersion;
	public boolean connected;

	private final IpmiInterface ipmi;

	public Nm15Commands(IpmiInterface ipmi) {
		this.ipmi = ipmi;
	}

	public IpmiInterface getIpmiInstance() {
		return ipmi;
	}

	public void setIpmiNodeCapabilities(NodeCapabilities capabilities) {
		ipmiNodeCapabilities = capabilities;
	}

	// True when the node holds Node Manager SDR records.
	public boolean scanNmSdr() {
		try {
			ipmi.send("scanNmSdr");
			return true;
		} catch (PluginOperationFailedException e) {
			return false;
		}
	}

	public void getNmMEConfig(NodeCommEventHandler handler) {
		ipmi.sendRequest("getNmMEConfig", handler);
	}

	public void getNodeManagerVersion(NodeCommEventHandler handler) {
		ipmi.sendRequest("getNodeManagerVersion", handler);
	}

	public void setNmVersion(String version) {
		nmVersion = version;
	}

	public void setConnectionState(boolean state) {
		connected = state;
	}
}
