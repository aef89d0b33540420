package nm20plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.IpmiInterface;
import ni.nmlib.Nm15Commands;

import nm15plugin.Nm15Config;

// Stand-in for the Node Manager 2.0 library's connect handler: the state a connect state machine shares.
public abstract class Nm20ConnectHandler implements NodeCommEventHandler {
	protected static final int ianaIdBytesLen = 3;

	protected NodeCommEventHandler externalEventHandler;
	protected Nm15Commands nm15Commands;
	protected IpmiInterface ipmiInterface;
	protected Throwable failedException;

	public Nm20ConnectHandler(NodeCommEventHandler eventHandler, Nm15Commands nmCommands) {
		externalEventHandler = eventHandler;
		nm15Commands = nmCommands;
		ipmiInterface = nmCommands.getIpmiInstance();
	}

	public abstract int start();

	protected void debugPrint(String text) {
		if (Nm15Config.debug)
			System.out.println(text);
	}
}
