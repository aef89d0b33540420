/*
 * Base for the plug-in tests: each test gets a new framework and context, and subclasses start the
 * plug-in through startPlugin.
 */
package fenrenia;

import com.intel.dcm.intf.plugin.PluginMgmt;

import host.PluginHost;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.osgi.framework.BundleContext;

// Starts the plug-in in a Felix framework as the host does; stops both after each test.
public abstract class PluginTest {
	protected Felix felix;
	protected BundleContext context;
	protected final Activator activator = new Activator();

	@Before
	public void startFramework() throws Exception {
		felix = PluginHost.startFramework();
		context = felix.getBundleContext();
	}

	@After
	public void stopFramework() throws Exception {
		// A timer that is still set means the plug-in was started and not stopped, so it is
		// stopped before the framework.
		if (LenovoTMMSetNodePowerControlPolicyHandler.timer != null)
			activator.stop(context);
		felix.stop();
		felix.waitForStop(0);
	}

	protected PluginMgmt startPlugin() throws Exception {
		activator.start(context);
		return (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
	}
}
