package nm20plugin;

import java.io.IOException;

import nm15plugin.Nm15Config;

// Stand-in for the Node Manager 2.0 library's settings: <name>.properties in the working folder.
public class Nm20Config {
	public static int policyIdShift;

	public static void readConfig(String name) throws IOException {
		policyIdShift = Integer.parseInt(Nm15Config.load(name + ".properties").getProperty("policyIdShift", "0").trim());
	}
}
