/*
 * Loads configuration, then registers a PluginMgmt service while the OSGi bundle is active and
 * removes it when the bundle stops. The nested implementation gives the platform a fixed property
 * schema and capability set, and builds one PluginLenovoTMMImpl per node, with policy ids set up
 * on its Nm30Commands. The bundle also owns the static Timer on
 * LenovoTMMSetNodePowerControlPolicyHandler: start creates it if absent and stop cancels it. stop
 * relies on the registration handle stored by start, so the two must run in that order.
 */
package fenrenia;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;
import java.util.Timer;

import ni.nmlib.Nm30Commands;

import nm15plugin.Nm15Config;

import nm20plugin.Nm20Config;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

//Simple activator of the plugin bundle
public class Activator implements BundleActivator 
{
    /**
     * Handle returned by the registration in start; stop unregisters through it, so stop needs a
     * prior successful start.
     */
    private ServiceRegistration fenreNiaReg;
    
	@Override
	public void start(BundleContext context) throws Exception 
	{
        PluginLogger.info("Lenovo Grantley plug-in launched...");
        // Configuration is read before the service is registered, so Nm20Config.policyIdShift is
        // loaded by the time a node instance is built through the service.
        Nm20Config.readConfig("fenrenia");
        // Publishes the management implementation under the PluginMgmt interface name with no
        // service properties; from this point the platform can ask it for node instances.
        fenreNiaReg = context.registerService(PluginMgmt.class.getName(), new FenreNiaMgmt(), null);
        Nm15Config.readConfig();

        // The timer is a static field shared by all node instances; it is created only when
        // absent, so a repeated start keeps the existing one.
        if(LenovoTMMSetNodePowerControlPolicyHandler.timer == null)
        	LenovoTMMSetNodePowerControlPolicyHandler.timer = new Timer();
	}

	@Override
	public void stop(BundleContext context) throws Exception 
	{
		// Cancelling discards any scheduled tasks, and a cancelled Timer cannot accept new ones,
		// so the field is reset to null to let the next start create a fresh timer.
		if(LenovoTMMSetNodePowerControlPolicyHandler.timer != null)
		{
			LenovoTMMSetNodePowerControlPolicyHandler.timer.cancel();
			LenovoTMMSetNodePowerControlPolicyHandler.timer = null;
		}
        // The service is unregistered after the timer is stopped.
        fenreNiaReg.unregister();
        PluginLogger.info("Lenovo Grantley plug-in stopped...");
	}
		
	
    //This class gives implementation of the PluginMgmt interface. 
    private static class FenreNiaMgmt implements PluginMgmt 
    {
		/**
		 * Property schema handed to the platform: each entry pairs a property name with options
		 * such as MANDATORY, UNIQUE, DEFAULT, HIDDEN, SELECTION and ACCESS_MODE. Selections are
		 * pipe-separated choices, so IPMI_CIPHER_SUITE accepts AUTO or 0 to 3 and defaults to
		 * AUTO. BMC_PORT defaults to 623, the standard IPMI LAN port. Passwords are hidden and
		 * write-only, and PLATFORM_ID is write-once and unique.
		 */
		private static PropertyEx[] fenreNiaProperties = {
            new PropertyEx(EntityProperty.BMC_ADDRESS.toString(), new Option[]{new Option(OptionType.MANDATORY, "True"), new Option(OptionType.UNIQUE, "True")}),
            new PropertyEx(EntityProperty.BMC_PORT.toString(), new Option[]{new Option(OptionType.DEFAULT, "623")}), // default
            new PropertyEx(EntityProperty.BMC_USER.toString(), new Option[]{}),
            new PropertyEx(EntityProperty.BMC_PASSWORD.toString(), new Option[]{new Option(OptionType.HIDDEN, "True"), new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")}),
            new PropertyEx(EntityProperty.BMC_KEY.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")}),
            new PropertyEx("NM20_NODE_MODEL", new Option[]{new Option(OptionType.SELECTION, "NCL"), new Option(OptionType.INTERNAL, "True")}),
            new PropertyEx(EntityProperty.BMC_MAC_ADDRESS.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.PLATFORM_ID.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"), new Option(OptionType.UNIQUE, "True")}),
            new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "Server")}),
            new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "Lenovo Node Manager")}),
            new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(), new Option[]{new Option(OptionType.DEFAULT, "3")}),
            new PropertyEx(EntityProperty.IPMI_CIPHER_SUITE.toString(), new Option[]{new Option(OptionType.DEFAULT, "AUTO"), new Option(OptionType.SELECTION, "AUTO|0|1|2|3")}),
            
            /* Inventory Collection*/
            new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.USER_DEFINED_TAG.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.TMM_LICENSE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            
            /* InBand, CUPS*/
            new PropertyEx("INBAND_ADDRESS", new Option[]{new Option(OptionType.UNIQUE, "True")}),
            new PropertyEx("INBAND_USERNAME", new Option[]{}),
            new PropertyEx("INBAND_PASSWORD", new Option[]{new Option(OptionType.HIDDEN, "True"), new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")}),
            new PropertyEx("INBAND_SSH_PORT", new Option[]{new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
            new PropertyEx("INBAND_OS_TYPE", new Option[]{}),
            new PropertyEx(EntityProperty.HARD_CAPPING.toString(), new Option[]{new Option(OptionType.SELECTION, "True|False"), new Option(OptionType.DEFAULT, "False")}),
            new PropertyEx(EntityProperty.EFFICIENT_LOWER_LIMIT.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
		};
        
        // references to platform capabilities    
        private static NodeCapabilities nodeCaps = new NodeCapabilities();
        
        static {
            // Filled once when the class is initialized; getPluginCapabilities returns this same
            // instance every time and never rebuilds it.
            nodeCaps.addCapability(NodeCapabilityType.POWER);
            nodeCaps.addCapability(NodeCapabilityType.CPU_POWER);
            nodeCaps.addCapability(NodeCapabilityType.MEM_POWER);
            nodeCaps.addCapability(NodeCapabilityType.MIC_POWER);
            nodeCaps.addCapability(NodeCapabilityType.THERMAL);
            nodeCaps.addCapability(NodeCapabilityType.OUTLET_THERMAL);
            nodeCaps.addCapability(NodeCapabilityType.AIRFLOW);
            nodeCaps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
            nodeCaps.addCapability(NodeCapabilityType.CPU_PWR_LIMIT);
            nodeCaps.addCapability(NodeCapabilityType.MEM_PWR_LIMIT);
            nodeCaps.addCapability(NodeCapabilityType.MIC_PWR_LIMIT);
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
            nodeCaps.addCapability(NodeCapabilityType.FAN_EVENT);
            nodeCaps.addCapability(NodeCapabilityType.POWER_SUPPLY_EVENT);
            nodeCaps.addCapability(NodeCapabilityType.POWER_UNIT_EVENT);
            nodeCaps.addCapability(NodeCapabilityType.PROCESSOR_THERMAL_TRIP);
            nodeCaps.addCapability(NodeCapabilityType.TEST_EVENT);
            nodeCaps.addCapability(NodeCapabilityType.POWER_POLICY_LIMITS_EVENT);
            
            nodeCaps.addCapability(NodeCapabilityType.POWER_ON);
            nodeCaps.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
            nodeCaps.addCapability(NodeCapabilityType.HARD_POWER_OFF);
            nodeCaps.addCapability(NodeCapabilityType.POWER_IN_CORRECTION_TIME);

            nodeCaps.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
            nodeCaps.addCapability(NodeCapabilityType.DYNAMIC_CUPS_DATA);
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY);
            
        }       
		
        @Override
        public PropertyEx[] getPluginProperties() {
            // Returns the static array itself, so every caller sees and shares the same entries.
            return fenreNiaProperties;
        }

        @Override
        public NodeCapabilities getPluginCapabilities() {
            return nodeCaps;
        }

        @Override
        public NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException 
        {
        	// A null property set yields null rather than an exception.
        	if(nodeProperties == null)
        		return null;
        	
            PluginLenovoTMMImpl plugin = new PluginLenovoTMMImpl();
            // The cast assumes the new node's command object is an Nm30Commands; any other type
            // would throw ClassCastException here.
            Nm30Commands nmCmds = (Nm30Commands)plugin.nmCommands;
            // Both statistics policy ids are fixed before the shifts below are applied.
            nmCmds.hpioPowerStatisticsPolicyId = 0x10;
            nmCmds.nm30_powerStatisticsPolicyId = 0x0F;
            // Two shifts run in order: first a fixed 4, then the configured
            // Nm20Config.policyIdShift narrowed to byte, which keeps only its low 8 bits.
            nmCmds.shiftPolicyId((byte)4);
            nmCmds.shiftPolicyId((byte)Nm20Config.policyIdShift);

            // Properties are applied after the command object is configured, and the instance is
            // returned without connecting here.
            plugin.setNodeProperties(nodeProperties);
            return plugin;
        }

        @Override
        public ServerMgmt getServerMgmtInstance(Properties serverProperties)            throws PluginIllegalArgumentException, 
            PluginInitializationException {
            // Server-level management is not offered; this always returns null.
            return null;
        }

    }
}
