package nm15plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Stand-in for the Node Manager 1.5 library's settings: nm15.properties in the working folder.
public class Nm15Config {
	public static boolean debug;

	public static void readConfig() throws IOException {
		debug = Boolean.parseBoolean(load("nm15.properties").getProperty("debug"));
	}

	// Reads the settings file from the working folder; without the file there are no settings.
	public static Properties load(String fileName) throws IOException {
		Properties settings = new Properties();
		File file = new File(fileName);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		return settings;
	}
}
