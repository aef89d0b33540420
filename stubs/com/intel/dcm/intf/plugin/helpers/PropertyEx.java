package com.intel.dcm.intf.plugin.helpers;

// Stand-in for the console's plug-in API: a node property of the schema, with its options.
public class PropertyEx {
	private final String name;
	private final Option[] options;

	public PropertyEx(String name, Option[] options) {
		this.name = name;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public Option[] getOptions() {
		return options;
	}
}
