package fenrenia;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import ni.ipmilib.IpmiInterface;
import ni.nmlib.Nm15Commands;
import ni.nmlib.Nm30Commands;

//Node management of the plugin: one Lenovo TMM node and its state after connecting
public class PluginLenovoTMMImpl implements NodeMgmt {

    Nm15Commands nmCommands = new Nm30Commands(new IpmiInterface());

    boolean IMM3Support;
    boolean TMMKeyPresent;
    // Set to false by the connect handler when the NM version could not be read yet.
    AtomicBoolean NMInitFinished = new AtomicBoolean(true);

    @Override
    public void setNodeProperties(Properties nodeProperties) {
        nmCommands.getIpmiInstance().setNodeProperties(nodeProperties);
    }

    @Override
    public int connect(NodeCommEventHandler eventHandler) {
        return new LenovoTMMConnectHandler(eventHandler, this).start();
    }
}
