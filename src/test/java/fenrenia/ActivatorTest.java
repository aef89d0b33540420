/*
 * Checks the plug-in's Activator in a fresh Felix framework. It tests that start reads the policy
 * ID shift from fenrenia.properties, registers the PluginMgmt service and keeps a timer that is
 * already set, and that stop cancels and clears the shared timer and unregisters the service. It
 * also tests what the service reports about its node schema, capabilities and node instances.
 */
package fenrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import ni.nmlib.Nm30Commands;

import nm20plugin.Nm20Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ActivatorTest extends PluginTest {
	private final File settings = new File("fenrenia.properties");

	@Before
	public void writeSettings() throws Exception {
		// The shift is static, so it is reset here; otherwise a value left by an earlier test
		// could let the 260 below pass without start reading the file.
		Nm20Config.policyIdShift = 0;
		Files.write(settings.toPath(), "policyIdShift = 260\n".getBytes());
	}

	@After
	public void deleteSettings() {
		settings.delete();
	}

	@Test
	public void startReadsSettingsRegistersServiceAndKeepsTimer() throws Exception {
		Timer timer = new Timer();
		// Presetting the shared timer shows that start reuses it rather than replacing it.
		LenovoTMMSetNodePowerControlPolicyHandler.timer = timer;
		assertNotNull(startPlugin());
		assertEquals(260, Nm20Config.policyIdShift);
		assertSame(timer, LenovoTMMSetNodePowerControlPolicyHandler.timer);
	}

	@Test
	public void stopCancelsTimerAndUnregistersService() throws Exception {
		startPlugin();
		Timer timer = LenovoTMMSetNodePowerControlPolicyHandler.timer;
		activator.stop(context);
		assertNull(LenovoTMMSetNodePowerControlPolicyHandler.timer);
		assertNull(context.getServiceReference(PluginMgmt.class.getName()));
		// Timer.schedule throws IllegalStateException once a timer is cancelled, so this proves
		// that stop cancelled the old timer and did not just drop the reference.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));

		// A second start after stop must create a new timer, since the cancelled one can take no
		// more tasks.
		startPlugin();
		assertNotNull(LenovoTMMSetNodePowerControlPolicyHandler.timer);
		assertNotSame(timer, LenovoTMMSetNodePowerControlPolicyHandler.timer);
	}

	@Test
	public void serviceDescribesSchemaAndCapabilities() throws Exception {
		PluginMgmt plugin = startPlugin();
		PropertyEx[] schema = plugin.getPluginProperties();
		assertEquals(30, schema.length);
		// Each option prints through its toString as TYPE=value.
		assertEquals("BMC_ADDRESS [MANDATORY=True, UNIQUE=True]", schema[0].getName() + " " + Arrays.toString(schema[0].getOptions()));
		assertEquals("REQUESTED_TIMEOUT [DEFAULT=3]", schema[10].getName() + " " + Arrays.toString(schema[10].getOptions()));
		assertEquals(26, plugin.getPluginCapabilities().getCapabilities().size());
		assertTrue(plugin.getPluginCapabilities().getCapabilities().contains(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY));
	}

	@Test
	public void nodeInstanceShiftsPolicyIdsAndTakesProperties() throws Exception {
		PluginMgmt plugin = startPlugin();
		// Null node properties give no node instance here, rather than an exception.
		assertNull(plugin.getNodeMgmtInstance(null));

		Properties properties = new Properties();
		// The expected IDs add the byte shift of 4 twice to the bases 0x10 and 0x0F.
		Nm30Commands commands = (Nm30Commands) ((PluginLenovoTMMImpl) plugin.getNodeMgmtInstance(properties)).nmCommands;
		// The configured shift of 260 acts as 4 once cast to byte.
		assertEquals(0x10 + 4 + 4, commands.hpioPowerStatisticsPolicyId);
		assertEquals(0x0F + 4 + 4, commands.nm30_powerStatisticsPolicyId);
		// The node's IPMI link holds the very Properties object it was given.
		assertSame(properties, commands.getIpmiInstance().nodeProperties);
	}

	@Test
	public void noServerInstance() throws Exception {
		// No server instance is given, here for empty server properties.
		assertNull(startPlugin().getServerMgmtInstance(new Properties()));
	}
}
