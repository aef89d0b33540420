package host;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import fenrenia.Activator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/*
 * Stand-in for the management console that loads the plug-in (a host program): starts it in a
 * Felix framework, prints its node property schema and capabilities, and adds one node.
 * Argument: the node properties file.
 */
public class PluginHost {
	public static Felix startFramework() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put("felix.service.urlhandlers", "false");
		Felix felix = new Felix(config);
		felix.start();
		return felix;
	}

	public static void main(String[] args) throws Exception {
		Felix felix = startFramework();
		BundleContext context = felix.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));

		Properties node = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			node.load(in);
		}
		for (PropertyEx property : plugin.getPluginProperties()) {
			System.out.println(property.getName() + " " + Arrays.toString(property.getOptions()));
			for (Option option : property.getOptions())
				if (option.getType() == OptionType.DEFAULT && !node.containsKey(property.getName()))
					node.setProperty(property.getName(), option.getValue());
		}
		System.out.println("Capabilities: " + plugin.getPluginCapabilities().getCapabilities());

		plugin.getNodeMgmtInstance(node).connect((result, error) -> {
			System.out.println(Boolean.TRUE.equals(result) ? "connected" : "refused: " + error.getMessage());
			return 0;
		});
		activator.stop(context);
		felix.stop();
		felix.waitForStop(0);
	}
}
